/*
 * Defines the local SQLite database through SQLiteOpenHelper and writes single rows into seven of
 * its tables. The first getWritableDatabase call on a device without the database file runs
 * onCreate, which issues one CREATE TABLE per table, 25 in all, in a fixed sequence. Each Insert
 * method opens the writable database, runs one INSERT and then closes the handle, so no connection
 * is held between calls. Every value is passed as a String and goes through textArgs, so each one
 * is bound as text. The column's affinity then decides whether SQLite stores that text as a number
 * or keeps it as text.
 */
package com.valvinix.ajerureCobranzaFify;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps no state of its own beyond what SQLiteOpenHelper holds. Each public insert reopens the
 * database through the helper, so one instance can serve repeated calls, but each call pays for
 * its own open and close.
 */
public class AjerureSQLite extends SQLiteOpenHelper {
    /**
     * File name in the app's database directory; the helper creates or opens the file with this
     * name.
     */
    private static final String NOMBRE_BD = "AjerureDB";
    /**
     * Stored in the file as its user version. onCreate runs only when no file exists, so edits to
     * the CREATE statements reach only new installs while this stays 1. Raising it sends existing
     * files to onUpgrade instead.
     */
    private static final int VERSION_BD = 1;

    /**
     * The null factory gives default cursors. Nothing is opened here; the file is first touched on
     * a getWritableDatabase or getReadableDatabase call.
     */
    public AjerureSQLite(Context context) {
        super(context, NOMBRE_BD, null, VERSION_BD);
    }

