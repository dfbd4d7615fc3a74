/*
 * Drives the sign-up screen through three cases. A valid sign-up's first send fails while the
 * backend is stopped, and its retry returns to the splash screen with the user's id saved. The
 * form's checks report their errors in a fixed order, and nothing reaches the backend.
 * splitTotokens keeps only the pieces that a delimiter closes.
 */
package com.dorsaNo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(Anfitrion.class)
public class RegistroTest {

    /**
     * Every call sets all five inputs before tapping sign-up, so each attempt replaces the
     * previous values rather than adding to them.
     */
    private static Registro llenar(Registro registro, String nombre, String correo, String celular, boolean tof, boolean tofCorreo) {
        ((EditText) registro.findViewById(R.id.input_name)).setText(nombre);
        ((EditText) registro.findViewById(R.id.input_email)).setText(correo);
        ((EditText) registro.findViewById(R.id.input_phone)).setText(celular);
        ((CheckBox) registro.findViewById(R.id.cb_tof)).setChecked(tof);
        ((CheckBox) registro.findViewById(R.id.cb_tof_correo)).setChecked(tofCorreo);
        registro.findViewById(R.id.btn_signup).performClick();
        return registro;
    }

    @Test
    public void registroValidoGuardaElIdYVuelveASplash() throws Exception {
        Dispositivo.preparar("registro@correo.example", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Registro registro = Dispositivo.<Registro>abrir(Dispositivo.siguiente(splash)).get();
        // Stopping the backend before submitting makes the first send fail with the send-error
        // message.
        backend.Backend.detener();
        llenar(registro, "Luis", "registro@correo.example", "3109876543", true, true);
        Dispositivo.esperar(() -> Dispositivo.mensaje().equals("Error en el envío"));
        // Restarting gives an empty backend, so the retry below registers the user afresh.
        backend.Backend.iniciar();
        // After the failed send the button must be enabled again, or the retry click below could
        // not go through.
        assertTrue(registro.findViewById(R.id.btn_signup).isEnabled());
        registro.findViewById(R.id.btn_signup).performClick();
        assertEquals(SplashActivity.class.getName(), Dispositivo.siguiente(registro).getComponent().getClassName());
        String id = Dispositivo.registrar("registro@correo.example", "", "");
        // The id the backend holds for this email must equal the splash datasource's "registrado"
        // setting.
        assertEquals(id, SplashActivity.datasource.getConfiguracion("registrado"));
    }

    @Test
    public void lasRevisionesVanEnOrdenYNoEnvianNada() throws Exception {
        Dispositivo.preparar("x@correo.example", true);
        Registro registro = Robolectric.buildActivity(Registro.class).setup().get();
        registro.findViewById(R.id.tv_tof).performClick();
        assertEquals("http://www.policy-site.example/politica_privacidad.php?code=dorsa",
                shadowOf(registro).getNextStartedActivity().getDataString());
        // Each step corrects only the first bad field, so the messages show the order of the
        // checks: filled fields, then email, then phone, then the checkboxes.
        llenar(registro, "", "malo", "123", false, false);
        assertEquals("Campos Incompletos", Dispositivo.mensaje());
        llenar(registro, "Eva", "malo", "123", false, false);
        assertEquals("Email incorrecto", Dispositivo.mensaje());
        llenar(registro, "Eva", "eva@correo.example", "123", false, false);
        assertEquals("Número celular incorrecto", Dispositivo.mensaje());
        llenar(registro, "Eva", "eva@correo.example", "3001112233", false, true);
        assertEquals("Términos y Condiciones sin aceptar", Dispositivo.mensaje());
        // The same message appears with the terms box ticked and the other one not, so both boxes
        // must be ticked.
        llenar(registro, "Eva", "eva@correo.example", "3001112233", true, false);
        assertEquals("Términos y Condiciones sin aceptar", Dispositivo.mensaje());
        // The pause gives any stray send time to arrive; an empty cliente_tc shows that the
        // backend holds no user for this email.
        Thread.sleep(500);
        assertEquals("{\"comando\":\"72\",\"cliente_tc\":[]}",
                Dispositivo.backend("/pagosApp/App_usuario/revisa_ingreso_usuarioapp", "ca_email=eva@correo.example"));
    }

    /**
     * Only text followed by the delimiter becomes a token: "72|15|" gives 72 and 15, "72|15" drops
     * the trailing 15, and "72" alone gives an empty array.
     */
    @Test
    public void splitTotokensDejaFueraLoQueSigueAlUltimoDelimitador() {
        assertArrayEquals(new String[]{"72", "15"}, Registro.splitTotokens("72|15|", "|"));
        assertArrayEquals(new String[]{"72"}, Registro.splitTotokens("72|15", "|"));
        assertArrayEquals(new String[]{}, Registro.splitTotokens("72", "|"));
    }
}
