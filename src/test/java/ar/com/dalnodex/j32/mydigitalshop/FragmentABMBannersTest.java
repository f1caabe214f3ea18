/*
 * Drives the banner screen of the paid shop through real taps and checks each effect in two
 * places: the server record, read by banner, and the row widgets, read by activo. abrirBanners has
 * to run first, since it sets main and lista and waits for three adapter items and three attached
 * rows. The tall screen qualifier lets all three rows exist as children at the same time, which
 * activo's child indexes need.
 */
package ar.com.dalnodex.j32.mydigitalshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import ar.com.dalnodex.j32.mydigitalshop.Fragments.FragmentABMBanners;
import ar.com.dalnodex.j32.mydigitalshop.Fragments.FragmentInformacionUtil;
import servidor.Datos;

/** J14 banner management and J15 help, opened from Home of a paid shop (a tall screen shows every row). */
@Config(qualifiers = "w360dp-h1600dp")
public class FragmentABMBannersTest extends PruebaApp {

    private MainActivity main;
    private RecyclerView lista;

    private void abrirBanners() {
        main = abrirMain(DUENIO, true);
        actual(main).getView().findViewById(R.id.btnEditarBanners).performClick();
        esperar(() -> actual(main) instanceof FragmentABMBanners);
        lista = actual(main).getView().findViewById(R.id.recyclerBanners);
        // Both counts are needed, because the adapter can report 3 items before its rows are laid
        // out, and getChildAt would then return null.
        esperar(() -> lista.getAdapter().getItemCount() == 3 && lista.getChildCount() == 3);
    }

    private Datos.Banner banner(String id) {
        // Searches the server's list by _id, so it returns null once the app has deleted that
        // banner.
        for (Datos.Banner b : servidor.comercio(DUENIO).banners) if (b._id.equals(id)) return b;
        return null;
    }

    private Button activo(int fila) {
        // fila counts attached children from the top, not adapter positions, so it matches only
        // while every row is on screen.
        return lista.getChildAt(fila).findViewById(R.id.btnActivo);
    }

    @Test
    public void j14ListaYCambiaLaImagenDeUnBanner() throws Exception {
        abrirBanners();
        assertEquals("VISIBLE", activo(0).getText().toString());
        assertEquals("INVISIBLE", activo(2).getText().toString());

        lista.getChildAt(0).findViewById(R.id.btnEditar).performClick();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        dialogo.findViewById(R.id.foto1).performClick();
        // The tap on foto1 starts a picker for a result. The captured intent is answered below
        // with a Uri to a real, decodable 40x20 PNG in the cache.
        Intent galeria = shadowOf(main).getNextStartedActivityForResult().intent;
        File png = new File(main.getCacheDir(), "nuevo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        dialogo.findViewById(R.id.btnEnviar).performClick();

        // The upload closes the dialog and reloads the list.
        esperar(() -> !dialogo.isShowing() && actual(main).getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        String imagen = banner("30").imagen;
        // The stored name begins with "1_" and ends in ".jpg" even though a PNG was picked, and
        // the server's banners folder holds it under that name.
        assertTrue(imagen.startsWith("1_") && imagen.endsWith(".jpg"));
        assertTrue(servidor.datos().imagenes.get("banners").containsKey(imagen));
    }

    @Test
    public void j14MostrarOcultarYBorrar() {
        abrirBanners();
        activo(0).performClick();
        // Row 0 starts VISIBLE, so one tap sets banner 30's activo to "0" and its label to
        // INVISIBLE; row 2 goes the other way.
        esperar(() -> banner("30").activo.equals("0") && activo(0).getText().toString().equals("INVISIBLE"));
        activo(2).performClick();
        esperar(() -> banner("32").activo.equals("1") && activo(2).getText().toString().equals("VISIBLE"));

        // Cancel in the confirmation menu keeps the banner; the delete choice removes it.
        lista.getChildAt(1).findViewById(R.id.btnEliminar).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Menu item 1 cancels and item 0 deletes. The middle row is banner 31, which the final
        // lookup expects to be gone.
        shadowOf(menu).clickOnItem(1);
        assertEquals(3, servidor.comercio(DUENIO).banners.size());
        lista.getChildAt(1).findViewById(R.id.btnEliminar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        esperar(() -> lista.getAdapter().getItemCount() == 2);
        assertEquals(null, banner("31"));
    }

    @Test
    public void j15Ayuda() {
        main = abrirMain(DUENIO, true);
        actual(main).getView().findViewById(R.id.btnAyuda).performClick();
        esperar(() -> actual(main) instanceof FragmentInformacionUtil);
        TextView texto = actual(main).getView().findViewById(R.id.tvInformacion);
        assertFalse(texto.getText().toString().isEmpty());
    }
}
