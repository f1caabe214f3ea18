/*
 * Holds two LiveData values for the login screen. The form state is rebuilt by loginDataChanged
 * from the typed username on every change, and the result is set by login with the username as the
 * display name. Both use setValue, so callers must be on the main thread.
 */
package ar.com.dalnodex.j32.mydigitalshop.ui.login;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import ar.com.dalnodex.j32.mydigitalshop.R;

/** Valida el email del formulario de login y publica el resultado del login. */
public class LoginViewModel extends ViewModel {

    private MutableLiveData<LoginFormState> loginFormState = new MutableLiveData<>();
    private MutableLiveData<LoginResult> loginResult = new MutableLiveData<>();

    LiveData<LoginFormState> getLoginFormState() {
        return loginFormState;
    }

    LiveData<LoginResult> getLoginResult() {
        return loginResult;
    }

    public void login(String username, String password) {
        loginResult.setValue(new LoginResult(new LoggedInUserView(username)));
    }

    public void loginDataChanged(String username, String password) {
        if (!isEmailValid(username)) {
            loginFormState.setValue(new LoginFormState(R.string.invalid_username));
        } else {
            loginFormState.setValue(new LoginFormState(true));
        }
    }

    private boolean isEmailValid(String email) {
        if (email == null) {
            return false;
        }
        // Only the presence of both characters is checked, in any order: "a.b@c" passes, and
        // "ab@c" fails because it has no dot.
        if (!email.contains("@") || !email.contains(".")) {
            return false;
        }
        return !email.trim().isEmpty();
    }
}
