// Stand-in for the shop's server: a small working replacement that serves every DatosAPP URL with
// the request and reply shapes the app's callers and Gson parsers use, keeping its state in memory
// (Datos, seeded from stubs/servidor/semilla.json). Login codes are random and go to the console
// and to an outbox (ultimoCodigo) instead of mail. The subscription check stays in force: every
// shop answers activo "0" / abono "0" unless test code changes its Datos.Comercio object.
package servidor;

import ar.com.dalnodex.j32.mydigitalshop.Clases.DatosAPP;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Servidor {

    private static final long VIGENCIA_CODIGO_MS = 15 * 60 * 1000;
    private static final String[] CAMPOS_PRODUCTO = {"id_categoria", "nombre", "descripcion", "codigo", "precio",
            "stock", "imagen", "imagen_2", "orden", "activo"};
    private static final String[] CAMPOS_CATEGORIA = {"nombre", "descripcion", "aclaracion", "orden", "imagen", "activo"};
    private static final String[] CAMPOS_NEGOCIO = {"nombre", "telefono_fijo", "whatsapp", "instagram", "facebook",
            "moneda", "aclaracion", "sobre_nosotros", "ciudad_provincia_pais", "domicilio", "latitud", "longitud",
            "precio_delivery", "mostrar_ubicacion", "colapsado", "ofrece_salon", "ofrece_delivery", "ofrece_takeaway"};
    private static final String[] CAMPOS_REGISTRO = {"nombreyapellido", "celular", "nombre", "telefono_fijo", "whatsapp",
            "instagram", "facebook", "id_idioma", "moneda", "ofrece_salon", "ofrece_delivery", "ofrece_takeaway",
            "precio_delivery", "domicilio", "ciudad_provincia_pais", "latitud", "longitud"};

    private final Datos datos;
    private final Gson gson = new Gson();
    private final SecureRandom azar = new SecureRandom();
    private final byte[] secreto = new byte[32];
    private final Map<String, String> buzon = new HashMap<>();          // email -> last code sent
    private final Map<String, Codigo> pendientes = new HashMap<>();     // email -> code not used yet
    private final Map<String, Ruta> rutas = new LinkedHashMap<>();
    private HttpServer http;
    private ServerSocket relevo;

    private static class Codigo { String valor; long vence; int fallos; }

    private interface Ruta { void atender(Pedido p) throws Exception; }

    /** One request: method, the path after the route's prefix, its fields and uploaded files. */
    private static class Pedido {
        HttpExchange ex; String metodo, resto;
        Map<String, String> campos = new HashMap<>();
        Map<String, byte[]> archivos = new HashMap<>();
        Map<String, String> nombresArchivo = new HashMap<>();
    }

    private Servidor(Datos datos) {
        this.datos = datos;
        azar.nextBytes(secreto);
        rutas.put(ruta(DatosAPP.USUARIOS_LOGINCODIGO), this::loginCodigo);
        rutas.put(ruta(DatosAPP.USUARIOS_LOGIN), this::login);
        rutas.put(ruta(DatosAPP.USUARIOS), this::registrar);
        rutas.put(ruta(DatosAPP.DATOS_COMERCIO), this::datosComercio);
        rutas.put(ruta(DatosAPP.DATOS_CLIENTE), this::datosCliente);
        rutas.put(ruta(DatosAPP.FIREBASE_INSERT_TOKEN), this::tokenFirebase);
        rutas.put(ruta(DatosAPP.SUBSCRIPCION), this::subscripcion);
        rutas.put(ruta(DatosAPP.MIS_PEDIDOS_INGRESADOS), p -> pedidos(p, true));
        rutas.put(ruta(DatosAPP.MIS_PEDIDOS_TODOS), p -> pedidos(p, false));
        rutas.put(ruta(DatosAPP.CONFIRMAR_PEDIDO), p -> cambiarPedido(p, "2"));
        rutas.put(ruta(DatosAPP.CANCELAR_PEDIDO), p -> cambiarPedido(p, "3"));
        rutas.put(ruta(DatosAPP.DELETE_PRODUCTOS), this::borrarProducto);
        rutas.put(ruta(DatosAPP.PRODUCTOS_PANEL), this::guardarProducto);
        rutas.put(ruta(DatosAPP.DELETE_CATEGORIAS), this::borrarCategoria);
        rutas.put(ruta(DatosAPP.UPLOAD_IMAGEN_PRODUCTOS), this::guardarProducto);
        rutas.put(ruta(DatosAPP.UPLOAD_IMAGEN_CATEGORIAS), this::guardarCategoria);
        rutas.put(ruta(DatosAPP.UPLOAD_IMAGEN_BANNER), this::guardarBanner);
        rutas.put(ruta(DatosAPP.DELETE_BANNER), this::borrarBanner);
    }

    // ------------------------------------------------------------------ API for tests and main

    /** Loads the seed fresh (system properties "semilla", "lugares") and starts on the port (0 = any free one). */
    public static Servidor iniciar(int puerto) throws IOException {
        Servidor s = new Servidor(new Datos(System.getProperty("semilla", "stubs/servidor/semilla.json"),
                System.getProperty("lugares", "stubs/servidor/lugares.json")));
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.http.createContext("/", s::atender);
        s.http.start();
        s.relevo = new ServerSocket();
        s.relevo.setReuseAddress(true);
        s.relevo.bind(new InetSocketAddress(puerto));
        Thread t = new Thread(s::aceptar, "servidor-relevo");
        t.setDaemon(true);
        t.start();
        return s;
    }

    public int puerto() { return relevo.getLocalPort(); }

    public void detener() {
        http.stop(0);
        try { relevo.close(); } catch (IOException ignored) { }
    }

    /** The outbox: the last login code "sent" to this email, or null. */
    public synchronized String ultimoCodigo(String email) {
        return buzon.get(email == null ? null : email.trim().toLowerCase(Locale.ROOT));
    }

    /** The live record of an owner's shop (public fields, e.g. activo / abono), or null. */
    public Datos.Comercio comercio(String email) { return datos.porEmail(email); }

    public Datos datos() { return datos; }

    /** A valid TokenJWT for this owner, as the code login would give. */
    public String tokenPara(String email) { return firmar(datos.porEmail(email)); }

    public static void main(String[] a) throws IOException {
        Servidor s = iniciar(Integer.parseInt(System.getProperty("puerto", "8080")));
        System.out.println("[servidor] escuchando en http://localhost:" + s.puerto() + "/ (geocoding: /geocode/json)");
        for (Datos.Comercio c : s.datos.comercios) {
            System.out.println("[servidor] cuenta " + c.id + " " + c.email + (c.habilitado ? "" : " (desactivada)"));
        }
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private static String ruta(String url) { return URI.create(url).getPath(); }

    /**
     * The app puts '|' in a path (login code) and the JDK server refuses such a request line, so a
     * small relay in front percent-encodes the request target and asks for one request per connection.
     */
    private void aceptar() {
        while (!relevo.isClosed()) {
            try {
                Socket c = relevo.accept();
                Thread t = new Thread(() -> relevar(c), "servidor-conexion");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void relevar(Socket cliente) {
        try (Socket c = cliente; Socket s = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            OutputStream haciaServidor = s.getOutputStream();
            String linea = leerLinea(in);
            if (linea == null) return;
            StringBuilder cab = new StringBuilder(codificarLinea(linea)).append("\r\n");
            while ((linea = leerLinea(in)) != null && !linea.isEmpty()) {
                if (!linea.toLowerCase(Locale.ROOT).startsWith("connection:")) cab.append(linea).append("\r\n");
            }
            haciaServidor.write(cab.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            haciaServidor.flush();
            Thread t = new Thread(() -> { try { in.transferTo(haciaServidor); } catch (IOException ignored) { } });
            t.setDaemon(true);
            t.start();
            s.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    private static String leerLinea(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int x;
        while ((x = in.read()) != -1 && x != '\n') if (x != '\r') b.write(x);
        return x == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
    }

    private static String codificarLinea(String linea) {
        int i = linea.indexOf(' '), j = linea.lastIndexOf(' ');
        if (i < 0 || j <= i) return linea;
        StringBuilder sb = new StringBuilder(linea.substring(0, i + 1));
        for (char ch : linea.substring(i + 1, j).toCharArray()) {
            if (ch < 128 && (Character.isLetterOrDigit(ch) || "-._~:/?#[]@!$&'()*+,;=%".indexOf(ch) >= 0)) sb.append(ch);
            else sb.append(String.format("%%%02X", (int) ch & 0xff));
        }
        return sb.append(linea.substring(j)).toString();
    }

    private void atender(HttpExchange ex) throws IOException {
        try {
            String camino = ex.getRequestURI().getPath();
            ex.getResponseHeaders().set("Connection", "close");
            if (camino.startsWith("/imagenes/")) { imagen(ex, camino); return; }
            if (camino.endsWith("/geocode/json")) { geocodificar(ex); return; }
            List<Map.Entry<String, Ruta>> orden = new ArrayList<>(rutas.entrySet());
            orden.sort(Comparator.comparingInt((Map.Entry<String, Ruta> r) -> r.getKey().length()).reversed());
            for (Map.Entry<String, Ruta> r : orden) {
                if (!camino.startsWith(r.getKey())) continue;
                if (!DatosAPP.AUTORIZATION.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                    estado(ex, 401, "ERROR", "No autorizado");
                    return;
                }
                Pedido p = new Pedido();
                p.ex = ex;
                p.metodo = ex.getRequestMethod().toUpperCase(Locale.ROOT);
                p.resto = camino.substring(r.getKey().length());
                leerCampos(p);
                synchronized (this) { r.getValue().atender(p); }
                return;
            }
            texto(ex, 404, "No existe");
        } catch (Exception e) {
            e.printStackTrace();
            estado(ex, 500, "ERROR", "Error interno: " + e);
        } finally {
            System.out.println("[servidor] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + ex.getResponseCode());
            ex.close();
        }
    }

    private static void responder(HttpExchange ex, int codigo, String tipo, byte[] cuerpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
        if (cuerpo.length > 0) ex.getResponseBody().write(cuerpo);
    }

    private static void json(HttpExchange ex, int codigo, JsonElement e) throws IOException {
        responder(ex, codigo, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The RespuestaEstado reply: [{"respuesta":..., "dato":...}]. */
    private static void estado(HttpExchange ex, int codigo, String respuesta, String dato) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("respuesta", respuesta);
        o.addProperty("dato", dato);
        json(ex, codigo, lista(o));
    }

    /** A plain line of text. */
    private static void texto(HttpExchange ex, int codigo, String linea) throws IOException {
        responder(ex, codigo, "text/plain; charset=utf-8", linea.getBytes(StandardCharsets.UTF_8));
    }

    private static void ok(Pedido p, String dato) throws IOException { estado(p.ex, 200, "OK", dato); }

    /** A refusal the app shows to the user (it toasts `dato` of a 200 reply). */
    private static void error(Pedido p, String dato) throws IOException { estado(p.ex, 200, "ERROR", dato); }

    private static JsonArray lista(JsonElement e) { JsonArray a = new JsonArray(); a.add(e); return a; }

    private static boolean metodo(Pedido p, String... permitidos) throws IOException {
        for (String m : permitidos) if (m.equals(p.metodo)) return true;
        estado(p.ex, 405, "ERROR", "Método no permitido");
        return false;
    }

    /** Query string, then the body: url-encoded form or multipart/form-data (fields and files). */
    private static void leerCampos(Pedido p) throws IOException {
        formulario(p.ex.getRequestURI().getRawQuery(), p.campos);
        byte[] cuerpo = p.ex.getRequestBody().readAllBytes();
        String tipo = String.valueOf(p.ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(tipo);
        if (tipo.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") && b.find()) {
            String texto = new String(cuerpo, StandardCharsets.ISO_8859_1);
            for (String parte : texto.split(Pattern.quote("--" + b.group(1)))) {
                int sep = parte.indexOf("\r\n\r\n");
                if (sep < 0) continue;
                String cab = parte.substring(0, sep), dato = parte.substring(sep + 4);
                if (dato.endsWith("\r\n")) dato = dato.substring(0, dato.length() - 2);
                Matcher n = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(cab);
                Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(cab);
                if (!n.find()) continue;
                byte[] bytes = dato.getBytes(StandardCharsets.ISO_8859_1);
                if (f.find()) { p.archivos.put(n.group(1), bytes); p.nombresArchivo.put(n.group(1), f.group(1)); }
                else p.campos.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        } else {
            formulario(new String(cuerpo, StandardCharsets.UTF_8), p.campos);
        }
    }

    private static void formulario(String texto, Map<String, String> campos) {
        if (texto == null || texto.isEmpty()) return;
        for (String par : texto.split("&")) {
            int i = par.indexOf('=');
            if (i <= 0) continue;
            campos.put(URLDecoder.decode(par.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** Copies the fields present in the request onto the public String fields of the same name. */
    private static void asignar(Object destino, Map<String, String> campos, String... claves) throws Exception {
        for (String k : claves) if (campos.containsKey(k)) destino.getClass().getField(k).set(destino, campos.get(k));
    }

    private static JsonObject elegir(JsonObject todo, String... claves) {
        JsonObject o = new JsonObject();
        for (String k : claves) o.add(k, todo.get(k));
        return o;
    }

    private static double numero(String s) {
        try { return Double.parseDouble(s.trim().replace(',', '.')); } catch (RuntimeException e) { return Double.NaN; }
    }

    private static boolean vacio(String s) { return s == null || s.trim().isEmpty(); }

    private static String hoy(String formato) { return new SimpleDateFormat(formato, Locale.ROOT).format(new Date()); }

    // ------------------------------------------------------------------ login and tokens

    /** GET USUARIOS_LOGIN + email: EXISTE (and a new code goes to the outbox) or REGISTRO. */
    private void login(Pedido p) throws IOException {
        if (!metodo(p, "GET")) return;
        Datos.Comercio c = datos.porEmail(p.resto);
        if (c == null) { estado(p.ex, 200, "REGISTRO", "No hay una cuenta con ese e-mail"); return; }
        enviarCodigo(c.email);
        estado(p.ex, 200, "EXISTE", "Le enviamos un código a " + c.email);
    }

    private void enviarCodigo(String email) {
        Codigo k = new Codigo();
        k.valor = String.format("%06d", azar.nextInt(1_000_000));
        k.vence = System.currentTimeMillis() + VIGENCIA_CODIGO_MS;
        pendientes.put(email, k);
        buzon.put(email, k.valor);
        System.out.println("[servidor] (correo) código de ingreso para " + email + ": " + k.valor);
    }

    /** POST USUARIOS (form): creates the owner and the shop, answers CREADO and sends a code. */
    private void registrar(Pedido p) throws Exception {
        if (!p.resto.isEmpty()) { estado(p.ex, 404, "ERROR", "No existe"); return; }
        if (!metodo(p, "POST")) return;
        String email = p.campos.getOrDefault("email", "").trim().toLowerCase(Locale.ROOT);
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) { error(p, "El e-mail no es válido"); return; }
        if (datos.porEmail(email) != null) { error(p, "Ya existe una cuenta con ese e-mail"); return; }
        if (vacio(p.campos.get("nombreyapellido"))) { error(p, "Falta el nombre y apellido"); return; }
        if (vacio(p.campos.get("nombre"))) { error(p, "Falta el nombre del negocio"); return; }
        Datos.Comercio c = new Datos.Comercio();
        asignar(c, p.campos, CAMPOS_REGISTRO);
        c.id = datos.nuevoId();
        c.email = email;
        c.fecha_creacion = hoy("yyyy-MM-dd");
        c.vencimiento = c.fecha_creacion;   // no paid period: the shop starts unpaid
        datos.comercios.add(c);
        enviarCodigo(email);
        estado(p.ex, 200, "CREADO", "Le enviamos un código a " + email);
    }

    /** GET USUARIOS_LOGINCODIGO + code|email: [{respuesta, token}] with a JWT, or "" and the reason. */
    private void loginCodigo(Pedido p) throws IOException {
        if (!metodo(p, "GET")) return;
        int i = p.resto.indexOf('|');
        String codigo = i < 0 ? "" : p.resto.substring(0, i).trim();
        Datos.Comercio c = datos.porEmail(i < 0 ? "" : p.resto.substring(i + 1));
        Codigo k = c == null ? null : pendientes.get(c.email);
        String motivo = null;
        if (c == null) motivo = "No hay una cuenta con ese e-mail";
        else if (k == null || k.vence < System.currentTimeMillis()) motivo = "El código venció, pida uno nuevo";
        else if (!MessageDigest.isEqual(k.valor.getBytes(StandardCharsets.UTF_8), codigo.getBytes(StandardCharsets.UTF_8))) {
            motivo = "El código es incorrecto";
            if (++k.fallos >= 5) pendientes.remove(c.email);
        }
        JsonObject o = new JsonObject();
        o.addProperty("respuesta", motivo == null ? "OK" : motivo);
        o.addProperty("token", motivo == null ? firmar(c) : "");
        if (motivo == null) pendientes.remove(c.email);
        json(p.ex, 200, lista(o));
    }

    private String firmar(Datos.Comercio c) {
        if (c == null) return "";
        JsonObject cab = new JsonObject();
        cab.addProperty("alg", "HS256");
        cab.addProperty("typ", "JWT");
        JsonObject carga = new JsonObject();
        carga.addProperty("id_usuario", c.id);
        carga.addProperty("email_usuario", c.email);
        carga.addProperty("nombre_usuario", c.nombreyapellido);
        carga.addProperty("iat", System.currentTimeMillis() / 1000);
        String base = b64(cab.toString().getBytes(StandardCharsets.UTF_8)) + "." + b64(carga.toString().getBytes(StandardCharsets.UTF_8));
        return base + "." + b64(hmac(base));
    }

    /** The id_usuario of a token with a valid signature, or null. */
    private String verificar(String token) {
        try {
            String[] t = token.split("\\.");
            if (t.length != 3 || !MessageDigest.isEqual(hmac(t[0] + "." + t[1]), Base64.getUrlDecoder().decode(t[2]))) return null;
            JsonObject cab = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(t[0]), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!"HS256".equals(cab.get("alg").getAsString())) return null;
            return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(t[1]), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("id_usuario").getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private byte[] hmac(String texto) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secreto, "HmacSHA256"));
            return mac.doFinal(texto.getBytes(StandardCharsets.US_ASCII));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] b) { return Base64.getUrlEncoder().withoutPadding().encodeToString(b); }

    // ------------------------------------------------------------------ shop data

    /** GET DATOS_COMERCIO + id, header TokenJWT of that owner: [DatosComercio]. */
    private void datosComercio(Pedido p) throws IOException {
        if (!metodo(p, "GET")) return;
        String token = p.ex.getRequestHeaders().getFirst("TokenJWT");
        String id = token == null ? null : verificar(token);
        if (id == null || !id.equals(p.resto)) { estado(p.ex, 401, "ERROR", "Token inválido"); return; }
        Datos.Comercio c = datos.porId(id);
        if (c == null) { estado(p.ex, 404, "ERROR", "No existe el comercio"); return; }
        JsonObject o = new JsonObject();
        o.addProperty("email", c.email);
        o.addProperty("nombreyapellido", c.nombreyapellido);
        o.addProperty("nombre", c.nombre);
        o.addProperty("activo", c.activoInformado());
        o.addProperty("abono", "1".equals(c.abono) ? "1" : "0");
        o.add("banners", gson.toJsonTree(c.banners));
        o.add("categorias", gson.toJsonTree(ordenar(c.categorias, k -> k.orden)));
        o.add("productos", gson.toJsonTree(ordenar(c.productos, k -> k.orden)));
        o.add("notificaciones", gson.toJsonTree(datos.notificaciones));
        o.add("pedidos", gson.toJsonTree(pedidosDe(c, true)));
        json(p.ex, 200, lista(o));
    }

    private static <T> List<T> ordenar(List<T> l, java.util.function.Function<T, String> orden) {
        List<T> r = new ArrayList<>(l);
        r.sort(Comparator.comparingDouble(x -> { double d = numero(orden.apply(x)); return Double.isNaN(d) ? 1e9 : d; }));
        return r;
    }

    /** GET DATOS_CLIENTE + id: [DatosNegocio]; POST DATOS_CLIENTE (form with _id): updates it. */
    private void datosCliente(Pedido p) throws Exception {
        if (!metodo(p, "GET", "POST")) return;
        if (p.metodo.equals("GET")) {
            Datos.Comercio c = datos.porId(p.resto);
            if (c == null) { estado(p.ex, 404, "ERROR", "No existe el comercio"); return; }
            json(p.ex, 200, lista(elegir(gson.toJsonTree(c).getAsJsonObject(), CAMPOS_NEGOCIO)));
            return;
        }
        Datos.Comercio c = datos.porId(p.campos.getOrDefault("_id", p.resto));
        if (c == null) { error(p, "No existe el comercio"); return; }
        if (p.campos.containsKey("nombre") && vacio(p.campos.get("nombre"))) { error(p, "El nombre del negocio no puede quedar vacío"); return; }
        for (String k : new String[]{"latitud", "longitud"}) {
            if (!vacio(p.campos.get(k)) && Double.isNaN(numero(p.campos.get(k)))) { error(p, "La ubicación no es válida"); return; }
        }
        asignar(c, p.campos, CAMPOS_NEGOCIO);
        if (p.campos.containsKey("id_idioma")) c.id_idioma = p.campos.get("id_idioma");
        ok(p, "Datos guardados");
    }

    /** POST FIREBASE_INSERT_TOKEN (form id_cliente, token). */
    private void tokenFirebase(Pedido p) throws IOException {
        if (!metodo(p, "POST")) return;
        Datos.Comercio c = datos.porId(p.campos.get("id_cliente"));
        String token = p.campos.get("token");
        if (c == null || vacio(token)) { estado(p.ex, 400, "ERROR", "Faltan id_cliente o token"); return; }
        if (!c.tokensFirebase.contains(token)) c.tokensFirebase.add(token);
        ok(p, "Token guardado");
    }

    /** GET SUBSCRIPCION + id: [Subscripcion] with the payment history. */
    private void subscripcion(Pedido p) throws IOException {
        if (!metodo(p, "GET")) return;
        Datos.Comercio c = datos.porId(p.resto);
        if (c == null) { estado(p.ex, 404, "ERROR", "No existe el comercio"); return; }
        JsonObject o = elegir(gson.toJsonTree(c).getAsJsonObject(),
                "fecha_creacion", "vencimiento", "nombreyapellido", "ciudad_provincia_pais", "domicilio", "celular", "pagos");
        json(p.ex, 200, lista(o));
    }

    // ------------------------------------------------------------------ orders

    private static List<Datos.Pedido> pedidosDe(Datos.Comercio c, boolean soloIngresados) {
        List<Datos.Pedido> r = new ArrayList<>();
        for (Datos.Pedido x : c.pedidos) if (!soloIngresados || "0".equals(x.estado)) r.add(x);
        r.sort(Comparator.comparingDouble((Datos.Pedido x) -> numero(x._id)).reversed());
        return r;
    }

    /** GET MIS_PEDIDOS_INGRESADOS / MIS_PEDIDOS_TODOS + id: [Pedidos], newest first. */
    private void pedidos(Pedido p, boolean soloIngresados) throws IOException {
        if (!metodo(p, "GET")) return;
        Datos.Comercio c = datos.porId(p.resto);
        if (c == null) { estado(p.ex, 404, "ERROR", "No existe el comercio"); return; }
        json(p.ex, 200, gson.toJsonTree(pedidosDe(c, soloIngresados)));
    }

    /** POST CONFIRMAR_PEDIDO / CANCELAR_PEDIDO (form id_pedido, id_shop): only an entered order changes. */
    private void cambiarPedido(Pedido p, String nuevo) throws IOException {
        if (!metodo(p, "POST")) return;
        Datos.Comercio c = datos.porId(p.campos.get("id_shop"));
        Datos.Pedido x = null;
        if (c != null) for (Datos.Pedido y : c.pedidos) if (y._id.equals(p.campos.get("id_pedido"))) x = y;
        if (x == null) { error(p, "El pedido no existe"); return; }
        if (!"0".equals(x.estado)) { error(p, "El pedido " + x.codigo_pedido + " ya fue " + ("2".equals(x.estado) ? "confirmado" : "cancelado")); return; }
        x.estado = nuevo;
        ok(p, "El pedido " + x.codigo_pedido + " fue " + ("2".equals(nuevo) ? "confirmado" : "cancelado"));
    }

    // ------------------------------------------------------------------ catalogue

    /** Stores the uploaded part under the name sent in `campo` (or its file name) and puts that name in the fields. */
    private void guardarArchivo(Pedido p, String parte, String campo, String carpeta) {
        byte[] b = p.archivos.get(parte);
        if (b == null) return;
        String nombre = vacio(p.campos.get(campo)) ? p.nombresArchivo.get(parte) : p.campos.get(campo);
        nombre = nombre.substring(Math.max(nombre.lastIndexOf('/'), nombre.lastIndexOf('\\')) + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        if (nombre.isEmpty() || nombre.startsWith(".")) nombre = datos.nuevoId() + ".jpg";
        datos.imagenes.get(carpeta).put(nombre, b);
        p.campos.put(campo, nombre);
    }

    private static boolean activoValido(Pedido p) {
        return !p.campos.containsKey("activo") || p.campos.get("activo").matches("[01]");
    }

    /** POST PRODUCTOS_PANEL or UPLOAD_IMAGEN_PRODUCTOS (form or multipart file/file2): create, edit or show/hide. */
    private void guardarProducto(Pedido p) throws Exception {
        if (!metodo(p, "POST")) return;
        guardarArchivo(p, "file", "imagen", "productos");
        guardarArchivo(p, "file2", "imagen_2", "productos");
        if (p.campos.containsKey("nombre") && vacio(p.campos.get("nombre"))) { error(p, "El producto necesita un nombre"); return; }
        if (!vacio(p.campos.get("precio")) && Double.isNaN(numero(p.campos.get("precio")))) { error(p, "El precio debe ser un número"); return; }
        if (!activoValido(p)) { error(p, "Valor de activo inválido"); return; }
        String id = p.campos.get("_id");
        if (!vacio(id)) {
            Datos.Comercio c = datos.duenioDeProducto(id);
            if (c == null) { error(p, "El producto no existe"); return; }
            if (p.campos.containsKey("id_categoria") && c != datos.duenioDeCategoria(p.campos.get("id_categoria"))) { error(p, "La categoría no existe"); return; }
            for (Datos.Producto x : c.productos) if (x._id.equals(id)) asignar(x, p.campos, CAMPOS_PRODUCTO);
            ok(p, "Producto guardado");
            return;
        }
        Datos.Comercio c = datos.duenioDeCategoria(p.campos.get("id_categoria"));
        if (c == null) { error(p, "La categoría no existe"); return; }
        if (vacio(p.campos.get("nombre"))) { error(p, "El producto necesita un nombre"); return; }
        Datos.Producto x = new Datos.Producto();
        asignar(x, p.campos, CAMPOS_PRODUCTO);
        x._id = datos.nuevoId();
        c.productos.add(x);
        ok(p, "Producto creado");
    }

    /** POST UPLOAD_IMAGEN_CATEGORIAS (form or multipart file): create, edit or show/hide a category. */
    private void guardarCategoria(Pedido p) throws Exception {
        if (!metodo(p, "POST")) return;
        guardarArchivo(p, "file", "imagen", "categorias");
        if (p.campos.containsKey("nombre") && vacio(p.campos.get("nombre"))) { error(p, "La categoría necesita un nombre"); return; }
        if (!activoValido(p)) { error(p, "Valor de activo inválido"); return; }
        String id = p.campos.get("_id");
        if (!vacio(id)) {
            Datos.Comercio c = datos.duenioDeCategoria(id);
            if (c == null) { error(p, "La categoría no existe"); return; }
            if (!vacio(p.campos.get("id_cliente")) && !c.id.equals(p.campos.get("id_cliente"))) { error(p, "La categoría es de otro comercio"); return; }
            for (Datos.Categoria k : c.categorias) if (k._id.equals(id)) asignar(k, p.campos, CAMPOS_CATEGORIA);
            ok(p, "Categoría guardada");
            return;
        }
        Datos.Comercio c = datos.porId(p.campos.get("id_cliente"));
        if (c == null) { error(p, "El comercio no existe"); return; }
        if (vacio(p.campos.get("nombre"))) { error(p, "La categoría necesita un nombre"); return; }
        Datos.Categoria k = new Datos.Categoria();
        asignar(k, p.campos, CAMPOS_CATEGORIA);
        k._id = datos.nuevoId();
        k.id_cliente = c.id;
        c.categorias.add(k);
        ok(p, "Categoría creada");
    }

    /**
     * POST UPLOAD_IMAGEN_BANNER. Multipart file + imagen + id_cliente: new banner; with _id: new image
     * for it. Form _id + activo ("0"/"1"): show or hide it.
     */
    private void guardarBanner(Pedido p) throws Exception {
        if (!metodo(p, "POST")) return;
        guardarArchivo(p, "file", "imagen", "banners");
        if (!activoValido(p)) { error(p, "Valor de activo inválido"); return; }
        String id = p.campos.get("_id");
        if (!vacio(id)) {
            Datos.Comercio c = datos.duenioDeBanner(id);
            if (c == null) { error(p, "La imagen destacada no existe"); return; }
            if (!p.archivos.containsKey("file") && !p.campos.containsKey("activo")) { error(p, "No hay nada que cambiar"); return; }
            for (Datos.Banner b : c.banners) {
                if (!b._id.equals(id)) continue;
                if (p.archivos.containsKey("file")) b.imagen = p.campos.get("imagen");
                if (p.campos.containsKey("activo")) b.activo = p.campos.get("activo");
            }
            ok(p, "Imagen destacada guardada");
            return;
        }
        Datos.Comercio c = datos.porId(p.campos.get("id_cliente"));
        if (c == null) { error(p, "El comercio no existe"); return; }
        if (!p.archivos.containsKey("file")) { error(p, "Falta la imagen"); return; }
        Datos.Banner b = new Datos.Banner();
        b._id = datos.nuevoId();
        b.imagen = p.campos.get("imagen");
        c.banners.add(b);
        ok(p, "Imagen destacada creada");
    }

    /** DELETE DELETE_PRODUCTOS + id; its caller reads a plain line of text. */
    private void borrarProducto(Pedido p) throws IOException {
        if (!metodo(p, "DELETE", "POST")) return;
        Datos.Comercio c = datos.duenioDeProducto(p.resto);
        if (c == null) { texto(p.ex, 404, "El producto no existe"); return; }
        c.productos.removeIf(x -> x._id.equals(p.resto));
        texto(p.ex, 200, "Producto eliminado");
    }

    /** DELETE DELETE_CATEGORIAS + id: the category and its products; its caller reads a plain line of text. */
    private void borrarCategoria(Pedido p) throws IOException {
        if (!metodo(p, "DELETE", "POST")) return;
        Datos.Comercio c = datos.duenioDeCategoria(p.resto);
        if (c == null) { texto(p.ex, 404, "La categoría no existe"); return; }
        c.categorias.removeIf(k -> k._id.equals(p.resto));
        c.productos.removeIf(x -> x.id_categoria.equals(p.resto));
        texto(p.ex, 200, "Categoría eliminada");
    }

    /** DELETE (or POST) DELETE_BANNER + id. */
    private void borrarBanner(Pedido p) throws IOException {
        if (!metodo(p, "DELETE", "POST")) return;
        Datos.Comercio c = datos.duenioDeBanner(p.resto);
        if (c == null) { estado(p.ex, 404, "ERROR", "La imagen destacada no existe"); return; }
        c.banners.removeIf(b -> b._id.equals(p.resto));
        ok(p, "Imagen destacada eliminada");
    }

    // ------------------------------------------------------------------ images and geocoding

    /** GET /imagenes/<carpeta>/<nombre>: uploaded or seeded files (no Authorization: image loaders send none). */
    private void imagen(HttpExchange ex, String camino) throws IOException {
        String[] t = camino.split("/");
        byte[] b = null;
        if (t.length == 4 && datos.imagenes.containsKey(t[2])) b = datos.imagenes.get(t[2]).get(t[3]);
        if (b == null) { texto(ex, 404, "No existe"); return; }
        boolean png = b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
        responder(ex, 200, png ? "image/png" : "image/jpeg", b);
    }

    /** GET or POST .../geocode/json?key=...&address=...: answered from the places table. */
    private void geocodificar(HttpExchange ex) throws IOException {
        Map<String, String> campos = new HashMap<>();
        formulario(ex.getRequestURI().getRawQuery(), campos);
        formulario(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), campos);
        // Unlike the Google Geocoding API, which can resolve free-form addresses, this stub
        // answers only from the places table through buscarLugar. When that returns null, the
        // reply is ZERO_RESULTS with an empty results array. A match yields a single result
        // holding only formatted_address and geometry.location, without the address_components,
        // place_id, types or viewport the real service returns.
        Datos.Lugar l = datos.buscarLugar(campos.get("address"));
        JsonObject o = new JsonObject();
        JsonArray resultados = new JsonArray();
        if (l != null) {
            JsonObject ubic = new JsonObject();
            ubic.addProperty("lat", l.lat);
            ubic.addProperty("lng", l.lng);
            JsonObject geo = new JsonObject();
            geo.add("location", ubic);
            JsonObject r = new JsonObject();
            r.addProperty("formatted_address", l.direccion);
            r.add("geometry", geo);
            resultados.add(r);
        }
        // The key parameter is read into campos but never checked. A missing or wrong key still
        // gets OK, ZERO_RESULTS or INVALID_REQUEST here, where the real service answers
        // REQUEST_DENIED.
        o.addProperty("status", vacio(campos.get("address")) ? "INVALID_REQUEST" : l == null ? "ZERO_RESULTS" : "OK");
        o.add("results", resultados);
        json(ex, 200, o);
    }
}
