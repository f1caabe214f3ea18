/*
 * Lets ViewModelProvider build the login view model: create ignores the requested class and
 * returns a new LoginViewModel each time, cast unchecked to T.
 */
package ar.com.dalnodex.j32.mydigitalshop.ui.login;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/** Crea el LoginViewModel para LoginActivity. */
public class LoginViewModelFactory implements ViewModelProvider.Factory {

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new LoginViewModel();
    }
}
