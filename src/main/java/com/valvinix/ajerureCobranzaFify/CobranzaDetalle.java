/*
 * Records a customer collection against invoice installments chosen on an earlier screen, saving
 * it to SQLite and, when the server link is up, to the server. Payment forms come back from
 * TipoFormaCobro and TipoFormaCobroDetalle through onActivityResult; AddCarrito turns each one
 * into a display row plus per-type saved strings, while CalcularImporte and Borrar keep the total
 * and change views in step. verificarFacturas starts EnviarTask, whose message in aceptarConulta
 * gates DeseaGuardar before Grabar2 writes local rows and builds one T-SQL batch for
 * EnviarCobranzTimer. Every save step re-parses those strings by their " - " and " | " separators.
 * With "modificar" set to "1" the screen instead lists a stored collection for reprinting.
 */
package com.valvinix.ajerureCobranzaFify;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the permission callback so that the location permission requested with code 1000 by
 * toggleGPSUpdates and locationStart is answered in onRequestPermissionsResult on this same
 * activity.
 */
public class CobranzaDetalle extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback
{
    private EditText canprod, codprod;
    public TextView titulo, tabla, vuelto, fecven, nomcob, nomcli, improd, importe, nomprod, totalrec, totalcobro, precprod;
    /**
     * modificar holds the "modificar" extra as text. Every mode test parses it with
     * Integer.parseInt, so the extra must be a numeric string or onCreate, DeseaGuardar, cancelar
     * and onBackPressed throw NumberFormatException.
     */
    public String modificar, montocobrar, nomcobE, nomcliE, nomvenE, importecobro, numventa;
    public String GPS_LATITUD, GPS_LONGITUD, FECHACOB, codventa, cotizacion, COTIZACION1, COTIZACION2, COTIZACION1MR, COTIZACION2MR,
            CODVENTA1, NROCUOTA, SALDOCUOTA, CODAFECTADA, NROPLANILLA_FAC, DESDEFINIDO;
    public String CODCLIENTE, CODSUCURSAL, CODUSUARIO, CODEMPRESA, CANTIDADVENTA, PRECIOVENTALISTA, COSTOULTIMO, PREBRUTO, PRENETO, NUMIVA, IVA;
    /**
     * IMPORTECOBRO, SALDOCOBRO and CODFORCOBRO are overwritten for each payment row during a save,
     * so a header insert always uses whatever the switch set just before it. The sql* strings hold
     * the separate parts of the server batch that Grabar2 joins at the end.
     */
    public String CODCOBRADOR, CODMONEDA, IMPORTECOBRO, CODPRODUCTO, LINEANUMERO, COHEFICIENTE, DESPRODUCTO, sqlCheque, sqlTarjeta, sqlNotaCredito, sqlCommit;
    public String FECHATRANS, CODFACTURACREDITO, IMPORTEDEF, NUMCUENTA, CODDEFINIDO, mensajecomprobante, NROPLANILLA, COMPRBANTEPLA;
    public String FECGRA, FECHAPROCESO, NROTIMBRADO, NRORECIBO, CODCOMPROBANTE, IMPORTERECIBO, MONEDARECIBO, MON_CODMONEDA, NUMCOMPROBANTE, CODFORCOBRO;
    public String TIPCOBRO, FECHACOBRO, TOTALDESCUENTO, VUELTOMR, SALDORECIBO, CODBANCO, SALDOCOBRO, CODCOBRANZA, codforcobro, desforcobro, VUELTOCHE, cobro;
    public String user, coduser, numforcobro, CODCOBRANZAFINAL, consultaCobranza, consultaDefinido, consultaFact, consultaAfectada;
    /**
     * aceptarConulta is set to "" by verificarFacturas and replaced by the EnviarTask message once
     * that task finishes. chequesave holds one " | "-joined string per new cheque, with its amount
     * as the last field.
     */
    public String enviado, aceptarConulta, chequestring, chequeAnt, paraChequeAnt;
    /**
     * mensajecheque gathers the numbers of cheques that the server already holds for the same
     * bank; it is only appended to during a save and is shown in the final print prompt.
     */
    public String NUMCHEQUE_E = "", ConsultaCheque = "", mensajecheque = "";
    public double TOTALDETALLE, disponible, pendiente, totalventa, TOTALGRAL, limcredito, TOTALEXENTA, TOTALIVA, TOTALGRAVADA, stockproducto = 0;
    /**
     * codelim is the list position chosen by a long press and is read by Borrar and Modificar.
     * conteo is raised by AddCarrito and lowered by Borrar. pos is a shared scan index reused by
     * several parsers.
     */
    public int conteo, contadordetalle, pos, ban_cob, existe_cob, mod, codelim;
    ListView carrito;
    ArrayAdapter adapter;
    public Button guardar, btnforcob;
    /**
     * ListaDetalleMostrar has one display row per payment form. posicioncheque and posiciondef get
     * exactly one entry per row, holding the row's index into chequesave or GuardarDef, or "" when
     * the row has none; this parallel layout is what lets Borrar delete the matching saved string.
     * ListaDetalle holds the field list of the last form returned by the detail screen.
     */
    ArrayList<String> ListaDetalle, ListaDetalleMostrar, GuardarDef, chequesave, posicioncheque, posiciondef, marcado;
    ArrayList<Facturapagar>listaFactura;
    /**
     * Each of these arrays keeps only the latest form of its type, because AddCarrito replaces it
     * on every add and Borrar sets it to null. Grabar2 tests them for null to decide whether card,
     * credit note and extra-form rows are written.
     */
    String[] efesave, tarsave, ncsave, defsave, enviar;
    /**
     * Main supplies ConexionBD and the CONEX flag read before every server step; ConexionBD is
     * called first in each path so that CONEX reflects the link at that moment.
     */
    MainActivity Main = new MainActivity();
    LocationManager locationManager;
    /**
     * cd is set to the running instance in onCreate, so other code can reach this screen through a
     * static field.
     */
    public static Activity cd;
    public static ProgressDialog progressDialog, progressDialog2;

