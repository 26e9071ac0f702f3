/*
 * Loads the client's open installments in one currency into a multiple-choice list and returns the
 * checked ones on Aceptar. facturacobrar holds one encoded line per list row, so a list position
 * is also an index into it. The caller's marcados extra re-checks earlier choices by that same
 * position.
 */
package com.valvinix.ajerureCobranzaFify;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The client's invoices with a balance in the chosen currency. The checked ones go back as
 * facturacobrar ("CODVENTA | CODNUMEROCUOTA | SALDOCUOTA | NROPLANILLA"), marcados (their
 * positions) and totalpendiente (the sum of their balances).
 */
public class Pendiente extends AppCompatActivity {
    ListView facturas;
    /**
     * Holds every loaded installment, checked or not, in the same order as the displayed rows.
     */
    ArrayList<String> facturacobrar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pendiente);
        Bundle extras = getIntent().getExtras();
        facturas = findViewById(R.id.facturas);
        facturas.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        facturacobrar = new ArrayList<String>();
        ArrayList<String> mostrar = new ArrayList<String>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        // The ORDER BY keeps row positions the same between openings, which the marcados positions
        // rely on. A null NROPLANILLA is sent as 0.
        Cursor fila = bd.rawQuery("SELECT V.CODVENTA, F.CODNUMEROCUOTA, F.SALDOCUOTA, IFNULL(V.NROPLANILLA, 0), RTRIM(V.NUMVENTA) " +
                "FROM VENTAS V JOIN FACTURACOBRAR F ON F.CODVENTA = V.CODVENTA " +
                "WHERE V.CODCLIENTE = ? AND V.CODMONEDA = ? AND F.SALDOCUOTA > 0 ORDER BY V.CODVENTA, F.CODNUMEROCUOTA",
                new String[]{extras.getString("cliente"), extras.getString("moneda")});
        while (fila.moveToNext()) {
            facturacobrar.add(fila.getString(0) + " | " + fila.getString(1) + " | " + fila.getString(2) + " | " + fila.getString(3));
            mostrar.add("Factura " + fila.getString(4) + "  |  Cuota " + fila.getString(1) + "  |  Saldo " + fila.getString(2));
        }
        fila.close();
        bd.close();

        facturas.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, mostrar));
        // This extra is absent on a first opening; the positions it holds are parsed back from
        // strings.
        ArrayList<String> marcados = extras.getStringArrayList("marcados");
        if (marcados != null) {
            for (String marcado : marcados) {
                facturas.setItemChecked(Integer.parseInt(marcado), true);
            }
        }
    }

    public void Aceptar(View view) {
        ArrayList<String> elegidas = new ArrayList<String>();
        ArrayList<String> marcados = new ArrayList<String>();
        BigDecimal total = BigDecimal.ZERO;
        // A position missing from the array counts as unchecked, so the loop can walk every row.
        SparseBooleanArray checked = facturas.getCheckedItemPositions();
        for (int i = 0; i < facturacobrar.size(); i++) {
            if (checked.get(i)) {
                elegidas.add(facturacobrar.get(i));
                marcados.add(String.valueOf(i));
                // The balance is the third field of the encoded line. The split pattern escapes
                // the pipe because split takes a regular expression.
                total = total.add(new BigDecimal(facturacobrar.get(i).split(" \\| ")[2]));
            }
        }
        // With nothing checked, no result is set and the screen stays open.
        if (elegidas.isEmpty()) {
            Toast.makeText(this, "Seleccione al menos una factura", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtra("facturacobrar", elegidas.toArray(new String[0]));
        returnIntent.putExtra("marcados", marcados);
        // Trailing zeros are stripped and the number is printed plainly: balances 1000000.0 and
        // 500000.0 sum to 1500000.0 and go back as "1500000".
        returnIntent.putExtra("totalpendiente", total.stripTrailingZeros().toPlainString());
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
