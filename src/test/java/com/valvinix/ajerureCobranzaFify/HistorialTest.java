/*
 * Checks how the history screen's date box and filter spinner select receipts. Three one-form
 * receipts are written straight into COBRANZAS: a sent and an unsent one on one day, and an unsent
 * one the day before. The local filtrar selects a spinner row and reads the receipt numbers back
 * from the list, so each assertion compares a bracketed list.
 */
package com.valvinix.ajerureCobranzaFify;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.valvinix.ajerureCobranzaFify.Prueba.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HistorialTest {

    @Test
    public void losFiltrosSeparanEnviadasYNoEnviadasDeUnDia() {
        loginActivado();
        AjerureSQLite a = new AjerureSQLite(RuntimeEnvironment.getApplication());
        // Each row holds the code, receipt number, day and ENVIADO flag.
        String[][] recibos = {{"1", "101", "15-12-2026", "1"}, {"2", "102", "15-12-2026", "0"}, {"3", "103", "14-12-2026", "0"}};
        for (String[] r : recibos) {
            a.InsertCobranzaCab(r[0], "1", "1", "11", "1", "1", "1", "19", "7", "5", "1", r[1], "1", "100000", "100000", r[2], "0", "1", "1",
                    "1", "1", r[2] + " 10:00:00", "0", r[2], "100000", "0", "-25.3", "-57.6", r[3], "0", "0", "", "");
        }
        MainActivity menu = entrar();
        menu.Historial(null);
        HistorialVentas_Detalle historial = siguiente(menu, HistorialVentas_Detalle.class);
        // Eight typed digits are reformatted with dashes.
        escribir(historial, R.id.fecha, "15122026");
        assertEquals("15-12-2026", texto(historial, R.id.fecha));

        // Row 1 lists both receipts of the chosen day and hides the send button.
        assertEquals("[101, 102]", filtrar(historial, 1));
        assertEquals(View.INVISIBLE, historial.findViewById(R.id.enviar).getVisibility());
        assertEquals("[101]", filtrar(historial, 2));
        // Row 3 lists only the unsent receipts, and the send button becomes visible.
        assertEquals("[102]", filtrar(historial, 3));
        assertEquals(View.VISIBLE, historial.findViewById(R.id.enviar).getVisibility());

        escribir(historial, R.id.fecha, "");
        // Clearing the date shows the placeholder, and the filters then cover every day: receipt
        // 103 of the earlier day joins the unsent list.
        assertEquals("DD-MM-YYYY", texto(historial, R.id.fecha));
        assertEquals("[101]", filtrar(historial, 2));
        assertEquals("[102, 103]", filtrar(historial, 3));
    }

    /** The receipt numbers that the filter at that row of the spinner lists. */
    private static String filtrar(HistorialVentas_Detalle historial, int opcion) {
        ((Spinner) historial.findViewById(R.id.filtro)).setSelection(opcion);
        idle();
        ListView lista = (ListView) historial.findViewById(R.id.lista);
        StringBuilder numeros = new StringBuilder();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Each item starts with the receipt number, so the text before the first space is that
            // number.
            numeros.append(i == 0 ? "" : ", ").append(((String) lista.getAdapter().getItem(i)).split(" ")[0]);
        }
        return "[" + numeros + "]";
    }
}
