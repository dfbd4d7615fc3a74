/*
 * Checks the profile screen opened from the main menu. It first expects the registered user's
 * name, email and phone to land in the default shared preferences. It then changes the phone
 * preference and expects the backend's stored profile to show the new number while keeping the
 * name.
 */
package com.dorsaNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Anfitrion.class)
public class PerfilTest {

    @Test
    public void cargaElPerfilYEnviaCadaCambio() throws Exception {
        Dispositivo.preparar("perfil@correo.example", true);
        String id = Dispositivo.registrar("perfil@correo.example", "Marta", "3005556677");
        MainActivity main = Dispositivo.abrirMain(id).get();
        shadowOf(main).clickMenuItem(MainActivity.MENU_PERFIL);
        Dispositivo.abrir(shadowOf(main).getNextStartedActivity());

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Dispositivo.app());
        // Polled rather than read at once, since the profile values may arrive after the activity
        // opens; the email and phone are read only once the name is there.
        Dispositivo.esperar(() -> "Marta".equals(prefs.getString("ca_nombre", null)));
        assertEquals("perfil@correo.example", prefs.getString("ca_email", null));
        assertEquals("3005556677", prefs.getString("ca_celular", null));

        prefs.edit().putString("ca_celular", "3119990000").apply();
        Dispositivo.esperar(() -> {
            try {
                // The backend call declares checked exceptions, so the lambda rethrows any failure
                // as an AssertionError, which fails the test.
                return Dispositivo.backend("/pagosApp/App_usuario/get_perfil", "ca_id=" + id).contains("3119990000");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The name must survive the phone change, so sending one changed preference is expected to
        // leave the other fields as they were.
        assertTrue(Dispositivo.backend("/pagosApp/App_usuario/get_perfil", "ca_id=" + id).contains("\"ca_nombre\":\"Marta\""));
    }
}
