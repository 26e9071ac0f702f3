package com.valvinix.ajerureCobranzaFify;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers the tests share: the local database, starting screens as the app starts them, typing,
 * Enter, list clicks and handing a screen's result back to its caller.
 */
final class Prueba {
    private Prueba() {
    }

    static SQLiteDatabase bd() {
        return new AjerureSQLite(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    static String valor(String sql, String... args) {
        Cursor c = bd().rawQuery(sql, args);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    static <T extends Activity> T iniciar(Class<T> clase, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(clase, intent).setup();
        idle();
        return c.get();
    }

    /** First start, then the licence as the test sets it, and a cobrador to log in with. */
    static LoginActivity loginActivado() {
        iniciar(LoginActivity.class, null);
        bd().execSQL("UPDATE CONFIGURACION SET ACTIVADO_SERIAL = 1");
        bd().execSQL("INSERT INTO COBRADOR (CODCOBRADOR, NUMCOBRADOR, DESCOBRADOR) VALUES (7, '15', 'JUAN PEREZ')");
        return iniciar(LoginActivity.class, null);
    }

    /** Master data and invoices as a sync leaves them in the local tables. */
    static void datosLocales() {
        String[] filas = {
                "INSERT INTO MONEDA (CODMONEDA, NUMMONEDA, DESMONEDA) VALUES (1, 'GS', 'GUARANIES'), (2, 'US', 'DOLARES')",
                "INSERT INTO COTIZACION (FECHAMOVIMIENTO, CODMONEDA, FACTORCOBRO) VALUES ('2026-12-01', 2, 7000)",
                "INSERT INTO CLIENTES (CODCLIENTE, NOMBRE, APELLIDO) VALUES (5, 'MARIA', 'GOMEZ'), (6, 'CARLOS', 'DIAZ')",
                "INSERT INTO VENTAS (CODVENTA, NUMVENTA, CODCLIENTE, CODMONEDA, TOTAL, NROPLANILLA) VALUES "
                        + "(100, '001-001-0000100', 5, 1, 1500000, '55'), (101, '001-001-0000101', 5, 1, 500000, '55'), (102, '001-001-0000102', 6, 1, 300000, '55')",
                "INSERT INTO FACTURACOBRAR (CODNUMEROCUOTA, CODVENTA, SALDOCUOTA, IMPORTECUOTA) VALUES "
                        + "(1, 100, 1500000, 1500000), (1, 101, 500000, 500000), (1, 102, 300000, 300000)",
                "INSERT INTO NUMERORECIBO (CODCOBRADOR, CODCOMPROBANTE, RANGO1, RANGO2, ULTIMO) VALUES (7, 19, 1, 500, 100)",
                "INSERT INTO TIPOFORMACOBRO (CODFORCOBRO, NUMFORCOBRO, DESFORCOBRO) VALUES (1, 'EFE', 'EFECTIVO'), (2, 'CHE', 'CHEQUE'), "
                        + "(3, 'TAR', 'TARJETA'), (4, 'NC', 'NOTA DE CREDITO'), (5, 'RET', 'RETENCION'), (7, 'CHEA', 'CHEQUE ANTERIOR'), (13, 'TR', 'TRANSFERENCIA')",
                "INSERT INTO BANCO (CODBANCO, NUMBANCO, DESBANCO) VALUES (10, '1', 'BANCO ITAU'), (11, '2', 'BANCO CONTINENTAL')",
                "INSERT INTO TIPOTARJETA (CODTARJETA, NUMTIPOTARJE, DESTARJETA) VALUES (20, '1', 'VISA'), (21, '2', 'MASTERCARD')"};
        for (String fila : filas) {
            bd().execSQL(fila);
        }
    }

    /** The screen that the activity started next, built from the intent it sent. */
    static <T extends Activity> T siguiente(Activity desde, Class<T> clase) {
        Intent i = shadowOf(desde).getNextStartedActivity();
        if (i == null || !i.getComponent().getClassName().equals(clase.getName())) {
            throw new AssertionError("no se abrió " + clase.getSimpleName() + ": " + i);
        }
        return iniciar(clase, i);
    }

    /** Hands the finished screen's result back to the screen that asked for it. */
    static void devolver(Activity llamador, Activity llamado) {
        Intent pedido = shadowOf(llamador).getNextStartedActivityForResult().intent;
        shadowOf(llamador).receiveResult(pedido, shadowOf(llamado).getResultCode(), shadowOf(llamado).getResultIntent());
        idle();
    }

    static void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    static void enter(Activity a, int id) {
        View v = a.findViewById(id);
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    static void clic(Activity a, int idLista, int pos) {
        shadowOf((ListView) a.findViewById(idLista)).performItemClick(pos);
        idle();
    }

    /** Types in the picker's search box and waits for its filter to leave that many rows. */
    static void filtrar(Activity a, String texto, int filas) throws InterruptedException {
        escribir(a, R.id.buslib, texto);
        ListView lista = (ListView) a.findViewById(R.id.ListViewLibrador);
        for (int n = 0; n < 200 && lista.getAdapter().getCount() != filas; n++) {
            Thread.sleep(10);
            idle();
        }
        org.junit.Assert.assertEquals(filas, lista.getAdapter().getCount());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
