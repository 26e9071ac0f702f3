/*
 * Checks the login screen. A first start creates the database and asks for the serial. With a
 * licence set and a known cobrador, login goes to the menu. An unknown or empty cobrador code
 * opens CobradoresActivity, whose pick is returned to the login. Missing or wrong fields give
 * their own toast and start nothing.
 */
package com.valvinix.ajerureCobranzaFify;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.valvinix.ajerureCobranzaFify.Prueba.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void primerInicioCreaLaBaseYPideElSerial() {
        // No database exists yet, so this start creates it with its defaults: serial not activated
        // and instance EMPRESA.
        iniciar(LoginActivity.class, null);
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("AjerureDB").exists());
        assertEquals("0", valor("SELECT ACTIVADO_SERIAL FROM CONFIGURACION WHERE CODCONFIGURACION = 1"));
        assertEquals("EMPRESA", valor("SELECT INSTANCIASQL FROM CONFIGURACION"));
        Dialog serial = ShadowDialog.getLatestDialog();
        assertTrue(serial.isShowing());
        assertNotNull(serial.findViewById(R.id.serial_input));
    }

    @Test
    public void usuarioConfiguradoConSuCobradorEntraAlMenu() {
        LoginActivity login = loginActivado();
        // bandserial reads 1 once ACTIVADO_SERIAL has been set before this second start.
        assertEquals(1, login.bandserial);
        escribir(login, R.id.user, "admin");
        escribir(login, R.id.pass, "admin");
        escribir(login, R.id.codcob, "15");
        // Enter on the cobrador code resolves number 15 to its name and, with user and password
        // filled, logs straight in.
        enter(login, R.id.codcob);

        assertEquals("JUAN PEREZ", ((TextView) login.findViewById(R.id.nomcob)).getText().toString());
        Intent menu = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("15 - JUAN PEREZ", menu.getStringExtra("user"));
        assertEquals("15", menu.getStringExtra("coduser"));
        // The login finishes itself, so it is not left under the menu.
        assertTrue(login.isFinishing());
    }

    @Test
    public void cobradorDesconocidoOVacioAbreElSelector() {
        LoginActivity login = loginActivado();
        escribir(login, R.id.codcob, "99");
        enter(login, R.id.codcob);
        assertEquals("No existe Cobrador con el codigo ingresado", ShadowToast.getTextOfLatestToast());
        // peek leaves the intent queued, so siguiente can still consume it to build the picker.
        // coduso 2 is the value the login sends.
        Intent pedido = shadowOf(login).peekNextStartedActivityForResult().intent;
        assertEquals(2, pedido.getIntExtra("coduso", 0));
        CobradoresActivity cobradores = siguiente(login, CobradoresActivity.class);
        clic(cobradores, R.id.ListViewLibrador, 0);
        assertTrue(cobradores.isFinishing());
        // The result is handed back by hand, using the request intent the login sent.
        shadowOf(login).receiveResult(pedido, shadowOf(cobradores).getResultCode(), shadowOf(cobradores).getResultIntent());
        assertEquals("15", ((TextView) login.findViewById(R.id.codcob)).getText().toString());
        assertEquals("JUAN PEREZ", ((TextView) login.findViewById(R.id.nomcob)).getText().toString());

        // An empty code also opens the picker through Busqueda.
        escribir(login, R.id.codcob, "");
        login.Busqueda(null);
        assertEquals(CobradoresActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void camposVaciosYDatosErroneosDanSuMensaje() {
        LoginActivity login = loginActivado();
        escribir(login, R.id.user, "admin");
        escribir(login, R.id.pass, "admin");
        // The cobrador code is still empty, which gives the empty-parameters toast.
        login.Ingresar(null);
        assertEquals("Hay parametros vacios", ShadowToast.getTextOfLatestToast());

        escribir(login, R.id.codcob, "15");
        // Busqueda on code 15 resolves the cobrador first, so the cases below fail only on user or
        // password.
        login.Busqueda(null);
        String[][] casos = {{"", "admin", "Ingrese Usuario"}, {"otro", "admin", "Usuario Incorrecto"},
                {"admin", "", "Ingrese contraseña"}, {"admin", "999", "Contraseña Incorrecta"}, {"prueba", "123", "Usuario Incorrecto"}};
        for (String[] caso : casos) {
            escribir(login, R.id.user, caso[0]);
            escribir(login, R.id.pass, caso[1]);
            login.Ingresar(null);
            assertEquals(caso[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the failed attempts started another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
