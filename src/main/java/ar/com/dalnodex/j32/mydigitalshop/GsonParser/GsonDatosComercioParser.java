/*
 * Reads the server's shop-data response, a JSON array decoded as UTF-8, into a list of
 * DatosComercio.
 */
package ar.com.dalnodex.j32.mydigitalshop.GsonParser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import ar.com.dalnodex.j32.mydigitalshop.Clases.DatosComercio;

/** Lee un arreglo JSON de datos del comercio del servidor. */
public class GsonDatosComercioParser {

    public List<DatosComercio> leerFlujoJson(InputStream in) throws IOException {
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        try {
            // An empty body gives null instead of a list, and malformed JSON throws an unchecked
            // Gson exception rather than IOException.
            return new Gson().fromJson(reader, new TypeToken<ArrayList<DatosComercio>>(){}.getType());
        } finally {
            // Closing the reader also closes the caller's stream.
            reader.close();
        }
    }
}
