/*
 * The tests chain these helpers. loginActivado sets the licence and a cobrador, and datosLocales
 * adds master data and invoices. entrar logs in, then cobrar, forma and aceptar walk the
 * collection screens. Robolectric does not open the next activity by itself, so siguiente builds
 * it from the intent the previous screen recorded, and devolver delivers a finished screen's
 * result back to its caller. idle drains the main looper after each step, so posted work runs
 * before the next assertion.
 */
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
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.sql.SQLException;
import java.sql.Statement;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers the tests share: the local database, starting screens as the app starts them, typing,
 * Enter, list clicks and handing a screen's result back to its caller.
 */
final class Prueba {
    private Prueba() {
    }

    static SQLiteDatabase bd() {
        // Each call builds a new AjerureSQLite and opens its writable database.
        return new AjerureSQLite(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    static String valor(String sql, String... args) {
        // Returns the first column of the first row as a string, or null when there is none. args
        // fill the query's ? placeholders.
        Cursor c = bd().rawQuery(sql, args);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    static <T extends Activity> T iniciar(Class<T> clase, Intent intent) {
        // setup runs create, start and resume; idle then runs whatever they posted.
        ActivityController<T> c = Robolectric.buildActivity(clase, intent).setup();
        idle();
        return c.get();
    }

    /** First start, then the licence as the test sets it, and a cobrador to log in with. */
    static LoginActivity loginActivado() {
        // The first start creates the schema. The licence and cobrador 7 (number '15') are then
        // written, and the second start reads them.
        iniciar(LoginActivity.class, null);
        bd().execSQL("UPDATE CONFIGURACION SET ACTIVADO_SERIAL = 1");
        bd().execSQL("INSERT INTO COBRADOR (CODCOBRADOR, NUMCOBRADOR, DESCOBRADOR) VALUES (7, '15', 'JUAN PEREZ')");
        return iniciar(LoginActivity.class, null);
    }

    /**
     * Points the configuration at the stand-in server on this machine, database base (with the sample
     * rows of the database EMPRESA), and starts the app again so that it takes it; gives a statement to
     * put the test's own rows on that server.
     */
    static Statement servidor(String base) throws SQLException {
        // The instance name is bound as a parameter. NUMCOBRADOR 15 matches the cobrador
        // loginActivado inserts.
        bd().execSQL("UPDATE CONFIGURACION SET DIRECCIONIP = '127.0.0.1', INSTANCIASQL = ?, NUMCOBRADOR = 15", new Object[]{base});
        iniciar(LoginActivity.class, null);
        Statement st = new MainActivity().ConexionBD().createStatement();
        // RUNSCRIPT is an H2 command: it loads the sample rows into the server database named by
        // base.
        st.execute("RUNSCRIPT FROM 'classpath:/sqlserver/empresa.sql'");
        return st;
    }

    /** Logs in with the configured account and cobrador 15 and gives the menu. */
    static MainActivity entrar() {
        LoginActivity login = iniciar(LoginActivity.class, null);
        escribir(login, R.id.user, "admin");
        escribir(login, R.id.pass, "admin");
        escribir(login, R.id.codcob, "15");
        enter(login, R.id.codcob);
        // Enter on the code completes the login, and the menu is built from the intent it sent.
        return siguiente(login, MainActivity.class);
    }

    /** AsyncTasks run at once, as the screens' tasks would on a phone with a fast server. */
    static void tareasEnLinea() {
        // With Runnable::run as executor, each AsyncTask runs inline on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Master data and invoices as a sync leaves them in the local tables. */
    static void datosLocales() {
        // NUMERORECIBO gives cobrador 7 the range 1 to 500 with 100 as the last number used, so
        // the next receipt is 101. Client 5 owns invoices 100 and 101, and client 6 owns 102.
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

    /** From the menu's Cobranza: the client at that row, its invoices at those rows, on to CobranzaDetalle. */
    static CobranzaDetalle cobrar(MainActivity menu, int cliente, int... facturas) {
        // Currency row 0 is the default used by most tests.
        return cobrarEn(menu, 0, cliente, facturas);
    }

    /** As cobrar, in the currency at that row of CobranzaActivity's spinner. */
    static CobranzaDetalle cobrarEn(MainActivity menu, int moneda, int cliente, int... facturas) {
        menu.Cobranza(null);
        CobranzaActivity inicio = siguiente(menu, CobranzaActivity.class);
        ((Spinner) inicio.findViewById(R.id.moneda)).setSelection(moneda);
        clic(inicio, R.id.clientes, cliente);
        Pendiente pendiente = siguiente(inicio, Pendiente.class);
        for (int factura : facturas) {
            clic(pendiente, R.id.facturas, factura);
        }
        pendiente.Aceptar(null);
        // Pendiente's result goes back to CobranzaActivity, which then starts CobranzaDetalle.
        devolver(inicio, pendiente);
        return siguiente(inicio, CobranzaDetalle.class);
    }

    /** CobranzaDetalle's forma de cobro button, the form numforcobro picked, and its detail screen. */
    static TipoFormaCobroDetalle forma(CobranzaDetalle cobranza, String numforcobro) {
        cobranza.BotonFormaCobro(null);
        TipoFormaCobro formas = siguiente(cobranza, TipoFormaCobro.class);
        ListView lista = (ListView) formas.findViewById(R.id.ListViewLibrador);
        int fila = 0;
        // The code is matched together with its separator, so "CHE" does not stop at the "CHEA"
        // row.
        while (!((String) lista.getItemAtPosition(fila)).startsWith(numforcobro + "  |")) {
            fila++;
        }
        clic(formas, R.id.ListViewLibrador, fila);
        devolver(cobranza, formas);
        return siguiente(cobranza, TipoFormaCobroDetalle.class);
    }

    /** The detail's Aceptar, and its line back in CobranzaDetalle. */
    static void aceptar(CobranzaDetalle cobranza, TipoFormaCobroDetalle detalle) {
        detalle.AceptarFC(null);
        devolver(cobranza, detalle);
    }

    /** The screen that the activity started next, built from the intent it sent. */
    static <T extends Activity> T siguiente(Activity desde, Class<T> clase) {
        Intent i = shadowOf(desde).getNextStartedActivity();
        // Takes the next started intent off the queue and fails if there is none or it names
        // another class.
        if (i == null || i.getComponent() == null || !i.getComponent().getClassName().equals(clase.getName())) {
            throw new AssertionError("no se abrió " + clase.getSimpleName() + ": " + i);
        }
        return iniciar(clase, i);
    }

    /** The picker that the screen opened: its row picked and handed back. */
    static void elegir(Activity llamador, Class<? extends Activity> selector, int fila) {
        Activity lista = siguiente(llamador, selector);
        clic(lista, R.id.ListViewLibrador, fila);
        devolver(llamador, lista);
    }

    /** Hands the finished screen's result back to the screen that asked for it. */
    static void devolver(Activity llamador, Activity llamado) {
        // The called screen's own intent is passed as the request, and its recorded result code
        // and data are delivered to the caller.
        shadowOf(llamador).receiveResult(llamado.getIntent(), shadowOf(llamado).getResultCode(), shadowOf(llamado).getResultIntent());
        idle();
    }

    static void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    static void enter(Activity a, int id) {
        View v = a.findViewById(id);
        // Only the ACTION_DOWN event is sent; that is enough for the screens' Enter handling.
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    static void clic(Activity a, int idLista, int pos) {
        // performItemClick fires the list's item listener as a real tap would.
        shadowOf((ListView) a.findViewById(idLista)).performItemClick(pos);
        idle();
    }

    /** Types in the picker's search box and waits for its filter to leave that many rows. */
    static void filtrar(Activity a, String texto, int filas) throws InterruptedException {
        escribir(a, R.id.buslib, texto);
        ListView lista = (ListView) a.findViewById(R.id.ListViewLibrador);
        // Polls at most 200 times at 10 ms, about two seconds, since the filter may finish off the
        // main thread.
        for (int n = 0; n < 200 && lista.getAdapter().getCount() != filas; n++) {
            Thread.sleep(10);
            idle();
        }
        org.junit.Assert.assertEquals(filas, lista.getAdapter().getCount());
    }

    static void idle() {
        // Runs every task queued on the main looper until none remain.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
