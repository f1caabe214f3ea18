/*
 * Drives LoginActivity through Robolectric as the launcher opens it, against the server PruebaApp
 * starts before each test, then checks the screen, the stored preferences and what the server
 * recorded. Each test builds a fresh activity with iniciar; ingresar types an email and waits for
 * the dialog the server's answer opens, which is the code dialog for a known account and a
 * three-card registration for a new address. Fields are filled with escribir, and token reads what
 * a finished login stored. Requests run on background threads and reach the UI only as the main
 * looper idles, so every wait goes through esperar.
 */
package ar.com.dalnodex.j32.mydigitalshop.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ar.com.dalnodex.j32.mydigitalshop.Fragments.FragmentUsuarioDesactivado;
import ar.com.dalnodex.j32.mydigitalshop.MainActivity;
import ar.com.dalnodex.j32.mydigitalshop.PruebaApp;
import ar.com.dalnodex.j32.mydigitalshop.R;

/** J1-J5: login and registration from the launcher, against the stub server. */
public class LoginActivityTest extends PruebaApp {

    /**
     * Creates, starts and resumes LoginActivity with the launcher intent, so each test begins
     * where the device's launcher would.
     */
    private LoginActivity iniciar() {
        return Robolectric.buildActivity(LoginActivity.class, lanzador()).setup().get();
    }

    /** Types the email and presses the login button; waits for the dialog the server's answer opens. */
    private Dialog ingresar(LoginActivity login, String email) {
        ((EditText) login.findViewById(R.id.username)).setText(email);
        login.findViewById(R.id.login).performClick();
        // The click only sends a request. The method returns once a dialog exists, carries
        // reveal_view and is showing, whether it is the code dialog or the registration one.
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.reveal_view) != null
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void escribir(Dialog d, int id, String texto) {
        ((EditText) d.findViewById(id)).setText(texto);
    }

