/*
 * Runs Home for the paid shop against the test server, covering the banner slider, the category
 * list with its products, search, creating, editing, hiding and deleting categories, products and
 * banners, image uploads, and the shop link. abrir must run first: it grants storage and camera
 * permissions, sets main and v, waits for three rows, and registers GALERIA so that a gallery pick
 * yields a red 1200x900 PNG. Changes are made through dialogs and row buttons. recargaTras then
 * waits for the list to be rebuilt, the server's record for DUENIO is compared, and subida decodes
 * each stored upload.
 */
package ar.com.dalnodex.j32.mydigitalshop;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.smarteist.autoimageslider.SliderView;

import net.gotev.uploadservice.protocols.multipart.MultipartUploadRequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import ar.com.dalnodex.j32.mydigitalshop.Fragments.FragmentHome;
import servidor.Datos;
import servidor.Servidor;

/** Jobs J10-J13 and J16: Home's banner slider, categories and products, the banner upload and "ver shop". */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentHomeTest extends PruebaApp {
    /**
     * A content Uri with no provider behind it; abrir registers a stream for it, so the app's read
     * returns the test PNG.
     */
    private static final Uri GALERIA = Uri.parse("content://galeria.prueba/imagenes/7");
    private MainActivity main;
    private View v;

    /** Home of the paid shop, permissions granted, and a 1200x900 PNG that the gallery hands back. */
    private void abrir() {
        // Granting storage and camera here leaves only the fragment's own first-tap check, which
        // elegirImagen handles.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA);
        main = abrirMain(DUENIO, true);
        v = actual(main).getView();
        esperar(() -> lista().getChildCount() == 3);
        Bitmap b = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The supplier builds a new stream on each open, so the image can be read more than once.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(GALERIA, () -> new ByteArrayInputStream(png.toByteArray()));
    }

    private RecyclerView lista() {
        return v.findViewById(R.id.recyclerViewCategorias);
    }

    private String mostrado() {
        esperar(() -> true);
        // Returns one string of the list's text, names and prices included, for contains and
        // indexOf checks.
        return textos(lista());
    }

    /** The category card or product row whose name reads nombre. */
    private View fila(String nombre) {
        esperar(() -> true);
        // buscar returns the TextView. The loop below climbs to the first ancestor whose parent is
        // a RecyclerView, so a name inside a nested list yields that inner row, not the outer
        // card.
        View f = buscar(lista(), nombre);
        assertNotNull(nombre, f);
        while (!(f.getParent() instanceof RecyclerView)) f = (View) f.getParent();
        return f;
    }

    private static View buscar(View raiz, String nombre) {
        // The search is depth-first and the first match wins. Only tvNombre and tvNombreCategoria
        // are compared, by exact text, so "Tortas" does not match "Torta helada".
        if ((raiz.getId() == R.id.tvNombre || raiz.getId() == R.id.tvNombreCategoria)
                && ((TextView) raiz).getText().toString().equals(nombre)) return raiz;
        if (raiz instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
                View r = buscar(((ViewGroup) raiz).getChildAt(i), nombre);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** Runs the action and waits for the reload that rebuilds the category list. */
    private void recargaTras(Runnable accion) {
        RecyclerView.Adapter<?> antes = lista().getAdapter();
        accion.run();
        // The wait ends only when a new adapter instance is set, so an action that updated the old
        // adapter in place would never end it.
        esperar(() -> lista().getAdapter() != antes);
    }

    private static void clic(View fila, int boton) {
        fila.findViewById(boton).performClick();
    }

    private static Dialog abrirDialogo(View fila, int boton) {
        clic(fila, boton);
        return ShadowDialog.getLatestDialog();
    }

    /** An upload's progress dialog must not outlive it. */
    private static void sinProgreso() {
        // Looks across all dialogs shown so far, not only the latest, for a progress dialog still
        // on screen.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(x -> x instanceof ProgressDialog && x.isShowing()));
    }

    private static void escribir(Dialog d, int id, String texto) {
        ((EditText) d.findViewById(id)).setText(texto);
    }

    /** Taps the image, chooses the gallery in the menu and delivers its result as the host does. */
    private void elegirImagen(Dialog d, int foto) {
        // Comparing the latest alert before and after the tap tells whether the tap opened the
        // picker menu.
        AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
        d.findViewById(foto).performClick();
        // The fragment starts with permisosActivados false: that first tap only checks the permissions.
        if (ShadowAlertDialog.getLatestAlertDialog() == antes) d.findViewById(foto).performClick();
        // Item 0 of the menu is the gallery, as the ACTION_PICK check below confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pedido = shadowOf(main).getNextStartedActivityForResult();
        // The picker is wrapped: the started intent carries the ACTION_PICK intent in
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_PICK, ((Intent) pedido.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(main).callOnActivityResult(pedido.requestCode, Activity.RESULT_OK, new Intent().setData(GALERIA));
        ImageView iv = d.findViewById(foto);
        // The 1200x900 pick must appear scaled to 600 px wide or less, which shows the dialog
        // resized it before display.
        esperar(() -> iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() <= 600);
    }

    private Datos.Comercio tienda() {
        return servidor.comercio(DUENIO);
    }

    private static <T> T ultimo(List<T> l) {
        // Takes the last element, so it depends on the server appending new records at the end; an
        // empty list throws.
        return l.get(l.size() - 1);
    }

    private Datos.Categoria categoria(String id) {
        return tienda().categorias.stream().filter(k -> k._id.equals(id)).findFirst().orElse(null);
    }

    private Datos.Producto producto(String id) {
        return tienda().productos.stream().filter(x -> x._id.equals(id)).findFirst().orElse(null);
    }

    /** The stored upload decoded: a JPEG scaled to at most 600 px on its longer side. */
    private Bitmap subida(String carpeta, String nombre) {
        // Names must be "1_", then exactly fourteen digits, then ".jpg". Any other shape fails
        // here, with the name as the message.
        assertTrue(nombre, nombre.matches("1_\\d{14}\\.jpg"));
        // The bytes are looked up by folder, then by file name.
        byte[] b = servidor.datos().imagenes.get(carpeta).get(nombre);
        Bitmap x = BitmapFactory.decodeByteArray(b, 0, b.length);
        assertTrue(Math.max(x.getWidth(), x.getHeight()) <= 600);
        return x;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void j10_sliderCategoriasConProductosYBusquedaQueSigueTrasRecargar() {
        abrir();
        SliderView slider = v.findViewById(R.id.imageSlider);
        // The slider has one page per seeded banner, three here.
        assertEquals(3, slider.getSliderAdapter().getCount());
        ImageView pagina = slider.findViewById(R.id.iv_auto_image_slider);
        esperar(() -> pagina.getDrawable() instanceof BitmapDrawable);
        String todo = mostrado();
        assertTrue(todo.indexOf("Tortas") < todo.indexOf("Lemon pie") && todo.indexOf("Facturas") < todo.indexOf("Pan dulce"));
        SearchView buscador = v.findViewById(R.id.searchView);
        buscador.setQuery("DOCENA", false);
        String docena = mostrado();
        assertTrue(docena.contains("Facturas") && docena.contains("Medialunas de manteca") && docena.contains("Vigilantes"));
        assertFalse(docena.contains("Bolas de fraile") || docena.contains("Tortas") || docena.contains("Temporada"));
        // The code query is set first and then DescargarDatos reloads. The filtered result after
        // the reload shows that the query is applied to the new adapter too.
        buscador.setQuery("t-02", false);
        recargaTras(() -> ((FragmentHome) actual(main)).DescargarDatos());
        String filtrado = mostrado();
        assertTrue(filtrado.contains("Tortas") && filtrado.contains("Lemon pie"));
        assertFalse(filtrado.contains("Torta de chocolate") || filtrado.contains("Facturas"));
        // Clearing the query brings back every row, Pan dulce included.
        buscador.setQuery("", false);
        assertTrue(mostrado().contains("Pan dulce"));
    }

    @Test
    public void j11_categoriaCrearConImagenEditarOcultarYBorrar() {
        abrir();
        Dialog d = abrirDialogo(v, R.id.btnNuevaCategoria);
        escribir(d, R.id.etNombre, "Alfajores");
        elegirImagen(d, R.id.foto1);
        recargaTras(() -> d.findViewById(R.id.btnEnviar).performClick());
        sinProgreso();
        Datos.Categoria nueva = ultimo(tienda().categorias);
        assertEquals("Alfajores", nueva.nombre);
        // The three seeded categories come before this one, which is stored with orden "4".
        assertEquals("4", nueva.orden);
        subida("categorias", nueva.imagen);
        assertTrue(mostrado().contains("Alfajores"));

        Dialog e = abrirDialogo(fila("Facturas"), R.id.btnCategoriaEdit);
        assertEquals("Docenas y medias docenas", ((EditText) e.findViewById(R.id.etDescripcion)).getText().toString());
        escribir(e, R.id.etNombre, "Facturas y bizcochos");
        recargaTras(() -> e.findViewById(R.id.btnEnviar).performClick());
        assertEquals("Facturas y bizcochos", categoria("11").nombre);
        // Editing without picking an image keeps the stored cat_11.png.
        assertEquals("cat_11.png", categoria("11").imagen);
        assertTrue(mostrado().contains("Facturas y bizcochos"));

        recargaTras(() -> clic(fila("Tortas"), R.id.btnVisible));
        assertEquals("0", categoria("10").activo);
        // Once the row is hidden, its button offers MOSTRAR.
        assertEquals("MOSTRAR", ((TextView) fila("Tortas").findViewById(R.id.btnVisible)).getText().toString());

        clic(fila("Temporada"), R.id.btnEliminar);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        recargaTras(() -> shadowOf(menu).clickOnItem(0));
        assertEquals("Categoría eliminada", ShadowToast.getTextOfLatestToast());
        assertNull(categoria("12"));
        // Deleting Temporada also removes Pan dulce from the list.
        assertFalse(mostrado().contains("Temporada") || mostrado().contains("Pan dulce"));
    }

    @Test
    public void j12_productoCrearConDosImagenesEditarMostrarYBorrar() throws Exception {
        abrir();
        Dialog d = abrirDialogo(fila("Facturas"), R.id.btnNuevoProducto);
        escribir(d, R.id.etNombre, "Cañoncitos");
        escribir(d, R.id.etDescripcion, "Con dulce\nde leche");
        escribir(d, R.id.etCodigo, "F-04");
        escribir(d, R.id.etPrecio, "2500");
        elegirImagen(d, R.id.foto1);
        Thread.sleep(1100); // image names carry the second of the tap
        elegirImagen(d, R.id.foto2);
        recargaTras(() -> d.findViewById(R.id.btnEnviar).performClick());
        sinProgreso();
        Datos.Producto p = ultimo(tienda().productos);
        // The typed newline is stored as "<br>", giving "Con dulce<br>de leche", and id_categoria
        // 11 comes from creating the product in the Facturas row.
        assertEquals("Cañoncitos|11|Con dulce<br>de leche|F-04|2500|8",
                String.join("|", p.nombre, p.id_categoria, p.descripcion, p.codigo, p.precio, p.orden));
        subida("productos", p.imagen);
        subida("productos", p.imagen_2);
        // The pause between the two picks is what makes the two names differ.
        assertNotEquals(p.imagen, p.imagen_2);
        assertTrue(textos(fila("Facturas")).contains("Cañoncitos"));

        Dialog e = abrirDialogo(fila("Vigilantes"), R.id.btnProdEdit);
        assertEquals("F-02", ((EditText) e.findViewById(R.id.etCodigo)).getText().toString());
        escribir(e, R.id.etPrecio, "1750");
        recargaTras(() -> e.findViewById(R.id.btnEnviar).performClick());
        assertEquals("1750", producto("24").precio);
        // The row shows the price after "$ ".
        assertTrue(textos(fila("Vigilantes")).contains("$ 1750"));

        recargaTras(() -> clic(fila("Torta helada"), R.id.btnVisible));
        // Torta helada starts hidden, so one tap stores activo "1" and the button then reads
        // OCULTAR.
        assertEquals("1", producto("22").activo);
        assertEquals("OCULTAR", ((TextView) fila("Torta helada").findViewById(R.id.btnVisible)).getText().toString());

        clic(fila("Medialunas de manteca"), R.id.btnEliminar);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        recargaTras(() -> shadowOf(menu).clickOnItem(0));
        assertEquals("Producto eliminado", ShadowToast.getTextOfLatestToast());
        assertNull(producto("23"));
        assertFalse(mostrado().contains("Medialunas"));
    }

    @Test
    public void j13_nuevoBannerConImagenDeLaGaleria() {
        abrir();
        Dialog d = abrirDialogo(v, R.id.btnNuevoBanner);
        elegirImagen(d, R.id.foto1);
        recargaTras(() -> d.findViewById(R.id.btnEnviar).performClick());
        sinProgreso();
        assertEquals("Imagen destacada guardada", ShadowToast.getTextOfLatestToast());
        Datos.Banner b = ultimo(tienda().banners);
        assertEquals(4, tienda().banners.size());
        Bitmap x = subida("banners", b.imagen);
        // Scaling keeps the 4:3 landscape shape of the 1200x900 pick.
        assertTrue(x.getWidth() > x.getHeight());
        SliderView slider = v.findViewById(R.id.imageSlider);
        assertEquals(4, slider.getSliderAdapter().getCount());
        // Page positions start at 0, so 3 is the new fourth banner; waiting for its bitmap shows
        // that it loads.
        slider.setCurrentPagePosition(3);
        ImageView pagina = slider.findViewById(R.id.iv_auto_image_slider);
        esperar(() -> pagina.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void j16_verShopAbreElEnlaceDeLaTienda() {
        abrir();
        v.findViewById(R.id.btnVerShop).performClick();
        Intent ver = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ver.getAction());
        assertEquals("https://shop.example/QR/1", ver.getDataString());
    }

    /** Create vs edit with and without a new image; an earlier dialog's image path must not leak. */
    @Test
    public void ramas_crearYEditarConYSinImagen() throws Exception {
        abrir();
        // A tap on the image of an edit dialog sets a path; picker and dialog are then cancelled.
        Dialog e = abrirDialogo(fila("Facturas"), R.id.btnCategoriaEdit);
        e.findViewById(R.id.foto1).performClick(); // checks the permissions
        e.findViewById(R.id.foto1).performClick();
        // Menu item 1 is chosen here, not the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        e.findViewById(R.id.btnCancelar).performClick();
        // "New banner" sent without an image uploads nothing.
        abrirDialogo(v, R.id.btnNuevoBanner).findViewById(R.id.btnEnviar).performClick();
        // No upload is active and the banner count stays 3, so the dialog sent nothing even with
        // the earlier path still set.
        assertEquals(0, MultipartUploadRequest.getActiveUploads());
        assertEquals(3, tienda().banners.size());
        // "New category" without an image is created with none.
        Dialog c = abrirDialogo(v, R.id.btnNuevaCategoria);
        escribir(c, R.id.etNombre, "Alfajores");
        recargaTras(() -> c.findViewById(R.id.btnEnviar).performClick());
        // String concatenation would print "null" for a null field, so "Alfajores|" shows that
        // imagen is stored as an empty string.
        assertEquals("Alfajores|", ultimo(tienda().categorias).nombre + "|" + ultimo(tienda().categorias).imagen);

        // Edit with a new image: the category keeps its fields and takes the upload.
        Dialog f = abrirDialogo(fila("Facturas"), R.id.btnCategoriaEdit);
        elegirImagen(f, R.id.foto1);
        recargaTras(() -> f.findViewById(R.id.btnEnviar).performClick());
        assertEquals("Facturas", categoria("11").nombre);
        subida("categorias", categoria("11").imagen);

        // A new product with only the first image.
        Dialog p = abrirDialogo(fila("Tortas"), R.id.btnNuevoProducto);
        escribir(p, R.id.etNombre, "Chocotorta");
        elegirImagen(p, R.id.foto1);
        recargaTras(() -> p.findViewById(R.id.btnEnviar).performClick());
        Datos.Producto nuevo = ultimo(tienda().productos);
        // The same reasoning shows that imagen_2 is stored as an empty string; id_categoria 10
        // comes from the Tortas row.
        assertEquals("Chocotorta|10|", nuevo.nombre + "|" + nuevo.id_categoria + "|" + nuevo.imagen_2);
        subida("productos", nuevo.imagen);

        // Editing a product by rotating only its second image uploads that image, rotated.
        Dialog r = abrirDialogo(fila("Torta de chocolate"), R.id.btnProdEdit);
        ImageView foto2 = r.findViewById(R.id.foto2);
        esperar(() -> foto2.getDrawable() instanceof BitmapDrawable);
        int ancho = ((BitmapDrawable) foto2.getDrawable()).getBitmap().getWidth();
        r.findViewById(R.id.btnRotar2).performClick();
        recargaTras(() -> r.findViewById(R.id.btnEnviar).performClick());
        sinProgreso();
        assertEquals("prod_20.png", producto("20").imagen);
        // A quarter turn swaps the sides, so the shown width before rotating equals the uploaded
        // image's height, while imagen stays prod_20.png.
        assertEquals(ancho, subida("productos", producto("20").imagen_2).getHeight());

        // Rotating the second image, then the first, then removing the first: the second is uploaded.
        Thread.sleep(1100); // a new name, not the file just sent
        Dialog q = abrirDialogo(fila("Lemon pie"), R.id.btnProdEdit);
        ImageView foto1 = q.findViewById(R.id.foto1);
        esperar(() -> foto1.getDrawable() instanceof BitmapDrawable);
        q.findViewById(R.id.btnRotar2).performClick();
        q.findViewById(R.id.btnRotar).performClick();
        q.findViewById(R.id.btnBorrarImagen).performClick();
        recargaTras(() -> q.findViewById(R.id.btnEnviar).performClick());
        // After the first image is removed, its stored name prod_21.png is kept, and only the
        // rotated second image is uploaded under a new name.
        assertEquals("prod_21.png", producto("21").imagen);
        subida("productos", producto("21").imagen_2);
    }

    /** An upload that fails (the server can't be reached) is reported; the dialog stays open with its data. */
    @Test
    public void subidaFallidaSeInformaYElDialogoQueda() throws Exception {
        abrir();
        Dialog d = abrirDialogo(v, R.id.btnNuevaCategoria);
        escribir(d, R.id.etNombre, "Alfajores");
        elegirImagen(d, R.id.foto1);
        servidor.detener();
        // Reset so that only a toast from this send can meet the check below.
        ShadowToast.reset();
        d.findViewById(R.id.btnEnviar).performClick();
        // Waiting for zero active uploads lets the failed request finish before the toast is read.
        esperar(() -> MultipartUploadRequest.getActiveUploads() == 0);
        assertEquals(main.getString(R.string.error_de_conexion), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // Restarts the server on the port from the "puerto" system property and stores it back in
        // servidor.
        servidor = Servidor.iniciar(Integer.getInteger("puerto"));
    }

    /** Show/hide flips "1" to "0" and anything else to "1"; the delete menu can be cancelled; a name is required. */
    @Test
    public void ramas_visibilidadCancelarBorradoYNombreObligatorio() {
        abrir();
        clic(fila("Vigilantes"), R.id.btnEliminar);
        // Item 1 cancels each delete; the products and categories checked below prove nothing was
        // removed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        clic(fila("Facturas"), R.id.btnEliminar);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The app's tasks run one after another, so a delete would be done before these reloads.
        recargaTras(() -> clic(fila("Temporada"), R.id.btnVisible));
        // Temporada's stored flag was not "1", so the toggle writes "1"; Lemon pie's "1" becomes
        // "0".
        assertEquals("1", categoria("12").activo);
        recargaTras(() -> clic(fila("Lemon pie"), R.id.btnVisible));
        assertEquals("0", producto("21").activo);
        assertNotNull(producto("24"));
        assertNotNull(categoria("11"));

        // Both dialogs are opened while the array is built, before the loop body runs for either.
        for (Dialog d : new Dialog[]{abrirDialogo(v, R.id.btnNuevaCategoria), abrirDialogo(fila("Tortas"), R.id.btnNuevoProducto)}) {
            ShadowToast.reset();
            d.findViewById(R.id.btnEnviar).performClick();
            // The empty name is refused at once: the toast is read with no wait, and the dialog
            // stays open.
            assertEquals(main.getString(R.string.no_puede_dejar_nombre_vacio), ShadowToast.getTextOfLatestToast());
            assertTrue(d.isShowing());
        }
    }
}
