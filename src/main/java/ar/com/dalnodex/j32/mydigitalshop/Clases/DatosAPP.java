/*
 * Builds every endpoint and image URL once, when the class loads, by appending fixed paths to
 * SERVIDOR, so a servidor property set later has no effect. The base must end with a slash,
 * because the paths are joined without one. The keys and the Authorization value come from system
 * properties with built-in defaults.
 */
package ar.com.dalnodex.j32.mydigitalshop.Clases;

/**
 * The app's settings: every server URL is built from one base, read from the system property
 * "servidor" (default http://localhost:8080/); the geocoding service from "geocoding".
 */
public class DatosAPP {

    public static final String SERVIDOR = System.getProperty("servidor", "http://localhost:8080/");
    /**
     * The geocoding endpoint can also be replaced through a system property; unlike the other URLs
     * it is not derived from SERVIDOR.
     */
    public static final String GEOCODING = System.getProperty("geocoding", "https://maps.googleapis.com/maps/api/geocode/json");

    public static final String API_KEY = System.getProperty("apiKey", "");
    public static final String API_KEY_GEOCODING = System.getProperty("apiKeyGeocoding", "");
    /**
     * Sent as the Authorization header on every EnviarBanner request and on the banner image
     * upload.
     */
    public static final String AUTORIZATION = System.getProperty("autorizacion", "Basic bXlkaWdpdGFsc2hvcDphcHA=");
    public static final String FUENTE_MEDIUM = "core_sans_ds65.OTF";

    /**
     * API paths end in a slash so callers can append an id directly, as in DATOS_COMERCIO +
     * id_cliente.
     */
    public static final String USUARIOS = SERVIDOR + "api/usuarios/";
    public static final String USUARIOS_LOGIN = SERVIDOR + "api/usuarios/login/";
    public static final String USUARIOS_LOGINCODIGO = SERVIDOR + "api/usuarios/logincodigo/";
    public static final String DATOS_COMERCIO = SERVIDOR + "api/comercio/";
    public static final String DATOS_CLIENTE = SERVIDOR + "api/cliente/";
    public static final String FIREBASE_INSERT_TOKEN = SERVIDOR + "api/firebase/token/";
    public static final String SUBSCRIPCION = SERVIDOR + "api/subscripcion/";
    public static final String MIS_PEDIDOS_INGRESADOS = SERVIDOR + "api/pedidos/ingresados/";
    public static final String MIS_PEDIDOS_TODOS = SERVIDOR + "api/pedidos/todos/";
    public static final String CONFIRMAR_PEDIDO = SERVIDOR + "api/pedidos/confirmar/";
    public static final String CANCELAR_PEDIDO = SERVIDOR + "api/pedidos/cancelar/";
    public static final String PRODUCTOS_PANEL = SERVIDOR + "api/productos/";
    public static final String DELETE_PRODUCTOS = SERVIDOR + "api/productos/delete/";
    public static final String DELETE_CATEGORIAS = SERVIDOR + "api/categorias/delete/";
    public static final String DELETE_BANNER = SERVIDOR + "api/banners/delete/";
    public static final String UPLOAD_IMAGEN_PRODUCTOS = SERVIDOR + "api/upload/productos/";
    public static final String UPLOAD_IMAGEN_CATEGORIAS = SERVIDOR + "api/upload/categorias/";
    public static final String UPLOAD_IMAGEN_BANNER = SERVIDOR + "api/upload/banners/";

    /**
     * Image folders: a stored file name is appended to form the image URL, as in IMAGENES_BANNERS
     * + getImagen() for a banner.
     */
    public static final String IMAGENES_PRODUCTOS = SERVIDOR + "imagenes/productos/";
    public static final String IMAGENES_CATEGORIAS = SERVIDOR + "imagenes/categorias/";
    public static final String IMAGENES_BANNERS = SERVIDOR + "imagenes/banners/";
    public static final String IMAGENES_NOTIFICACIONES = SERVIDOR + "imagenes/notificaciones/";
}
