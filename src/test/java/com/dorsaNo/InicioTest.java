/*
 * Runs SplashActivity under Robolectric, with an account and, in most cases, Play services
 * prepared through Dispositivo, and checks the screen it leads to. An unknown e-mail leads to
 * Registro. A registered e-mail stores the user's id, name and phone in configuracion and opens
 * MainActivity. With no network, an error dialog offers a retry. After that, a location-off dialog
 * sends the user to the settings, and the splash continues on return. Without Play services, only
 * the store is opened.
 */
package com.dorsaNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(Anfitrion.class)
public class InicioTest {

    @Test
    public void correoDesconocidoLlevaARegistro() throws Exception {
        Dispositivo.preparar("nuevo@correo.example", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // siguiente grants whatever permissions the splash asks for while it waits for the next
        // screen.
        assertEquals(Registro.class.getName(), Dispositivo.siguiente(splash).getComponent().getClassName());
    }

    @Test
    public void correoRegistradoGuardaElUsuarioYAbreMainActivity() throws Exception {
        Dispositivo.preparar("conocido@correo.example", true);
        // The user exists on the backend before the splash asks about it.
        String id = Dispositivo.registrar("conocido@correo.example", "Ana", "3001234567");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), Dispositivo.siguiente(splash).getComponent().getClassName());
        DBDataSource db = new DBDataSource(Dispositivo.app());
        db.open();
        // The splash saves the id under "registrado", and the name and phone under their own keys.
        assertEquals(id, db.getConfiguracion("registrado"));
        assertEquals("Ana", db.getConfiguracion("ca_nombre"));
        assertEquals("3001234567", db.getConfiguracion("ca_celular"));
    }

    @Test
    public void sinRedAvisaYReintentaYSinUbicacionSigueAlVolverDeLosAjustes() throws Exception {
        Dispositivo.preparar("gps@correo.example", true);
        // The backend is stopped so the splash's first request fails.
        backend.Backend.detener();
        // An empty list of allowed providers means location is turned off.
        Settings.Secure.putString(Dispositivo.app().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "");
        // These permissions are granted beforehand, so no permission request interrupts the
        // dialogs.
        shadowOf(Dispositivo.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.GET_ACCOUNTS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dispositivo.esperar(() -> Dispositivo.mensaje().equals("Error en el envío"));
        backend.Backend.iniciar();
        // The user is registered before the retry, so the retried request finds it.
        Dispositivo.registrar("gps@correo.example", "Gio", "3001234567");
        // The positive button on the error dialog repeats the request.
        Dispositivo.pulsar(DialogInterface.BUTTON_POSITIVE);
        Dispositivo.esperar(() -> Dispositivo.mensaje().startsWith("Para detectar su ubicación"));
        Dispositivo.pulsar(DialogInterface.BUTTON_POSITIVE);
        Intent ajustes = shadowOf(splash).getNextStartedActivity();
        Settings.Secure.putString(Dispositivo.app().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps");
        // The result is RESULT_CANCELED, yet the splash still moves on, because location is now
        // allowed.
        shadowOf(splash).receiveResult(ajustes, Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sinPlayServicesAbreLaTiendaYNadaMas() throws Exception {
        Dispositivo.preparar("otro@correo.example", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent tienda = Dispositivo.siguiente(splash);
        assertEquals(Intent.ACTION_VIEW, tienda.getAction());
        assertEquals("market://details?id=com.google.android.gms", tienda.getDataString());
        // The wait gives anything already queued time to run before the test checks that nothing
        // else happened.
        Thread.sleep(1000);
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertNull(shadowOf(Dispositivo.app()).getNextStartedActivity());
    }
}
