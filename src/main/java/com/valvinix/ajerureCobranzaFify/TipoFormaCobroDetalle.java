/*
 * Shows a form for one payment method, fills it from the extras the caller passed, and returns
 * what the user entered as a string list in the result extra "detalle". onCreate reads those
 * extras, sets up Enter-key and click handlers, and calls ConsultarFormaCobroDet. That method
 * relabels, hides and prefills the six label/field pairs according to numforcobro. Enter keys and
 * picker results (request codes 1 to 3, handled in onActivityResult) match typed codes against the
 * local SQLite tables BANCO, TIPOTARJETA and LIBRADOR, keeping the internal code in codbankE or
 * codLib for later. AceptarFC validates the form, may check cheque balances in CHEQUERECIBIDO,
 * builds the list and hands it to PasarDatos, which finishes the activity; atras and the back key
 * finish without a list after the user confirms.
 */
package com.valvinix.ajerureCobranzaFify;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TipoFormaCobroDetalle extends AppCompatActivity {
    private TextView titulo;
    private TextView texto1;
    private TextView texto2;
    private TextView texto3;
    private TextView texto4;
    private TextView texto5;
    private TextView texto6;
    /**
     * Shows the pending amount as a signed figure; the "10" branch of AceptarFC parses this text
     * back to check for change.
     */
    private TextView verificar;
    /**
     * Shows the librador description once ConsultarLibrador finds it; AceptarFC sends this text
     * instead of the first field's text once codLib is set.
     */
    private TextView deslibrador;
    private ImageButton btnBuscarLib;
    public EditText codigo2;

    /**
     * Comment strings of cheques already added, received in the "controlche" extra; AceptarFC
     * reads the fourth and fifth '|' fields of each to block a repeated bank and cheque number.
     */
    ArrayList<String> controlche;

    /**
     * One result list per payment kind; each is filled in AceptarFC only after validation passes
     * and then handed to PasarDatos, which finishes the activity.
     */
    ArrayList<String> cheque;
    ArrayList<String> tarjeta;
    ArrayList<String> efe;
    ArrayList<String> def;
    ArrayList<String> chequeanterior;

    ArrayList<String> nota;

    /**
     * codforcobro selects the key handlers, text watchers and date targets, while numforcobro
     * selects the layout in ConsultarFormaCobroDet and the list built in AceptarFC. faltacobro is
     * the pending amount as formatted text and may carry a leading minus.
     */
    String codforcobro, numforcobro, desforcobro, codmoneda,faltacobro, librador;
    /**
     * codbankE holds the internal code last found by ConsultarBanco or ConsultarTT, so bank and
     * card-type lookups share it; codLib holds CODLIBRADOR and stays null until ConsultarLibrador
     * finds a row.
     */
    String desmoneda,codbankE,codLib;

    private Spinner filtro;
    public EditText codigo1;
    public EditText codigo3;

    public EditText codigo4;
    public EditText codigo5;
    public EditText codigo6;
String numlibrador;


    /**
     * Shared by both date pickers: it starts at the current time and keeps the last picked date,
     * so a reopened picker starts from that date.
     */
    Calendar calendario = Calendar.getInstance();

    /**
     * Copies the picked day into calendario and then writes it to the target field through
     * actualizarInput; the month arrives zero-based, as Calendar expects.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            calendario.set(Calendar.YEAR,year);
            calendario.set(Calendar.MONTH,month);
            calendario.set(Calendar.DAY_OF_MONTH,dayOfMonth);

            actualizarInput();
        }
    };
    private DatePickerDialog.OnDateSetListener mDataSetListener;

    /**
     * The extras must hold codforcobro, numforcobro, moneda and faltacobro, because each is later
     * used with equals or replace and a missing one would throw NullPointerException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipoformacobros_detalle);

        //Inicializo los Array List
        cheque = new ArrayList<String>();
        efe = new ArrayList<String>();
        tarjeta = new ArrayList<String>();
        def = new ArrayList<String>();
        nota = new ArrayList<String>();

        controlche = new ArrayList<String>();
        chequeanterior = new ArrayList<String>();

        Bundle bundle = getIntent().getExtras();
        numlibrador = bundle.getString("numlibrador");
        codforcobro = bundle.getString("codforcobro");
        numforcobro = bundle.getString("numforcobro");
        desforcobro = bundle.getString("desforcobro");
        codmoneda = bundle.getString("moneda");
        faltacobro = bundle.getString("faltacobro");
        librador = bundle.getString("librador");

        // Replaces the empty list created above; without a "controlche" extra this becomes null,
        // which the duplicate check in AceptarFC tolerates.
        controlche = bundle.getStringArrayList("controlche");


        titulo = findViewById(R.id.titulo);

        codigo1 = findViewById(R.id.codigo1);
        codigo2 = findViewById(R.id.codigo2);
        codigo3 = findViewById(R.id.codigo3);
        codigo4 = findViewById(R.id.codigo4);
        codigo5 = findViewById(R.id.codigo5);
        codigo6 = findViewById(R.id.codigo6);

        texto1 = findViewById(R.id.texto1);
        texto2 = findViewById(R.id.texto2);
        texto3 = findViewById(R.id.texto3);
        texto4 = findViewById(R.id.texto4);
        texto5 = findViewById(R.id.texto5);
        texto6 = findViewById(R.id.texto6);

        deslibrador = findViewById(R.id.textView34);
        verificar = findViewById(R.id.importevrf);
        btnBuscarLib = findViewById(R.id.btnBuscarLib);


        // Enter in the first field looks up its value according to the method: card type for "3",
        // librador for "2", bank for "7". Returning true consumes the key so no newline is typed.
        codigo1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    if (codforcobro.equals("3")){
                        ConsultarTT();
                    }else if (codforcobro.equals("2")){
                        ConsultarLibrador();
                    } else if (codforcobro.equals("7")){
                        ConsultarBanco(codigo1);
                    }
                    return true;
                }
                return false;
            }
        });



        // For "2", Enter looks up the bank code typed in codigo2. For "7" it checks that the
        // cheque in codigo2 exists with a balance at the bank in codigo1, and returns false when
        // it does not, leaving the key event unconsumed.
        codigo2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (codforcobro.equals("2")) {
                        ConsultarBanco(codigo2);
                    }
                    if (codforcobro.equals("7")) {
                        boolean existeVal = existeCheque(TipoFormaCobroDetalle.this, codigo2, codigo1);
                        if (!existeVal){
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
        });


        // For "2", Enter after the cheque number jumps straight to the amount field, skipping the
        // date and currency fields.
        codigo3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (codforcobro.equals("2")) {
                        codigo6.requestFocus();
                    }
                    return true;
                }
                return false;
            }
        });

        // Runs after the views are bound and before the watcher setup below, which adjusts fields
        // this call has already configured.
        ConsultarFormaCobroDet();


        // Shows faltacobro with a leading minus while it is still positive. Thousand separators
        // are stripped before parsing: dots for currency "1", commas otherwise. Example: "15.000"
        // in currency "1" parses to 15000, which is above zero, so "-15.000" is shown; "-15.000"
        // parses as negative and is shown unchanged.
        if (codmoneda.equals("1")){
            if (Double.parseDouble(faltacobro.replace(".", "")) > 0){
                verificar.setText("-".concat(faltacobro));
            }else {
                verificar.setText(faltacobro);
            }

        } else {
            if (Double.parseDouble(faltacobro.replace(",", "")) > 0){
                verificar.setText("-".concat(faltacobro));
            }else {
                verificar.setText(faltacobro);
            }
        }

        // Tapping the fourth field opens the date picker for "2", where it holds the due date, and
        // runs the bank lookup for "13", where it holds the bank.
        codigo4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codforcobro.equals("2")) {
                    new DatePickerDialog(TipoFormaCobroDetalle.this, android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                            date, calendario.get(Calendar.YEAR), calendario.get(Calendar.MONTH),
                            calendario.get(Calendar.DAY_OF_MONTH)).show();
                }
                if (codforcobro.equals("13")) {
                    ConsultarBanco(codigo4);
                }
            }
        });

        // For "13" the sixth field holds the date, so actualizarInput writes the picked date
        // there.
        codigo6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codforcobro.equals("13")) {
                    new DatePickerDialog(TipoFormaCobroDetalle.this, android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                            date, calendario.get(Calendar.YEAR), calendario.get(Calendar.MONTH),
                            calendario.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        });

        // Number-formatting watchers are attached only for currency "1", on whichever field holds
        // the amount for each codforcobro.
        if (codmoneda.equals("1")) {

            if (codforcobro.equals("1")) {
                codigo2.addTextChangedListener(new NumberTextWatcher(codigo2));
            } else if (codforcobro.equals("2")) {
                codigo6.addTextChangedListener(new NumberTextWatcher(codigo6));
                // Prefills today's date as dd-MM-yyyy, so validarFecha accepts it unchanged with
                // day, month and year at the positions it slices.
                String fecha = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
                codigo4.setText(fecha);
            } else if (codforcobro.equals("3")) {
                codigo4.addTextChangedListener(new NumberTextWatcher(codigo4));
            } else if (codforcobro.equals("4")) {
                codigo4.addTextChangedListener(new NumberTextWatcher(codigo4));
            } else if (codforcobro.equals("7")) {

                // For "7" the second field holds a cheque number, so any TextWatcher kept in the
                // view's tag is removed and only plain digits are allowed.
                if (codigo2.getTag() instanceof TextWatcher) {
                    codigo2.removeTextChangedListener((TextWatcher) codigo2.getTag());
                    codigo2.setTag(null);
                }
                codigo2.setInputType(InputType.TYPE_CLASS_TEXT);
                codigo2.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            } else  {
                codigo2.addTextChangedListener(new NumberTextWatcher(codigo2));
            }
        }

    }

    /**
     * Formats calendario as dd-MM-yyyy and writes it to codigo6 for "13" and to codigo4 otherwise,
     * matching the field that opened the picker.
     */
    private void actualizarInput(){
        String formatoFecha = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(formatoFecha, Locale.US);
        if (codforcobro.equals("13")) {
            codigo6.setText(sdf.format(calendario.getTime()));
        } else {
            codigo4.setText(sdf.format(calendario.getTime()));
        }
    }

    /**
     * Handles picker results: request 1 comes from ConsultarBanco, 2 from ConsultarTT and 3 from
     * mostrarLibrador. The returned "datos" text is put into the field and the lookup runs again,
     * so the internal code gets stored and the field shows the description. If the returned text
     * is empty, the bank and card lookups open their picker again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
// Check which request we're responding to
        if (requestCode == 1) {
// Make sure the request was successful
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("datos");
                if (this.codforcobro.equals("2")) {
                    this.codigo2.setText(result);
                // llama para que traiga el codigo interno desde la tabla
                    ConsultarBanco(codigo2);}
                if (this.codforcobro.equals("7")) {
                    this.codigo1.setText(result);
                    ConsultarBanco(codigo1);
                }
                if (this.codforcobro.equals("13")) {
                    this.codigo4.setText(result);
                    ConsultarBanco(codigo4);
                }
            }
        }
        if (requestCode == 2) {
// Make sure the request was successful
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("datos");
                this.codigo1.setText(result);
                ConsultarTT();
            }
        }
        if (requestCode == 3) {
// Make sure the request was successful
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("datos");
                this.codigo1.setText(result);
                ConsultarLibrador();
            }
        }
    }

    /**
     * Sets the title, looks up the currency description, and then lays out the six label/field
     * pairs for the method. If MONEDA has no row for codmoneda, desmoneda keeps its earlier value,
     * which is null at first.
     */
    private void ConsultarFormaCobroDet(){
        titulo.setText("FORMA DE COBRO: " + desforcobro);
        codigo1.requestFocus();

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getWritableDatabase();

        //Buscar la descripcion de la moneda
        Cursor mon = bd.rawQuery("SELECT RTRIM(DESMONEDA) FROM MONEDA WHERE CODMONEDA = " + codmoneda, null);
        // Only the first matching row is read.
        if (mon.moveToNext() == true){
            desmoneda = mon.getString(0);
        }
//cierro manejo y cursor
        mon.close();
        bd.close();
        admin.close();
        String cobro = numforcobro.replace(" ", "");
        // Spaces are stripped from numforcobro before the switch, so a padded code such as "EFE "
        // still reaches its case.
        switch (cobro){
            // Cash shows only currency and amount. The amount is prefilled with the pending amount
            // without its sign and fully selected, so typing replaces it.
            case "EFE":
                texto1.setText("Moneda: ");
                texto2.setText("Importe: ");
                texto3.setVisibility(View.INVISIBLE);
                texto4.setVisibility(View.INVISIBLE);
                texto5.setVisibility(View.INVISIBLE );
                texto6.setVisibility(View.INVISIBLE);
                codigo1.setText(desmoneda);
                codigo3.setVisibility(View.INVISIBLE);
                codigo4.setVisibility(View.INVISIBLE);
                codigo5.setVisibility(View.INVISIBLE);
                codigo6.setVisibility(View.GONE);
                codigo2.requestFocus();
                codigo2.setInputType(InputType.TYPE_CLASS_NUMBER);
                codigo2.setText(faltacobro.replace("-", ""));
                codigo2.setSelection(0,codigo2.length());
                // getInstance(false, true) allows digits and a decimal point but no sign.
                codigo2.setKeyListener(DigitsKeyListener.getInstance(false, true));
                break;
            //cheque
            case "CHE":

                // Cheque uses librador, bank, number, due date, currency and amount; the librador
                // search button and description view are made visible only in this case.
                texto1.setText("Librador: ");
                texto2.setText("Banco: ");
                texto3.setText("Cheque Nº: ");
                texto4.setText("Vencimiento: ");
                texto5.setText("Moneda: ");
                texto6.setText("Importe: ");
                codigo1.setText(librador);
                codigo5.setText(desmoneda);
                codigo2.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                codigo3.setInputType(InputType.TYPE_CLASS_NUMBER);
                codigo4.setInputType(InputType.TYPE_CLASS_DATETIME);
                codigo6.setInputType(InputType.TYPE_CLASS_NUMBER);
                codigo6.setKeyListener(DigitsKeyListener.getInstance(false, true));
                codigo6.setText(faltacobro.replace("-", ""));
                codigo6.setSelection(0,codigo6.length());
                codigo2.requestFocus();
                btnBuscarLib.setVisibility(View.VISIBLE);
                deslibrador.setVisibility(View.VISIBLE);
                break;


            // Cheque from an earlier receipt: the user types the bank and the reference, and
            // existeCheque later fills the amount field with the cheque's balance.
            case "CHEA":
                texto1.setText("Banco: ");
                texto2.setText("Ref.Cheque: ");
                texto3.setText("Moneda: ");
                texto4.setText("Importe: ");
                texto5.setVisibility(View.INVISIBLE);
                texto6.setVisibility(View.INVISIBLE);
                codigo5.setVisibility(View.INVISIBLE);
                codigo6.setVisibility(View.INVISIBLE);
                codigo3.setText(desmoneda);
                codigo1.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                codigo2.setInputType(InputType.TYPE_CLASS_TEXT);
                codigo2.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                codigo4.setInputType(InputType.TYPE_CLASS_NUMBER);
                codigo4.setKeyListener(DigitsKeyListener.getInstance(false, true));
                codigo4.setText(faltacobro.replace("-", ""));
                codigo4.setSelection(0,codigo4.length());
                codigo1.requestFocus();
                break;

            // Card uses type, number, currency and amount; ConsultarTT replaces the typed type
            // code with its description.
            case "TAR":
                texto1.setText("Tipo Tarjeta: ");
                texto2.setText("Numero: ");
                texto3.setText("Moneda: ");
                texto4.setText("Importe: ");
                texto5.setVisibility(View.INVISIBLE);
                texto6.setVisibility(View.INVISIBLE);
                codigo3.setText(desmoneda);
                codigo1.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                codigo2.setInputType(InputType.TYPE_CLASS_NUMBER);
                codigo4.setInputType(InputType.TYPE_CLASS_NUMBER);
                codigo4.setText(faltacobro.replace("-", ""));
                codigo4.setSelection(0,codigo4.length());
                codigo4.setKeyListener(DigitsKeyListener.getInstance(false, true));
                codigo5.setVisibility(View.INVISIBLE);
                codigo6.setVisibility(View.INVISIBLE);
                break;
            case "NC":
                // Credit note: the first field holds a fixed label and the user types the note
                // number in the second.
                texto1.setText("Comprobante: ");
                texto2.setText("Numero: ");
                texto3.setText("Moneda: ");
                texto4.setText("Importe: ");
                texto5.setVisibility(View.INVISIBLE);
                texto6.setVisibility(View.INVISIBLE);
                codigo1.setText("NOTA DE CREDITO");
                codigo3.setText(desmoneda);
                codigo4.setInputType(InputType.TYPE_CLASS_NUMBER);
                codigo4.setText(faltacobro.replace("-", ""));
                codigo4.setSelection(0,codigo4.length());
                codigo4.setKeyListener(DigitsKeyListener.getInstance(false, true));
                codigo5.setVisibility(View.INVISIBLE);
                codigo6.setVisibility(View.INVISIBLE);
                break;
            case "TR":
                // Transfer uses all six fields; AceptarFC requires the observation, bank, account
                // and date.
                texto1.setText("Moneda: ");
                texto2.setText("Importe: ");
                texto3.setText("Observacion: ");
                texto4.setText("Banco: ");
                texto5.setText("Numero de Cuenta:");
                texto6.setText("Fecha: ");
                codigo1.setText(desmoneda);
                codigo2.setInputType(InputType.TYPE_CLASS_NUMBER);
                codigo2.setText(faltacobro.replace("-",""));
                codigo2.setSelection(0,codigo2.length());
                codigo4.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                codigo5.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                break;
            case "RET":
                // Withholding matches the default layout except that the third field holds the
                // retention number, which AceptarFC requires.
                texto1.setText("Moneda: ");
                texto2.setText("Importe: ");
                texto3.setText("Nro. Retencion: ");
                texto4.setVisibility(View.INVISIBLE);
                texto5.setVisibility(View.INVISIBLE);
                texto6.setVisibility(View.INVISIBLE);
                codigo1.setText(desmoneda);
                codigo4.setVisibility(View.INVISIBLE);
                codigo5.setVisibility(View.INVISIBLE);
                codigo6.setVisibility(View.GONE);
                codigo2.requestFocus();
                codigo2.setText(faltacobro.replace("-", ""));
                codigo2.setSelection(0,codigo2.length());
                codigo2.setInputType(InputType.TYPE_CLASS_NUMBER);
                codigo2.setKeyListener(DigitsKeyListener.getInstance(false, true));
                codigo3.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                break;
            default:

                // Any other method shows currency, amount and an optional observation; AceptarFC
                // sends a blank observation as "*".
                texto1.setText("Moneda: ");
                texto2.setText("Importe: ");
                texto3.setText("Observacion: ");
                texto4.setVisibility(View.INVISIBLE);
                texto5.setVisibility(View.INVISIBLE);
                texto6.setVisibility(View.INVISIBLE);
                codigo1.setText(desmoneda);
                codigo4.setVisibility(View.INVISIBLE);
                codigo5.setVisibility(View.INVISIBLE);
                codigo6.setVisibility(View.GONE);
                codigo2.requestFocus();
                codigo2.setText(faltacobro.replace("-", ""));
                codigo2.setSelection(0,codigo2.length());
                codigo2.setInputType(InputType.TYPE_CLASS_NUMBER);
                codigo2.setKeyListener(DigitsKeyListener.getInstance(false, true));
                codigo3.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                break;
        }
    }

//Arma el detalle segun la forma de cobro y lo devuelve a la actividad anterior
    public void AceptarFC(View view){

        // Amounts in currency "1" are normalized the same way in every branch: commas are removed
        // if present, otherwise dots, so "15.000" and "15,000" both become "15000". Other
        // currencies are sent as typed.
        if (numforcobro.equals("EFE")){
            String cod = codigo2.getText().toString();
            if (codigo1.getText().toString().equals("") || codigo2.getText().toString().equals("")){
                Toast.makeText(this, "Complete los campos vacios", Toast.LENGTH_SHORT).show();
            } else {
                // List: code, mnemonic, currency description, amount.
                efe.add(codforcobro);
                efe.add(numforcobro);
                efe.add(codigo1.getText().toString());
                if (codmoneda.equals("1")){
                    if (codigo2.getText().toString().contains(",")) {
                        efe.add(codigo2.getText().toString().replace(",", ""));
                    }else {
                        efe.add(codigo2.getText().toString().replace(".", ""));
                    }
                }else {
                    efe.add(codigo2.getText().toString());
                }
                PasarDatos(efe);}
        }

        if (numforcobro.equals("CHE")){

            // Checks run in this order: date present, strict date format, bank code, duplicates,
            // then empty fields.
            if (codigo4.getText().toString().equals("")){
                Toast.makeText(this, "Ingrese la fecha", Toast.LENGTH_SHORT).show();

            } else if (validarFecha(codigo4.getText().toString()) == false) {
                Toast.makeText(this, "Ingrese correctamente la fecha", Toast.LENGTH_SHORT).show();

            } else {

                // Looks up the bank if no code is held yet. When codigo2 is empty this opens the
                // bank picker, while the rest of the method keeps running and stops at the
                // empty-field check.
                if (codbankE == null || codbankE.equals("null")){
                    ConsultarBanco(codigo2);
                }
                //Se evalúa para que no me permita poner el "mismo numero de cheque y banco", que ya existe en un comentario de cheque anterior al
                //momento de AÑADIR
                if (controlche !=null && controlche.size() > 0) {

                    int pos_che = 0; //controla la posicion en el comentario del detalle.

                    // Each comment holds fields separated by '|'. Three scans skip past the first
                    // three separators, then the fourth and fifth fields are read as bank code and
                    // cheque number, dropping one character at each end. Example: "a|b|c| 12 | 345
                    // |" gives bank "12" and number "345".
                    for (int w = 0; w < controlche.size(); w++) {
                        String com = controlche.get(w);

                        //Compara el banco y el numero de cada cheque ya cargado con lo que
                        //se esta ingresando al momento de añadir

                        String bancocheque = "";
                        String chequenro = "";

                        // This first scan starts again at index 0 for each comment.
                        for (int r = 0; r < com.length(); r++) {

                            if (com.charAt(r) == '|') {
                                pos_che = r + 1;
                                break;
                            }
                        }

                        for (int y = pos_che; y < com.length(); y++) {
                            if (com.charAt(y) == '|') {
                                pos_che = y + 1;
                                break;
                            }
                        }

                        for (int y = pos_che; y < com.length(); y++) {
                            if (com.charAt(y) == '|') {
                                pos_che = y + 1;
                                break;
                            }
                        }

                        // When a comment has fewer separators, bancocheque or chequenro stay empty
                        // and cannot match a resolved bank with a typed number.
                        for (int y = pos_che; y < com.length(); y++) {
                            if (com.charAt(y) == '|') {
                                bancocheque = com.substring(pos_che + 1, y - 1);
                                pos_che = y + 1;
                                break;
                            }
                        }

                        for (int y = pos_che; y < com.length(); y++) {
                            if (com.charAt(y) == '|') {
                                chequenro = com.substring(pos_che + 1, y - 1);
                                pos_che = y + 1;
                                break;
                            }
                        }

                        // codbankE is the internal CODBANCO set by ConsultarBanco, not the number
                        // typed, so stored comments must carry that internal code.
                        if (bancocheque.equals(codbankE) && chequenro.equals(codigo3.getText().toString())) {
                            Toast.makeText(getApplicationContext(), "Ya existe este nro de Cheque con el mismo Banco, Favor verificar", Toast.LENGTH_SHORT).show();
                            return;
                        }

                    }
                }

                if (codigo2.getText().toString().equals("") || codigo3.getText().toString().equals("") || codigo4.getText().toString().equals("") || codigo6.getText().toString().equals("")){
                    Toast.makeText(this, "Complete los campos vacios", Toast.LENGTH_SHORT).show();
                } else {
                    cheque.add(codforcobro);
                    cheque.add(numforcobro);
                    // The resolved librador description is sent when codLib is set; otherwise the
                    // raw text of the first field is sent.
                    if (codLib != null){
                        cheque.add(deslibrador.getText().toString().trim());
                    }else {
                        cheque.add(codigo1.getText().toString());}
                    cheque.add(codbankE);
                    cheque.add(codigo3.getText().toString());
                    cheque.add(codigo4.getText().toString());
                    cheque.add(codigo5.getText().toString());
                    // List: code, mnemonic, librador, bank code, cheque number, due date,
                    // currency, librador code (null when no librador was found), amount.
                    cheque.add(codLib);
                    if (codmoneda.equals("1")) {
                        if (codigo6.getText().toString().contains(",")) {
                            cheque.add(codigo6.getText().toString().replace(",", ""));
                        } else {
                            cheque.add(codigo6.getText().toString().replace(".", ""));
                        }
                    }else {
                        cheque.add(codigo6.getText().toString());
                    }

                    PasarDatos(cheque);}
            }
        }

        //Valida el saldo del cheque antes de continuar
        if (numforcobro.equals("CHEA")){
            // Turns the typed bank number into codbankE and replaces it with the description,
            // which validarSaldoCheque then matches through DESBANCO. Only the balance is checked
            // here: a cheque that passes continues to the generic block at the end of this method,
            // which builds the list.
            if (codbankE == null || codbankE.equals("null")){
                ConsultarBanco(codigo1);
            }

           boolean validarCheque  = validarSaldoCheque(this, codigo1.getText().toString(), codigo2.getText().toString(),
                   codigo4.getText().toString());
           if (!validarCheque){
               return;
           }


        }

        if (this.numforcobro.equals("TAR")){
            // ConsultarTT stores the card type code in codbankE, the same field that bank lookups
            // use.
            if (codbankE == null || codbankE.equals("null")){
                ConsultarTT();
            }
            if (codigo1.getText().toString().equals("") || codigo2.getText().toString().equals("") || codigo4.getText().toString().equals("")){
                Toast.makeText(this, "Complete los campos vacios", Toast.LENGTH_SHORT).show();
            }else {
            // List: code, mnemonic, card type code, card number, currency, amount.
            tarjeta.add(codforcobro);
            tarjeta.add(numforcobro);
            tarjeta.add(codbankE);
            tarjeta.add(codigo2.getText().toString());
            tarjeta.add(codigo3.getText().toString());
                if (codmoneda.equals("1")) {
                    if (codigo4.getText().toString().contains(",")) {
                        tarjeta.add(codigo4.getText().toString().replace(",", ""));
                    } else {
                        tarjeta.add(codigo4.getText().toString().replace(".", ""));
                    }
                }else {
                    tarjeta.add(codigo4.getText().toString());
                }

            PasarDatos(tarjeta);}
        }

        if (this.numforcobro.equals("NC")){
            if (codigo2.getText().toString().equals("") || codigo4.getText().toString().equals("")){
                Toast.makeText(this, "Complete los campos vacios", Toast.LENGTH_SHORT).show();
            }else {
            // List: code, mnemonic, label, note number, currency, amount.
            nota.add(codforcobro);
            nota.add(numforcobro);
            nota.add(codigo1.getText().toString());
            nota.add(codigo2.getText().toString());
            nota.add(codigo3.getText().toString());
                if (codmoneda.equals("1")) {
                    if (codigo4.getText().toString().contains(",")) {
                        nota.add(codigo4.getText().toString().replace(",", ""));
                    } else {
                        nota.add(codigo4.getText().toString().replace(".", ""));
                    }
                }else {
                    nota.add(codigo4.getText().toString());
                }

            PasarDatos(nota);}
        }

        // Every method not handled above, CHEA included after its balance check, goes through this
        // generic block.
        if (this.numforcobro.equals("EFE") || this.numforcobro.equals("CHE") || this.numforcobro.equals("TAR")  || this.numforcobro.equals("NC")) {
            //do nothing
        }else{
            if (codigo1.getText().toString().equals("") || codigo2.getText().toString().equals("") ){
                Toast.makeText(this, "Complete los campos vacios", Toast.LENGTH_SHORT).show();
            }else {
                if (this.numforcobro.equals("10")){
                    // Rejects an amount that would leave change. verificar holds the pending
                    // amount negated, so the code negates it back. Example: pending "-5.000" gives
                    // 5000, and typing "6.000" gives 6000 - 5000 = 1000, which is above zero and
                    // so rejected.
                    int vueltoaido = Integer.parseInt(codigo2.getText().toString().replace(".", "")) - ((Integer.parseInt(verificar.getText().toString().replace(".", "")) * (-1)));
                    if (vueltoaido > 0){
                        Toast.makeText(this, "Este cobro genera vuelto, favor ingresar el monto exacto", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (this.numforcobro.equals("RET")) {
                    if (codigo3.getText().toString().equals("")) {
                        Toast.makeText(this, "Favor ingrese el Nro de Retencion", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (this.numforcobro.equals("TR")) {
                    if (codigo3.getText().toString().equals("") || codigo4.getText().toString().equals("") || codigo5.getText().toString().equals("") || codigo6.getText().toString().equals("")) {
                        Toast.makeText(this, "Favor completar todos los campos", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // List: code, mnemonic, first field, amount (for "7" the amount comes from codigo4
                // and the cheque reference from codigo2 follows it), observation or "*", codbankE,
                // then the trimmed fifth and sixth fields.
                def.add(codforcobro);
                def.add(numforcobro);
                def.add(codigo1.getText().toString());
                if (codmoneda.equals("1")) {
                    if (this.codforcobro.equals("7")){
                        if (codigo4.getText().toString().contains(",")) {
                            def.add(codigo4.getText().toString().replace(",", ""));
                        } else {
                            def.add(codigo4.getText().toString().replace(".", ""));
                        }
                        def.add(codigo2.getText().toString());
                    }else{
                        if (codigo2.getText().toString().contains(",")) {
                            def.add(codigo2.getText().toString().replace(",", ""));
                        } else {
                            def.add(codigo2.getText().toString().replace(".", ""));
                        }
                    }

                }else {
                    if (this.codforcobro.equals("7")){
                        def.add(codigo4.getText().toString());
                        def.add(codigo2.getText().toString());
                    }else{
                        def.add(codigo2.getText().toString());
                    }

                }

               // A blank third field is sent as "*", so that position never holds an empty string.
               if (codigo3.getText().toString().equals("") || codigo3.getText().toString() == null){
                   def.add("*");
               }else{
                   def.add(codigo3.getText().toString());
               }
                // Whatever the last bank or card lookup stored, or null if none succeeded.
                def.add(codbankE);
                def.add(codigo5.getText().toString().trim());
                def.add(codigo6.getText().toString().trim());
                PasarDatos(def);
            }
        }

    }

    /**
     * The list travels as a Serializable extra under "detalle" with RESULT_OK, and finish() hands
     * control back to the caller.
     */
    public void PasarDatos(ArrayList<String> arrayList){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("detalle", arrayList);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * With an empty field, opens BancoActivity with coduso 2 as request 1, which onActivityResult
     * handles. Otherwise the uppercased text is matched against the trimmed NUMBANCO: a match
     * stores CODBANCO in codbankE and shows DESBANCO in the field, and no match clears the field
     * and leaves codbankE unchanged.
     */
    public void ConsultarBanco(EditText num){
        if (num.getText().toString().equals("")){
            Intent i = new Intent(this, BancoActivity.class);
            i.putExtra("coduso", 2);
            startActivityForResult(i, 1);
        } else {

            AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = admin.getWritableDatabase();

            String codigo = num.getText().toString().toUpperCase();

            //Realizo busqueda de datos que serán introducidos en el dispositivo
            Cursor fila = bd.rawQuery("SELECT CODBANCO, RTRIM(NUMBANCO), RTRIM(DESBANCO) from BANCO where RTRIM(NUMBANCO)=?", new String[]{codigo});
            if (fila.moveToFirst()){
                codbankE = fila.getString(0);
                num.setText(fila.getString(2));

            } else {
                num.setText("");
                Toast.makeText(this,"No existe Banco con el codigo ingresado",Toast.LENGTH_SHORT).show();
            }
            fila.close();
            bd.close();
        }
    }


    /**
     * Checks that the amount does not exceed the cheque's SALDOCHEQUE for company 1. codBanco may
     * be a numeric bank code or a description, and esNumero picks which column to match. With no
     * row the limit stays 0, so any positive amount fails. Example: a balance of 2000000 and
     * "1.500.000" typed gives 1500000, which passes, and a toast shows the remaining 500000.
     */
    public  boolean validarSaldoCheque(Context context, String codBanco, String numCheque, String importeIngresadoStr) {
        AjerureSQLite admin = new AjerureSQLite(context);
        SQLiteDatabase bd = admin.getReadableDatabase();
        double maxSaldo = 0;
        long inst;
        NumberFormat nf;

        try {
            // Dots are removed as thousand separators; any other non-digit, such as a comma, or an
            // empty string throws and ends in the catch.
            inst = Long.parseLong(importeIngresadoStr.replace(".", ""));

            Cursor cursor;
            if (esNumero(codBanco)) {
                cursor = bd.rawQuery("SELECT IFNULL(SALDOCHEQUE, 0) FROM CHEQUERECIBIDO WHERE CODBANCO = ? AND NUMCHEQUE = ? AND CODEMPRESA = 1", new String[]{codBanco, numCheque});
            } else {
                cursor = bd.rawQuery("SELECT IFNULL(CHR.SALDOCHEQUE, 0) FROM CHEQUERECIBIDO CHR JOIN BANCO B ON CHR.CODBANCO = B.CODBANCO WHERE B.DESBANCO = ? AND CHR.NUMCHEQUE = ? AND CHR.CODEMPRESA = 1", new String[]{codBanco, numCheque});
            }

            // Only the first matching row sets the limit.
            if (cursor.moveToFirst()) {
                maxSaldo = cursor.getDouble(0);
            }

            cursor.close();
            bd.close();

            if (inst > maxSaldo) {
                Toast.makeText(context, "importe mayor al saldo del cheque... Verifique!!!", Toast.LENGTH_SHORT).show();
                return false;
            }

            // Paraguayan Spanish number format with no fraction digits, used for the remaining
            // balance.
            nf = NumberFormat.getNumberInstance(new Locale("es", "PY"));
            nf.setMaximumFractionDigits(0);
        } catch (NumberFormatException e) {
            bd.close();
            Toast.makeText(context, "Importe no válido", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Reached only when the amount fits, so the remaining balance is zero or more.
        double saldoRestante = maxSaldo - inst;
        String saldoFormateado = nf.format(saldoRestante);
        Toast.makeText(context, "Saldo restante en el cheque padre: " + saldoFormateado, Toast.LENGTH_SHORT).show();
        return true; // retorna true si todo está bien
    }


    /**
     * Checks that a cheque with a positive balance exists for the number in che and the bank in
     * ban, then writes that balance into codigo4 whichever fields were passed. A numeric bank text
     * is matched against CODBANCO, any other text against DESBANCO after uppercasing. Example: a
     * balance of 2500000.0 is written as "2500000".
     */
    public boolean existeCheque(Context context, EditText che, EditText ban) {
        //Verificamos que el campo no esté vacío
        if (che.getText().toString().isEmpty() || ban.getText().toString().isEmpty()) {
            Toast.makeText(context, "Campos vacíos", Toast.LENGTH_SHORT).show();
            return false; // retorna false si algún campo está vacío
        }

        // Abrir la base de datos
        AjerureSQLite admin = new AjerureSQLite(context);
        SQLiteDatabase bd = admin.getWritableDatabase();

        // Obtener el número de cheque y descripción de banco
        String numche = che.getText().toString();
        String desban = ban.getText().toString().toUpperCase();

        // Realizar consulta
        Cursor fila;
        if (esNumero(desban)) {
            fila = bd.rawQuery("SELECT CHR.SALDOCHEQUE FROM CHEQUERECIBIDO CHR JOIN BANCO B ON CHR.CODBANCO = B.CODBANCO WHERE CHR.NUMCHEQUE = ? AND B.CODBANCO = ? AND CHR.SALDOCHEQUE > 0", new String[]{numche, desban});
        } else {
            fila = bd.rawQuery("SELECT CHR.SALDOCHEQUE FROM CHEQUERECIBIDO CHR JOIN BANCO B ON CHR.CODBANCO = B.CODBANCO WHERE CHR.NUMCHEQUE = ? AND B.DESBANCO = ? AND CHR.SALDOCHEQUE > 0", new String[]{numche, desban});
        }

        // Verificar si la consulta devolvió resultados
        boolean esValido = false; // Asumimos que el cheque no es válido
        if (fila.moveToFirst()) {
            double saldoCheque = fila.getDouble(0);
            esValido = true; // Cheque válido y con saldo disponible
            codigo4.setText(String.format(Locale.US, "%.0f", saldoCheque)); // Establecer el saldo en el campo codigo4
        } else {
            Toast.makeText(context, "Cheque no válido o sin saldo", Toast.LENGTH_SHORT).show();
        }

        // Cerrar cursor y base de datos
        fila.close();
        bd.close();

        return esValido; // Retorna si el cheque es válido o no
    }


    /**
     * True for text that Double.parseDouble accepts, so "12" and "1.5" count as numbers and
     * "BANCO" does not; null or empty gives false.
     */
    public static boolean esNumero(String cod_banco) {
        if (cod_banco == null || cod_banco.isEmpty()) {
            return false;
        } else {
            try {
                Double.parseDouble(cod_banco);
                return true; // cod_banco es numérico
            } catch (NumberFormatException e) {
                return false; // cod_banco no es numérico
            }
        }
    }


    /**
     * Follows the same pattern as ConsultarBanco for card types: an empty field opens
     * TipoTarjetaActivity as request 2. Otherwise NUMTIPOTARJE is matched without uppercasing,
     * CODTARJETA goes into codbankE and the description into codigo1.
     */
    public void ConsultarTT(){
        if (codigo1.getText().toString().equals("")){

            Intent i = new Intent(this, TipoTarjetaActivity.class);
            i.putExtra("coduso", 2);
            startActivityForResult(i, 2);}
        else{

            AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = admin.getWritableDatabase();

            String codigo = codigo1.getText().toString();
            //Realizo busqueda de datos que serán introducidos en el dispositivo
            Cursor fila = bd.rawQuery("SELECT CODTARJETA, RTRIM(NUMTIPOTARJE), RTRIM(DESTARJETA) from TIPOTARJETA where RTRIM(NUMTIPOTARJE)=?", new String[]{codigo});
            if (fila.moveToFirst()){
                codbankE = fila.getString(0);
                codigo1.setText(fila.getString(2));
            }else{
                codigo1.setText("");
                Toast.makeText(this,"No existe el Tipo de Tarjeta con el codigo ingresado",Toast.LENGTH_SHORT).show();}
            fila.close();
            bd.close();
        }
    }

    /**
     * Unlike the bank and card lookups, an empty field does nothing here; the picker opens only
     * from mostrarLibrador. On a match codigo1 keeps the typed number and the description goes to
     * deslibrador.
     */
    public void ConsultarLibrador(){

        //Consulta para el librador (cheque diferido)
        if (!codigo1.getText().toString().equals("")){
            AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
            SQLiteDatabase bd = admin.getWritableDatabase();

            String codigo = codigo1.getText().toString();
            //Realizo busqueda de datos que serán introducidos en el dispositivo
            Cursor fila = bd.rawQuery("SELECT CODLIBRADOR, RTRIM(NUMLIBRADOR), RTRIM(DESLIBRADOR) from LIBRADOR where RTRIM(NUMLIBRADOR)=?", new String[]{codigo});
            if (fila.moveToFirst()){
                codLib = fila.getString(0);
                deslibrador.setText(fila.getString(2));
            }else{
                codigo1.setText("");
                Toast.makeText(this,"No existe el Librador con el codigo ingresado",Toast.LENGTH_SHORT).show();}
            fila.close();
            bd.close();
        }
    }

    /**
     * Asks for confirmation, then finishes with RESULT_OK and no "detalle" extra, unlike
     * PasarDatos. The dialog cannot be dismissed without choosing an answer.
     */
    public void atras(View view){

        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setTitle("Importante");
        dialogo1.setMessage("¿ Desea Cancelar?");
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {

                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });
        dialogo1.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {

                dialogo1.cancel();
            }
        });
        dialogo1.show();


    }

    /**
     * Accepts only text with the day at positions 0-1, the month at 3-4 and the year from 6 on;
     * the characters at 2 and 5 are not checked. Non-lenient parsing rejects impossible days such
     * as 31 in month 02. Text shorter than six characters throws StringIndexOutOfBoundsException
     * and yields false.
     */
    public boolean validarFecha(String fecha) {
        boolean correcto = false;
        try{
            // Any space fails, including trailing padding.
            if (fecha.contains(" ")){
                return false;
            }
            String dia = fecha.substring(0, 2);
            String mes = fecha.substring(3, 5);
            String anio = fecha.substring(6, fecha.length());

            SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy");
            formatoFecha.setLenient(false);
            Date parsedDate = formatoFecha.parse(dia + "/" + mes + "/" + anio);
            correcto = true;

        } catch (ParseException | StringIndexOutOfBoundsException e) {
            // fecha con formato incorrecto o demasiado corta
        }
        return correcto;
    }


    /**
     * Opens LibradorActivity with coduso 2 as request 3; onActivityResult puts the choice in
     * codigo1 and looks it up with ConsultarLibrador.
     */
    public void mostrarLibrador(View view){
        Intent i = new Intent(this, LibradorActivity.class);
        i.putExtra("coduso", 2);
        startActivityForResult(i, 3);
    }


    /**
     * The back key shows the same confirmation as atras instead of leaving at once.
     */
    public void onBackPressed() {
        AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setTitle("Importante");
        dialogo1.setMessage("¿ Desea Cancelar?");
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo1, int id) {

                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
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
