/*
 * Gives ListaActivity the payment-form rows; the picked form returns as its trimmed NUMFORCOBRO
 * under "datos".
 */
package com.valvinix.ajerureCobranzaFify;

/**
 * Picker of the payment forms (TIPOFORMACOBRO).
 */
public class TipoFormaCobro extends ListaActivity {

    @Override
    protected String consulta() {
        return "SELECT RTRIM(NUMFORCOBRO), RTRIM(DESFORCOBRO) FROM TIPOFORMACOBRO ORDER BY NUMFORCOBRO";
    }
}
