package ar.com.dalnodex.j32.mydigitalshop.Clases;

import android.util.Base64;

import org.json.JSONObject;

/** Decodifica el payload de un token JWT en un BodyJWT; un token que no decodifica lanza una excepcion. */
public class JWTUtils {

    private String token;
    private BodyJWT bodyJWT;

    public JWTUtils(String token) {
        this.token = token;
    }

    public void decoded() throws Exception {
        String[] partes = token.split("\\.");
        byte[] payload = Base64.decode(partes[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        JSONObject json = new JSONObject(new String(payload, "UTF-8"));
        bodyJWT = new BodyJWT(json.getString("id_usuario"), json.getString("email_usuario"), json.getString("nombre_usuario"));
    }

    public BodyJWT getBodyJWT() {
        return bodyJWT;
    }
}
