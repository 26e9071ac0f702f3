/*
 * Robolectric tests of two pickers: the bank list opened from a cheque's detail and the
 * payment-form list opened from a collection. Each test filters and clicks in the picker, checks
 * the extra it sends back, and then checks what the caller does with that result.
 */
package com.valvinix.ajerureCobranzaFify;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.valvinix.ajerureCobranzaFify.Prueba.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectoresTest {

    @Test
    public void bancoDesdeElChequeFiltraYDevuelveSuNumero() throws Exception {
        tareasEnLinea();
        loginActivado();
        datosLocales();
        CobranzaDetalle cobranza = cobrar(entrar(), 1, 1);
        TipoFormaCobroDetalle detalle = forma(cobranza, "CHE");
        enter(detalle, R.id.codigo2);

        // Pressing enter on codigo2 must start the bank list for a result with coduso 2. Peeking
        // leaves that intent queued for siguiente.
        assertEquals(2, shadowOf(detalle).peekNextStartedActivityForResult().intent.getIntExtra("coduso", 0));
        BancoActivity bancos = siguiente(detalle, BancoActivity.class);
        assertEquals(2, ((ListView) bancos.findViewById(R.id.ListViewLibrador)).getCount());
        // The lower-case filter conti keeps the row shown later as BANCO CONTINENTAL, so matching
        // ignores case. The picker sends back the bank code "2" as text, and the detail turns it
        // back into the name.
        filtrar(bancos, "conti", 1);
        clic(bancos, R.id.ListViewLibrador, 0);
        assertEquals("2", shadowOf(bancos).getResultIntent().getStringExtra("datos"));
        devolver(detalle, bancos);
        assertEquals("BANCO CONTINENTAL", texto(detalle, R.id.codigo2));
    }

    @Test
    public void formaDeCobroDesdeLaCobranzaAbreSuDetalle() throws Exception {
        tareasEnLinea();
        loginActivado();
        datosLocales();
        CobranzaDetalle cobranza = cobrar(entrar(), 1, 1);
        cobranza.BotonFormaCobro(null);

        TipoFormaCobro formas = siguiente(cobranza, TipoFormaCobro.class);
        assertEquals(2, formas.getIntent().getIntExtra("coduso", 0));
        filtrar(formas, "cheque", 2);
        clic(formas, R.id.ListViewLibrador, 1);
        // The list answers with the code CHEA, but the detail opened afterwards gets codforcobro
        // 7, so the collection maps code to number. The amount still to collect, faltacobro,
        // arrives dot-grouped as 500.000.
        assertEquals("CHEA", shadowOf(formas).getResultIntent().getStringExtra("datos"));
        devolver(cobranza, formas);
        Intent abierto = shadowOf(cobranza).getNextStartedActivity();
        assertEquals(TipoFormaCobroDetalle.class.getName(), abierto.getComponent().getClassName());
        assertEquals("7", abierto.getStringExtra("codforcobro"));
        assertEquals("500.000", abierto.getStringExtra("faltacobro"));
    }
}
