/*
 * Opens the order, notification, subscription and deactivated screens from MainActivity's bottom
 * bar. Each test asserts on RecyclerView rows and on the intents and toasts their buttons produce.
 * The tall 4000dp screen matters because lista waits until the child count equals the row count,
 * which only holds when every row is laid out at once. Tests change the shop data in servidor
 * directly, through pedido or the payment list, before abrirMain or after a button click, and then
 * compare it with what the screen shows.
 */
package ar.com.dalnodex.j32.mydigitalshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ar.com.dalnodex.j32.mydigitalshop.Fragments.FragmentMisPedidos;
import ar.com.dalnodex.j32.mydigitalshop.Fragments.FragmentNotificaciones;
import ar.com.dalnodex.j32.mydigitalshop.Fragments.FragmentSubscripcion;
import ar.com.dalnodex.j32.mydigitalshop.Fragments.FragmentUsuarioDesactivado;
import servidor.Datos;

/** J21-J25: orders, notifications, subscription and the deactivated screen, opened from MainActivity's bottom bar. */
@Config(qualifiers = "w360dp-h4000dp")
public class PedidosNotificacionesTest extends PruebaApp {

    /**
     * Prefix of the messaging links. Each expected link adds a number and a sentence that differ
     * by screen and account.
     */
    private static final String WAPP = "whatsapp://send?phone=5490000000000&text=Hola, soy el usuario ";
    /**
     * Base URL that every payment button opens, compared as is.
     */
    private static final String PAGO = "https://store.example/subscripciones/";

    // ---------------------------------------------------------------- helpers

    private static RecyclerView lista(MainActivity main, int id, int filas) {
        // Waits until an adapter is set and both its item count and the number of attached
        // children equal filas. This way the rows are bound and laid out before fila() asks for
        // their holders.
        RecyclerView rv = actual(main).getView().findViewById(id);
        esperar(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == filas && rv.getChildCount() == filas);
        return rv;
    }

    private static View fila(RecyclerView rv, int i) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // throws unless lista has waited first.
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Drawables loaded from the same resource share a ConstantState, so comparing constant states
     * shows the button uses that resource even though the objects differ.
     */
    private static boolean icono(View boton, int drawable) {
        return ((ImageView) boton).getDrawable().getConstantState()
                .equals(ResourcesCompat.getDrawable(boton.getResources(), drawable, null).getConstantState());
    }

    private RecyclerView abrirPedidos(MainActivity main, int filas) {
        main.findViewById(R.id.btnPedidos).performClick();
        // Waits for both the fragment and its view, because lista reads actual(main).getView()
        // right away.
        esperar(() -> actual(main) instanceof FragmentMisPedidos && actual(main).getView() != null);
        return lista(main, R.id.recycler_view_pedidos, filas);
    }

