// Stand-in for the shop's server (state part): the in-memory data of the stand-in server, seeded
// at start from a data file, plus the table of places that answers the geocoding call.
// Nothing here ever makes a shop paid: `activo` and `abono` are transient (the seed cannot set
// them) and start at "0"; only test code may change them on the object from Servidor.comercio().
package servidor;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Datos {

    /** One owner account and its shop (they are one record on this server). */
    public static class Comercio {
        public String id = "", email = "", nombreyapellido = "", celular = "", nombre = "";
        public String telefono_fijo = "", whatsapp = "", instagram = "", facebook = "", moneda = "";
        public String id_idioma = "1", aclaracion = "", sobre_nosotros = "", ciudad_provincia_pais = "";
        public String domicilio = "", latitud = "", longitud = "", precio_delivery = "";
        public String mostrar_ubicacion = "1", colapsado = "0";
        public String ofrece_salon = "0", ofrece_delivery = "0", ofrece_takeaway = "0";
        public String fecha_creacion = "", vencimiento = "";
        /** false = account deactivated by the platform: it answers activo "0" whatever is paid. */
        public boolean habilitado = true;
        public List<Banner> banners = new ArrayList<>();
        public List<Categoria> categorias = new ArrayList<>();
        public List<Producto> productos = new ArrayList<>();
        public List<Pedido> pedidos = new ArrayList<>();
        public List<Pago> pagos = new ArrayList<>();
        /** Subscription state. Transient: never read from the seed; only test code changes it. */
        public transient String activo = "0", abono = "0";
        public transient List<String> tokensFirebase = new ArrayList<>();

        /** What the app is told: active only when the account is enabled AND paid up. */
        public String activoInformado() {
            return habilitado && "1".equals(activo) ? "1" : "0";
        }
    }

    public static class Banner { public String _id = "", imagen = "", activo = "1"; }

    public static class Categoria {
        public String _id = "", nombre = "", descripcion = "", aclaracion = "", orden = "0";
        public String imagen = "", activo = "1", id_cliente = "";
    }

    public static class Producto {
        public String _id = "", id_categoria = "", nombre = "", descripcion = "", codigo = "";
        public String precio = "0", stock = "", imagen = "", imagen_2 = "", orden = "0", activo = "1";
    }

    public static class Pedido {
        public String _id = "", id_shop = "", codigo_pedido = "", observacion = "", fecha = "";
        /** "0" entered (pending), "2" confirmed, "3" cancelled. */
        public String estado = "0";
        public List<Item> pedidosItems = new ArrayList<>();
    }

    public static class Item { public String cantidad = "1", nombre = "", precio = "0"; }

    public static class Pago {
        public String fecha_pago = "", tipo = "", precio = "", dias = "", metodo_pago = "", codigo_pago = "";
    }

    public static class Notificacion {
        public String _id = "", titulo = "", texto = "", imagen = "", link = "", button_text = "";
    }

    public static class Lugar { public String direccion = ""; public double lat, lng; }

    static class Semilla {
        List<Comercio> comercios = new ArrayList<>();
        List<Notificacion> notificaciones = new ArrayList<>();
    }

    public final List<Comercio> comercios;
    /** Platform notifications, shown to every shop; kept newest first (highest numeric _id). */
    public final List<Notificacion> notificaciones;
    public final List<Lugar> lugares;
    /** Stored images: folder ("productos", "categorias", "banners", "notificaciones") -> name -> bytes. */
    public final Map<String, Map<String, byte[]>> imagenes = new ConcurrentHashMap<>();
    private int ultimoId;

    /** Loads the seed file and the places table; generates a small PNG for every seeded image name. */
    public Datos(String semilla, String lugaresArchivo) throws IOException {
        Gson gson = new Gson();
        Semilla s = gson.fromJson(leer(semilla), Semilla.class);
        comercios = s.comercios;
        notificaciones = s.notificaciones;
        notificaciones.sort(Comparator.comparingLong((Notificacion n) -> Long.parseLong(n._id)).reversed());
        Lugar[] l = gson.fromJson(leer(lugaresArchivo), Lugar[].class);
        lugares = new ArrayList<>(List.of(l));
        for (String carpeta : new String[]{"productos", "categorias", "banners", "notificaciones"}) {
            imagenes.put(carpeta, new ConcurrentHashMap<>());
        }
        for (Notificacion n : notificaciones) { semillaImagen("notificaciones", n.imagen); id(n._id); }
        for (Comercio c : comercios) {
            id(c.id);
            c.email = c.email.trim().toLowerCase(Locale.ROOT);
            for (Banner b : c.banners) { id(b._id); semillaImagen("banners", b.imagen); }
            for (Categoria k : c.categorias) { id(k._id); k.id_cliente = c.id; semillaImagen("categorias", k.imagen); }
            for (Producto p : c.productos) {
                id(p._id);
                semillaImagen("productos", p.imagen);
                semillaImagen("productos", p.imagen_2);
            }
            for (Pedido p : c.pedidos) { id(p._id); p.id_shop = c.id; }
        }
    }

    private static String leer(String ruta) throws IOException {
        return new String(Files.readAllBytes(Paths.get(ruta)), StandardCharsets.UTF_8);
    }

    private void id(String id) {
        try { ultimoId = Math.max(ultimoId, Integer.parseInt(id)); } catch (NumberFormatException ignored) { }
    }

    /** A new numeric id, unique over every kind of record. */
    public synchronized String nuevoId() { return String.valueOf(++ultimoId); }

    private void semillaImagen(String carpeta, String nombre) {
        if (nombre != null && !nombre.isEmpty()) imagenes.get(carpeta).put(nombre, png(nombre.hashCode()));
    }

    public Comercio porEmail(String email) {
        String e = email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
        for (Comercio c : comercios) if (c.email.equals(e)) return c;
        return null;
    }

    public Comercio porId(String id) {
        for (Comercio c : comercios) if (c.id.equals(id)) return c;
        return null;
    }

    public Comercio duenioDeCategoria(String idCategoria) {
        for (Comercio c : comercios) for (Categoria k : c.categorias) if (k._id.equals(idCategoria)) return c;
        return null;
    }

    public Comercio duenioDeProducto(String idProducto) {
        for (Comercio c : comercios) for (Producto p : c.productos) if (p._id.equals(idProducto)) return c;
        return null;
    }

    public Comercio duenioDeBanner(String idBanner) {
        for (Comercio c : comercios) for (Banner b : c.banners) if (b._id.equals(idBanner)) return c;
        return null;
    }

    /**
     * The place whose address matches (case-insensitive, punctuation and spacing ignored), else the first one
     * whose every word occurs in the query, whatever other words it holds; or null.
     */
    public Lugar buscarLugar(String direccion) {
        String q = normalizar(direccion);
        if (q.isEmpty()) return null;
        for (Lugar l : lugares) if (normalizar(l.direccion).equals(q)) return l;
        List<String> palabras = Arrays.asList(q.split(" "));
        for (Lugar l : lugares) if (palabras.containsAll(Arrays.asList(normalizar(l.direccion).split(" ")))) return l;
        return null;
    }

    private static String normalizar(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT).replaceAll("[,;.]", " ").replaceAll("\\s+", " ").trim();
    }

    /** A 48x32 solid-colour PNG (colour taken from the seed value), written without AWT. */
    static byte[] png(int semilla) {
        int w = 48, h = 32;
        byte[] crudo = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            crudo[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                crudo[i++] = (byte) (semilla >> 16); crudo[i++] = (byte) (semilla >> 8); crudo[i++] = (byte) semilla;
            }
        }
        Deflater d = new Deflater();
        d.setInput(crudo);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream ih = new DataOutputStream(ihdr);
            ih.writeInt(w); ih.writeInt(h); ih.write(new byte[]{8, 2, 0, 0, 0});
            trozo(o, "IHDR", ihdr.toByteArray());
            trozo(o, "IDAT", z.toByteArray());
            trozo(o, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void trozo(DataOutputStream o, String tipo, byte[] datos) throws IOException {
        byte[] t = tipo.getBytes(StandardCharsets.US_ASCII);
        o.writeInt(datos.length);
        o.write(t);
        o.write(datos);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(datos);
        o.writeInt((int) crc.getValue());
    }
}
