/*
 * A product category as Gson builds it from the shop data JSON. With no setters, values arrive
 * through reflection or serialization. Fields with an empty-string default keep it when the JSON
 * omits them, while descripcion, aclaracion, orden and id_cliente stay null.
 */
package ar.com.dalnodex.j32.mydigitalshop.Clases;

import java.io.Serializable;

/** Categoria de productos del comercio. */
public class Categorias implements Serializable {

    private String _id = "";
    private String nombre = "";
    private String descripcion;
    private String aclaracion;
    private String orden;
    private String imagen = "";
    private String activo = "";
    private String id_cliente;

    public String get_id() {
        return _id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getAclaracion() {
        return aclaracion;
    }

    public String getOrden() {
        return orden;
    }

    public String getImagen() {
        return imagen;
    }

    public String getActivo() {
        return activo;
    }

    public String getId_cliente() {
        return id_cliente;
    }
}
