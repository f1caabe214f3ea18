/*
 * Drives MainActivity under Robolectric for the owner account DUENIO and the deactivated account
 * BAJA, started with abrirMain. For DUENIO, false leads to the deactivated screen and true leads
 * to Home. Each test checks the current fragment, the bottom-bar icons, the notification popup,
 * the push token on the server or the QR share dialog. Icons are compared by the resource id their
 * drawable was created from, not by pixels. Tests that touch notifications set the "ultimaNotif"
 * preference before the step that reads it.
 */
package ar.com.dalnodex.j32.mydigitalshop;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import ar.com.dalnodex.j32.mydigitalshop.Fragments.FragmentDatosNegocio;
import ar.com.dalnodex.j32.mydigitalshop.Fragments.FragmentHome;
import ar.com.dalnodex.j32.mydigitalshop.Fragments.FragmentMisPedidos;
import ar.com.dalnodex.j32.mydigitalshop.Fragments.FragmentNotificaciones;
import ar.com.dalnodex.j32.mydigitalshop.Fragments.FragmentSubscripcion;
import ar.com.dalnodex.j32.mydigitalshop.Fragments.FragmentUsuarioDesactivado;

/** Jobs J6-J9: MainActivity's download, badges, notification popup, push token, bottom bar and sharing. */
public class MainActivityTest extends PruebaApp {

    /**
     * Reads the resource id the ImageView's drawable was inflated from, through Robolectric's
     * shadow. A view that is not an ImageView fails the cast.
     */
    private static int icono(MainActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Every click is followed by esperar with a condition that holds at once, before the next
     * assertion runs.
     */
    private static void clic(MainActivity main, int id) {
        main.findViewById(id).performClick();
        esperar(() -> true);
    }

    /**
     * Writes the same "MyDigitalShop" preferences file that MainActivity reads. commit() is
     * synchronous, so the value is in place before the next abrirMain or Home click.
     */
    private static void guardarUltimaNotif(String id) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyDigitalShop", Context.MODE_PRIVATE)
                .edit().putString("ultimaNotif", id).commit();
    }

    /**
     * Returns the view only when it is VISIBLE, so INVISIBLE and GONE both give null. assertNull
     * therefore means "not shown" and assertNotNull means "shown".
     */
    private static View visible(Dialog d, int id) {
        return d.findViewById(id).getVisibility() == View.VISIBLE ? d.findViewById(id) : null;
    }

