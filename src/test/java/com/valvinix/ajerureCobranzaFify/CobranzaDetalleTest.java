/*
 * Checks CobranzaDetalle's totals, line deletion and save checks under Robolectric, with each case
 * prepared through the Prueba helpers. Each test reaches the receipt screen through the app's own
 * navigation. It then drives the payment forms, the line list and the confirm dialogs directly,
 * and reads results from displayed texts and from the latest toast or dialog.
 */
package com.valvinix.ajerureCobranzaFify;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static com.valvinix.ajerureCobranzaFify.Prueba.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CobranzaDetalleTest {

    /**
     * Adds one line of the form named "EFE" with the given amount typed into its codigo2 field.
     */
    private static void efectivo(CobranzaDetalle cobranza, String importe) {
        TipoFormaCobroDetalle efectivo = forma(cobranza, "EFE");
        escribir(efectivo, R.id.codigo2, importe);
        aceptar(cobranza, efectivo);
    }

    @Test
    public void totalYVueltoSiguenALineasYFacturas() {
        tareasEnLinea();
        loginActivado();
        datosLocales();
        CobranzaDetalle cobranza = cobrar(entrar(), 1, 0);
        assertEquals("1.500.000", texto(cobranza, R.id.importe));
        cobranza.DeseaGuardar(null);
        assertEquals("Debe ingresar la forma de pago ", ShadowToast.getTextOfLatestToast());

        efectivo(cobranza, "1000000");
        assertEquals("1.000.000", texto(cobranza, R.id.totalcobro));
        // Change is the total collected minus the receipt amount: 1.000.000 - 1.500.000 =
        // -500.000.
        assertEquals("-500.000", texto(cobranza, R.id.vuelto));
        cobranza.DeseaGuardar(null);
        assertEquals("El Total cobrado no es igual al importe del recibo ", ShadowToast.getTextOfLatestToast());

        ListView carrito = (ListView) cobranza.findViewById(R.id.carrito);
        carrito.getOnItemLongClickListener().onItemLongClick(carrito, null, 0, 0);
        // The negative button keeps the line, so the count and totals must not move.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, carrito.getAdapter().getCount());
        assertEquals("1.000.000", texto(cobranza, R.id.totalcobro));
        assertEquals("-500.000", texto(cobranza, R.id.vuelto));
        carrito.getOnItemLongClickListener().onItemLongClick(carrito, null, 0, 0);
        // The positive button removes the line and the totals are recomputed from nothing, so
        // change becomes 0 - 1.500.000.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, carrito.getAdapter().getCount());
        assertEquals("0", texto(cobranza, R.id.totalcobro));
        assertEquals("-1.500.000", texto(cobranza, R.id.vuelto));

        efectivo(cobranza, "2000000");
        assertEquals("2.000.000", texto(cobranza, R.id.totalcobro));
        assertEquals("500.000", texto(cobranza, R.id.vuelto));

        // Going back reopens Pendiente with the first invoice still checked. Adding the second
        // invoice raises the amount to 2.000.000, so that invoice's balance is 500.000, and the
        // 2.000.000 in cash then leaves no change.
        cobranza.ventanaAnterior(null);
        Pendiente pendiente = siguiente(cobranza, Pendiente.class);
        assertTrue(((ListView) pendiente.findViewById(R.id.facturas)).isItemChecked(0));
        clic(pendiente, R.id.facturas, 1);
        pendiente.Aceptar(null);
        devolver(cobranza, pendiente);
        assertEquals("2.000.000", texto(cobranza, R.id.importe));
        assertEquals("0", texto(cobranza, R.id.vuelto));
    }

    @Test
    public void borrarUnaLineaDejaBorrarLasQueSiguen() {
        tareasEnLinea();
        loginActivado();
        datosLocales();
        CobranzaDetalle cobranza = cobrar(entrar(), 1, 0);
        efectivo(cobranza, "1000000");
        TipoFormaCobroDetalle retencion = forma(cobranza, "RET");
        escribir(retencion, R.id.codigo2, "500000");
        escribir(retencion, R.id.codigo3, "R-77");
        aceptar(cobranza, retencion);
        ListView carrito = (ListView) cobranza.findViewById(R.id.carrito);
        // Both deletions press row 0, so after the first removal the second line must shift into
        // that position.
        for (int linea = 0; linea < 2; linea++) {
            carrito.getOnItemLongClickListener().onItemLongClick(carrito, null, 0, 0);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertEquals(0, carrito.getAdapter().getCount());
        assertEquals("0", texto(cobranza, R.id.totalcobro));
    }

    @Test
    public void guardarAntesDeQueTermineLaRevisionDeFacturasPreguntaIgual() {
        // A no-op executor means no AsyncTask ever runs, so saving happens before any background
        // work finishes; the confirm dialog must still appear.
        ShadowPausedAsyncTask.overrideExecutor(tarea -> { });
        loginActivado();
        datosLocales();
        CobranzaDetalle cobranza = cobrar(entrar(), 1, 0);
        efectivo(cobranza, "1500000");
        cobranza.DeseaGuardar(null);
        assertEquals("¿ Desea Guardar?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void sinRangoDeRecibosLaCobranzaNoSigue() {
        loginActivado();
        datosLocales();
        // With no receipt range left, tapping a client must show the range message and start
        // nothing.
        bd().execSQL("DELETE FROM NUMERORECIBO");
        MainActivity menu = entrar();
        menu.Cobranza(null);
        CobranzaActivity inicio = siguiente(menu, CobranzaActivity.class);
        clic(inicio, R.id.clientes, 1);
        assertEquals("Este cobrador no tiene rango asignado, favor verificar configuración", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(inicio).getNextStartedActivity());
    }
}
