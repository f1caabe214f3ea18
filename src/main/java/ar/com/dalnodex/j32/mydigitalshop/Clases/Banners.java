/*
 * A banner read from the shop data: its id, image file name and an activo text flag, which the
 * banner screen compares with "1".
 */
package ar.com.dalnodex.j32.mydigitalshop.Clases;

import java.io.Serializable;

/** Banner del comercio. */
public class Banners implements Serializable {

    private String _id;
    private String imagen = "";
    private String activo = "";

    public String get_id() {
        return _id;
    }

    public String getImagen() {
        return imagen;
    }

    public String getActivo() {
        return activo;
    }
}
