/*
 * One line of an order: quantity, name and price, all kept as text and null when the JSON omits
 * them.
 */
package ar.com.dalnodex.j32.mydigitalshop.Clases;

/** Item de un pedido. */
public class PedidosItems {

    private String cantidad;
    private String nombre;
    private String precio;

    public String getCantidad() {
        return cantidad;
    }

    public String getNombre() {
        return nombre;
    }

    public String getPrecio() {
        return precio;
    }
}