    /**
     * Rounds by scaling to an integer and back. With 2 decimals, 1234.567 is scaled to 123456.7,
     * Math.round gives 123457, and dividing by 100 returns 1234.57; with 0 decimals 1234.5 returns
     * 1235.0.
     */
    public static Double FormatearDecimales(Double numero, Integer numeroDecimales) {
        return Math.round(numero * Math.pow(10, numeroDecimales)) / Math.pow(10, numeroDecimales);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cobranza_detalle);
        guardar = findViewById(R.id.guardar);
        btnforcob = findViewById(R.id.btnforcob);
        carrito =  findViewById(R.id.carrito);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        carrito.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        fecven = findViewById(R.id.fecven);
        nomcob = findViewById(R.id.nomcob);
        nomcli =  findViewById(R.id.nomcli);
        importe = findViewById(R.id.importe);
        totalcobro = findViewById(R.id.totalcobro);
        vuelto =  findViewById(R.id.vuelto);
        precprod = findViewById(R.id.precprod);
        ListaDetalle = new ArrayList<String>();
        ListaDetalleMostrar = new ArrayList<String>();
        GuardarDef = new ArrayList<String>();
        chequesave = new ArrayList<String>();
        posicioncheque = new ArrayList<String>();
        posiciondef = new ArrayList<String>();
        marcado = new ArrayList<String>();
        listaFactura = new ArrayList<Facturapagar>();
        // All extras are read without defaults, so a missing "modificar" makes the parseInt below
        // fail and missing coordinates make the equals test in the else branch fail.
        Bundle Bundle1 = getIntent().getExtras();
        FECHACOB = Bundle1.getString("feccob");
        CODCLIENTE = Bundle1.getString("codcliE");
        CODCOBRADOR = Bundle1.getString("codcobE");
        GPS_LATITUD = Bundle1.getString("LAT");
        GPS_LONGITUD = Bundle1.getString("LON");
        nomcobE = Bundle1.getString("nomcob");
        nomcliE = Bundle1.getString("nomcli");
        NROTIMBRADO = Bundle1.getString("Nrotimbrado");
        NRORECIBO = Bundle1.getString("Nrorecibo");
        CODCOMPROBANTE = Bundle1.getString("codcomprobante");
        CODMONEDA = Bundle1.getString("codmoneda");
        importecobro = Bundle1.getString("totalpendiente");
        enviar = Bundle1.getStringArray("facturacobrar");
        marcado = Bundle1.getStringArrayList("marcados");
        modificar = Bundle1.getString("modificar");
        user = Bundle1.getString("user");
        coduser = Bundle1.getString("coduser");
        cd = this;
        // View mode: the stored collection CODCOBRANZA is listed with its total instead of
        // starting a new one.
        if (Integer.parseInt(modificar) == 1){
            TOTALGRAL = FormatearDecimales(Bundle1.getDouble("TOTAL"), 0);
            CODCOBRANZA = Bundle1.getString("codcobranza");
            enviado = Bundle1.getString("enviado");
            numventa = Bundle1.getString("nroventa");
            titulo = findViewById(R.id.textView20);
            tabla = findViewById(R.id.textabla);
            // Either value of "enviado" turns the save button into a print button and hides the
            // payment form button, so a stored collection is never saved again from this screen.
            if (Integer.parseInt(enviado) == 1 || Integer.parseInt(enviado) == 0){
                guardar.setText("Imprimir");
                btnforcob.setVisibility(View.INVISIBLE);
                titulo.setText("HISTORIAL");
                tabla.setText("   VENTA - TIPOPAGO - IMPORTE");
            }
            AjerureSQLite admin =  new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = admin.getWritableDatabase();
            // Returns one row per payment form of the collection, joined to TIPOFORMACOBRO for the
            // form's trimmed name; CODCOBRANZA is concatenated into the SQL text.
            Cursor detalle  = bd.rawQuery("SELECT RTRIM(TC.DESFORCOBRO), IMPORTECOBRO FROM COBRANZAS C " +
                    " JOIN TIPOFORMACOBRO TC ON C.CODFORCOBRO = TC.CODFORCOBRO" +
                    "\nWHERE CODCOBRANZA =  "+CODCOBRANZA,null);

            while (detalle.moveToNext()){
                // Two lists are filled side by side: the shown one carries the amount formatted by
                // ponerPuntos, ListaDetalle the raw amount, both as "sale | form | amount | ".
                ListaDetalleMostrar.add(numventa+" | "  + detalle.getString(0) + " | " + (ponerPuntos(Double.parseDouble(detalle.getString(1))) + " | "));
                ListaDetalle.add(numventa+" | "  + detalle.getString(0) + " | " + detalle.getString(1) + " | ");
            }
            bd.close();
            admin.close();
            detalle.close();
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ListaDetalleMostrar);
            carrito.setAdapter(adapter);
            // The total is rounded to whole units by FormatearDecimales and shown with
            // String.valueOf, so 150000 appears as "150000.0".
            totalcobro.setText(String.valueOf(TOTALGRAL));
        }else {
            // "..." marks coordinates the previous screen did not obtain; only then are GPS
            // updates started here.
            if(GPS_LATITUD.equals("...") || GPS_LONGITUD.equals("...")){
                toggleGPSUpdates();
            }
        }
        // enviado is reset to "0" after the view-mode branch, so the long-press listener below is
        // always installed and Borrar always shows its toast.
        enviado = "0";
        nomcob.setText(nomcobE);
        if (Integer.parseInt(modificar) != 1){
            // Amounts in currency "1" are shown with dots as thousand separators, for example
            // "150000" as "150.000"; other currencies show the raw text.
            if(CODMONEDA.equals("1")){
                importe.setText(ponerPuntos(Double.parseDouble(importecobro)));
            }else {
                importe.setText(importecobro);
            }
        }
        nomcli.setText(nomcliE);
        if (Integer.parseInt(enviado) == 0){
            // A long press opens a menu for the pressed row; "Borrar" stores that position in
            // codelim and removes the row through Borrar.
            carrito.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()  {
                public boolean onItemLongClick(AdapterView<?> adapter,View v, final int position, long arg)  {
                    AlertDialog.Builder b = new AlertDialog.Builder(CobranzaDetalle.this);
                    b.setIcon(R.drawable.ic_launcher_background);
                    b.setMessage("Seleccione: ");
                    b.setPositiveButton("Borrar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            codelim = position;
                            Borrar();
                        }
                    });
                    // In view mode the second button calls Modificar, and only while precprod
                    // still shows its "..." placeholder; otherwise it shows a toast and cancels
                    // the dialog.
                    if (Integer.parseInt(modificar) == 1){
                        b.setNegativeButton("", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (precprod.getText().equals("...")) {
                                    codelim = position;
                                    Modificar();
                                } else {
                                    Toast.makeText(CobranzaDetalle.this, "Agregar al carrito primero", Toast.LENGTH_SHORT).show(); dialog.cancel();
                                }
                            }
                        });
                    }else {
                        b.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (precprod.getText().equals("...")) {
                                    codelim = position;
                                    dialog.cancel();
                                }
                            }
                        });
                    }
                    b.show();
                    return true;
                }
            });
        }
        // Runs last, so the installments from "facturacobrar" are parsed into listaFactura and
        // checked against the server before the user can save.
        verificarFacturas();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1 serves both child screens. TipoFormaCobro answers with "datos", the
        // form's short code, which leads to ConsultaFormaCobro and the detail screen;
        // TipoFormaCobroDetalle answers with "detalle", the field list that AddCarrito adds as a
        // new row.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            String result = data.getStringExtra("datos");
            ArrayList<String> resul2 = data.getStringArrayListExtra("detalle");
            if (result != null) {
                numforcobro = result;
                ConsultaFormaCobro();

            }
            if (resul2 != null) {
                ListaDetalle = resul2;
                AddCarrito();
            }
        }
        // Request code 2 returns from Pendiente with a new installment selection, so the amount to
        // collect and the change are recalculated against the total already entered.
        if (resultCode == Activity.RESULT_OK && requestCode == 2){
            enviar = data.getStringArrayExtra("facturacobrar");
            marcado = data.getStringArrayListExtra("marcados");
            importecobro = data.getStringExtra("totalpendiente");
            if(CODMONEDA.equals("1")){
                importe.setText(ponerPuntos(Double.parseDouble(importecobro)));
                // With currency "1" the dotted total is stripped before subtracting: total
                // "150.000" and pending "120000" give 30000, shown as "30.000".
                double calc_vuelto = Double.parseDouble(totalcobro.getText().toString().replace(".",""))
                        - Double.parseDouble(importecobro);
                vuelto.setText(ponerPuntos(calc_vuelto));
            }else {
                importe.setText(importecobro);
                // Other currencies are parsed as float, so the change is shown with float
                // precision through String.valueOf.
                double calc_vuelto = Float.parseFloat(totalcobro.getText().toString())-Float.parseFloat(importecobro);
                vuelto.setText(String.valueOf(calc_vuelto));
            }

        }
    }
    /**
     * Stops listening once GPS_LATITUD holds a real value. Otherwise it asks for fine location
     * with code 1000 when neither location permission is granted, or registers for GPS fixes every
     * 5000 ms with no minimum distance.
     */
    public void toggleGPSUpdates() {
        if(!GPS_LATITUD.equals("...")) {
            locationManager.removeUpdates(locationListenerGPS);
        }else{
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions( this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000 );
                return;
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, locationListenerGPS);
        }
    }
    /**
     * Registered by toggleGPSUpdates from the main thread, so its callbacks are delivered on that
     * thread.
     */
    private final LocationListener locationListenerGPS = new LocationListener() {
        public void onLocationChanged(android.location.Location location) {
            final double text1 = location.getLongitude();
            final double text2 = location.getLatitude();
            // On the main thread runOnUiThread runs the assignment at once, so the check below
            // already sees the new latitude and the first fix stops further updates.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GPS_LONGITUD = String.valueOf(text1);
                    GPS_LATITUD = String.valueOf(text2);
                }
            });
            if(!GPS_LATITUD.equals("...")) {
                toggleGPSUpdates();
            }
        }
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }
        public void onProviderEnabled(String provider) {
        }
        public void onProviderDisabled(String provider)
        {
        }
    };
    /**
     * Reads FACTORCOBRO for currency 2 on the latest FECHAMOVIMIENTO of the whole table; if that
     * date has no currency 2 row, cotizacion keeps its previous value. Currency "1" always ends
     * with cotizacion "1".
     */
    public void traerCotizacion(){
        AjerureSQLite admin =  new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor fila  = bd.rawQuery("SELECT FACTORCOBRO FROM COTIZACION where CODMONEDA = 2 AND FECHAMOVIMIENTO = (SELECT MAX(FECHAMOVIMIENTO) FROM COTIZACION)",null);
        if(fila.moveToFirst()){
            cotizacion = fila.getString(0);
        }
        if(CODMONEDA.equals("1")){
            cotizacion = "1";
        }
        fila.close();
        bd.close();
        admin.close();
    }
    /**
     * Opens the form picker with coduso 2 while fewer than 5 rows exist; the 5-row limit is
     * enforced only at this button.
     */
    public void BotonFormaCobro (View v)
    {
        if (ListaDetalleMostrar.size() < 5)
        {
            Intent i = new Intent(this, TipoFormaCobro.class);
            i.putExtra("coduso", 2);
            startActivityForResult(i, 1);
        } else {
            AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
            dialogo1.setTitle("Aviso!!");
            dialogo1.setMessage("Solo puede ingresar 5 Formas de Cobro");
            dialogo1.setCancelable(false);
            dialogo1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                    dialogo1.cancel();
                }
            });
            dialogo1.show();
        }
    }
    /**
     * Looks up the form id and description by trimmed NUMFORCOBRO; when no row matches,
     * codforcobro and desforcobro keep the values of the previous lookup. It then always opens the
     * detail screen.
     */
    public void ConsultaFormaCobro()
    {
        AjerureSQLite admin =  new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        String codigo = "'"+numforcobro+"'";
        Cursor fila  = bd.rawQuery("SELECT CODFORCOBRO, RTRIM(NUMFORCOBRO), RTRIM(DESFORCOBRO) FROM TIPOFORMACOBRO WHERE RTRIM(NUMFORCOBRO) = "+codigo,null);
        if (fila.moveToFirst()){
            codforcobro = fila.getString(0);
            desforcobro = fila.getString(2);
        }
        bd.close();
        fila.close();
        admin.close();
        FormaCobroDetalle();
    }
    /**
     * Passes the form, currency and client name to the detail screen, which answers with request
     * code 1 and the "detalle" list.
     */
    public void FormaCobroDetalle()
    {
        Intent i = new Intent(this, TipoFormaCobroDetalle.class);
        i.putExtra("coduso", 2);
        i.putExtra("codforcobro", codforcobro);
        i.putExtra("numforcobro", numforcobro);
        i.putExtra("desforcobro", desforcobro);
        i.putExtra("moneda", CODMONEDA);
        i.putExtra("librador",nomcliE);
        // "faltacobro" is the whole amount to collect for the first row; afterwards it is the
        // current change text, which is negative while payment falls short.
        if (ListaDetalleMostrar.size() == 0){
            i.putExtra("faltacobro", importe.getText().toString());
        }else{
            i.putExtra("faltacobro", vuelto.getText().toString());
        }
        // Cheques entered so far are passed only when another cheque is being added.
        if (numforcobro.equals("CHE") && chequesave.size()>0){
            i.putExtra("controlche", chequesave);
        }
        startActivityForResult(i, 1);
    }
    /**
     * Appends the form held in ListaDetalle as a display row and stores its data for saving; field
     * 1 is the form's short code and chooses the branch. Every branch ends by adding the amount to
     * the total through CalcularImporte.
     */
    public void AddCarrito()
    {
        if (nomcob.getText().toString().length() > 0)
        {
            if (nomcob.getText().toString().length() > 0) {
                conteo ++;

                // Each branch puts the amount last, formatted by ponerPuntos, because Borrar reads
                // the amount after the row's last '-' and the save code finds the form code before
                // the first " -".
                cobro = ListaDetalle.get(1);
                switch (cobro){
                    case "EFE":
                        ListaDetalleMostrar.add(cobro+" - [0-0-0-0] - [0-0-0-0] - "+ListaDetalle.get(2)+" - 0 - "+ponerPuntos(Double.parseDouble(ListaDetalle.get(3))));
                        efesave = new String[]{ListaDetalle.get(0), ListaDetalle.get(1), ListaDetalle.get(2), ListaDetalle.get(3)};
                        posicioncheque.add("");
                        posiciondef.add("");
                        CalcularImporte(Double.parseDouble(ListaDetalle.get(3)));
                        break;
                    // Cheque fields 0 to 8 are kept in chequesave in order, amount last;
                    // posicioncheque records the new index, so the first cheque gets "0" and the
                    // second "1".
                    case "CHE":
                        ListaDetalleMostrar.add(cobro+" - ["+ListaDetalle.get(3)+" -"+ListaDetalle.get(2)+" - "
                                +ListaDetalle.get(4)+" - "+ListaDetalle.get(5)+"] - "+ListaDetalle.get(6)+" - 0 - "+ponerPuntos(Double.parseDouble(ListaDetalle.get(8))));
                        chequestring = ListaDetalle.get(0)+" | "+ListaDetalle.get(1)+" | "
                                +ListaDetalle.get(2)+" | "+ListaDetalle.get(3)+" | "+ListaDetalle.get(4)+" | "+
                                ListaDetalle.get(5)+" | "+ListaDetalle.get(6)+" | "
                                +ListaDetalle.get(7)+" | "+ListaDetalle.get(8);
                        chequesave.add(chequestring);
                        posiciondef.add("");
                        posicioncheque.add(String.valueOf(chequesave.size()-1));
                        CalcularImporte(Double.parseDouble(ListaDetalle.get(8)));
                        break;
                    case "TAR":
                        ListaDetalleMostrar.add(cobro+" - [0 - 0 - 0 - 0] - ["+ListaDetalle.get(2)+" - "+
                                ListaDetalle.get(3)+"] - "+ListaDetalle.get(4)+" - 0 - "+ponerPuntos(Double.parseDouble(ListaDetalle.get(5))));
                        tarsave = new String[]{ListaDetalle.get(0), ListaDetalle.get(1), ListaDetalle.get(2),
                                ListaDetalle.get(3), ListaDetalle.get(4), ListaDetalle.get(5)};
                        posicioncheque.add("");
                        posiciondef.add("");
                        CalcularImporte(Double.parseDouble(ListaDetalle.get(5)));
                        break;
                    case "NC":
                        ListaDetalleMostrar.add(cobro+" - [0 - 0 - 0 - 0] - [0 - 0] - "+
                                ListaDetalle.get(4)+" - 0 - "+ponerPuntos(Double.parseDouble(ListaDetalle.get(5))));
                        ncsave = new String[]{ListaDetalle.get(0), ListaDetalle.get(1), ListaDetalle.get(2),
                                ListaDetalle.get(3), ListaDetalle.get(4), ListaDetalle.get(5)};
                        posicioncheque.add("");
                        posiciondef.add("");
                        CalcularImporte(Double.parseDouble(ListaDetalle.get(5)));
                        break;
                    // The TR string reorders fields as 0, 1, 2, 7, 5, 6, 4, 3 because Grabar2
                    // reads GuardarDef rows from the end: amount (3), description (4) and, when
                    // field 0 is "13", account (6), bank (5) and date (7).
                    case "TR":
                        ListaDetalleMostrar.add(cobro+" - [0-0-0-0] - [0-0-0-0] - "+ListaDetalle.get(2)+" - 0 - "+ponerPuntos(Double.parseDouble(ListaDetalle.get(3))));
                        defsave = new String[]{ListaDetalle.get(0), ListaDetalle.get(1), ListaDetalle.get(2), ListaDetalle.get(3)};
                        GuardarDef.add(ListaDetalle.get(0)+" | "+ListaDetalle.get(1)+" | "
                                +ListaDetalle.get(2)+" | "+ListaDetalle.get(7)+" | "+ListaDetalle.get(5)+
                                " | "+ListaDetalle.get(6)+" | "+ListaDetalle.get(4)+" | "+ListaDetalle.get(3));
                        posicioncheque.add("");
                        posiciondef.add(String.valueOf(GuardarDef.size()-1));
                        CalcularImporte(Double.parseDouble(ListaDetalle.get(3)));
                        break;
                    // A CHEA row ends with "-" plus fields 4 and 6, so after splitting on '-' the
                    // amount is third from last and the last two values are used as NUMCHEQUE and
                    // CODBANCO of the CHEQUERECIBIDO row whose balance the save lowers.
                    case "CHEA":
                        ListaDetalleMostrar.add(cobro+" - [0-0-0-0] - [0-0-0-0] - "+ListaDetalle.get(2)
                                +" - 0 - "+ponerPuntos(Double.parseDouble(ListaDetalle.get(3)))+"-"+ListaDetalle.get(4)+"-"+ListaDetalle.get(6));
                        defsave = new String[]{ListaDetalle.get(0), ListaDetalle.get(1), ListaDetalle.get(2), ListaDetalle.get(3)};
                        GuardarDef.add(ListaDetalle.get(0)+" | "+ListaDetalle.get(1)+" | "
                                +ListaDetalle.get(2)+" | "+ListaDetalle.get(4)+" | "+ListaDetalle.get(3));
                        posicioncheque.add("");
                        posiciondef.add(String.valueOf(GuardarDef.size()-1));
                        CalcularImporte(Double.parseDouble(ListaDetalle.get(3)));
                        break;
                    // Every other code goes to GuardarDef as 0, 1, 2, 4, 3, so its amount is last
                    // and field 4 is read back as the description.
                    default:
                        ListaDetalleMostrar.add(cobro+" - [0-0-0-0] - [0-0-0-0] - "+ListaDetalle.get(2)+" - 0 - "+ponerPuntos(Double.parseDouble(ListaDetalle.get(3))));
                        defsave = new String[]{ListaDetalle.get(0), ListaDetalle.get(1), ListaDetalle.get(2), ListaDetalle.get(3)};
                        GuardarDef.add(ListaDetalle.get(0)+" | "+ListaDetalle.get(1)+" | "
                                +ListaDetalle.get(2)+" | "+ListaDetalle.get(4)+" | "+ListaDetalle.get(3));
                        posicioncheque.add("");
                        posiciondef.add(String.valueOf(GuardarDef.size()-1));
                        CalcularImporte(Double.parseDouble(ListaDetalle.get(3)));
                }
                // A new adapter is built on every add instead of notifying the existing one.
                adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ListaDetalleMostrar);
                carrito.setAdapter(adapter);
            } else {
                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
                dialogo1.setTitle("Aviso!!");
                dialogo1.setMessage("Solo puede ingresar 5 Formas de Cobro");
                dialogo1.setCancelable(false);
                dialogo1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                        dialogo1.cancel();
                    }
                });
                dialogo1.show();
            }
        }
    }
    /**
     * Adds impCobro to the total on screen and recomputes change as total minus amount to collect.
     * Texts under 3 characters are parsed as they are; longer ones drop dots for currency "1".
     * Example: total "150.000" plus 50000 gives 200000, shown as "200.000"; against "180.000" the
     * change is 20000 in black, while a total of 150000 would leave -30000 in red. Zero also shows
     * red.
     */
    public void CalcularImporte(double impCobro){
        double vueltoCobro, totalimporte;
        if (totalcobro.getText().length() < 3){
            totalimporte = Double.parseDouble(totalcobro.getText().toString()) + impCobro;
        }else {
            if (CODMONEDA.equals("1")) {
                totalimporte = Double.parseDouble(totalcobro.getText().toString().replace(".", "")) + impCobro;
            } else {
                // Other currencies turn a comma into a decimal point before parsing.
                totalimporte = Double.parseDouble(totalcobro.getText().toString().replace(",", ".")) + impCobro;
            }
        }
        totalcobro.setText(ponerPuntos(totalimporte));
        if (importe.getText().length() > 3){
            if (CODMONEDA.equals("1")){
                vueltoCobro = totalimporte - Double.parseDouble(importe.getText().toString().replace(".",""));
            }else{
                vueltoCobro = totalimporte - Double.parseDouble(importe.getText().toString());
            }
        }else{
            vueltoCobro = totalimporte - Double.parseDouble(importe.getText().toString());
        }
        if (vueltoCobro > 0){
            vuelto.setText(ponerPuntos(vueltoCobro));
            vuelto.setTextColor(Color.BLACK);
        }else{
            vuelto.setText(ponerPuntos(vueltoCobro));
            vuelto.setTextColor(Color.RED);
        }
    }
    /**
     * Removes row codelim and reverses its effect on the totals. The form code is the text before
     * the first '-' minus the space in front of it, so "EFE - [0-0-0-0] ..." gives "EFE".
     */
    public void Borrar()
    {
        String fila, fCobro="";
        String[] partes;
        int n;
        fila = ListaDetalleMostrar.get(codelim);
        for (n = 0; n < fila.length(); n++){
            if (fila.charAt(n) == '-'){
                fCobro = fila.substring(0, n-1);
                break;
            }
        }
        // The amount is the text after the row's last '-', except for CHEA rows, whose last two
        // parts are cheque number and bank, so their amount is taken third from last of the split.
        for (n = fila.length()-1; n >0; n--) {
            if (fila.charAt(n) == '-') {
                partes = fila.split("-");
                if (CODMONEDA.equals("1")) {
                    if (fCobro.equals("CHEA")){
                        // Currency "1" texts are dot-stripped before subtracting: total "200.000"
                        // minus a "50.000" row gives 150000; a negative difference from the amount
                        // to collect is still shown as change.
                        totalventa = Double.parseDouble(totalcobro.getText().toString().replace(".", "")) - Double.parseDouble(partes[partes.length-3].trim().replace(".",""));
                        double prueba1 = Double.parseDouble(totalcobro.getText().toString().replace(".", ""));
                        if (totalventa - Double.parseDouble(importe.getText().toString().replace(".","")) < 0){
                            vuelto.setText(ponerPuntos(totalventa-Double.parseDouble(importe.getText().toString().replace(".",""))));
                        }else{
                            double vueltoventa = totalventa - Double.parseDouble(importe.getText().toString().replace(".",""));
                            vuelto.setText(ponerPuntos(vueltoventa));
                        }
                    }else {
                        totalventa = Double.parseDouble(totalcobro.getText().toString().replace(".", "")) - Double.parseDouble(fila.substring(n + 1, fila.length()).replace(".",""));
                        double prueba1 = Double.parseDouble(totalcobro.getText().toString().replace(".", ""));
                        if (totalventa - Double.parseDouble(importe.getText().toString().replace(".","")) < 0){
                            vuelto.setText(ponerPuntos(totalventa-Double.parseDouble(importe.getText().toString().replace(".",""))));
                        }else{
                            double vueltoventa = totalventa - Double.parseDouble(importe.getText().toString().replace(".",""));
                            vuelto.setText(ponerPuntos(vueltoventa));
                        }
                    }
                } else {
                    // For other currencies a shortfall is shown as change "0" instead of a
                    // negative number.
                    if (fCobro.equals("CHEA")){
                        totalventa = Double.parseDouble(totalcobro.getText().toString()) - Double.parseDouble(partes[partes.length-3].trim().replace(".",""));
                        double prueba1 = Double.parseDouble(totalcobro.getText().toString());
                        if (totalventa - Double.parseDouble(importe.getText().toString()) < 0){
                            vuelto.setText("0");
                        }else{
                            double vueltoventa = totalventa - Double.parseDouble(importe.getText().toString());
                            vuelto.setText(ponerPuntos(vueltoventa));
                        }
                    }else {
                        totalventa = Double.parseDouble(totalcobro.getText().toString()) - Double.parseDouble(fila.substring(n + 1, fila.length()));
                        double prueba1 = Double.parseDouble(totalcobro.getText().toString());
                        if (totalventa - Double.parseDouble(importe.getText().toString()) < 0){
                            vuelto.setText("0");
                        }else{
                            double vueltoventa = totalventa - Double.parseDouble(importe.getText().toString());
                            vuelto.setText(ponerPuntos(vueltoventa));
                        }
                    }
                }
                // The reduced total replaces the shown one, and TOTALDETALLE is lowered the same
                // way, with a fixed split position for CHEA rows.
                totalcobro.setText(ponerPuntos(totalventa));
                conteo--;
                if (!fCobro.equals("CHEA")){
                    TOTALDETALLE = TOTALDETALLE - Double.parseDouble(fila.substring(n + 1, fila.length()).replace(".",""));
                }else {
                    TOTALDETALLE = TOTALDETALLE - Double.parseDouble(partes[7].trim().replace(".",""));
                }
                break;
            }
        }

        // The type's saved data is dropped as well: a cheque string by its recorded index, and for
        // any code other than EFE, CHE, TAR or NC the GuardarDef string by its recorded index.
        switch (fCobro){
            case "EFE":
                efesave = null;
                break;
            case "CHE":
                chequesave.remove(Integer.parseInt(posicioncheque.get(codelim)));
                break;
            case "TAR":
                tarsave = null;
                break;
            case "NC":
                ncsave = null;
                break;
            default:
                defsave = null;
                GuardarDef.remove(Integer.parseInt(posiciondef.get(codelim)));
                break;

        }

        // After the row's index entries are removed, every later index into the same list drops by
        // one. Example: cheque rows 0 and 2 point to "0" and "1"; deleting row 0 removes
        // chequesave[0], and the old row 2, now row 1, points to "0". Lists that lost no entry are
        // left unchanged.
        String chequeBorrado = posicioncheque.remove(codelim), defBorrado = posiciondef.remove(codelim);
        for (int i = codelim; i < posicioncheque.size(); i++) {
            if (!chequeBorrado.equals("") && !posicioncheque.get(i).equals("")) posicioncheque.set(i, String.valueOf(Integer.parseInt(posicioncheque.get(i)) - 1));
            if (!defBorrado.equals("") && !posiciondef.get(i).equals("")) posiciondef.set(i, String.valueOf(Integer.parseInt(posiciondef.get(i)) - 1));
        }
        ListaDetalleMostrar.remove(codelim);
        ListaDetalle.remove(codelim);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ListaDetalleMostrar);
        carrito.setAdapter(adapter);
        if (Integer.parseInt(enviado) == 0){
            Toast.makeText(this, "Borrado", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * In view mode only offers printing. For a new collection it needs at least one row and a
     * total not below the amount to collect, compared as integers after dropping dots for currency
     * "1", so "150.000" against "150.000" passes.
     */
    public void DeseaGuardar(View v)
    {
        if (Integer.parseInt(modificar) == 1){
            AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
            dialogo1.setTitle("Importante");
            dialogo1.setMessage("¿Desea imprimir comprobante?");
            dialogo1.setCancelable(false);
            dialogo1.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id){
                    imprimir(CODCOBRANZA);
                }
            });
            dialogo1.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                    dialogo1.cancel();
                }
            });
            dialogo1.show();
        }else {
            if (carrito.getCount() == 0){
                Toast.makeText(this, "Debe ingresar la forma de pago ", Toast.LENGTH_LONG).show();
                return;
            }
            if (CODMONEDA.equals("1")){
                if(Integer.parseInt(totalcobro.getText().toString().replace(".","")) < Integer.parseInt(importe.getText().toString().replace(".","")) ){
                    Toast.makeText(this, "El Total cobrado no es igual al importe del recibo ", Toast.LENGTH_LONG).show();
                    return;
                }
            }else {
                if(Double.parseDouble(totalcobro.getText().toString().replace(".","").replace(",",".")) < Double.parseDouble(importe.getText().toString())){
                    Toast.makeText(this, "El Total cobrado no es igual al importe del recibo ", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
            dialogo1.setTitle("Importante");
            // A non-empty EnviarTask message blocks saving: the dialog shows it with only a close
            // button. Until the task finishes the field is "" and the save prompt appears.
            if (aceptarConulta.equals("")){
                dialogo1.setMessage("¿ Desea Guardar?");
                dialogo1.setCancelable(false);
                dialogo1.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id){
                        Grabar2();
                    }
                });
                dialogo1.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                        dialogo1.cancel();
                    }
                });
            }else {
                dialogo1.setMessage(aceptarConulta+ "\n");
                dialogo1.setCancelable(false);
                dialogo1.setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                        dialogo1.cancel();
                    }
                });
            }
            dialogo1.show();
        }
    }
    /**
     * Parses each selected installment, "sale | installment | balance | ...", into listaFactura
     * and a comma list of sale codes, then starts EnviarTask. Each value ends one character before
     * a '|' to drop the space: "105 | 2 | 50000 | 7" gives sale "105" and balance "50000".
     */
    public void verificarFacturas(){
        String fila, CODVENTA_COB = "", SALDOCUOTA_COB = "", NROCUOTA_COU;
        if (enviar != null){
            consultaFact = "";
            for ( int i = 0; i < enviar.length; i++) {
                if (enviar[i] != null){
                    fila = enviar[i];
                    for (int n = 0; n < fila.length(); n++) {
                        if (fila.charAt(n) == '|') {
                            CODVENTA_COB = fila.substring(0, n - 1);
                            pos =  n + 1;
                            break;
                        }
                    }
                    for (int n = pos; n < fila.length(); n++) {
                        if (fila.charAt(n) == '|') {
                            NROCUOTA_COU = fila.substring(pos+1, n - 1);
                            pos = n + 1;
                            break;
                        }
                    }
                    for (int n = pos; n < fila.length(); n++) {
                        if (fila.charAt(n) == '|') {
                            SALDOCUOTA_COB = fila.substring(pos+1, n - 1);
                            pos = n + 1;
                            break;
                        }
                    }
                    consultaFact = consultaFact+CODVENTA_COB+",";
                    listaFactura.add(new Facturapagar(CODVENTA_COB,SALDOCUOTA_COB));
                }
            }
        }
        // Drops the trailing comma, so "105,106," becomes "105,106" for the IN list used by
        // EnviarTask.
        int cant = consultaFact.length()-1;
        consultaFact = consultaFact.substring(0,cant);
        aceptarConulta = "";
        new EnviarTask().execute();
    }
    /**
     * Sets IMPORTECOBRO and SALDOCOBRO to one total for a form that gets a single header row.
     * "CHE" sums every cheque amount and takes CODFORCOBRO from field 0 of the cheques; "5" sums
     * GuardarDef rows whose field 0 is "5". If the local collection already has a row for that
     * form the total stays 0. Example: cheques of 100000 and 50000 give "150000.0".
     */
    public void insertarTablaCobranza(String cobroinsert)
    {
        String codforcobroret = "", fila;
        int n;
        double retimporte = 0, chequeimporte = 0;
        AjerureSQLite admin =  new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        //*** TOTAL CHEQUES ***//
        if (cobroinsert.equals("CHE")){
            Cursor existeche  = bd.rawQuery("SELECT CODCOBRANZA FROM COBRANZAS WHERE CODCOBRANZA = "+
                    CODCOBRANZA+" AND CODFORCOBRO = 4",null);
            if (existeche.moveToFirst()){       //si existe cobranza
                existe_cob = 1;
            }else{
                existe_cob = 0;
            }
            if (existe_cob == 0){
                    for ( int i = 0; i < chequesave.size(); i++){
                        fila = chequesave.get(i);
                        for (n = fila.length()-1; n >0; n--){
                            if (fila.charAt(n) == '|'){
                                // Amounts start two characters after the last '|', skipping the
                                // space of the " | " separator.
                                chequeimporte = chequeimporte + Double.parseDouble(fila.substring(n+2, fila.length()));
                                break;
                            }
                        }
                        for (n=0; n<fila.length(); n++){
                            if (fila.charAt(n) == '|'){
                                CODFORCOBRO = fila.substring(0,n-1);
                                break;
                            }
                        }
                    }
                }
            SALDOCOBRO = IMPORTECOBRO = String.valueOf(chequeimporte);
        }
        //*** TOTAL RETENCIONES ***//
        if (cobroinsert.equals("5")){
            Cursor existeche  = bd.rawQuery("SELECT CODCOBRANZA FROM COBRANZAS WHERE CODCOBRANZA = "
                    +CODCOBRANZA+" AND CODFORCOBRO = 5",null);
            if (existeche.moveToFirst()){
                existe_cob = 1;
            }else{
                existe_cob = 0;
            }
            if (existe_cob == 0){
                    for ( int i=0; i < GuardarDef.size(); i++){
                        fila = GuardarDef.get(i);
                        for (n=0; n<fila.length(); n++){
                            if (fila.charAt(n) == '|'){
                                codforcobroret = fila.substring(0,n-1);
                                break;
                            }
                        }
                        if (codforcobroret.equals("5")){
                            for (n = fila.length()-1; n >0; n--){
                                if (fila.charAt(n) == '|'){
                                    retimporte = retimporte + Double.parseDouble(fila.substring(n+2, fila.length()));
                                    break;
                                }
                            }
                        }
                    }
                }
            SALDOCOBRO = IMPORTECOBRO = String.valueOf(retimporte);
        }
    }
    public void insertarTablaCobranzaServ(String cobroinsert, int cont)
    {
        String codforcobroret = "", fila;
        int n;
        double retimporte = 0, chequeimporte = 0;

        //*** TOTAL CHEQUES ***//
        if (cobroinsert.equals("CHE")){
            if (cont == 0){
                    for ( int i = 0; i < chequesave.size(); i++){
                        fila = chequesave.get(i);
                        for (n = fila.length()-1; n >0; n--){
                            if (fila.charAt(n) == '|'){
                                chequeimporte = chequeimporte + Double.parseDouble(fila.substring(n+2, fila.length()));
                                break;
                            }
                        }
                        for (n=0; n<fila.length(); n++){
                            if (fila.charAt(n) == '|'){
                                CODFORCOBRO = fila.substring(0,n-1);
                                break;
                            }
                        }
                    }
                }
            SALDOCOBRO = IMPORTECOBRO = String.valueOf(chequeimporte);
        }
        //*** TOTAL RETENCIONES ***//
        if (cobroinsert.equals("5")){
            if (cont == 0){
                    for ( int i=0; i < GuardarDef.size(); i++){
                        fila = GuardarDef.get(i);
                        for (n=0; n<fila.length(); n++){
                            if (fila.charAt(n) == '|'){
                                codforcobroret = fila.substring(0,n-1);
                                break;
                            }
                        }
                        if (codforcobroret.equals("5")){
                            for (n = fila.length()-1; n >0; n--){
                                if (fila.charAt(n) == '|'){
                                    retimporte = retimporte + Double.parseDouble(fila.substring(n+2, fila.length()));
                                    break;
                                }
                            }
                        }
                    }
                }
            SALDOCOBRO = IMPORTECOBRO = String.valueOf(retimporte);
        }
    }
    /**
     * Saves a collection like Grabar2, but with branch "7", the same exchange rate in all four
     * rate fields, and on the server one statement per step, each executed at once over JDBC
     * rather than joined into a single batch.
     */
    public void Grabar2_org()
    {
        guardar.setEnabled(false);              //si se preciona el boton se desabilita
        if(GPS_LONGITUD.equals("") || GPS_LATITUD.equals("")) {
            AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
            dialogo1.setTitle("Atención");
            dialogo1.setMessage("No se encuentra localizacion");
            dialogo1.setCancelable(false);
            dialogo1.setPositiveButton("Reintentar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                    guardar.setEnabled(true);        //habilita el boton aceptar
                    Toast.makeText(getApplicationContext(), "Obteniendo Ubicación", Toast.LENGTH_SHORT).show();
                }
            });
            dialogo1.show();
        }else {
            traerCotizacion();
            CODSUCURSAL = "7";
            CODUSUARIO = "1";
            CODEMPRESA = "1";
            MONEDARECIBO = MON_CODMONEDA = CODMONEDA;         //POR EL MOMENTO LA MISMA MONEDA DEL RECIBO ES DE LA MISMA MONEDA DE LA ENTREGA
            NUMCOMPROBANTE = NRORECIBO;
            TIPCOBRO = "1";
            FECHACOBRO = FECHACOB;
            TOTALDESCUENTO = "0";
            IMPORTERECIBO = importecobro;
            SALDORECIBO = "0";
            COTIZACION1 = COTIZACION2 = COTIZACION1MR = COTIZACION2MR = cotizacion;
            FECGRA = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
            if (CODMONEDA.equals("1")){
                if (vuelto.getText().toString().length() < 4){
                    VUELTOMR = vuelto.getText().toString();
                }else {
                    VUELTOMR = vuelto.getText().toString().replace(".", "");
                }
            }else{
                VUELTOMR = vuelto.getText().toString();
            }
            FECHAPROCESO = FECHACOB;
            Main.ConexionBD();
            if (Main.CONEX == 1 || Main.CONEX == 0){
                AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
                SQLiteDatabase bd = admin.getWritableDatabase();
                // Both queries read the local MAX(CODCOBRANZA), so the new collection code and
                // CODFACTURACREDITO get the same value, maximum plus one, or 1 on an empty table.
                Cursor max = bd.rawQuery("select MAX(CODCOBRANZA) from COBRANZAS", null);
                if(max.moveToFirst()){
                    if (max.getString(0) != null) {
                        CODCOBRANZA = max.getString(0);
                    } else {
                        CODCOBRANZA = "0";
                    }
                    CODCOBRANZA = Integer.toString(Integer.parseInt(CODCOBRANZA) + 1);
                }
                max.close();
                max = bd.rawQuery("select MAX(CODCOBRANZA) from COBRANZAS",null);
                if(max.moveToFirst()){
                    if (max.getString(0) != null) {
                        CODFACTURACREDITO = max.getString(0);
                    } else {
                        CODFACTURACREDITO = "0";
                    }
                    CODFACTURACREDITO = Integer.toString(Integer.parseInt(CODFACTURACREDITO) + 1);
                }
                max.close();
                AjerureSQLite Ajerure = new AjerureSQLite(getApplicationContext());
                int c = 0;
                for ( int i = 0; i < ListaDetalleMostrar.size(); i++){
                    String fila = ListaDetalleMostrar.get(i);
                    int n;
                    for (n=0; n<fila.length(); n++){
                        if (fila.charAt(n) == '-'){
                            cobro = fila.substring(0,n-1);
                            break;
                        }
                    }
                    // The form code picks where the amounts come from: the single saved array for
                    // EFE, TAR and NC, the summed cheques for CHE, and the next GuardarDef string
                    // for every other code.
                    switch (cobro){
                        case "EFE":
                            IMPORTECOBRO = efesave[3];
                            SALDOCOBRO = efesave[3];
                            CODFORCOBRO = efesave[0];
                            break;
                        case "CHE":
                            insertarTablaCobranza("CHE");
                            break;
                        case "TAR":
                            IMPORTECOBRO = tarsave[5];
                            SALDOCOBRO = tarsave[5];
                            CODFORCOBRO = tarsave[0];
                            break;
                        case "NC":
                            IMPORTECOBRO = ncsave[5];
                            SALDOCOBRO = ncsave[5];
                            CODFORCOBRO = ncsave[0];
                            break;
                        default:
                            String fila2 = GuardarDef.get(c);
                            for (n=0; n<fila2.length(); n++){
                                if (fila2.charAt(n) == '|'){
                                    CODFORCOBRO = fila2.substring(0,n-1);
                                    break;
                                }
                            }
                            for (n = fila2.length()-1; n >0; n--){
                                if (fila2.charAt(n) == '|'){
                                    SALDOCOBRO = IMPORTECOBRO = fila2.substring(n+2, fila2.length());
                                    pos = n - 1;
                                    break;
                                }
                            }
                            c++;
                            break;
                    }
                    Cursor existeche  = bd.rawQuery("SELECT CODCOBRANZA FROM COBRANZAS WHERE CODCOBRANZA = "
                            +CODCOBRANZA+" AND CODFORCOBRO = "+CODFORCOBRO,null);
                    if (existeche.moveToFirst()){       //si existe cobranza
                        existe_cob = 1;
                    }else{
                        existe_cob = 0;
                    }
                    if (existe_cob == 0){           //si no existe insertar cobranza
                        Ajerure.InsertCobranzaCab(CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA,
                            MONEDARECIBO, CODCOMPROBANTE, CODCOBRADOR, CODCLIENTE, CODFORCOBRO,
                            NUMCOMPROBANTE, String.valueOf(TIPCOBRO), String.valueOf(IMPORTECOBRO),
                            String.valueOf(SALDOCOBRO), FECHACOBRO, TOTALDESCUENTO,
                            COTIZACION1, COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA,
                            VUELTOMR, FECHAPROCESO, IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, GPS_LONGITUD,"0","0","0","","");
                        bd.execSQL("UPDATE NUMERORECIBO SET ULTIMO = " + NRORECIBO + " WHERE CODCOBRADOR = " + CODCOBRADOR);
                        bd.execSQL("UPDATE CONFIGURACION SET INICIOFACTURA = " + NRORECIBO);
                        Ajerure.InsertCajaCredito(CODFACTURACREDITO, CODCOBRANZA, CODMONEDA, CODFORCOBRO);         //insertar en cajafactuacredito
                    }
                }
                // Lowers each selected installment's balance in FACTURACOBRAR by the paid amount,
                // taken from after the second " | " to the end of the row.
                for ( int i = 0; i < enviar.length; i++) {
                    max  = bd.rawQuery("select MAX(CODAFECTADA) from FACTURAAFECTADA",null);
                    if(max.moveToFirst()){
                        if (max.getString(0) != null) {
                            CODAFECTADA = max.getString(0);
                        } else {
                            CODAFECTADA = "0";
                        }
                        CODAFECTADA = Integer.toString(Integer.parseInt(CODAFECTADA) + 1);
                    }
                    max.close();
                    if (enviar[i] != null){
                        String fila = enviar[i];
                        for (int n = 0; n < fila.length(); n++) {
                            if (fila.charAt(n) == '|') {
                                CODVENTA1 = fila.substring(0, n - 1);
                                pos =  n + 1;
                                break;
                            }
                        }
                        for (int n = pos; n < fila.length(); n++) {
                            if (fila.charAt(n) == '|') {
                                NROCUOTA = fila.substring(pos+1, n - 1);
                                pos = n + 1;
                                break;
                            }
                        }
                        if (pos < fila.length()) {
                            SALDOCUOTA = fila.substring(pos+1, fila.length());
                        }
                        bd.execSQL(" UPDATE FACTURACOBRAR SET SALDOCUOTA =  SALDOCUOTA - " + SALDOCUOTA +" " +
                                "WHERE CODNUMEROCUOTA = " + NROCUOTA + " AND CODVENTA = " + CODVENTA1);
                    }
                }
                if (defsave != null){
                    for ( int i = 0; i < GuardarDef.size(); i++){
                        max  = bd.rawQuery("select MAX(CODDEFINIDO) from DEFINIDOS",null);
                        if(max.moveToFirst()){
                            if (max.getString(0) != null) {
                                CODDEFINIDO = max.getString(0);
                            } else {
                                CODDEFINIDO = "0";
                            }
                            CODDEFINIDO = Integer.toString(Integer.parseInt(CODDEFINIDO) + 1);
                        }
                        String fila2 = GuardarDef.get(i);
                        for (int n=0; n<fila2.length(); n++) {
                            if (fila2.charAt(n) == '|') {
                                CODFORCOBRO = fila2.substring(0, n - 1);
                                break;
                            }
                        }
                        for (int n = fila2.length() - 1; n > 0; n--) {
                            if (fila2.charAt(n) == '|') {
                                IMPORTECOBRO = fila2.substring(n + 2, fila2.length());
                                pos = n - 1;
                                break;
                            }
                        }
                        // The field before the amount is the description; "**" is stored as an
                        // empty description.
                        for (int n = pos; n>0; n--){
                            if (fila2.charAt(n) == '|'){
                                DESDEFINIDO = fila2.substring(n+2, pos);
                                if (DESDEFINIDO.equals("**")){
                                    DESDEFINIDO = "";
                                }
                                break;
                            }
                        }
                        Ajerure.InsertDefinido(CODDEFINIDO, CODCOBRANZA, CODMONEDA, CODFORCOBRO, DESDEFINIDO, IMPORTECOBRO,CODBANCO,NUMCUENTA,FECHATRANS);
                        max.close();
                    }
                }
                if (chequesave.size() > 0){
                    // campos: forma cobro | tipo | librador | banco | numero | vencimiento | ... | cod. librador | importe
                    String fila, codcobro = null, IMPORTE = null, NUMCHEQUE = null, FECHAVCTO = null, LIBRADOR = null, CODBANCO = null, codlib = null;
                    int pos_che = 0;
                    for (int i=0; i<chequesave.size(); i++){
                        fila = chequesave.get(i);
                        for (int n = fila.length()-1; n >0; n--){
                            if (fila.charAt(n) == '|'){
                                IMPORTE = fila.substring(n+2, fila.length());
                                break;
                            }
                        }
                        for (int n=0; n<fila.length(); n++){
                            if (fila.charAt(n) == '|'){
                                codcobro = fila.substring(0, n-1);
                                pos_che = n + 1;
                                break;
                            }
                        }
                        for (int n = pos_che; n<fila.length(); n++){
                            if (fila.charAt(n) == '|'){
                                pos_che = n + 1;
                                break;
                            }
                        }
                        for (int n = pos_che; n<fila.length(); n++){
                            if (fila.charAt(n) == '|'){
                                LIBRADOR = fila.substring(pos_che + 1, n - 1);
                                pos_che = n + 1;
                                break;
                            }
                        }
                        for (int n = pos_che; n<fila.length(); n++){
                            if (fila.charAt(n) == '|'){
                                CODBANCO = fila.substring(pos_che + 1, n - 1);
                                pos_che = n + 1;
                                break;
                            }
                        }
                        for (int n = pos_che; n<fila.length(); n++){
                            if (fila.charAt(n) == '|'){
                                NUMCHEQUE = fila.substring(pos_che + 1, n - 1);
                                pos_che = n + 1;
                                break;
                            }
                        }
                        for (int n = pos_che; n<fila.length(); n++){
                            if (fila.charAt(n) == '|'){
                                FECHAVCTO = fila.substring(pos_che + 1, n - 1);
                                pos_che = n + 1;
                                break;
                            }
                        }
                        for (int n = pos_che; n<fila.length(); n++){
                            if (fila.charAt(n) == '|'){
                                pos_che = n + 1;
                                break;
                            }
                        }
                        for (int n = pos_che; n<fila.length(); n++){
                            if (fila.charAt(n) == '|'){
                                codlib = fila.substring(pos_che + 1, n - 1);
                                break;
                            }
                        }
                        // Each cheque string is written as one CHEQUERECIBIDO row tied to the
                        // local collection code, with state "1".
                        Ajerure.InsertChequeRecibido(NUMCHEQUE,CODMONEDA,CODSUCURSAL,CODBANCO,CODCOBRANZA,CODMONEDA,codcobro,"1",CODUSUARIO,CODEMPRESA,FECHAVCTO,IMPORTE,COTIZACION1,COTIZACION2,FECGRA,LIBRADOR,codlib,"");
                    }
                }
                if (tarsave != null){
                    Ajerure.InsertTarjeta(CODCOBRANZA, CODMONEDA, tarsave[0],tarsave[2],tarsave[3],tarsave[5],"0",CODMONEDA,COTIZACION1,COTIZACION2);
                }
                if (ncsave != null){
                    Ajerure.InsertNotaCredito(CODCOBRANZA, CODMONEDA, ncsave[0],"9",ncsave[3],ncsave[5],"0",CODMONEDA,COTIZACION1,COTIZACION2);
                }
                bd.close();
                Ajerure.close();
                if (Main.CONEX == 0) {
                    Toast.makeText(getApplicationContext(), "GUARDADO, SE ENVIARA DESPUES !", Toast.LENGTH_LONG).show();
                    AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
                    dialogo1.setTitle("Importante");
                    dialogo1.setMessage("¿ Desea imprimir comprobante?");
                    dialogo1.setCancelable(false);
                    dialogo1.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogo1, int id) {
                            imprimir(CODCOBRANZA);
                        }
                    });
                    dialogo1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogo1, int id) {
                            cancelar();
                        }
                    });
                    dialogo1.show();
                }
            }
            // Server save: CODCOBRANZAFINAL is the server's MAX(CODCOBRANZA) plus one, read before
            // any header is inserted.
            if (Main.CONEX == 1)
            {
                try {
                    Statement st = Main.ConexionBD().createStatement();
                    ResultSet rs;
                    String consulta = "select max(CODCOBRANZA) as MAXCOD  from COBRANZAS";
                    rs = st.executeQuery(consulta);
                    if(rs.next()){
                        CODCOBRANZAFINAL = String.valueOf(Integer.parseInt(rs.getString("MAXCOD"))+1);
                    }
                    rs.close();
                    int c = 0, cont = 0;
                    for ( int i = 0; i < ListaDetalleMostrar.size(); i++){
                        String fila = ListaDetalleMostrar.get(i);
                        int n;
                        for (n=0; n<fila.length(); n++){
                            if (fila.charAt(n) == '-'){
                                pos = n;
                                cobro = fila.substring(0,n-1);
                                break;
                            }
                        }
                        switch (cobro){
                            case "EFE":
                                IMPORTECOBRO = efesave[3];
                                SALDOCOBRO = efesave[3];
                                CODFORCOBRO = efesave[0];
                                break;
                            case "CHE":
                                insertarTablaCobranzaServ("CHE",cont);
                                cont++;
                                break;
                            case "TAR":
                                IMPORTECOBRO = tarsave[5];
                                SALDOCOBRO = tarsave[5];
                                CODFORCOBRO = tarsave[0];
                                break;
                            case "NC":
                                IMPORTECOBRO = ncsave[5];
                                SALDOCOBRO = ncsave[5];
                                CODFORCOBRO = ncsave[0];
                                break;
                            default:
                                String fila2 = GuardarDef.get(c);
                                for (n=0; n<fila2.length(); n++){
                                    if (fila2.charAt(n) == '|'){
                                        CODFORCOBRO = fila2.substring(0,n-1);
                                        break;
                                    }
                                }
                                for (n = fila2.length()-1; n >0; n--){
                                    if (fila2.charAt(n) == '|'){
                                        SALDOCOBRO = IMPORTECOBRO = fila2.substring(n+2, fila2.length());
                                        break;
                                    }
                                }
                                c++;
                                break;
                        }
                        st = Main.ConexionBD().createStatement();
                        // ext becomes 1 when the server has no row yet for this code and form, and
                        // only then are the header, the receipt counter update and the
                        // CAJAFACTURASCREDITO row sent together.
                        consulta = "select (CODCOBRANZA) as EXISTE from COBRANZAS WHERE CODCOBRANZA = "+CODCOBRANZAFINAL+" AND CODFORCOBRO = "+CODFORCOBRO;
                        rs = st.executeQuery(consulta);
                        int ext = 0;
                        if(rs.next()){
                            ext = 0;
                        }else{
                            ext = 1;
                        }
                        st.close();
                        rs.close();
                        if (ext == 1) {
                            consultaCobranza = "\n INSERT INTO COBRANZAS (CODCOBRANZA, " +
                                    "\nCODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, " +
                                    "MONEDARECIBO, CODCOMPROBANTE, " +
                                    "\nCODCOBRADOR, CODCLIENTE, CODFORCOBRO, NUMCOMPROBANTE, TIPCOBRO, " +
                                    "IMPORTECOBRO, SALDOCOBRO, " +
                                    "\nFECHACOBRO, TOTALDESCUENTO, COTIZACION1, COTIZACION2, COTIZACION1MR, " +
                                    "COTIZACION2MR, FECGRA, " +
                                    "\nVUELTOMR, FECHAPROCESO, IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, " +
                                    "GPS_LONGITUD) \n VALUES (" + CODCOBRANZAFINAL + "," + CODUSUARIO + "," + CODEMPRESA + "," + CODSUCURSAL + "," +
                                    CODMONEDA + "," + MON_CODMONEDA + "," + MONEDARECIBO + "," + CODCOMPROBANTE + "," +
                                    CODCOBRADOR + "," + CODCLIENTE + "," + CODFORCOBRO + ",'" + NUMCOMPROBANTE + "'," +
                                    TIPCOBRO + "," + IMPORTECOBRO + "," +SALDOCOBRO + ",'" + FECHACOBRO + "'," +
                                    TOTALDESCUENTO + "," + COTIZACION1 + "," + COTIZACION2 + "," + COTIZACION1MR + "," +
                                    COTIZACION2MR + ",'" + FECGRA + "'," + VUELTOMR + ",'" +
                                    FECHAPROCESO + "'," + IMPORTERECIBO  + "," + SALDORECIBO + ",'" + GPS_LATITUD + "','"+ GPS_LONGITUD + "' )" +
                                    "\n\nUPDATE NUMERORECIBO SET ULTIMO = " + NRORECIBO + " WHERE CODCOBRADOR = "+CODCOBRADOR+" AND CODCOMPROBANTE = " + CODCOMPROBANTE +
                                    "\n\nINSERT INTO CAJAFACTURASCREDITO ( CODCOBRANZA, MON_CODMONEDA, CODFORCOBRO) VALUES ("+CODCOBRANZAFINAL+","+CODMONEDA+","+CODFORCOBRO+")";
                            PreparedStatement pst = Main.ConexionBD().prepareStatement(consultaCobranza);
                            pst.execute();
                            pst.close();
                        }
                    }
                } catch (SQLException ex) {
                    Toast.makeText(getApplicationContext(),ex.toString(), Toast.LENGTH_LONG).show();
                }
                for ( int i = 0; i < enviar.length; i++) {
                    if (enviar[i] != null){
                        String fila = enviar[i];
                        for (int n = 0; n < fila.length(); n++) {
                            if (fila.charAt(n) == '|') {
                                CODVENTA1 = fila.substring(0, n - 1);
                                pos =  n + 1;
                                break;
                            }
                        }
                        for (int n = pos; n < fila.length(); n++) {
                            if (fila.charAt(n) == '|') {
                                NROCUOTA = fila.substring(pos+1, n - 1);
                                pos = n + 1;
                                break;
                            }
                        }
                        if (pos < fila.length()) {
                            SALDOCUOTA = fila.substring(pos+1, fila.length());
                        }
                        FECGRA = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
                        try{
                            // Each installment gets its own batch that computes the next
                            // CODAFECTADA on the server, records the payment and lowers that
                            // installment's balance.
                            consultaAfectada = "DECLARE @CODIGO AS NUMERIC(18) \nBEGIN \n       SET @CODIGO = (SELECT ISNULL(MAX(CODAFECTADA), 0) + 1 FROM FACTURAAFECTADA) \nEND \n"+
                                    "INSERT INTO FACTURAAFECTADA (CODAFECTADA,CODUSUARIO,CODEMPRESA, \nCODCOBRANZA,CODMONEDA,CODFORCOBRO,CODNUMEROCUOTA,CODVENTA,IMPORTE,FECGRA) " +
                                    "VALUES (\n@CODIGO,"+CODUSUARIO+","+CODEMPRESA+","+CODCOBRANZAFINAL+","+CODMONEDA+","+CODFORCOBRO+", "+NROCUOTA+", "+CODVENTA1+", "+SALDOCUOTA+", '"+FECGRA+"')" +
                                    "\n\nUPDATE FACTURACOBRAR SET SALDOCUOTA = SALDOCUOTA - "+SALDOCUOTA+" WHERE CODVENTA = " + CODVENTA1 + " AND CODNUMEROCUOTA = " + NROCUOTA;
                            PreparedStatement pst = Main.ConexionBD().prepareStatement(consultaAfectada);
                            pst.execute();
                            pst.close();
                            consultaAfectada = "";
                        } catch (SQLException ex) {
                            Toast.makeText(getApplicationContext(),ex.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                if (defsave != null){
                    try{
                        for ( int i = 0; i < GuardarDef.size(); i++){
                            Statement st;
                            ResultSet rs;
                            st = Main.ConexionBD().createStatement();
                            String consulta = "select max(CODDEFINIDO) as MAXCOD from DEFINIDOS";
                            rs = st.executeQuery(consulta);
                            if(rs.next()){
                                CODDEFINIDO = String.valueOf(Integer.parseInt(rs.getString("MAXCOD"))+1);
                            }
                            st.close();
                            rs.close();
                            String fila2 = GuardarDef.get(i);
                            for (int n=0; n<fila2.length(); n++) {
                                if (fila2.charAt(n) == '|') {
                                    CODFORCOBRO = fila2.substring(0, n - 1);
                                    break;
                                }
                            }
                            for (int n = fila2.length() - 1; n > 0; n--) {
                                if (fila2.charAt(n) == '|') {
                                    IMPORTEDEF = fila2.substring(n + 2, fila2.length());
                                    pos = n - 1;
                                    break;
                                }
                            }
                            for (int n = pos; n>0; n--){
                                if (fila2.charAt(n) == '|'){
                                    DESDEFINIDO = fila2.substring(n+2, pos);
                                    break;
                                }
                            }
                            // Rows whose form code is "12" are not sent to DEFINIDOS.
                            if (!CODFORCOBRO.equals("12")){
                                consultaDefinido = "DECLARE @CODIGOD AS NUMERIC(18) \nBEGIN \n       SET @CODIGOD = (SELECT ISNULL(MAX(CODDEFINIDO), 0) + 1 FROM DEFINIDOS) \nEND \n"+
                                        "INSERT INTO DEFINIDOS (CODDEFINIDO,CODCOBRANZA,CODMONEDA,CODFORCOBRO,DESDEFINIDO) " +
                                        "VALUES(@CODIGOD,"+CODCOBRANZAFINAL+","+CODMONEDA+","+CODFORCOBRO+",'"+(DESDEFINIDO == null ? null : DESDEFINIDO.replace("'", "''"))+"')";
                                PreparedStatement pst = Main.ConexionBD().prepareStatement(consultaDefinido);
                                pst.execute();
                                pst.close();
                            }
                        }
                    } catch (SQLException ex) {
                        Toast.makeText(getApplicationContext(),ex.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                if (chequesave.size() > 0){
                    String fila, codcobro = null, IMPORTE = null, NUMCHEQUE = null, FECHAVCTO = null, LIBRADOR = null, CODBANCO = null, codlib = null;
                    int pos_che = 0;
                    try{
                        for (int i=0; i<chequesave.size(); i++){
                            fila = chequesave.get(i);
                            for (int n = fila.length()-1; n >0; n--){
                                if (fila.charAt(n) == '|'){
                                    IMPORTE = fila.substring(n+2, fila.length());
                                    break;
                                }
                            }
                            for (int n=0; n<fila.length(); n++){
                                if (fila.charAt(n) == '|'){
                                    codcobro = fila.substring(0, n-1);
                                    pos_che = n + 1;
                                    break;
                                }
                            }
                            for (int n = pos_che; n<fila.length(); n++){
                                if (fila.charAt(n) == '|'){
                                    pos_che = n + 1;
                                    break;
                                }
                            }
                            for (int n = pos_che; n<fila.length(); n++){
                                if (fila.charAt(n) == '|'){
                                    LIBRADOR = fila.substring(pos_che + 1, n - 1);
                                    pos_che = n + 1;
                                    break;
                                }
                            }
                            for (int n = pos_che; n<fila.length(); n++){
                                if (fila.charAt(n) == '|'){
                                    CODBANCO = fila.substring(pos_che + 1, n - 1);
                                    pos_che = n + 1;
                                    break;
                                }
                            }
                            for (int n = pos_che; n<fila.length(); n++){
                                if (fila.charAt(n) == '|'){
                                    NUMCHEQUE = fila.substring(pos_che + 1, n - 1);
                                    pos_che = n + 1;
                                    break;
                                }
                            }
                            for (int n = pos_che; n<fila.length(); n++){
                                if (fila.charAt(n) == '|'){
                                    FECHAVCTO = fila.substring(pos_che + 1, n - 1);
                                    pos_che = n + 1;
                                    break;
                                }
                            }
                            for (int n = pos_che; n<fila.length(); n++){
                                if (fila.charAt(n) == '|'){
                                    pos_che = n + 1;
                                    break;
                                }
                            }
                            for (int n = pos_che; n<fila.length(); n++){
                                if (fila.charAt(n) == '|'){
                                    codlib = fila.substring(pos_che + 1, n - 1);
                                    // The text "null" stored in the cheque string is sent as a
                                    // real null parameter.
                                    if (codlib.equals("null")){
                                        codlib = null;
                                    }
                                    break;
                                }
                            }
                            PreparedStatement pst = Main.ConexionBD().prepareStatement("INSERT INTO CHEQUERECIBIDO (NUMCHEQUE,CODMONEDA,CODSUCURSAL,CODBANCO,CODCOBRANZA," +
                                    "COB_CODMONEDA,CODFORCOBRO,CODESTADO,CODUSUARIO,CODEMPRESA, FECHAVCTO,IMPORTE," +
                                    " COTIZACION1, COTIZACION2, FECGRA, LIBRADOR, CODLIBRADOR) VALUES" +
                                    "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                            pst.setString(1,NUMCHEQUE);
                            pst.setString(2,CODMONEDA);
                            pst.setString(3,CODSUCURSAL);
                            pst.setString(4,CODBANCO);
                            pst.setString(5,CODCOBRANZAFINAL);
                            pst.setString(6,CODMONEDA);
                            pst.setString(7,codcobro);
                            pst.setString(8,"1");
                            pst.setString(9,CODUSUARIO);
                            pst.setString(10,CODEMPRESA);
                            pst.setString(11,FECHAVCTO);
                            pst.setString(12,IMPORTE);
                            pst.setString(13,COTIZACION1);
                            pst.setString(14,COTIZACION2);
                            pst.setString(15,FECGRA);
                            pst.setString(16,LIBRADOR);
                            pst.setString(17,codlib);
                            pst.execute();
                            pst.close();
                        }

                    } catch (SQLException ex) {
                        Toast.makeText(getApplicationContext(),ex.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                if (tarsave != null){
                    try{
                        // Card row from tarsave fields 0, 2, 3 and 5, the same positions the local
                        // save uses.
                        PreparedStatement pst = Main.ConexionBD().prepareStatement("INSERT INTO TARJETA (CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODTARJETA,NUMTARJETA,IMPORTE,ESTADO,CODMONEDATAR,COTIZACION1, COTIZACION2) VALUES" +
                                "(?,?,?,?,?,?,?,?,?,?)");
                        pst.setString(1,CODCOBRANZAFINAL);
                        pst.setString(2,CODMONEDA);
                        pst.setString(3,tarsave[0]);
                        pst.setString(4,tarsave[2]);
                        pst.setString(5,tarsave[3]);
                        pst.setString(6,tarsave[5]);
                        pst.setString(7,"0");
                        pst.setString(8,CODMONEDA);
                        pst.setString(9,COTIZACION1);
                        pst.setString(10,COTIZACION2);
                        pst.execute();
                        pst.close();
                    } catch (SQLException ex) {
                        Toast.makeText(getApplicationContext(),ex.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                if (ncsave != null){
                    try{
                        PreparedStatement pst = Main.ConexionBD().prepareStatement("INSERT INTO NOTACREDITO (CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODCOMPROBANTE,NUMNOTACREDITO,IMPORTE,ESTADO,CODMONEDANC,COTIZACION1, COTIZACION2, CODDEVOLUCION) VALUES" +
                                "(?,?,?,?,?,?,?,?,?,?,?)");
                        pst.setString(1,CODCOBRANZAFINAL);
                        pst.setString(2,CODMONEDA);
                        pst.setString(3,ncsave[0]);
                        pst.setString(4,"9");
                        pst.setString(5,ncsave[3]);
                        pst.setString(6,ncsave[5]);
                        pst.setString(7,"0");
                        pst.setString(8,CODMONEDA);
                        pst.setString(9,COTIZACION1);
                        pst.setString(10,COTIZACION2);
                        pst.setString(11,null);
                        pst.execute();
                        pst.close();
                    } catch (SQLException ex) {
                        Toast.makeText(getApplicationContext(),ex.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                AjerureSQLite admin =  new AjerureSQLite(getApplicationContext());
                SQLiteDatabase bd = admin.getWritableDatabase();
                // The local collection is marked sent after the server steps have run; their SQL
                // errors are only shown as toasts.
                bd.execSQL("UPDATE COBRANZAS SET ENVIADO = 1 WHERE CODCOBRANZA = "+CODCOBRANZA);
                bd.close();
                admin.close();
                Toast.makeText(getApplicationContext(),"COBRANZA ENVIADA Y GUARDADA", Toast.LENGTH_LONG).show();
                carrito.setAdapter(null);
                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
                dialogo1.setTitle("Importante");
                dialogo1.setMessage("¿ Desea imprimir comprobante?");
                dialogo1.setCancelable(false);
                dialogo1.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                        imprimir(CODCOBRANZA);
                    }
                });
                dialogo1.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                        cancelar();
                    }
                });
                dialogo1.show();
            }
        }
    }
    /**
     * Saves the new collection. Locally it writes one COBRANZAS header per distinct form,
     * installment payments, extra forms, old cheque balances, new cheques, card and credit note
     * through AjerureSQLite; with CONEX 1 it then builds one T-SQL batch and passes it to
     * EnviarCobranzTimer. Both paths end with a print prompt.
     */
    public void Grabar2()
    {
        guardar.setEnabled(false);              //si se preciona el boton se desabilita
        // The test is for empty coordinates only; the "..." placeholder passes it.
        if(GPS_LONGITUD.equals("") || GPS_LATITUD.equals("")) {
            AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
            dialogo1.setTitle("Atención");
            dialogo1.setMessage("No se encuentra localizacion");
            dialogo1.setCancelable(false);
            dialogo1.setPositiveButton("Reintentar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                    guardar.setEnabled(true);        //habilita el boton aceptar
                    Toast.makeText(getApplicationContext(), "Obteniendo Ubicación", Toast.LENGTH_SHORT).show();
                }
            });
            dialogo1.show();
        }else {
            traerCotizacion();
            CODSUCURSAL = "11";
            CODUSUARIO = "1";
            CODEMPRESA = "1";
            MONEDARECIBO = MON_CODMONEDA = CODMONEDA;         //POR EL MOMENTO LA MISMA MONEDA DEL RECIBO ES DE LA MISMA MONEDA DE LA ENTREGA
            NUMCOMPROBANTE = NRORECIBO;
            TIPCOBRO = "1";
            FECHACOBRO = FECHACOB;
            TOTALDESCUENTO = "0";
            IMPORTERECIBO = importecobro;
            SALDORECIBO = "0";
            VUELTOCHE = "0";
            // In each pair of rate fields the first is "1" and the second is the value read by
            // traerCotizacion just above.
            COTIZACION1 = "1";
            COTIZACION2 = cotizacion;
            COTIZACION1MR = "1";
            COTIZACION2MR = COTIZACION2;
            FECGRA = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
            // Currency "1" change texts of 4 or more characters lose their dots, so "30.000" is
            // stored as "30000"; shorter texts such as "500" are kept.
            if (CODMONEDA.equals("1")){
                if (vuelto.getText().toString().length() < 4){
                    VUELTOMR = vuelto.getText().toString();
                }else {
                    VUELTOMR = vuelto.getText().toString().replace(".", "");
                }
            }else{
                VUELTOMR = vuelto.getText().toString();
            }
            FECHAPROCESO = FECHACOB;
            // Refreshes Main.CONEX; 0 and 1 both save locally, and 1 also sends to the server
            // afterwards.
            Main.ConexionBD();
            if (Main.CONEX == 1 || Main.CONEX == 0){
                AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
                SQLiteDatabase bd = admin.getWritableDatabase();
                // The new local code is the maximum plus one, or 1 on an empty table;
                // CODFACTURACREDITO comes from the same query and gets the same value.
                Cursor max = bd.rawQuery("select MAX(CODCOBRANZA) from COBRANZAS", null);
                if(max.moveToFirst()){
                    if (max.getString(0) != null) {
                        CODCOBRANZA = max.getString(0);
                    } else {
                        CODCOBRANZA = "0";
                    }
                    CODCOBRANZA = Integer.toString(Integer.parseInt(CODCOBRANZA) + 1);
                }
                max.close();
                max = bd.rawQuery("select MAX(CODCOBRANZA) from COBRANZAS",null);
                if(max.moveToFirst()){
                    if (max.getString(0) != null) {
                        CODFACTURACREDITO = max.getString(0);
                    } else {
                        CODFACTURACREDITO = "0";
                    }
                    CODFACTURACREDITO = Integer.toString(Integer.parseInt(CODFACTURACREDITO) + 1);
                }
                max.close();
                AjerureSQLite Ajerure = new AjerureSQLite(getApplicationContext());
                // c walks GuardarDef in step with the rows that reach the default branch, which
                // holds because AddCarrito appends to GuardarDef for exactly those codes, in row
                // order.
                int c = 0;
                double importeFCSinCheques = 0;
                for ( int i = 0; i < ListaDetalleMostrar.size(); i++){
                    String refcheque = "", codbanco = "";
                    String fila = ListaDetalleMostrar.get(i);
                    int n;
                    for (n=0; n<fila.length(); n++){
                        if (fila.charAt(n) == '-'){
                            cobro = fila.substring(0,n-1);
                            break;
                        }
                    }
                    switch (cobro){
                        case "EFE":
                            IMPORTECOBRO = efesave[3]; //cuarta posicion importe cobrado efe
                            SALDOCOBRO = efesave[3];
                            CODFORCOBRO = efesave[0]; //primera posicion codigo efe
                            break;
                        case "CHE":
                            insertarTablaCobranza("CHE");
                            break;
                        case "TAR":
                            IMPORTECOBRO = tarsave[5];//posicion 6 importe TAR
                            SALDOCOBRO = tarsave[5];
                            CODFORCOBRO = tarsave[0];
                            break;
                        case "NC":
                            IMPORTECOBRO = ncsave[5]; //posicion 6 importe nc
                            SALDOCOBRO = ncsave[5];
                            CODFORCOBRO = ncsave[0]; //posicion 1 codforcobro nc
                            break;
                        default:
                            String fila2 = GuardarDef.get(c);
                            for (n=0; n<fila2.length(); n++){
                                if (fila2.charAt(n) == '|'){
                                    CODFORCOBRO = fila2.substring(0,n-1);
                                    break;
                                }
                            }
                            // Form "5" rows take the summed amount of all form "5" strings, so
                            // they end up as one header.
                            if (!CODFORCOBRO.equals("5")){
                                for (n = fila2.length()-1; n >0; n--){
                                    if (fila2.charAt(n) == '|'){
                                        SALDOCOBRO = IMPORTECOBRO = fila2.substring(n+2, fila2.length());
                                        pos = n - 1;
                                        break;
                                    }
                                }
                            }else {
                                insertarTablaCobranza(CODFORCOBRO);
                            }
                            c++;
                            // For form "7" the last two display parts become the header's cheque
                            // reference and bank code, following the CHEA row layout.
                            if (CODFORCOBRO.equals("7")){
                                String aux = fila.replace(" - ","-");
                                String[] partes = aux.split("-");
                                refcheque = partes[partes.length-2];
                                codbanco = partes[partes.length-1];
                            }
                            break;
                    }
                    // Only non-cheque amounts are summed here; the rest of the amount to collect
                    // is later covered by old and new cheques in row order.
                    if (!cobro.equals("CHE") && !cobro.equals("CHEA")){
                        importeFCSinCheques += Double.parseDouble(IMPORTECOBRO);
                    }
                    // A header already saved for this code and form is not inserted again, so
                    // several cheques or several form "5" rows yield one header holding their
                    // total.
                    Cursor existeche  = bd.rawQuery("SELECT CODCOBRANZA FROM COBRANZAS WHERE CODCOBRANZA = " +
                            CODCOBRANZA+" AND CODFORCOBRO = "+CODFORCOBRO,null);
                    if (existeche.moveToFirst()){       //si existe cobranza
                        existe_cob = 1;
                    }else{
                        existe_cob = 0;
                    }
                    existeche.close();
                    if (existe_cob == 0){           //si no existe insertar cobranza
                        try {
                            Ajerure.InsertCobranzaCab(CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA,
                                    MONEDARECIBO, CODCOMPROBANTE, CODCOBRADOR, CODCLIENTE, CODFORCOBRO,
                                    NUMCOMPROBANTE, String.valueOf(TIPCOBRO), String.valueOf(IMPORTECOBRO),
                                    String.valueOf(SALDOCOBRO), FECHACOBRO, TOTALDESCUENTO,
                                    COTIZACION1, COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA,
                                    VUELTOMR, FECHAPROCESO, IMPORTERECIBO, SALDORECIBO, GPS_LATITUD,
                                    GPS_LONGITUD, "0", "0", "0", refcheque, codbanco);
                        } catch (Exception e){
                            // A failed header insert aborts the rest of the save with the error
                            // shown.
                            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The receipt number becomes the collector's last used number and the
                        // start value in CONFIGURACION.
                        bd.execSQL("UPDATE NUMERORECIBO SET ULTIMO = " + NRORECIBO +
                                " WHERE CODCOBRADOR = " + CODCOBRADOR);
                        bd.execSQL("UPDATE CONFIGURACION SET INICIOFACTURA = " + NRORECIBO);
                        Ajerure.InsertCajaCredito(CODFACTURACREDITO, CODCOBRANZA, CODMONEDA, CODFORCOBRO);         //insertar en cajafactuacredito
                    }
                }
                // For each installment: next local CODAFECTADA, balance lowered by the paid
                // amount, and a FACTURAAFECTADA row tied to the last form code set above. A fourth
                // field, when present, is the planilla number.
                for ( int i = 0; i < enviar.length; i++) {
                    max  = bd.rawQuery("select MAX(CODAFECTADA) from FACTURAAFECTADA",null);
                    if(max.moveToFirst()){
                        if (max.getString(0) != null) {
                            CODAFECTADA = max.getString(0);
                        } else {
                            CODAFECTADA = "0";
                        }
                        CODAFECTADA = Integer.toString(Integer.parseInt(CODAFECTADA) + 1);
                    }
                    max.close();
                    if (enviar[i] != null){
                        String fila = enviar[i];
                        for (int n = 0; n < fila.length(); n++) {
                            if (fila.charAt(n) == '|') {
                                CODVENTA1 = fila.substring(0, n - 1);
                                pos =  n + 1;
                                break;
                            }
                        }
                        for (int n = pos; n < fila.length(); n++) {
                            if (fila.charAt(n) == '|') {
                                NROCUOTA = fila.substring(pos+1, n - 1);
                                pos = n + 1;
                                break;
                            }
                        }
                        for (int n = pos; n < fila.length(); n++) {
                            if (fila.charAt(n) == '|') {
                                SALDOCUOTA = fila.substring(pos+1, n - 1);
                                pos = n + 1;
                                break;
                            }
                        }
                        if (pos < fila.length()) {
                            NROPLANILLA_FAC = fila.substring(pos+1, fila.length());
                        }
                        listaFactura.add(new Facturapagar(CODVENTA1,SALDOCUOTA));
                        bd.execSQL(" UPDATE FACTURACOBRAR SET SALDOCUOTA =  SALDOCUOTA - " + SALDOCUOTA +" " +
                                "WHERE CODNUMEROCUOTA = " + NROCUOTA + " AND CODVENTA = " + CODVENTA1);
                        Ajerure.InsertFacturaAfectada(CODAFECTADA, CODUSUARIO, CODEMPRESA, CODCOBRANZA, CODMONEDA, CODFORCOBRO, NROCUOTA, CODVENTA1, SALDOCUOTA, FECGRA, NROPLANILLA_FAC);
                    }
                    // NROPLANILLA ends as the planilla of the last sale in the list and is what
                    // the server header stores.
                    Cursor traerplanilla = bd.rawQuery("SELECT NROPLANILLA FROM VENTAS WHERE CODVENTA = "+CODVENTA1, null);
                    if (traerplanilla.moveToFirst()){
                        NROPLANILLA = traerplanilla.getString(0);
                    }
                    traerplanilla.close();
                }
                // Reads each GuardarDef string from the end: amount, description ("**" means
                // empty) and, for form "13", account, bank and date; other forms get null for
                // those three.
                if (defsave != null){
                    for ( int i = 0; i < GuardarDef.size(); i++){
                        max  = bd.rawQuery("select MAX(CODDEFINIDO) from DEFINIDOS",null);
                        if(max.moveToFirst()){
                            if (max.getString(0) != null) {
                                CODDEFINIDO = max.getString(0);
                            } else {
                                CODDEFINIDO = "0";
                            }
                            CODDEFINIDO = Integer.toString(Integer.parseInt(CODDEFINIDO) + 1);
                        }
                        String fila2 = GuardarDef.get(i);
                        for (int n=0; n<fila2.length(); n++) {
                            if (fila2.charAt(n) == '|') {
                                CODFORCOBRO = fila2.substring(0, n - 1);
                                break;
                            }
                        }
                        for (int n = fila2.length() - 1; n > 0; n--) {
                            if (fila2.charAt(n) == '|') {
                                IMPORTECOBRO = fila2.substring(n + 2, fila2.length());
                                pos = n - 1;
                                break;
                            }
                        }
                        for (int n = pos; n>0; n--){
                            if (fila2.charAt(n) == '|'){
                                DESDEFINIDO = fila2.substring(n+2, pos);
                                if (DESDEFINIDO.equals("**")){
                                    DESDEFINIDO = "";
                                }
                                pos = n - 1;
                                break;
                            }
                        }
                        CODBANCO = null;
                        NUMCUENTA = null;
                        FECHATRANS = null;
                        if (CODFORCOBRO.equals("13")){
                            for (int n = pos; n>0; n--){
                                if (fila2.charAt(n) == '|'){
                                    NUMCUENTA = fila2.substring(n+2, pos);
                                    pos = n - 1;
                                    break;
                                }
                            }
                            for (int n = pos; n>0; n--){
                                if (fila2.charAt(n) == '|'){
                                    CODBANCO = fila2.substring(n+2, pos);
                                    pos = n - 1;
                                    break;
                                }
                            }
                            for (int n = pos; n>0; n--){
                                if (fila2.charAt(n) == '|'){
                                    FECHATRANS = fila2.substring(n+2, pos);
                                    pos = n -1;
                                    break;
                                }
                            }
                        }
                        Ajerure.InsertDefinido(CODDEFINIDO, CODCOBRANZA, CODMONEDA, CODFORCOBRO, DESDEFINIDO, IMPORTECOBRO,
                                CODBANCO, NUMCUENTA,FECHATRANS);
                        max.close();
                    }
                }
                // importe pendiente a cubrir con cheques anteriores y nuevos
                Double montoPendiente = Double.parseDouble(CODMONEDA.equals("1") ? importe.getText().toString().replace(".","") : importe.getText().toString()) - importeFCSinCheques;
                // Previous cheques (CHEA rows) are used first: a 100000 cheque against 150000 is
                // used whole, leaving 50000, and its SALDOCHEQUE drops by 100000; a cheque larger
                // than what is pending loses only the pending part.
                for (int i = 0; i < ListaDetalleMostrar.size(); i++) {
                    String fila = ListaDetalleMostrar.get(i);
                    String aux = fila.replace(" - ","-");
                    String[] partes = aux.split("-");
                    if (partes[0].equals("CHEA")){
                        if (montoPendiente >0) {
                            Double usoCheque;
                            if (Double.parseDouble(partes[partes.length - 3].replace(".", "")) <= montoPendiente) {
                                usoCheque = Double.parseDouble(partes[partes.length - 3].replace(".", ""));
                                montoPendiente = montoPendiente - Double.parseDouble(partes[partes.length - 3].replace(".", ""));
                            } else {
                                usoCheque = montoPendiente;
                                montoPendiente = 0.0;
                            }
                            bd.execSQL("UPDATE CHEQUERECIBIDO SET SALDOCHEQUE=SALDOCHEQUE - "+usoCheque+"" +
                                    " where NUMCHEQUE= ? AND CODBANCO= ?", new Object[]{partes[partes.length-2], partes[partes.length-1]});
                        }
                    }
                }
                if (chequesave.size() > 0){
                    String fila, CODCOBROCHE = null, IMPORTE = null, NUMCHEQUE = null, FECHAVCTO = null, LIBRADOR = null, CODBANCO = null, codlib = null;
                    int pos_che = 0;
                    for (int i=0; i<chequesave.size(); i++){
                        fila = chequesave.get(i);
                        for (int n = fila.length()-1; n >0; n--){
                            if (fila.charAt(n) == '|'){
                                IMPORTE = fila.substring(n+2, fila.length());
                                break;
                            }
                        }
                        for (int n=0; n<fila.length(); n++){
                            if (fila.charAt(n) == '|'){
                                CODCOBROCHE = fila.substring(0, n-1);
                                pos_che = n + 1;
                                break;
                            }
                        }
                        for (int n = pos_che; n<fila.length(); n++){
                            if (fila.charAt(n) == '|'){
                                pos_che = n + 1;
                                break;
                            }
                        }
                        for (int n = pos_che; n<fila.length(); n++){
                            if (fila.charAt(n) == '|'){
                                LIBRADOR = fila.substring(pos_che + 1, n - 1);
                                // The drawer name is cut to 59 characters before storing.
                                if (LIBRADOR.length() > 59){
                                    LIBRADOR = LIBRADOR.substring(0,59);
                                }
                                pos_che = n + 1;
                                break;
                            }
                        }
                        for (int n = pos_che; n<fila.length(); n++){
                            if (fila.charAt(n) == '|'){
                                CODBANCO = fila.substring(pos_che + 1, n - 1);
                                pos_che = n + 1;
                                break;
                            }
                        }
                        for (int n = pos_che; n<fila.length(); n++){
                            if (fila.charAt(n) == '|'){
                                NUMCHEQUE = fila.substring(pos_che + 1, n - 1);
                                pos_che = n + 1;
                                break;
                            }
                        }
                        for (int n = pos_che; n<fila.length(); n++){
                            if (fila.charAt(n) == '|'){
                                FECHAVCTO = fila.substring(pos_che + 1, n - 1);
                                pos_che = n + 1;
                                break;
                            }
                        }
                        for (int n = pos_che; n<fila.length(); n++){
                            if (fila.charAt(n) == '|'){
                                pos_che = n + 1;
                                break;
                            }
                        }
                        for (int n = pos_che; n<fila.length(); n++){
                            if (fila.charAt(n) == '|'){
                                codlib = fila.substring(pos_che + 1, n - 1);
                                break;
                            }
                        }
                        // New cheques cover what remains: an 80000 cheque against 50000 keeps
                        // 30000 as balance and leaves 0 pending. When nothing is pending the
                        // balance stays 0.0 in the local row.
                        Double saldocheque = 0.0;
                        if(montoPendiente > 0){
                            if (Double.parseDouble(IMPORTE) <= montoPendiente){
                                montoPendiente = montoPendiente - Double.parseDouble(IMPORTE);
                                saldocheque = 0.0;
                            }else {
                                saldocheque = Double.parseDouble(IMPORTE) - montoPendiente;
                                montoPendiente = 0.0;
                            }
                        }

                        Ajerure.InsertChequeRecibido(NUMCHEQUE,CODMONEDA,CODSUCURSAL,CODBANCO,CODCOBRANZA,CODMONEDA,CODCOBROCHE,
                                "1",CODUSUARIO,CODEMPRESA,FECHAVCTO,IMPORTE,COTIZACION1,COTIZACION2,FECGRA,LIBRADOR,codlib,saldocheque.toString());
                    }
                }
                // Card row from tarsave fields 0, 2, 3 and 5: the form code, two card fields and
                // the amount as placed by AddCarrito.
                if (tarsave != null){
                    Ajerure.InsertTarjeta(CODCOBRANZA, CODMONEDA, tarsave[0],tarsave[2],tarsave[3],tarsave[5],"0",CODMONEDA,COTIZACION1,COTIZACION2);
                }
                if (ncsave != null){
                    Ajerure.InsertNotaCredito(CODCOBRANZA, CODMONEDA, ncsave[0],"9",ncsave[3],ncsave[5],"0",CODMONEDA,COTIZACION1,COTIZACION2);
                }
                bd.close();
                Ajerure.close();
                // Offline: the collection stays local and the user is told it will be sent later.
                if (Main.CONEX == 0) {
                    Toast.makeText(getApplicationContext(), "GUARDADO, SE ENVIARA DESPUES !", Toast.LENGTH_LONG).show();
                    AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
                    dialogo1.setTitle("Importante");
                    dialogo1.setMessage("¿ Desea imprimir comprobante?");
                    dialogo1.setCancelable(false);
                    dialogo1.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogo1, int id) {
                            imprimir(CODCOBRANZA);
                        }
                    });
                    dialogo1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogo1, int id) {
                            cancelar();
                        }
                    });
                    dialogo1.show();
                }
            }
            // Runs after the local save. For the first row the batch opens a named transaction
            // inside TRY, declares the shared variables, sets @CODIGO to the server maximum plus
            // one and looks up NUMCOMPROBANTE; sqlCabecera makes the whole body run only when that
            // receipt number is not on the server yet.
            if (Main.CONEX == 1) {
                double importeFCSinCheques = 0;
                try {
                    int c = 0, cont = 0, contd = 0;
                    consultaCobranza = "";
                    for ( int i = 0; i < ListaDetalleMostrar.size(); i++){
                        String fila = ListaDetalleMostrar.get(i);
                        String refcheque = "", codbanco = "";
                        int n;
                        for (n=0; n<fila.length(); n++){
                            if (fila.charAt(n) == '-'){
                                pos = n;
                                cobro = fila.substring(0,n-1);
                                break;
                            }
                        }
                        switch (cobro){
                            case "EFE":
                                IMPORTECOBRO = efesave[3]; //cuarta posicion importe cobrado efe
                                SALDOCOBRO = efesave[3];
                                CODFORCOBRO = efesave[0]; //primera posicion codigo efe
                                break;
                            case "CHE":
                                insertarTablaCobranzaServ("CHE",cont);
                                cont++;
                                break;
                            case "TAR":
                                IMPORTECOBRO = tarsave[5];//posicion 6 importe TAR
                                SALDOCOBRO = tarsave[5];
                                CODFORCOBRO = tarsave[0];
                                break;
                            case "NC":
                                IMPORTECOBRO = ncsave[5]; //posicion 6 importe nc
                                SALDOCOBRO = ncsave[5];
                                CODFORCOBRO = ncsave[0]; //posicion 1 codforcobro nc
                                break;
                            default:
                                String fila2 = GuardarDef.get(c);
                                for (n=0; n<fila2.length(); n++){
                                    if (fila2.charAt(n) == '|'){
                                        CODFORCOBRO = fila2.substring(0,n-1);
                                        break;
                                    }
                                }
                                if (!CODFORCOBRO.equals("5")){
                                    for (n = fila2.length()-1; n >0; n--){
                                        if (fila2.charAt(n) == '|'){
                                            SALDOCOBRO = IMPORTECOBRO = fila2.substring(n+2, fila2.length());
                                            break;

                                        }
                                    }
                                }else{
                                    insertarTablaCobranzaServ(CODFORCOBRO,contd);
                                    contd++;

                                }
                                c++;
                                if (CODFORCOBRO.equals("7")){
                                    String aux = fila.replace(" - ","-");
                                    String[] partes = aux.split("-");
                                    refcheque = partes[partes.length-2];
                                    codbanco = partes[partes.length-1];
                                }
                                break;
                        }
                        if (!cobro.equals("CHE") && !cobro.equals("CHEA")){
                            importeFCSinCheques += Double.parseDouble(IMPORTECOBRO);
                        }
                        String codigoSql, sqlCabecera;
                        if (i == 0){
                            codigoSql = "BEGIN TRY \n BEGIN TRANSACTION CobranzaMovil \n DECLARE @CODIGO AS NUMERIC(18), @EXISTE AS NUMERIC(18), @EXISTENUM AS VARCHAR(18), @NUMERO AS NUMERIC(5), @PCHEQUE AS NUMERIC(18) \n" +
                                    "BEGIN\n\tSET @CODIGO = (SELECT ISNULL(MAX(CODCOBRANZA), 0) + 1 FROM COBRANZAS) \n\tSET @EXISTENUM = (SELECT ISNULL(RTRIM(MAX(NUMCOMPROBANTE)),'0') FROM COBRANZAS WHERE NUMCOMPROBANTE = '"+NUMCOMPROBANTE+"') \n";
                            sqlCabecera = "IF @EXISTENUM = '0' BEGIN \n";
                        }else {
                            // Later rows only open a BEGIN that the shared text below closes; the
                            // SET of @CODIGO is commented out inside the SQL, so all rows use the
                            // code chosen for row 0.
                            codigoSql = "BEGIN\n\t/*SET @CODIGO = */ \n";
                            sqlCabecera = "";
                        }
                        String codBancoSQL, refChequeSQL;
                        if (codbanco != null && !codbanco.trim().isEmpty()){
                            codBancoSQL = textoSql(codbanco);
                        }else {
                            codBancoSQL = "NULL";
                        }
                        if (refcheque != null && !refcheque.trim().isEmpty()){
                            refChequeSQL = textoSql(refcheque);
                        }else {
                            refChequeSQL = "NULL";
                        }
                        // @NUMERO is the row index. For row 0 @CODIGO is recomputed if that code
                        // exists by then; later rows count existing rows for @CODIGO and their
                        // form in @PCHEQUE, and insert only when it is 0, keeping one header per
                        // form.
                        consultaCobranza = consultaCobranza + codigoSql +
                                "\tSET @EXISTE = (SELECT ISNULL(MAX(CODCOBRANZA),0) FROM COBRANZAS WHERE CODCOBRANZA = @CODIGO)\n" +
                                "\tSET @NUMERO = "+i+"\nEND \n" +
                                sqlCabecera + "IF @NUMERO = 0 BEGIN \n \tIF @EXISTE > 0 BEGIN\n\t\tSET @CODIGO = (SELECT ISNULL(MAX(CODCOBRANZA), 0) + 1 FROM COBRANZAS)\n\tEND \nEND \n"+
                                "IF @NUMERO <> 0 BEGIN\n\t" +
                                "SET @PCHEQUE = (SELECT COUNT(CODCOBRANZA) FROM COBRANZAS WHERE CODCOBRANZA = @CODIGO AND CODFORCOBRO = "+CODFORCOBRO+")\n" +
                                "END ELSE BEGIN\n\t" +
                                "SET @PCHEQUE = 0\n" +
                                "END";
                        // The header writes the comprobante as the literal 19 and
                        // CODCOMPROBANTEPLA as the newest DOCUMENTOSENTREGADOS entry for
                        // NROPLANILLA; the receipt counter and CAJAFACTURASCREDITO rows go with
                        // it.
                        consultaCobranza = consultaCobranza + "\n IF @PCHEQUE = 0 BEGIN \n INSERT INTO COBRANZAS (CODCOBRANZA, " +
                                "\nCODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, MONEDARECIBO, CODCOMPROBANTE, " +
                                "\nCODCOBRADOR, CODCLIENTE, CODFORCOBRO, NUMCOMPROBANTE, TIPCOBRO, IMPORTECOBRO, SALDOCOBRO, " +
                                "\nFECHACOBRO, TOTALDESCUENTO, COTIZACION1, COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA, " +
                                "\nVUELTOMR, FECHAPROCESO, IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, GPS_LONGITUD, NUMEROPLANILLA, CODCOMPROBANTEPLA, REFCHEQUE, CODBANCO) \n VALUES (@CODIGO,"+CODUSUARIO+","+CODEMPRESA+","+CODSUCURSAL+","+CODMONEDA+","+MON_CODMONEDA+","
                                +MONEDARECIBO+",19,"+CODCOBRADOR+","
                                +CODCLIENTE+","+CODFORCOBRO+",'"+NUMCOMPROBANTE+"',"+TIPCOBRO+","+IMPORTECOBRO+","
                                +SALDOCOBRO+",'"+FECHACOBRO+"',"+TOTALDESCUENTO+","+COTIZACION1+","+COTIZACION2+","+COTIZACION1MR+","+COTIZACION2MR+",'"
                                +FECGRA+"',"+VUELTOMR+",'"+FECHAPROCESO+"',"+IMPORTERECIBO+","+SALDORECIBO+",'"+GPS_LATITUD+"','"+GPS_LONGITUD+
                                "','"+NROPLANILLA+"', (SELECT top 1 CODCOMPROBANTE FROM DOCUMENTOSENTREGADOS WHERE NUMEROPLANILLA = '"+NROPLANILLA+"' order by FECGRA desc),"+refChequeSQL+","+codBancoSQL+")" +
                                "\n\nUPDATE NUMERORECIBO SET ULTIMO = " + NRORECIBO + " WHERE CODCOBRADOR = "+CODCOBRADOR+" AND CODCOMPROBANTE = " + CODCOMPROBANTE+
                                "\n\nINSERT INTO CAJAFACTURASCREDITO ( CODCOBRANZA, MON_CODMONEDA, CODFORCOBRO) VALUES (@CODIGO,"+CODMONEDA+","+CODFORCOBRO+")" +
                                "\nEND  \n";
                    }
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(),ex.toString(), Toast.LENGTH_LONG).show();
                }
                consultaAfectada = "";
                consultaFact = "";
                // Each installment gets its own variable, @CODIGOAF0, @CODIGOAF1 and so on,
                // because a T-SQL batch cannot declare one name twice; consultaFact is rebuilt
                // here, trailing comma included, and passed to the service.
                for ( int i = 0; i < enviar.length; i++) {
                    if (enviar[i] != null){
                        String fila1 = enviar[i];
                        for (int n = 0; n < fila1.length(); n++) {
                            if (fila1.charAt(n) == '|') {
                                CODVENTA1 = fila1.substring(0, n - 1);
                                pos =  n + 1;
                                consultaFact = consultaFact+CODVENTA1+",";
                                break;
                            }
                        }
                        for (int n = pos; n < fila1.length(); n++) {
                            if (fila1.charAt(n) == '|') {
                                NROCUOTA = fila1.substring(pos+1, n - 1);
                                pos = n + 1;
                                break;
                            }
                        }
                        for (int n = pos; n < fila1.length(); n++) {
                            if (fila1.charAt(n) == '|') {
                                SALDOCUOTA = fila1.substring(pos+1, n - 1);
                                pos = n + 1;
                                break;
                            }
                        }
                        if (pos < fila1.length()) {
                            NROPLANILLA_FAC = fila1.substring(pos+1, fila1.length());
                        }
                        FECGRA = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
                        try{
                            consultaAfectada = consultaAfectada+
                                    "\n DECLARE @CODIGOAF"+i+" AS NUMERIC(18) \nBEGIN \n       SET @CODIGOAF"+i+" = (SELECT ISNULL(MAX(CODAFECTADA), 0) + 1 FROM FACTURAAFECTADA) \nEND \n"+
                                    "INSERT INTO FACTURAAFECTADA (CODAFECTADA,CODUSUARIO,CODEMPRESA, \nCODCOBRANZA,CODMONEDA,CODFORCOBRO,CODNUMEROCUOTA,CODVENTA,IMPORTE,FECGRA, NUMEROPLANILLA) " +
                                    "VALUES (\n@CODIGOAF"+i+","+CODUSUARIO+","+CODEMPRESA+",@CODIGO,"+CODMONEDA+","+CODFORCOBRO+", "+NROCUOTA+", "+CODVENTA1+", "+SALDOCUOTA+", '"+FECGRA+"',"+NROPLANILLA_FAC+")"+
                                    "\n\nUPDATE FACTURACOBRAR SET SALDOCUOTA = SALDOCUOTA - "+SALDOCUOTA+" WHERE CODVENTA = " + CODVENTA1 + " AND CODNUMEROCUOTA = " + NROCUOTA + "\n";
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(),ex.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // @CODIGOD is declared only with the first extra form and reassigned for the rest.
                // For codes other than "13" the null fields are concatenated as the word null,
                // which T-SQL reads as NULL; textoSql quotes the others.
                consultaDefinido = "";
                if (defsave != null){
                    int cont = 0;
                    try{
                        for ( int i = 0; i < GuardarDef.size(); i++){
                            String fila2 = GuardarDef.get(cont);
                            for (int n=0; n<fila2.length(); n++) {
                                if (fila2.charAt(n) == '|') {
                                    CODFORCOBRO = fila2.substring(0, n - 1);
                                    break;
                                }
                            }
                            for (int n = fila2.length() - 1; n > 0; n--) {
                                if (fila2.charAt(n) == '|') {
                                    IMPORTEDEF = fila2.substring(n + 2, fila2.length());
                                    pos = n - 1;
                                    break;
                                }
                            }
                            for (int n = pos; n>0; n--){
                                if (fila2.charAt(n) == '|'){
                                    DESDEFINIDO = fila2.substring(n+2, pos);
                                    pos = n - 1;
                                    break;
                                }
                            }
                            if (CODFORCOBRO.equals("13")){
                                for (int n = pos; n>0; n--){
                                    if (fila2.charAt(n) == '|'){
                                        NUMCUENTA = fila2.substring(n+2, pos);
                                        NUMCUENTA = textoSql(NUMCUENTA);
                                        pos = n - 1;
                                        break;
                                    }
                                }
                                for (int n = pos; n>0; n--){
                                    if (fila2.charAt(n) == '|'){
                                        CODBANCO = fila2.substring(n+2, pos);
                                        pos = n - 1;
                                        break;
                                    }
                                }
                                for (int n = pos; n>0; n--){
                                    if (fila2.charAt(n) == '|'){
                                        FECHATRANS = fila2.substring(n+2, pos);
                                        FECHATRANS = textoSql(FECHATRANS);
                                        pos = n -1;
                                        break;
                                    }
                                }
                            }else {
                                if (!CODFORCOBRO.equals("13")){
                                    CODBANCO = null;
                                    NUMCUENTA = null;
                                    FECHATRANS = null;
                                }

                            }
                            String desDefinidoSQL = DESDEFINIDO == null ? null : DESDEFINIDO.replace("'", "''");
                            String codBancoDefSQL = textoSql(CODBANCO);
                            if (cont == 0){
                                consultaDefinido = consultaDefinido +
                                        "\n DECLARE @CODIGOD AS NUMERIC(18) \nBEGIN \n       SET @CODIGOD = (SELECT ISNULL(MAX(CODDEFINIDO), 0) + 1 FROM DEFINIDOS) \nEND \n"+
                                        "INSERT INTO DEFINIDOS (CODDEFINIDO,CODCOBRANZA,CODMONEDA,CODFORCOBRO,DESDEFINIDO, IMPORTE, CODBANCO, NUMCUENTA, FECHADEFINIDO) " +
                                        "VALUES(@CODIGOD,@CODIGO,"+CODMONEDA+","+CODFORCOBRO+",'"+desDefinidoSQL+"',"+IMPORTEDEF+", "+codBancoDefSQL+","+NUMCUENTA+","+FECHATRANS+") \n";
                            }else{
                                consultaDefinido = consultaDefinido +
                                        " \nBEGIN \n       SET @CODIGOD = (SELECT ISNULL(MAX(CODDEFINIDO), 0) + 1 FROM DEFINIDOS) \nEND \n"+
                                        "INSERT INTO DEFINIDOS (CODDEFINIDO,CODCOBRANZA,CODMONEDA,CODFORCOBRO,DESDEFINIDO, IMPORTE, CODBANCO, NUMCUENTA, FECHADEFINIDO) " +
                                        "VALUES(@CODIGOD,@CODIGO,"+CODMONEDA+","+CODFORCOBRO+",'"+desDefinidoSQL+"',"+IMPORTEDEF+", "+codBancoDefSQL+", "+NUMCUENTA+","+FECHATRANS+") \n";
                            }
                            cont++;
                        }
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(),ex.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                // importe pendiente a cubrir con cheques anteriores y nuevos
                Double montoPendiente = Double.parseDouble(CODMONEDA.equals("1") ? importe.getText().toString().replace(".","") : importe.getText().toString()) - importeFCSinCheques;
                String actualizarChea = "";
                for ( int i = 0; i < ListaDetalleMostrar.size(); i++){
                    String fila = ListaDetalleMostrar.get(i);
                    String aux = fila.replace(" - ","-");
                    String[] partes = aux.split("-");
                    if (partes[0].equals("CHEA")) {
                        if (montoPendiente > 0) {
                            Double usoCheque;
                            if (Double.parseDouble(partes[partes.length - 3].replace(".", "")) <= montoPendiente) {
                                usoCheque = Double.parseDouble(partes[partes.length - 3].replace(".", ""));
                                montoPendiente = montoPendiente - Double.parseDouble(partes[partes.length - 3].replace(".", ""));
                            } else {
                                usoCheque = montoPendiente;
                                montoPendiente = 0.0;
                            }
                            actualizarChea += " \n UPDATE CHEQUERECIBIDO SET SALDOCHEQUE=SALDOCHEQUE - "+usoCheque+""+
                             " where NUMCHEQUE= "+textoSql(partes[partes.length-2])+" AND CODBANCO="+textoSql(partes[partes.length-1]);
                        }
                    }
                }
                sqlCheque = "";
                if (chequesave.size() > 0){
                    String fila, CODCOBROCHE = null, IMPORTE = null, NUMCHEQUE = null, FECHAVCTO = null, LIBRADOR = null, CODBANCO = null, codlib = null;
                    int pos_che = 0;
                    try{
                        for (int i=0; i<chequesave.size(); i++){
                            fila = chequesave.get(i);
                            for (int n = fila.length()-1; n >0; n--){
                                if (fila.charAt(n) == '|'){
                                    IMPORTE = fila.substring(n+2, fila.length());
                                    break;
                                }
                            }
                            for (int n=0; n<fila.length(); n++){
                                if (fila.charAt(n) == '|'){
                                    CODCOBROCHE = fila.substring(0, n-1);
                                    pos_che = n + 1;
                                    break;
                                }
                            }
                            for (int n = pos_che; n<fila.length(); n++){
                                if (fila.charAt(n) == '|'){
                                    pos_che = n + 1;
                                    break;
                                }
                            }
                            for (int n = pos_che; n<fila.length(); n++){
                                if (fila.charAt(n) == '|'){
                                    LIBRADOR = fila.substring(pos_che + 1, n - 1);
                                    if (LIBRADOR.length() > 59){
                                        LIBRADOR = LIBRADOR.substring(0,59);
                                    }
                                    pos_che = n + 1;
                                    break;
                                }
                            }
                            for (int n = pos_che; n<fila.length(); n++){
                                if (fila.charAt(n) == '|'){
                                    CODBANCO = fila.substring(pos_che + 1, n - 1);
                                    pos_che = n + 1;
                                    break;
                                }
                            }
                            for (int n = pos_che; n<fila.length(); n++){
                                if (fila.charAt(n) == '|'){
                                    NUMCHEQUE = fila.substring(pos_che + 1, n - 1);
                                    pos_che = n + 1;
                                    break;
                                }
                            }
                            for (int n = pos_che; n<fila.length(); n++){
                                if (fila.charAt(n) == '|'){
                                    FECHAVCTO = fila.substring(pos_che + 1, n - 1);
                                    pos_che = n + 1;
                                    break;
                                }
                            }
                            for (int n = pos_che; n<fila.length(); n++){
                                if (fila.charAt(n) == '|'){
                                    pos_che = n + 1;
                                    break;
                                }
                            }
                            for (int n = pos_che; n<fila.length(); n++){
                                if (fila.charAt(n) == '|'){
                                    codlib = fila.substring(pos_che + 1, n - 1);
                                    if (codlib.equals("null")){
                                        codlib = null;
                                    }
                                    break;
                                }
                            }
                            // A server cheque with the same number and bank is only reported in
                            // mensajecheque; the new cheque is still added to the batch.
                            ConsultaCheque = "SELECT NUMCHEQUE from CHEQUERECIBIDO WHERE NUMCHEQUE = ? AND CODBANCO = ?";
                            PreparedStatement st = Main.ConexionBD().prepareStatement(ConsultaCheque);
                            st.setString(1, NUMCHEQUE);
                            st.setString(2, CODBANCO);
                            ResultSet rs = st.executeQuery();
                            if (rs.next()) {
                                if (mensajecheque.equals("")){
                                    mensajecheque = "Obs.: Cheque número "+NUMCHEQUE;
                                }else {
                                    mensajecheque = mensajecheque + ", cheque número "+NUMCHEQUE;
                                }
                            }
                            rs.close();
                            st.close();
                            // In the batch a cheque with nothing left to cover keeps its full
                            // amount as balance.
                            Double saldocheque;
                            if (montoPendiente > 0) {
                                if (Double.parseDouble(IMPORTE) <= montoPendiente) {
                                    montoPendiente = montoPendiente - Double.parseDouble(IMPORTE);
                                    saldocheque = 0.0;
                                } else {
                                    saldocheque = Double.parseDouble(IMPORTE) - montoPendiente;
                                    montoPendiente = 0.0;
                                }
                            }else {
                                saldocheque = Double.parseDouble(IMPORTE);
                            }
                            sqlCheque += " \n INSERT INTO CHEQUERECIBIDO (NUMCHEQUE,CODMONEDA,CODSUCURSAL,CODBANCO,CODCOBRANZA," +
                                    "COB_CODMONEDA,CODFORCOBRO,CODESTADO,CODUSUARIO,CODEMPRESA, FECHAVCTO,IMPORTE," +
                                    " COTIZACION1, COTIZACION2, FECGRA, LIBRADOR, SALDOCHEQUE) VALUES("+textoSql(NUMCHEQUE)+","+CODMONEDA+","+
                                    CODSUCURSAL+","+textoSql(CODBANCO)+",@CODIGO,"+CODMONEDA+","+CODCOBROCHE+","+
                                    "1,"+CODUSUARIO+","+CODEMPRESA+","+textoSql(FECHAVCTO)+","+IMPORTE+","+COTIZACION1+"," +
                                    COTIZACION2+",'"+FECGRA+"','"+(LIBRADOR == null ? null : LIBRADOR.replace("'", "''"))+"',"+saldocheque+") \n";
                        }
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(),ex.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                sqlTarjeta = "";
                if (tarsave != null){
                    try{
                        // Card and credit note rows use the same tarsave and ncsave positions as
                        // the local save and attach to @CODIGO.
                        sqlTarjeta += "\n INSERT INTO TARJETA (CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODTARJETA,NUMTARJETA,IMPORTE,ESTADO,CODMONEDATAR,COTIZACION1, COTIZACION2) VALUES" +
                                "(@CODIGO,"+CODMONEDA+","+tarsave[0]+","+tarsave[2]+","+tarsave[3]+","+tarsave[5]+", 0,"+CODMONEDA+","+COTIZACION1+","+COTIZACION2+") \n";
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(),ex.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                sqlNotaCredito = "";
                if (ncsave != null){
                    try{
                        sqlNotaCredito += "\n INSERT INTO NOTACREDITO (CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODCOMPROBANTE,NUMNOTACREDITO,IMPORTE,ESTADO,CODMONEDANC,COTIZACION1, COTIZACION2, CODDEVOLUCION) VALUES" +
                                "(@CODIGO,"+CODMONEDA+","+ncsave[0]+",9,"+ncsave[3]+","+ncsave[5]+",0,"+CODMONEDA+","+COTIZACION1+","+COTIZACION2+", NULL) \n";
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(),ex.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                // Closes the receipt-number test: a duplicate sets @CODIGO to -15, success commits
                // and returns the new code as MAXCOD, and any error rolls back, writes LOG_ERRORES
                // and returns 0.
                sqlCommit = "\n END ELSE BEGIN\n SET @CODIGO = -15 \n END \n COMMIT TRAN CobranzaMovil \n SELECT @CODIGO AS MAXCOD\n END TRY \n" +
                            " BEGIN CATCH \n" +
                            " ROLLBACK TRANSACTION CobranzaMovil \n" +
                            " INSERT INTO LOG_ERRORES \n" +
                            " SELECT 'Cobranza_Movil', ERROR_NUMBER(), ERROR_SEVERITY(), ERROR_STATE(), ERROR_PROCEDURE(), ERROR_LINE(), ERROR_MESSAGE(), GETDATE() \n" +
                            " SELECT 0 AS MAXCOD\n" +
                            " END CATCH";
                try {
                    // The parts are joined in this order because everything after the header block
                    // uses @CODIGO and the other variables it declares, and sqlCommit closes the
                    // blocks the first row opened.
                    String sqlEnviar = consultaCobranza+consultaAfectada+consultaDefinido+actualizarChea+sqlCheque+sqlTarjeta+sqlNotaCredito+sqlCommit;
                    // The service receives the batch, the local code, the sale list and
                    // listaFactura.
                    Intent intent = new Intent(this, EnviarCobranzTimer.class);
                    intent.putExtra("sqlCobranza",sqlEnviar);
                    intent.putExtra("codCobranza",CODCOBRANZA);
                    intent.putExtra("facturacobrar",consultaFact);
                    intent.putExtra("listaFac",listaFactura);
                    startService(intent);
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(),ex.toString(), Toast.LENGTH_LONG).show();
                }
                // Cheques already on the server are named in the print prompt as a warning.
                if (!mensajecheque.equals("")) {
                    mensajecheque += ", ya existe(n) con el mismo banco. ¡VERIFICAR!";
                    mensajecomprobante = mensajecheque +"\n¿Desea imprimir comprobante?";
                }else {
                    mensajecomprobante = "¿Desea imprimir comprobante?";
                }
                carrito.setAdapter(null);
                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
                dialogo1.setTitle("Importante");
                dialogo1.setMessage(mensajecomprobante);
                dialogo1.setCancelable(false);
                dialogo1.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                        imprimir(CODCOBRANZA);
                    }
                });
                dialogo1.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                        cancelar();
                    }
                });
                dialogo1.show();
            }
        }
    }
    /**
     * Checks on the server the sales in consultaFact against listaFactura and returns a message
     * for each sale with no balance or with less balance than this collection pays; onPostExecute
     * stores it in aceptarConulta on the main thread.
     */
    private class EnviarTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... strings) {
            String mensaje = "";
            Statement st;
            ResultSet rs1;
            try {
                Main.ConexionBD();
                if (Main.CONEX == 1){
                    st = Main.ConexionBD().createStatement();
                    rs1 = st.executeQuery("SELECT v.CODVENTA, v.NUMVENTA, f.SALDOCUOTA, f.IMPORTECUOTA FROM dbo.VENTAS v \n" +
                                "JOIN dbo.FACTURACOBRAR f ON v.CODVENTA = f.CODVENTA \n" +
                                "WHERE v.CODVENTA IN ("+consultaFact+")");
                    // One result row per FACTURACOBRAR row of each sale; the inner loop stops at
                    // the first listaFactura entry that yields a message.
                    while(rs1.next()){
                        for (int i=0; i < listaFactura.size(); i++){
                            if(rs1.getString(1).equals(listaFactura.get(i).codventa_cobrar)){
                                if (rs1.getDouble(3) == 0){
                                    mensaje += "La Factura Nro. "+rs1.getString(2)+" no tiene saldo pendiente \n";
                                    break;
                                }else {
                                    // Example: paying 50000 where the server balance is 30000
                                    // reports a partial payment and shows 30000.
                                    if (Double.parseDouble(listaFactura.get(i).importe_cobrar) > rs1.getDouble(3)){
                                        mensaje += "La Factura Nro. "+rs1.getString(2)+" ya tiene un cobro parcial \n" +
                                                "El monto en Cuenta Corriente es: "+ponerPuntos(rs1.getDouble(3))+" \n";
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    rs1.close();
                }
            } catch (SQLException ex) {
                // An SQL error is only logged, leaving the message empty, which lets saving go
                // ahead.
                Log.e("dialog",ex.toString());
            }

            return mensaje;
        }
        @Override
        protected void onPostExecute(String mensaje) {
            super.onPreExecute();
            aceptarConulta = mensaje;
        }
    }

    /**
     * Takes the text before the first '|' of row codelim as LINEANUMERO, loads that sale line with
     * product, prices, tax and cost, copies name, quantity, gross price and barcode into the
     * inputs, sets mod to 1 and then removes the row through Borrar.
     */
    public void Modificar() {
        AjerureSQLite admin =  new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        String fila = ListaDetalleMostrar.get(codelim);
        for (int n = 0; n < fila.length(); n++){
            if (fila.charAt(n) == '|'){
                LINEANUMERO = fila.substring(0,(pos=n+1)-2);
                break;
            }
        }
        Cursor detalle = bd.rawQuery("SELECT VD.CODPRODUCTO, LINEANUMERO, RTRIM(P.DESPRODUCTO)AS DESPRODUCTO, VD.CANTIDADVENTA, " +
                "\nVD.PRECIOVENTABRUTO, VD.PRECIOVENTANETO, VD.PRECIOVENTALISTA,VD.IVA, VD.COSTOULTIMO, IVA.COHEFICIENTE, P.CODIGOBARRA " +
                "\nFROM VENTASDETALLE VD " +
                "\nINNER JOIN PRODUCTOS P ON VD.CODPRODUCTO = P.CODPRODUCTO" +
                "\nINNER JOIN IVA IVA ON P.CODIVA = IVA.CODIVA WHERE CODVENTA =  "+codventa+ " AND LINEANUMERO = "+LINEANUMERO,null);
        if (detalle.moveToNext())
        {
            CODPRODUCTO = detalle.getString(0);
            LINEANUMERO = detalle.getString(1);
            DESPRODUCTO = detalle.getString(2);
            CANTIDADVENTA = detalle.getString(3);
            PREBRUTO = Double.toString(detalle.getDouble(4));
            PRENETO = detalle.getString(5);
            PRECIOVENTALISTA = detalle.getString(6);
            NUMIVA = detalle.getString(7);
            COSTOULTIMO = detalle.getString(8);
            COHEFICIENTE = detalle.getString(9);
        }
        nomprod.setText(DESPRODUCTO);
        canprod.setText(CANTIDADVENTA);
        precprod.setText(PREBRUTO);
        codprod.setText(detalle.getString(10));
        codprod.setEnabled(false);
        mod = 1;
        Borrar();
    }
    /**
     * Asks before printing with codventa as the code.
     */
    public void Mandar_impresion(View v){
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setTitle("Importante");
        dialogo1.setMessage("¿ Desea imprimir comprobante?");
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                imprimir(codventa);
            }
        });
        dialogo1.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {
                dialogo1.cancel();
            }
        });
        dialogo1.show();
    }
    /**
     * Opens Impresion with the code and the mode, then closes this screen so that leaving the
     * print screen does not return here.
     */
    public void imprimir(String codcobranza)
    {
        Intent i = new Intent(this, Impresion.class);
        i.putExtra("codcobranza", codcobranza);
        i.putExtra("modificar", modificar);
        startActivity(i);
        finish();
    }
    /**
     * View mode just closes; a new collection returns to CobranzaActivity carrying the user
     * extras.
     */
    public void cancelar()
    {
        if (Integer.parseInt(modificar) == 1){
            finish();
        }else{
            Intent i = new Intent(this, CobranzaActivity.class);
            i.putExtra("user", user);
            i.putExtra("coduser", coduser);
            startActivity(i);
            finish();
        }
    }
    /**
     * Opens location settings when GPS is off, asks for permission with code 1000 when fine
     * location is missing, and otherwise registers a Localizacion for network and GPS fixes with
     * no time or distance limit.
     */
    public void locationStart()
    {
        LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        CobranzaDetalle.Localizacion Local = new CobranzaDetalle.Localizacion();
        Local.setMainActivity(this);
        final boolean gpsEnabled = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnabled) {
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(settingsIntent);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions( this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000 );
            return;
        }
        mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, (android.location.LocationListener) Local);
        mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, (android.location.LocationListener) Local);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a granted request with code 1000 continues, through locationStart rather than
        // toggleGPSUpdates.
        if(requestCode == 1000 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locationStart();
            return;
        }
    }
    /**
     * Reverse-geocodes only when neither coordinate is 0.0; an IOException from Geocoder is
     * printed.
     */
    public void setLocation(Location loc)
    {
        if (loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0) {
            try {
                Geocoder geocoder = new Geocoder( this, Locale.getDefault());
                List<Address> list = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                if (!list.isEmpty()) {
                    Address DirCalle = list.get(0);
                }
            } catch (IOException e) {e.printStackTrace();}
        }
    }
    /**
     * Inner class, so onLocationChanged writes the activity's coordinate fields directly before
     * handing the fix to setLocation on mainActivity, which must be set first.
     */
    public class Localizacion implements LocationListener {
        CobranzaDetalle mainActivity;
        public CobranzaDetalle getMainActivity() {
            return mainActivity;
        }
        public void setMainActivity(CobranzaDetalle mainActivity) {
            this.mainActivity = mainActivity;
        }
        @Override
        public void onLocationChanged(Location loc) {
            String Text = "" + loc.getLatitude();
            String Text2 = "" + loc.getLongitude();
            GPS_LATITUD = Text;
            GPS_LONGITUD = Text2;
            mainActivity.setLocation(loc);
        }
        @Override
        public void onProviderDisabled(String provider) {
        }
        @Override
        public void onProviderEnabled(String provider) {}
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Provider status changes are only logged.
            switch (status) {
                case LocationProvider.AVAILABLE:
                    Log.d("debug", "LocationProvider.AVAILABLE");
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    Log.d("debug", "LocationProvider.OUT_OF_SERVICE");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.d("debug", "LocationProvider.TEMPORARILY_UNAVAILABLE");
                    break;
            }

        }
    }

    /**
     * Set to 1 by atras once onBackPressed has run.
     */
    int atrasPulsado = 0;

    @Override
    public void onBackPressed()
    {
        // View mode returns to HistorialVentas_Detalle; a new collection asks before leaving
        // through the default back action.
        if (Integer.parseInt(modificar) == 1){
            Intent i = new Intent(this, HistorialVentas_Detalle.class);
            startActivity(i);
            finish();
        }else {
            AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
            dialogo1.setTitle("Importante");
            dialogo1.setMessage("¿ Desea salir de la Cobranza?");
            dialogo1.setCancelable(false);
            dialogo1.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                    CobranzaDetalle.super.onBackPressed();
                }
            });
            dialogo1.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                    dialogo1.cancel();
                }
            });
            dialogo1.show();
        }
    }
    public void atras(View view) {
        onBackPressed();
        atrasPulsado=1;
    }
    /**
     * Returns RESULT_OK with an empty intent and closes.
     */
    public void pasarDatos(View v){
        Intent returnIntent=new Intent();
        setResult(Activity.RESULT_OK,returnIntent);
        CobranzaDetalle.this.finish();
    }
    /**
     * Formats with at most two decimals and the default locale's grouping; for currency "1" commas
     * become dots. Where grouping uses commas, 150000 becomes "150,000" and then "150.000", which
     * callers turn back into 150000 by removing dots.
     */
    public String ponerPuntos(double cifra){
        DecimalFormat formatea = new DecimalFormat("###,###.##");
        String cifra2 = formatea.format(cifra);
        if (CODMONEDA.equals("1")){
            cifra2 = cifra2.replace(",",".");
        }
        return cifra2;
    }
    /**
     * Quotes a value for concatenated T-SQL, doubling single quotes: a'b becomes 'a''b', and null
     * becomes the keyword NULL.
     */
    private static String textoSql(String valor) {
        return valor == null ? "NULL" : "'" + valor.replace("'", "''") + "'";
    }
    /**
     * Reopens Pendiente with the marked installments, client, currency and coordinates; its answer
     * arrives in onActivityResult with request code 2.
     */
    public void ventanaAnterior(View view){
        Intent i = new Intent(this, Pendiente.class);
        i.putExtra("marcados",marcado);
        i.putExtra("atras",1);
        i.putExtra("cliente",CODCLIENTE);
        i.putExtra("moneda",CODMONEDA);
        i.putExtra("lat",GPS_LATITUD);
        i.putExtra("lon",GPS_LONGITUD);
        startActivityForResult(i,2);
    }
}
