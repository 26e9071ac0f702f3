package com.valvinix.ajerureCobranzaFify;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static com.valvinix.ajerureCobranzaFify.Prueba.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectoresTest {

    @Test
    public void bancoDesdeElChequeFiltraYDevuelveSuNumero() throws Exception {
        iniciar(LoginActivity.class, null);
        datosLocales();
        Intent cheque = new Intent().putExtra("codforcobro", "2").putExtra("numforcobro", "CHE").putExtra("desforcobro", "CHEQUE")
                .putExtra("moneda", "1").putExtra("faltacobro", "1.500.000").putExtra("librador", "MARIA GOMEZ");
        TipoFormaCobroDetalle detalle = iniciar(TipoFormaCobroDetalle.class, cheque);
        enter(detalle, R.id.codigo2);

        assertEquals(2, shadowOf(detalle).peekNextStartedActivityForResult().intent.getIntExtra("coduso", 0));
        BancoActivity bancos = siguiente(detalle, BancoActivity.class);
        assertEquals(2, ((ListView) bancos.findViewById(R.id.ListViewLibrador)).getCount());
        filtrar(bancos, "conti", 1);
        clic(bancos, R.id.ListViewLibrador, 0);
        assertEquals("2", shadowOf(bancos).getResultIntent().getStringExtra("datos"));
        devolver(detalle, bancos);
        assertEquals("BANCO CONTINENTAL", ((TextView) detalle.findViewById(R.id.codigo2)).getText().toString());
    }

    @Test
    public void formaDeCobroDesdeLaCobranzaAbreSuDetalle() throws Exception {
        iniciar(LoginActivity.class, null);
        datosLocales();
        CobranzaDetalle cobranza = iniciar(CobranzaDetalle.class, new Intent().putExtra("feccob", "15-12-2026").putExtra("codcliE", "5")
                .putExtra("codcobE", "7").putExtra("LAT", "-25.3").putExtra("LON", "-57.6").putExtra("nomcob", "JUAN PEREZ")
                .putExtra("nomcli", "MARIA GOMEZ").putExtra("Nrorecibo", "101").putExtra("codcomprobante", "19").putExtra("codmoneda", "1")
                .putExtra("totalpendiente", "500000").putExtra("facturacobrar", new String[]{"101 | 1 | 500000 | 55"})
                .putExtra("marcados", new ArrayList<String>()).putExtra("modificar", "0"));
        cobranza.BotonFormaCobro(null);

        TipoFormaCobro formas = siguiente(cobranza, TipoFormaCobro.class);
        filtrar(formas, "cheque", 2);
        clic(formas, R.id.ListViewLibrador, 1);
        assertEquals("CHEA", shadowOf(formas).getResultIntent().getStringExtra("datos"));
        devolver(cobranza, formas);
        Intent abierto = shadowOf(cobranza).getNextStartedActivity();
        assertEquals(TipoFormaCobroDetalle.class.getName(), abierto.getComponent().getClassName());
        assertEquals("7", abierto.getStringExtra("codforcobro"));
        assertEquals("500.000", abierto.getStringExtra("faltacobro"));
    }
}
