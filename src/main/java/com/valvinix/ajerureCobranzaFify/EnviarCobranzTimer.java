/*
 * Uploads collection records kept in a local SQLite database to a remote SQL Server database
 * through JDBC. Starting the service hands the work to an AsyncTask. For each CODCOBRANZA whose
 * rows are still ENVIADO = 0, the task first checks the remote side for a duplicate receipt
 * number. It then builds one T-SQL batch from the header row, the child rows chosen by payment
 * form, and the affected invoices. That batch gets its new remote code from MAX + 1 on the remote
 * side. The local rows are flagged ENVIADO = 1 only when the batch returns the MAXCOB row, so
 * anything skipped or failed is picked up again on a later start.
 */
package com.valvinix.ajerureCobranzaFify;

import android.animation.ObjectAnimator;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Holds the record being assembled in instance fields rather than locals, so the worker task and
 * every switch branch read and overwrite the same values; each pass of the outer loop resets only
 * the SQL buffers and flags, not these row fields.
 */
public class EnviarCobranzTimer extends Service {

      public String enviado;
      public int impCabecera;
    /**
     * Separate text buffers per remote table, joined at send time in a fixed order: header,
     * cheques, card, credit note, defined payments, then affected invoices.
     */
    public String sqlCabecera,sqlTarjeta, sqlCheque, sqlDefinido;
    /**
     * Stays null until the remote batch returns a row, then holds the MAXCOB value read from it.
     */
    public String CODCOBRANZAFINAL;
    public String FECHAPROCESO;
    public String CODUSUARIO;
    public String CODEMPRESA;
    public String CODSUCURSAL;
    public String MON_CODMONEDA;
    public String MONEDARECIBO;
    public String IMPORTERECIBO;
    public String SALDORECIBO;
    public String IVA;
    public String CODCOBRANZA;
    public String CODCOMPROBANTE;
    public String CODCOBRADOR;
    public String CODCLIENTE;
    public String CODFORCOBRO;
    public String NUMCOMPROBANTE;
    public String TIPCOBRO;
    public String IMPORTECOBRO;
    public String SALDOCOBRO;
    public String FECHACOBRO;
    public String CODMONEDA;
    public String TOTALDESCUENTO;
    public String COTIZACION1;
    public String COTIZACION2;
    public String COTIZACION1MR;
    public String COTIZACION2MR;
    public String VUELTOMR;
    public String CODNUMEROCUOTA;
    public String CODVENTA1;
    public String SALDOCUOTA;
    public String NUMTARJETA;
    public String CODTARJETA;
    public String IMPORTE;
    public String NUMCHEQUE;
    public String CODBANCO;
    public String LIBRADOR;
    public String FECHAVTO;
    public String DESDEFINIDO;
    public String CUENTA;
    public String NUMNC;
    public String NROPLANILLA, NROPLANILLA_FAC, FECHATRANS, BANCO;
    public String FECGRA;
    public String GPS_LATITUD;
    public String GPS_LONGITUD;
    /**
     * Receipt numbers found already on the remote side, each followed by a comma (for example
     * "A1,A2,"); cleared at the start of every run.
     */
    public String duplicadas;
    String codventa;
    public  String codcobranza;
    public String modificar;
    /**
     * Is "1" only after a header row passed the duplicate check; any other value makes the loop
     * skip sending this cobranza.
     */
    public String enviarAfec;
    public String sqlNC;
    public String sqlAfectada;


