/*
 * Checks that the configuration dialog saves its fields into CONFIGURACION, and that a new
 * LoginActivity start passes the saved server values to MainActivity's connection. A MainActivity
 * made with new is used only to call ConexionBD and read CONEX.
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
public class MainActivityTest {

    @Test
    public void laConfiguracionSeGuardaYUnNuevoInicioLaEntregaALaConexion() {
        loginActivado();
        MainActivity menu = entrar();
        MainActivity conexion = new MainActivity();
        conexion.ConexionBD();
        // CONEX stays 0 with the configuration as first set.
        assertEquals(0, conexion.CONEX);

        menu.Configuracion(null);
        Dialog config = ShadowDialog.getLatestDialog();
        // The dialog opens with the stored IP.
        assertEquals("203.0.113.10", ((EditText) config.findViewById(R.id.direccionip)).getText().toString());
        int[] campos = {R.id.numcobrador, R.id.codigosucursal, R.id.direccionip, R.id.instanciasql, R.id.usuariosql, R.id.passsql};
        String[] valores = {"15", "3", "127.0.0.1", "CONFIGURADA", "cobros", "clave"};
        for (int n = 0; n < campos.length; n++) {
            ((EditText) config.findViewById(campos[n])).setText(valores[n]);
        }
        // Saving writes each field into CONFIGURACION and closes the dialog.
        config.findViewById(R.id.buttonguardar).performClick();
        assertEquals("Configuración guardada", ShadowToast.getTextOfLatestToast());
        assertFalse(config.isShowing());
        assertEquals("15", valor("SELECT NUMCOBRADOR FROM CONFIGURACION"));
        assertEquals("3", valor("SELECT CODIGOSUCURSAL FROM CONFIGURACION"));
        assertEquals("127.0.0.1", valor("SELECT DIRECCIONIP FROM CONFIGURACION"));
        assertEquals("cobros", valor("SELECT USUARIOSQL FROM CONFIGURACION"));

        // A new process starts without the server values, and the login hands them on again.
        conexion.setIp(null);
        iniciar(LoginActivity.class, null);
        conexion.ConexionBD();
        // After clearing the IP, only the new login start can have supplied the values that make
        // the connection succeed.
        assertEquals(1, conexion.CONEX);
    }
}