    @Test
    public void j6_cuentaImpagaMuestraPantallaDesactivadaConAvisoYPublicidad() {
        // An unpaid owner lands on the deactivated screen with the ad view shown, unlike the paid
        // case below, where it is GONE.
        MainActivity main = abrirMain(DUENIO, false);
        assertTrue(actual(main) instanceof FragmentUsuarioDesactivado);
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        // The cart badge shows 3, the same as the three entered orders that the Pedidos list
        // starts with in PedidosNotificacionesTest.
        assertEquals(R.drawable.icon_carrito_3, icono(main, R.id.btnPedidos));
        assertEquals(R.drawable.icon_notificaciones_alert, icono(main, R.id.btnNotificaciones));
        // The newest notification (52: text and link) pops up with its action button.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Nuevas plantillas", ((TextView) d.findViewById(R.id.tvTitulo)).getText().toString());
        assertTrue(textos(d.findViewById(R.id.reveal_view)).contains("Ya podés elegir entre tres diseños"));
        // This notification has no image, so its photo view stays hidden and only the action
        // button is visible.
        assertNull(visible(d, R.id.photoView));
        assertEquals("Ver novedades", ((TextView) visible(d, R.id.btnAccion)).getText().toString());
        d.findViewById(R.id.btnAccion).performClick();
        // getNextStartedActivity takes the latest started intent, which is the ACTION_VIEW for the
        // notification's link.
        Intent ver = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ver.getAction());
        assertEquals("https://tienda.test/novedades", ver.getDataString());
    }

    @Test
    public void j6_cuentaPagaMuestraHomeSinPublicidad() {
        MainActivity main = abrirMain(DUENIO, true);
        assertTrue(actual(main) instanceof FragmentHome);
        // The Home fragment's texts include both category names and a product name from the server
        // data.
        String t = textos(actual(main).getView());
        assertTrue(t, t.contains("Tortas") && t.contains("Facturas") && t.contains("Torta de chocolate"));
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(R.drawable.icon_carrito_3, icono(main, R.id.btnPedidos));
    }

    @Test
    public void j7_elTokenPushQuedaEnElServidor() {
        MainActivity main = abrirMain(DUENIO, false);
        // Defaults to an empty string, so the assertion below fails if no token was ever stored.
        String token = main.getSharedPreferences("MyDigitalShop", Context.MODE_PRIVATE).getString("tokenGlobal", "");
        assertFalse(token.isEmpty());
        // Wrapped in esperar rather than asserted directly, so the token may reach the server's
        // shop record after abrirMain returns.
        esperar(() -> servidor.comercio(DUENIO).tokensFirebase.contains(token));
    }

    @Test
    public void j8_barraInferiorNavegaYHomeVuelveConLasInsignias() {
        MainActivity main = abrirMain(DUENIO, true);
        // Each bottom-bar button replaces the current fragment and switches its own icon to the
        // _press variant. The button pressed before goes back to its plain icon.
        clic(main, R.id.btnNegocio);
        assertTrue(actual(main) instanceof FragmentDatosNegocio);
        assertEquals(R.drawable.icon_mi_shop_press, icono(main, R.id.btnNegocio));
        clic(main, R.id.btnPedidos);
        assertTrue(actual(main) instanceof FragmentMisPedidos);
        assertEquals(R.drawable.icon_carrito_0_press, icono(main, R.id.btnPedidos));
        assertEquals(R.drawable.icon_mi_shop, icono(main, R.id.btnNegocio));
        clic(main, R.id.btnSubscripciones);
        assertTrue(actual(main) instanceof FragmentSubscripcion);
        assertEquals(R.drawable.icon_subscripcion_press, icono(main, R.id.btnSubscripciones));
        // Home pops back and re-applies both badges (the notification one from the downloaded list).
        clic(main, R.id.btnHome);
        assertTrue(actual(main) instanceof FragmentHome);
        // A back stack count of zero shows that Negocio, Pedidos and Subscripción are not left
        // stacked under Home.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(R.drawable.icon_subscripcion, icono(main, R.id.btnSubscripciones));
        assertEquals(R.drawable.icon_carrito_3, icono(main, R.id.btnPedidos));
        assertEquals(R.drawable.icon_notificaciones_alert, icono(main, R.id.btnNotificaciones));
        // Opening Notificaciones marks the newest as seen: back Home the plain icon shows.
        clic(main, R.id.btnNotificaciones);
        assertTrue(actual(main) instanceof FragmentNotificaciones);
        assertEquals(R.drawable.icon_notificaciones_press, icono(main, R.id.btnNotificaciones));
        clic(main, R.id.btnHome);
        assertTrue(actual(main) instanceof FragmentHome);
        // The plain icon comes back because opening Notificaciones stored the newest id under
        // "ultimaNotif".
        assertEquals(R.drawable.icon_notificaciones, icono(main, R.id.btnNotificaciones));
    }

    @Test
    public void j8_cuentaDesactivadaSoloAbreNotificacionesYSuscripcion() {
        MainActivity main = abrirMain(BAJA, false);
        // For BAJA, Negocio and Pedidos are refused: the deactivated screen stays and a toast
        // appears. ShadowToast.reset() makes sure each checked toast comes from this iteration's
        // click, not the previous one.
        for (int boton : new int[]{R.id.btnNegocio, R.id.btnPedidos}) {
            ShadowToast.reset();
            clic(main, boton);
            assertTrue(actual(main) instanceof FragmentUsuarioDesactivado);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Su usuario ha sido desactivado"));
        }
        clic(main, R.id.btnNotificaciones);
        assertTrue(actual(main) instanceof FragmentNotificaciones);
        clic(main, R.id.btnSubscripciones);
        assertTrue(actual(main) instanceof FragmentSubscripcion);
        // On a deactivated account, Home leads back to the deactivated screen instead of
        // FragmentHome.
        clic(main, R.id.btnHome);
        assertTrue(actual(main) instanceof FragmentUsuarioDesactivado);
    }

    @Test
    public void j9_compartirMuestraElQrYLoComparte() throws Exception {
        MainActivity main = abrirMain(DUENIO, false);
        // Expected link built from the server's shop id. Both the dialog text and the decoded QR
        // content must equal it.
        String link = "https://shop.example/QR/" + servidor.comercio(DUENIO).id;
        clic(main, R.id.floating_compartir);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(link, ((TextView) d.findViewById(R.id.tvLink)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.imgCodigoQR)).getDrawable()).getBitmap();
        // getPixels copies the ARGB pixels row by row, with stride equal to the width. ZXing
        // converts them to luminance and binarizes them, then decodes; decode throws if no QR code
        // is found, which fails the test.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap bb = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)));
        assertEquals(link, new QRCodeReader().decode(bb).getText());

        d.findViewById(R.id.btnCompartirLink).performClick();
        // The link is shared as an ACTION_SEND with EXTRA_TEXT, wrapped in an ACTION_CHOOSER, so
        // the inner intent is read from EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals(link, envio.getStringExtra(Intent.EXTRA_TEXT));

        // The storage permission is granted before clicking, so the image-saving path runs in this
        // test.
        shadowOf(main.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        d.findViewById(R.id.btnCompartir).performClick();
        // Saved in the app-specific external Documents directory. A non-empty file starting with
        // 0xFF 0xD8, the JPEG start-of-image marker, shows the bitmap was written as JPEG.
        File jpg = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "QR/micodigoqr.jpg");
        assertTrue(jpg.length() > 0);
        try (FileInputStream in = new FileInputStream(jpg)) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        Intent ver = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ver.getAction());
        assertEquals("image/jpeg", ver.getType());
        // The image is opened through a content URI whose authority is the package name.
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving viewer read it.
        assertEquals(Uri.parse("content://ar.com.dalnodex.j32.mydigitalshop/qr/micodigoqr.jpg"), ver.getData());
        assertTrue((ver.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void insignias_carritoPorCantidadYAvisoSoloParaNotificacionNueva() {
        // Newest notification is 51 (image only); stored "ultimaNotif" equal: plain icon, no popup.
        servidor.datos().notificaciones.remove(0);
        // Stored before abrirMain, so the check at start-up already finds 51 stored.
        guardarUltimaNotif("51");
        MainActivity main = abrirMain(DUENIO, true);
        assertEquals(R.drawable.icon_notificaciones, icono(main, R.id.btnNotificaciones));
        // The latest dialog from start-up is no longer showing, so no notification popup appeared.
        // It is kept so the later check can tell that Home creates a new dialog.
        Dialog progreso = ShadowDialog.getLatestDialog();
        assertFalse(progreso.isShowing());
        // An older stored id: Home sets the alert and pops up the image, without action button.
        guardarUltimaNotif("50");
        // Home runs the notification comparison again with the changed preference, without
        // restarting the activity.
        clic(main, R.id.btnHome);
        assertEquals(R.drawable.icon_notificaciones_alert, icono(main, R.id.btnNotificaciones));
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotSame(progreso, d);
        assertTrue(d.isShowing());
        assertEquals("Promoción de invierno", ((TextView) d.findViewById(R.id.tvTitulo)).getText().toString());
        // The image-only notification shows the photo view and hides both the text and the action
        // button.
        assertNotNull(visible(d, R.id.photoView));
        assertNull(visible(d, R.id.tvTexto));
        assertNull(visible(d, R.id.btnAccion));

        // Indexed by quantity, so carrito[n] is the expected badge for n orders, from 0 to 9.
        int[] carrito = {R.drawable.icon_carrito_0, R.drawable.icon_carrito_1, R.drawable.icon_carrito_2,
                R.drawable.icon_carrito_3, R.drawable.icon_carrito_4, R.drawable.icon_carrito_5, R.drawable.icon_carrito_6,
                R.drawable.icon_carrito_7, R.drawable.icon_carrito_8, R.drawable.icon_carrito_9};
        for (int n = 0; n <= 9; n++) {
            // Called directly on the activity, bypassing the server, to cover every count. For
            // example, n = 3 gives icon_carrito_3.
            main.ActualizarImagenCarrito(n);
            assertEquals("cantidad " + n, carrito[n], icono(main, R.id.btnPedidos));
        }
        // Any quantity above 9 is covered here only by 12, which shows the "9 plus" badge.
        main.ActualizarImagenCarrito(12);
        assertEquals(R.drawable.icon_carrito_9_mas, icono(main, R.id.btnPedidos));
    }

    /** Started without a network the shop data never arrives: Home, Mi negocio and Pedidos wait for it. */
    @Test
    public void sinRedLaBarraEsperaLosDatos() {
        // Built without setup() so sinRed can act on the activity before onCreate sends its first
        // request. setup() then runs the lifecycle with no network.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, alMain(DUENIO));
        sinRed(c.get());
        MainActivity main = c.setup().get();
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        for (int boton : new int[]{R.id.btnHome, R.id.btnNegocio, R.id.btnPedidos}) {
            clic(main, boton);
            // actual() stays null after each click: none of these three buttons attaches a
            // fragment while the shop data is missing.
            assertNull(actual(main));
        }
    }
}