    /**
     * getNextStartedActivity consumes intents, so consecutive calls return consecutive launches.
     * With nothing launched it returns null, and the assertion fails on a null pointer.
     */
    private static String siguiente(MainActivity main) {
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void j21_pedidosIngresadosTodosYDetalleDesplegable() {
        MainActivity main = abrirMain(DUENIO, true);
        RecyclerView rv = abrirPedidos(main, 3);
        View v = actual(main).getView();
        assertEquals("PEDIDOS INGRESADOS", texto(v, R.id.tvTituloPant));
        View f = fila(rv, 0);
        assertEquals("Código de pedido: F4J3Z8", texto(f, R.id.tvCodigo));
        assertEquals("PENDIENTE", texto(f, R.id.tvEstado));
        assertEquals("2024-05-06 13:10", texto(f, R.id.tvFecha));
        assertEquals("Código de pedido: D9P6W2", texto(fila(rv, 2), R.id.tvCodigo));

        // The detail block starts collapsed, and btnExpandir toggles it between GONE and VISIBLE.
        View datos = f.findViewById(R.id.LinearDatos);
        assertEquals(View.GONE, datos.getVisibility());
        f.findViewById(R.id.btnExpandir).performClick();
        assertEquals(View.VISIBLE, datos.getVisibility());
        // Each line is quantity, name and unit price, followed by a blank line and the total. For
        // example, 2 × 3000 + 3900.50 = 9900.5; the total drops the trailing zero that the item
        // price keeps.
        assertEquals("2 - Pan dulce - $3000\n1 - Lemon pie - $3900.50\n\nTOTAL: $9900.5", texto(f, R.id.tvPedido));
        f.findViewById(R.id.btnExpandir).performClick();
        assertEquals(View.GONE, datos.getVisibility());

        // Both filter buttons reload the list from the server and change the screen title to
        // match.
        v.findViewById(R.id.btnPedidosTodos).performClick();
        rv = lista(main, R.id.recycler_view_pedidos, 6);
        assertEquals("TODOS LOS PEDIDOS", texto(v, R.id.tvTituloPant));
        // Position 5 holds the oldest order, because the list is sorted newest first.
        assertEquals("Código de pedido: A7K2Q9", texto(fila(rv, 5), R.id.tvCodigo));
        v.findViewById(R.id.btnPedidosIngresados).performClick();
        lista(main, R.id.recycler_view_pedidos, 3);
        assertEquals("PEDIDOS INGRESADOS", texto(v, R.id.tvTituloPant));
    }

    @Test
    public void j22_confirmarYCancelarRecarganYElCarritoSigue() {
        MainActivity main = abrirMain(DUENIO, true);
        assertTrue(icono(main.findViewById(R.id.btnPedidos), R.drawable.icon_carrito_3));
        RecyclerView rv = abrirPedidos(main, 3);

        // Confirming the first row, order 45 (F4J3Z8), reloads the list with one fewer row and
        // sets the server state to "2". Cancelling sets "3".
        fila(rv, 0).findViewById(R.id.btnConfirmar).performClick();
        rv = lista(main, R.id.recycler_view_pedidos, 2);
        assertEquals("El pedido F4J3Z8 fue confirmado", ShadowToast.getTextOfLatestToast());
        assertEquals("2", pedido("45").estado);

        fila(rv, 0).findViewById(R.id.btnCancelar).performClick();
        rv = lista(main, R.id.recycler_view_pedidos, 1);
        assertEquals("El pedido E2H7X5 fue cancelado", ShadowToast.getTextOfLatestToast());
        assertEquals("3", pedido("44").estado);
        assertEquals("Código de pedido: D9P6W2", texto(fila(rv, 0), R.id.tvCodigo));

        // The last pending order: the server answers an empty list, which empties the one shown.
        fila(rv, 0).findViewById(R.id.btnConfirmar).performClick();
        // The list shows zero rows and the "no records" toast appears when the server returns an
        // empty list.
        lista(main, R.id.recycler_view_pedidos, 0);
        assertEquals("NO SE HA ENCONTRADO NINGÚN REGISTRO", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.btnHome).performClick();
        esperar(() -> !(actual(main) instanceof FragmentMisPedidos));
        // With no entered orders left, the cart badge on Home drops to 0.
        assertTrue(icono(main.findViewById(R.id.btnPedidos), R.drawable.icon_carrito_0));
    }

    @Test
    public void j23_notificacionesDetalleEnlaceYUltimaVista() {
        MainActivity main = abrirMain(DUENIO, false);
        assertTrue(icono(main.findViewById(R.id.btnNotificaciones), R.drawable.icon_notificaciones_alert));
        main.findViewById(R.id.btnNotificaciones).performClick();
        esperar(() -> actual(main) instanceof FragmentNotificaciones && actual(main).getView() != null);
        RecyclerView rv = lista(main, R.id.my_recycler_view, 3);
        // Opening the list stores the newest id, 52. This is what makes the later restart show the
        // plain icon.
        assertEquals("52", RuntimeEnvironment.getApplication().getSharedPreferences("MyDigitalShop", Context.MODE_PRIVATE)
                .getString("ultimaNotif", null));

        // Image notification: card and dialog show the image (PhotoView), no text, no action.
        View imagen = fila(rv, 1);
        assertEquals("Promoción de invierno", texto(imagen, R.id.tvTitulo));
        assertEquals(View.GONE, imagen.findViewById(R.id.tvTexto).getVisibility());
        assertEquals(View.VISIBLE, imagen.findViewById(R.id.ivImagen).getVisibility());
        // Tapping a card opens the same detail dialog layout, and ivVolverDialog dismisses it.
        imagen.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Promoción de invierno", ((TextView) d.findViewById(R.id.tvTitulo)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.photoView).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.tvTexto).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.btnAccion).getVisibility());
        d.findViewById(R.id.ivVolverDialog).performClick();
        assertFalse(d.isShowing());

        // Text notification with a link: the action button opens it.
        View conTexto = fila(rv, 0);
        assertEquals(View.VISIBLE, conTexto.findViewById(R.id.tvTexto).getVisibility());
        assertEquals(View.GONE, conTexto.findViewById(R.id.ivImagen).getVisibility());
        conTexto.performClick();
        d = ShadowDialog.getLatestDialog();
        assertEquals("Ya podés elegir entre tres diseños para tu tienda.", ((TextView) d.findViewById(R.id.tvTexto)).getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.photoView).getVisibility());
        TextView accion = d.findViewById(R.id.btnAccion);
        assertEquals(View.VISIBLE, accion.getVisibility());
        assertEquals("Ver novedades", accion.getText().toString());
        accion.performClick();
        // The action button launches an ACTION_VIEW for the notification's link.
        assertEquals("https://tienda.test/novedades", siguiente(main));

        // The next start finds the newest notification seen: no alert.
        MainActivity otra = abrirMain(DUENIO, false);
        assertTrue(icono(otra.findViewById(R.id.btnNotificaciones), R.drawable.icon_notificaciones));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void j24_subscripcionDatosPagosYEnlaces() {
        MainActivity main = abrirMain(DUENIO, false);
        main.findViewById(R.id.btnSubscripciones).performClick();
        esperar(() -> actual(main) instanceof FragmentSubscripcion && actual(main).getView() != null);
        View v = actual(main).getView();
        RecyclerView rv = lista(main, R.id.my_recycler_view, 5);
        assertEquals("Nombre: Laura Fernández", texto(v, R.id.tvNombre));
        assertEquals("Fecha de registro: 2023-03-01", texto(v, R.id.tvFechaRegistro));
        assertEquals("Vencimiento: 2024-03-01", texto(v, R.id.tvVencimiento));
        assertEquals("Domicilio: Av. Corrientes 1234", texto(v, R.id.tvDomicilio));
        assertEquals("Localidad: Buenos Aires, Argentina", texto(v, R.id.tvCiudadProvinciaPais));
        assertEquals("Celular: 11-55550001", texto(v, R.id.tvCelular));
        // textos ends every text with a newline, the last one included. This is row 1, the type-1
        // payment, so the label is "Mensual".
        assertEquals("Fecha de pago: 2023-03-16\nTipo de pago: Mensual\nPrecio: 1500\nDías: 30\n"
                + "Método de pago: Tarjeta de crédito\nCódigo de pago: MP-1043\n", textos(fila(rv, 1)));

        // The three buttons each launch an ACTION_VIEW, and siguiente consumes them in this order.
        v.findViewById(R.id.tvComunicarme).performClick();
        assertEquals(WAPP + "1 y necesito ayuda con mi suscripción.", siguiente(main));
        v.findViewById(R.id.btnQuieroQueArmen).performClick();
        assertEquals(WAPP + "1 y quiero que diseñen mi shop.", siguiente(main));
        v.findViewById(R.id.btnNuevoPago).performClick();
        assertEquals(PAGO, siguiente(main));
    }

    @Test
    public void j25_cuentaDesactivadaContactoYPago() {
        MainActivity main = abrirMain(BAJA, false);
        assertTrue(actual(main) instanceof FragmentUsuarioDesactivado);
        View v = actual(main).getView();
        v.findViewById(R.id.btnComunicarme).performClick();
        assertEquals(WAPP + "2 y mi cuenta está desactivada. ¿Cómo puedo reactivarla?", siguiente(main));
        v.findViewById(R.id.btnIrAPago).performClick();
        assertEquals(PAGO, siguiente(main));
        // With activity checking on, startActivity fails when no installed activity handles the
        // intent. The screen answers with a toast instead of a launch.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // no WhatsApp here
        v.findViewById(R.id.btnComunicarme).performClick();
        assertEquals("WhatsApp no está instalado", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void estadosDeLosPedidos() {
        // Changed before start, so only estado "0" counts as entered: 2 rows instead of 3.
        pedido("44").estado = "1";
        MainActivity main = abrirMain(DUENIO, true);
        abrirPedidos(main, 2);
        actual(main).getView().findViewById(R.id.btnPedidosTodos).performClick();
        RecyclerView rv = lista(main, R.id.recycler_view_pedidos, 6);
        // newest first: 45 "0", 44 "1", 43 "0", 42 "2", 41 "3", 40 "2"
        String[] esperado = {"PENDIENTE", "", "PENDIENTE", "CONFIRMADO", "CANCELADO", "CONFIRMADO"};
        for (int i = 0; i < 6; i++) {
            View f = fila(rv, i);
            assertEquals(esperado[i], texto(f, R.id.tvEstado));
            // Labels starting with "C" (CONFIRMADO, CANCELADO) hide both buttons. PENDIENTE and
            // the empty label for estado "1" keep them visible.
            int botones = esperado[i].startsWith("C") ? View.GONE : View.VISIBLE;
            assertEquals(botones, f.findViewById(R.id.btnConfirmar).getVisibility());
            assertEquals(botones, f.findViewById(R.id.btnCancelar).getVisibility());
        }
    }

    @Test
    public void etiquetasDeLosTiposDePago() {
        // An extra payment with an empty type, appended last. It gets the same "Prueba" label as
        // type 5.
        Datos.Pago otro = new Datos.Pago();
        otro.tipo = "";
        servidor.comercio(DUENIO).pagos.add(otro);
        MainActivity main = abrirMain(DUENIO, false);
        main.findViewById(R.id.btnSubscripciones).performClick();
        esperar(() -> actual(main) instanceof FragmentSubscripcion && actual(main).getView() != null);
        RecyclerView rv = lista(main, R.id.my_recycler_view, 6);
        // seed types 5, 1, 3, 4, 2, then ""
        String[] esperado = {"Prueba", "Mensual", "Bonificado", "Promoción", "Anual", "Prueba"};
        for (int i = 0; i < 6; i++) assertEquals("Tipo de pago: " + esperado[i], texto(fila(rv, i), R.id.tvTipo));
    }

    @Test
    public void busquedaPorCodigoYAccionSobreLaFilaFiltrada() {
        MainActivity main = abrirMain(DUENIO, true);
        abrirPedidos(main, 3);
        actual(main).getView().findViewById(R.id.btnPedidosTodos).performClick();
        lista(main, R.id.recycler_view_pedidos, 6);
        SearchView buscar = actual(main).getView().findViewById(R.id.searchView);
        // Filters on text change without submitting. It matches a part of the code, ignoring case.
        buscar.setQuery("c5n", false);              // part of the code, any case
        RecyclerView rv = lista(main, R.id.recycler_view_pedidos, 1);
        assertEquals("Código de pedido: C5N1T4", texto(fila(rv, 0), R.id.tvCodigo));
        assertEquals("CONFIRMADO", texto(fila(rv, 0), R.id.tvEstado));
        buscar.setQuery("ZZZ", false);
        lista(main, R.id.recycler_view_pedidos, 0);
        // Clearing the query restores all six rows.
        buscar.setQuery("", false);
        rv = lista(main, R.id.recycler_view_pedidos, 6);
        // the row that showed the confirmed order shows the entered one with its buttons again
        assertEquals("PENDIENTE", texto(fila(rv, 0), R.id.tvEstado));
        // The reused first row, which just showed a CONFIRMADO order with hidden buttons, must
        // show them again when it is rebound to an entered order.
        assertEquals(View.VISIBLE, fila(rv, 0).findViewById(R.id.btnConfirmar).getVisibility());

        // The action takes the filtered row's order; the server refuses an order that is no longer entered.
        buscar.setQuery("E2H", true);
        rv = lista(main, R.id.recycler_view_pedidos, 1);
        // The order is changed on the server after the row was loaded, so the row still offers
        // Confirmar and the server refuses it.
        pedido("44").estado = "3";
        fila(rv, 0).findViewById(R.id.btnConfirmar).performClick();
        esperar(() -> "El pedido E2H7X5 ya fue cancelado".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", pedido("44").estado);
        // Order 45 is at position 0 of the full list and stays untouched. This proves the click
        // used the filtered row's order (44).
        assertEquals("0", pedido("45").estado);
    }

    @Test
    public void sinRedLaBusquedaNoTieneQueFiltrar() {
        MainActivity main = abrirMain(DUENIO, true);
        // The network is cut after start, so the shop data is loaded but the orders request fails.
        sinRed(main);
        main.findViewById(R.id.btnPedidos).performClick();
        esperar(() -> actual(main) instanceof FragmentMisPedidos && actual(main).getView() != null);
        ((SearchView) actual(main).getView().findViewById(R.id.searchView)).setQuery("F4J", true);
        // No adapter was ever set, and submitting a query must finish without one.
        assertNull(((RecyclerView) actual(main).getView().findViewById(R.id.recycler_view_pedidos)).getAdapter());
    }

    private Datos.Pedido pedido(String id) {
        // Searches the live server data that the app reads and writes, so tests can seed a state
        // or check it after an action. An unknown id fails with AssertionError.
        for (Datos.Pedido p : servidor.comercio(DUENIO).pedidos) if (p._id.equals(id)) return p;
        throw new AssertionError(id);
    }
}
