package com.dorsaNo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, not a test: starts the backend stand-in, does the device's part (an account e-mail,
 * Play services installed, location on, a user who allows the permission requests) and launches the
 * manifest's launcher under Robolectric. It prints each screen reached with its visible texts and saves
 * a PNG of the last one as target/pantalla.png.
 * mvn test -Dtest=Inicio [-Dcorreo=usuario@correo.example]
 */
@RunWith(Anfitrion.class)
public class Inicio {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void iniciar() throws Exception {
        Dispositivo.preparar(System.getProperty("correo", "usuario@correo.example"), true);
        Activity pantalla = Dispositivo.abrir(Dispositivo.app().getPackageManager().getLaunchIntentForPackage("com.dorsaNo")).get();
        mostrar(pantalla);
        while (pantalla instanceof SplashActivity) {
            pantalla = Dispositivo.abrir(Dispositivo.siguiente(pantalla)).get();
            mostrar(pantalla);
        }
        View decor = pantalla.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/pantalla.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: target/pantalla.png");
    }

    private static void mostrar(Activity pantalla) {
        System.out.println("== " + pantalla.getClass().getSimpleName());
        textos(pantalla.getWindow().getDecorView());
    }

    private static void textos(View vista) {
        if (!vista.isShown()) return;
        if (vista instanceof EditText) {
            EditText campo = (EditText) vista;
            System.out.println("   [" + campo.getHint() + ": " + campo.getText() + "]");
        } else if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            System.out.println("   " + ((TextView) vista).getText());
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) textos(((ViewGroup) vista).getChildAt(i));
        }
    }
}
