package ar.com.dalnodex.j32.mydigitalshop.ui.login;

/** Datos del usuario ingresado que se muestran en la UI. */
class LoggedInUserView {

    private String displayName;

    LoggedInUserView(String displayName) {
        this.displayName = displayName;
    }

    String getDisplayName() {
        return displayName;
    }
}
