/*
 * Subscription data with its payment history, read from JSON; every text field is null when
 * absent.
 */
package ar.com.dalnodex.j32.mydigitalshop.Clases;

import java.util.ArrayList;

/** Datos de la subscripcion con sus pagos. */
public class Subscripcion {

    private String fecha_creacion;
    private String vencimiento;
    private String nombreyapellido;
    private String ciudad_provincia_pais;
    private String domicilio;
    private String celular;
    /**
     * Starts empty, so a subscription without payments gives an empty list; the getter hands out
     * this same list.
     */
    private ArrayList<Pagos> pagos = new ArrayList<>();

    public String getFecha_creacion() {
        return fecha_creacion;
    }

    public String getVencimiento() {
        return vencimiento;
    }

    public String getNombreyapellido() {
        return nombreyapellido;
    }

    public String getCiudad_provincia_pais() {
        return ciudad_provincia_pais;
    }

    public String getDomicilio() {
        return domicilio;
    }

    public String getCelular() {
        return celular;
    }

    public ArrayList<Pagos> getPagos() {
        return pagos;
    }
}
