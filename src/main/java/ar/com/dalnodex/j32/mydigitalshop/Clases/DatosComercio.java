/*
 * The shop data the server returns as a JSON array, read by GsonDatosComercioParser; the banner
 * screen uses only the banners of the first element.
 */
package ar.com.dalnodex.j32.mydigitalshop.Clases;

import java.util.ArrayList;

/** Datos del comercio con sus banners, categorias, productos, notificaciones y pedidos. */
public class DatosComercio {

    private String email;
    private String nombreyapellido;
    private String nombre;
    private String activo = "";
    private String abono = "";
    /**
     * The lists start empty, so a response that omits a key yields an empty list rather than null.
     * The getters return these same lists, so a caller that changes one changes this object.
     */
    private ArrayList<Banners> banners = new ArrayList<>();
    private ArrayList<Categorias> categorias = new ArrayList<>();
    private ArrayList<Productos> productos = new ArrayList<>();
    private ArrayList<Notificaciones> notificaciones = new ArrayList<>();
    private ArrayList<Pedidos> pedidos = new ArrayList<>();

    public String getEmail() {
        return email;
    }

    public String getNombreyapellido() {
        return nombreyapellido;
    }

    public String getNombre() {
        return nombre;
    }

    public String getActivo() {
        return activo;
    }

    public String getAbono() {
        return abono;
    }

    public ArrayList<Banners> getBanners() {
        return banners;
    }

    public ArrayList<Categorias> getCategorias() {
        return categorias;
    }

    public ArrayList<Productos> getProductos() {
        return productos;
    }

    public ArrayList<Notificaciones> getNotificaciones() {
        return notificaciones;
    }

    public ArrayList<Pedidos> getPedidos() {
        return pedidos;
    }
}
