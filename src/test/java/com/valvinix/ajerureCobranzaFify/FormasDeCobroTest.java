/*
 * Covers every payment form the detail screen handles and the limit of five lines per receipt. It
 * then covers the earlier-cheque form (CHEA) for a dollar invoice with decimals. Each form goes
 * through Prueba.forma and aceptar, so its line returns to CobranzaDetalle as an activity result.
 * After saving, the test reads the table each form writes to.
 */
package com.valvinix.ajerureCobranzaFify;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.valvinix.ajerureCobranzaFify.Prueba.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormasDeCobroTest {

    @Test
    public void cadaFormaLlegaASuTablaYNoHaySextaLinea() throws Exception {
        tareasEnLinea();
        loginActivado();
        datosLocales();
        // An earlier cheque of 500000 with 300000 left, for the CHEA form to draw from.
        bd().execSQL("INSERT INTO CHEQUERECIBIDO (NUMCHEQUE, CODBANCO, CODFORCOBRO, CODEMPRESA, IMPORTE, SALDOCHEQUE) VALUES ('4000', 10, 2, 1, 500000, 300000)");
        // Client row 1 and invoice row 1 give invoice 101, whose 500.000 the five lines of 100.000
        // below must cover.
        CobranzaDetalle cobranza = cobrar(entrar(), 1, 1);

        TipoFormaCobroDetalle tarjeta = forma(cobranza, "TAR");
        enter(tarjeta, R.id.codigo1);
        // Row 0 of the card picker is card type 20, which the TARJETA check expects.
        elegir(tarjeta, TipoTarjetaActivity.class, 0);
        assertEquals("VISA", texto(tarjeta, R.id.codigo1));
        escribir(tarjeta, R.id.codigo2, "4455");
        escribir(tarjeta, R.id.codigo4, "100000");
        aceptar(cobranza, tarjeta);

        TipoFormaCobroDetalle nota = forma(cobranza, "NC");
        escribir(nota, R.id.codigo2, "321");
        escribir(nota, R.id.codigo4, "100000");
        aceptar(cobranza, nota);

        TipoFormaCobroDetalle transferencia = forma(cobranza, "TR");
        escribir(transferencia, R.id.codigo2, "100000");
        escribir(transferencia, R.id.codigo3, "PAGO");
        // The transfer's bank field opens its picker on a click rather than on Enter. Row 1 is
        // bank 11.
        transferencia.findViewById(R.id.codigo4).performClick();
        elegir(transferencia, BancoActivity.class, 1);
        escribir(transferencia, R.id.codigo5, "123-456");
        escribir(transferencia, R.id.codigo6, "14-12-2026");
        aceptar(cobranza, transferencia);

        TipoFormaCobroDetalle retencion = forma(cobranza, "RET");
        escribir(retencion, R.id.codigo2, "100000");
        escribir(retencion, R.id.codigo3, "R-77");
        aceptar(cobranza, retencion);

        TipoFormaCobroDetalle anterior = forma(cobranza, "CHEA");
        escribir(anterior, R.id.codigo1, "1");
        // Enter on code1 and then code2 looks up the cheque, which fills codigo4 with its
        // remaining balance.
        enter(anterior, R.id.codigo1);
        escribir(anterior, R.id.codigo2, "4000");
        enter(anterior, R.id.codigo2);
        assertEquals("300000", texto(anterior, R.id.codigo4));
        escribir(anterior, R.id.codigo4, "400000");
        // 400000 is more than the 300000 balance, so Aceptar shows a toast and the detail screen
        // stays open.
        anterior.AceptarFC(null);
        assertEquals("importe mayor al saldo del cheque... Verifique!!!", ShadowToast.getTextOfLatestToast());
        assertFalse(anterior.isFinishing());
        escribir(anterior, R.id.codigo4, "100000");
        aceptar(cobranza, anterior);
        // Five lines of 100.000 each.
        assertEquals("500.000", texto(cobranza, R.id.totalcobro));

        // With five lines already present, the forma de cobro button refuses a sixth.
        cobranza.BotonFormaCobro(null);
        assertEquals("Solo puede ingresar 5 Formas de Cobro", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        cobranza.DeseaGuardar(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("5", valor("SELECT COUNT(*) FROM COBRANZAS WHERE CODCOBRANZA = 1"));
        assertEquals("20", valor("SELECT CODTARJETA FROM TARJETA WHERE NUMTARJETA = 4455 AND IMPORTE = 100000 AND CODCOBRANZA = 1"));
        assertEquals("321", valor("SELECT NUMNOTACREDITO FROM NOTACREDITO WHERE IMPORTE = 100000 AND CODCOBRANZA = 1"));
        assertEquals("11|123-456|14-12-2026|PAGO", valor("SELECT CODBANCO || '|' || NUMCUENTA || '|' || FECHATRANS || '|' || DESDEFINIDO FROM DEFINIDOS WHERE CODFORCOBRO = 13"));
        assertEquals("R-77|100000", valor("SELECT DESDEFINIDO || '|' || IMPORTE FROM DEFINIDOS WHERE CODFORCOBRO = 5"));
        // The CHEA line stores the referenced cheque number and its bank in COBRANZAS.
        assertEquals("4000|10", valor("SELECT REFCHEQUE || '|' || CODBANCO FROM COBRANZAS WHERE CODFORCOBRO = 7"));
        // The cheque's balance drops by the amount used: 300000 minus 100000.
        assertEquals("200000", valor("SELECT SALDOCHEQUE FROM CHEQUERECIBIDO WHERE NUMCHEQUE = '4000'"));
    }

    @Test
    public void enDolaresConDecimalesElChequeAnteriorCubreSoloLoQueFalta() throws Exception {
        tareasEnLinea();
        loginActivado();
        datosLocales();
        // A dollar invoice (currency 2) with a fractional total of 150.5.
        bd().execSQL("INSERT INTO VENTAS (CODVENTA, NUMVENTA, CODCLIENTE, CODMONEDA, TOTAL, NROPLANILLA) VALUES (103, '001-001-0000103', 5, 2, 150.5, '55')");
        bd().execSQL("INSERT INTO FACTURACOBRAR (CODNUMEROCUOTA, CODVENTA, SALDOCUOTA, IMPORTECUOTA) VALUES (1, 103, 150.5, 150.5)");
        bd().execSQL("INSERT INTO CHEQUERECIBIDO (NUMCHEQUE, CODBANCO, CODFORCOBRO, CODEMPRESA, IMPORTE, SALDOCHEQUE) VALUES ('5000', 10, 2, 1, 300, 300)");
        // Currency row 1, client row 1, invoice row 0. The importe of 150.5 confirms that the
        // dollar invoice is the one selected.
        CobranzaDetalle cobranza = cobrarEn(entrar(), 1, 1, 0);
        assertEquals("150.5", texto(cobranza, R.id.importe));

        TipoFormaCobroDetalle efectivo = forma(cobranza, "EFE");
        escribir(efectivo, R.id.codigo2, "100");
        aceptar(cobranza, efectivo);
        TipoFormaCobroDetalle anterior = forma(cobranza, "CHEA");
        escribir(anterior, R.id.codigo1, "1");
        enter(anterior, R.id.codigo1);
        escribir(anterior, R.id.codigo2, "5000");
        enter(anterior, R.id.codigo2);
        // 100 is typed, but after 100 in cash only 50.5 is left to cover. The saved balance of 300
        // minus 50.5 gives 249.5.
        escribir(anterior, R.id.codigo4, "100");
        aceptar(cobranza, anterior);
        cobranza.DeseaGuardar(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("249.5", valor("SELECT SALDOCHEQUE FROM CHEQUERECIBIDO WHERE NUMCHEQUE = '5000'"));
    }
}
