/*
 * Holds one invoice code and its applied amount as plain strings; implementing Serializable is
 * what lets putExtra carry it.
 */
package com.valvinix.ajerureCobranzaFify;

import java.io.Serializable;

/**
 * An invoice being paid and the amount applied to it; it travels in an Intent extra.
 */
public class Facturapagar implements Serializable {
    public String codventa_cobrar;
    public String importe_cobrar;

    public Facturapagar(String codventa, String importe) {
        codventa_cobrar = codventa;
        importe_cobrar = importe;
    }
}
