/*
 * A serial-activation dialog at login refuses an empty code and a code that is in the server's
 * table alike, and the app stays unactivated.
 */
package com.valvinix.ajerureCobranzaFify;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.valvinix.ajerureCobranzaFify.Prueba.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SerialTest {

    @Test
    public void elServidorDeLicenciasRechazaTodoCodigo() throws Exception {
        iniciar(LoginActivity.class, null);
        // This row holds the very code typed below. Driver.fnLeeClave never reads a key, so the
        // row never matches and the dialog answers "no existe".
        servidor("SERIALES").execute("INSERT INTO AJERURESERIALES (CODIGOSERIAL, NUMSERIAL, ESTADO) VALUES (1, CAST('ABC-123' AS VARBINARY(8000)), 0)");
        LoginActivity login = iniciar(LoginActivity.class, null);
        Dialog serial = ShadowDialog.getLatestDialog();

        serial.findViewById(R.id.buttonaceptar).performClick();
        assertEquals("Ingrese un codigo serial", ShadowToast.getTextOfLatestToast());
        ((EditText) serial.findViewById(R.id.serial_input)).setText("ABC-123");
        serial.findViewById(R.id.buttonaceptar).performClick();
        assertEquals("El codigo serial no existe", ShadowToast.getTextOfLatestToast());

        // The dialog stays open, and neither bandserial nor ACTIVADO_SERIAL changes from 0.
        assertTrue(serial.isShowing());
        assertEquals(0, login.bandserial);
        assertEquals("0", valor("SELECT ACTIVADO_SERIAL FROM CONFIGURACION"));
    }
}
