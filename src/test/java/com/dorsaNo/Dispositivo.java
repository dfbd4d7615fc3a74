package com.dorsaNo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The device's part, for the tests and the start: Play services, an account, the user's answers, waiting on the app. */
class Dispositivo {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void preparar(String correo, boolean playServices) throws Exception {
        backend.Backend.iniciar();
        if (playServices) {
            PackageInfo gms = new PackageInfo();
            gms.packageName = "com.google.android.gms";
            shadowOf(app().getPackageManager()).installPackage(gms);
        }
        shadowOf(AccountManager.get(app())).addAccount(new Account(correo, "com.google"));
    }

    /** Runs the main looper, its clock going with real time, until the condition holds; fails after 30 s. */
    static void esperar(BooleanSupplier condicion) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condicion.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("condición no cumplida en 30 s");
    }

    /**
     * Waits for the app to start an activity, allowing every permission that the current one asks for
     * meanwhile, and returns the intent.
     */
    static Intent siguiente(final Activity actual) throws InterruptedException {
        final Intent[] intent = new Intent[1];
        final ShadowActivity.PermissionsRequest[] atendido = new ShadowActivity.PermissionsRequest[1];
        esperar(() -> {
            ShadowActivity.PermissionsRequest pedido = shadowOf(actual).getLastRequestedPermission();
            if (pedido != null && pedido != atendido[0]) {
                atendido[0] = pedido;
                shadowOf(app()).grantPermissions(pedido.requestedPermissions);
                actual.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[pedido.requestedPermissions.length]);
            }
            intent[0] = shadowOf(app()).getNextStartedActivity();
            return intent[0] != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent[0].getAction());
        });
        return intent[0];
    }

    /** Opens the activity that the intent names, as the system does. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> abrir(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    /** The main screen of a registered user, as SplashActivity leaves it. */
    static ActivityController<MainActivity> abrirMain(String registrado) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        DBDataSource db = new DBDataSource(app());
        db.open();
        db.createConfiguracion("registrado", registrado);
        db.close();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** A location fix from the GPS, as the device gives it. */
    static void ubicar(double latitud, double longitud) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitud);
        location.setLongitude(longitud);
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /** The message of the dialog shown last, or "". */
    static String mensaje() {
        AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        CharSequence mensaje = dialogo == null ? null : shadowOf(dialogo).getMessage();
        return mensaje == null ? "" : mensaje.toString();
    }

    /** Taps a button of the dialog shown last; the dialog hands the click on through the main looper. */
    static void pulsar(int boton) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row as the list does. */
    static void tocar(ListView list, int posicion) {
        list.performItemClick(null, posicion, list.getAdapter().getItemId(posicion));
    }

    /** A call to the backend stand-in, as the dispatcher's side or a check makes it. */
    static String backend(String ruta, String cuerpo) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL("https://www.backend.example" + ruta).openConnection();
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write(cuerpo.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = con.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Registers a user on the stand-in as Registro does, and returns its id. */
    static String registrar(String correo, String nombre, String celular) throws Exception {
        return backend("/taxis/registro/ingreso_usuarioapp/", "ca_email=" + correo + "&ca_nombre=" + nombre + "&ca_celular=" + celular).substring(3);
    }
}
