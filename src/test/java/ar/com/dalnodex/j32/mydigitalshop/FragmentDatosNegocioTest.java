/*
 * Exercises the shop data screen against the test server: opening it from the bottom bar, reading
 * the bound fields and the map marker, saving through the edit dialog, geocoding and confirming an
 * address, and logging out. The helpers work on two fields set by abrirNegocio, main and vista, so
 * it must run before texto, dialogoDomicilio or mapaPrincipal are used. Checks pair the server's
 * record for DUENIO, which the app writes to, with what the screen shows after a save reloads it.
 * texto and marcado cast by id and throw if the widget is of another type.
 */
package ar.com.dalnodex.j32.mydigitalshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ar.com.dalnodex.j32.mydigitalshop.Fragments.FragmentDatosNegocio;
import servidor.Datos;

/** Mi negocio (FragmentDatosNegocio): J17 data and marker, J18 edit dialog, J19 address dialog, J20 logout. */
public class FragmentDatosNegocioTest extends PruebaApp {

    private MainActivity main;
    private View vista;

    /** Opens Mi negocio as the app does (paid shop, then the bottom bar) and waits for the data. */
    private View abrirNegocio() {
        main = abrirMain(DUENIO, true);
        main.findViewById(R.id.btnNegocio).performClick();
        // tvNombreNegocio reads "-" until the data is bound, so waiting past it keeps later checks
        // from seeing the unbound screen.
        esperar(() -> actual(main) instanceof FragmentDatosNegocio && actual(main).getView() != null
                && !"-".equals(texto(actual(main).getView(), R.id.tvNombreNegocio)));
        vista = actual(main).getView();
        return vista;
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean marcado(View v, int id) {
        // CompoundButton covers both the check boxes and the button_* toggles, so one helper reads
        // them all.
        return ((CompoundButton) v.findViewById(id)).isChecked();
    }

    private static void escribir(Dialog d, int id, String s) {
        ((EditText) d.findViewById(id)).setText(s);
    }

    private static GoogleMap mapa(SupportMapFragment f) {
        // A one-element array lets the lambda store the map, since captured locals must be
        // effectively final. The result is non-null only if getMapAsync ran the callback before
        // returning.
        GoogleMap[] m = new GoogleMap[1];
        f.getMapAsync(g -> m[0] = g);
        return m[0];
    }

    private static String pos(LatLng l) {
        // Plain double concatenation: -34.6037 and -58.3842 give "-34.6037,-58.3842", and a whole
        // number would print with ".0".
        return l.latitude + "," + l.longitude;
    }

    private GoogleMap mapaPrincipal() {
        // The screen's map sits in the current fragment's child manager under R.id.map.
        return mapa((SupportMapFragment) actual(main).getChildFragmentManager().findFragmentById(R.id.map));
    }

    private Dialog dialogoDomicilio() {
        vista.findViewById(R.id.btnEditarDomicilio).performClick();
        // If the tap opened nothing, this returns whichever dialog was latest before, which
        // sinRedLosBotonesDeEdicionEsperanLosDatos relies on.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void j17MuestraLosDatosYElMarcador() {
        abrirNegocio();
        // Each value is checked with contains on all of the screen's text, so short ones like "$"
        // and "350" pass wherever they appear.
        String t = textos(vista);
        for (String s : new String[]{"La Esquina Dulce", "011-45550001", "1155550001", "laesquinadulce", "$", "350",
                "Pedidos de martes a sábado", "Av. Corrientes 1234", "Buenos Aires, Argentina"}) {
            assertTrue(s, t.contains(s));
        }
        assertTrue(marcado(vista, R.id.button_salon));
        assertTrue(marcado(vista, R.id.button_delivery));
        assertFalse(marcado(vista, R.id.button_take_away));
        // Both "No" boxes start unchecked here; banderasInvertidaYToggles shows how their flags
        // map when the stored values differ.
        assertFalse(marcado(vista, R.id.chkNoMostrarUbicacion));
        assertFalse(marcado(vista, R.id.chkNoColapsado));
        GoogleMap m = mapaPrincipal();
        assertEquals(1, m.getMarkers().size());
        assertEquals("-34.6037,-58.3842", pos(m.getMarkers().get(0).getPosition()));
        assertEquals("La Esquina Dulce", m.getMarkers().get(0).getTitle());
        // A zero delta makes the float zoom comparison exact: 15 for the screen's map and 16 for
        // the dialog's.
        assertEquals(15f, m.getCameraZoom(), 0f);
    }

    @Test
    public void j18EditarGuardaYRecarga() {
        abrirNegocio();
        vista.findViewById(R.id.floatEditar).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("La Esquina Dulce", ((EditText) d.findViewById(R.id.etNombreNegocio)).getText().toString());
        escribir(d, R.id.etNombreNegocio, "Dulce Esquina");
        escribir(d, R.id.etTelefonoFijo, "011-1111");
        escribir(d, R.id.etWhatsapp, "1122223333");
        escribir(d, R.id.etInstagram, "dulce.ig");
        escribir(d, R.id.etFacebook, "dulce.fb");
        escribir(d, R.id.etMoneda, "U$S");
        escribir(d, R.id.etPrecioDelivery, "500");
        escribir(d, R.id.etSobreNosotros, "Desde 2000");
        escribir(d, R.id.etAclaracion, "Solo efectivo");
        d.findViewById(R.id.btnEnviar).performClick();
        // Waiting on both the dialog closing and tvNombreNegocio changing means the save and the
        // screen's reload have both finished before the server record is read.
        esperar(() -> !d.isShowing() && texto(vista, R.id.tvNombreNegocio).equals("Dulce Esquina"));
        Datos.Comercio c = servidor.comercio(DUENIO);
        // Joining nine server fields with "|" compares them in one assertion, so a failure shows
        // every field at once.
        assertEquals("Dulce Esquina|011-1111|1122223333|dulce.ig|dulce.fb|U$S|500|Desde 2000|Solo efectivo",
                String.join("|", c.nombre, c.telefono_fijo, c.whatsapp, c.instagram, c.facebook, c.moneda,
                        c.precio_delivery, c.sobre_nosotros, c.aclaracion));
        String t = textos(vista);
        for (String s : new String[]{"011-1111", "1122223333", "dulce.ig", "dulce.fb", "U$S", "500", "Solo efectivo"}) {
            assertTrue(s, t.contains(s));
        }

        // Another answer: the server's dato as a toast, the dialog stays open, nothing stored.
        vista.findViewById(R.id.floatEditar).performClick();
        Dialog d2 = ShadowDialog.getLatestDialog();
        escribir(d2, R.id.etNombreNegocio, "");
        d2.findViewById(R.id.btnEnviar).performClick();
        esperar(() -> "El nombre del negocio no puede quedar vacío".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d2.isShowing());
        // c is the server's own record object, so this read sees the current stored name without
        // fetching it again.
        assertEquals("Dulce Esquina", c.nombre);
    }

    @Test
    public void banderasInvertidaYToggles() {
        // c is the server's own record: setting its fields before abrirNegocio decides what the
        // screen loads, and reading it after the save shows what the app sent.
        Datos.Comercio c = servidor.comercio(DUENIO);
        c.mostrar_ubicacion = "0";
        c.colapsado = "1";
        c.ofrece_salon = "0";
        c.ofrece_takeaway = "1";
        abrirNegocio();
        // mostrar_ubicacion "0" shows up as chkNoMostrarUbicacion checked, and colapsado "1" shows
        // up as chkNoColapsado checked.
        assertTrue(marcado(vista, R.id.chkNoMostrarUbicacion));
        assertTrue(marcado(vista, R.id.chkNoColapsado));
        assertFalse(marcado(vista, R.id.button_salon));
        assertTrue(marcado(vista, R.id.button_take_away));
        vista.findViewById(R.id.chkNoMostrarUbicacion).performClick(); // the screen's boxes only show
        assertTrue(marcado(vista, R.id.chkNoMostrarUbicacion));

        vista.findViewById(R.id.floatEditar).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // marcado takes a View root, so the dialog's reveal_view container is searched for the
        // dialog's own toggles.
        View dv = d.findViewById(R.id.reveal_view);
        assertTrue(marcado(dv, R.id.chkNoMostrarUbicacion));
        assertTrue(marcado(dv, R.id.chkNoColapsado));
        assertFalse(marcado(dv, R.id.button_salon));
        assertTrue(marcado(dv, R.id.button_delivery));
        ((CheckBox) d.findViewById(R.id.chkNoMostrarUbicacion)).setChecked(false);
        ((CheckBox) d.findViewById(R.id.chkNoColapsado)).setChecked(false);
        ((CompoundButton) d.findViewById(R.id.button_salon)).setChecked(true);
        ((CompoundButton) d.findViewById(R.id.button_delivery)).setChecked(false);
        d.findViewById(R.id.btnEnviar).performClick();
        esperar(() -> !d.isShowing() && marcado(vista, R.id.button_salon));
        // Trace: unchecking NoMostrarUbicacion stores mostrar_ubicacion "1", unchecking
        // NoColapsado stores colapsado "0", salon on gives "1", delivery off gives "0", and take
        // away stays "1" as seeded.
        assertEquals("1|0|1|0|1", String.join("|", c.mostrar_ubicacion, c.colapsado, c.ofrece_salon,
                c.ofrece_delivery, c.ofrece_takeaway));
        assertFalse(marcado(vista, R.id.chkNoMostrarUbicacion));
        assertFalse(marcado(vista, R.id.button_delivery));
    }

    @Test
    public void j19DomicilioConMapaCorregirYConfirmar() {
        abrirNegocio();
        Dialog d = dialogoDomicilio();
        assertEquals("Buenos Aires, Argentina", ((EditText) d.findViewById(R.id.etCiudadProvinciaPais)).getText().toString());
        escribir(d, R.id.etCalleynumero, "Calle 7 800");
        escribir(d, R.id.etCiudadProvinciaPais, "La Plata, Buenos Aires, Argentina");
        escribir(d, R.id.etPiso, "2");
        escribir(d, R.id.etDpto, "B");
        d.findViewById(R.id.btnAceptar).performClick();
        // Aceptar geocodes the typed address. The button row becoming visible marks the map step,
        // with the form card hidden.
        esperar(() -> d.findViewById(R.id.botoneraDomicilio).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, d.findViewById(R.id.cardViewDatosDireccion).getVisibility());
        // The estimate joins the fields with single spaces: "Calle 7 800", "2", "B" and the city
        // give "Calle 7 800 2 B La Plata, Buenos Aires, Argentina".
        assertEquals("Calle 7 800 2 B La Plata, Buenos Aires, Argentina",
                ((EditText) d.findViewById(R.id.etDireccionEstimada)).getText().toString());
        // The dialog's map is registered on the activity's fragment manager, not the screen
        // fragment's child manager.
        GoogleMap m = mapa((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.mapAlertDialog));
        assertEquals("-34.9187,-57.9511", pos(m.getMarkers().get(0).getPosition()));
        // The dialog's camera zooms to 16, one step closer than the screen's 15.
        assertEquals(16f, m.getCameraZoom(), 0f);

        // Corregir goes back to the form and hides the map card, and a second Aceptar geocodes
        // again before the tap below.
        d.findViewById(R.id.btnCorregirDomicilio).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.cardViewDatosDireccion).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.cardViewMaps).getVisibility());
        d.findViewById(R.id.btnAceptar).performClick();
        esperar(() -> d.findViewById(R.id.botoneraDomicilio).getVisibility() == View.VISIBLE);
        m.getOnMapClickListener().onMapClick(new LatLng(-34.92, -57.95)); // the tapped point wins
        assertEquals("-34.92,-57.95", pos(m.getMarkers().get(0).getPosition()));

        d.findViewById(R.id.btnConfirmarDomicilio).performClick();
        esperar(() -> !d.isShowing() && texto(vista, R.id.tvCiudadProvinciaPais).equals("La Plata, Buenos Aires, Argentina"));
        Datos.Comercio c = servidor.comercio(DUENIO);
        // The stored street part is compared trimmed, so padding around "Calle 7 800 2 B" does not
        // make it fail.
        assertEquals("Calle 7 800 2 B", c.domicilio.trim());
        // The saved coordinates are the tapped -34.92 and -57.95, not the geocoded -34.9187 and
        // -57.9511.
        assertEquals("La Plata, Buenos Aires, Argentina|-34.92|-57.95", String.join("|", c.ciudad_provincia_pais, c.latitud, c.longitud));
        assertEquals("Calle 7 800 2 B", texto(vista, R.id.tvDomicilio).trim());
        assertEquals("-34.92,-57.95", pos(mapaPrincipal().getMarkers().get(0).getPosition()));

        // The mend: the dialog opens again after a confirmed address.
        Dialog otra = dialogoDomicilio();
        // otra != d proves a new dialog was built, and its city field comes from the data just
        // confirmed.
        assertTrue(otra != d && otra.isShowing());
        assertEquals("La Plata, Buenos Aires, Argentina", ((EditText) otra.findViewById(R.id.etCiudadProvinciaPais)).getText().toString());
    }

    @Test
    public void domicilioCamposObligatoriosYDireccionNoValida() {
        abrirNegocio();
        Dialog d = dialogoDomicilio();
        escribir(d, R.id.etCiudadProvinciaPais, "Córdoba, Argentina");
        d.findViewById(R.id.btnAceptar).performClick(); // no street
        assertEquals("Complete todos los datos", ShadowToast.getTextOfLatestToast());
        // Each reset clears the last toast, so a message left by the previous tap cannot satisfy
        // the next assertion.
        ShadowToast.reset();
        // Confirm applies the same required-field check as Aceptar.
        d.findViewById(R.id.btnConfirmarDomicilio).performClick();
        assertEquals("Complete todos los datos", ShadowToast.getTextOfLatestToast());
        escribir(d, R.id.etCalleynumero, "Av. Colón 500");
        escribir(d, R.id.etCiudadProvinciaPais, "");
        ShadowToast.reset();
        d.findViewById(R.id.btnAceptar).performClick(); // no city
        assertEquals("Complete todos los datos", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        d.findViewById(R.id.btnConfirmarDomicilio).performClick();
        assertEquals("Complete todos los datos", ShadowToast.getTextOfLatestToast());

        escribir(d, R.id.etCalleynumero, "Sin numero");
        escribir(d, R.id.etCiudadProvinciaPais, "Córdoba");
        d.findViewById(R.id.btnAceptar).performClick(); // Places finds nothing
        esperar(() -> "Ingrese una dirección válida".equals(ShadowToast.getTextOfLatestToast()));
        // With no geocoding result, the map card stays hidden and the server keeps the seeded
        // address.
        assertEquals(View.GONE, d.findViewById(R.id.cardViewMaps).getVisibility());
        assertEquals("Av. Corrientes 1234|Buenos Aires, Argentina",
                servidor.comercio(DUENIO).domicilio + "|" + servidor.comercio(DUENIO).ciudad_provincia_pais);

        // Cancel closes it; it opens again.
        d.findViewById(R.id.btnCancelar).performClick();
        esperar(() -> !d.isShowing());
        // A fresh tap after Cancel must still open a dialog.
        assertTrue(dialogoDomicilio().isShowing());
    }

    /** Without a network the data never arrives: the edit buttons have nothing to show yet. */
    @Test
    public void sinRedLosBotonesDeEdicionEsperanLosDatos() {
        main = abrirMain(DUENIO, true);
        sinRed(main);
        main.findViewById(R.id.btnNegocio).performClick();
        esperar(() -> actual(main) instanceof FragmentDatosNegocio && actual(main).getView() != null);
        vista = actual(main).getView();
        // antes is taken before the taps: if either button opened a dialog, the latest dialog
        // would change and assertSame would fail.
        Dialog antes = ShadowDialog.getLatestDialog();
        vista.findViewById(R.id.floatEditar).performClick();
        vista.findViewById(R.id.btnEditarDomicilio).performClick();
        assertSame(antes, ShadowDialog.getLatestDialog());
    }

    @Test
    public void j20CerrarSesion() {
        abrirNegocio();
        vista.findViewById(R.id.floatLogout).performClick();
        // Logout leaves no "token" string in the MyDigitalShop preferences and finishes the
        // activity.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("MyDigitalShop", Context.MODE_PRIVATE)
                .getString("token", null));
        assertTrue(main.isFinishing());
    }
}