    /**
     * SQLiteOpenHelper calls this once, inside a transaction, when the file is new. If any
     * statement throws, the whole creation rolls back and the next open starts again from scratch.
     * SQLite accepts the bracket quoting and these type names. It ignores lengths such as (5) or
     * (18, 5) and derives only an affinity from the type text: char and varchar give TEXT, tinyint
     * gives INTEGER, and numeric, datetime and bit give NUMERIC.
     */
    @Override
    public void onCreate(SQLiteDatabase AjerureDB) {
        // Apart from CHEQUERECIBIDO, no table declares a primary key or unique constraint. NOT
        // NULL is therefore the only check on the code columns, and identical rows can be inserted
        // more than once.
        String SSQL = "CREATE TABLE [MONEDA]( " +
                "[CODMONEDA] [numeric](9, 0) NOT NULL," +
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0)," +
                "[NUMMONEDA] [char](5)," +
                "[DESMONEDA] [char](40)," +
                "[SIMBOLO] [char](3)," +
                "[FECGRA] [datetime]," +
                "[PRIORIDAD] [tinyint]," +
                "[DECIMALES] [bit])";
        AjerureDB.execSQL(SSQL);
        SSQL = "CREATE TABLE [EMPRESA](" +
                "[CODEMPRESA] [numeric](9, 0) NOT NULL," +
                "[USUGRA] [numeric](9, 0)," +
                "[NOMFANTASIA] [char](80)," +
                "[NOMCONTRIBUYENTE] [char](80)," +
                "[RUCCONTRIBUYENTE] [char](20)," +
                "[DESEMPRESA] [char](80)," +
                "[DIRECCION] [char](80)," +
                "[TELEFONO] [char](25)," +
                "[EMAIL] [char](50)," +
                "[NUMREGPATRONAL] [char](10)," +
                "[RETENTOR] [tinyint]," +
                "[NOMREPRESENTANTE] [char](80)," +
                "[RUCREPRESENTANTE] [char](20)," +
                "[FECGRA] [datetime])";
        AjerureDB.execSQL(SSQL);
        // PORCENTAJEIVA and COHEFICIENTE are numeric(18, 5), but SQLite keeps no fixed scale. A
        // rate bound as "10.00000" is stored as 10, not as a five-decimal value.
        SSQL = "CREATE TABLE [IVA](" +
                "[CODIVA][numeric] (9, 0) NOT NULL," +
                "[CODUSUARIO] [numeric](9, 0) ," +
                "[CODEMPRESA] [numeric](9, 0)," +
                "[NUMIVA] [char](5)," +
                "[DESIVA] [char](35)," +
                "[PORCENTAJEIVA] [numeric](18, 5)," +
                "[COHEFICIENTE] [numeric](18, 5)," +
                "[PRIORIDAD] [tinyint]," +
                "[FECGRA] [datetime]," +
                "[CUENTADEBE] [numeric](25, 0)," +
                "[CUENTAHABER] [numeric](25, 0))";
        AjerureDB.execSQL(SSQL);
        // The char columns here have TEXT affinity and keep text exactly as bound. Numeric columns
        // such as DIASLIMPIEZA turn digit-only text into numbers, so a value bound as "0030" is
        // read back as 30.
        SSQL = "CREATE TABLE [CONFIGURACION](" +
                "[CODCONFIGURACION] [numeric](9, 0) NOT NULL," +
                "[FECGRA] [datetime]," +
                "[NUMSUCURSAL] [varchar](9, 0)," +
                "[PUNTOVENTA] [char](20)," +
                "[INICIOFACTURA] [char](20)," +
                "[DIRECCIONIP] [char](20)," +
                "[DIASLIMPIEZA] [numeric](9, 0)," +
                "[HORASINCROAUTO] [numeric](20, 0)," +
                "[FECHALIMPIEZA] [datetime]," +
                "[USUARIO] [char](20)," +
                "[PASSUSUARIO] [numeric](20)," +
                "[INSTANCIASQL] [char](80)," +
                "[USUARIOSQL] [char](80)," +
                "[PASSSQL] [numeric](20, 0)," +
                "[DESEMPRESA] [char](40)," +
                "[RUCCONTRIBUYENTE] [char](20)," +
                "[TELEFONO] [char](20)," +
                "[DIRECCION] [char](40)," +
                "[CODIGOSUCURSAL] [varchar](9,0)," +
                "[ESVENDEDOR] [bolean]," +
                "[ESCOBRADOR] [bolean]," +
                "[ACTIVADO_SERIAL] [tinyint]," +
                "[FECACTIVACION] [datetime]," +
                " [IDSERIAL] [varchar](25)," +
                "[IMEIPHONE] [varchar](25)," +
                "[NUMCOBRADOR] [numeric](9,0)," +
                "[TIMBRADO] [varchar] (25)," +
                "[VALIDEZ] [datetime])";
        AjerureDB.execSQL(SSQL);
        SSQL = "CREATE TABLE [COBRADOR](" +
                "[CODCOBRADOR] [numeric](9, 0) NOT NULL," +
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0)," +
                "[NUMCOBRADOR] [char](5)," +
                "[USUARIO] [numeric](9, 0)," +
                "[DESCOBRADOR] [char](40)," +
                "[FECGRA] [datetime])";
        AjerureDB.execSQL(SSQL);
        // GPS_LATITUD and GPS_LONGITUD are varchar, so a coordinate such as "-25.2637" stays text
        // exactly as bound instead of becoming a REAL.
        SSQL = "CREATE TABLE [CLIENTES](" +
                "[CODCLIENTE] [numeric](18, 0) NOT NULL," +
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0)," +
                "[CODPLANCUENTA] [numeric](25, 0)," +
                "[CODZONA] [numeric](9, 0)," +
                "[CODCOBRADOR] [numeric](9, 0)," +
                "[CODVENDEDOR] [numeric](9, 0)," +
                "[CODTIPOCLIENTE] [numeric](9, 0)," +
                "[NUMCLIENTE] [char](30)," +
                "[NOMBRE] [char](80)," +
                "[APELLIDO] [char](80)," +
                "[NUMCEDULA] [char](30)," +
                "[RUC] [char](20)," +
                "[DIRECCION] [char](80)," +
                "[TELEFONO] [char](40)," +
                "[CELULAR] [char](25)," +
                "[FAX] [char](25)," +
                "[EMAIL] [char](50)," +
                "[WEB] [char](150)," +
                "[LIMCREDITO] [numeric](18, 5)," +
                "[FECHAINGRESO] [datetime]," +
                "[FECGRA] [datetime]," +
                "[PORCENTAJE] [numeric](18, 5)," +
                "[OBSERVACION] [varchar](3000)," +
                "[DIASVENCIMIENTO] [numeric](9, 0)," +
                "[CONDICIONVENTA] [char](100)," +
                "[DIRENVIO] [char](80)," +
                "[CLIENTEEXENTO] [tinyint]," +
                "[GPS_LATITUD] [varchar](20)," +
                "[GPS_LONGITUD] [varchar](20)," +
                "[FECGRACENSO] [datetime]," +
                "[ESTADOCLIENTE] [tinyint])";
        AjerureDB.execSQL(SSQL);
        SSQL = "CREATE TABLE [TIPOCLIENTE](" +
                "[CODTIPOCLIENTE] [numeric](9, 0) NOT NULL," +
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0)," +
                "[NUMTIPOCLIENTE] [char](5)," +
                "[DESTIPOCLIENTE] [char](40)," +
                "[FECGRA] [datetime]," +
                "[RUC] [varchar](30)," +
                "[DIRECCION] [varchar](80)," +
                "[TELEFONO] [varchar](40))";
        AjerureDB.execSQL(SSQL);
        SSQL = "CREATE TABLE [TIPONOTIFICACION](" +
                "[CODTIPONOTIFICACION] [numeric](9, 0) NOT NULL," +
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0)," +
                "[NUMTIPONOTIFICACION] [char](5)," +
                "[DESTIPONOTIFICACION] [char](100)," +
                "[FECGRA] [datetime])";
        AjerureDB.execSQL(SSQL);
        SSQL = "CREATE TABLE [BANCO](" +
                "[CODBANCO] [numeric](9, 0) NOT NULL," +
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0)," +
                "[NUMBANCO] [char](5)," +
                "[DESBANCO] [char](40)," +
                "[DIRECCION] [char](80)," +
                "[TELEFONO] [char](25)," +
                "[WEB] [char](150)," +
                "[EMAIL] [char](50)," +
                "[FECGRA] [datetime])";
        AjerureDB.execSQL(SSQL);
        SSQL = "CREATE TABLE [TIPOTARJETA](" +
                "[CODTARJETA] [numeric](9, 0) NOT NULL," +
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0)," +
                "[NUMTIPOTARJE] [char](5)," +
                "[DESTARJETA] [char](40)," +
                "[FECGRA] [datetime])";
        AjerureDB.execSQL(SSQL);
        SSQL = "CREATE TABLE [TIPOFORMACOBRO](" +
                "[CODFORCOBRO] [numeric](9, 0) NOT NULL," +
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0)," +
                "[NUMFORCOBRO] [char](5)," +
                "[DESFORCOBRO] [char](40)," +
                "[FECGRA] [datetime])";
        AjerureDB.execSQL(SSQL);
        SSQL = "CREATE TABLE [TIPOCOMPROBANTE](" +
                "[CODCOMPROBANTE] [numeric](9, 0) NOT NULL," +
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0)," +
                "[NUMTIPOCOMPRO] [char](10)," +
                "[DESCOMPROBANTE] [char](40)," +
                "[FECGRA] [datetime])";
        AjerureDB.execSQL(SSQL);
        // There is no key on FECHAMOVIMIENTO and CODMONEDA, so several rows for the same date and
        // currency can coexist. The only constraint is that CODMONEDA is NOT NULL.
        SSQL = "CREATE TABLE [COTIZACION](" +
                "[FECHAMOVIMIENTO] [datetime], " +
                "[CODMONEDA] [numeric](9, 0) NOT NULL," +
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0)," +
                "[FACTORVENTA] [numeric](18,5)," +
                "[FACTORCOBRO] [numeric](18,5)," +
                "[FECGRA] [datetime])";
        AjerureDB.execSQL(SSQL);
        // RANGO1, RANGO2 and ULTIMO have NUMERIC affinity. Digit text is stored as integers and
        // compares numerically, so 99 sorts before 100, which would not hold for text.
        SSQL = "CREATE TABLE [NUMERORECIBO](" +
                "[CODCOBRADOR] [numeric](9, 0) NOT NULL," +
                "[CODEMPRESA] [numeric](9, 0)," +
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODSUCURSAL] [numeric](9, 0)," +
                "[CODCOMPROBANTE] [numeric](9,0)," +
                "[RANGO1] [numeric](18,0)," +
                "[RANGO2] [numeric](18,0)," +
                "[ULTIMO] [numeric](18,0)," +
                "[FECGRA] [datetime])";
        AjerureDB.execSQL(SSQL);
        SSQL = "CREATE TABLE [LIBRADOR](" +
                "[CODLIBRADOR] [numeric](9, 0) NOT NULL," +
                "[NUMLIBRADOR] [char](20)," +
                "[DESLIBRADOR] [char](60)," +
                "[TELEFONO] [char](25)," +
                "[CODEMPRESA] [numeric](9, 0)," +
                "[FECGRA] [datetime]," +
                "[CODUSUARIO] [numeric](9, 0))";
        AjerureDB.execSQL(SSQL);
        SSQL = "CREATE TABLE [FACTURAAFECTADA](" +
                "[CODAFECTADA] [numeric](18, 0) NOT NULL," +
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0)," +
                "[CODCOBRANZA] [numeric](18, 0)," +
                "[CODMONEDA] [numeric](9,0)," +
                "[CODFORCOBRO] [numeric](9,0)," +
                "[CODNUMEROCUOTA] [numeric](18,0)," +
                "[CODVENTA] [numeric](18,0)," +
                "[IMPORTE] [numeric](18,5)," +
                "[FECGRA] [datetime]," +
                "[NROPLANILLA] [numeric](18,0))";
        AjerureDB.execSQL(SSQL);
        // CODNUMEROCUOTA and CODVENTA are both NOT NULL, yet neither is a key, so one cuota code
        // can appear on several rows.
        SSQL = "CREATE TABLE [FACTURACOBRAR](" +
                "[CODNUMEROCUOTA] [numeric](18, 0) NOT NULL," +
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0) ," +
                "[CODVENTA] [numeric](18, 0) NOT NULL," +
                "[FECHAVCTO] [datetime]," +
                "[SALDOCUOTA] [numeric](18,5)," +
                "[IMPORTECUOTA] [numeric](18,5)," +
                "[FECGRA] [datetime])";
        AjerureDB.execSQL(SSQL);
        // Column order here is the order in which InsertCobranzaCab fills its 33 placeholders,
        // because that INSERT names no columns. Adding, removing or moving a column shifts what
        // each placeholder fills, or makes the insert fail on a count mismatch. ENVIADO falls back
        // to 0 only when an insert leaves it out, which the positional insert never does.
        SSQL = "CREATE TABLE [COBRANZAS](" +
                "[CODCOBRANZA] [numeric](18, 0) NOT NULL," +
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0)," +
                "[CODSUCURSAL] [numeric](9, 0)," +
                "[CODMONEDA] [numeric](9, 0)," +
                "[MON_CODMONEDA] [numeric](9, 0)," +
                "[MONEDARECIBO] [numeric](9, 0)," +
                "[CODCOMPROBANTE] [numeric](9,0)," +
                "[CODCOBRADOR] [numeric](9,0)," +
                "[CODCLIENTE] [numeric](9,0)," +
                "[CODFORCOBRO] [numeric](9,0) NOT NULL," +
                "[NUMCOMPROBANTE] [char](20)," +
                "[TIPOCOBRO] [numeric](9, 0)," +
                "[IMPORTECOBRO] [numeric](18,5)," +
                "[SALDOCOBRO] [numeric](18,5)," +
                "[FECHACOBRO] [datetime]," +
                "[TOTALDESCUENTO] [numeric](18, 5)," +
                "[COTIZACION1] [numeric](18, 5)," +
                "[COTIZACION2] [numeric](18, 5)," +
                "[COTIZACION1MR] [numeric](18, 5)," +
                "[COTIZACION2MR] [numeric](18, 5)," +
                "[FECGRA] [datetime]," +
                "[VUELTOMR] [numeric](18,5)," +
                "[FECHAPROCESO] [datetime]," +
                "[IMPORTERECIBO] [numeric](18,5)," +
                "[SALDORECIBO] [numeric](18,5)," +
                "[CODCOMPROBANTEPLA] [numeric](18,0)," +
                "[NUMEROPLANILLA] [numeric](18,0)," +
                "[GPS_LATITUD] [varchar](20)," +
                "[GPS_LONGITUD] [varchar](20)," +
                "[ENVIADO] [tinyint] NOT NULL DEFAULT ((0))," +
                "[refcheque][char](30)," +
                "[codbanco][numeric](9,0)" +
                ")";
        AjerureDB.execSQL(SSQL);
        // The only key in the schema is this composite one, so a second cheque with the same
        // NUMCHEQUE, CODBANCO and CODFORCOBRO makes the insert throw. NUMCHEQUE has TEXT affinity
        // and keeps leading zeros. CODBANCO has NUMERIC affinity, so "07" and "7" are both stored
        // as 7 and count as the same bank for the key.
        SSQL = "CREATE TABLE [CHEQUERECIBIDO](" +
                "[NUMCHEQUE] [char](30) NOT NULL," +
                "[CODMONEDA] [numeric](9, 0)," +
                "[CODSUCURSAL] [numeric](9, 0)," +
                "[CODBANCO] [numeric](9,0) NOT NULL," +
                "[CODCOBRANZA] [numeric](9,0)," +
                "[COB_CODMONEDA] [numeric](9, 0)," +
                "[CODFORCOBRO] [numeric](9,0) NOT NULL," +
                "[CODESTADO] [numeric](9, 0)," +
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0)," +
                "[FECHAVCTO] [datetime]," +
                "[IMPORTE] [numeric](18,5)," +
                "[COTIZACION1] [numeric](18, 5)," +
                "[COTIZACION2] [numeric](18, 5)," +
                "[FECGRA] [datetime]," +
                "[LIBRADOR] [char](60)," +
                "[CODLIBRADOR] [numeric](9,0)," +
                "[saldocheque] [numeric](18,5)," +
                "PRIMARY KEY (NUMCHEQUE, CODBANCO, CODFORCOBRO)" +
                ")";
        AjerureDB.execSQL(SSQL);
        // There are no FECGRA or user columns, so InsertTarjeta's ten values map one to one onto
        // these ten columns in this order.
        SSQL = "CREATE TABLE [TARJETA](" +
                "[CODCOBRANZA] [numeric](18,0) NOT NULL," +
                "[CODMONEDA] [numeric](9, 0) NOT NULL," +
                "[CODFORCOBRO] [numeric](9,0) NOT NULL," +
                "[CODTARJETA] [numeric](9, 0)," +
                "[NUMTARJETA] [numeric](9,0)," +
                "[IMPORTE] [numeric](18,5)," +
                "[ESTADO] [numeric](9,5)," +
                "[CODMONEDATAR] [numeric](9,0)," +
                "[COTIZACION1] [numeric](18,5)," +
                "[COTIZACION2] [numeric](18,5))";
        AjerureDB.execSQL(SSQL);
        // Nine columns in the order InsertDefinido binds them. CODDEFINIDO and CODCOBRANZA are NOT
        // NULL, but a Java null reaching them arrives as the text "null" and passes that check.
        SSQL = "CREATE TABLE [DEFINIDOS](" +
                "[CODDEFINIDO] [numeric](18, 0) NOT NULL," +
                "[CODCOBRANZA] [numeric](18, 0) NOT NULL," +
                "[CODMONEDA] [numeric](9,0) NOT NULL," +
                "[CODFORCOBRO] [numeric](9, 0)," +
                "[DESDEFINIDO] [char](40), " +
                "[IMPORTE] [numeric](18, 5), " +
                "[CODBANCO] [numeric](9,0), " +
                "[NUMCUENTA] [char](30), " +
                "[FECHATRANS] [datetime]) ";
        AjerureDB.execSQL(SSQL);
        // CODMONEDA and CODMONEDANC are declared numeric(9) without a scale, which SQLite treats
        // exactly like numeric(9, 0).
        SSQL = "CREATE TABLE [NOTACREDITO](" +
                "[CODCOBRANZA] [numeric](18,0) NOT NULL," +
                "[CODMONEDA] [numeric](9) NOT NULL," +
                "[CODFORCOBRO] [numeric](9,0) NOT NULL," +
                "[CODCOMPROBANTE] [numeric](9, 0)," +
                "[NUMNOTACREDITO] [numeric](18,0)," +
                "[IMPORTE] [numeric](18, 5)," +
                "[ESTADO] [tinyint], " +
                "[CODMONEDANC] [numeric](9), " +
                "[COTIZACION1] [numeric](18,5)," +
                "[COTIZACION2] [numeric](18,5))";
        AjerureDB.execSQL(SSQL);
        // ENVIADO falls back to 0 for any insert that omits it from a column list. The four code
        // columns before CODUSUARIO must always be given.
        SSQL = "CREATE TABLE [NOTIFICACIONCOBRANZA](" +
                "[CODNOTIFICACION] [numeric](9, 0) NOT NULL," +
                "[CODTIPONOTIFICACION] [numeric](9, 0) NOT NULL," +
                "[CODCOBRADOR] [numeric](9, 0) NOT NULL," +
                "[CODCLIENTE] [numeric](18, 0) NOT NULL," +
                "[CODUSUARIO] [numeric](9, 0)," +
                "[CODEMPRESA] [numeric](9, 0)," +
                "[GPS_LATITUD] [char](20)," +
                "[GPS_LONGITUD] [char](20)," +
                "[FECGRA] [datetime]," +
                "[ENVIADO] [tinyint] NOT NULL DEFAULT ((0))," +
                "[FECHANOTIFICACION] [datetime]" +
                ")";
        AjerureDB.execSQL(SSQL);
        // NROPLANILLA is varchar here but numeric in FACTURAAFECTADA, so "0042" stays "0042" in
        // this table and becomes 42 in that one.
        SSQL="CREATE TABLE [VENTAS]("+
                "[CODVENTA] [numeric](9, 0) NOT NULL," +
                "[NUMVENTA] [char](20) NOT NULL," +
                "[CODCLIENTE] [numeric](9, 0) NOT NULL," +
                "[CODMONEDA] [numeric](9, 0) NOT NULL," +
                "[TOTAL] [numeric](18, 5)," +
                "[CODCOMPROMBANTEPLA] [numeric](9,0)," +
                "[NROPLANILLA] [varchar](25)," +
                "[FECGRA] [datetime]," +
                "[FECHAPLANILLA] [datetime])";
        AjerureDB.execSQL(SSQL);

        //INICIO DE MANEJO DE FACTURAS DE CREDITO POR PARTE DE LA CAJA
        SSQL="CREATE TABLE [CAJAFACTURASCREDITO]("+
                "[CODFACTURACREDITO] [numeric](9, 0) NOT NULL,"+
                "[CODCOBRANZA] [numeric](9, 0) NOT NULL," +
                "[MON_CODMONEDA] [numeric](9, 0) NOT NULL," +
                "[CODFORCOBRO] [numeric](9, 0))";
        // Four columns, filled positionally by InsertCajaCredito; every column except CODFORCOBRO
        // is NOT NULL.
        AjerureDB.execSQL(SSQL);
        //-----FIN-----

    }

    /**
     * The body is empty, so raising VERSION_BD would record the new version without changing any
     * table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Bind values as text; a null value is stored as the text "null", as plain concatenation would do
    private static Object[] textArgs(String... values) {
        // One slot per value, in the same order as given, so the nth placeholder gets the nth
        // argument.
        Object[] args = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            // No element is left null, so none of the inserts can write SQL NULL. An IS NULL test
            // never matches values written this way, and numeric columns may hold the text "null".
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * Writes one COBRANZAS row. The parameters are not in table order: GPS_LATITUD, GPS_LONGITUD
     * and ENVIADO come before CODCOMPROBANTEPLA and NUMEROPLANILLA here, and the textArgs list
     * below reorders them to match the columns. Nothing is validated. Amounts and rates arrive as
     * text and numeric affinity converts them, so "1500.50" is stored as 1500.5.
     */
    public void InsertCobranzaCab(String CODCOBRANZA, String CODUSUARIO, String CODEMPRESA, String CODSUCURSAL,
                                  String CODMONEDA, String MON_CODMONEDA, String MONEDARECIBO, String CODCOMPROBANTE,
                                  String CODCOBRADOR, String CODCLIENTE, String CODFORCOBRO, String NUMCOMPROBANTE,
                                  String TIPOCOBRO, String IMPORTECOBRO, String SALDOCOBRO, String FECHACOBRO,
                                  String TOTALDESCUENTO, String COTIZACION1, String COTIZACION2, String COTIZACION1MR,
                                  String COTIZACION2MR, String FECGRA, String VUELTOMR, String FECHAPROCESO,String IMPORTERECIBO,
                                  String SALDORECIBO, String GPS_LATITUD, String GPS_LONGITUD, String ENVIADO,
                                  String CODCOMPROBANTEPLA, String NUMEROPLANILLA, String REFCHEQUE, String CODBANCO) {
        // Opens the database, creating it on the very first use; the reference is closed again at
        // the end of the call.
        SQLiteDatabase bd=getWritableDatabase();
        if(bd!=null)
        {
            // Thirty-three placeholders with no column list, one per COBRANZAS column. The
            // textArgs list must stay in CREATE TABLE order, not parameter order, or values land
            // in the wrong columns without any error.
            bd.execSQL("INSERT INTO COBRANZAS VALUES("+
                    "?,?,?,?,?,?,?,?,?,?,"+
                    "?,?,?,?,?,?,?,?,?,?,"+
                    "?,?,?,?,?,?,?,?,?,?,"+
                    "?,?,?)",
                    textArgs(
                    CODCOBRANZA,
                    CODUSUARIO,
                    CODEMPRESA,
                    CODSUCURSAL,
                    CODMONEDA,
                    MON_CODMONEDA,
                    MONEDARECIBO,
                    CODCOMPROBANTE,
                    CODCOBRADOR,
                    CODCLIENTE,
                    CODFORCOBRO,
                    NUMCOMPROBANTE,
                    TIPOCOBRO,
                    IMPORTECOBRO,
                    SALDOCOBRO,
                    FECHACOBRO,
                    TOTALDESCUENTO,
                    COTIZACION1,
                    COTIZACION2,
                    COTIZACION1MR,
                    COTIZACION2MR,
                    FECGRA,
                    VUELTOMR,
                    FECHAPROCESO,
                    IMPORTERECIBO,
                    SALDORECIBO,
                    CODCOMPROBANTEPLA,
                    NUMEROPLANILLA,
                    GPS_LATITUD,
                    GPS_LONGITUD,
                    ENVIADO,
                    REFCHEQUE,
                    CODBANCO)
            );
            // Because the handle is closed here, the next call reopens the file. If execSQL
            // throws, for example on a column count mismatch, the exception leaves the method
            // before this line.
            bd.close();
        }
    }
    /**
     * Writes one CHEQUERECIBIDO row through an explicit column list, so it does not depend on the
     * table's column order. CODLIBRADOR is not in that list and is stored as SQL NULL.
     */
    public void InsertChequeRecibido(String NUMCHEQUE, String CODMONEDA, String CODSUCURSAL, String CODBANCO,
                                     String CODCOBRNAZA, String COB_CODMONEDA, String CODFORCOBRO, String CODESTADO,
                                     String CODUSUARIO, String CODEMPRESA, String FECHAVCTO, String IMPORTE,
                                     String COTIZACION1, String COTIZACION2, String FECGRA, String LIBRADOR,
                                     String CODCREDITO, String SALDOCHEQUE){
        SQLiteDatabase bd=getWritableDatabase();
        if(bd!=null)
        {
            // Seventeen names and seventeen placeholders; CODCOBRNAZA fills CODCOBRANZA.
            // SALDOCHEQUE matches the column declared as saldocheque because SQLite compares
            // identifiers without regard to case.
            bd.execSQL("INSERT INTO CHEQUERECIBIDO(NUMCHEQUE,CODMONEDA,CODSUCURSAL,CODBANCO," +
                    "CODCOBRANZA,COB_CODMONEDA,CODFORCOBRO,CODESTADO,CODUSUARIO,CODEMPRESA,FECHAVCTO," +
                    "IMPORTE,COTIZACION1, COTIZACION2,FECGRA, LIBRADOR, SALDOCHEQUE ) VALUES("+
                    "?,?,?,?,?,?,?,?,?,?,"+
                    "?,?,?,?,?,?,?)",
                    textArgs(
                    NUMCHEQUE,
                    CODMONEDA,
                    CODSUCURSAL,
                    CODBANCO,
                    CODCOBRNAZA,
                    COB_CODMONEDA,
                    CODFORCOBRO,
                    CODESTADO,
                    CODUSUARIO,
                    CODEMPRESA,
                    FECHAVCTO,
                    IMPORTE,
                    COTIZACION1,
                    COTIZACION2,
                    FECGRA,
                    LIBRADOR,
                    SALDOCHEQUE)
            );
            bd.close();
        }
    }
    /**
     * Writes one DEFINIDOS row positionally; the nine parameters already follow the table's column
     * order, so parameter order and bind order coincide.
     */
    public void InsertDefinido(String CODDEFINIDO, String CODCOBRANZA, String CODMONEDA, String CODFORCOBRO,
                               String DESDEFINIDO, String IMPORTE, String CODBANCO, String NUMCUENTA, String FECHATRANS){
        SQLiteDatabase bd=getWritableDatabase();
        if(bd!=null)
        {
            // FECHATRANS goes into a datetime column, which has NUMERIC affinity. A formatted date
            // with separators is not a number and stays text, while a digits-only value would
            // become an integer.
            bd.execSQL("INSERT INTO DEFINIDOS VALUES(?,?,?,?,?,?,?,?,?)",
                    textArgs(
                    CODDEFINIDO,
                    CODCOBRANZA,
                    CODMONEDA,
                    CODFORCOBRO,
                    DESDEFINIDO,
                    IMPORTE,
                    CODBANCO,
                    NUMCUENTA,
                    FECHATRANS)
            );
            bd.close();
        }
    }
    /**
     * Writes one TARJETA row, with the ten values bound positionally in table order.
     */
    public void InsertTarjeta(String CODCOBRANZA, String CODMONEDA, String CODFORCOBRO, String CODTARJETA,
                              String NUMTARJETA, String IMPORTE, String ESTADO, String CODMONEDATAR, String COTIZACION1,
                              String COTIZACION2){
        SQLiteDatabase bd=getWritableDatabase();
        if(bd!=null)
        {
            // NUMTARJETA has NUMERIC affinity, so a digit string bound here loses any leading
            // zeros. Past the 64-bit integer range, it is stored as REAL.
            bd.execSQL("INSERT INTO TARJETA VALUES(?,?,?,?,?,?,?,?,?,?)",
                    textArgs(
                    CODCOBRANZA,
                    CODMONEDA,
                    CODFORCOBRO,
                    CODTARJETA,
                    NUMTARJETA,
                    IMPORTE,
                    ESTADO,
                    CODMONEDATAR,
                    COTIZACION1,
                    COTIZACION2)
            );
            bd.close();
        }
    }
    /**
     * Writes one NOTACREDITO row. Like the other positional inserts, it fails with an
     * SQLiteException if the table's column count differs from the ten values.
     */
    public void InsertNotaCredito(String CODCOBRANZA, String CODMONEDA, String CODFORCOBRO, String CODCOMPROBANTE,
                                  String NUMNOTACREDITO, String IMPORTE, String ESTADO, String CODMONEDANC,
                                  String COTIZACION1, String COTIZACION2){
        SQLiteDatabase bd=getWritableDatabase();
        if(bd!=null)
        {
            // ESTADO goes into a tinyint column, so INTEGER affinity stores "1" as 1, while any
            // non-numeric text stays text.
            bd.execSQL("INSERT INTO NOTACREDITO VALUES(?,?,?,?,?,?,?,?,?,?)",
                    textArgs(
                    CODCOBRANZA,
                    CODMONEDA,
                    CODFORCOBRO,
                    CODCOMPROBANTE,
                    NUMNOTACREDITO,
                    IMPORTE,
                    ESTADO,
                    CODMONEDANC,
                    COTIZACION1,
                    COTIZACION2)
            );
            bd.close();
        }
    }
    /**
     * Writes one FACTURAAFECTADA row, with the eleven arguments bound positionally in the table's
     * column order and NROPLANILLA last.
     */
    public void InsertFacturaAfectada(String CODAFECTADA, String CODUSUARIO, String CODEMPRESA,
                                      String CODCOBRANZA, String CODMONEDA, String CODFORCOBRO,
                                      String CODNUMEROCUOTA, String CODVENTA, String IMPORTE,
                                      String FECGRA, String NROPLANILLA){
        SQLiteDatabase bd=getWritableDatabase();
        if(bd!=null)
        {
            // IMPORTE has NUMERIC affinity, so "250.00" is stored as the integer 250. Under that
            // affinity, a real value with no fractional part is kept as INTEGER.
            bd.execSQL("INSERT INTO FACTURAAFECTADA VALUES(?,?,?,?,?,?,?,?,?,?,?)",
                    textArgs(
                    CODAFECTADA,
                    CODUSUARIO,
                    CODEMPRESA,
                    CODCOBRANZA,
                    CODMONEDA,
                    CODFORCOBRO,
                    CODNUMEROCUOTA,
                    CODVENTA,
                    IMPORTE,
                    FECGRA,
                    NROPLANILLA)
            );
            bd.close();
        }
    }
    //CONTROL DE FACTURAS DE CREDITO
    public void InsertCajaCredito(String CODFACTURACREDITO, String CODCOBRANZA, String MON_CODMONEDA,String CODFORCOBRO){
        // Same open, insert and close cycle as the other inserts, here for one CAJAFACTURASCREDITO
        // row.
        SQLiteDatabase bd = getWritableDatabase();
        if(bd!=null)
        {
            // Four positional values. Since textArgs never yields null, the NOT NULL on the first
            // three columns cannot reject a missing Java value, which arrives as "null".
            bd.execSQL("INSERT INTO CAJAFACTURASCREDITO VALUES(?,?,?,?)",
            textArgs(
            CODFACTURACREDITO,
            CODCOBRANZA,
            MON_CODMONEDA,
            CODFORCOBRO)
            );
            bd.close();
        }
    }

}
