/*
 * Builds the receipt as one block of text from the local database and shows it in a single
 * TextView. CONFIGURACION supplies the company heading. Three queries then read the same
 * CODCOBRANZA: the COBRANZAS heading, its payment forms, and the FACTURAAFECTADA invoices. Every
 * amount passes through importe before it is appended.
 */
package com.valvinix.ajerureCobranzaFify;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the saved receipt of one CODCOBRANZA: company, number, date, client, cobrador, each payment
 * form with its amount, the invoices paid, total and change.
 */
public class Impresion extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impresion);
        // The code is wrapped in an array once so that the same value serves as the selection
        // argument of all three queries.
        String[] codcobranza = {getIntent().getStringExtra("codcobranza")};
        StringBuilder recibo = new StringBuilder();
        // These keep "0" when no COBRANZAS row matches, so importe still receives a number.
        String total = "0", vuelto = "0";

        AjerureSQLite admin = new AjerureSQLite(getApplicationContext());
        SQLiteDatabase bd = admin.getReadableDatabase();
        Cursor fila = bd.rawQuery("SELECT RTRIM(DESEMPRESA), RTRIM(RUCCONTRIBUYENTE), RTRIM(DIRECCION) FROM CONFIGURACION", null);
        // With no CONFIGURACION row the company heading is left out and the receipt starts at its
        // number.
        if (fila.moveToFirst()) {
            recibo.append(fila.getString(0)).append("\nRUC: ").append(fila.getString(1)).append("\n").append(fila.getString(2)).append("\n\n");
        }
        fila.close();
        fila = bd.rawQuery("SELECT RTRIM(C.NUMCOMPROBANTE), C.FECHACOBRO, TRIM(RTRIM(CL.NOMBRE) || ' ' || RTRIM(IFNULL(CL.APELLIDO, ''))), " +
                "RTRIM(CO.DESCOBRADOR), C.IMPORTERECIBO, C.VUELTOMR FROM COBRANZAS C LEFT JOIN CLIENTES CL ON CL.CODCLIENTE = C.CODCLIENTE " +
                "LEFT JOIN COBRADOR CO ON CO.CODCOBRADOR = C.CODCOBRADOR WHERE C.CODCOBRANZA = ?", codcobranza);
        // Only the first matching COBRANZAS row feeds the heading, total and change. The LEFT
        // JOINs keep that row even when its client or cobrador is missing.
        if (fila.moveToFirst()) {
            recibo.append("RECIBO Nº ").append(fila.getString(0)).append("\nFecha: ").append(fila.getString(1))
                    .append("\nCliente: ").append(fila.getString(2)).append("\nCobrador: ").append(fila.getString(3)).append("\n");
            total = fila.getString(4);
            vuelto = fila.getString(5);
        }
        fila.close();
        recibo.append("\nFORMAS DE COBRO\n");
        fila = bd.rawQuery("SELECT RTRIM(T.DESFORCOBRO), C.IMPORTECOBRO FROM COBRANZAS C " +
                "LEFT JOIN TIPOFORMACOBRO T ON T.CODFORCOBRO = C.CODFORCOBRO WHERE C.CODCOBRANZA = ?", codcobranza);
        // One line is printed for each COBRANZAS row with this code, giving its payment form and
        // amount.
        while (fila.moveToNext()) {
            recibo.append(fila.getString(0)).append(": ").append(importe(fila.getString(1))).append("\n");
        }
        fila.close();
        recibo.append("\nFACTURAS\n");
        fila = bd.rawQuery("SELECT RTRIM(V.NUMVENTA), F.CODNUMEROCUOTA, F.IMPORTE FROM FACTURAAFECTADA F " +
                "LEFT JOIN VENTAS V ON V.CODVENTA = F.CODVENTA WHERE F.CODCOBRANZA = ?", codcobranza);
        while (fila.moveToNext()) {
            recibo.append("Factura ").append(fila.getString(0)).append(" cuota ").append(fila.getString(1))
                    .append(": ").append(importe(fila.getString(2))).append("\n");
        }
        fila.close();
        bd.close();
        recibo.append("\nTOTAL: ").append(importe(total)).append("\nVUELTO: ").append(importe(vuelto)).append("\n");
        ((TextView) findViewById(R.id.recibo)).setText(recibo.toString());
    }

    /**
     * Parses the stored value as a double and hands it to HistorialVentas_Detalle.ponerPuntos for
     * display; a non-numeric value throws NumberFormatException.
     */
    private static String importe(String valor) {
        return HistorialVentas_Detalle.ponerPuntos(Double.parseDouble(valor));
    }
}
