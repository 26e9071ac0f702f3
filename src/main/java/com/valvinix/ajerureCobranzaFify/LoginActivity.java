/*
 * Runs the login screen and the one-time phone activation. On start it tests whether the local
 * database file opens. If it does not, it seeds CONFIGURACION row 1; if it does, it copies the
 * remote server settings from that table into the MainActivity instance Main. It then reads the
 * activation flag into bandserial and, while that is 0, shows a dialog that activates the phone
 * against the remote AJERURESERIALES table, either by IMEI or by serial code. Login checks the
 * user and password and requires a collector resolved from COBRADOR, picked through
 * CobradoresActivity when the code is empty or unknown. It then opens MainActivity. Fields such as
 * coduser, idserial, estadoserial and imeiPhone are filled by one method and read by another.
 */
package com.valvinix.ajerureCobranzaFify;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class LoginActivity extends AppCompatActivity {
    /**
     * Holds the last statement run against the remote server; each dialog submit reassigns it.
     */
    Statement st;
    /**
     * Activation flag: 0 until the phone is activated, 1 after. It is loaded from
     * CONFIGURACION.ACTIVADO_SERIAL, written back by ConfirmarSERIAL, and also decides whether
     * Back sends the task to the background.
     */
    public int bandserial;
    /**
     * Created with new rather than started as an activity. It serves only to hold the remote
     * connection settings and to supply ConexionBD().
     */
    MainActivity Main = new MainActivity();
    public String codigoserial, coduser;
    private String consulta, idserial, imeiServer, estadoserial, imeiPhone, desusuario, usuariopass, nuevo;

    private EditText codcob, pass, user;
    private TextView nomcob;
    private ImageButton buscar;

    /**
     * Set by checkDataBase: true when the AjerureDB file could be opened read-only, false
     * otherwise.
     */
    public boolean siconex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Runs before any other database access in onCreate, because its result decides between
        // seeding and loading settings.
        checkDataBase();

        if (siconex == false){
            // First run: seeds row 1 with ACTIVADO_SERIAL 0, so ConsultarSERIAL below reads 0 and
            // the activation dialog appears.
            insertarSERIALPRUEBA();
        }else{
            // Later runs: Main gets the stored server settings before the dialog can query the
            // server.
            traerDatosIp();
        }

        // Must follow the seeding above, so that row 1 exists when the flag is read.
        ConsultarSERIAL();

        if (bandserial == 0) {
            // The dialog is shown before the views below are looked up. Its handlers never touch
            // those views.
            createLoginDialogo();
        }

        user = findViewById(R.id.user);
        pass = findViewById(R.id.pass);
        codcob = findViewById(R.id.codcob);
        nomcob = findViewById(R.id.nomcob);
        buscar = findViewById(R.id.buscar);

        user.requestFocus();

        // Enter in the collector field resolves the code and, when a collector was found, tries to
        // log in straight away.
        codcob.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    ConsultaCobrador();
                    // A failed lookup leaves "..." in nomcob, and in that case no login is
                    // attempted.
                    if (nomcob.getText().equals("...")) {
                    } else {
                        Ingresar(v);
                    }
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 belongs to the CobradoresActivity picker. Its "datos" extra is the chosen
        // collector number, which is looked up again to fill the name and coduser.
        if (requestCode == 1) {
            if(resultCode == Activity.RESULT_OK){
                String result = data.getStringExtra("datos");
                codcob.setText(result);
                ConsultaCobrador();
            }
        }
    }

    private void ConsultaCobrador() {
        // An empty code opens the picker with coduso 2, meaning the picker returns a number rather
        // than going on.
        if (codcob.getText().toString().equals("")) {
            Intent i = new Intent(LoginActivity.this, CobradoresActivity.class);
            i.putExtra("coduso", 2);

            startActivityForResult(i, 1);

        } else {

            AjerureSQLite Ajerure = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = Ajerure.getWritableDatabase();

            String codigo = codcob.getText().toString();

            // Compares the trimmed NUMCOBRADOR with the text exactly as typed, so spaces around
            // the typed code prevent a match.
            Cursor fila = bd.rawQuery(
                    "select RTRIM(NUMCOBRADOR), RTRIM(DESCOBRADOR) from COBRADOR where RTRIM(NUMCOBRADOR)=?", new String[]{codigo});
            if (fila.moveToFirst()) {
                // coduser is kept for Ingresar, which compares it with the configured collector
                // and passes it to MainActivity.
                coduser = fila.getString(0);
                nomcob.setText(fila.getString(1));
            } else {
                // Clearing the code and setting "..." marks the lookup as failed, which both the
                // Enter handler and Ingresar test for.
                codcob.setText("");
                nomcob.setText("...");

                Toast.makeText(this, "No existe Cobrador con el codigo ingresado", Toast.LENGTH_SHORT).show();

                Intent i = new Intent(LoginActivity.this, CobradoresActivity.class);
                i.putExtra("coduso", 2);

                startActivityForResult(i, 1);
            }
            fila.close();
            bd.close();
        }
    }

    /**
     * Asks for READ_PHONE_STATE only when it is not yet granted. The answer arrives later, and
     * nothing in this class handles it.
     */
    public void permisoIMEI() {
        if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1000);
            return;
        }
    }


    public void traeIMEI() {
        TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Without the permission it requests it and returns, leaving imeiPhone unchanged, which is
        // null on first use. The IMEI path of the dialog then finds no match.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1000);
            return;
        }

        // Only getDeviceId is tested for null; the stored value comes from getImei.
        if (mTelephony.getDeviceId() != null) {
            String myIMEI = mTelephony.getImei();
            imeiPhone = myIMEI;
        }
    }

    /**
     * Fixed admin credentials skip every other check and open MainActivity with only the "user"
     * extra. Any other login needs a resolved collector, plus a user and password equal to the
     * first CONFIGURACION row.
     */
    public void Ingresar(View view) {
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

            if (user.getText().toString().equals("admin") && pass.getText().toString().equals("ADMIN_PASSWORD_PLACEHOLDER")) {
                Intent i = new Intent(LoginActivity.this, MainActivity.class);
                i.putExtra("user", user.getText().toString());

                startActivity(i);
                finish();
            } else {
                // The collector is checked before the credentials, so without one even a wrong
                // password only shows "Hay parametros vacios".
                if (codcob.getText().toString().equals("") || nomcob.getText().toString().equals("...")) {
                    Toast.makeText(this, "Hay parametros vacios", Toast.LENGTH_SHORT).show();
                } else {

                    Cursor usuarios = bd.rawQuery
                            ("SELECT RTRIM(USUARIO), RTRIM(PASSUSUARIO) FROM CONFIGURACION", null);
                    // With no CONFIGURACION row, desusuario and usuariopass keep their earlier
                    // values, null at first. equals(null) is false, so the login falls into the
                    // error branch.
                    if (usuarios.moveToFirst()) {
                        desusuario = usuarios.getString(0);
                        usuariopass = usuarios.getString(1);
                    }

                    usuarios.close();

                    if (user.getText().toString().equals(desusuario) && pass.getText().toString().equals(usuariopass)) {
                        if (codcob.getText().toString().equals("") || nomcob.getText().toString().equals("...")) {
                            Toast.makeText(this, "Ingrese Cobrador", Toast.LENGTH_LONG).show();
                            return;
                        } else {

                            // Returns rows only when the collector named in CONFIGURACION has a
                            // receipt range in NUMERORECIBO. Column 1 carries that configured
                            // collector number.
                            Cursor controlCob = bd.rawQuery(
                                    "SELECT CODCOBRADOR, (SELECT NUMCOBRADOR FROM CONFIGURACION) FROM NUMERORECIBO " +
                                            "WHERE CODCOBRADOR = (SELECT CODCOBRADOR FROM COBRADOR WHERE RTRIM(NUMCOBRADOR) = (SELECT RTRIM(NUMCOBRADOR) FROM CONFIGURACION))" ,null);
                            if (controlCob.moveToFirst()) {
                                nuevo = (controlCob.getString(1));

                                // Compares the collector just chosen with the configured one. A
                                // mismatch, like a missing range below, only shows a warning, and
                                // the login still goes ahead.
                                if (!coduser.equals(nuevo)) {
                                    Toast.makeText(this, "Ha ingresado con otro cobrador , favor verificar configuración para cambiarlo y volver a sincronizar", Toast.LENGTH_LONG).show();
                                }
                            }else{
                                Toast.makeText(this, "Este cobrador no tiene rango asignado, favor verificar configuración", Toast.LENGTH_LONG).show();
                            }
                            Intent i = new Intent(LoginActivity.this, MainActivity.class);
                            // For example, code "12" with name "COBRADOR A" gives the extra "12 -
                            // COBRADOR A".
                            i.putExtra("user", codcob.getText().toString() + " - " + nomcob.getText().toString());
                            i.putExtra("coduser", coduser);
                            startActivity(i);
                            finish();
                        }
                    }else{
                        // Reached when the user or password differs. The nested checks choose the
                        // message in order: empty user, wrong user, empty password, wrong
                        // password. Each of these returns.
                        if (user.getText().toString().equals("")) {
                            Toast.makeText(this, "Ingrese Usuario", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            if (user.getText().toString().equals(desusuario)) {
                                if (pass.getText().toString().equals("")) {
                                    Toast.makeText(this, "Ingrese contraseña", Toast.LENGTH_LONG).show();
                                    return;
                                } else {
                                    if (pass.getText().toString().equals(usuariopass)) {

                                    } else {
                                        Toast.makeText(this, "Contraseña Incorrecta", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                            } else {
                                Toast.makeText(this, "Usuario Incorrecto", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    }
                }
            }

        // Reached after either successful login branch and after the empty-parameter message;
        // every other error path returns first.
        verificarColumnas();

    }

    /**
     * Adds two columns to older databases. Each try reads the column, and the exception thrown
     * when it is missing leads to the ALTER TABLE that creates it.
     */
    private void verificarColumnas(){
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        try {
            admin.close();
            admin=new AjerureSQLite(getApplicationContext());
            bd=admin.getWritableDatabase();
            Cursor salida=bd.rawQuery("SELECT FECHATRANS FROM DEFINIDOS", null);
            // The probe only has to compile and run the SELECT; the row itself is never read.
            if (salida!=null)   salida.moveToFirst();

            salida.close();
        }
        catch (Exception e) {
            // bd still points to the connection opened inside the try, so the ALTER runs on that
            // connection.
            bd.execSQL("ALTER TABLE DEFINIDOS ADD FECHATRANS DATETIME");
        }

        try {
            admin.close();
            admin=new AjerureSQLite(getApplicationContext());
            bd=admin.getWritableDatabase();
            Cursor salida=bd.rawQuery("SELECT NROPLANILLA FROM FACTURAAFECTADA", null);
            if (salida!=null)   salida.moveToFirst();

            salida.close();
        }
        catch (Exception e) {
            // Same pattern for NROPLANILLA. The finally block closes the last connection opened.
            bd.execSQL("ALTER TABLE FACTURAAFECTADA ADD NROPLANILLA NUMERIC(18,0)");
        }
        finally {
            bd.close();
            admin.close();

        }
    }

    /**
     * Returns true when sqlite_master has any entry whose tbl_name equals the argument, which also
     * counts an index on that table.
     */
    public boolean isTableExists(String nombreTabla) {

        boolean isExist = false;
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor cursor = bd.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(nombreTabla)});
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                isExist = true;
            }
            cursor.close();
        }
        bd.close();
        admin.close();
        return isExist;

    }

    public void Busqueda(View view){
        ConsultaCobrador();
    }


    /**
     * Builds the activation dialog. With the serial box empty, a submit looks for the phone's IMEI
     * in AJERURESERIALES; with a code, it looks for the serial whose decoded NUMSERIAL matches.
     * Success sets bandserial to 1, records the activation locally through ConfirmarSERIAL and
     * dismisses the dialog. Any other outcome leaves it open with a message.
     */
    public void createLoginDialogo() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialogo_serial, null);
        builder.setView(dialogView);
        final Button btnAceptar = (Button) dialogView.findViewById(R.id.buttonaceptar);
        final EditText serial = (EditText) dialogView.findViewById(R.id.serial_input);

        final AlertDialog dialog = builder.create();
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codigoserial = serial.getText().toString();

                boolean hayIMEI = false;

                // The IMEI is read again on each submit. When the permission is missing, imeiPhone
                // stays null, and the IMEI comparison below never matches.
                traeIMEI();

                if (codigoserial.equals("")) {
                    // ISNULL turns a missing IMEI into an empty string, so trim() never meets a
                    // null from this column.
                    consulta = "SELECT ISNULL(IMEI, '') as IMEI, ESTADO FROM AJERURESERIALES ";

                    try {
                        st = Main.ConexionBD().createStatement();
                        ResultSet rs2 = st.executeQuery(consulta);
                        // Scans every row and stops at the first whose trimmed IMEI equals the
                        // phone's, keeping that row's ESTADO.
                        while (rs2.next()) {
                            imeiServer = rs2.getString("IMEI");

                            if (imeiPhone != null && imeiServer.trim().equals(imeiPhone.trim())) {
                                hayIMEI = true;
                                estadoserial = rs2.getString("ESTADO");
                                break;
                            } else {
                                hayIMEI = false;
                            }
                        }
                        rs2.close();
                    } catch (SQLException a) {
                        Toast.makeText(getApplicationContext(),
                                "No hay Conexion !", Toast.LENGTH_SHORT).show();
                    }


                    if (hayIMEI == false) {
                        Toast.makeText(getApplicationContext(),
                                "Ingrese un codigo serial", Toast.LENGTH_SHORT)
                                .show();

                    } else {
                        // On the IMEI path, ESTADO "1" means this phone already holds an active
                        // serial, so it is enabled again.
                        if (estadoserial.equals("1")) {
                            try {
                                consulta = "UPDATE AJERURESERIALES SET ESTADO = 1, FECACTIVACION = GETDATE()  WHERE CODIGOSERIAL =" + idserial;
                                PreparedStatement comm = Main.ConexionBD()
                                        .prepareStatement(consulta);

                                comm.executeUpdate();

                            } catch (SQLException e) {

                            }

                            // A failed UPDATE is ignored; the phone is enabled locally either way.
                            bandserial = 1;
                            ConfirmarSERIAL();
                            Toast.makeText(getApplicationContext(), "TELEFONO HABILITADO! BIENVENIDO", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getApplicationContext(), "TELEFONO NO HABILITADO!", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {

                    // The match is done on the server: NUMSERIAL passes through dbo.fnLeeClave and
                    // is trimmed before being compared with the trimmed code.
                    consulta = "SELECT RTRIM(isnull(ESTADO,1)) as ESTADO,CODIGOSERIAL AS CODIGOSERIAL FROM AJERURESERIALES WHERE RTRIM(ISNULL(dbo.fnLeeClave(CONVERT(VARBINARY(8000),NUMSERIAL ,0)),'')) = RTRIM(?)";

                    try {
                        PreparedStatement consultaSerial = Main.ConexionBD().prepareStatement(consulta);
                        consultaSerial.setString(1, codigoserial);
                        st = consultaSerial;
                        ResultSet rs = consultaSerial.executeQuery();
                        // When several rows match, the last one wins. When none match,
                        // estadoserial and idserial keep the values of an earlier submit, null on
                        // the first.
                        while (rs.next()) {
                            estadoserial = rs.getString("ESTADO");
                            idserial = rs.getString("CODIGOSERIAL");
                        }

                    } catch (SQLException e) {
                        Toast.makeText(getApplicationContext(), "No hay Conexion !", Toast.LENGTH_SHORT).show();
                    }

                    // null here means no serial row has been found on any submit so far.
                    if (estadoserial == null) {
                        Toast.makeText(getApplicationContext(), "El codigo serial no existe", Toast.LENGTH_SHORT).show();
                    } else {
                        // On the code path, "1" means the serial is already taken, so it is
                        // refused; any other state lets this phone claim it.
                        if (estadoserial.equals("1")) {
                            Toast.makeText(getApplicationContext(), "El codigo serial no esta disponible", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                // Marks the serial as active and stores this phone's IMEI against
                                // it. ConfirmarSERIAL then saves idserial and imeiPhone locally.
                                consulta = "UPDATE AJERURESERIALES SET ESTADO = 1, FECACTIVACION = GETDATE(), IMEI = '" + imeiPhone + "' WHERE CODIGOSERIAL =" + idserial;
                                PreparedStatement comm = Main.ConexionBD()
                                        .prepareStatement(consulta);

                                comm.executeUpdate();

                            } catch (SQLException e) {

                            }

                            bandserial = 1;
                            ConfirmarSERIAL();
                            Toast.makeText(getApplicationContext(), "CODIGO HABILITADO! BIENVENIDO", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogo, int keyCode, KeyEvent event) {
                // Back while not activated moves the task to the background instead of dismissing,
                // so the dialog cannot be skipped.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (bandserial == 0) {
                        moveTaskToBack(true);
                        return true;
                    } else {

                        return false;
                    }

                }
                return false;
            }

        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // While not activated, the task first goes to the background; super.onBackPressed still
        // runs afterwards.
        if (bandserial == 0) {
            moveTaskToBack(true);
        }
        super.onBackPressed();

    }

    /**
     * Reads ACTIVADO_SERIAL from configuration row 1. When that row is missing, bandserial keeps
     * its current value, which is also the return value.
     */
    public int ConsultarSERIAL() {
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();

        String codconfiguracion = "1";
        // Creamos una instancia de un cursor
        Cursor config = bd.rawQuery(
                "select ACTIVADO_SERIAL, FECACTIVACION,IDSERIAL from CONFIGURACION where CODCONFIGURACION = " +  codconfiguracion, null);
        if (config.moveToFirst()) {
            bandserial = config.getInt(0);
        }

        config.close();
        bd.close();
        return bandserial;
    }

    public void ConfirmarSERIAL() {

        ContentValues valores = new ContentValues();

        valores.put("ACTIVADO_SERIAL", bandserial);
        valores.put("IDSERIAL", idserial);
        valores.put("IMEIPHONE", imeiPhone);
        valores.put("FECACTIVACION", "SELECT date('now')");


        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        try {
            // Updates only row 1, the row seeded by insertarSERIALPRUEBA; a constraint error is
            // ignored.
            bd.update("CONFIGURACION", valores, "CODCONFIGURACION = 1", null);

        }catch (SQLiteConstraintException a){

        }
        bd.close();
    }

    /**
     * Seeds configuration row 1 with activation 0, the remote server settings and the local login.
     * It then writes company details into every CONFIGURACION row, because that update has no
     * where clause.
     */
    public void insertarSERIALPRUEBA(){
        ContentValues valores = new ContentValues();

        valores.put("CODCONFIGURACION", 1);
        valores.put("ACTIVADO_SERIAL", 0);
        valores.put("DIRECCIONIP", "203.0.113.10");
        valores.put("INSTANCIASQL", "EMPRESA");
        valores.put("USUARIOSQL", "sa");
        valores.put("PASSSQL", "SQL_PASSWORD_PLACEHOLDER");
        valores.put("USUARIO", "admin");
        valores.put("PASSUSUARIO", "admin");

        ContentValues valores2 = new ContentValues();

        valores2.put("DESEMPRESA", "EMPRESA S.A");
        valores2.put("RUCCONTRIBUYENTE", "800000000");
        valores2.put("DIRECCION", "AVDA EJEMPLO 100");


        AjerureSQLite Ajerure = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = Ajerure.getWritableDatabase();

        try {
            // SQLiteDatabase.insert reports failure by returning -1 instead of throwing, so on
            // later runs a duplicate row 1 is not reported here.
            bd.insert("CONFIGURACION", null, valores);
            bd.update("CONFIGURACION", valores2, null, null);
        }catch (SQLiteConstraintException e){
            Toast.makeText(getApplicationContext(),  e.getMessage(), Toast.LENGTH_LONG).show();
        }

        bd.close();

    }

    /**
     * Opens the file read-only only to see whether it exists and can be opened; no table is
     * checked.
     */
    public void checkDataBase() {

        String myPath = this.getDatabasePath("AjerureDB").toString();

        try {
            SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
            siconex = true;
        }
        catch(SQLiteException e) {
            siconex = false;
            Log.e("Error", "No existe la base de datos " + e.getMessage());
        }
    }

    /**
     * Reads the first CONFIGURACION row and passes its host, instance, user and password to Main,
     * the same object whose ConexionBD() the activation dialog uses. With no row, all four are
     * passed as null.
     */
    public void traerDatosIp() {

        String ip = null;
        String basedatos = null;
        String usuariobd = null;
        String passbd = null;

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor config = bd.rawQuery ( "SELECT DIRECCIONIP, INSTANCIASQL, USUARIOSQL, PASSSQL FROM CONFIGURACION" , null);
        if ( config . moveToFirst ()) {
            ip = config. getString ( 0 );
            basedatos = config. getString ( 1 );
            usuariobd = config. getString ( 2 );
            passbd = config. getString (3);
        }
        config.close();
        bd.close();

        Main.setIp(ip);
        Main.setBasedatos(basedatos);
        Main.setUsuariobd(usuariobd);
        Main.setPassbd(passbd);
    }
}
