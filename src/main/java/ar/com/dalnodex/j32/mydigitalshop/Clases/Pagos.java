/*
 * One subscription payment inside Subscripcion.pagos. Date, price and days are kept as text with
 * no parsing; only tipo has a default, so the other fields are null when the JSON omits them.
 */
package ar.com.dalnodex.j32.mydigitalshop.Clases;

/** Pago de la subscripcion. */
public class Pagos {

    private String fecha_pago;
    private String tipo = "";
    private String precio;
    private String dias;
    private String metodo_pago;
    private String codigo_pago;

    public String getFecha_pago() {
        return fecha_pago;
    }

    public String getTipo() {
        return tipo;
    }

    public String getPrecio() {
        return precio;
    }

    public String getDias() {
        return dias;
    }

    public String getMetodo_pago() {
        return metodo_pago;
    }

    public String getCodigo_pago() {
        return codigo_pago;
    }
}
