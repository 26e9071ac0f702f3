/*
 * Base class of the one-column pickers. A subclass supplies only the SQL, and this class loads
 * every row once and shows the rows through a CustomAdapter. It filters them through that adapter
 * as the search text changes, and finishes with RESULT_OK when a row is tapped.
 */
package com.valvinix.ajerureCobranzaFify;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A picker shaped like LibradorActivity: it lists the rows of consulta() as "NUM  |  DESCRIPTION",
 * filters them as one types, and returns the picked row's number as "datos".
 */
public abstract class ListaActivity extends AppCompatActivity {

    ListView lista;
    CustomAdapter mCustomAdapter;

    // Number and description of each row, in that order.
    protected abstract String consulta();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_librador);

        lista = findViewById(R.id.ListViewLibrador);
        EditText buscar = findViewById(R.id.buslib);

        ArrayList<String> filas = new ArrayList<String>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        // Every row is read into memory before the helper is closed, so the adapter never touches
        // the database.
        Cursor fila = admin.getReadableDatabase().rawQuery(consulta(), null);
        while (fila.moveToNext()) {
            // The tap handler splits on the first pipe of this separator, so a row looks like "12
            // |  BANCO X".
            filas.add(fila.getString(0) + "  |  " + fila.getString(1));
        }
        fila.close();
        admin.close();

        mCustomAdapter = new CustomAdapter(this, filas);
        lista.setAdapter(mCustomAdapter);

        buscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter filters on its own background worker and then republishes the
                // visible rows, so positions afterwards refer to the filtered list.
                mCustomAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // getItemAtPosition reads the adapter, so after filtering it yields the visible
                // row. The number is everything before the first pipe with all spaces removed: "12
                // |  BANCO X" gives "12".
                String linea = (String) lista.getItemAtPosition(pos);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("datos", linea.substring(0, linea.indexOf("|")).replace(" ", ""));
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });
    }
}
