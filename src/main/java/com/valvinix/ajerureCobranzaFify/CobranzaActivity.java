/*
 * Runs the first step of a collection: it lists the currencies and the clients with an open
 * balance. A tap on a client looks up the cobrador's next receipt and opens Pendiente for that
 * client and the chosen currency. Pendiente's answer comes back through onActivityResult, which
 * starts CobranzaDetalle with the values gathered here and closes this screen. The fields set on
 * the tap must therefore stay in place until that result arrives.
 */
package com.valvinix.ajerureCobranzaFify;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Start of a collection: the currency and a client with pending invoices are chosen here, the
 * invoices in Pendiente, and the receipt goes on in CobranzaDetalle.
 */
public class CobranzaActivity extends AppCompatActivity {
    /**
     * Set in two steps: codcliente and nomcli by the list tap, and all the rest except coduser by
     * Pendientes; onActivityResult reads them all.
     */
    String coduser, codcliente, nomcli, codcobrador, nomcob, nrorecibo, codcomprobante, timbrado;
    Spinner moneda;
    ListView clientes;
    /**
     * Parallel lists: entry n of codigosMoneda is the code behind spinner item n, and entry n of
     * both client lists describes list row n.
     */
    ArrayList<String> codigosMoneda, codigosCliente, nombresCliente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cobranza);
        coduser = getIntent().getStringExtra("coduser");
        moneda = findViewById(R.id.moneda);
        clientes = findViewById(R.id.clientes);

        codigosMoneda = new ArrayList<String>();
        codigosCliente = new ArrayList<String>();
        nombresCliente = new ArrayList<String>();
        ArrayList<String> monedas = new ArrayList<String>();

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        Cursor fila = bd.rawQuery("SELECT CODMONEDA, RTRIM(DESMONEDA) FROM MONEDA ORDER BY CODMONEDA", null);
        while (fila.moveToNext()) {
            codigosMoneda.add(fila.getString(0));
            monedas.add(fila.getString(1));
        }
        fila.close();
        // DISTINCT lists each client once even when several installments are open. The currency is
        // not filtered here, so a client whose open balances are all in another currency gets an
        // empty list in Pendiente. TRIM drops the trailing space when the surname is null: NOMBRE
        // 'ANA' with no APELLIDO gives 'ANA', not 'ANA '.
        fila = bd.rawQuery("SELECT DISTINCT C.CODCLIENTE, TRIM(RTRIM(C.NOMBRE) || ' ' || RTRIM(IFNULL(C.APELLIDO, ''))) FROM CLIENTES C " +
                "JOIN VENTAS V ON V.CODCLIENTE = C.CODCLIENTE JOIN FACTURACOBRAR F ON F.CODVENTA = V.CODVENTA " +
                "WHERE F.SALDOCUOTA > 0 ORDER BY 2", null);
        while (fila.moveToNext()) {
            codigosCliente.add(fila.getString(0));
            nombresCliente.add(fila.getString(1));
        }
        fila.close();
        bd.close();

        moneda.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item_ajerure, monedas));
        clientes.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nombresCliente));
        clientes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // The tapped position indexes straight into the parallel lists because this
                // adapter is never filtered.
                codcliente = codigosCliente.get(pos);
                nomcli = nombresCliente.get(pos);
                Pendientes();
            }
        });
    }

    // The next receipt of the cobrador's range; without a range the collection goes no further.
    private void Pendientes() {
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        // ULTIMO + 1 is the receipt number to use, so ULTIMO 120 gives 121. The timbrado comes
        // from CONFIGURACION through a subquery. The cobrador is matched on its trimmed
        // NUMCOBRADOR against coduser, and when several rows match only the first is read.
        Cursor rango = bd.rawQuery("SELECT N.CODCOBRADOR, RTRIM(C.DESCOBRADOR), N.ULTIMO + 1, N.CODCOMPROBANTE, (SELECT TIMBRADO FROM CONFIGURACION) " +
                "FROM NUMERORECIBO N JOIN COBRADOR C ON C.CODCOBRADOR = N.CODCOBRADOR WHERE RTRIM(C.NUMCOBRADOR) = ?", new String[]{String.valueOf(coduser)});
        boolean hayRango = rango.moveToFirst();
        if (hayRango) {
            codcobrador = rango.getString(0);
            nomcob = rango.getString(1);
            nrorecibo = rango.getString(2);
            codcomprobante = rango.getString(3);
            timbrado = rango.getString(4);
        }
        rango.close();
        bd.close();
        if (!hayRango) {
            Toast.makeText(this, "Este cobrador no tiene rango asignado, favor verificar configuración", Toast.LENGTH_LONG).show();
            return;
        }
        Intent i = new Intent(this, Pendiente.class);
        i.putExtra("cliente", codcliente);
        // Pendiente filters its invoices by this currency code. onActivityResult reads the same
        // spinner position again for CobranzaDetalle, and it only acts on request code 1.
        i.putExtra("moneda", codigosMoneda.get(moneda.getSelectedItemPosition()));
        startActivityForResult(i, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled Pendiente, for example after the back button, falls through and leaves this
        // client list open for another choice.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Intent i = new Intent(this, CobranzaDetalle.class);
            i.putExtra("feccob", new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
            i.putExtra("codcliE", codcliente);
            i.putExtra("codcobE", codcobrador);
            i.putExtra("LAT", "...");
            i.putExtra("LON", "...");
            i.putExtra("nomcob", nomcob);
            i.putExtra("nomcli", nomcli);
            i.putExtra("Nrotimbrado", timbrado);
            i.putExtra("Nrorecibo", nrorecibo);
            i.putExtra("codcomprobante", codcomprobante);
            i.putExtra("codmoneda", codigosMoneda.get(moneda.getSelectedItemPosition()));
            i.putExtra("totalpendiente", data.getStringExtra("totalpendiente"));
            i.putExtra("facturacobrar", data.getStringArrayExtra("facturacobrar"));
            i.putExtra("marcados", data.getStringArrayListExtra("marcados"));
            i.putExtra("modificar", "0");
            i.putExtra("user", getIntent().getStringExtra("user"));
            i.putExtra("coduser", coduser);
            startActivity(i);
            // Because this screen finishes here, leaving CobranzaDetalle goes back past it rather
            // than to it.
            finish();
        }
    }
}
