/*
 * Holds the id, email and name taken from a JWT payload. All three are set once in the constructor
 * and only read afterwards, since the class has no setters, so an instance does not change.
 */
package ar.com.dalnodex.j32.mydigitalshop.Clases;

/** Datos del usuario que lleva el payload del token JWT. */
public class BodyJWT {

    private String id_usuario;
    private String email_usuario;
    private String nombre_usuario;

    public BodyJWT(String id_usuario, String email_usuario, String nombre_usuario) {
        this.id_usuario = id_usuario;
        this.email_usuario = email_usuario;
        this.nombre_usuario = nombre_usuario;
    }

    public String getId_usuario() {
        return id_usuario;
    }

    public String getEmail_usuario() {
        return email_usuario;
    }

    public String getNombre_usuario() {
        return nombre_usuario;
    }
}
