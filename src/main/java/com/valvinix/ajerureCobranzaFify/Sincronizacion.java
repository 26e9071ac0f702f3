/*
 * Pulls reference and collection data from a remote SQL database into the device's SQLite store,
 * then shows, for each table, how many rows were on the device, how many were inserted and how
 * many were updated. onCreate reads the sync options from the launching Intent's extras, holds a
 * dim-screen wake lock and starts the Sincronizar AsyncTask, which does all database work on a
 * background thread. Each enabled section counts the local rows, picks a full or FECGRA-based
 * incremental server query, and upserts every returned row by its key. After each section
 * publishProgress refreshes the counters on screen, and onPostExecute shows the final message. The
 * task also reads planilla, eliminar and numcobrador from the enclosing activity, so those must be
 * set before it needs them.
 */
package com.valvinix.ajerureCobranzaFify;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity that owns the sync run: it gathers options, keeps the screen from sleeping while the
 * task works, and supplies helper lookups (TraerSucursal, TraerCobrador) and shared fields that
 * the inner task reads and writes.
 */
public class Sincronizacion extends AppCompatActivity {

    /**
     * Filled in onCreate with CODIGOSUCURSAL of configuration row 1, or "" when that row does not
     * exist.
     */
    public String numerosucursal;
    public String fecgrax;
    Sincronizar sincronizar;
    /**
     * One flag per sync section, copied from the Intent extras in onCreate and then passed to the
     * Sincronizar constructor as boxed values, so changing these fields after execute() has no
     * effect on a task already running.
     */
    public boolean clientes, formadecobro, vendedores, rangos, moneda, empresa, cuenta, comprobantes, cobradores, tipos_cliente, tipos_notificacion, bancos, tarjetas, stock, tranferencia, notificacionventa, tipolista;
    /**
     * planilla is bound as the single parameter of the accounts and clients queries; eliminar
     * equal to "1" makes the accounts section first delete local sales older than that planilla's
     * date.
     */
    public String planilla, eliminar;

    //TextViews paso actual
    public TextView dismo, ingmo, actmo, disven, ingven, actven, disemp, ingemp, actemp, discuen, ingcuen, actcuen, distico, ingtico, actico, discob, ingcob, actcob,
            discli, ingcli, actcli, distinot, ingtinot, actinot, disban, ingban, actban, distitar, ingtitar, actitar,
            disrec, ingrec, actrec, error, disticli, ingticli, acticli, dispro, ingpro, actpro, disprosuc, ingprosuc,
            actprosuc, distra, ingtra, acttra, disnot, ingnot, acttipolis, actnot, intipolis, distipolis;

    //Cobrador
    public String fechaplanilla;
    /**
     * Overwritten by the task with TraerCobrador's result before the accounts, clients and
     * receipt-range sections; holds "" when no COBRADOR row matches the configured number.
     */
    public String codcobrador;
    /**
     * Set only as a side effect of TraerCobrador, from the first CONFIGURACION row; later spliced,
     * inside quotes, into the server queries that pick this collector's or driver's documents.
     */
    public String numcobrador;

    /**
     * Shown by onPreExecute and hidden again by onPostExecute or onCancelled, so it is visible
     * exactly while the task is running.
     */
    ProgressBar progressBar1;