    /**
     * Reads the key guardarSesion writes in the same preferences file; the empty default means no
     * session was stored.
     */
    private static String token() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyDigitalShop", Context.MODE_PRIVATE).getString("token", "");
    }

    @Test
    public void j1UnTokenGuardadoSaltaAlMain() {
        // With a session already stored, setup alone makes the activity start MainActivity and
        // finish, with no click or request.
        guardarSesion(DUENIO);
        LoginActivity login = iniciar();
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void j2ElEmailHabilitaElBotonYElServidorDecideElDialogo() {
        LoginActivity login = iniciar();
        Button ingresar = login.findViewById(R.id.login);
        ((EditText) login.findViewById(R.id.username)).setText("sin-arroba");
        // "sin-arroba" has no @, so the button stays disabled and the field shows an error before
        // any request is made.
        assertFalse(ingresar.isEnabled());
        assertNotNull(((EditText) login.findViewById(R.id.username)).getError());

        Dialog codigo = ingresar(login, DUENIO);
        assertNotNull(codigo.findViewById(R.id.etCodigo));
        assertTrue(((TextView) codigo.findViewById(R.id.tvTexto)).getText().toString().contains(DUENIO));
        // A recorded code proves the server generated one for this email when the dialog opened.
        assertNotNull(servidor.ultimoCodigo(DUENIO));
    }

    @Test
    public void j3RegistroEnTresPasosCreaLaCuentaYPideElCodigo() {
        LoginActivity login = iniciar();
        Dialog registro = ingresar(login, "nueva@tienda.test");
        assertNotNull(registro.findViewById(R.id.cardViewNombreYApellido));
        // The same button advances every card; each click validates the visible card before the
        // next one shows.
        Button siguiente = registro.findViewById(R.id.btnAceptar);

        escribir(registro, R.id.etConfirmarEmail, "nueva@tienda.test");
        escribir(registro, R.id.etNombreYApellido, "Ana Gomez");
        escribir(registro, R.id.etPrefijoUsuario, "341");
        escribir(registro, R.id.etWhatsappUsuario, "5551234");
        siguiente.performClick();
        assertEquals(View.VISIBLE, registro.findViewById(R.id.cardViewDatosNegocio).getVisibility());
        escribir(registro, R.id.etNombreComercio, "Kiosco Ana");
        siguiente.performClick();
        assertEquals(View.VISIBLE, registro.findViewById(R.id.cardViewDatosDireccion).getVisibility());
        escribir(registro, R.id.etDomicilio, "Av. Corrientes 1234");
        escribir(registro, R.id.etCiudad, "Buenos Aires");
        escribir(registro, R.id.etProvincia, "Buenos Aires");
        escribir(registro, R.id.etPais, "Argentina");
        siguiente.performClick();

        // After the third card the address is geocoded through the server, and botoneraDomicilio
        // shows only once that answer has arrived.
        esperar(() -> registro.findViewById(R.id.botoneraDomicilio).getVisibility() == View.VISIBLE);
        // The one-element array lets the callback hand the map out. This SupportMapFragment calls
        // back at once, so the next wait passes on its first check.
        GoogleMap[] mapa = new GoogleMap[1];
        ((SupportMapFragment) login.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> mapa[0] = m);
        esperar(() -> mapa[0] != null);
        assertEquals(-34.6037, mapa[0].getMarkers().get(0).getPosition().latitude, 1e-6);

        registro.findViewById(R.id.btnConfirmarDomicilio).performClick();
        // Confirming the address posts the registration. The wait requires both a code on the
        // server for the new email and the code dialog on top.
        esperar(() -> servidor.ultimoCodigo("nueva@tienda.test") != null && ShadowDialog.getLatestDialog().findViewById(R.id.etCodigo) != null
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Kiosco Ana", servidor.comercio("nueva@tienda.test").nombre);
        // "-34.6037" is eight characters, so substring(0, 8) drops any further digits the stored
        // latitude carries before comparing it with the marker.
        assertEquals("-34.6037", servidor.comercio("nueva@tienda.test").latitud.substring(0, 8));
        assertEquals("Av. Corrientes 1234", servidor.comercio("nueva@tienda.test").domicilio.trim());
        // The progress dialog shown while posting is gone: the code dialog is the one on top.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
    }

    @Test
    public void j4ElCodigoCorrectoGuardaElTokenYAbreElMain() {
        LoginActivity login = iniciar();
        Dialog codigo = ingresar(login, DUENIO);
        // The code is read from the server because the server generates it for each login.
        escribir(codigo, R.id.etCodigo, servidor.ultimoCodigo(DUENIO));
        codigo.findViewById(R.id.btnAceptar).performClick();
        // The activity finishes only after the server accepts the code, so isFinishing marks the
        // end of the round trip.
        esperar(login::isFinishing);
        assertNotEquals("", token());
        Intent siguiente = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());

        // The stub answers every shop unpaid: MainActivity keeps it on the deactivated screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, siguiente).setup().get();
        // The container stays empty until MainActivity has downloaded the shop and placed a
        // fragment.
        esperar(() -> actual(main) != null);
        assertTrue(actual(main) instanceof FragmentUsuarioDesactivado);
    }

    @Test
    public void j5SinCodigoAbreWhatsappOAvisa() {
        LoginActivity login = iniciar();
        Dialog codigo = ingresar(login, DUENIO);
        codigo.findViewById(R.id.btnNoLlegaCodigo).performClick();
        Intent whatsapp = shadowOf(login).getNextStartedActivity();
        assertTrue(whatsapp.getData().toString().startsWith("whatsapp://send"));

        // From here an intent with no matching activity fails to resolve, so the same click falls
        // back to the not-installed toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        codigo.findViewById(R.id.btnNoLlegaCodigo).performClick();
        assertEquals(login.getString(R.string.whatsapp_no_instalado), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codigosRechazados() {
        LoginActivity login = iniciar();
        Dialog codigo = ingresar(login, DUENIO);
        escribir(codigo, R.id.etCodigo, "12345");
        codigo.findViewById(R.id.btnAceptar).performClick();
        // Five digits are refused before any request is sent, so the toast can be checked without
        // waiting.
        assertEquals(login.getString(R.string.codigo_seis_digitos), ShadowToast.getTextOfLatestToast());

        String correcto = servidor.ultimoCodigo(DUENIO);
        // Picks a wrong six-digit code that cannot match: a server code of 482913 gets 000000, and
        // a server code of 000000 gets 111111.
        escribir(codigo, R.id.etCodigo, correcto.equals("000000") ? "111111" : "000000");
        codigo.findViewById(R.id.btnAceptar).performClick();
        // The refusal comes back asynchronously as the second toast; only its presence is checked,
        // along with no finish and no stored token.
        esperar(() -> ShadowToast.shownToastCount() == 2);
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        assertFalse(login.isFinishing());
        assertEquals("", token());
    }

    @Test
    public void controlesDelRegistro() {
        LoginActivity login = iniciar();
        Dialog registro = ingresar(login, "otra@tienda.test");
        Button siguiente = registro.findViewById(R.id.btnAceptar);

        escribir(registro, R.id.etConfirmarEmail, "distinta@tienda.test");
        siguiente.performClick();
        // A confirmation that differs from the entered email is refused before the other fields
        // are looked at.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("no coincide"));
        escribir(registro, R.id.etConfirmarEmail, "otra@tienda.test");
        siguiente.performClick();
        assertEquals("Complete todos los datos", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, registro.findViewById(R.id.cardViewNombreYApellido).getVisibility());

        escribir(registro, R.id.etNombreYApellido, "Ana");
        escribir(registro, R.id.etPrefijoUsuario, "11");
        escribir(registro, R.id.etWhatsappUsuario, "5555");
        siguiente.performClick();
        // The first click leaves the now complete personal card; the second meets the empty shop
        // name.
        siguiente.performClick();
        assertEquals("Complete el nombre del Negocio", ShadowToast.getTextOfLatestToast());

        escribir(registro, R.id.etNombreComercio, "Local");
        siguiente.performClick();
        escribir(registro, R.id.etDomicilio, "Sin Numero");
        // With only the street filled, the address card refuses to move on.
        siguiente.performClick();
        assertEquals("Complete todos los datos", ShadowToast.getTextOfLatestToast());

        // A street with no number gives no prediction: back to the address card.
        escribir(registro, R.id.etCiudad, "Rosario");
        escribir(registro, R.id.etProvincia, "Santa Fe");
        escribir(registro, R.id.etPais, "Argentina");
        siguiente.performClick();
        // A street with no number gets no geocoding prediction; the toast arrives after a
        // background request, hence the wait, and startsWith matches only its opening words.
        esperar(() -> ShadowToast.getTextOfLatestToast().startsWith("Ingrese una direcci"));
        assertEquals(View.VISIBLE, registro.findViewById(R.id.cardViewDatosDireccion).getVisibility());
        // No shop exists on the server, so nothing was posted for this email.
        assertNull(servidor.comercio("otra@tienda.test"));
    }

    @Test
    public void unTokenQueNoDecodificaDejaElLogin() {
        // A value that does not decode as a JWT counts as no session: the activity neither
        // finishes nor starts another.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyDigitalShop", Context.MODE_PRIVATE)
                .edit().putString("token", "no-es-un-jwt").commit();
        LoginActivity login = iniciar();
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
