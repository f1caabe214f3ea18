/*
 * Carries the signed-in user's view from LoginViewModel.login to whoever observes getLoginResult.
 * The constructor takes only that success value.
 */
package ar.com.dalnodex.j32.mydigitalshop.ui.login;

import androidx.annotation.Nullable;

/** Resultado del login: el usuario ingresado o un error. */
class LoginResult {

    @Nullable
    private LoggedInUserView success;
    @Nullable
    private Integer error;

    LoginResult(@Nullable LoggedInUserView success) {
        this.success = success;
    }

    @Nullable
    LoggedInUserView getSuccess() {
        return success;
    }

    @Nullable
    Integer getError() {
        return error;
    }
}
