/*
 * Lists the collections in the local SQLite COBRANZAS table, filtered by send status and by an
 * optional date typed into a masked field. It can open one collection in Impresion and push unsent
 * ones to the SQL Server reached through Main.ConexionBD(). The spinner picks a list builder that
 * refills ListaSQlite with rows of receipt number, ENVIADO flag, amount and FECGRA, and Modificar
 * parses those rows back by list position. Sending turns each unsent header and its cheque, card,
 * credit-note, definido and invoice rows into T-SQL that shares the server variable @CODIGOCOB,
 * then sets ENVIADO to 1 locally. The public String fields are scratch state overwritten row by
 * row.
 */
package com.valvinix.ajerureCobranzaFify;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Every list and send method creates its own AjerureSQLite helper and writable SQLiteDatabase per
 * call; no database handle is cached in a field.
 */
public class HistorialVentas_Detalle extends AppCompatActivity {
    /**
     * Receipt number cut from the selected list row by Modificar, bound together with FECGRA_COB
     * to find the collection again.
     */
    String numventa;
    /**
     * Header values Modificar loads for the chosen collection; codcobranza is also the loop
     * variable of every send method, holding the local code being sent, and Opcion holds the
     * spinner text used to pick a list builder.
     */
    String codcobranza, enviado, Opcion, FECHACOBRO, CODCOBRADOR, CODCLIENTE, GPS_LATITUD,
            GPS_LONGITUD, nomcliE, nomcobE, NUMERORECIBO;
    /**
     * Count, as text, of local VENTAS rows for the sale linked to the chosen collection; Modificar
     * opens Impresion only when it parses above zero.
     */
    public String plaEliminada;
    /**
     * Adapter last attached to the list; each builder replaces it instead of notifying the old
     * one, because ListaSQlite itself is replaced with a new list.
     */
    ArrayAdapter adapter;
    public  int  pos, codelim, impCabecera;

    /**
     * Static dialogs created in onCreate and driven by EnviarTask: the first tracks the running
     * send, the second reports the count sent and the last message.
     */
    public static ProgressDialog progressDialog, progressDialog2;
    ListView ListViewNoEnviadas;
    /**
     * Display rows of the current filter; Modificar reads it by the long-pressed position, so it
     * must stay in the same order as the rows handed to the adapter.
     */
    ArrayList<String> ListaSQlite;
    /**
     * Send button; only NoEnviadas makes it visible, and only when it found rows.
     */
    Button enviar;
    /**
     * Receipt total loaded by Modificar from IMPORTERECIBO.
     */
    public Double TOTAL;
    /**
     * Values of the header, payment and invoice rows being sent, copied as text and spliced into
     * SQL. Among the bookkeeping ones, cantidadventa is the row count from NoEnviadas,
     * progresoEnvio the sent count as text, duplicadas a comma-ended list of receipts already on
     * the server, enviarAfec "1" when Enviar built a header and "0" on a duplicate, and mensaje
     * the last status text EnviarTask shows.
     */
    public String CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, MONEDARECIBO,
            CODCOMPROBANTE, CODCOBRANZA2, NUMCOMPROBANTE,
            TIPCOBRO, IMPORTECOBRO, SALDOCOBRO, TOTALDESCUENTO, COTIZACION1,
            COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA, VUELTOMR, FECHAPROCESO, NUMNC,
            IMPORTERECIBO, SALDORECIBO, CODCOBRANZAFINAL, CODFORCOBRO,
            CODTARJETA, NUMTARJETA, DESDEFINIDO, IMPORTE, NUMCHEQUE, CODBANCO, FECHAVTO, LIBRADOR,
            CODDEFINIDO, cantidadventa, progresoEnvio, NROPLANILLA, FECHATRANS, NROPLANILLA_FAC, duplicadas, enviarAfec, mensaje,
            REFCHEQUE, SALDOCHEQUE;

    public String CODAFECTADA, CODNUMEROCUOTA, CODVENTA1, CUENTA, BANCO, FECGRA_COB, CODLIB, NROCUOTA, SALDOCUOTA,
            sqlCabecera, sqlCommit, sqlCheque, sqlAfectada, sqlTarjeta, sqlDefinido, sqlNC;
    /**
     * UPDATE statements Enviar collects for payment form 7; reset to empty per collection like the
     * other fragments.
     */
    public String sqlSaldoCheque="";
    /**
     * Last MAXCOB text returned by Enviar's batch, assigned inside the success test.
     */
    public  String CODVENTAFINAL = "";
    /**
     * Source of the server connection: every remote statement calls Main.ConexionBD(), and
     * EnviarTask also reads Main.CONEX to see whether that call connected.
     */
    MainActivity Main = new MainActivity();
    /**
     * Date field with the DD-MM-YYYY mask; its text is the FECHACOBRO filter for the lists and the
     * sends.
     */
    private EditText fecha;
    /**
     * Filter spinner; its selected text decides which builder runs, both when the user selects and
     * after a successful send in Enviar.
     */
    private Spinner filtro;

