/*
 * An order received by the shop, read by GsonPedidosParser together with its items. estado and
 * codigo_pedido default to empty text; the other text fields stay null when absent.
 */
package ar.com.dalnodex.j32.mydigitalshop.Clases;

import java.util.ArrayList;

/** Pedido recibido por el comercio con sus items. */
public class Pedidos {

    private String _id;
    private String id_shop;
    private String codigo_pedido = "";
    private String observacion;
    private String fecha;
    private String estado = "";
    /**
     * Starts empty, so an order without items gives an empty list; the getter returns this same
     * list.
     */
    private ArrayList<PedidosItems> pedidosItems = new ArrayList<>();

    public String get_id() {
        return _id;
    }

    public String getId_shop() {
        return id_shop;
    }

    public String getCodigo_pedido() {
        return codigo_pedido;
    }

    public String getObservacion() {
        return observacion;
    }

    public String getFecha() {
        return fecha;
    }

    public String getEstado() {
        return estado;
    }

    public ArrayList<PedidosItems> getPedidosItems() {
        return pedidosItems;
    }
}
