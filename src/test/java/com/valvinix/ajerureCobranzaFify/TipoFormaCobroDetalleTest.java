/*
 * Robolectric tests of the payment-form detail screen: cash, cheque and card lines reached from
 * one collection. They check the toasts for empty fields, an impossible date and a repeated
 * cheque, and they check the detail list handed back on success. A second test picks a drawer from
 * the drawer list by typing and by pressing enter, then reads what the cheque screen shows.
 */
package com.valvinix.ajerureCobranzaFify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.valvinix.ajerureCobranzaFify.Prueba.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TipoFormaCobroDetalleTest {

    @Test
    public void losCamposSeValidanYElImporteSeAgrupa() throws Exception {
        tareasEnLinea();
        loginActivado();
        datosLocales();
        CobranzaDetalle cobranza = cobrar(entrar(), 1, 0);

        TipoFormaCobroDetalle efectivo = forma(cobranza, "EFE");
        escribir(efectivo, R.id.codigo2, "");
        efectivo.AceptarFC(null);
        assertEquals("Complete los campos vacios", ShadowToast.getTextOfLatestToast());
        escribir(efectivo, R.id.codigo2, "1500000");
        // The field shows the amount grouped with dots, 1.500.000, but element 3 of the returned
        // detail carries the bare digits, 1500000.
        assertEquals("1.500.000", texto(efectivo, R.id.codigo2));
        efectivo.AceptarFC(null);
        ArrayList<String> linea = shadowOf(efectivo).getResultIntent().getStringArrayListExtra("detalle");
        assertEquals("1500000", linea.get(3));

        TipoFormaCobroDetalle cheque = forma(cobranza, "CHE");
        escribir(cheque, R.id.codigo2, "1");
        enter(cheque, R.id.codigo2);
        escribir(cheque, R.id.codigo3, "556677");
        // There is no 31 February, so the date is refused even though it has the right shape.
        escribir(cheque, R.id.codigo4, "31-02-2026");
        cheque.AceptarFC(null);
        assertEquals("Ingrese correctamente la fecha", ShadowToast.getTextOfLatestToast());
        escribir(cheque, R.id.codigo4, "20-12-2026");
        aceptar(cobranza, cheque);

        // Once aceptar has registered bank 1 with cheque 556677 on the collection, the same pair
        // is refused and the screen stays open.
        TipoFormaCobroDetalle otro = forma(cobranza, "CHE");
        escribir(otro, R.id.codigo2, "1");
        enter(otro, R.id.codigo2);
        escribir(otro, R.id.codigo3, "556677");
        otro.AceptarFC(null);
        assertEquals("Ya existe este nro de Cheque con el mismo Banco, Favor verificar", ShadowToast.getTextOfLatestToast());
        assertFalse(otro.isFinishing());

        // Here no enter follows codigo2, and the duplicate is still caught. The check therefore
        // does not depend on the bank lookup.
        TipoFormaCobroDetalle sinEnter = forma(cobranza, "CHE");
        escribir(sinEnter, R.id.codigo2, "1");
        escribir(sinEnter, R.id.codigo3, "556677");
        sinEnter.AceptarFC(null);
        assertEquals("Ya existe este nro de Cheque con el mismo Banco, Favor verificar", ShadowToast.getTextOfLatestToast());
        assertFalse(sinEnter.isFinishing());

        TipoFormaCobroDetalle tarjeta = forma(cobranza, "TAR");
        escribir(tarjeta, R.id.codigo1, "2");
        escribir(tarjeta, R.id.codigo2, "4455");
        escribir(tarjeta, R.id.codigo4, "100000");
        tarjeta.AceptarFC(null);
        // With these card inputs, element 2 of the returned detail is "21".
        assertEquals("21", shadowOf(tarjeta).getResultIntent().getStringArrayListExtra("detalle").get(2));
    }

    @Test
    public void elLibradorSeBuscaEscribiendoYConEnter() throws Exception {
        tareasEnLinea();
        loginActivado();
        datosLocales();
        bd().execSQL("INSERT INTO LIBRADOR (CODLIBRADOR, NUMLIBRADOR, DESLIBRADOR) VALUES (1, '100', 'FERRETERIA SOL'), (2, '200', 'FARMACIA LUNA'), (3, '300', 'FERIA NORTE')");
        TipoFormaCobroDetalle cheque = forma(cobrar(entrar(), 1, 1), "CHE");
        cheque.mostrarLibrador(null);
        LibradorActivity libradores = siguiente(cheque, LibradorActivity.class);
        // "far" leaves only FARMACIA LUNA. "fe" leaves FERRETERIA SOL and FERIA NORTE, and enter
        // keeps those two.
        filtrar(libradores, "far", 1);
        filtrar(libradores, "fe", 2);
        enter(libradores, R.id.buslib);
        assertEquals(2, ((android.widget.ListView) libradores.findViewById(R.id.ListViewLibrador)).getAdapter().getCount());
        escribir(libradores, R.id.buslib, "ferr");
        enter(libradores, R.id.buslib);
        clic(libradores, R.id.ListViewLibrador, 0);
        devolver(cheque, libradores);
        // The cheque shows NUMLIBRADOR 100, not CODLIBRADOR 1, in codigo1, and shows the drawer's
        // name in textView34.
        assertEquals("100", texto(cheque, R.id.codigo1));
        assertEquals("FERRETERIA SOL", texto(cheque, R.id.textView34));
    }
}