    /**
     * Builds the dialogs, then wires the date mask, the spinner and the long-click menu; no list
     * is loaded until the user picks a spinner option other than OPCIONES.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historial_ventas_detalle);
        //-----------BARRA de PROGRESO PARA CARGAR VENTAS ------------------------------------------------------------------------------------------------------

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Enviando....");
        progressDialog.setIndeterminate(false);
        // Horizontal, determinate style so EnviarTask can set a maximum and add sent counts to the
        // bar.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);

        progressDialog2 = new ProgressDialog(this);
        progressDialog2.setMessage("Venta(s) Enviada(s)....");
        progressDialog2.setIndeterminate(false);
        progressDialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog2.setCancelable(true);

//--------FORMATO DE FECHA PARA CONSULTA  ------------------------------------------------------------------------------------------------------
        TextWatcher tw = new TextWatcher() {
            // Last text this watcher wrote; setText below calls onTextChanged again, and the
            // equality test against this value stops that second pass from reformatting in a loop.
            private String current = "";
            // Placeholder letters appended for the digits not yet typed.
            private String ddmmyyyy = "DDMMYYYY";
            // Calendar used only to learn how many days the typed month and year have.
            private Calendar cal = Calendar.getInstance();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit resets the spinner to OPCIONES, which no case in the filter switch
                // handles, so the list is not reloaded until the user picks a filter again for the
                // new date.
                filtro.setSelection(0);
                if (!s.toString().equals(current)) {
                    // Keeps only digits: the pattern removes every character that is neither digit
                    // nor dot, and then every dot. Example: "12-05-2" becomes "12052".
                    String clean = s.toString().replaceAll("[^\\d.]|\\.", "");
                    String cleanC = current.replaceAll("[^\\d.]|\\.", "");

                    int cl = clean.length();
                    // Cursor target is one position per digit plus one per dash already passed.
                    // For 5 digits the loop runs for i = 2 and i = 4, so sel = 7, right after
                    // "12-05-2".
                    int sel = cl;
                    for (int i = 2; i <= cl && i < 6; i += 2) {
                        sel++;
                    }
                    //Fix for pressing delete next to a dash
                    if (clean.equals(cleanC)) sel--;

                    // Under 8 digits the rest is padded from the mask: "12052" plus "YYY" gives
                    // "12052YYY", shown as "12-05-2YYY". Deleting every digit yields "DD-MM-YYYY",
                    // the text the filters treat as no date.
                    if (clean.length() < 8) {
                        clean = clean + ddmmyyyy.substring(clean.length());
                    } else {
                        // With 8 digits the date is clamped: month to 1..12, year to 1900..2100,
                        // then day to that month's length. Example: "31022023" gives month 2 of
                        // 2023, whose maximum is 28, so the field becomes "28-02-2023".
                        int day = Integer.parseInt(clean.substring(0, 2));
                        int mon = Integer.parseInt(clean.substring(2, 4));
                        int year = Integer.parseInt(clean.substring(4, 8));

                        mon = mon < 1 ? 1 : mon > 12 ? 12 : mon;
                        // Month and year must be set before getActualMaximum so the day limit
                        // reflects them, leap years included.
                        cal.set(Calendar.MONTH, mon - 1);
                        year = (year < 1900) ? 1900 : (year > 2100) ? 2100 : year;
                        cal.set(Calendar.YEAR, year);

                        day = (day > cal.getActualMaximum(Calendar.DATE)) ? cal.getActualMaximum(Calendar.DATE) : day;

                        // The year goes through %02d unpadded, so four digits stay four and the
                        // string stays 8 characters long.
                        clean = String.format("%02d%02d%02d", day, mon, year);
                    }

                    // Inserts the dashes: "28022023" becomes "28-02-2023", the exact text later
                    // compared with FECHACOBRO.
                    clean = String.format("%s-%s-%s", clean.substring(0, 2),
                            clean.substring(2, 4),
                            clean.substring(4, 8));

                    // Keeps the backspace adjustment from making the cursor index negative.
                    sel = sel < 0 ? 0 : sel;
                    current = clean;
                    // Because current was saved first, the listener call this setText triggers
                    // finds no change and does nothing.
                    fecha.setText(current);
                    // Cursor is clamped to the text length, which is always 10 after formatting.
                    fecha.setSelection(sel < current.length() ? sel : current.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        //------INSTANCIÓ COMPONENTES ------------------------------------------------------------------------------------------------------

        fecha = findViewById(R.id.fecha);
        fecha.addTextChangedListener(tw);
        enviar = findViewById(R.id.enviar);
        ListViewNoEnviadas = findViewById(R.id.lista);
        ListaSQlite = new ArrayList<String>();
        filtro = findViewById(R.id.filtro);
        // The first entry is only a prompt: selecting it runs no builder.
        String[] opciones = {"OPCIONES", "TODAS", "ENVIADAS", "NO ENVIADAS", "INICIO - FIN"};
        // This local adapter only feeds the spinner; the field of the same name is the list
        // adapter.
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_item_ajerure, opciones);
        filtro.setAdapter(adapter);

        // Starts on the prompt, so opening the screen loads no list.
        filtro.setSelection(0);
        //------OPCION MANTENER PRESIONADO EN CABECERA ------------------------------------------------------------------------------------------------------
        ListViewNoEnviadas.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Long press opens a two-button dialog; only Verificar leads anywhere, by opening the
            // pressed collection through Modificar.
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // CUANDO SE REALIZA UN CLICK LARGO AL ITEM DEL LIST VIEW TE APARECE UN MENSAJE
                AlertDialog.Builder dialog = new AlertDialog.Builder(HistorialVentas_Detalle.this);
                dialog.setIcon(android.R.drawable.ic_dialog_alert);
                dialog.setMessage("Seleccione: ");
                dialog
                        //OPCION EDITAR DESACTIVADO PARA HISTORIAL
                        .setPositiveButton("", new DialogInterface.OnClickListener() {
                            // The positive button has an empty label and only records the
                            // position.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                codelim = position;
                            }
                        })
                        .setNegativeButton("Verificar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                                // codelim must be set before Modificar, which reads ListaSQlite at
                                // that index.
                                codelim = position;
                                Modificar();
                            }
                        }).show();
                // Retornamos true, con ello le decimos al listener que se ha consumido el evento.
                return true;
            }
        });

//------ OPCION MOSTRAR EN LISTA SEGUN EL FILTRO SELECCIONADO.  ------------------------------------------------------------------------------------------------------

        filtro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The spinner text selects the builder; the same switch is repeated in Enviar to
                // refresh after a send, so both must change together if an option is renamed.
                Opcion = filtro.getSelectedItem().toString();
                switch (Opcion) {
                    case "TODAS":
                        Todas();
                        break;
                    case "ENVIADAS":
                        Enviadas();
                        break;
                    case "NO ENVIADAS":
                        NoEnviadas();
                        break;
                    case "INICIO - FIN":
                        InicioFin();
                        break;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    //------ TODAS - OPCÓN DE FILTRO ------------------------------------------------------------------------------------------------------

    private void Todas() {
        // A new list rather than clear(), so the adapter built below owns only this filter's rows.
        // The send button is hidden because these rows include collections already sent.
        ListaSQlite = new ArrayList<String>();
        enviar.setVisibility(View.INVISIBLE);

        AjerureSQLite  admin = new AjerureSQLite (getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        String codigo = fecha.getText().toString();
        String agregar_where ="";
        String[] argumentos = null;
        // An empty field or the bare mask means no date filter; otherwise the full DD-MM-YYYY text
        // is bound as a parameter and must equal FECHACOBRO exactly.
        if (!codigo.equals("") && !codigo.equals("DD-MM-YYYY"))
        {
            agregar_where = " WHERE FECHACOBRO = ?" ;
            argumentos = new String[]{codigo};
        }
        //TODAS --SELECCIONA TODAS LAS COBRANZAS
        Cursor cobro  = bd.rawQuery ("SELECT DISTINCT CODCOBRANZA, RTRIM(NUMCOMPROBANTE), ENVIADO, IMPORTERECIBO,\n" +
                "FECGRA FROM COBRANZAS \n " + agregar_where,argumentos);

        // DISTINCT applies to all five selected columns, so a collection appears once per distinct
        // combination. Each row becomes receipt, ENVIADO, amount and FECGRA joined by a bar with
        // two spaces on each side, the layout Modificar relies on when cutting the receipt and
        // date back out.
        if (cobro.moveToFirst()){
            do {
                // The amount goes through ponerPuntos, so 1500 shows as "1.500" when the default
                // locale groups with commas.
                ListaSQlite.add(cobro.getString(1)+"  |  "+ cobro.getString(2) +"  |  "+ ponerPuntos(Double.parseDouble(cobro.getString(3)))+"  |  " +
                        cobro.getString(4));
            }while (cobro.moveToNext());
        }
        cobro.close();
        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1,ListaSQlite);
        // Setting a new adapter is what refreshes the view, since the old adapter still points to
        // the previous list.
        ListViewNoEnviadas.setAdapter(adapter);
    }

    //------ENVIADAS - OPCIÓN DE FILTRO ------------------------------------------------------------------------------------------------------

    private void Enviadas() {
        // Same row layout as Todas, restricted to ENVIADO = 1; the date condition is added with
        // AND because the WHERE is already present.
        ListaSQlite = new ArrayList<String>();
        enviar.setVisibility(View.INVISIBLE);

        AjerureSQLite  admin = new AjerureSQLite (getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        String codigo = fecha.getText().toString();
        String agregar_where_1 ="";
        String[] argumentos = null;
        // The empty branch leaves the date filter off for an empty field or the bare mask.
        if (codigo.equals("") || codigo.equals("DD-MM-YYYY")) {
        } else {
            agregar_where_1 =  " AND FECHACOBRO = ?" ;
            argumentos = new String[]{codigo};
        }
        //ENVIADAS -- SELECCIONA LAS COBRANZAS CON ENVIADO = 1
        Cursor cobro  = bd.rawQuery ("SELECT DISTINCT CODCOBRANZA, RTRIM(NUMCOMPROBANTE), ENVIADO,IMPORTERECIBO," +
                "\nFECGRA FROM COBRANZAS \nWHERE ENVIADO = 1 " + agregar_where_1,argumentos);

        if (cobro.moveToFirst()){
            do {
                ListaSQlite.add(cobro.getString(1)+"  |  "+ cobro.getString(2) +"  |  "+ ponerPuntos(Double.parseDouble(cobro.getString(3)))+"  |  " +
                        cobro.getString(4));
            }while (cobro.moveToNext());
        }
        cobro.close();
        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1,ListaSQlite);
        ListViewNoEnviadas.setAdapter(adapter);
    }

    // ------NO ENVIADAS - OPCIÓN DE FILTRO ------------------------------------------------------------------------------------------------------

    private void NoEnviadas() {
        // Lists collections with ENVIADO = 0 and counts them into cantidadventa, which EnviarTask
        // uses as its progress maximum.
        ListaSQlite = new ArrayList<String>();
        int c = 0;

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        String codigo = fecha.getText().toString();
        String agregar_where_0 = "";
        String[] argumentos = null;
        if (codigo.equals("") || codigo.equals("DD-MM-YYYY")) {
        } else {
            agregar_where_0 = " AND FECHACOBRO = ?";
            argumentos = new String[]{codigo};
        }
        //NO ENVIADAS - SELECCIONA LAS COBRANZAS CON ENVIADO = 0
        Cursor cobro = bd.rawQuery("SELECT DISTINCT CODCOBRANZA, RTRIM(NUMCOMPROBANTE),ENVIADO,IMPORTERECIBO, FECGRA" +
                " FROM COBRANZAS \nWHERE ENVIADO = 0 " + agregar_where_0, argumentos);

        // The send button appears only when at least one unsent row exists; with none, the button
        // and cantidadventa keep whatever earlier calls set.
        if (cobro.moveToFirst()) {
            {   enviar.setVisibility(View.VISIBLE);
                do {
                    ListaSQlite.add(cobro.getString(1) + "  |  " + cobro.getString(2) + "  |  " + ponerPuntos(Double.parseDouble(cobro.getString(3))) + "  |  " +
                            cobro.getString(4));
                    c++;
                }while (cobro.moveToNext());
                // Count stored as text, for example 3 rows give "3", parsed back by EnviarTask.
                cantidadventa = String.valueOf(c);
            }
        }
        cobro.close();
        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
        ListViewNoEnviadas.setAdapter(adapter);
    }

    // ------ INICIO - FIN OPCIÓN FILTRO ------------------------------------------------------------------------------------------------------

    private void InicioFin ( ){
        // Lists every collection regardless of the date field and hides the send button; with
        // nothing to bind, the query gets null for its arguments.
        ListaSQlite = new ArrayList<String>();
        enviar.setVisibility(View.INVISIBLE);
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
//----- SELECCIONA TODAS LAS COBRANZAS ------------------------
        Cursor cobro = bd.rawQuery("SELECT DISTINCT CODCOBRANZA, RTRIM(NUMCOMPROBANTE),ENVIADO,IMPORTERECIBO,\nFECGRA" +
                " FROM COBRANZAS  ",null);
        if (cobro.moveToFirst()){
            do {    ListaSQlite.add(cobro.getString(1)+"  |  "+ cobro.getString(2) +"  |  "+ ponerPuntos(Double.parseDouble(cobro.getString(3)))+"  |  " +
                        cobro.getString(4));

            }while (cobro.moveToNext());
        }
        cobro.close();
        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1,ListaSQlite);
        ListViewNoEnviadas.setAdapter(adapter);
    }



    //--  BUSCA LA COBRANZA SELECCIONADA Y LA ABRE EN IMPRESION

    public void Modificar(){
        // Turns the long-pressed row back into a collection: cuts the receipt number and FECGRA
        // from the display text, looks up the collection, and opens Impresion only if the linked
        // sale still exists locally.
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        String fila = ListaSQlite.get(codelim);
        //SUBCADENA NUMERO DE COMPROBANTE
        for (int n=0; n< fila.length();n++)
            if (fila.charAt(n) == '|') {
                // The receipt is followed by two spaces before the first bar, so the cut ends two
                // characters early. Example: in "A-1  |  0 ..." the bar is at index 5, pos is 3
                // and numventa is "A-1".
                pos = n - 2;
                numventa = fila.substring(0, pos);
                break;
            }
        //SUBCADENA FECHA DE GRABACION (ULTIMA COLUMNA)
        for (int n=fila.length()-1; n>0 ;n--)
            if (fila.charAt(n)== '|') {
                // Scanning from the end finds the bar before the last column; the text after it
                // and its two spaces, trimmed, is the FECGRA value.
                FECGRA_COB= fila.substring(n+2,fila.length()).trim();
                break;
            }
        // Receipt number and FECGRA together select the collection; the join requires at least one
        // FACTURAAFECTADA row, and the subquery counts local VENTAS rows for that invoice's sale.
        // Only the first result row is read.
        Cursor ventas = bd.rawQuery("SELECT C.CODCOBRANZA, C.ENVIADO, (select count(CODVENTA) from VENTAS where CODVENTA = F.CODVENTA) AS PLANILLA FROM COBRANZAS C JOIN " +
                "FACTURAAFECTADA F ON C.CODCOBRANZA = F.CODCOBRANZA WHERE C.NUMCOMPROBANTE = ? AND C.FECGRA = ?", new String[]{numventa, FECGRA_COB});
        if (ventas.moveToFirst()){
            codcobranza = (ventas.getString(0));
            enviado=(ventas.getString(1));
            plaEliminada=(ventas.getString(2));
        }
        ventas.close();
        // A count of zero means the sale behind the collection is no longer in VENTAS, so the
        // receipt is not opened and a toast says the planilla was removed.
        if (Integer.parseInt(plaEliminada)> 0){
            // Loads header, client and collector details into fields, with the surname column
            // placed before the name in nomcliE; codcobranza is spliced into the SQL unquoted.
            Cursor cobranza = bd.rawQuery("\nSELECT C.FECHACOBRO, C.CODCOBRADOR, CL.CODCLIENTE," +
                    "C.GPS_LATITUD, C.GPS_LONGITUD, RTRIM(CL.NOMBRE) AS NOMBRE, RTRIM(CL.APELLIDO)AS APELLIDO," +
                    "RTRIM(CO.DESCOBRADOR) AS COBRADOR ,C.NUMCOMPROBANTE, C.ENVIADO, C.IMPORTERECIBO " +
                    "FROM COBRANZAS AS C INNER JOIN CLIENTES AS CL ON C.CODCLIENTE = CL.CODCLIENTE " +
                    " INNER JOIN COBRADOR  AS CO ON C.CODCOBRADOR = CO.CODCOBRADOR WHERE C.CODCOBRANZA = " + codcobranza,null);
            if (cobranza.moveToFirst()){
                FECHACOBRO=(cobranza.getString(0));
                CODCOBRADOR=(cobranza.getString(1));
                CODCLIENTE=(cobranza.getString(2));
                GPS_LATITUD=(cobranza.getString(3));
                GPS_LONGITUD=(cobranza.getString(4));
                nomcliE=(cobranza.getString(6))+ " " +(cobranza.getString(5));
                nomcobE=(cobranza.getString(7));
                NUMERORECIBO=(cobranza.getString(8));
                enviado=(cobranza.getString(9));
                TOTAL = cobranza.getDouble(10);
            }
            cobranza.close();
            // Impresion receives only the local collection code and modificar = "1"; the fields
            // loaded above stay in this activity.
            Intent i = new Intent(HistorialVentas_Detalle.this, Impresion.class);
            i.putExtra("codcobranza" ,codcobranza);
            i.putExtra("modificar" ,"1");
            startActivity(i);
        }
        else{
            Toast.makeText(this, "Planilla de la cobranza eliminada" ,Toast.LENGTH_LONG).show();
        }

    }
    //---- FIN METODO MODIFICAR ------------------------------------------------------------------------------------------------------
    //BOTON ENVIAR: ENVIA AL SERVIDOR LAS COBRANZAS NO ENVIADAS
    public void Enviar(View view) {
        // Sends each unsent collection, optionally limited to the typed date, as one T-SQL batch
        // inside BEGIN TRY and a named transaction; the server assigns the code as
        // MAX(CODCOBRANZA)+1 and returns it, or 0 after rolling back and logging to LOG_ERRORES.
        // The empty test looks at the rows on screen, while the collections sent come from a fresh
        // query.
        if (ListaSQlite.isEmpty()) {
            Toast.makeText(HistorialVentas_Detalle.this, "No hay ventas pendientes", Toast.LENGTH_SHORT).show();
        }else {
            // Duplicates accumulate over the whole run and are reported once after the loop.
            duplicadas = "";
            AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = admin.getWritableDatabase();
            String agregar_where = "";
            String codigo = fecha.getText().toString();
            String[] argumentos = null;
            if (codigo.equals("") || codigo.equals("DD-MM-YYYY")) {
            } else {
                agregar_where = " AND FECHACOBRO = ?";
                argumentos = new String[]{codigo};
            }
            //SELECCIONA LAS CABECERA NO ENVIADO.
            Cursor noEnviados = bd.rawQuery("SELECT DISTINCT CODCOBRANZA FROM COBRANZAS WHERE ENVIADO = 0 " + agregar_where, argumentos);
            while (noEnviados.moveToNext()) {
                codcobranza = noEnviados.getString(0);
                // Every fragment and the header flag are cleared per collection so statements from
                // the previous one never end up in this batch.
                CODCOBRANZAFINAL = null;
                sqlAfectada = "";
                sqlNC = "";
                sqlTarjeta = "";
                sqlCheque = "";
                sqlCabecera = "";
                sqlDefinido = "";
                sqlSaldoCheque = "";
                impCabecera=0;
                //SQLITE COBRANZA CABECERA, DETALLE
                try {
                    // All local header rows for the code are read; each row adds its own INSERT to
                    // the same batch, all under @CODIGOCOB.
                    Cursor falta = bd.rawQuery("SELECT CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, MONEDARECIBO, CODCOMPROBANTE," +
                            "CODCOBRADOR, CODCLIENTE, CODFORCOBRO, NUMCOMPROBANTE, TIPOCOBRO, IMPORTECOBRO, SALDOCOBRO," +
                            "FECHACOBRO, TOTALDESCUENTO, COTIZACION1, COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA," +
                            "VUELTOMR, FECHAPROCESO, IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, GPS_LONGITUD, REFCHEQUE, CODBANCO FROM COBRANZAS " +
                            "WHERE CODCOBRANZA = " + codcobranza, null);

                    while (falta.moveToNext()) {
                        CODCOBRANZA = falta.getString(0);
                        CODUSUARIO = falta.getString(1);
                        CODEMPRESA = falta.getString(2);
                        CODSUCURSAL = falta.getString(3);
                        CODMONEDA = falta.getString(4);
                        MON_CODMONEDA = falta.getString(5);
                        MONEDARECIBO = falta.getString(6);
                        // The comprobante code sent is always 19, whatever the local column holds.
                        CODCOMPROBANTE = "19";
                        CODCOBRADOR = falta.getString(8);
                        CODCLIENTE = falta.getString(9);
                        CODFORCOBRO = falta.getString(10);
                        NUMCOMPROBANTE = falta.getString(11);
                        TIPCOBRO = falta.getString(12);
                        IMPORTECOBRO = falta.getString(13);
                        SALDOCOBRO = falta.getString(14);
                        FECHACOBRO = falta.getString(15);
                        TOTALDESCUENTO = falta.getString(16);
                        COTIZACION1 = falta.getString(17);
                        COTIZACION2 = falta.getString(18);
                        COTIZACION1MR = falta.getString(19);
                        COTIZACION2MR = falta.getString(20);
                        FECGRA = falta.getString(21);
                        VUELTOMR = falta.getString(22);
                        FECHAPROCESO = falta.getString(23);
                        IMPORTERECIBO = falta.getString(24);
                        SALDORECIBO = falta.getString(25);
                        GPS_LATITUD = falta.getString(26);
                        GPS_LONGITUD = falta.getString(27);
                        REFCHEQUE=falta.getString(28);
                        CODBANCO=falta.getString(29);
                        // Both default to the SQL keyword NULL, written unquoted into the INSERT.
                        String REFERENCIA="NULL", BANCOREF="NULL";

                        // A non-blank cheque reference is trimmed, quote-escaped and wrapped in
                        // quotes: ab'c becomes 'ab''c'.
                        if (REFCHEQUE != null && !REFCHEQUE.trim().isEmpty()) {
                            REFERENCIA= "'" + literal(REFCHEQUE.trim()) + "'";
                        }
                        // A blank bank code or "0" is sent as NULL; any other value goes in
                        // trimmed and unquoted.
                        if (CODBANCO != null && !CODBANCO.trim().isEmpty() && !CODBANCO.equals("0")) {
                            BANCOREF= CODBANCO.trim();
                        }

                        try {
                            // Before anything is built, the server is asked for a receipt with the
                            // same number from the same collector, on a connection from a fresh
                            // ConexionBD() call.
                            PreparedStatement ctl = Main.ConexionBD().prepareStatement("select NUMCOMPROBANTE from COBRANZAS where NUMCOMPROBANTE = ? AND CODCOBRADOR = ?");
                            //-----VALIDA QUE NO SE ENVIE CABECERA DE LAS COBRANZAS DUPLICADAS ----------------------------------------
                            ctl.setString(1, NUMCOMPROBANTE);
                            ctl.setString(2, CODCOBRADOR);
                            ResultSet rst = ctl.executeQuery();
                            // A match records the receipt in duplicadas, sets enviarAfec to "0"
                            // and leaves the header loop, so no batch is sent for this collection
                            // and its local ENVIADO stays 0.
                            if (rst.next()){
                                duplicadas +=    NUMCOMPROBANTE +",";
                                enviarAfec="0";
                                break;
                            } else{
                                // "1" lets the invoice step below build and send the batch.
                                enviarAfec="1";
                                //EL INICIO DE LA TRANSACCION SE AGREGA UNA SOLA VEZ POR COBRANZA
                                String cabecera = "";
                                // Only the first header row of a collection gets BEGIN TRY, BEGIN
                                // TRANSACTION and the @CODIGOCOB declaration; later rows add only
                                // their INSERTs. The code is read as MAX+1 inside the transaction,
                                // so an empty server table gives 1.
                                if (impCabecera ==0){
                                    cabecera = "BEGIN TRY \n" +
                                            "\tBEGIN TRANSACTION EnviarCobranzaMovil \n" +
                                            " DECLARE @CODIGOCOB AS NUMERIC(18) \n" +
                                            "BEGIN \n" +
                                            "       SET @CODIGOCOB = (SELECT ISNULL(MAX(CODCOBRANZA), 0) + 1 FROM COBRANZAS) \n" +
                                            "END \n";
                                    impCabecera = 1;
                                }
                                // Numeric columns are concatenated unquoted and text columns go
                                // through literal inside quotes, so a null numeric value appears
                                // as the word null. The CAJAFACTURASCREDITO row ties the same
                                // @CODIGOCOB to the currency and payment form.
                                sqlCabecera = cabecera + sqlCabecera + "INSERT INTO COBRANZAS (CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, MONEDARECIBO, CODCOMPROBANTE, " +
                                        "CODCOBRADOR, CODCLIENTE, CODFORCOBRO, NUMCOMPROBANTE, TIPCOBRO, IMPORTECOBRO, SALDOCOBRO, FECHACOBRO, TOTALDESCUENTO, COTIZACION1, " +
                                        "COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA, VUELTOMR, FECHAPROCESO, IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, GPS_LONGITUD, REFCHEQUE, CODBANCO) " +
                                        " values (@CODIGOCOB," + CODUSUARIO + "," + CODEMPRESA + "," + CODSUCURSAL + "," + CODMONEDA + "," + MON_CODMONEDA + "," + MONEDARECIBO + "," +
                                        CODCOMPROBANTE + "," + CODCOBRADOR + "," + CODCLIENTE + "," + CODFORCOBRO +
                                        ",'" + literal(NUMCOMPROBANTE) + "'," + TIPCOBRO + "," + IMPORTECOBRO + "," + SALDOCOBRO + ",'" + literal(FECHACOBRO) + "'," + TOTALDESCUENTO + "," +
                                        COTIZACION1 + "," + COTIZACION2 + "," + COTIZACION1MR + "," + COTIZACION2MR + ",'" + literal(FECGRA) + "'," + VUELTOMR + ",'" + literal(FECHAPROCESO) + "'," +
                                        IMPORTERECIBO + "," + SALDORECIBO + ",'" + literal(GPS_LATITUD) + "','" + literal(GPS_LONGITUD) + "'," + REFERENCIA + "," + BANCOREF +
                                        ")\n" +
                                        "\n INSERT INTO CAJAFACTURASCREDITO (CODCOBRANZA, MON_CODMONEDA, CODFORCOBRO) VALUES (@CODIGOCOB, "+
                                        CODMONEDA + "," + CODFORCOBRO + ") \n";

                                // The payment form decides which detail rows are added; each case
                                // reads the local detail table by the local CODCOBRANZA and writes
                                // under @CODIGOCOB.
                                switch (CODFORCOBRO) {
                                    case "1"://EFECTIVO
                                        break;
                                    case "2": //CHEQUE
                                        // One INSERT per local cheque, appended to sqlCheque, with
                                        // estado fixed at 1.
                                        Cursor cheques = bd.rawQuery("SELECT NUMCHEQUE, CODBANCO, FECHAVCTO, LIBRADOR, IMPORTE,SALDOCHEQUE FROM CHEQUERECIBIDO " +
                                                "WHERE CODCOBRANZA = " + CODCOBRANZA, null);
                                        while (cheques.moveToNext()) {
                                            NUMCHEQUE = cheques.getString(0);
                                            CODBANCO = cheques.getString(1);
                                            FECHAVTO = cheques.getString(2);
                                            LIBRADOR = cheques.getString(3);

                                            String importecheque = cheques.getString(4);
                                            // The local cheque balance is copied unquoted into the
                                            // SALDOCHEQUE column.
                                            SALDOCHEQUE=cheques.getString(5);
                                            sqlCheque = sqlCheque +
                                                    "\n INSERT INTO CHEQUERECIBIDO (NUMCHEQUE,CODMONEDA,CODSUCURSAL,CODBANCO,CODCOBRANZA,COB_CODMONEDA," +
                                                    "CODFORCOBRO,CODESTADO,CODUSUARIO,CODEMPRESA, FECHAVCTO,IMPORTE, COTIZACION1, COTIZACION2, FECGRA, LIBRADOR, SALDOCHEQUE) " +
                                                    "VALUES('" + literal(NUMCHEQUE) + "'," + CODMONEDA + "," + CODSUCURSAL + "," + CODBANCO + ",@CODIGOCOB,"
                                                    + CODMONEDA + "," + CODFORCOBRO + ",1," + CODUSUARIO + "," + CODEMPRESA
                                                    + ",'" + literal(FECHAVTO) + "'," + importecheque + "," + COTIZACION1 + "," + COTIZACION2 + ",'" + literal(FECGRA) + "','" + literal(LIBRADOR) + "',"+
                                                    SALDOCHEQUE+") \n";
                                        }
                                        cheques.close();
                                        break;
                                    case "3"://TARJETA
                                        // Only the first card row is used, and sqlTarjeta is
                                        // assigned rather than appended, so a batch carries one
                                        // card INSERT whose amount is the header's IMPORTECOBRO.
                                        Cursor tarjetas = bd.rawQuery("SELECT CODTARJETA, NUMTARJETA" +
                                                " FROM TARJETA WHERE CODCOBRANZA = " + CODCOBRANZA, null);
                                        if (tarjetas.moveToFirst()) {
                                            CODTARJETA = tarjetas.getString(0);
                                            NUMTARJETA = tarjetas.getString(1);
                                        }
                                        sqlTarjeta ="\n INSERT INTO TARJETA (CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODTARJETA,NUMTARJETA,IMPORTE,ESTADO,CODMONEDATAR," +
                                                "COTIZACION1, COTIZACION2) VALUES(@CODIGOCOB,"+CODMONEDA + "," +
                                                CODFORCOBRO + "," + CODTARJETA + ",'" + literal(NUMTARJETA) + "'," + IMPORTECOBRO + ",0,"  +
                                                CODMONEDA + "," + COTIZACION1 + "," + COTIZACION2+")\n";
                                        tarjetas.close();
                                        break;
                                    case "4"://NOTA DE CREDITO - CAJA
                                        // Credit note: the first local note number goes in
                                        // unquoted with comprobante code 9, the header amount,
                                        // estado 0 and a null devolution code; like the card
                                        // fragment, it is overwritten, not appended.
                                        Cursor notacre = bd.rawQuery("SELECT NUMNOTACREDITO FROM NOTACREDITO " +
                                                "WHERE CODCOBRANZA = " + CODCOBRANZA, null);
                                        if (notacre.moveToFirst()) {
                                            NUMNC = notacre.getString(0);
                                        }
                                        sqlNC="\n INSERT INTO NOTACREDITO (CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODCOMPROBANTE,NUMNOTACREDITO,IMPORTE,ESTADO,CODMONEDANC," +
                                                "COTIZACION1, COTIZACION2, CODDEVOLUCION) VALUES(@CODIGOCOB,"+
                                                CODMONEDA + "," + CODFORCOBRO + ",9,"  +
                                                NUMNC + "," + IMPORTECOBRO + ",0," + CODMONEDA + "," +
                                                COTIZACION1 + "," + COTIZACION2+",null) \n";
                                        notacre.close();
                                        break;
                                    case "7": //CAJA
                                        // Form 7 adds no detail row; it lowers the balance of the
                                        // server cheque matched by the header's REFCHEQUE and
                                        // CODBANCO by this collection's amount, one UPDATE per
                                        // header row.
                                        sqlSaldoCheque +=  "\n UPDATE CHEQUERECIBIDO SET SALDOCHEQUE=SALDOCHEQUE - " +IMPORTECOBRO+ "where NUMCHEQUE='" + literal(REFCHEQUE) + "' AND CODBANCO="+CODBANCO;
                                        break;
                                    default: //OTROS
                                        // Any other form copies every local DEFINIDOS row with the
                                        // same collection and form; each INSERT computes its own
                                        // CODDEFINIDO as MAX+1 when it runs.
                                        Cursor definidos = bd.rawQuery("SELECT DESDEFINIDO, IMPORTE, CODBANCO, NUMCUENTA, FECHATRANS " +
                                                "FROM DEFINIDOS WHERE CODCOBRANZA = " + CODCOBRANZA + " AND CODFORCOBRO = " + CODFORCOBRO, null);
                                        while (definidos.moveToNext()) {
                                            DESDEFINIDO = definidos.getString(0);
                                            IMPORTE = definidos.getString(1);
                                            BANCO = definidos.getString(2);
                                            CUENTA = definidos.getString(3);
                                            FECHATRANS = definidos.getString(4);
                                            //SOLO LA FORMA DE COBRO 13 ENVIA BANCO, CUENTA Y FECHA DE TRANSFERENCIA
                                            if (CODFORCOBRO.equals("13")) {
                                                // For form 13 the account and transfer date become
                                                // quoted literals while BANCO stays a bare number.
                                                CUENTA = "'" + literal(CUENTA) + "'";
                                                FECHATRANS = "'" + literal(FECHATRANS) + "'";
                                            } else {
                                                // For other forms the three values become Java null,
                                                // which concatenation writes as the word null, read
                                                // by SQL Server as NULL.
                                                BANCO = null;
                                                CUENTA = null;
                                                FECHATRANS = null;
                                            }
                                            sqlDefinido=sqlDefinido + "\n INSERT INTO DEFINIDOS (CODDEFINIDO,CODCOBRANZA,CODMONEDA,CODFORCOBRO,DESDEFINIDO, IMPORTE, CODBANCO, NUMCUENTA, FECHADEFINIDO) " +
                                                    "VALUES((SELECT MAX(CODDEFINIDO) + 1 FROM DEFINIDOS), @CODIGOCOB,"
                                                    + CODMONEDA + "," + CODFORCOBRO + ",'" + literal(DESDEFINIDO) + "'," + IMPORTE + ","
                                                    + BANCO + "," + CUENTA + "," + FECHATRANS + ") \n";
                                        }
                                        definidos.close();
                                        break;
                                }
                            }
                        }catch (SQLException ex){
                            // A server error during the duplicate check or while building stops
                            // this collection's header loop after a toast.
                            Toast.makeText(getApplicationContext(), "NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }

                    falta.close();

                    // Invoice rows and the send happen only when a header was built for this
                    // collection.
                    if (enviarAfec.equals("1")) {
                        try {
                            //SQLITE FACTURAAFECTADA (DETALLE DE FACTURA COBRAR)
                            Cursor facturas = bd.rawQuery("select CODFORCOBRO, CODNUMEROCUOTA, CODVENTA, IMPORTE, FECGRA, IFNULL(NROPLANILLA,0) from FACTURAAFECTADA where CODCOBRANZA = " + CODCOBRANZA,null);
                            // Each local FACTURAAFECTADA row adds an INSERT whose CODAFECTADA is
                            // MAX+1 at run time, plus an UPDATE lowering that installment's
                            // SALDOCUOTA by the paid amount; a cuota with balance 1000 paid 300 is
                            // left at 700.
                            while (facturas.moveToNext()) {
                                CODFORCOBRO=facturas.getString(0);
                                CODNUMEROCUOTA=facturas.getString(1);
                                CODVENTA1=facturas.getString(2);
                                IMPORTE=facturas.getString(3);
                                FECGRA=facturas.getString(4);
                                NROPLANILLA_FAC=facturas.getString(5);
                                // IFNULL turns a missing planilla into 0 locally, and 0 is then
                                // sent as SQL NULL.
                                if(NROPLANILLA_FAC.equals("0")){
                                    NROPLANILLA_FAC="NULL";
                                }
                                sqlAfectada=sqlAfectada+"\n INSERT INTO FACTURAAFECTADA (CODAFECTADA,CODUSUARIO,CODEMPRESA,CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODNUMEROCUOTA,CODVENTA,IMPORTE,FECGRA, NUMEROPLANILLA) VALUES((SELECT " +
                                        "MAX(CODAFECTADA) + 1 FROM FACTURAAFECTADA)," + CODUSUARIO + "," +CODEMPRESA+",@CODIGOCOB,"+CODMONEDA+","+
                                        CODFORCOBRO +","+CODNUMEROCUOTA+","+CODVENTA1+","+IMPORTE+",'"+literal(FECGRA)+"',"+NROPLANILLA_FAC+")\n";


                                sqlAfectada=sqlAfectada+ "\n UPDATE FACTURACOBRAR SET SALDOCUOTA = SALDOCUOTA - " + IMPORTE +  " WHERE CODVENTA = " + CODVENTA1 +
                                        " AND CODNUMEROCUOTA = " + CODNUMEROCUOTA + "\n";

                                // The planilla number comes from the local sale; the UPDATE goes
                                // into sqlCabecera, not sqlAfectada, so it runs right after the
                                // header INSERTs and before the cheque and detail statements.
                                Cursor traerplanilla = bd.rawQuery("SELECT NROPLANILLA FROM VENTAS WHERE CODVENTA = " + CODVENTA1, null);
                                if (traerplanilla.moveToFirst()) {
                                    NROPLANILLA = traerplanilla.getString(0);
                                }
                                traerplanilla.close();
                                // CODCOMPROBANTEPLA takes the highest comprobante code delivered
                                // under that planilla on the server.
                                sqlCabecera=sqlCabecera+"\n UPDATE COBRANZAS SET NUMEROPLANILLA =  '" + literal(NROPLANILLA) + "', CODCOMPROBANTEPLA = (SELECT MAX(CODCOMPROBANTE) FROM DOCUMENTOSENTREGADOS WHERE" +
                                        " NUMEROPLANILLA = '" + literal(NROPLANILLA) + "') WHERE CODCOBRANZA = @CODIGOCOB\n";
                            }
                            // The header must come first: it opens the TRY block and declares
                            // @CODIGOCOB, which every later fragment refers to.
                            String enviarCobranza = sqlCabecera+sqlCheque+sqlTarjeta+sqlNC+sqlDefinido+sqlAfectada+sqlSaldoCheque;

                            //CIERRA LA TRANSACCION Y DEVUELVE EL CODIGO DE COBRANZA GENERADO (0 SI FALLA)
                            enviarCobranza+="\t\tCOMMIT TRANSACTION EnviarCobranzaMovil\n" +
                                    "\t\tSELECT @CODIGOCOB AS MAXCOB\n" +
                                    "END TRY\n" +
                                    "BEGIN CATCH\n" +
                                    "\t\tROLLBACK TRANSACTION EnviarCobranzaMovil\t\t\n" +
                                    "\n" +
                                    "\t\tINSERT INTO LOG_ERRORES \n" +
                                    "\t\t\tSELECT 'Historial_Cobranza_Movil', ERROR_NUMBER(), ERROR_SEVERITY(), ERROR_STATE(), ERROR_PROCEDURE(), ERROR_LINE(), ERROR_MESSAGE(), GETDATE()\n "+
                                    "SELECT 0 AS MAXCOB\n" +
                                    "END CATCH ";

                            // The whole batch goes to the server on a new Statement in a single
                            // call.
                            Statement st = Main.ConexionBD().createStatement();
                            ResultSet rs = st.executeQuery(enviarCobranza);
                            if (rs.next()) {
                            // The assignment inside the test stores MAXCOB in CODVENTAFINAL before
                            // parsing it; a value above 0 is the new server code, 0 means the
                            // CATCH branch ran.
                            if (Integer.parseInt(CODVENTAFINAL = rs.getString("MAXCOB"))> 0)
                            {
                                CODCOBRANZAFINAL = rs.getString("MAXCOB");
                                Toast.makeText(getApplicationContext(), "COBRANZA(s) ENVIADA(s)!", Toast.LENGTH_SHORT).show();

                                // Only after the server returns a code is the local header marked
                                // ENVIADO = 1, by its local code, so a failed collection is picked
                                // up again on the next send.
                                ContentValues registro = new ContentValues();
                                registro.put("ENVIADO", "1");
                                String where = "CODCOBRANZA=" + CODCOBRANZA;
                                bd.update("COBRANZAS", registro, where, null);

                                // Reloads the list with the current filter, so under NO ENVIADAS
                                // the sent collection disappears.
                                Opcion = filtro.getSelectedItem().toString();
                                switch (Opcion) {
                                    case "TODAS":
                                        Todas();
                                        break;
                                    case "ENVIADAS":
                                        Enviadas();
                                        break;
                                    case "NO ENVIADAS":
                                        NoEnviadas();
                                        break;
                                    case "INICIO - FIN":
                                        InicioFin();
                                        break;
                                } }
                            else {
                                Toast.makeText(getApplicationContext(), "¡COBRANZA(s) NO ENVIADA(s)! Verificar datos.", Toast.LENGTH_SHORT).show();
                            }
                        }
                            rs.close();
                            st.close();
                        } catch (Exception fd) {
                            // Any error while reading invoices or sending is shown with its text,
                            // and the local row stays unsent.
                            Toast.makeText(getApplicationContext(), fd.toString() + " - NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Rebinds the adapter to the current ListaSQlite after each collection.
                    adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
                    ListViewNoEnviadas.setAdapter(adapter);
                }
                catch (Exception ex) {
                    // Any other failure for this collection is reported in a dialog and the loop
                    // moves on to the next one.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setIcon(android.R.drawable.ic_dialog_alert);
                    dialog.setMessage("Excepción\n" + ex.toString() + "\n" + ex.getMessage()).setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
                }
            }
            // duplicadas ends with a comma, for example "A-1,B-2,".
            if (!duplicadas.equals("")) {
                Toast.makeText(this, "Lo(s) recibo(s) " + duplicadas+ " ya se enviaron", Toast.LENGTH_LONG).show();
            }
            noEnviados.close();
        }
    }

    /**
     * Sends unsent collections of the exact date text in the field, statement by statement with
     * bound parameters instead of one batch; no transaction wraps them, so statements already
     * executed stay on the server if a later one fails.
     */
    public void Enviar_ANT(View view) {
        if (ListaSQlite.isEmpty()) {
            Toast.makeText(HistorialVentas_Detalle.this, "No hay ventas pendientes", Toast.LENGTH_SHORT).show();
        }else {

            AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = admin.getWritableDatabase();
            String codigo = fecha.getText().toString();

            // The date is bound as typed, with no check for an empty field or the bare mask.
            Cursor noEnviados = bd.rawQuery("SELECT DISTINCT CODCOBRANZA FROM COBRANZAS WHERE ENVIADO = 0 AND FECHACOBRO = ?", new String[]{codigo});
            while (noEnviados.moveToNext()) {
                codcobranza = noEnviados.getString(0);
                // Cleared per collection; it becomes the server code once the first header row is
                // inserted.
                CODCOBRANZAFINAL=null;
                //SQLITE COBRANZA CABECERA, DETALLE
                try {

                    Cursor falta = bd.rawQuery("SELECT CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, MONEDARECIBO, CODCOMPROBANTE," +
                            "CODCOBRADOR, CODCLIENTE, CODFORCOBRO, NUMCOMPROBANTE, TIPOCOBRO, IMPORTECOBRO, SALDOCOBRO," +
                            "FECHACOBRO, TOTALDESCUENTO, COTIZACION1, COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA," +
                            "VUELTOMR, FECHAPROCESO, IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, GPS_LONGITUD FROM COBRANZAS " +
                            "WHERE CODCOBRANZA = " + codcobranza, null);

                    while (falta.moveToNext()) {
                        CODCOBRANZA = falta.getString(0);
                        CODUSUARIO = falta.getString(1);
                        CODEMPRESA = falta.getString(2);
                        CODSUCURSAL = falta.getString(3);
                        CODMONEDA = falta.getString(4);
                        MON_CODMONEDA = falta.getString(5);
                        MONEDARECIBO = falta.getString(6);
                        // Here the comprobante code is taken from the local row.
                        CODCOMPROBANTE = falta.getString(7);
                        CODCOBRADOR = falta.getString(8);
                        CODCLIENTE = falta.getString(9);
                        CODFORCOBRO = falta.getString(10);
                        NUMCOMPROBANTE = falta.getString(11);
                        TIPCOBRO = falta.getString(12);
                        IMPORTECOBRO = falta.getString(13);
                        SALDOCOBRO = falta.getString(14);
                        FECHACOBRO = falta.getString(15);
                        TOTALDESCUENTO = falta.getString(16);
                        COTIZACION1 = falta.getString(17);
                        COTIZACION2 = falta.getString(18);
                        COTIZACION1MR = falta.getString(19);
                        COTIZACION2MR = falta.getString(20);
                        FECGRA = falta.getString(21);
                        VUELTOMR = falta.getString(22);
                        FECHAPROCESO = falta.getString(23);
                        IMPORTERECIBO = falta.getString(24);
                        SALDORECIBO = falta.getString(25);
                        GPS_LATITUD = falta.getString(26);
                        GPS_LONGITUD = falta.getString(27);

                        try {
                            //-----AVISA SI EL RECIBO YA FUE ENVIADO ----------------------------------------
                            PreparedStatement ctl = Main.ConexionBD().prepareStatement("select NUMCOMPROBANTE from COBRANZAS where NUMCOMPROBANTE = ? AND CODCOBRADOR = ?");
                            ctl.setString(1, NUMCOMPROBANTE);
                            ctl.setString(2, CODCOBRADOR);

                            ResultSet rst = ctl.executeQuery();
                            String c="";
                            // The duplicate check only blocks the first header row of a
                            // collection; once CODCOBRANZAFINAL is set, later rows pass.
                            if (CODCOBRANZAFINAL==null && rst.next()){
                                Toast.makeText( HistorialVentas_Detalle.this, "El Recibo" + NUMCOMPROBANTE + " ya fue Enviado" ,
                                        Toast.LENGTH_SHORT).show();
                                // duplicadas is assigned, not appended, so it holds only the last
                                // duplicate receipt.
                                duplicadas = NUMCOMPROBANTE+",";

                                enviar.setEnabled(true);
                                break;
                            }
                            // Later rows reuse the code from the first row's insert by writing it
                            // into @CODIGOCOB; the first row asks the server for MAX+1.
                            if (CODCOBRANZAFINAL!=null){
                                c="DECLARE @CODIGOCOB AS NUMERIC(18) \n" +
                                        "BEGIN \n" +
                                        "       SET @CODIGOCOB = "+CODCOBRANZAFINAL+" \n" +
                                        "END \n";
                            }
                            else{
                                c="DECLARE @CODIGOCOB AS NUMERIC(18) \n" +
                                        "BEGIN \n" +
                                        "       SET @CODIGOCOB = (SELECT ISNULL(MAX(CODCOBRANZA), 0) + 1 FROM COBRANZAS) \n" +
                                        "END \n";
                            }


                            // Each header batch ends by selecting @CODIGOCOB, so the result gives
                            // the code actually used.
                            sqlCabecera = c+"INSERT INTO COBRANZAS (CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, MONEDARECIBO, CODCOMPROBANTE, " +
                                    "CODCOBRADOR, CODCLIENTE, CODFORCOBRO, NUMCOMPROBANTE, TIPCOBRO, IMPORTECOBRO, SALDOCOBRO, FECHACOBRO, TOTALDESCUENTO, COTIZACION1, " +
                                    "COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA, VUELTOMR, FECHAPROCESO, IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, GPS_LONGITUD) " +
                                    " values (@CODIGOCOB," +CODUSUARIO+ ","+CODEMPRESA+","+CODSUCURSAL+","+CODMONEDA+","+MON_CODMONEDA+","+MONEDARECIBO+","+
                                    CODCOMPROBANTE+","+CODCOBRADOR+","+CODCLIENTE+","+CODFORCOBRO+
                                    ",'"+literal(NUMCOMPROBANTE)+"',"+TIPCOBRO+","+IMPORTECOBRO+","+SALDOCOBRO+",'"+literal(FECHACOBRO)+"',"+TOTALDESCUENTO+","+
                                    COTIZACION1+ ","+ COTIZACION2+","+COTIZACION1MR+","+COTIZACION2MR+",'"+literal(FECGRA)+"',"+VUELTOMR+",'"+literal(FECHAPROCESO)+"',"+
                                    IMPORTERECIBO+","+SALDORECIBO+",'"+literal(GPS_LATITUD)+"','"+literal(GPS_LONGITUD)+"')\n\n" +
                                    "SELECT @CODIGOCOB AS MAXCOB\n";

                            Statement st = Main.ConexionBD().createStatement();
                            ResultSet rs = st.executeQuery(sqlCabecera);
                            // Without a result row this header row is skipped and none of its
                            // details are sent.
                            if (!rs.next()) {
                                continue;
                            }
                            // CODCOBRANZA2 remembers which local collection CODCOBRANZAFINAL was
                            // taken for, so the code is stored when a collection is first
                            // inserted.
                            if (codcobranza != CODCOBRANZA2) {
                                CODCOBRANZAFINAL = rs.getString("MAXCOB");
                                CODCOBRANZA2 = codcobranza;
                            }
                            // One CAJAFACTURASCREDITO row is inserted per header row, linked by
                            // the server code.
                            PreparedStatement pst = Main.ConexionBD().prepareStatement("INSERT INTO CAJAFACTURASCREDITO ( CODCOBRANZA, MON_CODMONEDA, CODFORCOBRO) VALUES (?,?,?)");
                            pst.setString(1, CODCOBRANZAFINAL);
                            pst.setString(2, CODMONEDA);
                            pst.setString(3, CODFORCOBRO);
                            pst.execute();

                            switch (CODFORCOBRO) {
                                case "1"://EFECTIVO
                                    break;
                                case "2": //CHEQUE
                                    Cursor cheques = bd.rawQuery("SELECT NUMCHEQUE, CODBANCO, FECHAVCTO, LIBRADOR, IMPORTE FROM CHEQUERECIBIDO " +
                                            "WHERE CODCOBRANZA = " + CODCOBRANZA, null);
                                    while (cheques.moveToNext()) {
                                        NUMCHEQUE = cheques.getString(0);
                                        CODBANCO = cheques.getString(1);
                                        FECHAVTO = cheques.getString(2);
                                        LIBRADOR = cheques.getString(3);

                                        String importecheque = cheques.getString(4);

                                        // Each cheque is inserted as soon as it is read, with
                                        // estado 1, under the server code.
                                        pst = Main.ConexionBD().prepareStatement("INSERT INTO CHEQUERECIBIDO (NUMCHEQUE,CODMONEDA,CODSUCURSAL,CODBANCO,CODCOBRANZA,COB_CODMONEDA," +
                                                "CODFORCOBRO,CODESTADO,CODUSUARIO,CODEMPRESA, FECHAVCTO,IMPORTE, COTIZACION1, COTIZACION2, FECGRA, LIBRADOR) " +
                                                "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

                                        pst.setString(1, NUMCHEQUE);
                                        pst.setString(2, CODMONEDA);
                                        pst.setString(3, CODSUCURSAL);
                                        pst.setString(4, CODBANCO);
                                        pst.setString(5, CODCOBRANZAFINAL);
                                        pst.setString(6, CODMONEDA);
                                        pst.setString(7, CODFORCOBRO);
                                        pst.setString(8, "1");
                                        pst.setString(9, CODUSUARIO);
                                        pst.setString(10, CODEMPRESA);
                                        pst.setString(11, FECHAVTO);
                                        pst.setString(12, importecheque);
                                        pst.setString(13, COTIZACION1);
                                        pst.setString(14, COTIZACION2);
                                        pst.setString(15, FECGRA);
                                        pst.setString(16, LIBRADOR);
                                        pst.execute();
                                    }
                                    cheques.close();
                                    break;
                                case "3"://TARJETA
                                    Cursor tarjetas = bd.rawQuery("SELECT CODTARJETA, NUMTARJETA" +
                                            " FROM TARJETA WHERE CODCOBRANZA = " + CODCOBRANZA, null);
                                    if (tarjetas.moveToFirst()) {
                                        CODTARJETA = tarjetas.getString(0);
                                        NUMTARJETA = tarjetas.getString(1);
                                    }
                                    // Only the first card row is inserted, with the header amount
                                    // and estado 0.
                                    pst = Main.ConexionBD().prepareStatement("INSERT INTO TARJETA (CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODTARJETA,NUMTARJETA,IMPORTE,ESTADO,CODMONEDATAR," +
                                            "COTIZACION1, COTIZACION2) VALUES(?,?,?,?,?,?,?,?,?,?)");

                                    pst.setString(1, CODCOBRANZAFINAL);
                                    pst.setString(2, CODMONEDA);
                                    pst.setString(3, CODFORCOBRO);
                                    pst.setString(4, CODTARJETA);
                                    pst.setString(5, NUMTARJETA);
                                    pst.setString(6, IMPORTECOBRO);
                                    pst.setString(7, "0");
                                    pst.setString(8, CODMONEDA);
                                    pst.setString(9, COTIZACION1);
                                    pst.setString(10, COTIZACION2);
                                    pst.execute();

                                    tarjetas.close();
                                    break;
                                case "4"://NOTA DE CREDITO - CAJA
                                    Cursor notacre = bd.rawQuery("SELECT NUMNOTACREDITO FROM NOTACREDITO " +
                                            "WHERE CODCOBRANZA = " + CODCOBRANZA, null);
                                    if (notacre.moveToFirst()) {
                                        NUMNC = notacre.getString(0);
                                    }
                                    // Credit note with comprobante 9, estado 0 and a null
                                    // devolution code bound as a parameter.
                                    pst = Main.ConexionBD().prepareStatement("INSERT INTO NOTACREDITO (CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODCOMPROBANTE,NUMNOTACREDITO,IMPORTE,ESTADO,CODMONEDANC," +
                                            "COTIZACION1, COTIZACION2, CODDEVOLUCION) VALUES(?,?,?,?,?,?,?,?,?,?,?)");

                                    pst.setString(1, CODCOBRANZAFINAL);
                                    pst.setString(2, CODMONEDA);
                                    pst.setString(3, CODFORCOBRO);
                                    pst.setString(4, "9");
                                    pst.setString(5, NUMNC);
                                    pst.setString(6, IMPORTECOBRO);
                                    pst.setString(7, "0");
                                    pst.setString(8, CODMONEDA);
                                    pst.setString(9, COTIZACION1);
                                    pst.setString(10, COTIZACION2);
                                    pst.setString(11, null);
                                    pst.execute();

                                    notacre.close();
                                    break;
                                default: //OTROS
                                    // Form 12 writes no detail row; it sets VUELTOCHE to 2 on the
                                    // server header with that code and form.
                                    if (CODFORCOBRO.equals("12")) {
                                        pst = Main.ConexionBD().prepareStatement("UPDATE COBRANZAS SET VUELTOCHE = 2 WHERE CODCOBRANZA = "+
                                                CODCOBRANZAFINAL+" AND CODFORCOBRO = " + CODFORCOBRO );
                                        pst.execute();
                                    } else {
                                        // Other forms fetch MAX(CODDEFINIDO)+1 from the server in
                                        // a separate query and insert only the first local
                                        // DEFINIDOS row under it.
                                        rs = st.executeQuery("select isnull(max(CODDEFINIDO), 0) as MAXCOD from DEFINIDOS");
                                        if (rs.next()){

                                            CODDEFINIDO = String.valueOf(Integer.parseInt(rs.getString("MAXCOD")) + 1);
                                        }
                                        Cursor definidos = bd.rawQuery("SELECT DESDEFINIDO, IMPORTE " +
                                                "FROM DEFINIDOS WHERE CODCOBRANZA = " + CODCOBRANZA + " AND CODFORCOBRO = " + CODFORCOBRO, null);
                                        if (definidos.moveToFirst()) {
                                            DESDEFINIDO = definidos.getString(0);
                                            IMPORTE = definidos.getString(1);
                                        }
                                        pst = Main.ConexionBD().prepareStatement("INSERT INTO DEFINIDOS (CODDEFINIDO,CODCOBRANZA,CODMONEDA,CODFORCOBRO,DESDEFINIDO, IMPORTE) VALUES(?,?,?,?,?,?)");
                                        pst.setString(1, CODDEFINIDO);
                                        pst.setString(2, CODCOBRANZAFINAL);
                                        pst.setString(3, CODMONEDA);
                                        pst.setString(4, CODFORCOBRO);
                                        pst.setString(5, DESDEFINIDO);
                                        pst.setString(6, IMPORTE);
                                        pst.execute();
                                        definidos.close();
                                    }
                                    break;
                            }

                            pst.close();
                        }
                        catch (SQLException ex){
                            Toast.makeText(getApplicationContext(), "NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    ResultSet rs;
                    falta.close();
                    // Invoices are sent only if some header row reached the server.
                    if (CODCOBRANZAFINAL!=null){
                        //SQLITE FACTURAAFECTADA (DETALLE DE FACTURA COBRAR)
                        try {
                            // For each invoice the next CODAFECTADA is read from the server first,
                            // then the row is inserted and the installment balance lowered by the
                            // paid amount.
                            Cursor facturas = bd.rawQuery("select CODFORCOBRO, CODNUMEROCUOTA, CODVENTA, IMPORTE, FECGRA from FACTURAAFECTADA where CODCOBRANZA = " + CODCOBRANZA,null);
                            while (facturas.moveToNext()) {
                                Statement st = Main.ConexionBD().createStatement();
                                rs = st.executeQuery("select isnull(max(CODAFECTADA), 0) as MAXCOD from FACTURAAFECTADA");
                                if (rs.next()){

                                    CODAFECTADA = String.valueOf(Integer.parseInt(rs.getString("MAXCOD")) + 1);
                                }
                                CODFORCOBRO=facturas.getString(0);
                                CODNUMEROCUOTA=facturas.getString(1);
                                CODVENTA1=facturas.getString(2);
                                IMPORTE=facturas.getString(3);
                                FECGRA=facturas.getString(4);
                                PreparedStatement pst = Main.ConexionBD().prepareStatement("INSERT INTO FACTURAAFECTADA (CODAFECTADA,CODUSUARIO,CODEMPRESA,CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODNUMEROCUOTA,CODVENTA,IMPORTE,FECGRA) VALUES(?,?,?,?,?,?,?,?,?,?)");
                                pst.setString(1, CODAFECTADA);
                                pst.setString(2, CODUSUARIO);
                                pst.setString(3, CODEMPRESA);
                                pst.setString(4, CODCOBRANZAFINAL);
                                pst.setString(5, CODMONEDA);
                                pst.setString(6, CODFORCOBRO);
                                pst.setString(7, CODNUMEROCUOTA);
                                pst.setString(8, CODVENTA1);
                                pst.setString(9, IMPORTE);
                                pst.setString(10, FECGRA);
                                pst.execute();
                                //ACTUALIZA FACTURACOBRAR CON LO DESCONTADO
                                pst = Main.ConexionBD().prepareStatement("UPDATE FACTURACOBRAR SET SALDOCUOTA = SALDOCUOTA - " + IMPORTE +
                                        " WHERE CODVENTA = " + CODVENTA1 + " AND CODNUMEROCUOTA = " + CODNUMEROCUOTA);
                                pst.execute();
                                rs.close();
                                st.close();
                                pst.close();
                            }
                            // The planilla is looked up for the sale of the last invoice
                            // processed, since CODVENTA1 keeps the final loop value.
                            Cursor traerplanilla = bd.rawQuery("SELECT NROPLANILLA FROM VENTAS WHERE CODVENTA = " + CODVENTA1, null);
                            if (traerplanilla.moveToFirst()) {
                                NROPLANILLA = traerplanilla.getString(0);
                            }
                            traerplanilla.close();
                            PreparedStatement pst = Main.ConexionBD().prepareStatement("UPDATE COBRANZAS SET NUMEROPLANILLA =  '" + literal(NROPLANILLA) + "', CODCOMPROBANTEPLA = (SELECT MAX(CODCOMPROBANTE) FROM DOCUMENTOSENTREGADOS WHERE" +
                                    " NUMEROPLANILLA = '" + literal(NROPLANILLA) + "') WHERE CODCOBRANZA = " + CODCOBRANZAFINAL);
                            pst.execute();
                        } catch (SQLException f) {
                            Toast.makeText(getApplicationContext(), "NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO", Toast.LENGTH_SHORT).show();
                            // On failure the collection stays unsent locally and the loop
                            // continues with the next one.
                            continue;
                        }
                        Toast.makeText(getApplicationContext(), "COBRANZA ENVIADA !", Toast.LENGTH_SHORT).show();

                        ContentValues registro = new ContentValues();
                        registro.put("ENVIADO", "1");
                        String where = "CODCOBRANZA=" + CODCOBRANZA;
                        // Marks the local header sent, then hides the button and empties the list
                        // on screen.
                        bd.update("COBRANZAS", registro, where, null);

                        enviar.setVisibility(View.INVISIBLE);
                        ListaSQlite.clear();
                        adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1,ListaSQlite);
                        ListViewNoEnviadas.setAdapter(adapter);
                    }

                }

                catch (Exception ex) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setIcon(android.R.drawable.ic_dialog_alert);
                    dialog.setMessage("Excepción\n" + ex.toString() +"\n" + ex.getMessage()).setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
                }         }
            noEnviados.close();
        }
    }


    /**
     * Starts EnviarTask and clears the list at once; the task never reads ListaSQlite, so clearing
     * it while the task runs does not change what is sent.
     */
    public void Enviar_pra(View view) {

        if (ListaSQlite.isEmpty()) {
            Toast.makeText(HistorialVentas_Detalle.this, "No hay ventas pendientes", Toast.LENGTH_SHORT).show();
        } else {
            (new EnviarTask(getApplicationContext())).execute();
            enviar.setVisibility(View.INVISIBLE);
            ListaSQlite.clear();
            adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, ListaSQlite);
            ListViewNoEnviadas.setAdapter(adapter);
        }
    }

    /**
     * Background form of the batch send: doInBackground builds and executes one transactional
     * batch per unsent collection of the typed date, counting successes in progresoEnvio and
     * leaving the last status in mensaje, which onPostExecute shows on the UI thread.
     */
    private class EnviarTask extends AsyncTask<String, Void, String> {
        /**
         * Set to 1 once the result dialog is prepared.
         */
        int ban_aceptar = 0;
        private Context context;

        public EnviarTask(Context context) {
            this.context = context;
        }
        /**
         * Runs on the UI thread before the work; the bar's maximum is parsed from cantidadventa,
         * so NoEnviadas must have counted rows beforehand.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(Integer.parseInt(cantidadventa));
            progressDialog.show();
        }
        /**
         * Shows the second dialog with the last message and fills its bar by the number of
         * collections marked sent out of cantidadventa; with 3 listed and 2 sent the bar reads 2
         * of 3.
         */
        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();

            ban_aceptar = 1;
            progressDialog2.setMessage("Venta(s) Enviada(s)!!\n" + mensaje);
            progressDialog2.setMax(Integer.parseInt(cantidadventa));
            progressDialog2.incrementProgressBy(Integer.parseInt(progresoEnvio));
            progressDialog2.setButton(DialogInterface.BUTTON_POSITIVE, "Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    progressDialog2.dismiss();

                }
            });
            progressDialog2.show();
        }

        /**
         * Runs off the UI thread; its one view change, re-enabling the button, goes through
         * runOnUiThread.
         */
        @Override
        protected String doInBackground(String... strings) {
            AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = admin.getWritableDatabase();
            String codigo = fecha.getText().toString();
            // The date is bound as typed, with no check for the bare mask.
            Cursor noEnviados = bd.rawQuery("SELECT DISTINCT CODCOBRANZA FROM COBRANZAS WHERE ENVIADO = 0 AND FECHACOBRO = ?", new String[]{codigo});
            // Counter reset per run and incremented once per collection marked sent.
            progresoEnvio = "0";

            while (noEnviados.moveToNext()) {
                codcobranza = noEnviados.getString(0);
                CODCOBRANZAFINAL = null;
                //SQLITE COBRANZA CABECERA, DETALLE
                Main.ConexionBD();
                // CONEX, set by the ConexionBD() call just before, must equal 1 for this
                // collection to be sent; otherwise only mensaje records the missing connection.
                if (Main.CONEX == 1) {
                    // count_cab limits the TRY, transaction and @CODIGOCOB header to the first
                    // header row of this collection.
                    int count_cab=0;
                    sqlAfectada = "";
                    sqlCheque = "";
                    sqlDefinido = "";
                    sqlTarjeta = "";
                    sqlNC = "";
                    sqlCabecera = "";
                    sqlCommit = "";
                    Cursor falta = bd.rawQuery("SELECT CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, MONEDARECIBO, CODCOMPROBANTE," +
                            "CODCOBRADOR, CODCLIENTE, CODFORCOBRO, NUMCOMPROBANTE, TIPOCOBRO, IMPORTECOBRO, SALDOCOBRO," +
                            "FECHACOBRO, TOTALDESCUENTO, COTIZACION1, COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA," +
                            "VUELTOMR, FECHAPROCESO, IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, GPS_LONGITUD FROM COBRANZAS " +
                            "WHERE CODCOBRANZA = " + codcobranza, null);

                    while (falta.moveToNext()) {
                        CODCOBRANZA = falta.getString(0);
                        CODUSUARIO = falta.getString(1);
                        CODEMPRESA = falta.getString(2);
                        CODSUCURSAL = falta.getString(3);
                        CODMONEDA = falta.getString(4);
                        MON_CODMONEDA = falta.getString(5);
                        MONEDARECIBO = falta.getString(6);
                        CODCOMPROBANTE = falta.getString(7);
                        CODCOBRADOR = falta.getString(8);
                        CODCLIENTE = falta.getString(9);
                        CODFORCOBRO = falta.getString(10);
                        NUMCOMPROBANTE = falta.getString(11);
                        TIPCOBRO = falta.getString(12);
                        IMPORTECOBRO = falta.getString(13);
                        SALDOCOBRO = falta.getString(14);
                        FECHACOBRO = falta.getString(15);
                        TOTALDESCUENTO = falta.getString(16);
                        COTIZACION1 = falta.getString(17);
                        // Both second exchange rates are sent as 1 regardless of the local values.
                        COTIZACION2 = "1";
                        COTIZACION1MR = falta.getString(19);
                        COTIZACION2MR = "1";
                        FECGRA = falta.getString(21);
                        VUELTOMR = falta.getString(22);
                        FECHAPROCESO = falta.getString(23);
                        IMPORTERECIBO = falta.getString(24);
                        SALDORECIBO = falta.getString(25);
                        GPS_LATITUD = falta.getString(26);
                        GPS_LONGITUD = falta.getString(27);
                        try {
                        //-----VALIDA QUE NO SE ENVIE CABECERA DE LAS COBRANZAS DUPLICADAS ----------------------------------------
                        PreparedStatement ctl = Main.ConexionBD().prepareStatement("select NUMCOMPROBANTE from COBRANZAS where NUMCOMPROBANTE = ?");
                        // Here a duplicate is any server receipt with the same number, whatever
                        // the collector.
                        ctl.setString(1, NUMCOMPROBANTE);
                        ResultSet rst = ctl.executeQuery();
                        String c="";
                        if (rst.next()){
                                // A duplicate sets the message and ends the header loop;
                                // CODCOBRANZAFINAL stays null, so no invoice rows are built for
                                // this collection.
                                mensaje="El Recibo" + NUMCOMPROBANTE + " ya fue Enviado";
                                // The button is a view, so it is re-enabled on the UI thread.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        enviar.setEnabled(true);
                                    }
                                });
                                break;
                            }
                            else{
                                if (count_cab==0){
                                    c="BEGIN TRY \n" +
                                    " BEGIN TRANSACTION CobranzaMovil \n" +
                                    " DECLARE @CODIGOCOB AS NUMERIC(18) \n" +
                                    "BEGIN \n" +
                                    "       SET @CODIGOCOB = (SELECT ISNULL(MAX(CODCOBRANZA), 0) + 1 FROM COBRANZAS) \n" +
                                    "END \n";
                                    count_cab++;
                                }
                                // After the first row c is empty, so later rows append only their
                                // INSERTs.
                                sqlCabecera = sqlCabecera + c + "\n INSERT INTO COBRANZAS (CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, MONEDARECIBO, CODCOMPROBANTE, " +
                                        "CODCOBRADOR, CODCLIENTE, CODFORCOBRO, NUMCOMPROBANTE, TIPCOBRO, IMPORTECOBRO, SALDOCOBRO, FECHACOBRO, TOTALDESCUENTO, COTIZACION1, " +
                                        "COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA, VUELTOMR, FECHAPROCESO, IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, GPS_LONGITUD) " +
                                        " values (@CODIGOCOB," +CODUSUARIO+ ","+CODEMPRESA+","+CODSUCURSAL+","+CODMONEDA+","+MON_CODMONEDA+","+MONEDARECIBO+","+
                                        CODCOMPROBANTE+","+CODCOBRADOR+","+CODCLIENTE+","+CODFORCOBRO+
                                        ",'"+literal(NUMCOMPROBANTE)+"',"+TIPCOBRO+","+IMPORTECOBRO+","+SALDOCOBRO+",'"+literal(FECHACOBRO)+"',"+TOTALDESCUENTO+","+
                                        COTIZACION1+ ","+ COTIZACION2+","+COTIZACION1MR+","+COTIZACION2MR+",'"+literal(FECGRA)+"',"+VUELTOMR+",'"+literal(FECHAPROCESO)+"',"+
                                        IMPORTERECIBO+","+SALDORECIBO+",'"+literal(GPS_LATITUD)+"','"+literal(GPS_LONGITUD)+"')\n" +
                                        "\nINSERT INTO CAJAFACTURASCREDITO (CODCOBRANZA, MON_CODMONEDA, CODFORCOBRO)  VALUES (@CODIGOCOB,"+
                                        CODMONEDA + "," + CODFORCOBRO + ")";
                                // Holds the variable name only as a sign that a header was built;
                                // the invoice step and the success branch test it for non-null.
                                CODCOBRANZAFINAL = "@CODIGOCOB";

                                switch (CODFORCOBRO) {
                                    case "1"://EFECTIVO
                                        break;
                                    case "2": //CHEQUE
                                        // Cheque INSERTs are appended, one per local cheque,
                                        // without the SALDOCHEQUE column.
                                        Cursor cheques = bd.rawQuery("SELECT NUMCHEQUE, CODBANCO, FECHAVCTO, LIBRADOR, IMPORTE FROM CHEQUERECIBIDO " +
                                                "WHERE CODCOBRANZA = " + CODCOBRANZA, null);
                                        while (cheques.moveToNext()) {
                                            NUMCHEQUE = cheques.getString(0);
                                            CODBANCO = cheques.getString(1);
                                            FECHAVTO = cheques.getString(2);
                                            LIBRADOR = cheques.getString(3);

                                            String importecheque = cheques.getString(4);
                                            sqlCheque = sqlCheque +
                                                    "\n INSERT INTO CHEQUERECIBIDO (NUMCHEQUE,CODMONEDA,CODSUCURSAL,CODBANCO,CODCOBRANZA,COB_CODMONEDA," +
                                                    "CODFORCOBRO,CODESTADO,CODUSUARIO,CODEMPRESA, FECHAVCTO,IMPORTE, COTIZACION1, COTIZACION2, FECGRA, LIBRADOR) " +
                                                    "VALUES('" + literal(NUMCHEQUE) + "'," + CODMONEDA + "," + CODSUCURSAL + "," + CODBANCO + ",@CODIGOCOB,"
                                                    + CODMONEDA + "," + CODFORCOBRO + ",1," + CODUSUARIO + "," + CODEMPRESA
                                                    + ",'" + literal(FECHAVTO) + "'," + importecheque + "," + COTIZACION1 + "," + COTIZACION2 + ",'" + literal(FECGRA) + "','" + literal(LIBRADOR) + "')";
                                        }
                                        cheques.close();
                                        break;
                                    case "3"://TARJETA
                                        Cursor tarjetas = bd.rawQuery("SELECT CODTARJETA, NUMTARJETA" +
                                                " FROM TARJETA WHERE CODCOBRANZA = " + CODCOBRANZA, null);
                                        if (tarjetas.moveToFirst()) {
                                            CODTARJETA = tarjetas.getString(0);
                                            NUMTARJETA = tarjetas.getString(1);
                                        }
                                        // The card fragment holds only the first card row and is
                                        // overwritten, not appended.
                                        sqlTarjeta ="\n INSERT INTO TARJETA (CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODTARJETA,NUMTARJETA,IMPORTE,ESTADO,CODMONEDATAR," +
                                                "COTIZACION1, COTIZACION2) VALUES(@CODIGOCOB,"+CODMONEDA + "," +
                                                CODFORCOBRO + "," + CODTARJETA + ",'" + literal(NUMTARJETA) + "',"  +
                                                IMPORTECOBRO + ",0," + CODMONEDA + "," + COTIZACION1 + "," + COTIZACION2+")";
                                        tarjetas.close();
                                        break;
                                    case "4"://NOTA DE CREDITO - CAJA
                                        Cursor notacre = bd.rawQuery("SELECT NUMNOTACREDITO FROM NOTACREDITO " +
                                                "WHERE CODCOBRANZA = " + CODCOBRANZA, null);
                                        if (notacre.moveToFirst()) {
                                            NUMNC = notacre.getString(0);
                                        }
                                        sqlNC= "\n INSERT INTO NOTACREDITO (CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODCOMPROBANTE,NUMNOTACREDITO,IMPORTE,ESTADO,CODMONEDANC," +
                                                "COTIZACION1, COTIZACION2, CODDEVOLUCION) VALUES(@CODIGOCOB,"+CODMONEDA + "," + CODFORCOBRO + ",9,"  +
                                                NUMNC + "," + IMPORTECOBRO + ",0," + CODMONEDA + "," + COTIZACION1 + "," + COTIZACION2+",NULL)";
                                        notacre.close();
                                        break;
                                    default: //OTROS
                                        // Form 12 adds nothing; any other form adds the first
                                        // local DEFINIDOS row with a code computed as
                                        // ISNULL(MAX)+1 on the server.
                                        if (!CODFORCOBRO.equals("12")) {
                                            Cursor definidos = bd.rawQuery("SELECT DESDEFINIDO, IMPORTE " +
                                                    "FROM DEFINIDOS WHERE CODCOBRANZA = " + CODCOBRANZA + " AND CODFORCOBRO = " + CODFORCOBRO, null);
                                            if (definidos.moveToFirst()) {
                                                DESDEFINIDO = definidos.getString(0);
                                                IMPORTE = definidos.getString(1);
                                            }
                                            sqlDefinido=sqlDefinido + "\n INSERT INTO DEFINIDOS (CODDEFINIDO,CODCOBRANZA,CODMONEDA,CODFORCOBRO,DESDEFINIDO, IMPORTE) VALUES("+
                                                    "(SELECT ISNULL(MAX(CODDEFINIDO), 0) + 1 FROM DEFINIDOS),@CODIGOCOB,"+CODMONEDA + "," + CODFORCOBRO + ",'" + literal(DESDEFINIDO) + "'," + IMPORTE + ")";
                                            definidos.close();
                                        }
                                        break;
                                }
                            }        //------FIN VALIDA QUE NO SE ENVIE CABECERA DE LAS COBRANZAS DUPLICADAS ----------------------------------------
                              }catch (SQLException e) {
                                // An SQL error during the check records the message and ends this
                                // collection's header loop.
                                mensaje="NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO \n" +e.toString();
                                break;
                            }
                        }
                        falta.close();

                        // Invoice statements are added only when a header was built.
                        if (CODCOBRANZAFINAL!=null){
                            int countAfectadas=0;
                            try {
                                //SQLITE FACTURAAFECTADA (DETALLE DE FACTURA COBRAR)
                                Cursor facturas = bd.rawQuery("select CODFORCOBRO, CODNUMEROCUOTA, CODVENTA, IMPORTE, FECGRA from FACTURAAFECTADA where CODCOBRANZA = " + CODCOBRANZA,null);
                                while (facturas.moveToNext()) {
                                    countAfectadas++;
                                    CODFORCOBRO=facturas.getString(0);
                                    CODNUMEROCUOTA=facturas.getString(1);
                                    CODVENTA1=facturas.getString(2);
                                    IMPORTE=facturas.getString(3);
                                    FECGRA=facturas.getString(4);
                                    // Each invoice declares its own variable, @CODIGOAF1,
                                    // @CODIGOAF2 and so on, because T-SQL rejects declaring the
                                    // same name twice in one batch; each takes MAX+1 at the point
                                    // it runs, so successive inserts get consecutive codes.
                                    sqlAfectada=sqlAfectada+"\n DECLARE @CODIGOAF"+countAfectadas+" AS NUMERIC(18) \n" +
                                            "BEGIN \n" +
                                            "       SET @CODIGOAF"+countAfectadas+" = (SELECT ISNULL(MAX(CODAFECTADA), 0) + 1 FROM FACTURAAFECTADA) \n" +
                                            "END \n"+
                                            "INSERT INTO FACTURAAFECTADA (CODAFECTADA,CODUSUARIO,CODEMPRESA,CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODNUMEROCUOTA,CODVENTA,IMPORTE,FECGRA) VALUES(@CODIGOAF"+
                                            countAfectadas + "," + CODUSUARIO + "," +CODEMPRESA+",@CODIGOCOB,"+CODMONEDA+","+
                                            CODFORCOBRO +","+CODNUMEROCUOTA+","+CODVENTA1+","+IMPORTE+",'"+literal(FECGRA)+"')\n"+
                                            "\nUPDATE FACTURACOBRAR SET SALDOCUOTA = SALDOCUOTA - " + IMPORTE +
                                            " WHERE CODVENTA = " + CODVENTA1 + " AND CODNUMEROCUOTA = " + CODNUMEROCUOTA + "\n";
                                }
                            } catch (Exception ex) {
                                mensaje = "NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO";
                            }
                        }

                        // Closes the TRY block: commit on success, otherwise roll back, log to
                        // LOG_ERRORES and select 0.
                        sqlCommit = "\n COMMIT TRAN CobranzaMovil \n END TRY \n BEGIN CATCH \n ROLLBACK TRANSACTION CobranzaMovil \n INSERT INTO LOG_ERRORES \n SELECT 'Cobranza_Movil', ERROR_NUMBER(), ERROR_SEVERITY(), ERROR_STATE(), ERROR_PROCEDURE(), ERROR_LINE(), ERROR_MESSAGE(), GETDATE() \n SELECT 0 \n END CATCH";
                        //ENVIA DATOS A SQLSERVER (TODAS LAS TABLAS)
                        try {
                            // Header first, because it opens the TRY block and declares @CODIGOCOB
                            // used by every later fragment.
                            String sqlEnviar = sqlCabecera+sqlCheque+sqlTarjeta+sqlNC+sqlDefinido+sqlAfectada+sqlCommit;
                            PreparedStatement pst = Main.ConexionBD().prepareStatement(sqlEnviar);
                            // The batch's result is not read: the local row is marked sent
                            // whenever execute returns without an SQLException and a header was
                            // built.
                            pst.execute();
                            if (CODCOBRANZAFINAL!=null){
                                mensaje = "COBRANZA ENVIADA !";
                                ContentValues registro = new ContentValues();
                                registro.put("ENVIADO", "1");
                                String where = "CODCOBRANZA=" + CODCOBRANZA;
                                bd.update("COBRANZAS", registro, where, null);
                                // Two successful collections turn "0" into "2".
                                progresoEnvio = String.valueOf(Integer.parseInt(progresoEnvio) + 1);
                            }

                            pst.close();
                        } catch (SQLException e) {
                            mensaje = "NO SE PUDO ENVIAR COBRANZA \n" +e.toString();

                        }
                }
                else{
                    // Without a connection the collection is skipped and stays unsent locally.
                    mensaje = "NO SE PUDO ENVIAR COBRANZA, NO SE ENCUENTRA CONEXIÓN!";
                }
            }
            noEnviados.close();
            return null;
        }

        /**
         * Adds progresoEnvio to the first dialog's bar whenever progress is published.
         */
        @Override
        protected void onProgressUpdate(Void... values) {
            progressDialog.incrementProgressBy(Integer.parseInt(progresoEnvio));
        }
    }

    /**
     * Escapes text for a quoted T-SQL literal by doubling single quotes, so ab'c becomes ab''c.
     * Null returns null, which concatenation then writes as the word null inside the quotes.
     */
    private static String literal(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Formats an amount with grouping and at most two decimals, then turns every comma into a dot;
     * symbols follow the device's default locale. With a locale that groups by commas, 1500 gives
     * "1,500" and then "1.500".
     */
    public static String ponerPuntos(double cifra) {
        DecimalFormat formatea = new DecimalFormat("###,###.##");
        return formatea.format(cifra).replace(",", ".");
    }
}
