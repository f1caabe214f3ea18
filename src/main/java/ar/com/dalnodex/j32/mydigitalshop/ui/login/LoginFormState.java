/*
 * Holds one of two form outcomes: a username error resource, which forces isDataValid to false, or
 * a validity flag with no error. LoginViewModel builds a fresh one on each edit.
 */
package ar.com.dalnodex.j32.mydigitalshop.ui.login;

import androidx.annotation.Nullable;

/** Estado de validacion del formulario de login. */
class LoginFormState {

    @Nullable
    private Integer usernameError;
    private boolean isDataValid;

    LoginFormState(@Nullable Integer usernameError) {
        this.usernameError = usernameError;
        this.isDataValid = false;
    }

    LoginFormState(boolean isDataValid) {
        this.usernameError = null;
        this.isDataValid = isDataValid;
    }

    @Nullable
    Integer getUsernameError() {
        return usernameError;
    }

    boolean isDataValid() {
        return isDataValid;
    }
}
