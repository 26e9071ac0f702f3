/*
 * Serves as the home screen and holds the remote SQL Server settings. The four static fields are
 * shared by every instance and are filled through the setters, whether from elsewhere or when the
 * configuration dialog saves. ConexionBD builds its jTDS URL from them, so it only works after
 * they are set. The two dialogs map check boxes to Sincronizacion extras and text fields to
 * CONFIGURACION columns through parallel arrays.
 */
package com.valvinix.ajerureCobranzaFify;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Main menu (Cobranza, Sincronizar, Historial, Configuracion). It also keeps the SQL Server settings
 * that every screen shares, and opens the connection to that server through jTDS.
 */
public class MainActivity extends AppCompatActivity {
    // Set by LoginActivity.traerDatosIp and by the configuration; shared by every instance.
    private static String ip, basedatos, usuariobd, passbd;
    // 1 when the last ConexionBD() reached the server, 0 when it did not.
    public int CONEX;
    /**
     * Both are taken from the launching Intent and passed on to CobranzaActivity.
     */
    String user, coduser;

    // Extras that Sincronizacion reads, and the check box of the form that sets each one.
    private static final String[] OPCIONES = {"cb_moneda", "cb_empresa", "cb_cuentas", "cb_comprobantes", "cb_cobradores",
            "cb_clientes", "cb_tiposdenotificacion", "cb_bancos", "cb_tarjetas", "cb_formacobro"};
    /**
     * Must stay the same length and order as OPCIONES, because the loop in Sincronizar pairs the
     * two arrays by index.
     */
    private static final int[] CASILLAS = {R.id.cb_moneda, R.id.cb_empresa, R.id.cb_cuentas, R.id.cb_comprobantes, R.id.cb_cobradores,
            R.id.cb_clientes, R.id.cb_tiposdenotificacion, R.id.cb_bancos, R.id.cb_tarjetas, R.id.cb_formacobro};
    // CONFIGURACION columns that nothing else writes, and the field of the configuration that edits each one.
    private static final String[] COLUMNAS = {"NUMCOBRADOR", "CODIGOSUCURSAL", "DIRECCIONIP", "INSTANCIASQL", "USUARIOSQL", "PASSSQL"};
    /**
     * Parallel to COLUMNAS. Its order must also match the SELECT in Configuracion, whose column n
     * fills field n.
     */
    private static final int[] CAMPOS = {R.id.numcobrador, R.id.codigosucursal, R.id.direccionip, R.id.instanciasql, R.id.usuariosql, R.id.passsql};

    public void setIp(String ip) {
        MainActivity.ip = ip;
    }

    public void setBasedatos(String basedatos) {
        MainActivity.basedatos = basedatos;
    }

    public void setUsuariobd(String usuariobd) {
        MainActivity.usuariobd = usuariobd;
    }

    public void setPassbd(String passbd) {
        MainActivity.passbd = passbd;
    }

    /**
     * Returns an open connection, or null when the driver is missing or the server cannot be
     * reached, so callers must check for null or read CONEX. Nothing is cached, and each call
     * opens a new connection.
     */
    public Connection ConexionBD() {
        Connection conexion = null;
        try {
            // The screens call this on the main thread.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            // Loading the class registers the jTDS driver with DriverManager.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            conexion = DriverManager.getConnection("jdbc:jtds:sqlserver://" + ip + "/" + basedatos + ";user=" + usuariobd + ";password=" + passbd);
            CONEX = 1;
        } catch (Exception e) {
            CONEX = 0;
            Log.e("ConexionBD", e.toString());
        }
        return conexion;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        user = getIntent().getStringExtra("user");
        coduser = getIntent().getStringExtra("coduser");
        setTitle(user);
    }

    /**
     * Passes user and coduser on; CobranzaActivity matches coduser against NUMCOBRADOR.
     */
    public void Cobranza(View view) {
        Intent i = new Intent(this, CobranzaActivity.class);
        i.putExtra("user", user);
        i.putExtra("coduser", coduser);
        startActivity(i);
    }

    public void Historial(View view) {
        // The history screen is opened with no extras.
        startActivity(new Intent(this, HistorialVentas_Detalle.class));
    }

    public void Sincronizar(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialogo_sincronizar, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialogView.findViewById(R.id.buttonsincronizar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, Sincronizacion.class);
                for (int n = 0; n < OPCIONES.length; n++) {
                    // Each check box becomes a boolean extra under its OPCIONES name.
                    i.putExtra(OPCIONES[n], ((CheckBox) dialogView.findViewById(CASILLAS[n])).isChecked());
                }
                i.putExtra("planilla", ((EditText) dialogView.findViewById(R.id.planilla)).getText().toString().trim());
                // Unlike the check boxes above, this one is sent as the string "1" or "0" rather
                // than a boolean.
                i.putExtra("eliminarPlaAnt", ((CheckBox) dialogView.findViewById(R.id.eliminarPlaAnt)).isChecked() ? "1" : "0");
                dialog.dismiss();
                startActivity(i);
            }
        });
        dialog.show();
    }

    public void Configuracion(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialogo_configuracion, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        // Only the row with CODCONFIGURACION 1 is read; when it is missing, the fields keep what
        // the layout gives them.
        Cursor config = bd.rawQuery("SELECT NUMCOBRADOR, CODIGOSUCURSAL, DIRECCIONIP, INSTANCIASQL, USUARIOSQL, PASSSQL FROM CONFIGURACION WHERE CODCONFIGURACION = 1", null);
        if (config.moveToFirst()) {
            for (int n = 0; n < CAMPOS.length; n++) {
                ((EditText) dialogView.findViewById(CAMPOS[n])).setText(config.getString(n));
            }
        }
        config.close();
        bd.close();

        Button btnGuardar = dialogView.findViewById(R.id.buttonguardar);
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues valores = new ContentValues();
                for (int n = 0; n < CAMPOS.length; n++) {
                    valores.put(COLUMNAS[n], ((EditText) dialogView.findViewById(CAMPOS[n])).getText().toString().trim());
                }
                AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
                SQLiteDatabase bd = admin.getWritableDatabase();
                // Only row 1 is updated. If that row does not exist nothing is written, yet the
                // static settings below still change.
                bd.update("CONFIGURACION", valores, "CODCONFIGURACION = 1", null);
                bd.close();

                // The new settings take effect at once for every screen, because ConexionBD reads
                // these statics on its next call.
                setIp(valores.getAsString("DIRECCIONIP"));
                setBasedatos(valores.getAsString("INSTANCIASQL"));
                setUsuariobd(valores.getAsString("USUARIOSQL"));
                setPassbd(valores.getAsString("PASSSQL"));
                Toast.makeText(getApplicationContext(), "Configuración guardada", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
