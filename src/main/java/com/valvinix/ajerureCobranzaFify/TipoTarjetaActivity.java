/*
 * Gives ListaActivity the card-type rows; the picked type returns as its trimmed NUMTIPOTARJE
 * under "datos".
 */
package com.valvinix.ajerureCobranzaFify;

/**
 * Picker of the card types (TIPOTARJETA).
 */
public class TipoTarjetaActivity extends ListaActivity {

    @Override
    protected String consulta() {
        return "SELECT RTRIM(NUMTIPOTARJE), RTRIM(DESTARJETA) FROM TIPOTARJETA ORDER BY NUMTIPOTARJE";
    }
}
