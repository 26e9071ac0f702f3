/*
 * Checks how saved receipts reach the server along three paths. They are the EnviarCobranzTimer
 * service, the history screen's send button, and the balance check CobranzaDetalle runs against
 * the server before saving. reciboLocal writes a complete five-form receipt straight through
 * AjerureSQLite. enServidor reads one server value over JDBC through the statement from
 * Prueba.servidor. recibidoEnServidor asserts that every part of receipt 101 arrived. Receipt 90
 * is put on the server beforehand, so the code under test must skip it or report it as already
 * sent.
 */
package com.valvinix.ajerureCobranzaFify;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.ResultSet;
import java.sql.Statement;

import static com.valvinix.ajerureCobranzaFify.Prueba.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EnvioTest {

    /** A receipt saved on the phone and not sent: cash, cheque, card, credit note and transfer, two invoices. */
    private static void reciboLocal(String cod, String numero) {
        // Writes five COBRANZAS rows that share cod and numero, one per form code 1, 2, 3, 4 and
        // 13, each with a matching CAJAFACTURASCREDITO row. Their amounts add up as
        // 500000+300000+200000+100000+400000 = 1500000, the figure passed as the receipt total.
        AjerureSQLite a = new AjerureSQLite(RuntimeEnvironment.getApplication());
        String[][] formas = {{"1", "500000"}, {"2", "300000"}, {"3", "200000"}, {"4", "100000"}, {"13", "400000"}};
        for (String[] f : formas) {
            a.InsertCobranzaCab(cod, "1", "1", "11", "1", "1", "1", "19", "7", "5", f[0], numero, "1", f[1], f[1], "15-12-2026", "0", "1", "1",
                    "1", "1", "15-12-2026 10:00:00", "0", "15-12-2026", "1500000", "0", "-25.3", "-57.6", "0", "0", "0", "", "");
            a.InsertCajaCredito(cod, cod, "1", f[0]);
        }
        // The cheque number is "77889" followed by cod, so the two receipts get different cheques.
        // For cod "1" it is 778891, the number recibidoEnServidor looks up.
        a.InsertChequeRecibido("77889" + cod, "1", "11", "10", cod, "1", "2", "1", "1", "1", "20-12-2026", "300000", "1", "1",
                "15-12-2026 10:00:00", "MARIA GOMEZ", null, "0");
        a.InsertTarjeta(cod, "1", "3", "20", "4455", "200000", "0", "1", "1", "1");
        a.InsertNotaCredito(cod, "1", "4", "9", "321", "100000", "0", "1", "1", "1");
        a.InsertDefinido(cod, cod, "1", "13", "TRANSFERENCIA", "400000", "11", "123-456", "14-12-2026");
        // Row ids are cod plus a digit, so each receipt's rows stay distinct. Invoice 100 is
        // charged 1000000 and invoice 101 500000; after sending, recibidoEnServidor expects server
        // balances of 500000 and 0.
        a.InsertFacturaAfectada(cod + "1", "1", "1", cod, "1", "13", "1", "100", "1000000", "15-12-2026 10:00:00", "55");
        a.InsertFacturaAfectada(cod + "2", "1", "1", cod, "1", "13", "1", "101", "500000", "15-12-2026 10:00:00", "55");
    }

    private static String enServidor(Statement srv, String sql) throws Exception {
        ResultSet rs = srv.executeQuery(sql);
        // Returns the first column of the first row, or null when the query returns no rows.
        return rs.next() ? rs.getString(1) : null;
    }

    /** The server has every part of receipt 101, and its invoices' balances are lowered. */
    private static void recibidoEnServidor(Statement srv) throws Exception {
        // Five rows means one per payment form of the receipt.
        assertEquals("5", enServidor(srv, "SELECT COUNT(*) FROM COBRANZAS WHERE NUMCOMPROBANTE = '101' AND CODCOBRADOR = 7"));
        // The join matches on both CODCOBRANZA and CODFORCOBRO, so all five form pairs must have
        // arrived with their links intact.
        assertEquals("5", enServidor(srv, "SELECT COUNT(*) FROM CAJAFACTURASCREDITO C JOIN COBRANZAS B ON B.CODCOBRANZA = C.CODCOBRANZA "
                + "AND B.CODFORCOBRO = C.CODFORCOBRO WHERE B.NUMCOMPROBANTE = '101'"));
        // The server returns decimal columns as strings with five decimals.
        assertEquals("300000.00000", enServidor(srv, "SELECT IMPORTE FROM CHEQUERECIBIDO WHERE NUMCHEQUE = '778891' AND CODBANCO = 10"));
        assertEquals("20", enServidor(srv, "SELECT CODTARJETA FROM TARJETA WHERE IMPORTE = 200000"));
        assertEquals("321", enServidor(srv, "SELECT NUMNOTACREDITO FROM NOTACREDITO"));
        assertEquals("123-456", enServidor(srv, "SELECT NUMCUENTA FROM DEFINIDOS WHERE CODFORCOBRO = 13 AND CODBANCO = 11"));
        assertEquals("2", enServidor(srv, "SELECT COUNT(*) FROM FACTURAAFECTADA WHERE NUMEROPLANILLA = 55"));
        assertEquals("500000.00000", enServidor(srv, "SELECT SALDOCUOTA FROM FACTURACOBRAR WHERE CODVENTA = 100"));
        assertEquals("0.00000", enServidor(srv, "SELECT SALDOCUOTA FROM FACTURACOBRAR WHERE CODVENTA = 101"));
    }

    @Test
    public void elServicioEnviaLoPendienteYSaltaLoQueElServidorYaTiene() throws Exception {
        tareasEnLinea();
        loginActivado();
        datosLocales();
        Statement srv = servidor("ENVIO");
        // Receipt 90 of cobrador 7 already exists on the server before anything is sent.
        srv.execute("INSERT INTO COBRANZAS (CODCOBRANZA, CODFORCOBRO, CODCOBRADOR, NUMCOMPROBANTE) VALUES (50, 1, 7, '90')");
        reciboLocal("1", "101");
        // This second local receipt reuses number 90, so the sender must treat it as already sent.
        reciboLocal("2", "90");

        Intent servicio = new Intent(RuntimeEnvironment.getApplication(), EnviarCobranzTimer.class);
        // startCommand is called with flags 0 and start id 1. The following idle lets work the
        // service posted to the main looper finish.
        Robolectric.buildService(EnviarCobranzTimer.class, servicio).create().startCommand(0, 1);
        idle();

        recibidoEnServidor(srv);
        // MIN equal to 1 means every row of receipt 101 was marked sent. MAX equal to 0 means no
        // row of receipt 90 was.
        assertEquals("1", valor("SELECT MIN(ENVIADO) FROM COBRANZAS WHERE CODCOBRANZA = 1"));
        assertEquals("0", valor("SELECT MAX(ENVIADO) FROM COBRANZAS WHERE CODCOBRANZA = 2"));
        // The server still holds a single receipt 90, so the duplicate was not inserted.
        assertEquals("1", enServidor(srv, "SELECT COUNT(*) FROM COBRANZAS WHERE NUMCOMPROBANTE = '90'"));
    }

    @Test
    public void elHistorialReenviaLasNoEnviadasYAvisaLasRepetidas() throws Exception {
        // Unlike the other tests, AsyncTasks keep Robolectric's default executor here.
        loginActivado();
        datosLocales();
        Statement srv = servidor("HISTORIAL");
        srv.execute("INSERT INTO COBRANZAS (CODCOBRANZA, CODFORCOBRO, CODCOBRADOR, NUMCOMPROBANTE) VALUES (50, 1, 7, '90')");
        reciboLocal("1", "101");
        reciboLocal("2", "90");

        MainActivity menu = entrar();
        menu.Historial(null);
        HistorialVentas_Detalle historial = siguiente(menu, HistorialVentas_Detalle.class);
        ((Spinner) historial.findViewById(R.id.filtro)).setSelection(3);
        idle();
        ListView lista = (ListView) historial.findViewById(R.id.lista);
        assertEquals(2, lista.getAdapter().getCount());
        historial.findViewById(R.id.enviar).performClick();

        // showedToast searches every toast shown, because the latest one is the warning about
        // receipt 90.
        assertTrue(ShadowToast.showedToast("COBRANZA(s) ENVIADA(s)!"));
        assertEquals("Lo(s) recibo(s) 90, ya se enviaron", ShadowToast.getTextOfLatestToast());
        recibidoEnServidor(srv);
        assertEquals("1", valor("SELECT MIN(ENVIADO) FROM COBRANZAS WHERE CODCOBRANZA = 1"));
        // After the send, the unsent list is rebuilt and keeps only the receipt the server already
        // had.
        assertEquals(1, lista.getAdapter().getCount());
        assertTrue(((String) lista.getAdapter().getItem(0)).startsWith("90  |  0"));
    }

    @Test
    public void laCobranzaRevisaElSaldoDeLasFacturasEnElServidorYLuegoEnvia() throws Exception {
        tareasEnLinea();
        loginActivado();
        datosLocales();
        Statement srv = servidor("SALDOS");
        // A zero server balance on invoice 100 must stop the save before the confirmation dialog.
        srv.execute("UPDATE FACTURACOBRAR SET SALDOCUOTA = 0 WHERE CODVENTA = 100");
        CobranzaDetalle cobranza = cobrar(entrar(), 1, 0, 1);
        aceptar(cobranza, forma(cobranza, "EFE"));
        cobranza.DeseaGuardar(null);
        assertEquals("La Factura Nro. 001-001-0000100 no tiene saldo pendiente \n\n",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The server now reports 1000000 while the local balance is 1500000. The mismatch is
        // reported as a partial payment, showing the server amount.
        srv.execute("UPDATE FACTURACOBRAR SET SALDOCUOTA = 1000000 WHERE CODVENTA = 100");
        cobranza = cobrar(entrar(), 1, 0);
        aceptar(cobranza, forma(cobranza, "EFE"));
        cobranza.DeseaGuardar(null);
        assertEquals("La Factura Nro. 001-001-0000100 ya tiene un cobro parcial \nEl monto en Cuenta Corriente es: 1.000.000 \n\n",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Invoice row 1 is invoice 101, whose server balance matches, so the check passes and the
        // save question appears.
        cobranza = cobrar(entrar(), 1, 1);
        aceptar(cobranza, forma(cobranza, "EFE"));
        cobranza.DeseaGuardar(null);
        AlertDialog guardar = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿ Desea Guardar?", shadowOf(guardar).getMessage().toString());
        guardar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Robolectric only records the service start, so the test builds and runs the service from
        // that recorded intent.
        Intent servicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(EnviarCobranzTimer.class.getName(), servicio.getComponent().getClassName());
        Robolectric.buildService(EnviarCobranzTimer.class, servicio).create().startCommand(0, 1);
        idle();
        // 500000 is the cash amount prefilled from invoice 101's importe, and the send leaves that
        // invoice at zero on the server.
        assertEquals("500000.00000", enServidor(srv, "SELECT IMPORTECOBRO FROM COBRANZAS WHERE NUMCOMPROBANTE = '101'"));
        assertEquals("0.00000", enServidor(srv, "SELECT SALDOCUOTA FROM FACTURACOBRAR WHERE CODVENTA = 101"));
        assertEquals("1", valor("SELECT ENVIADO FROM COBRANZAS WHERE NUMCOMPROBANTE = '101'"));
    }
}