    MainActivity Main;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("servicioVenta: ", "Sevicio Creado");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String datos = intent.getStringExtra("hayEnvio");
        enviarVenta(datos);
        // stopSelf runs as soon as the task is queued, so the upload itself lives in the
        // AsyncTask. START_NOT_STICKY keeps the system from recreating the service with a null
        // intent after a kill.
        stopSelf();
        return Service.START_NOT_STICKY;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("servicioVenta: ", "Sevicio Terminado");
    }

    public void enviarVenta(String paraEnviar ){
       new EnviarTask().execute(paraEnviar);

    }

    //Duplica las comillas simples para usar el valor dentro de un literal SQL
    private static String textoSql(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

    //Normaliza un valor numerico para usarlo sin comillas dentro de una sentencia SQL
    private static String numeroSql(String valor) {
        return valor == null ? null : new BigDecimal(valor.trim()).toPlainString();
    }

    /**
     * Does the whole upload off the main thread. doInBackground owns the SQLite handle for the run
     * and closes it at the end.
     */
    private class EnviarTask extends AsyncTask<String, Void, Void>  {
        String mensaje;
        /**
         * This instance is used only to obtain the JDBC connection through ConexionBD(), once for
         * the duplicate check and once for sending the batch.
         */
        MainActivity Main = new MainActivity();
        private ProgressBar miprogress;
        private ObjectAnimator anim;
        String CODVENTAFINAL ="";
        String NUMVENTAFINAL;

        @Override
        protected Void doInBackground(String... strings) {
            duplicadas = "";
            String dia = "";

            AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = admin.getWritableDatabase();

            // DISTINCT is needed because one cobranza can have several local rows; each code gets
            // exactly one batch.
            Cursor c = bd.rawQuery("SELECT DISTINCT CODCOBRANZA FROM COBRANZAS WHERE ENVIADO = 0 " + dia, null);
            while (c.moveToNext()) {
                codcobranza = c.getString(0);
                // Resets the per-cobranza buffers and flags so that nothing from the previous code
                // leaks into this batch.
                CODCOBRANZAFINAL = null;
                sqlAfectada = "";
                sqlNC= "";
                sqlTarjeta = "";
                sqlCheque = "";
                sqlCabecera = "";
                sqlDefinido = "";
                impCabecera = 0;
                enviarAfec = "0";


                try {

                    // If the code is not numeric, numeroSql throws here, and the outer catch skips
                    // the cobranza, leaving it unsent.
                    Cursor c2 = bd.rawQuery("SELECT CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, MONEDARECIBO, CODCOMPROBANTE," +
                            "CODCOBRADOR, CODCLIENTE, CODFORCOBRO, NUMCOMPROBANTE, TIPOCOBRO, IMPORTECOBRO, SALDOCOBRO," +
                            "FECHACOBRO, TOTALDESCUENTO, COTIZACION1, COTIZACION2, COTIZACION1MR, COTIZACION2MR, FECGRA," +
                            "VUELTOMR, FECHAPROCESO, IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, GPS_LONGITUD " +
                            "FROM COBRANZAS WHERE CODCOBRANZA = "+ numeroSql(codcobranza)  , null);
                    while (c2.moveToNext()) {
                        CODCOBRANZA = c2.getString(0);
                        CODUSUARIO  = c2.getString(1);
                        CODEMPRESA  = c2.getString(2);
                        CODSUCURSAL = c2.getString(3);
                        CODMONEDA   = c2.getString(4);
                        MON_CODMONEDA = c2.getString(5);
                        MONEDARECIBO = c2.getString(6);

                        // Column 7 is selected, but the value sent as the header's voucher type is
                        // the fixed 19.
                        CODCOMPROBANTE = "19";


                        CODCOBRADOR  = c2.getString(8);
                        CODCLIENTE   = c2.getString(9);
                        CODFORCOBRO  = c2.getString(10);
                        NUMCOMPROBANTE = c2.getString(11);
                        TIPCOBRO     = c2.getString(12);
                        IMPORTECOBRO = c2.getString(13);
                        SALDOCOBRO   = c2.getString(14);
                        FECHACOBRO   = c2.getString(15);
                        TOTALDESCUENTO= c2.getString(16);
                        COTIZACION1  = c2.getString(17);
                        COTIZACION2  = c2.getString(18);
                        COTIZACION1MR= c2.getString(19);
                        COTIZACION2MR=  c2.getString(20);
                        FECGRA        = c2.getString(21);
                        VUELTOMR      = c2.getString(22);
                        FECHAPROCESO  = c2.getString(23);
                        IMPORTERECIBO = c2.getString(24);
                        SALDORECIBO   = c2.getString(25);
                        GPS_LATITUD = c2.getString(26);
                        GPS_LONGITUD = c2.getString(27);


                        //Validar que el numero de comprobante no este duplicado
                        try {
                            // A receipt number counts as a duplicate only for the same collector;
                            // the same number under another CODCOBRADOR passes.
                            Statement st = Main.ConexionBD().createStatement();
                            ResultSet rs = st.executeQuery("select NUMCOMPROBANTE from COBRANZAS where NUMCOMPROBANTE = '" + textoSql(NUMCOMPROBANTE) + "' AND CODCOBRADOR = " + numeroSql(CODCOBRADOR));
                            if (rs.next()) {
                                duplicadas += NUMCOMPROBANTE + ",";
                                enviarAfec ="0";
                                // Leaves the row loop with enviarAfec at "0", so the continue
                                // after the loop skips this cobranza and its local rows stay
                                // ENVIADO = 0.
                                break;
                            } else {
                                enviarAfec ="1";
                                String consultara ="";

                                // The SET runs on the remote side, so @CODIGOCOB is one more than
                                // the highest remote CODCOBRANZA at execution time (1 for an empty
                                // table).
                                if (impCabecera == 0){
                                    consultara ="DECLARE @CODIGOCOB AS NUMERIC(18) \n" +
                                            "BEGIN \n" +
                                            "       SET @CODIGOCOB = (SELECT ISNULL(MAX(CODCOBRANZA), 0) + 1 FROM COBRANZAS) \n" +
                                            "END \n";
                                    impCabecera = 1;
                                }


                                // Puts the DECLARE prefix ahead of any text already accumulated.
                                // Each header row then adds a COBRANZAS insert and a
                                // CAJAFACTURASCREDITO insert, both keyed by the same @CODIGOCOB.
                                sqlCabecera = consultara + sqlCabecera + "INSERT INTO COBRANZAS " +
                                        "(CODCOBRANZA, CODUSUARIO, CODEMPRESA, CODSUCURSAL, CODMONEDA, MON_CODMONEDA, MONEDARECIBO, CODCOMPROBANTE, " +
                                        "CODCOBRADOR, CODCLIENTE, CODFORCOBRO, NUMCOMPROBANTE, TIPCOBRO, IMPORTECOBRO, SALDOCOBRO, " +
                                        "FECHACOBRO, TOTALDESCUENTO, COTIZACION1, COTIZACION2, COTIZACION1MR, COTIZACION2MR, " +
                                        "FECGRA, VUELTOMR, FECHAPROCESO, IMPORTERECIBO, SALDORECIBO, GPS_LATITUD, GPS_LONGITUD) " +
                                        " values " +
                                        "(@CODIGOCOB," + numeroSql(CODUSUARIO) + "," + numeroSql(CODEMPRESA) + "," + numeroSql(CODSUCURSAL) + "," +
                                        numeroSql(CODMONEDA) + "," +  numeroSql(MON_CODMONEDA) + "," + numeroSql(MONEDARECIBO) + "," + numeroSql(CODCOMPROBANTE) + "," + numeroSql(CODCOBRADOR) + "," +
                                        "" + numeroSql(CODCLIENTE) + "," + numeroSql(CODFORCOBRO) + "," + "'" + textoSql(NUMCOMPROBANTE) + "'," + numeroSql(TIPCOBRO) + "," +
                                        "" + numeroSql(IMPORTECOBRO) + "," + numeroSql(SALDOCOBRO) + ",'" + textoSql(FECHACOBRO) + "'," + numeroSql(TOTALDESCUENTO) + "," +
                                        "" + numeroSql(COTIZACION1) + "," + numeroSql(COTIZACION2) + "," + numeroSql(COTIZACION1MR) + "," + numeroSql(COTIZACION2MR) + "," +
                                        "'" + textoSql(FECGRA) + "'," + numeroSql(VUELTOMR) + ",'" + textoSql(FECHAPROCESO) + "'," + numeroSql(IMPORTERECIBO) + "," + numeroSql(SALDORECIBO) + "," +
                                        "'" + textoSql(GPS_LATITUD) + "'" + "," + "'" + textoSql(GPS_LONGITUD) + "'"+ ")" +
                                        "\n\n INSERT INTO CAJAFACTURASCREDITO (CODCOBRANZA, MON_CODMONEDA, CODFORCOBRO) " +
                                        "VALUES (@CODIGOCOB, "+ numeroSql(CODMONEDA) +"," + numeroSql(CODFORCOBRO) + ") \n";

                                //QUE EVALUE CUAL FORMA DE COBRO RECIBIO Y ASI INGRESAR SEGUN LA COBRANZA QUE HIZO EL COBRADOR
                                //FORMAS DE COBRO 1 = EFECTIVO / 2 = CHEQUE / 3 = TARJETA / 4 = NOTA DE CREDITO / OTRAS = DEFINIDOS

                                switch (CODFORCOBRO) {
                                    //CASO DEL EFECTIVO
                                    case "1":

                                        // Cash has no child table; the header and
                                        // CAJAFACTURASCREDITO inserts already carry the payment.
                                        break;
                                    //CASO DE CHEQUE
                                    case "2":

                                        // Every local cheque of the cobranza becomes its own
                                        // insert. Each one is sent with CODESTADO 1 and the
                                        // cobranza's own currency and exchange rates.
                                        Cursor d1 = bd.rawQuery("SELECT NUMCHEQUE, CODBANCO, FECHAVCTO, LIBRADOR, IMPORTE FROM CHEQUERECIBIDO WHERE CODCOBRANZA = " + numeroSql(CODCOBRANZA), null);
                                        while (d1.moveToNext()) {
                                            NUMCHEQUE = d1.getString(0);
                                            CODBANCO = d1.getString(1);
                                            FECHAVTO = d1.getString(2);
                                            LIBRADOR = d1.getString(3);
                                            String importecheque = d1.getString(4);


                                            sqlCheque += "\n INSERT INTO CHEQUERECIBIDO (NUMCHEQUE,CODMONEDA,CODSUCURSAL,CODBANCO,CODCOBRANZA," +
                                                    "COB_CODMONEDA,CODFORCOBRO,CODESTADO,CODUSUARIO,CODEMPRESA," +
                                                    " FECHAVCTO,IMPORTE, COTIZACION1, COTIZACION2, FECGRA, LIBRADOR)" +
                                                    " VALUES('" + textoSql(NUMCHEQUE) + "',"+numeroSql(CODMONEDA)+","+numeroSql(CODSUCURSAL)+","
                                                    + numeroSql(CODBANCO) + "," + "@CODIGOCOB" + ","+numeroSql(CODMONEDA)+","+numeroSql(CODFORCOBRO) +","+1+","
                                                    + numeroSql(CODUSUARIO) + "," + numeroSql(CODEMPRESA)     + ","
                                                    +"'"+ textoSql(FECHAVTO) +"',"+ numeroSql(importecheque) + "," + numeroSql(COTIZACION1) + "," +
                                                    numeroSql(COTIZACION2) + ","  + "'" + textoSql(FECGRA) + "'" + ",'"+ textoSql(LIBRADOR) +"') \n";

                                        }
                                        d1.close();
                                        break;
                                    //CASO DE TARJETA
                                    case  "3":

                                        Cursor d2 = bd.rawQuery("SELECT CODTARJETA, NUMTARJETA FROM TARJETA WHERE CODCOBRANZA = " + numeroSql(CODCOBRANZA), null);
                                        // These are cleared first so that a cobranza without a
                                        // card row sends null literals instead of the previous
                                        // cobranza's card.
                                        CODTARJETA = null;
                                        NUMTARJETA = null;
                                        if (d2.moveToFirst()) {
                                            CODTARJETA = d2.getString(0);
                                            NUMTARJETA = d2.getString(1);
                                        }

                                        // Assigned, not appended, so only one card insert exists
                                        // per batch. Its amount is the header's IMPORTECOBRO, not
                                        // an amount read from the card row.
                                        sqlTarjeta = "\n INSERT INTO TARJETA (CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODTARJETA," +
                                                "NUMTARJETA,IMPORTE,ESTADO,CODMONEDATAR,COTIZACION1, COTIZACION2) " +
                                                    "VALUES(@CODIGOCOB,"+ numeroSql(CODMONEDA) +","+numeroSql(CODFORCOBRO)+","+numeroSql(CODTARJETA)+",'"+textoSql(NUMTARJETA)+"',"
                                                    + numeroSql(IMPORTECOBRO) +","+0+","+numeroSql(CODMONEDA)+","
                                                    + numeroSql(COTIZACION1) +","+numeroSql(COTIZACION2) + ")\n";
                                        d2.close();
                                        break;
                                    //CASO DE NOTA DE CREDITO
                                    case "4":

                                        // NUMNC is not cleared beforehand, so when no local
                                        // credit-note row exists, the insert uses whatever value
                                        // the field last held.
                                        Cursor d3 = bd.rawQuery("SELECT NUMNOTACREDITO FROM NOTACREDITO WHERE CODCOBRANZA = " + numeroSql(CODCOBRANZA), null);
                                        if (d3.moveToFirst()) {
                                            NUMNC = d3.getString(0);

                                        }

                                        // Sends voucher type 9 and state 0. The trailing null is
                                        // concatenated as the literal null for CODDEVOLUCION.
                                        sqlNC = "\n INSERT INTO NOTACREDITO (CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODCOMPROBANTE,NUMNOTACREDITO,IMPORTE" +
                                                ",ESTADO,CODMONEDANC,COTIZACION1, COTIZACION2, CODDEVOLUCION) VALUES" +
                                                "(@CODIGOCOB," +numeroSql(CODMONEDA) + "," + numeroSql(CODFORCOBRO) + "," + 9 + "," + numeroSql(NUMNC) + "," + numeroSql(IMPORTECOBRO) + ","
                                                + 0 + "," + numeroSql(CODMONEDA) +  "," + numeroSql(COTIZACION1) + "," + numeroSql(COTIZACION2) + "," + null +") \n";

                                        d3.close();
                                        break;
                                    //CASO DE DEFINIDOS
                                    default:

                                        // Filtering on CODFORCOBRO as well keeps defined payments
                                        // of other forms under the same cobranza out of this
                                        // batch.
                                        Cursor d4 = bd.rawQuery("SELECT DESDEFINIDO, IMPORTE, CODBANCO, NUMCUENTA, FECHATRANS FROM DEFINIDOS WHERE CODCOBRANZA = " + numeroSql(CODCOBRANZA) + " AND CODFORCOBRO = " + numeroSql(CODFORCOBRO), null);
                                        while (d4.moveToNext()) {

                                            DESDEFINIDO = d4.getString(0);
                                            IMPORTE = d4.getString(1);
                                            BANCO = d4.getString(2);
                                            CUENTA = d4.getString(3);
                                            FECHATRANS = d4.getString(4);
                                            // Only form 13 sends bank data, for example BANCO 7,
                                            // CUENTA '123', FECHATRANS '2020-01-01'. Any other
                                            // form writes null for all three columns.
                                            if(CODFORCOBRO.equals("13")){
                                                BANCO = numeroSql(BANCO);
                                                CUENTA = "'"+ textoSql(CUENTA) + "'";
                                                FECHATRANS = "'"+ textoSql(FECHATRANS) + "'";
                                            }else{
                                                BANCO = null;
                                                CUENTA = null;
                                                FECHATRANS = null;
                                            }

                                            String CF;
                                            // CODDEFINIDO is computed as MAX + 1 inside the
                                            // statement, on the remote side (1 for an empty table).
                                            CF ="\n INSERT INTO DEFINIDOS (CODDEFINIDO,CODCOBRANZA,CODMONEDA,CODFORCOBRO,DESDEFINIDO, IMPORTE, CODBANCO, NUMCUENTA, FECHADEFINIDO) " +
                                                    "VALUES((SELECT ISNULL(MAX(CODDEFINIDO), 0) + 1 FROM DEFINIDOS), @CODIGOCOB,"+numeroSql(CODMONEDA)+"," + numeroSql(CODFORCOBRO) + ",'" + textoSql(DESDEFINIDO) + "'," + numeroSql(IMPORTE) + ","+ BANCO +","+ CUENTA +
                                                    ","+FECHATRANS+") \n";
                                            // Appended, so every defined-payment row of the
                                            // cobranza is sent.
                                            sqlDefinido = sqlDefinido + CF;

                                        }
                                        d4.close();
                                        break;

                                }
                                //AGREGA A LA CONSULTA DE CABECERA COBRANZA EL NUMERO CORRESPONDIENTE A LA COBRANZA EN LA BASE REMOTA
                                sqlCabecera = sqlCabecera + " \n SELECT @CODIGOCOB AS MAXCOB \n";
                            }

                        } catch (SQLException ex) {
                            // A JDBC failure aborts the row loop. enviarAfec keeps its value: "0"
                            // if no row has passed yet, so the cobranza is skipped.
                            break;
                        }

                    }

                    c2.close();
                    if (!enviarAfec.equals("1")) {
                        continue;
                    }

                } catch (Exception e) {
                    // Any other exception here, such as NumberFormatException from numeroSql,
                    // skips to the next cobranza without sending anything.
                    continue;
                }

                try {
                    // IFNULL turns a missing planilla into 0, which the branch below sends as
                    // NULL.
                    Cursor cd1 = bd.rawQuery("select CODFORCOBRO, CODNUMEROCUOTA, CODVENTA, IMPORTE, " +
                            "FECGRA, IFNULL(NROPLANILLA,0) from FACTURAAFECTADA where CODCOBRANZA = " + numeroSql(CODCOBRANZA), null);
                    while (cd1.moveToNext()) {

                        CODFORCOBRO = cd1.getString(0);
                        CODNUMEROCUOTA =  cd1.getString(1);
                        CODVENTA1 = cd1.getString(2);
                        IMPORTE = cd1.getString(3);
                        FECGRA = cd1.getString(4);
                        //NUMERO DE PLANILLA DE LA FACTURA, "0" SE ENVIA COMO NULL
                        NROPLANILLA_FAC = cd1.getString(5);
                        // For example, "0" becomes the bare NULL literal and "45" becomes 45, with
                        // no quotes because the column is filled as a number.
                        if(NROPLANILLA_FAC.equals("0")){
                            NROPLANILLA_FAC = "NULL";
                        }else{
                            NROPLANILLA_FAC = numeroSql(NROPLANILLA_FAC);
                        }
                        // The MAX + 1 subquery is evaluated as each insert runs, so several
                        // affected invoices in one batch get consecutive CODAFECTADA values.
                        sqlAfectada = sqlAfectada + "\n INSERT INTO FACTURAAFECTADA " +
                                    "(CODAFECTADA,CODUSUARIO,CODEMPRESA,CODCOBRANZA,CODMONEDA,CODFORCOBRO,CODNUMEROCUOTA,CODVENTA,IMPORTE,FECGRA, NUMEROPLANILLA) "  +
                                    "VALUES((SELECT ISNULL(MAX(CODAFECTADA), 0) + 1 FROM FACTURAAFECTADA)," + numeroSql(CODUSUARIO) + "," + numeroSql(CODEMPRESA) + ",@CODIGOCOB," + numeroSql(CODMONEDA) + "," + numeroSql(CODFORCOBRO) + "," + numeroSql(CODNUMEROCUOTA) + "," +
                                            numeroSql(CODVENTA1) + "," + numeroSql(IMPORTE) + ",'" + textoSql(FECGRA) + "'," + NROPLANILLA_FAC +  ")\n";
                        // Lowers the remote instalment balance by the amount applied; for example,
                        // SALDOCUOTA 500 with IMPORTE 200 leaves 300.
                        sqlAfectada = sqlAfectada + "\n UPDATE FACTURACOBRAR SET SALDOCUOTA = SALDOCUOTA - " + numeroSql(IMPORTE) + " WHERE CODVENTA = " + numeroSql(CODVENTA1) + " AND CODNUMEROCUOTA = " + numeroSql(CODNUMEROCUOTA) + "\n";

                        //Actualizar numero de planilla en COBRANZAS
                        Cursor pla2 = bd.rawQuery("SELECT NROPLANILLA FROM VENTAS WHERE CODVENTA = " + numeroSql(CODVENTA1),null);
                        if(pla2.moveToFirst()){
                            // When the sale has no local row, NROPLANILLA keeps the value it last
                            // held, which may come from an earlier invoice or cobranza.
                            NROPLANILLA = pla2.getString(0);

                        }
                            pla2.close();


                        // Appended to the header buffer, so it comes after the SELECT of
                        // @CODIGOCOB but before all child-table buffers in the final batch.
                        sqlCabecera = sqlCabecera + "\n UPDATE COBRANZAS SET NUMEROPLANILLA =  '" + textoSql(NROPLANILLA) + "', CODCOMPROBANTEPLA = " +
                                "(SELECT MAX(CODCOMPROBANTE) FROM DOCUMENTOSENTREGADOS WHERE NUMEROPLANILLA = '" + textoSql(NROPLANILLA) + "') WHERE CODCOBRANZA = @CODIGOCOB\n";

                    }
                    cd1.close();

                    // The order matters: the DECLARE at the start of sqlCabecera must come before
                    // every statement that uses @CODIGOCOB.
                    String envio2 = sqlCabecera + sqlCheque + sqlTarjeta + sqlNC + sqlDefinido + sqlAfectada;
                    Statement st = Main.ConexionBD().createStatement();
                    ResultSet rs = st.executeQuery(envio2);
                    // The local rows are marked sent only when the batch yields a row. Otherwise
                    // they stay at 0 and are retried the next time the service starts.
                    if (rs.next()) {
                        CODCOBRANZAFINAL = rs.getString("MAXCOB");
                        String hayenvio = "1";
                        ContentValues reg = new ContentValues();
                        reg.put("ENVIADO", hayenvio);
                        // Updates every local row with this code, which covers cobranzas stored as
                        // several rows.
                        bd.update("COBRANZAS", reg, "CODCOBRANZA=" + numeroSql(CODCOBRANZA), null);
                        mensaje = "COBRANZA ENVIADA";
                    }
                    rs.close();
                    st.close();

                } catch (Exception e) {
                    try {
                        // The message is shown from the worker thread; the inner catch swallows
                        // any failure to display it, so the loop goes on to the next cobranza.
                        Toast.makeText(getApplicationContext(), "NO SE PUDO ENVIAR VENTA, INTENTELO DE NUEVO", Toast.LENGTH_SHORT).show();
                    }catch (Exception ee){}
                }
            }
            // The outer cursor and the database are closed only after every pending cobranza has
            // been tried.
            c.close();
            bd.close();

            return null;
        }

       @Override
       protected void onPreExecute() {
           super.onPreExecute();
           Log.e("asyntaskCob: ", "Tarea creada");
       }
        @Override
        protected void onPostExecute(Void integer) {
            super.onPostExecute(integer);
            Log.e("asyntaskCob: ", "tarea terminada");
            EnviarTask.this.cancel(true);
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.e("asyntaskCob: ", "tarea cancelada");
        }
    }
}
