/*
 * Supplies ListaActivity with the bank rows, so the picked bank goes back to the caller as its
 * trimmed NUMBANCO under "datos".
 */
package com.valvinix.ajerureCobranzaFify;

/**
 * Picker of the banks (BANCO).
 */
public class BancoActivity extends ListaActivity {

    @Override
    protected String consulta() {
        return "SELECT RTRIM(NUMBANCO), RTRIM(DESBANCO) FROM BANCO ORDER BY NUMBANCO";
    }
}