    /**
     * Held for the whole time this screen is active so a long sync is not interrupted by the
     * screen going to sleep; released in onDestroy, onSaveInstanceState and onBackPressed.
     */
    protected PowerManager.WakeLock wakelock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sincronizacion);

        //Traer sucursal por defecto
        numerosucursal = TraerSucursal();

        // The power service is looked up once here; the lock it creates is kept in the wakelock
        // field and reused by every lifecycle method below.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the CPU running and the screen on at low brightness while the
        // lock is held.
        this.wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "etiqueta:");
        // With reference counting off, a second acquire (as onResume does after onCreate) does not
        // need a matching release; one release frees the lock no matter how many times it was
        // acquired.
        this.wakelock.setReferenceCounted(false);
        // Acquired without a timeout, so the lock stays held until one of the release calls in the
        // lifecycle methods runs.
        this.wakelock.acquire();

        //Inicilaizar ProgressBar
        progressBar1 = findViewById(R.id.progressBar1);

        //Enlazar Views Paso actual
        dismo = findViewById(R.id.dismo);
        ingmo = findViewById(R.id.ingmo);
        actmo = findViewById(R.id.actmo);
        disemp = findViewById(R.id.disemp);
        ingemp = findViewById(R.id.ingemp);
        actemp = findViewById(R.id.actemp);
        discuen = findViewById(R.id.discuen);
        ingcuen = findViewById(R.id.ingcuen);
        actcuen = findViewById(R.id.actcuen);
        distico = findViewById(R.id.distico);
        ingtico = findViewById(R.id.ingtico);
        actico = findViewById(R.id.actico);
        discob = findViewById(R.id.discob);
        ingcob = findViewById(R.id.ingcob);
        actcob = findViewById(R.id.actcob);
        disven = findViewById(R.id.disven);
        ingven = findViewById(R.id.ingven);
        actven = findViewById(R.id.actven);
        discli = findViewById(R.id.discli);
        ingcli = findViewById(R.id.ingcli);
        actcli = findViewById(R.id.actcli);
        distinot = findViewById(R.id.distinot);
        ingtinot = findViewById(R.id.ingtinot);
        actinot = findViewById(R.id.actinot);
        disban = findViewById(R.id.disban);
        ingban = findViewById(R.id.ingban);
        actban = findViewById(R.id.actban);
        distitar = findViewById(R.id.distitar);
        ingtitar = findViewById(R.id.ingtitar);
        actitar = findViewById(R.id.actitar);
        disrec = findViewById(R.id.disrec);
        ingrec = findViewById(R.id.ingrec);
        actrec = findViewById(R.id.actrec);
        // This view receives the final message of the run (success text, SQLException message or
        // the no-connection text) and is made visible by onPostExecute.
        error = findViewById(R.id.error);

        //Obtener parametros mediante bundle
        Bundle bundle = this.getIntent().getExtras();
        // getBoolean returns false for a key that is not in the extras, so any option the caller
        // leaves out is simply skipped by the task.
        clientes = bundle.getBoolean("cb_clientes");
        formadecobro = bundle.getBoolean("cb_formacobro");
        vendedores = bundle.getBoolean("cb_vendedores");
        // Receipt ranges are not taken from the extras; this step is requested on every run, and
        // the task itself then decides whether to query the server for them.
        rangos = true;
        moneda = bundle.getBoolean("cb_moneda");
        empresa = bundle.getBoolean("cb_empresa");
        cuenta = bundle.getBoolean("cb_cuentas");
        comprobantes = bundle.getBoolean("cb_comprobantes");
        cobradores = bundle.getBoolean("cb_cobradores");
        tipos_notificacion = bundle.getBoolean("cb_tiposdenotificacion");
        bancos = bundle.getBoolean("cb_bancos");
        tarjetas = bundle.getBoolean("cb_tarjetas");
        // These options are read from checkbox-named keys; stock, tranferencia and
        // notificacionventa are passed into the task, which stores them but none of its sections
        // branch on them.
        stock = bundle.getBoolean("checkBox14");
        tranferencia = bundle.getBoolean("checkBox15");
        notificacionventa = bundle.getBoolean("checkBox16");
        tipolista = bundle.getBoolean("checkBox17");
        tipolista = true;
        // getString returns null for a missing key; eliminar is compared with "1" later in the
        // accounts section, so the caller is expected to provide both values.
        planilla = bundle.getString("planilla");
        eliminar = bundle.getString("eliminarPlaAnt");

        //Asignar y ejecutar asynctask
        sincronizar = new Sincronizar(this, clientes, formadecobro, vendedores, rangos, moneda, empresa, cuenta, comprobantes, cobradores, tipos_cliente, tipos_notificacion,
                bancos, tarjetas, stock, tranferencia, notificacionventa, dismo, ingmo, actmo, disemp, ingemp, actemp, discuen, ingcuen, actcuen, distico, ingtico, actico, discob,
                ingcob, actcob, disven, ingven, actven, discli, ingcli, actcli, disticli, ingticli, acticli, distinot, ingtinot, actinot, disban, ingban, actban, distitar, ingtitar, actitar,
                dispro, ingpro, actpro, disrec, ingrec, actrec, disprosuc, ingprosuc, actprosuc, distra, ingtra, acttra, disnot, ingnot, actnot, error, progressBar1, distipolis, intipolis, acttipolis);
        // The constructor arguments are positional and nearly all of type TextView, so the order
        // here must match the constructor's parameter list exactly; swapping two of them would
        // silently show one table's counts under another's label. execute() runs onPreExecute on
        // the UI thread, then doInBackground on a worker thread.
        sincronizar.execute();

    }

    //String para traer sucursal por defecto
    public String TraerSucursal() {
        // Returns "" when CONFIGURACION has no row with CODCONFIGURACION 1, so callers get an
        // empty string rather than null.
        String sucursal = "";
        String numconfiguracion = "1";
        AjerureSQLite admin = new AjerureSQLite(this.getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        // Configuration row 1 is the only one read; if the table held several rows, the others
        // would be ignored here.
        Cursor consulta = bd.rawQuery("select CODIGOSUCURSAL  from CONFIGURACION where CODCONFIGURACION = " + numconfiguracion, null);
        if (consulta.moveToFirst()) {
            sucursal = consulta.getString(0);
        }
        // The cursor and the database handle are both closed before returning, so every call opens
        // and closes its own connection to the local store.
        consulta.close();
        bd.close();
        return sucursal;
    }

    /**
     * Two-step lookup: the configured collector number is read from CONFIGURACION and stored in
     * the numcobrador field, then mapped to the COBRADOR table's code, which is returned. The
     * numcobrador side effect matters because the task splices that field into its server queries
     * right after calling this method.
     */
    public String TraerCobrador() {
        String codcobrador = "";
        AjerureSQLite admin = new AjerureSQLite(this.getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        // No WHERE clause, so the first row the cursor returns supplies NUMCOBRADOR; if the table
        // is empty, numcobrador keeps whatever value it had from an earlier call.
        Cursor consulta = bd.rawQuery("select NUMCOBRADOR  from CONFIGURACION", null);
        if (consulta.moveToFirst()) {
            numcobrador = consulta.getString(0);
        }

        // When numcobrador is still null, String.valueOf turns it into the text "null", no
        // COBRADOR row matches, and the method returns "".
        Cursor consulta2 = bd.rawQuery("select codcobrador from cobrador where NUMCOBRADOR = ?", new String[]{String.valueOf(numcobrador)});
        if (consulta2.moveToFirst()) {
            codcobrador = consulta2.getString(0);
        }
        bd.close();
        consulta.close();
        consulta2.close();
        return codcobrador;
    }

    /*
     * <!---------------------------------------------------
     * Functions
     * ---------------------------------------------------->
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the wake lock when the activity is destroyed so the screen can sleep again once
        // this screen is gone.
        wakelock.release();
    }

    @Override

    protected void onResume() {
        super.onResume();
        // Takes the lock again after onSaveInstanceState released it, so returning to this screen
        // keeps the device awake for the rest of the sync.
        this.wakelock.acquire();
    }

    @Override
    public void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);
        // Releases the lock when the activity is being moved to the background; onResume
        // re-acquires it if the user comes back.
        this.wakelock.release();
    }

    @Override
    public void onBackPressed() {
        // Going back releases the lock and finishes the activity; the AsyncTask is not cancelled
        // here and keeps running until doInBackground returns.
        super.onBackPressed();
        this.wakelock.release();
        this.finish();
    }

    /*
     * <!---------------------------------------------------
     * ASYNCTASK
     * ---------------------------------------------------->
     */
    public class Sincronizar extends AsyncTask<Void, Void, Void> {
        /**
         * Inner, non-static task, so it can call the activity's getApplicationContext and
         * TraerCobrador and read planilla, eliminar and numcobrador directly. It writes its
         * counters from the worker thread and the UI callbacks read them after publishProgress or
         * when the task ends.
         */
        Context context;
        /**
         * Parsing cursor shared by the loops in getValorFecha; kept as a field, so it carries over
         * between calls and is only reset when the date string contains a '-'.
         */
        int pos;
        /**
         * Consulta holds the server query of the current section and is rebuilt each time; ano,
         * mes, dia and hora hold the parts of the last FECGRA parsed; mensaje is the text shown
         * when the task ends.
         */
        String Consulta, ConsultaDisp, dia, mes, ano, hora, mensaje;
        TextView dismo, ingmo, actmo, disemp, ingemp, actemp, discuen, ingcuen, actcuen, distico, ingtico, actico, discob, ingcob, actcob, disven, ingven, actven, discli, ingcli, actcli,
                disticli, ingticli, acticli, distinot, ingtinot, actinot, disban, ingban, actban, distitar, ingtitar, actitar, dispro, ingpro, actpro, disrec, ingrec,
                actrec, disprosuc, ingprosuc, actprosuc, distra, ingtra, acttra, disnot, ingnot, actnot, error, distipolis, intipolis, acttipolis;
        /**
         * Per-table counters shown on screen: dis* is the local row count before the section ran,
         * ing* the inserted rows, act* the updated rows. disconteo, ingconteo and actconteo are
         * scratch counts reused by every section and copied into the per-table fields at its end.
         */
        int actnotcont = 0, dismocont, ingmocont, actmocont, disvencont, ingvencont, actvencont, disempcont, ingempcont, actempcont, discuencont,
                ingcuencont, actcuencont, disticocont, ingticocont, acticocont, discobcont, ingcobcont, actcobcont,
                disclicont, ingclicont, actclicont, distinotcont, ingtinotcont, actinotcont, disbancont, ingbancont, actbancont, distitarcont, ingtitarcont, actitarcont,
                disprocont, ingprocont, actprocont, disprosuccont, ingprosuccont, actprosuccont, distracont, ingtracont, acttracont,
                distipoliscont, intipoliscont, acttipoliscont, actconteo, disticlicont, disconteo, ingticlicont, acticlicont,
                disreccont, ingreccont, actreccont, ingconteo, disnotcont, ingnotcont;

        //Obtener parametros mediante constructor
        Boolean clientes, formadecobro, vendedores, rangos, moneda, empresa, cuentas, comprobantes, cobradores, tipos_cliente, tipos_notificacion,
                bancos, tarjetas, stock, tranferencia, notificacion_pedido;
        /**
         * Same ProgressBar instance the activity bound; it is only touched from the UI-thread
         * callbacks.
         */
        ProgressBar progressBar1;
        /**
         * A MainActivity instance created with new, used only as the holder of ConexionBD and its
         * CONEX field; it is never started as an activity.
         */
        MainActivity Main = new MainActivity();

        //metodo constructor
        public Sincronizar(Context context, Boolean clientes, Boolean formadecobro, Boolean vendedores, Boolean rangos, Boolean moneda,
                           Boolean empresa, Boolean cuentas, Boolean comprobantes, Boolean cobradores, Boolean tipos_cliente,
                           Boolean tipos_notificacion, Boolean bancos, Boolean tarjetas, Boolean stock, Boolean tranferencia,
                           Boolean notificacion_pedido, TextView dismo, TextView ingmo, TextView actmo, TextView disemp, TextView ingemp, TextView actemp,
                           TextView discuen, TextView ingcuen, TextView actcuen, TextView distico, TextView ingtico, TextView actico, TextView discob,
                           TextView ingcob, TextView actcob, TextView disven, TextView ingven, TextView actven, TextView discli, TextView ingcli,
                           TextView actcli, TextView disticli, TextView ingticli, TextView acticli, TextView distinot, TextView ingtinot, TextView actinot, TextView disban,
                           TextView ingban, TextView actban, TextView distitar, TextView ingtitar, TextView actitar, TextView dispro, TextView ingpro, TextView actpro, TextView disrec,
                           TextView ingrec, TextView actrec, TextView disprosuc, TextView ingprosuc, TextView actprosuc, TextView distra, TextView ingtra, TextView acttra, TextView disnot,
                           TextView ingnot, TextView actnot, TextView error, ProgressBar progressBar1, TextView distipolis, TextView intipolis, TextView acttipolis) {

            /* Recibir parametros mediante construnctor **/
            this.clientes = clientes;
            // The constructor only stores the flags, views and context it receives; no database or
            // network work happens until execute() calls doInBackground.
            this.context = context;
            this.formadecobro = formadecobro;
            this.vendedores = vendedores;
            this.rangos = rangos;
            this.moneda = moneda;
            this.empresa = empresa;
            this.cuentas = cuentas;
            this.comprobantes = comprobantes;
            this.cobradores = cobradores;
            this.tipos_cliente = tipos_cliente;
            this.tipos_notificacion = tipos_notificacion;
            this.bancos = bancos;
            this.tarjetas = tarjetas;
            this.stock = stock;
            this.tranferencia = tranferencia;
            this.notificacion_pedido = notificacion_pedido;

            //Enlazar Views paso actual
            this.dismo = dismo;
            this.ingmo = ingmo;
            this.actmo = actmo;
            this.disemp = disemp;
            this.ingemp = ingemp;
            this.actemp = actemp;
            this.discuen = discuen;
            this.ingcuen = ingcuen;
            this.actcuen = actcuen;
            this.distico = distico;
            this.ingtico = ingtico;
            this.actico = actico;
            this.discob = discob;
            this.ingcob = ingcob;
            this.actcob = actcob;
            this.disven = disven;
            this.ingven = ingven;
            this.actven = actven;
            this.discli = discli;
            this.ingcli = ingcli;
            this.actcli = actcli;
            this.disticli = disticli;
            this.ingticli = ingticli;
            this.acticli = acticli;
            this.distinot = distinot;
            this.ingtinot = ingtinot;
            this.actinot = actinot;
            this.disban = disban;
            this.ingban = ingban;
            this.actban = actban;
            this.distitar = distitar;
            this.ingtitar = ingtitar;
            this.actitar = actitar;
            this.dispro = dispro;
            this.ingpro = ingpro;
            this.actpro = actpro;
            this.disrec = disrec;
            this.ingrec = ingrec;
            this.actrec = actrec;
            this.disprosuc = disprosuc;
            this.ingprosuc = ingprosuc;
            this.actprosuc = actprosuc;
            this.distra = distra;
            this.ingtra = ingtra;
            this.acttra = acttra;
            this.disnot = disnot;
            this.ingnot = ingnot;
            this.actnot = actnot;
            this.progressBar1 = progressBar1;

            this.distipolis = distipolis;
            this.intipolis = intipolis;
            this.acttipolis = acttipolis;

            this.error = error;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground starts, so the spinner is visible for
            // the whole background run.
            progressBar1.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        ;

        @Override
        protected void onPostExecute(Void a) {
            // Runs on the UI thread after doInBackground returns, whether the run ended in
            // success, an SQLException or no connection; it redraws every counter with its final
            // value.
            progressBar1.setVisibility(View.GONE);


            //IMPRIMIR TODOS LOS CONTEOS EN SUS TEXTVIEW DE CADA PROCESO
            dismo.setText("En dispositivo: " + String.valueOf(dismocont));
            ingmo.setText("Ingresados: " + String.valueOf(ingmocont));
            actmo.setText("Actualizados: " + String.valueOf(actmocont));

            disven.setText("En dispositivo: " + String.valueOf(disvencont));
            ingven.setText("Ingresados: " + String.valueOf(ingvencont));
            actven.setText("Actualizados: " + String.valueOf(actvencont));

            disemp.setText("En dispositivo: " + String.valueOf(disempcont));
            ingemp.setText("Ingresados: " + String.valueOf(ingempcont));
            actemp.setText("Actualizados: " + String.valueOf(actempcont));

            discuen.setText("En dispositivo: " + String.valueOf(discuencont));
            ingcuen.setText("Ingresados: " + String.valueOf(ingcuencont));
            actcuen.setText("Actualizados: " + String.valueOf(actcuencont));

            distico.setText("En dispositivo: " + String.valueOf(disticocont));
            ingtico.setText("Ingresados: " + String.valueOf(ingticocont));
            actico.setText("Actualizados: " + String.valueOf(acticocont));

            discob.setText("En dispositivo: " + String.valueOf(discobcont));
            ingcob.setText("Ingresados: " + String.valueOf(ingcobcont));
            actcob.setText("Actualizados: " + String.valueOf(actcobcont));

            discli.setText("En dispositivo: " + String.valueOf(disclicont));
            ingcli.setText("Ingresados: " + String.valueOf(ingclicont));
            actcli.setText("Actualizados: " + String.valueOf(actclicont));

            distinot.setText("En dispositivo: " + String.valueOf(distinotcont));
            ingtinot.setText("Ingresados: " + String.valueOf(ingtinotcont));
            actinot.setText("Actualizados: " + String.valueOf(actinotcont));

            disban.setText("En dispositivo: " + String.valueOf(disbancont));
            ingban.setText("Ingresados: " + String.valueOf(ingbancont));
            actban.setText("Actualizados: " + String.valueOf(actbancont));

            distitar.setText("En dispositivo: " + String.valueOf(distitarcont));
            ingtitar.setText("Ingresados: " + String.valueOf(ingtitarcont));
            actitar.setText("Actualizados: " + String.valueOf(actitarcont));

            disrec.setText("En dispositivo: " + String.valueOf(disreccont));
            ingrec.setText("Ingresados: " + String.valueOf(ingreccont));
            actrec.setText("Actualizados: " + String.valueOf(actreccont));

            // mensaje is set by every path of doInBackground before it returns, so this view
            // always shows the outcome of the run.
            error.setText(mensaje);
            error.setVisibility(View.VISIBLE);


            // The same outcome text is shown as a long toast so it is seen even if the message
            // view is scrolled out of sight.
            Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_LONG).show();

        }

        //ASIGNACION DE TAREAS O PROCESOS EN BACKGROUND
        @Override
        protected Void doInBackground(Void... params) {

            // ConexionBD is called first so that CONEX reflects the current server state; only
            // when CONEX equals 1 is the local database opened and any section run.
            Main.ConexionBD();
            if (Main.CONEX == 1) {

                // Two separate helper instances give two writable handles on the same local store;
                // bd serves every section, while bd2 is used only for the FACTURACOBRAR rows in
                // the accounts section.
                final AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
                final SQLiteDatabase bd = admin.getWritableDatabase();

                final AjerureSQLite admin2 = new AjerureSQLite(getApplicationContext());
                final SQLiteDatabase bd2 = admin2.getWritableDatabase();

                try {
                    // ConexionBD is called a second time to get the object used for queries; this
                    // one Statement runs every non-parameterised server query, and its
                    // getConnection() is reused to prepare the parameterised ones.
                    Statement ste = Main.ConexionBD().createStatement();

                    //Moneda
                    disconteo = 0;
                    // These locals are reused by the currency, exchange-rate, company and
                    // received-cheque steps below, each step assigning them fresh values before
                    // use.
                    ContentValues registroMoneda;
                    Cursor conteoMoneda;
                    Cursor fecgraMoneda;
                    ResultSet rs1;
                    // Every section follows the same pattern: count local rows, read the local
                    // max(FECGRA), build the server query, then for each server row update the
                    // local row with the same key or insert it.
                    if (moneda) {
                        registroMoneda = new ContentValues();
                        // COUNT returns exactly one row, so the do-while body runs once and
                        // disconteo ends up holding the number of currencies already on the
                        // device.
                        conteoMoneda = bd.rawQuery("select COUNT(CODMONEDA) from MONEDA", null);
                        if (conteoMoneda.moveToFirst()) {
                            do {
                                disconteo = conteoMoneda.getInt(0);
                            } while (conteoMoneda.moveToNext());
                        }
                        dismocont = disconteo;
                        // max(FECGRA) is null when the local table is empty; that case selects the
                        // full query, otherwise only rows with a newer FECGRA are requested.
                        fecgraMoneda = bd.rawQuery("select max(FECGRA) as ultimo from MONEDA", null);
                        if (fecgraMoneda.moveToFirst()) {
                            do {
                                if (fecgraMoneda.getString(0) == null) {
                                    // A first sync fetches every currency of company 1; the
                                    // incremental query below keeps the same company filter.
                                    Consulta = "SELECT * FROM MONEDA WHERE CODEMPRESA = 1";
                                } else {
                                    // The stored FECGRA is split into its parts with getValorFecha
                                    // and the parts are reassembled into the string literal
                                    // compared against the server's FECGRA.
                                    ano = getValorFecha(fecgraMoneda.getString(0), "a");
                                    mes = getValorFecha(fecgraMoneda.getString(0), "m");
                                    dia = getValorFecha(fecgraMoneda.getString(0), "d");
                                    hora = getValorFecha(fecgraMoneda.getString(0), "h");
                                    Consulta = "SELECT * FROM MONEDA WHERE CODEMPRESA = 1 AND FECGRA>'" + ano + "-" + dia + "-" + mes + " " + hora + "'";
                                }
                            } while (fecgraMoneda.moveToNext());
                        }
                        // The ResultSet comes from the shared Statement; each new executeQuery on
                        // that Statement replaces the previous result, so rows are consumed fully
                        // before the next query runs.
                        rs1 = ste.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        // The same ContentValues is reused for every row; it is safe because each
                        // row puts the same set of keys, so no value from an earlier row survives
                        // into the next insert or update.
                        while (rs1.next()) {
                            registroMoneda.put("CODMONEDA", rs1.getString("CODMONEDA"));
                            registroMoneda.put("CODUSUARIO", rs1.getString("CODUSUARIO"));
                            registroMoneda.put("CODEMPRESA", rs1.getString("CODEMPRESA"));
                            registroMoneda.put("NUMMONEDA", rs1.getString("NUMMONEDA"));
                            registroMoneda.put("DESMONEDA", rs1.getString("DESMONEDA"));
                            registroMoneda.put("SIMBOLO", rs1.getString("SIMBOLO"));
                            registroMoneda.put("FECGRA", rs1.getString("FECGRA"));
                            registroMoneda.put("PRIORIDAD", rs1.getString("PRIORIDAD"));
                            registroMoneda.put("DECIMALES", rs1.getString("DECIMALES"));
                            // Looks for a local row with this currency code; a hit turns the
                            // server row into an update and increments actconteo, a miss into an
                            // insert and increments ingconteo.
                            Cursor moneda2 = bd.rawQuery("select * from MONEDA where CODMONEDA=" + rs1.getString("CODMONEDA"), null);
                            if (moneda2.moveToFirst()) {
                                bd.update("MONEDA", registroMoneda, "CODMONEDA=" + rs1.getString("CODMONEDA"), null);
                                actconteo++;
                            } else {
                                bd.insert("MONEDA", null, registroMoneda);
                                ingconteo++;
                            }
                            moneda2.close();
                        }
                        ingmocont = ingconteo;
                        actmocont = actconteo;
                        conteoMoneda.close();
                        fecgraMoneda.close();
                        // publishProgress makes onProgressUpdate redraw every counter on the UI
                        // thread with the values gathered so far.
                        publishProgress();
                    }
                    disconteo = 0;
                    //Cotizacion
                    if (moneda) {
                        // Exchange rates are synced with the same option as currencies; this step
                        // counts local rows but stores no counts in any display field.
                        registroMoneda = new ContentValues();
                        conteoMoneda = bd.rawQuery("select COUNT(FECHAMOVIMIENTO) from COTIZACION", null);
                        if (conteoMoneda.moveToFirst()) {
                            do {
                                disconteo = conteoMoneda.getInt(0);
                            } while (conteoMoneda.moveToNext());
                        }
                        fecgraMoneda = bd.rawQuery("select max(FECGRA) as ultimo from COTIZACION", null);
                        if (fecgraMoneda.moveToFirst()) {
                            do {
                                if (fecgraMoneda.getString(0) == null) {
                                    // The query is identical in both branches: it always fetches
                                    // company 1's rows for the most recent FECHAMOVIMIENTO on the
                                    // server, whatever the local max(FECGRA) is.
                                    Consulta = "SELECT * FROM COTIZACION WHERE CODEMPRESA = 1 AND FECHAMOVIMIENTO = (SELECT MAX(FECHAMOVIMIENTO) FROM COTIZACION)";
                                } else {
                                    Consulta = "SELECT * FROM COTIZACION WHERE CODEMPRESA = 1 AND FECHAMOVIMIENTO = (SELECT MAX(FECHAMOVIMIENTO) FROM COTIZACION)";
                                }
                            } while (fecgraMoneda.moveToNext());
                        }
                        rs1 = ste.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs1.next()) {
                            registroMoneda.put("FECHAMOVIMIENTO", rs1.getString("FECHAMOVIMIENTO"));
                            registroMoneda.put("CODMONEDA", rs1.getString("CODMONEDA"));
                            registroMoneda.put("CODUSUARIO", rs1.getString("CODUSUARIO"));
                            registroMoneda.put("CODEMPRESA", rs1.getString("CODEMPRESA"));
                            registroMoneda.put("FACTORVENTA", rs1.getString("FACTORVENTA"));
                            registroMoneda.put("FACTORCOBRO", rs1.getString("FACTORCOBRO"));
                            registroMoneda.put("FECGRA", rs1.getString("FECGRA"));
                            // Exchange rates are keyed by currency plus movement date, so a rate
                            // for a new date becomes a new local row while the same date replaces
                            // the existing one.
                            Cursor cursorregistromoneda = bd.rawQuery("select * from COTIZACION where CODMONEDA=" + rs1.getString("CODMONEDA") + " AND FECHAMOVIMIENTO ='" + rs1.getString("FECHAMOVIMIENTO") + "'", null);
                            if (cursorregistromoneda.moveToFirst()) {
                                bd.update("COTIZACION", registroMoneda, "CODMONEDA=" + rs1.getString("CODMONEDA") + " AND FECHAMOVIMIENTO = '" + rs1.getString("FECHAMOVIMIENTO") + "'", null);
                            } else {
                                bd.insert("COTIZACION", null, registroMoneda);
                            }
                            cursorregistromoneda.close();
                        }
                        conteoMoneda.close();
                        fecgraMoneda.close();
                    }
                    disconteo = 0;

                    //Empresa
                    if (empresa) {
                        // Companies are fetched without a company filter, unlike currencies; the
                        // key used for the upsert is CODEMPRESA.
                        registroMoneda = new ContentValues();
                        conteoMoneda = bd.rawQuery("select COUNT(CODEMPRESA) from EMPRESA", null);
                        if (conteoMoneda.moveToFirst()) {
                            do {
                                disconteo = conteoMoneda.getInt(0);
                            } while (conteoMoneda.moveToNext());
                        }
                        disempcont = disconteo;
                        fecgraMoneda = bd.rawQuery("select max(FECGRA) as ultimo from EMPRESA", null);
                        if (fecgraMoneda.moveToFirst()) {
                            do {
                                if (fecgraMoneda.getString(0) == null) {
                                    Consulta = "SELECT * FROM EMPRESA";
                                } else {
                                    ano = getValorFecha(fecgraMoneda.getString(0), "a");
                                    mes = getValorFecha(fecgraMoneda.getString(0), "m");
                                    dia = getValorFecha(fecgraMoneda.getString(0), "d");
                                    hora = getValorFecha(fecgraMoneda.getString(0), "h");
                                    Consulta = "SELECT * FROM EMPRESA WHERE FECGRA>'" + ano + "-" + dia + "-" + mes + " " + hora + "'";
                                }
                            } while (fecgraMoneda.moveToNext());
                        }
                        rs1 = ste.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs1.next()) {
                            registroMoneda.put("CODEMPRESA", rs1.getString("CODEMPRESA"));
                            registroMoneda.put("USUGRA", rs1.getString("USUGRA"));
                            registroMoneda.put("NOMFANTASIA", rs1.getString("NOMFANTASIA"));
                            registroMoneda.put("NOMCONTRIBUYENTE", rs1.getString("NOMCONTRIBUYENTE"));
                            registroMoneda.put("RUCCONTRIBUYENTE", rs1.getString("RUCCONTRIBUYENTE"));
                            registroMoneda.put("DESEMPRESA", rs1.getString("DESEMPRESA"));
                            registroMoneda.put("DIRECCION", rs1.getString("DIRECCION"));
                            registroMoneda.put("TELEFONO", rs1.getString("TELEFONO"));
                            registroMoneda.put("EMAIL", rs1.getString("EMAIL"));
                            registroMoneda.put("NUMREGPATRONAL", rs1.getString("NUMREGPATRONAL"));
                            registroMoneda.put("RETENTOR", rs1.getString("RETENTOR"));
                            registroMoneda.put("NOMREPRESENTANTE", rs1.getString("NOMREPRESENTANTE"));
                            registroMoneda.put("RUCREPRESENTANTE", rs1.getString("RUCREPRESENTANTE"));
                            registroMoneda.put("FECGRA", rs1.getString("FECGRA"));
                            Cursor empresa2 = bd.rawQuery("select * from EMPRESA where CODEMPRESA=" + rs1.getString("CODEMPRESA"), null);
                            if (empresa2.moveToFirst()) {
                                bd.update("EMPRESA", registroMoneda, "CODEMPRESA=" + rs1.getString("CODEMPRESA"), null);
                                actconteo++;
                            } else {
                                bd.insert("EMPRESA", null, registroMoneda);
                                ingconteo++;
                            }
                            empresa2.close();
                        }
                        ingempcont = ingconteo;
                        actempcont = actconteo;
                        conteoMoneda.close();
                        fecgraMoneda.close();
                    }

                    //CHEQUE RECIBIDO/////////////
                    registroMoneda = new ContentValues();
                    Cursor consulta_cheque = bd.rawQuery("SELECT COUNT(NUMCHEQUE) FROM CHEQUERECIBIDO", null);
                    if (consulta_cheque.moveToFirst()) {
                        do {
                            disconteo = consulta_cheque.getInt(0);
                        } while (consulta_cheque.moveToNext());
                    }

                    Cursor fecgra_cheque = bd.rawQuery("SELECT MAX(FECGRA) AS ultimo FROM CHEQUERECIBIDO", null);
                    if (fecgra_cheque.moveToFirst()) {
                        if (fecgra_cheque.getString(0) == null) {
                            // Both branches build the same query, so every server cheque with
                            // SALDOCHEQUE above 0 is requested on each run; the date parts parsed
                            // in the else branch are not used by it.
                            Consulta = "SELECT * FROM CHEQUERECIBIDO WHERE SALDOCHEQUE > 0";
                        }
                        else {
                            ano = getValorFecha(fecgra_cheque.getString(0), "a");
                            mes = getValorFecha(fecgra_cheque.getString(0), "m");
                            dia = getValorFecha(fecgra_cheque.getString(0), "d");
                            hora = getValorFecha(fecgra_cheque.getString(0), "h");
                            Consulta = "SELECT * FROM CHEQUERECIBIDO WHERE SALDOCHEQUE > 0"; }
                    }

                    rs1 = ste.executeQuery(Consulta);
                    ingconteo = 0;
                    actconteo = 0;

                    while (rs1.next()) {
                        registroMoneda.put("NUMCHEQUE", rs1.getString("NUMCHEQUE").trim());
                        registroMoneda.put("CODMONEDA", rs1.getString("CODMONEDA"));
                        registroMoneda.put("CODSUCURSAL", rs1.getString("CODSUCURSAL"));
                        registroMoneda.put("CODBANCO", rs1.getString("CODBANCO"));
                        registroMoneda.put("CODCOBRANZA", rs1.getString("CODCOBRANZA"));
                        registroMoneda.put("COB_CODMONEDA", rs1.getString("COB_CODMONEDA"));
                        registroMoneda.put("CODFORCOBRO", rs1.getString("CODFORCOBRO"));
                        registroMoneda.put("CODESTADO", rs1.getString("CODESTADO"));
                        registroMoneda.put("CODUSUARIO", rs1.getString("CODUSUARIO"));
                        registroMoneda.put("CODEMPRESA", rs1.getString("CODEMPRESA"));
                        registroMoneda.put("FECHAVCTO", rs1.getString("FECHAVCTO"));
                        registroMoneda.put("IMPORTE", rs1.getString("IMPORTE"));
                        registroMoneda.put("COTIZACION1", rs1.getString("COTIZACION1"));
                        registroMoneda.put("COTIZACION2", rs1.getString("COTIZACION2"));
                        registroMoneda.put("FECGRA", rs1.getString("FECGRA"));
                        registroMoneda.put("LIBRADOR", rs1.getString("LIBRADOR"));
                        registroMoneda.put("SALDOCHEQUE", rs1.getString("SALDOCHEQUE"));

                        // The cheque key is the pair NUMCHEQUE plus CODBANCO, passed as bound
                        // arguments; the same pair selects the row to update.
                        Cursor consulta_cheque_recibido = bd.rawQuery("SELECT * FROM CHEQUERECIBIDO WHERE NUMCHEQUE = ? AND CODBANCO = ?", new String[]{rs1.getString("NUMCHEQUE"), rs1.getString("CODBANCO")});

                        if (consulta_cheque_recibido.moveToFirst()) {
                            bd.update("CHEQUERECIBIDO", registroMoneda, "NUMCHEQUE = ? AND CODBANCO = ?", new String[]{rs1.getString("NUMCHEQUE"), rs1.getString("CODBANCO") });
                            actconteo++;
                        }
                        else {
                            bd.insert("CHEQUERECIBIDO", null, registroMoneda);
                            ingconteo++;
                        }
                        consulta_cheque_recibido.close();
                    }
                    consulta_cheque.close();
                    fecgra_cheque.close();


                    //COBRADORES///////////////////
                    disconteo = 0;
                    // These locals are reused by the collectors step and, for rs2, by the
                    // voucher-type and clients steps further down.
                    ContentValues registroCobrador;
                    Cursor conteoCobrador;
                    Cursor fecgraCobrador;
                    ResultSet rs2;
                    if (cobradores) {
                        registroCobrador = new ContentValues();
                        conteoCobrador = bd.rawQuery("select COUNT(CODCOBRADOR) from COBRADOR", null);
                        if (conteoCobrador.moveToFirst()) {
                            do {
                                disconteo = conteoCobrador.getInt(0);
                            } while (conteoCobrador.moveToNext());
                        }
                        discobcont = disconteo;
                        fecgraCobrador = bd.rawQuery("select max(FECGRA) as ultimo from COBRADOR", null);
                        if (fecgraCobrador.moveToFirst()) {
                            do {
                                if (fecgraCobrador.getString(0) == null) {
                                    // RTRIM on the server strips trailing blanks from NUMCOBRADOR
                                    // and DESCOBRADOR before they are stored, so local lookups by
                                    // collector number compare against trimmed text.
                                    Consulta = "SELECT CODCOBRADOR, CODUSUARIO, CODEMPRESA, RTRIM(NUMCOBRADOR) AS NUMCOBRADOR, USUARIO, RTRIM(DESCOBRADOR) AS DESCOBRADOR, FECGRA FROM COBRADOR";
                                } else {
                                    ano = getValorFecha(fecgraCobrador.getString(0), "a");
                                    mes = getValorFecha(fecgraCobrador.getString(0), "m");
                                    dia = getValorFecha(fecgraCobrador.getString(0), "d");
                                    hora = getValorFecha(fecgraCobrador.getString(0), "h");
                                    Consulta = "SELECT CODCOBRADOR, CODUSUARIO, CODEMPRESA, RTRIM(NUMCOBRADOR) AS NUMCOBRADOR, USUARIO, RTRIM(DESCOBRADOR) AS DESCOBRADOR, FECGRA FROM COBRADOR WHERE FECGRA>'" + ano + "-" + dia + "-" + mes + " " + hora + "'";
                                }
                            } while (fecgraCobrador.moveToNext());
                        }
                        rs2 = ste.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs2.next()) {
                            registroCobrador.put("CODCOBRADOR", rs2.getString("CODCOBRADOR"));
                            registroCobrador.put("CODUSUARIO", rs2.getString("CODUSUARIO"));
                            registroCobrador.put("CODEMPRESA", rs2.getString("CODEMPRESA"));
                            registroCobrador.put("NUMCOBRADOR", rs2.getString("NUMCOBRADOR"));
                            registroCobrador.put("USUARIO", rs2.getString("USUARIO"));
                            registroCobrador.put("DESCOBRADOR", rs2.getString("DESCOBRADOR"));
                            registroCobrador.put("FECGRA", rs2.getString("FECGRA"));
                            Cursor cobrador2 = bd.rawQuery("select * from COBRADOR where CODCOBRADOR=" + rs2.getString("CODCOBRADOR"), null);
                            if (cobrador2.moveToFirst()) {
                                bd.update("COBRADOR", registroCobrador, "CODCOBRADOR=" + rs2.getString("CODCOBRADOR"), null);
                                actconteo++;
                            } else {
                                bd.insert("COBRADOR", null, registroCobrador);
                                ingconteo++;
                            }
                            cobrador2.close();

                        }
                        ingcobcont = ingconteo;
                        actcobcont = actconteo;
                        conteoCobrador.close();
                        fecgraCobrador.close();
                        publishProgress();
                    }
                    //CUENTAS POR COBRAR
                    disconteo = 0;
                    ContentValues registroprepdCobrar;
                    ContentValues registroCuenta;
                    Cursor conteoCuentas;
                    Cursor fecgraCuentas;
                    ResultSet rs3;
                    // Accounts receivable: each result row carries one instalment of one sale, and
                    // the step writes the sale to VENTAS and the instalment to FACTURACOBRAR.
                    if (cuentas) {
                        registroprepdCobrar = new ContentValues();
                        registroCuenta = new ContentValues();
                        //Eliminar planillas anteriores a la indicada
                        if (eliminar.equals("1")) {
                            // Looks up the date of the chosen planilla on the server; if the
                            // planilla number is not found, nothing is deleted locally.
                            PreparedStatement psEliminar = ste.getConnection().prepareStatement(
                                    "SELECT FECHAPLANILLA AS FECHAPLANILLA FROM DOCUMENTOSENTREGADOS WHERE NUMEROPLANILLA = ?");
                            psEliminar.setString(1, planilla);
                            ResultSet consultaEliminar = psEliminar.executeQuery();
                            if (consultaEliminar.next()) {
                                String fecplanilla = consultaEliminar.getString("FECHAPLANILLA");
                                // Instalments are deleted before sales because the subquery finds
                                // them through VENTAS; deleting VENTAS first would leave those
                                // FACTURACOBRAR rows unmatched and they would stay on the device.
                                bd.execSQL("DELETE FROM FACTURACOBRAR WHERE CODVENTA IN (SELECT CODVENTA FROM VENTAS WHERE FECHAPLANILLA < '" + fecplanilla + "')");
                                bd.execSQL("DELETE FROM VENTAS WHERE FECHAPLANILLA < '" + fecplanilla + "'");
                            }
                            consultaEliminar.close();
                        }

                        //Traer codigo de cobrador
                        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                        Date date = new Date();
                        // Today's date in dd-MM-yyyy form; it only appears inside the part of the
                        // query text placed between comment markers.
                        fechaplanilla = dateFormat.format(date);
                        // Refreshes codcobrador and, as a side effect, numcobrador, which the
                        // query strings below need before they are built.
                        codcobrador = TraerCobrador();

                        conteoCuentas = bd.rawQuery("SELECT COUNT(CODVENTA) FROM FACTURACOBRAR", null);
                        if (conteoCuentas.moveToFirst()) {
                            do {
                                disconteo = conteoCuentas.getInt(0);
                            } while (conteoCuentas.moveToNext());
                        }
                        discuencont = disconteo;

                        fecgraCuentas = bd.rawQuery("SELECT MAX(FECGRA) AS ultimo FROM FACTURACOBRAR", null);

                        if (fecgraCuentas.moveToFirst()) {
                            if (fecgraCuentas.getString(0) == null) {
                                // The query is the same in both branches. It returns open
                                // instalments (SALDOCUOTA above 0) of sales delivered in the given
                                // planilla to the configured collector, matched by NUMCOBRADOR, or
                                // to a driver matched by NUMCHOFER, ordered by client. TOTAL is
                                // computed on the server as exempt plus taxed plus tax minus
                                // discount, cast to two decimals.
                                Consulta = "SELECT V.CODVENTA, V.NUMVENTA, V.CODCLIENTE, V.CODMONEDA, \n cast((V.TOTALEXENTA + V.TOTALGRAVADA + V.TOTALIVA) - V.TOTALDESCUENTO as decimal(18,2)) AS TOTAL, \n FC.CODNUMEROCUOTA, cast(FC.IMPORTECUOTA as decimal(18,2)) AS IMPORTECUOTA, \n cast(FC.SALDOCUOTA as decimal(18,2)) AS SALDOCUOTA, FC.FECHAVCTO, V.FECHAVENTA, FC.FECGRA, DOCEN.NUMEROPLANILLA,DOCEN.FECHAPLANILLA AS FECHAPLANILLA \n" +
                                        " FROM FACTURACOBRAR FC \n" +
                                        " INNER JOIN VENTAS V ON V.CODVENTA = FC.CODVENTA \n" +
                                        " INNER JOIN DOCUMENTOSENTREGADOS DOCEN ON DOCEN.CODVENTA = V.CODVENTA \n" +
                                        " INNER JOIN CLIENTES C ON C.CODCLIENTE = V.CODCLIENTE \n" +
                                        " WHERE FC.SALDOCUOTA > 0 AND DOCEN.NUMEROPLANILLA = ? \n" +
                                        " AND (DOCEN.CODCOBRADOR = (SELECT c2.CODCOBRADOR FROM dbo.COBRADOR c2 WHERE c2.NUMCOBRADOR = '" + numcobrador + "') OR " +
                                        "DOCEN.CODCHOFER = (SELECT c2.CODCHOFER FROM dbo.CHOFERES c2 WHERE c2.NUMCHOFER = '" + numcobrador + "') ) " +
                                        "ORDER BY V.CODCLIENTE \n" +
                                        "/* AND V.CODVENTA IN (SELECT DE.CODVENTA \n" +
                                        " FROM DOCUMENTOSENTREGADOS DE \n" +
                                        " JOIN FACTURACOBRAR FC ON FC.CODVENTA = DE.CODVENTA \n" +
                                        " JOIN VENTAS V ON V.CODVENTA = DE.CODVENTA \n" +
                                        " JOIN CLIENTES C ON C.CODCLIENTE = V.CODCLIENTE \n" +
                                        " WHERE FC.SALDOCUOTA > 0  \n" +
                                        " /*AND DE.FECHAPLANILLA >= '" + fechaplanilla + "'*/ " +
                                        " AND (DE.CODCOBRADOR = " + codcobrador + " OR DE.CODCHOFER = " + codcobrador + " ) \n" +
                                        " AND DE.NUMEROPLANILLA = DOCEN.NUMEROPLANILLA \n" +
                                        " GROUP BY DE.CODVENTA) ORDER BY V.CODCLIENTE*/";

                            } else {
                                Consulta = "SELECT V.CODVENTA, V.NUMVENTA, V.CODCLIENTE, V.CODMONEDA, \n cast((V.TOTALEXENTA + V.TOTALGRAVADA + V.TOTALIVA) - V.TOTALDESCUENTO as decimal(18,2)) AS TOTAL, \n FC.CODNUMEROCUOTA, cast(FC.IMPORTECUOTA as decimal(18,2)) AS IMPORTECUOTA, \n cast(FC.SALDOCUOTA as decimal(18,2)) AS SALDOCUOTA, FC.FECHAVCTO, V.FECHAVENTA, FC.FECGRA, DOCEN.NUMEROPLANILLA, DOCEN.FECHAPLANILLA AS FECHAPLANILLA \n" +
                                        " FROM FACTURACOBRAR FC \n" +
                                        " INNER JOIN VENTAS V ON V.CODVENTA = FC.CODVENTA \n" +
                                        " INNER JOIN DOCUMENTOSENTREGADOS DOCEN ON DOCEN.CODVENTA = V.CODVENTA \n" +
                                        " INNER JOIN CLIENTES C ON C.CODCLIENTE = V.CODCLIENTE \n" +
                                        " WHERE FC.SALDOCUOTA > 0 AND DOCEN.NUMEROPLANILLA = ? \n" +
                                        " AND (DOCEN.CODCOBRADOR = (SELECT c2.CODCOBRADOR FROM dbo.COBRADOR c2 WHERE c2.NUMCOBRADOR = '" + numcobrador + "') OR " +
                                        "DOCEN.CODCHOFER = (SELECT c2.CODCHOFER FROM dbo.CHOFERES c2 WHERE c2.NUMCHOFER = '" + numcobrador + "') ) " +
                                        "ORDER BY V.CODCLIENTE \n" +
                                        "/* AND V.CODVENTA IN (SELECT DE.CODVENTA \n" +
                                        " FROM DOCUMENTOSENTREGADOS DE \n" +
                                        " JOIN FACTURACOBRAR FC ON FC.CODVENTA = DE.CODVENTA \n" +
                                        " JOIN VENTAS V ON V.CODVENTA = DE.CODVENTA \n" +
                                        " JOIN CLIENTES C ON C.CODCLIENTE = V.CODCLIENTE \n" +
                                        " WHERE FC.SALDOCUOTA > 0  \n" +
                                        " /*AND DE.FECHAPLANILLA >= '" + fechaplanilla + "'*/ " +
                                        " AND (DE.CODCOBRADOR = " + codcobrador + " OR DE.CODCHOFER = " + codcobrador + " ) \n" +
                                        " AND DE.NUMEROPLANILLA = DOCEN.NUMEROPLANILLA \n" +
                                        " GROUP BY DE.CODVENTA) ORDER BY V.CODCLIENTE*/";
                            }
                        }
                        // Only one active ? is in the query, so planilla is bound as parameter 1;
                        // the server connection behind the shared Statement prepares it.
                        PreparedStatement psCuentas = ste.getConnection().prepareStatement(Consulta);
                        psCuentas.setString(1, planilla);
                        rs3 = psCuentas.executeQuery();
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs3.next()) {

                            // The VENTAS record is rebuilt from every instalment row; for a sale
                            // with three instalments the first row inserts it and the next two
                            // update it with the same values.
                            registroCuenta.put("CODVENTA", rs3.getString("CODVENTA"));
                            registroCuenta.put("NUMVENTA", rs3.getString("NUMVENTA"));
                            registroCuenta.put("CODCLIENTE", rs3.getString("CODCLIENTE"));
                            registroCuenta.put("CODMONEDA", rs3.getString("CODMONEDA"));
                            registroCuenta.put("TOTAL", rs3.getString("TOTAL"));
                            registroCuenta.put("NROPLANILLA", rs3.getString("NUMEROPLANILLA"));
                            // The local VENTAS FECGRA takes the sale date, while the FACTURACOBRAR
                            // row below keeps the instalment's own FECGRA.
                            registroCuenta.put("FECGRA", rs3.getString("FECHAVENTA"));
                            registroCuenta.put("FECHAPLANILLA",rs3.getString("FECHAPLANILLA"));

                            registroprepdCobrar.put("CODNUMEROCUOTA", rs3.getString("CODNUMEROCUOTA"));
                            registroprepdCobrar.put("CODVENTA", rs3.getString("CODVENTA"));
                            registroprepdCobrar.put("IMPORTECUOTA", rs3.getString("IMPORTECUOTA"));
                            registroprepdCobrar.put("SALDOCUOTA", rs3.getString("SALDOCUOTA"));
                            registroprepdCobrar.put("FECHAVCTO", rs3.getString("FECHAVCTO"));
                            registroprepdCobrar.put("FECGRA", rs3.getString("FECGRA"));

                            Cursor ventas = bd.rawQuery("select * from VENTAS where CODVENTA=" + rs3.getString("CODVENTA"), null);
                            if (ventas.moveToFirst()) {
                                bd.update("VENTAS", registroCuenta, "CODVENTA=" + rs3.getString("CODVENTA"), null);

                            } else {
                                bd.insert("VENTAS", null, registroCuenta);
                            }
                            ventas.close();

                            // Instalments are keyed by sale plus instalment number and written
                            // through bd2; only this part moves the inserted and updated counters,
                            // so the counts shown are instalments, not sales.
                            Cursor prepdCobrar = bd2.rawQuery("select * from FACTURACOBRAR where CODVENTA=" + rs3.getString("CODVENTA") + " AND CODNUMEROCUOTA ="
                                    + rs3.getString("CODNUMEROCUOTA"), null);
                            if (prepdCobrar.moveToFirst()) {
                                bd2.update("FACTURACOBRAR", registroprepdCobrar, "CODVENTA = " + rs3.getString("CODVENTA") + " AND CODNUMEROCUOTA = " + rs3.getString("CODNUMEROCUOTA"), null);
                                actconteo++;
                            } else {
                                bd2.insert("FACTURACOBRAR", null, registroprepdCobrar);
                                ingconteo++; }
                            prepdCobrar.close();
                        }
                        // Example: three sales of two instalments each yield six rows; on an empty
                        // device ingcuencont becomes 6 and actcuencont 0.
                        ingcuencont = ingconteo;
                        actcuencont = actconteo;
                        conteoCuentas.close();
                        fecgraCuentas.close();
                        publishProgress();
                    }

                    ContentValues registroTipoComprobante;
                    Cursor conteoTipoComprobante;
                    Cursor fecgraTipoComprobante;
                    disconteo = 0;
                    //TIPO COMPROBANTE
                    if (comprobantes) {
                        // Voucher types are replaced on every run rather than merged.
                        registroTipoComprobante = new ContentValues();
                        conteoTipoComprobante = bd.rawQuery("select COUNT(CODCOMPROBANTE) from TIPOCOMPROBANTE", null);
                        if (conteoTipoComprobante.moveToFirst()) {
                            do {
                                disconteo = conteoTipoComprobante.getInt(0);
                            } while (conteoTipoComprobante.moveToNext());
                        }
                        disticocont = disconteo;
                        // The table is emptied right after its count is taken, so the max(FECGRA)
                        // read next is null and the full query is chosen; every server row is then
                        // inserted.
                        bd.delete("TIPOCOMPROBANTE", null, null);
                        fecgraTipoComprobante = bd.rawQuery("select max(FECGRA) as ultimo from TIPOCOMPROBANTE", null);
                        if (fecgraTipoComprobante.moveToFirst()) {
                            do {
                                if (fecgraTipoComprobante.getString(0) == null) {
                                    Consulta = "SELECT * FROM TIPOCOMPROBANTE";
                                } else {
                                    ano = getValorFecha(fecgraTipoComprobante.getString(0), "a");
                                    mes = getValorFecha(fecgraTipoComprobante.getString(0), "m");
                                    dia = getValorFecha(fecgraTipoComprobante.getString(0), "d");
                                    hora = getValorFecha(fecgraTipoComprobante.getString(0), "h");
                                    Consulta = "SELECT * FROM TIPOCOMPROBANTE WHERE FECGRA>'" + ano + "-" + dia + "-" + mes + " " + hora + "'";
                                }
                            } while (fecgraTipoComprobante.moveToNext());
                        }
                        rs2 = ste.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs2.next()) {
                            registroTipoComprobante.put("CODCOMPROBANTE", rs2.getString("CODCOMPROBANTE"));
                            registroTipoComprobante.put("CODUSUARIO", rs2.getString("CODUSUARIO"));
                            registroTipoComprobante.put("CODEMPRESA", rs2.getString("CODEMPRESA"));
                            registroTipoComprobante.put("NUMTIPOCOMPRO", rs2.getString("NUMTIPOCOMPRO"));
                            registroTipoComprobante.put("DESCOMPROBANTE", rs2.getString("DESCOMPROBANTE"));
                            registroTipoComprobante.put("FECGRA", rs2.getString("FECGRA"));
                            Cursor tipocomprobante2 = bd.rawQuery("select * from TIPOCOMPROBANTE where CODCOMPROBANTE=" + rs2.getString("CODCOMPROBANTE"), null);
                            if (tipocomprobante2.moveToFirst()) {
                                bd.update("TIPOCOMPROBANTE", registroTipoComprobante, "CODCOMPROBANTE=" + rs2.getString("CODCOMPROBANTE"), null);
                                actconteo++;
                            } else {
                                bd.insert("TIPOCOMPROBANTE", null, registroTipoComprobante);
                                ingconteo++;
                            }
                            tipocomprobante2.close();
                        }
                        ingticocont = ingconteo;
                        acticocont = actconteo;
                        conteoTipoComprobante.close();
                        fecgraTipoComprobante.close();
                        publishProgress();
                    }
                    disconteo = 0;

                    disconteo = 0;
                    //Clientes
                    ContentValues registroCliente;
                    Cursor conteoCliente;
                    Cursor fecgraCliente;
                    if (clientes) {
                        // Clients are limited to those with open instalments in the given planilla
                        // for the configured collector or driver, the same scope as the accounts
                        // step.
                        registroCliente = new ContentValues();
                        //Traer codigo de cobrador
                        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                        Date date = new Date();
                        fechaplanilla = dateFormat.format(date);
                        // Refreshes numcobrador so the client query is built with the current
                        // configured collector even when the accounts step did not run.
                        codcobrador = TraerCobrador();

                        conteoCliente = bd.rawQuery("select COUNT(CODCLIENTE) from CLIENTES", null);

                        if (conteoCliente.moveToFirst()) {
                            do {
                                disconteo = conteoCliente.getInt(0);
                            } while (conteoCliente.moveToNext());
                        }

                        disclicont = disconteo;

                        // The date read here comes from FACTURACOBRAR, not CLIENTES, and only
                        // chooses between two branches that build the same query.
                        fecgraCliente = bd.rawQuery("select max(FECGRA) as ultimo from FACTURACOBRAR", null);

                        if (fecgraCliente.moveToFirst()) {
                            if (fecgraCliente.getString(0) == null) {
                                Consulta = "SELECT * FROM CLIENTES WHERE CODCLIENTE IN (SELECT C.CODCLIENTE \n" +
                                        "  FROM DOCUMENTOSENTREGADOS DE \n" +
                                        "  JOIN FACTURACOBRAR FC ON FC.CODVENTA = DE.CODVENTA \n" +
                                        "  JOIN VENTAS V ON V.CODVENTA = DE.CODVENTA \n" +
                                        "  JOIN CLIENTES C ON C.CODCLIENTE = V.CODCLIENTE \n" +
                                        "  WHERE FC.SALDOCUOTA > 0  \n" +
                                        "  /*AND DE.FECHAPLANILLA >= '" + fechaplanilla + "'*/ " +
                                        "AND (DE.CODCOBRADOR = (SELECT c2.CODCOBRADOR FROM dbo.COBRADOR c2 WHERE c2.NUMCOBRADOR = '" + numcobrador + "') OR " +
                                        "DE.CODCHOFER = (SELECT c2.CODCHOFER FROM dbo.CHOFERES c2 WHERE c2.NUMCHOFER = '" + numcobrador + "')  ) \n" +
                                        "  AND DE.NUMEROPLANILLA = ? \n" +
                                        "  GROUP BY C.CODCLIENTE)";
                            } else {
                                Consulta = "SELECT * FROM CLIENTES WHERE CODCLIENTE IN (SELECT C.CODCLIENTE \n" +
                                        "  FROM DOCUMENTOSENTREGADOS DE \n" +
                                        "  JOIN FACTURACOBRAR FC ON FC.CODVENTA = DE.CODVENTA \n" +
                                        "  JOIN VENTAS V ON V.CODVENTA = DE.CODVENTA \n" +
                                        "  JOIN CLIENTES C ON C.CODCLIENTE = V.CODCLIENTE \n" +
                                        "  WHERE FC.SALDOCUOTA > 0  \n" +
                                        "  /*AND DE.FECHAPLANILLA >= '" + fechaplanilla + "'*/ " +
                                        "AND (DE.CODCOBRADOR = (SELECT c2.CODCOBRADOR FROM dbo.COBRADOR c2 WHERE c2.NUMCOBRADOR = '" + numcobrador + "') OR " +
                                        "DE.CODCHOFER = (SELECT c2.CODCHOFER FROM dbo.CHOFERES c2 WHERE c2.NUMCHOFER = '" + numcobrador + "') ) \n" +
                                        "  AND DE.NUMEROPLANILLA = ? \n" +
                                        "  GROUP BY C.CODCLIENTE)";
                            }

                        }

                        // planilla is bound as the only active parameter, matching
                        // DE.NUMEROPLANILLA in the subquery that collects the client codes.
                        PreparedStatement psClientes = ste.getConnection().prepareStatement(Consulta);
                        psClientes.setString(1, planilla);
                        rs2 = psClientes.executeQuery();
                        ingconteo = 0;
                        actconteo = 0;

                        while (rs2.next()) {
                            registroCliente.put("CODCLIENTE", rs2.getString("CODCLIENTE"));
                            registroCliente.put("CODUSUARIO", rs2.getString("CODUSUARIO"));
                            registroCliente.put("CODEMPRESA", rs2.getString("CODEMPRESA"));
                            registroCliente.put("CODPLANCUENTA", rs2.getString("CODPLANCUENTA"));
                            registroCliente.put("CODZONA", rs2.getString("CODZONA"));
                            registroCliente.put("CODCOBRADOR", rs2.getString("CODCOBRADOR"));
                            registroCliente.put("CODVENDEDOR", rs2.getString("CODVENDEDOR"));
                            registroCliente.put("CODTIPOCLIENTE", rs2.getString("CODTIPOCLIENTE"));
                            registroCliente.put("NUMCLIENTE", rs2.getString("NUMCLIENTE"));
                            registroCliente.put("NOMBRE", rs2.getString("NOMBRE"));
                            registroCliente.put("APELLIDO", rs2.getString("APELLIDO"));
                            registroCliente.put("NUMCEDULA", rs2.getString("NUMCEDULA"));
                            registroCliente.put("RUC", rs2.getString("RUC"));
                            registroCliente.put("DIRECCION", rs2.getString("DIRECCION"));
                            registroCliente.put("TELEFONO", rs2.getString("TELEFONO"));
                            registroCliente.put("CELULAR", rs2.getString("CELULAR"));
                            registroCliente.put("FAX", rs2.getString("FAX"));
                            registroCliente.put("EMAIL", rs2.getString("EMAIL"));
                            registroCliente.put("WEB", rs2.getString("WEB"));
                            registroCliente.put("LIMCREDITO", rs2.getString("LIMCREDITO"));
                            registroCliente.put("FECHAINGRESO", rs2.getString("FECHAINGRESO"));
                            registroCliente.put("FECGRA", rs2.getString("FECGRA"));
                            registroCliente.put("PORCENTAJE", rs2.getString("PORCENTAJE"));
                            registroCliente.put("OBSERVACION", rs2.getString("OBSERVACION"));
                            registroCliente.put("DIASVENCIMIENTO", rs2.getString("DIASVENCIMIENTO"));
                            registroCliente.put("CONDICIONVENTA", rs2.getString("CONDICIONVENTA"));
                            registroCliente.put("DIRENVIO", rs2.getString("DIRENVIO"));
                            registroCliente.put("CLIENTEEXENTO", rs2.getString("CLIENTEEXENTO"));
                            registroCliente.put("GPS_LATITUD", rs2.getString("GPS_LATITUD"));
                            registroCliente.put("GPS_LONGITUD", rs2.getString("GPS_LONGITUD"));
                            registroCliente.put("FECGRACENSO", rs2.getString("FECGRACENSO"));
                            registroCliente.put("ESTADOCLIENTE", rs2.getString("ESTADOCLIENTE"));

                            // Clients are keyed by CODCLIENTE; a client already on the device is
                            // overwritten with the server's values, including location and status
                            // fields.
                            Cursor cliente = bd.rawQuery("select * from CLIENTES where CODCLIENTE=" + rs2.getString("CODCLIENTE"), null);
                            if (cliente.moveToFirst()) {
                                bd.update("CLIENTES", registroCliente, "CODCLIENTE=" + rs2.getString("CODCLIENTE"), null);
                                actconteo++;
                            } else {
                                bd.insert("CLIENTES", null, registroCliente);
                                ingconteo++;
                            }
                            cliente.close();
                        }
                        ingclicont = ingconteo;
                        actclicont = actconteo;
                        conteoCliente.close();
                        fecgraCliente.close();
                        publishProgress();
                    }

                    //Tipos de Clientes
                    disconteo = 0;
                    ContentValues registroTipoCliente;
                    Cursor conteoTipoCliente;
                    Cursor fecgraTipoCliente;
                    // This step runs only when tipos_cliente is true; its counts go to the
                    // disticli/ingticli/acticli fields.
                    if (tipos_cliente) {
                        registroTipoCliente = new ContentValues();
                        conteoTipoCliente = bd.rawQuery("select COUNT(CODTIPOCLIENTE) from TIPOCLIENTE", null);
                        if (conteoTipoCliente.moveToFirst()) {
                            do {
                                disconteo = conteoTipoCliente.getInt(0);
                            } while (conteoTipoCliente.moveToNext());
                        }
                        disticlicont = disconteo;
                        fecgraTipoCliente = bd.rawQuery("select max(FECGRA) as ultimo from TIPOCLIENTE", null);
                        if (fecgraTipoCliente.moveToFirst()) {
                            do {
                                if (fecgraTipoCliente.getString(0) == null) {
                                    Consulta = "SELECT * FROM TIPOCLIENTE";
                                } else {
                                    ano = getValorFecha(fecgraTipoCliente.getString(0), "a");
                                    mes = getValorFecha(fecgraTipoCliente.getString(0), "m");
                                    dia = getValorFecha(fecgraTipoCliente.getString(0), "d");
                                    hora = getValorFecha(fecgraTipoCliente.getString(0), "h");
                                    Consulta = "SELECT * FROM TIPOCLIENTE WHERE FECGRA>'" + ano + "-" + dia + "-" + mes + " " + hora + "'";
                                }
                            } while (fecgraTipoCliente.moveToNext());
                        }
                        // rs3 is reused here; the accounts ResultSet it held before is no longer
                        // read.
                        rs3 = ste.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs3.next()) {
                            registroTipoCliente.put("CODTIPOCLIENTE", rs3.getString("CODTIPOCLIENTE"));
                            registroTipoCliente.put("CODUSUARIO", rs3.getString("CODUSUARIO"));
                            registroTipoCliente.put("CODEMPRESA", rs3.getString("CODEMPRESA"));
                            registroTipoCliente.put("NUMTIPOCLIENTE", rs3.getString("NUMTIPOCLIENTE"));
                            registroTipoCliente.put("DESTIPOCLIENTE", rs3.getString("DESTIPOCLIENTE"));
                            registroTipoCliente.put("FECGRA", rs3.getString("FECGRA"));
                            registroTipoCliente.put("RUC", rs3.getString("RUC"));
                            registroTipoCliente.put("DIRECCION", rs3.getString("DIRECCION"));
                            registroTipoCliente.put("TELEFONO", rs3.getString("TELEFONO"));
                            Cursor tipocliente2 = bd.rawQuery("select * from TIPOCLIENTE where CODTIPOCLIENTE=" + rs3.getString("CODTIPOCLIENTE"), null);
                            if (tipocliente2.moveToFirst()) {
                                bd.update("TIPOCLIENTE", registroTipoCliente, "CODTIPOCLIENTE=" + rs3.getString("CODTIPOCLIENTE"), null);
                                actconteo++;
                            } else {
                                bd.insert("TIPOCLIENTE", null, registroTipoCliente);
                                ingconteo++;
                            }
                            tipocliente2.close();
                        }
                        ingticlicont = ingconteo;
                        acticlicont = actconteo;
                        conteoTipoCliente.close();
                        fecgraTipoCliente.close();
                        publishProgress();
                    }
                    disconteo = 0;
                    //Tipos de notificacion
                    ContentValues registroTipoNotificacion;
                    Cursor conteoTipoNotificacion;
                    Cursor fecgraTipoNotificacion;
                    // Notification types follow the same incremental upsert pattern, keyed by
                    // CODTIPONOTIFICACION.
                    if (tipos_notificacion) {
                        registroTipoNotificacion = new ContentValues();
                        conteoTipoNotificacion = bd.rawQuery("select COUNT(CODTIPONOTIFICACION) from TIPONOTIFICACION", null);
                        if (conteoTipoNotificacion.moveToFirst()) {
                            do {
                                disconteo = conteoTipoNotificacion.getInt(0);
                            } while (conteoTipoNotificacion.moveToNext());
                        }
                        distinotcont = disconteo;
                        fecgraTipoNotificacion = bd.rawQuery("select max(FECGRA) as ultimo from TIPONOTIFICACION", null);
                        if (fecgraTipoNotificacion.moveToFirst()) {
                            do {
                                if (fecgraTipoNotificacion.getString(0) == null) {
                                    Consulta = "SELECT * FROM TIPONOTIFICACION";
                                } else {
                                    ano = getValorFecha(fecgraTipoNotificacion.getString(0), "a");
                                    mes = getValorFecha(fecgraTipoNotificacion.getString(0), "m");
                                    dia = getValorFecha(fecgraTipoNotificacion.getString(0), "d");
                                    hora = getValorFecha(fecgraTipoNotificacion.getString(0), "h");
                                    Consulta = "SELECT * FROM TIPONOTIFICACION WHERE FECGRA>'" + ano + "-" + dia + "-" + mes + " " + hora + "'";
                                }
                            } while (fecgraTipoNotificacion.moveToNext());
                        }
                        rs3 = ste.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs3.next()) {
                            registroTipoNotificacion.put("CODTIPONOTIFICACION", rs3.getString("CODTIPONOTIFICACION"));
                            registroTipoNotificacion.put("CODUSUARIO", rs3.getString("CODUSUARIO"));
                            registroTipoNotificacion.put("CODEMPRESA", rs3.getString("CODEMPRESA"));
                            registroTipoNotificacion.put("NUMTIPONOTIFICACION", rs3.getString("NUMTIPONOTIFICACION"));
                            registroTipoNotificacion.put("DESTIPONOTIFICACION", rs3.getString("DESTIPONOTIFICACION"));
                            registroTipoNotificacion.put("FECGRA", rs3.getString("FECGRA"));
                            Cursor tiponotificacion2 = bd.rawQuery("select * from TIPONOTIFICACION where CODTIPONOTIFICACION="
                                    + rs3.getString("CODTIPONOTIFICACION"), null);
                            if (tiponotificacion2.moveToFirst()) {
                                bd.update("TIPONOTIFICACION", registroTipoNotificacion, "CODTIPONOTIFICACION="
                                        + rs3.getString("CODTIPONOTIFICACION"), null);
                                actconteo++;
                            } else {
                                bd.insert("TIPONOTIFICACION", null, registroTipoNotificacion);
                                ingconteo++;
                            }
                            tiponotificacion2.close();
                        }
                        ingtinotcont = ingconteo;
                        actinotcont = actconteo;
                        conteoTipoNotificacion.close();
                        fecgraTipoNotificacion.close();
                        publishProgress();
                    }
                    //Bancos
                    disconteo = 0;
                    ContentValues registroBancos;
                    Cursor conteoBancos;
                    Cursor fecgraBancos;
                    // Banks follow the same pattern, keyed by CODBANCO; the bank name is trimmed
                    // before it is stored.
                    if (bancos) {
                        registroBancos = new ContentValues();
                        conteoBancos = bd.rawQuery("select COUNT(CODBANCO) from BANCO", null);
                        if (conteoBancos.moveToFirst()) {
                            do {
                                disconteo = conteoBancos.getInt(0);
                            } while (conteoBancos.moveToNext());
                        }
                        disbancont = disconteo;
                        fecgraBancos = bd.rawQuery("select max(FECGRA) as ultimo from BANCO", null);
                        if (fecgraBancos.moveToFirst()) {
                            do {
                                if (fecgraBancos.getString(0) == null) {
                                    Consulta = "SELECT * FROM BANCO";
                                } else {
                                    ano = getValorFecha(fecgraBancos.getString(0), "a");
                                    mes = getValorFecha(fecgraBancos.getString(0), "m");
                                    dia = getValorFecha(fecgraBancos.getString(0), "d");
                                    hora = getValorFecha(fecgraBancos.getString(0), "h");
                                    Consulta = "SELECT * FROM BANCO WHERE FECGRA>'" + ano + "-" + dia + "-" + mes + " " + hora + "'";
                                }
                            } while (fecgraBancos.moveToNext());
                        }
                        rs3 = ste.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs3.next()) {
                            registroBancos.put("CODBANCO", rs3.getString("CODBANCO"));
                            registroBancos.put("CODUSUARIO", rs3.getString("CODUSUARIO"));
                            registroBancos.put("CODEMPRESA", rs3.getString("CODEMPRESA"));
                            registroBancos.put("NUMBANCO", rs3.getString("NUMBANCO"));
                            registroBancos.put("DESBANCO", rs3.getString("DESBANCO").trim());
                            registroBancos.put("DIRECCION", rs3.getString("DIRECCION"));
                            registroBancos.put("TELEFONO", rs3.getString("TELEFONO"));
                            registroBancos.put("WEB", rs3.getString("WEB"));
                            registroBancos.put("EMAIL", rs3.getString("EMAIL"));
                            registroBancos.put("FECGRA", rs3.getString("FECGRA"));
                            Cursor banco2 = bd.rawQuery("select * from BANCO where CODBANCO=" + rs3.getString("CODBANCO"), null);
                            if (banco2.moveToFirst()) {
                                bd.update("BANCO", registroBancos, "CODBANCO=" + rs3.getString("CODBANCO"), null);
                                actconteo++;
                            } else {
                                bd.insert("BANCO", null, registroBancos);
                                ingconteo++;
                            }
                            banco2.close();
                        }
                        ingbancont = ingconteo;
                        actbancont = actconteo;
                        conteoBancos.close();
                        fecgraBancos.close();
                        publishProgress();
                    }

                    //Tipos de Tarjetas
                    disconteo = 0;
                    ContentValues registroTipoTarjeta;
                    Cursor conteoTipoTarjeta;
                    Cursor fecgraTipoTarjeta;
                    // Card types follow the same pattern, keyed by CODTARJETA.
                    if (tarjetas) {
                        registroTipoTarjeta = new ContentValues();
                        conteoTipoTarjeta = bd.rawQuery("select COUNT(CODTARJETA) from TIPOTARJETA", null);
                        if (conteoTipoTarjeta.moveToFirst()) {
                            do {
                                disconteo = conteoTipoTarjeta.getInt(0);
                            } while (conteoTipoTarjeta.moveToNext());
                        }
                        distitarcont = disconteo;
                        fecgraTipoTarjeta = bd.rawQuery("select max(FECGRA) as ultimo from TIPOTARJETA", null);
                        if (fecgraTipoTarjeta.moveToFirst()) {
                            do {
                                if (fecgraTipoTarjeta.getString(0) == null) {
                                    Consulta = "SELECT * FROM TIPOTARJETA";
                                } else {
                                    ano = getValorFecha(fecgraTipoTarjeta.getString(0), "a");
                                    mes = getValorFecha(fecgraTipoTarjeta.getString(0), "m");
                                    dia = getValorFecha(fecgraTipoTarjeta.getString(0), "d");
                                    hora = getValorFecha(fecgraTipoTarjeta.getString(0), "h");
                                    Consulta = "SELECT * FROM TIPOTARJETA WHERE FECGRA>'" + ano + "-" + dia + "-" + mes + " " + hora + "'";
                                }
                            } while (fecgraTipoTarjeta.moveToNext());
                        }
                        rs3 = ste.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs3.next()) {
                            registroTipoTarjeta.put("CODTARJETA", rs3.getString("CODTARJETA"));
                            registroTipoTarjeta.put("CODUSUARIO", rs3.getString("CODUSUARIO"));
                            registroTipoTarjeta.put("CODEMPRESA", rs3.getString("CODEMPRESA"));
                            registroTipoTarjeta.put("NUMTIPOTARJE", rs3.getString("NUMTIPOTARJE"));
                            registroTipoTarjeta.put("DESTARJETA", rs3.getString("DESTARJETA"));
                            registroTipoTarjeta.put("FECGRA", rs3.getString("FECGRA"));
                            Cursor tipotarjeta2 = bd.rawQuery("select * from TIPOTARJETA where CODTARJETA=" + rs3.getString("CODTARJETA"), null);
                            if (tipotarjeta2.moveToFirst()) {
                                bd.update("TIPOTARJETA", registroTipoTarjeta, "CODTARJETA=" + rs3.getString("CODTARJETA"), null);
                                actconteo++;
                            } else {
                                bd.insert("TIPOTARJETA", null, registroTipoTarjeta);
                                ingconteo++;
                            }
                            tipotarjeta2.close();
                        }
                        ingtitarcont = ingconteo;
                        actitarcont = actconteo;
                        conteoTipoTarjeta.close();
                        fecgraTipoTarjeta.close();
                        publishProgress();
                    }

                    //FORMA DE COBRO
                    disconteo = 0;
                    ContentValues formacobro;
                    Cursor conteoFormaCobro;
                    Cursor fecgraFormaCobro;
                    // Collection methods are synced from TIPOFORMACOBRO and keyed by CODFORCOBRO;
                    // their counts are stored in the dispro/ingpro/actpro fields.
                    if (formadecobro) {
                        formacobro = new ContentValues();
                        conteoFormaCobro = bd.rawQuery("select COUNT(CODFORCOBRO) from TIPOFORMACOBRO", null);
                        if (conteoFormaCobro.moveToFirst()) {
                            do {
                                disconteo = conteoFormaCobro.getInt(0);
                            } while (conteoFormaCobro.moveToNext());
                        }
                        disprocont = disconteo;
                        fecgraFormaCobro = bd.rawQuery("select max(FECGRA) as ultimo from TIPOFORMACOBRO", null);
                        if (fecgraFormaCobro.moveToFirst()) {
                            do {
                                if (fecgraFormaCobro.getString(0) == null) {
                                    Consulta = "SELECT * FROM TIPOFORMACOBRO";
                                } else {
                                    ano = getValorFecha(fecgraFormaCobro.getString(0), "a");
                                    mes = getValorFecha(fecgraFormaCobro.getString(0), "m");
                                    dia = getValorFecha(fecgraFormaCobro.getString(0), "d");
                                    hora = getValorFecha(fecgraFormaCobro.getString(0), "h");
                                    Consulta = "SELECT * FROM TIPOFORMACOBRO WHERE  FECGRA>'" + ano + "-" + dia + "-" + mes + " " + hora + "'";
                                }
                            } while (fecgraFormaCobro.moveToNext());
                        }
                        rs3 = ste.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;
                        while (rs3.next()) {
                            formacobro.put("CODFORCOBRO", rs3.getString("CODFORCOBRO"));
                            formacobro.put("CODUSUARIO", rs3.getString("CODUSUARIO"));
                            formacobro.put("CODEMPRESA", rs3.getString("CODEMPRESA"));
                            formacobro.put("NUMFORCOBRO", rs3.getString("NUMFORCOBRO"));
                            formacobro.put("DESFORCOBRO", rs3.getString("DESFORCOBRO"));
                            formacobro.put("FECGRA", rs3.getString("FECGRA"));
                            Cursor formacobro2 = bd.rawQuery("select * from TIPOFORMACOBRO where CODFORCOBRO =" + rs3.getString("CODFORCOBRO"), null);
                            if (formacobro2.moveToFirst()) {
                                bd.update("TIPOFORMACOBRO", formacobro, "CODFORCOBRO=" + rs3.getString("CODFORCOBRO"), null);
                                actconteo++;
                            } else {
                                bd.insert("TIPOFORMACOBRO", null, formacobro);
                                ingconteo++;
                            }
                            formacobro2.close();
                        }
                        ingprocont = ingconteo;
                        actprocont = actconteo;
                        conteoFormaCobro.close();
                        fecgraFormaCobro.close();
                        publishProgress();
                    }

                    disconteo = 0;
                    //RANGOS DE RECIBOS
                    ContentValues rangoRecibo;
                    Cursor conteoRecibo;
                    Cursor fecgraRecibo;
                    // rangos is set to true in onCreate, so this step is entered on every run; the
                    // check below decides whether it actually contacts the server.
                    if (rangos) {
                        // The collector code is read fresh because the local receipt ranges are
                        // filtered by it.
                        codcobrador = TraerCobrador();
                        rangoRecibo = new ContentValues();
                        // Counts only the ranges of the configured collector; the while loop reads
                        // the single COUNT row.
                        conteoRecibo = bd.rawQuery("select COUNT(CODCOBRADOR) from NUMERORECIBO WHERE CODCOBRADOR = " + codcobrador, null);
                        while (conteoRecibo.moveToNext()) {
                            disconteo = conteoRecibo.getInt(0);
                        }
                        disreccont = disconteo;
                        // max(FECGRA) for this collector is null when no range has been stored for
                        // it yet, which is the only case in which the server query runs.
                        fecgraRecibo = bd.rawQuery("select max(FECGRA) as ultimo from NUMERORECIBO WHERE CODCOBRADOR = " + codcobrador, null);
                        //La consulta de rangos solo se arma y se ejecuta cuando aun no hay rangos guardados para el cobrador
                        if (fecgraRecibo.moveToFirst() && fecgraRecibo.getString(0) == null) {
                            codcobrador = TraerCobrador();
                            // For each receipt range of the collector whose voucher type is RECMO,
                            // FECGRA is the latest collection date of that collector, and ULTIMO
                            // is the highest collection number inside RANGO1..RANGO2 that has
                            // GPS_LATITUD set, falling back to the range's own ULTIMO. Example:
                            // range 100 to 200 with collections numbered 150 and 160 gives ULTIMO
                            // 160; with none it keeps the stored value.
                            Consulta = "\n SELECT nr.CODCOBRADOR, nr.CODCOMPROBANTE, nr.RANGO1, nr.RANGO2, (select top 1 FECGRA from COBRANZAS where CODCOBRADOR = " + codcobrador +
                                    " order by FECGRA desc) as FECGRA \n, isnull((select top 1 cast(numcomprobante as numeric) from COBRANZAS \nwhere CODCOBRADOR = " + codcobrador +
                                    " and cast(NUMCOMPROBANTE as numeric) between nr.RANGO1 and nr.RANGO2 \nand GPS_LATITUD is not null \norder by CAST(NUMCOMPROBANTE as numeric) desc), nr.ULTIMO) as ULTIMO \n" +
                                    "FROM NUMERORECIBO nr \nJOIN TIPOCOMPROBANTE tc on nr.CODCOMPROBANTE = tc.CODCOMPROBANTE \nWHERE nr.CODCOBRADOR = " + codcobrador +
                                    " \nAND tc.NUMTIPOCOMPRO = 'RECMO' \nORDER BY nr.CODCOBRADOR  ";

                        rs3 = ste.executeQuery(Consulta);
                        ingconteo = 0;
                        actconteo = 0;

                        while (rs3.next()) {
                            String CODCOBRADOR = "CODCOBRADOR";
                            String FECGRA = "FECGRA";
                            // Cleared on each row so that no value from the previous range is
                            // written with the next one.
                            rangoRecibo.clear();
                            String xcodcobrador = rs3.getString(CODCOBRADOR);
                            String xcodcomprobante = rs3.getString("CODCOMPROBANTE");
                            String xrango1 = rs3.getString("RANGO1");
                            String xrango2 = rs3.getString("RANGO2");
                            String xultimo = rs3.getString("ULTIMO");
                            String fecgra = rs3.getString(FECGRA);

                            rangoRecibo.put(CODCOBRADOR, rs3.getString(CODCOBRADOR));
                            rangoRecibo.put("CODCOMPROBANTE", rs3.getString("CODCOMPROBANTE"));
                            rangoRecibo.put("RANGO1", rs3.getString("RANGO1"));
                            rangoRecibo.put("RANGO2", rs3.getString("RANGO2"));
                            rangoRecibo.put("ULTIMO", rs3.getString("ULTIMO"));
                            rangoRecibo.put(FECGRA, rs3.getString(FECGRA));

                            // A range is identified by collector plus voucher type, so each pair
                            // has at most one local row after this step.
                            String sqlexiste = "select * from NUMERORECIBO where CODCOBRADOR=" + rs3.getString(CODCOBRADOR) + " AND CODCOMPROBANTE="
                                    + rs3.getString("CODCOMPROBANTE");
                            Cursor numerorecibo = bd.rawQuery(sqlexiste, null);

                            if (numerorecibo.moveToFirst()) {
                                bd.update("NUMERORECIBO", rangoRecibo, "CODCOBRADOR=" + rs3.getString(CODCOBRADOR) + " AND CODCOMPROBANTE=" + rs3.getString("CODCOMPROBANTE"), null);
                                // The UPDATE has no WHERE clause, so every CONFIGURACION row gets
                                // INICIOFACTURA set; when several ranges come back, the last row
                                // processed decides the value.
                                bd.execSQL("UPDATE CONFIGURACION SET INICIOFACTURA = " + rs3.getString("ULTIMO"));
                                actconteo++;
                            } else {
                                bd.insert("NUMERORECIBO", null, rangoRecibo);
                                bd.execSQL("UPDATE CONFIGURACION SET INICIOFACTURA = " + rs3.getString("ULTIMO"));
                                ingconteo++;
                            }

                            numerorecibo.close();
                        }
                        }
                        // Stored outside the inner check, so these fields take the current values
                        // of the scratch counters even when the server query was skipped.
                        ingreccont = ingconteo;
                        actreccont = actconteo;
                        conteoRecibo.close();
                        fecgraRecibo.close();
                        publishProgress();
                    }

                    // Reached only when every section finished without an SQLException.
                    mensaje = "Sincronizacion Exitosa";
                } catch (SQLException e) {
                    // Only SQLException is caught; the remaining sections are skipped and the
                    // driver's message is shown, while rows already written to the local store
                    // stay there because no transaction wraps them.
                    mensaje = e.getMessage();
                }
                // Both local handles are closed after the try, on success and after an
                // SQLException alike.
                bd.close();
                bd2.close();
            } else {
                // Shown when CONEX is not 1; the local database is not opened in this case.
                mensaje = "NO SE ENCUENTRA CONEXIÓN CON EL SERVIDOR";
            }

            // The task's result type is Void, so the outcome travels to onPostExecute through
            // mensaje and the counter fields instead.
            return null;
        }

        //FUNCIONES
        @Override
        protected void onCancelled() {
            // Runs on the UI thread in place of onPostExecute if the task is cancelled; it hides
            // the spinner and shows the counts reached so far but does not set the message view.
            super.onCancelled();
            progressBar1.setVisibility(View.GONE);
            //IMPRIMIR TODOS LOS CONTEOS EN SUS TEXTVIEW DE CADA PROCESO
            dismo.setText("En dispositivo: " + String.valueOf(dismocont));
            ingmo.setText("Ingresados: " + String.valueOf(ingmocont));
            actmo.setText("Actualizados: " + String.valueOf(actmocont));

            disven.setText("En dispositivo: " + String.valueOf(disvencont));
            ingven.setText("Ingresados: " + String.valueOf(ingvencont));
            actven.setText("Actualizados: " + String.valueOf(actvencont));

            disemp.setText("En dispositivo: " + String.valueOf(disempcont));
            ingemp.setText("Ingresados: " + String.valueOf(ingempcont));
            actemp.setText("Actualizados: " + String.valueOf(actempcont));

            discuen.setText("En dispositivo: " + String.valueOf(discuencont));
            ingcuen.setText("Ingresados: " + String.valueOf(ingcuencont));
            actcuen.setText("Actualizados: " + String.valueOf(actcuencont));

            distico.setText("En dispositivo: " + String.valueOf(disticocont));
            ingtico.setText("Ingresados: " + String.valueOf(ingticocont));
            actico.setText("Actualizados: " + String.valueOf(acticocont));

            discob.setText("En dispositivo: " + String.valueOf(discobcont));
            ingcob.setText("Ingresados: " + String.valueOf(ingcobcont));
            actcob.setText("Actualizados: " + String.valueOf(actcobcont));

            discli.setText("En dispositivo: " + String.valueOf(disclicont));
            ingcli.setText("Ingresados: " + String.valueOf(ingclicont));
            actcli.setText("Actualizados: " + String.valueOf(actclicont));

            distinot.setText("En dispositivo: " + String.valueOf(distinotcont));
            ingtinot.setText("Ingresados: " + String.valueOf(ingtinotcont));
            actinot.setText("Actualizados: " + String.valueOf(actinotcont));

            disban.setText("En dispositivo: " + String.valueOf(disbancont));
            ingban.setText("Ingresados: " + String.valueOf(ingbancont));
            actban.setText("Actualizados: " + String.valueOf(actbancont));

            distitar.setText("En dispositivo: " + String.valueOf(distitarcont));
            ingtitar.setText("Ingresados: " + String.valueOf(ingtitarcont));
            actitar.setText("Actualizados: " + String.valueOf(actitarcont));

            disrec.setText("En dispositivo: " + String.valueOf(disreccont));
            ingrec.setText("Ingresados: " + String.valueOf(ingreccont));
            actrec.setText("Actualizados: " + String.valueOf(actreccont));

        }

        //Actualizar contadores
        @Override
        protected void onProgressUpdate(Void... values) {
            //IMPRIMIR TODOS LOS CONTEOS EN SUS TEXTVIEW DE CADA PROCESO
            dismo.setText("En dispositivo: " + String.valueOf(dismocont));
            // onProgressUpdate runs on the UI thread after each publishProgress and redraws every
            // counter, including those of sections not yet reached, which still show 0.
            ingmo.setText("Ingresados: " + String.valueOf(ingmocont));
            actmo.setText("Actualizados: " + String.valueOf(actmocont));

            disven.setText("En dispositivo: " + String.valueOf(disvencont));
            ingven.setText("Ingresados: " + String.valueOf(ingvencont));
            actven.setText("Actualizados: " + String.valueOf(actvencont));

            disemp.setText("En dispositivo: " + String.valueOf(disempcont));
            ingemp.setText("Ingresados: " + String.valueOf(ingempcont));
            actemp.setText("Actualizados: " + String.valueOf(actempcont));

            discuen.setText("En dispositivo: " + String.valueOf(discuencont));
            ingcuen.setText("Ingresados: " + String.valueOf(ingcuencont));
            actcuen.setText("Actualizados: " + String.valueOf(actcuencont));

            distico.setText("En dispositivo: " + String.valueOf(disticocont));
            ingtico.setText("Ingresados: " + String.valueOf(ingticocont));
            actico.setText("Actualizados: " + String.valueOf(acticocont));

            discob.setText("En dispositivo: " + String.valueOf(discobcont));
            ingcob.setText("Ingresados: " + String.valueOf(ingcobcont));
            actcob.setText("Actualizados: " + String.valueOf(actcobcont));

            discli.setText("En dispositivo: " + String.valueOf(disclicont));
            ingcli.setText("Ingresados: " + String.valueOf(ingclicont));
            actcli.setText("Actualizados: " + String.valueOf(actclicont));

            distinot.setText("En dispositivo: " + String.valueOf(distinotcont));
            ingtinot.setText("Ingresados: " + String.valueOf(ingtinotcont));
            actinot.setText("Actualizados: " + String.valueOf(actinotcont));

            disban.setText("En dispositivo: " + String.valueOf(disbancont));
            ingban.setText("Ingresados: " + String.valueOf(ingbancont));
            actban.setText("Actualizados: " + String.valueOf(actbancont));

            distitar.setText("En dispositivo: " + String.valueOf(distitarcont));
            ingtitar.setText("Ingresados: " + String.valueOf(ingtitarcont));
            actitar.setText("Actualizados: " + String.valueOf(actitarcont));

            disrec.setText("En dispositivo: " + String.valueOf(disreccont));
            ingrec.setText("Ingresados: " + String.valueOf(ingreccont));
            actrec.setText("Actualizados: " + String.valueOf(actreccont));
        }

        //Funcion para obtener el año, mes, dia u hora segun parametro recibido
        public String getValorFecha(String fec, String identificador) {
            // Splits a date-time of the form "YYYY-MM-DD hh:mm:ss" and returns one part chosen by
            // identificador: "a" gives YYYY, "m" gives MM, "d" gives DD, "h" gives "hh:mm:ss". The
            // whole string is parsed again on every call, and callers make four calls per date.
            // fec must not be null, since fec.length() is read first.
            String mesx = "";
            String anox = "";
            String diax = "";
            String horax = "";
            String valor_a_retornar;

            // Scans up to the first '-'; everything before it is the year and pos moves just past
            // it.
            for (int x = 0; x < fec.length(); x++) {
                if (fec.charAt(x) == '-') {
                    anox = fec.substring(0, x);
                    pos = x + 1;
                    break;
                }
            }
            // From pos, scans up to the next '-' to cut the month; if no second '-' exists, mesx
            // stays "" and pos is left unchanged.
            for (int x = pos; x < fec.length(); x++) {
                if (fec.charAt(x) == '-') {
                    mesx = fec.substring(pos, x);
                    pos = x + 1;
                    break;
                }
            }
            // From pos, scans up to the first space to cut the day; without a space, diax stays ""
            // and the rest is treated as the time part.
            for (int x = pos; x < fec.length(); x++) {
                if (fec.charAt(x) == ' ') {
                    diax = fec.substring(pos, x);
                    pos = x + 1;
                    break;
                }
            }
            // Whatever follows the last cut becomes the time part, fractional seconds included if
            // the stored value has them.
            horax = fec.substring(pos, fec.length());

            // Only the four single-letter identifiers are recognised; the switch compares the
            // strings by value.
            switch (identificador) {
                case "a":
                    valor_a_retornar = anox;
                    break;
                case "m":
                    valor_a_retornar = mesx;
                    break;
                case "d":
                    valor_a_retornar = diax;
                    break;
                case "h":
                    valor_a_retornar = horax;
                    break;
                default:
                    // Any other identifier returns the text "parametro incorrecto" rather than
                    // throwing, so a wrong key ends up inside the query text instead of failing.
                    valor_a_retornar = "parametro incorrecto";
                    break;
            }
            return valor_a_retornar;
        }
    }
}
