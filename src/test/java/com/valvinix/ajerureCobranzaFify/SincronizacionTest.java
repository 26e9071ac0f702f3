/*
 * Drives the sync dialog from the main menu against the SINCRONIZAR server database and reads the
 * counters the Sincronizacion screen shows. A first sync loads planilla 55. Rows then changed on
 * the server are synced again with planilla 56, dropping the older planilla, so only what changed
 * comes back. The tests also cover syncing with one section unchecked and syncing with no server
 * at all.
 */
package com.valvinix.ajerureCobranzaFify;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.sql.Statement;

import static com.valvinix.ajerureCobranzaFify.Prueba.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SincronizacionTest {

    /**
     * Opens the dialog with Sincronizar(null) and takes it as the latest shown dialog. It unchecks
     * only the boxes whose ids are passed in sinMarcar; every other box keeps the dialog's
     * default. It then fills planilla, sets eliminarPlaAnt and presses the button, returning the
     * Sincronizacion activity that the menu started.
     */
    private static Sincronizacion sincronizar(MainActivity menu, String planilla, boolean eliminarAnteriores, int... sinMarcar) {
        menu.Sincronizar(null);
        Dialog form = ShadowDialog.getLatestDialog();
        for (int casilla : sinMarcar) {
            ((CheckBox) form.findViewById(casilla)).setChecked(false);
        }
        ((EditText) form.findViewById(R.id.planilla)).setText(planilla);
        ((CheckBox) form.findViewById(R.id.eliminarPlaAnt)).setChecked(eliminarAnteriores);
        form.findViewById(R.id.buttonsincronizar).performClick();
        return siguiente(menu, Sincronizacion.class);
    }

    @Test
    public void traeLaPlanillaYLuegoSoloLoQueCambio() throws Exception {
        tareasEnLinea();
        loginActivado();
        Statement srv = servidor("SINCRONIZAR");
        // The server cobranza for cobrador 7 has comprobante '90', and after the sync
        // NUMERORECIBO.ULTIMO for cobrador 7 reads "90". FECGRA is written dd-MM-yyyy, which Lote
        // reads as 10 December 2026.
        srv.execute("INSERT INTO COBRANZAS (CODCOBRANZA, CODFORCOBRO, CODCOBRADOR, NUMCOMPROBANTE, FECGRA, GPS_LATITUD) "
                + "VALUES (1, 1, 7, '90', '10-12-2026 09:00:00', '-25.3')");
        MainActivity menu = entrar();

        Sincronizacion sync = sincronizar(menu, "55", false);
        assertEquals("Sincronizacion Exitosa", texto(sync, R.id.error));
        assertEquals("Ingresados: 2", texto(sync, R.id.ingmo));
        assertEquals("Ingresados: 3", texto(sync, R.id.ingcuen));
        assertEquals("Ingresados: 2", texto(sync, R.id.ingcli));
        assertEquals("Ingresados: 3", texto(sync, R.id.ingban));
        assertEquals("Ingresados: 1", texto(sync, R.id.ingrec));
        assertEquals("3", valor("SELECT COUNT(*) FROM VENTAS WHERE NROPLANILLA = '55'"));
        assertEquals("1500000", valor("SELECT SALDOCUOTA FROM FACTURACOBRAR WHERE CODVENTA = 100"));
        assertEquals("90", valor("SELECT ULTIMO FROM NUMERORECIBO WHERE CODCOBRADOR = 7"));
        assertEquals("7250", valor("SELECT FACTORCOBRO FROM COTIZACION WHERE CODMONEDA = 2"));

        // A single batch with no separators: Lote starts a new statement at each line that begins
        // with UPDATE or INSERT. Moving FECGRA one hour later is what makes the bank and
        // payment-form rows count as changed on the next sync, which reports Actualizados: 1 and
        // Ingresados: 0 for banks.
        srv.execute("UPDATE BANCO SET DESBANCO = 'BANCO BASA', FECGRA = DATEADD(HOUR, 1, FECGRA) WHERE CODBANCO = 12\n"
                + "UPDATE TIPOFORMACOBRO SET DESFORCOBRO = 'CONTADO', FECGRA = DATEADD(HOUR, 1, FECGRA) WHERE CODFORCOBRO = 1\n"
                + "INSERT INTO VENTAS (CODVENTA, NUMVENTA, CODCLIENTE, CODMONEDA, TOTALGRAVADA) VALUES (103, '001-001-0000103', 6, 1, 200000)\n"
                + "INSERT INTO FACTURACOBRAR (CODVENTA, CODNUMEROCUOTA, IMPORTECUOTA, SALDOCUOTA) VALUES (103, 1, 200000, 200000)\n"
                + "INSERT INTO DOCUMENTOSENTREGADOS (CODVENTA, NUMEROPLANILLA, FECHAPLANILLA, CODCOBRADOR) VALUES (103, '56', '08-12-2026', 7)");
        // With eliminarPlaAnt checked, planilla 55's sales and their instalments 100 to 102 are
        // removed. Only sale 103 from planilla 56 arrives.
        sync = sincronizar(menu, "56", true);
        assertEquals("Sincronizacion Exitosa", texto(sync, R.id.error));
        assertEquals("Ingresados: 0", texto(sync, R.id.ingban));
        assertEquals("Actualizados: 1", texto(sync, R.id.actban));
        assertEquals("Ingresados: 0", texto(sync, R.id.ingmo));
        assertEquals("BANCO BASA", valor("SELECT DESBANCO FROM BANCO WHERE CODBANCO = 12"));
        assertEquals("CONTADO", valor("SELECT DESFORCOBRO FROM TIPOFORMACOBRO WHERE CODFORCOBRO = 1"));
        assertEquals("0", valor("SELECT COUNT(*) FROM VENTAS WHERE NROPLANILLA = '55'"));
        assertEquals("0", valor("SELECT COUNT(*) FROM FACTURACOBRAR WHERE CODVENTA IN (100, 101, 102)"));
        assertEquals("200000", valor("SELECT SALDOCUOTA FROM FACTURACOBRAR WHERE CODVENTA = 103"));
        assertEquals("En dispositivo: 3", texto(sync, R.id.distico));

        // Even with cb_comprobantes unchecked, the sync succeeds and TIPOCOMPROBANTE keeps 3 rows.
        sync = sincronizar(menu, "56", false, R.id.cb_comprobantes);
        assertEquals("Sincronizacion Exitosa", texto(sync, R.id.error));
        assertEquals("3", valor("SELECT COUNT(*) FROM TIPOCOMPROBANTE"));
    }

    @Test
    public void sinServidorLoDice() {
        // Unlike the test above, this test makes no servidor call. The screen reports no
        // connection, and VENTAS stays empty.
        tareasEnLinea();
        loginActivado();
        Sincronizacion sync = sincronizar(entrar(), "55", false);
        assertEquals("NO SE ENCUENTRA CONEXIÓN CON EL SERVIDOR", texto(sync, R.id.error));
        assertEquals("0", valor("SELECT COUNT(*) FROM VENTAS"));
    }
}
