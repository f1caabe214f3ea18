package ar.com.dalnodex.j32.mydigitalshop.Clases;

/** Respuesta de estado del servidor: respuesta y dato. */
public class RespuestaEstado {

    private String respuesta = "";
    private String dato;

    public String getRespuesta() {
        return respuesta;
    }

    public String getDato() {
        return dato;
    }
}
