/*
 * Finds the launcher activity through the package manager and drives it to the resumed state. It
 * then walks that activity's view tree, and the tree of any dialog shown on top, printing fields,
 * buttons and texts. The same decor views are drawn into one bitmap, with the dialog centred over
 * a darkened screen, and the bitmap is written out as a PNG.
 */
package com.valvinix.ajerureCobranzaFify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app as a phone would: the manifest's launcher activity, under Robolectric. It prints
 * what the first screen shows and saves a picture of it in target/arranque.png. It is not part of
 * the test suite (its name does not end in Test); run it with: mvn -q test -Dtest=Arranque
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Arranque {

    @Test
    public void iniciar() throws Exception {
        String paquete = RuntimeEnvironment.getApplication().getPackageName();
        // This is the same intent a launcher would send, so changing the manifest's launcher
        // changes which screen starts.
        Intent inicio = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(paquete);
        Class<? extends Activity> clase = Class.forName(inicio.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so its window is
        // attached and shown.
        Activity pantalla = Robolectric.buildActivity(clase, inicio).setup().get();
        Prueba.idle();

        System.out.println("== " + clase.getSimpleName() + " (" + pantalla.getTitle() + ")");
        View ventana = pantalla.getWindow().getDecorView();
        mostrar(ventana);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        // A dialog is printed and drawn only while it is still showing; a dismissed one is
        // ignored.
        View vistaDialogo = dialogo != null && dialogo.isShowing() ? dialogo.getWindow().getDecorView() : null;
        if (vistaDialogo != null) {
            System.out.println("== diálogo sobre la pantalla");
            mostrar(vistaDialogo);
        }

        Bitmap imagen = Bitmap.createBitmap(ventana.getWidth(), ventana.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas lienzo = new Canvas(imagen);
        ventana.draw(lienzo);
        if (vistaDialogo != null) {
            // Black at alpha 120 of 255 dims the screen beneath the dialog.
            lienzo.drawARGB(120, 0, 0, 0);
            // This centres the dialog: a 720-pixel-wide window and a 600-pixel-wide dialog give a
            // left offset of (720 - 600) / 2 = 60.
            lienzo.translate((ventana.getWidth() - vistaDialogo.getWidth()) / 2f, (ventana.getHeight() - vistaDialogo.getHeight()) / 2f);
            vistaDialogo.draw(lienzo);
        }
        // The path is relative to the working directory, so a target folder must already exist
        // there.
        try (FileOutputStream png = new FileOutputStream("target/arranque.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("== imagen: target/arranque.png");
    }

    private static void mostrar(View v) {
        // Returning here also skips every child of a hidden view.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and Button both extend TextView, so they are tested first; otherwise they would
        // print as plain text.
        if (v instanceof EditText) {
            System.out.println("[campo " + v.getResources().getResourceEntryName(v.getId()) + ": " + ((EditText) v).getText() + "]");
        } else if (v instanceof Button) {
            System.out.println("[botón " + ((Button) v).getText() + "]");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                mostrar(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
