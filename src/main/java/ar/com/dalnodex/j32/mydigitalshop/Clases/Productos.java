/*
 * A product as read from the shop data, linked to its category by id_categoria. Text fields with
 * an empty default keep it when absent; _id, precio, stock and orden stay null.
 */
package ar.com.dalnodex.j32.mydigitalshop.Clases;

import java.io.Serializable;

/** Producto de una categoria. */
public class Productos implements Serializable {

    private String _id;
    private String id_categoria = "";
    private String nombre = "";
    private String descripcion = "";
    private String codigo = "";
    /**
     * Price, stock and order are text, not numbers, so a caller must parse them and handle null.
     */
    private String precio;
    private String stock;
    /**
     * Two image file names per product, each empty when the JSON has none.
     */
    private String imagen = "";
    private String imagen_2 = "";
    private String orden;
    private String activo = "";

    public String get_id() {
        return _id;
    }

    public String getId_categoria() {
        return id_categoria;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getPrecio() {
        return precio;
    }

    public String getStock() {
        return stock;
    }

    public String getImagen() {
        return imagen;
    }

    public String getImagen_2() {
        return imagen_2;
    }

    public String getOrden() {
        return orden;
    }

    public String getActivo() {
        return activo;
    }
}
