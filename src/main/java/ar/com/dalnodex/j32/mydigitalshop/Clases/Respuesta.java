package ar.com.dalnodex.j32.mydigitalshop.Clases;

/** Respuesta del login con codigo: texto y token JWT. */
public class Respuesta {

    private String respuesta;
    private String token = "";

    public String getRespuesta() {
        return respuesta;
    }

    public String getToken() {
        return token;
    }
}
