/*
 * The business details read by GsonDatosNegocioParser. Every field is text, including the
 * coordinates, the delivery price and the offer flags, and the class does no parsing or checks.
 */
package ar.com.dalnodex.j32.mydigitalshop.Clases;

/** Datos del negocio que se muestran y editan en Mi negocio. */
public class DatosNegocio {

    private String nombre = "";
    private String telefono_fijo = "";
    private String whatsapp = "";
    private String instagram = "";
    private String facebook = "";
    private String moneda = "";
    private String aclaracion = "";
    /**
     * This is the only field without a default, so it is null, not empty, when the JSON omits it.
     */
    private String sobre_nosotros;
    private String ciudad_provincia_pais = "";
    private String domicilio = "";
    /**
     * Coordinates stay strings, so a caller that needs numbers must parse them and handle the
     * default value.
     */
    private String latitud = "";
    private String longitud = "";
    private String precio_delivery = "";
    /**
     * These flags are strings, not booleans, so callers compare their text; an omitted flag keeps
     * the default.
     */
    private String mostrar_ubicacion = "";
    private String colapsado = "";
    private String ofrece_salon = "";
    private String ofrece_delivery = "";
    private String ofrece_takeaway = "";

    public String getNombre() {
        return nombre;
    }

    public String getTelefono_fijo() {
        return telefono_fijo;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getMoneda() {
        return moneda;
    }

    public String getAclaracion() {
        return aclaracion;
    }

    public String getSobre_nosotros() {
        return sobre_nosotros;
    }

    public String getCiudad_provincia_pais() {
        return ciudad_provincia_pais;
    }

    public String getDomicilio() {
        return domicilio;
    }

    public String getLatitud() {
        return latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public String getPrecio_delivery() {
        return precio_delivery;
    }

    public String getMostrar_ubicacion() {
        return mostrar_ubicacion;
    }

    public String getColapsado() {
        return colapsado;
    }

    public String getOfrece_salon() {
        return ofrece_salon;
    }

    public String getOfrece_delivery() {
        return ofrece_delivery;
    }

    public String getOfrece_takeaway() {
        return ofrece_takeaway;
    }
}
