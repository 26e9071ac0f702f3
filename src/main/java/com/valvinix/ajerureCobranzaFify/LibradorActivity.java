/*
 * Lets the user pick a row from the local SQLite table LIBRADOR and passes its number on. onCreate
 * loads every row into ListaSQlite as "number  |  description" strings and binds them through
 * CustomAdapter. Typing filters that adapter in memory, while pressing Enter queries the database
 * again with a prefix match and replaces the adapter. Tapping a row takes the number from the text
 * before the "|". PasarDatos then either opens TipoFormaCobroDetalle (coduso 1) or returns the
 * number to the caller as the "datos" extra.
 */
package com.valvinix.ajerureCobranzaFify;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class LibradorActivity extends AppCompatActivity {

    ListView ListViewLibrador;
    EditText buslib;
    /**
     * Holds the number taken from the tapped row, with all spaces removed, until PasarDatos sends
     * it on.
     */
    String numlibrador;
    /**
     * Comes from the caller's "coduso" extra. A value of 1 opens TipoFormaCobroDetalle; any other
     * value returns the number to the caller.
     */
    int coduso;
    TextView productos;

    ArrayList<String> ListaSQlite;
    private CustomAdapter mCustomAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_librador);

        Bundle extras = getIntent().getExtras();
        // extras is used without a null check, so the starting Intent must carry extras. A missing
        // "coduso" key gives 0, which takes the return-result path.
        coduso = extras.getInt("coduso");

        ListViewLibrador = findViewById(R.id.ListViewLibrador);
        buslib = findViewById(R.id.buslib);
        productos = findViewById(R.id.productos);

        // Must run before the adapter is built, because it creates the list the adapter receives.
        ConsultarLibrador();
        mCustomAdapter = new CustomAdapter(LibradorActivity.this, ListaSQlite);
        ListViewLibrador.setAdapter(mCustomAdapter);

        buslib.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Se ejecuta mientras se cambia el texto.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Narrows the adapter's rows on every keystroke without touching the database.
                mCustomAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        buslib.requestFocus();
        buslib.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Enter replaces both the list and the adapter with the results of a database
                    // prefix search, discarding the in-memory filter.
                    FiltrarLibradores();
                    return true;
                }
                return false;
            }
        });

        ListViewLibrador.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Rows look like "12  |  NAME". indexOf finds the bar, substring(0, separador)
                // gives "12  ", and replace strips that to "12". A row without "|" would give -1,
                // and substring would throw.
                String linea = (String) ListViewLibrador.getItemAtPosition(pos);
                int separador = linea.indexOf("|");
                numlibrador = linea.substring(0, separador).replace(" ","");

                PasarDatos();
            }
        });
    }

    private void PasarDatos(){
        if (coduso == 1) {
            Intent i = new Intent(this, TipoFormaCobroDetalle.class);
            i.putExtra("numlibrador", numlibrador);
            // Uses request code 1. This class has no onActivityResult, so whatever
            // TipoFormaCobroDetalle returns is not read here.
            startActivityForResult(i, 1);
        }else{
            Intent returnIntent = new Intent();
            returnIntent.putExtra("datos", numlibrador);
            setResult(Activity.RESULT_OK, returnIntent);
            // The caller receives the number under "datos", and this activity closes.
            finish();
        }
    }

    private void ConsultarLibrador() {
        ListaSQlite = new ArrayList<String>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        // Obtenemos una instancia de un cursor, y le decimos donde debe ir a buscar
        String sql ="SELECT RTRIM(NUMLIBRADOR), RTRIM(DESLIBRADOR), CODLIBRADOR FROM LIBRADOR ";
        // Creamos una instancia de un cursor
        Cursor fila = admin.getReadableDatabase().rawQuery(sql, null);

        //guardamos cada fila en nuestro cursos y lo guardamos en nuestra variable propiedades
        if (fila.moveToFirst()) {
            do {
                //aqui ponemos la ubicacion en la que va el dato Son iguales a en la que se encuentran en la bd
                ListaSQlite.add(fila.getString(0) + "  |  " + fila.getString(1));
            } while (fila.moveToNext());

        }
        fila.close();
        admin.close();
    }


    private void FiltrarLibradores() {
        ListaSQlite = new ArrayList<String>();
        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        String nombre = buslib.getText().toString();

        // Creamos una instancia de un cursor
        Cursor fila = bd.rawQuery("SELECT RTRIM(NUMLIBRADOR), RTRIM(DESLIBRADOR) FROM LIBRADOR " +
                "WHERE DESLIBRADOR LIKE ? OR NUMLIBRADOR LIKE ? " +
                "ORDER BY NUMLIBRADOR", new String[]{nombre + "%", nombre + "%"});

        //guardamos cada fila en nuestro cursos y lo guardamos en nuestra variable propiedades
        if (fila.moveToFirst()) {
            do {
                //aqui ponemos la ubicacion en la que va el dato Son iguales a en la que se encuentran en la bd
                ListaSQlite.add(fila.getString(0) + "  |  " + fila.getString(1));
            } while (fila.moveToNext());

        }

        // A new adapter is needed because ListaSQlite now points to a new list, while the old
        // adapter still holds the previous one.
        mCustomAdapter = new CustomAdapter(LibradorActivity.this, ListaSQlite);
        ListViewLibrador.setAdapter(mCustomAdapter);

        fila.close();
        bd.close();
    }


}
