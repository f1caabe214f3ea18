/*
 * A notification sent to the shop, as read from JSON. texto and link default to empty, so they
 * need no null check when absent; titulo, imagen and button_text stay null.
 */
package ar.com.dalnodex.j32.mydigitalshop.Clases;

import java.io.Serializable;

/** Notificacion enviada al comercio. */
public class Notificaciones implements Serializable {

    private String _id;
    private String titulo;
    private String texto = "";
    private String imagen;
    private String link = "";
    private String button_text;

    public String get_id() {
        return _id;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getTexto() {
        return texto;
    }

    public String getImagen() {
        return imagen;
    }

    public String getLink() {
        return link;
    }

    public String getButton_text() {
        return button_text;
    }
}
