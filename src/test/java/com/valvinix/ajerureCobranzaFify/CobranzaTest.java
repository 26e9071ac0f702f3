/*
 * Drives a collection through the real screens under Robolectric. The flow is: log in, pick a
 * client and its invoices, add payment forms, save, then check the local tables, the printed
 * receipt and the history list. All steps share the local SQLite database that the Prueba helpers
 * seed. Each helper picks up the intent the previous screen recorded, so the calls must follow the
 * order in which the app opens its screens. The second test checks that declining to print starts
 * a fresh CobranzaActivity for the same cobrador.
 */
package com.valvinix.ajerureCobranzaFify;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.valvinix.ajerureCobranzaFify.Prueba.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CobranzaTest {

    @Test
    public void delClienteAlReciboYAlHistorial() throws Exception {
        // This must run before any screen starts, so that every AsyncTask the screens launch
        // finishes inline before the next assertion.
        tareasEnLinea();
        loginActivado();
        datosLocales();
        MainActivity menu = entrar();
        // Picks client row 1 and invoice rows 0 and 1, which per datosLocales are invoice 100
        // (1.500.000) and invoice 101 (500.000); together they make the 2.000.000 importe.
        CobranzaDetalle cobranza = cobrar(menu, 1, 0, 1);
        assertEquals("MARIA GOMEZ", texto(cobranza, R.id.nomcli));
        assertEquals("2.000.000", texto(cobranza, R.id.importe));

        TipoFormaCobroDetalle efectivo = forma(cobranza, "EFE");
        escribir(efectivo, R.id.codigo2, "1500000");
        aceptar(cobranza, efectivo);
        assertEquals("1.500.000", texto(cobranza, R.id.totalcobro));
        // A collected total of 1.500.000 against 2.000.000 shows the still uncovered 500.000 as a
        // negative vuelto.
        assertEquals("-500.000", texto(cobranza, R.id.vuelto));

        TipoFormaCobroDetalle cheque = forma(cobranza, "CHE");
        // The cheque detail opens prefilled with what is left to cover: 2.000.000 minus 1.500.000.
        assertEquals("500.000", texto(cheque, R.id.codigo6));
        // Enter on the bank field opens BancoActivity; its row 0 is bank 10, which the
        // CHEQUERECIBIDO check below expects.
        enter(cheque, R.id.codigo2);
        elegir(cheque, BancoActivity.class, 0);
        assertEquals("BANCO ITAU", texto(cheque, R.id.codigo2));
        escribir(cheque, R.id.codigo3, "556677");
        escribir(cheque, R.id.codigo4, "20-12-2026");
        aceptar(cobranza, cheque);
        assertEquals("2.000.000", texto(cobranza, R.id.totalcobro));
        assertEquals("0", texto(cobranza, R.id.vuelto));

        // The handler is called with a null view, as the buttons' onClick methods allow.
        cobranza.DeseaGuardar(null);
        AlertDialog guardar = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿ Desea Guardar?", shadowOf(guardar).getMessage().toString());
        guardar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // This toast is the path taken when the receipt is only stored locally, since no server is
        // configured in this test.
        assertEquals("GUARDADO, SE ENVIARA DESPUES !", ShadowToast.getTextOfLatestToast());

        // There is one COBRANZAS row per payment form, both unsent. Receipt number 101 is
        // NUMERORECIBO.ULTIMO 100 plus one.
        assertEquals("2", valor("SELECT COUNT(*) FROM COBRANZAS WHERE NUMCOMPROBANTE = '101' AND CODCOBRADOR = 7 AND ENVIADO = 0"));
        assertEquals("1500000", valor("SELECT IMPORTECOBRO FROM COBRANZAS WHERE CODFORCOBRO = 1"));
        assertEquals("500000", valor("SELECT IMPORTECOBRO FROM COBRANZAS WHERE CODFORCOBRO = 2"));
        assertEquals("2000000", valor("SELECT MAX(IMPORTERECIBO) FROM COBRANZAS"));
        assertEquals("500000", valor("SELECT IMPORTE FROM CHEQUERECIBIDO WHERE NUMCHEQUE = '556677' AND CODBANCO = 10 AND FECHAVCTO = '20-12-2026'"));
        // Both selected invoices get a FACTURAAFECTADA row under planilla 55. The cash amount of
        // 1.500.000 is applied to invoice 100.
        assertEquals("2", valor("SELECT COUNT(*) FROM FACTURAAFECTADA WHERE NROPLANILLA = 55 AND CODCOBRANZA = 1"));
        assertEquals("1500000", valor("SELECT IMPORTE FROM FACTURAAFECTADA WHERE CODVENTA = 100"));
        assertEquals("2", valor("SELECT COUNT(*) FROM CAJAFACTURASCREDITO WHERE CODCOBRANZA = 1"));
        // Both paid invoices drop to a zero balance, while invoice 102 of the other client keeps
        // its 300000.
        assertEquals("0", valor("SELECT SUM(SALDOCUOTA) FROM FACTURACOBRAR WHERE CODVENTA IN (100, 101)"));
        assertEquals("300000", valor("SELECT SALDOCUOTA FROM FACTURACOBRAR WHERE CODVENTA = 102"));
        assertEquals("101", valor("SELECT ULTIMO FROM NUMERORECIBO WHERE CODCOBRADOR = 7"));

        // After saving, the newest dialog is the print question, so the positive button opens
        // Impresion.
        AlertDialog imprimir = ShadowAlertDialog.getLatestAlertDialog();
        imprimir.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Impresion recibo = siguiente(cobranza, Impresion.class);
        String impreso = texto(recibo, R.id.recibo);
        // Each fragment must appear somewhere in the receipt text. The failing message is the
        // whole receipt, so a mismatch shows what was printed.
        for (String parte : new String[]{"EMPRESA S.A", "RECIBO Nº 101", "Cliente: MARIA GOMEZ", "Cobrador: JUAN PEREZ",
                "EFECTIVO: 1.500.000", "CHEQUE: 500.000", "Factura 001-001-0000100 cuota 1: 1.500.000", "TOTAL: 2.000.000"}) {
            assertTrue(impreso, impreso.contains(parte));
        }

        menu.Historial(null);
        HistorialVentas_Detalle historial = siguiente(menu, HistorialVentas_Detalle.class);
        ListView lista = (ListView) historial.findViewById(R.id.lista);
        // Spinner rows 1 and 3 must both list this single unsent receipt.
        for (int opcion : new int[]{1, 3}) {
            ((Spinner) historial.findViewById(R.id.filtro)).setSelection(opcion);
            idle();
            assertEquals(1, lista.getAdapter().getCount());
            // History items are formatted as number, ENVIADO flag and amount, separated by "  |
            // ".
            assertTrue(((String) lista.getAdapter().getItem(0)).startsWith("101  |  0  |  2.000.000  |  "));
        }
        // The long press opens a support-library AlertDialog rather than an android.app one, hence
        // the cast. Its negative button reprints the receipt.
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        Impresion desdeHistorial = siguiente(historial, Impresion.class);
        // The reprint is looked up by codcobranza 1, the code given to the saved receipt.
        assertEquals("1", desdeHistorial.getIntent().getStringExtra("codcobranza"));
        assertTrue(texto(desdeHistorial, R.id.recibo).contains("RECIBO Nº 101"));
    }

    @Test
    public void trasElReciboSinImprimirSigueOtroClienteDelMismoCobrador() throws Exception {
        tareasEnLinea();
        loginActivado();
        datosLocales();
        // Configuring a server makes the save go past the local-only path of the first test.
        servidor("SIGUIENTE");
        CobranzaDetalle cobranza = cobrar(entrar(), 1, 1);
        // Nothing is typed, so the cash detail's prefilled amount is what gets accepted.
        aceptar(cobranza, forma(cobranza, "EFE"));
        cobranza.DeseaGuardar(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog imprimir = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Desea imprimir comprobante?", shadowOf(imprimir).getMessage().toString());
        // Declining to print continues to the next client instead of Impresion.
        imprimir.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        CobranzaActivity proxima = siguiente(cobranza, CobranzaActivity.class);
        // The next collection carries the logged-in cobrador as both code and label.
        assertEquals("15", proxima.getIntent().getStringExtra("coduser"));
        assertEquals("15 - JUAN PEREZ", proxima.getIntent().getStringExtra("user"));
        // Row 0 of the new client list now leads to client 6.
        clic(proxima, R.id.clientes, 0);
        assertEquals("6", siguiente(proxima, Pendiente.class).getIntent().getStringExtra("cliente"));
    }
}
