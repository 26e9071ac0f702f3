/*
 * Feeds ListaActivity the cobrador rows in number order; picking one returns that row's trimmed
 * NUMCOBRADOR as the "datos" extra.
 */
package com.valvinix.ajerureCobranzaFify;

/**
 * Picker of the cobradores (COBRADOR).
 */
public class CobradoresActivity extends ListaActivity {

    @Override
    protected String consulta() {
        return "SELECT RTRIM(NUMCOBRADOR), RTRIM(DESCOBRADOR) FROM COBRADOR ORDER BY NUMCOBRADOR";
    }
}
