/*
 * Follows a taxi request from MainActivity's button through the states a dispatcher causes. The
 * dispatcher side is played by posting asignar, liberar or finalizar to the backend. Checks read
 * the static state that the pollers update: btnLlega, btnConductor, map markers, the stored
 * records, the SERVICIO_ESTADO preference and v_instancias. Every test finalizes its services, and
 * @After waits until no poller is left, so each test starts without leftover polling.
 */
package com.dorsaNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(Anfitrion.class)
public class PedidoTest {

    private ActivityController<MainActivity> main;

    @Before
    public void abrirMain() throws Exception {
        Dispositivo.preparar("pedido@correo.example", true);
        // The user is registered first, and abrirMain stores the returned id as "registrado".
        main = Dispositivo.abrirMain(Dispositivo.registrar("pedido@correo.example", "Rosa", "3204445566"));
        // A GPS fix is given so requests carry nonzero coordinates.
        Dispositivo.ubicar(4.6097, -74.0817);
    }

    @After
    public void esperarFinDeConsultas() throws Exception {
        // v_instancias falls to 0 only after every poller started by the test has ended.
        Dispositivo.esperar(() -> MainActivity.v_instancias == 0);
    }

    /** Asks for a taxi from the main screen and waits until the poller shows "Buscando"; returns the service id. */
    private String pedir(String direccion) throws Exception {
        MainActivity.txtDireccion.setText(direccion);
        main.get().findViewById(R.id.btnPedir).performClick();
        // btnLlega becomes visible once the poller has a service id in MainActivity.ids, so ids is
        // read only after this wait.
        Dispositivo.esperar(() -> MainActivity.btnLlega.getVisibility() == View.VISIBLE);
        assertTrue(MainActivity.btnLlega.getText().toString().startsWith("Buscando"));
        return MainActivity.ids;
    }

    private static String despacho(String accion, String idsrv) throws Exception {
        // Every dispatcher action uses the same plate, position and driver.
        return Dispositivo.backend("/despacho/" + accion, "idsrv=" + idsrv + "&placa=ABC123&latitud=4.6110&longitud=-74.0817&conductor=Juan&celular=3001234567");
    }

    /**
     * Each child of mapView is read as a TextView, and the first whose text starts with the title
     * is returned.
     */
    private static TextView marcador(String titulo) {
        for (int i = 0; i < MainActivity.mapView.getChildCount(); i++) {
            TextView vista = (TextView) MainActivity.mapView.getChildAt(i);
            if (vista.getText().toString().startsWith(titulo)) return vista;
        }
        return null;
    }

    @Test
    public void pedirYSeguirUnTaxiHastaElFin() throws Exception {
        String idsrv = pedir("Calle 26 # 13-19");
        // Only the end is checked, because the id in front is not known. The indicación is the
        // default "0".
        assertTrue(MainActivity.datasource.getAllRegs("Direccion").endsWith("|Calle 26 # 13-19|0|"));

        despacho("asignar", idsrv);
        Dispositivo.esperar(() -> marcador("Placa: ABC123") != null);
        assertEquals(View.VISIBLE, MainActivity.btnConductor.getVisibility());
        assertEquals(View.GONE, MainActivity.btnLlega.getVisibility());
        String servicio = MainActivity.datasource.getAllRegs("Servicio");
        // The service record must hold this request's v_clave and the plate, and end with the
        // driver details.
        assertTrue(servicio, servicio.contains("|" + MainActivity.v_clave + "|ABC123|") && servicio.endsWith("|Conductor: Juan, Celular: 3001234567|"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        despacho("finalizar", idsrv);
        Dispositivo.esperar(() -> Dispositivo.mensaje().contains("Gracias por Preferirnos"));
        // The thank-you message comes with the driver button hidden again.
        assertEquals(View.GONE, MainActivity.btnConductor.getVisibility());
    }

    @Test
    public void marcadorDeUnaPlacaOfreceSolicitarEseTaxi() throws Exception {
        String primero = pedir("Calle 80 # 20-10");
        // The marker is added directly. Tapping a marker whose title has a plate sets v_placa and
        // asks whether to request that taxi.
        MainActivity.mapboxMap.addMarker(new MarkerViewOptions().position(new LatLng(4.62, -74.07)).title("Placa XYZ987"));
        marcador("Placa XYZ987").performClick();
        assertEquals("XYZ987", MainActivity.v_placa);
        Dispositivo.pulsar(DialogInterface.BUTTON_POSITIVE);
        // Confirming sends a second request, so two pollers run at once.
        Dispositivo.esperar(() -> MainActivity.v_instancias == 2);
        String segundo = MainActivity.ids;
        // The second service reaches the backend with the same address and indicación and the
        // chosen plate.
        assertTrue(Dispositivo.backend("/despacho/servicios", "").contains(segundo + "|Calle 80 # 20-10|0|XYZ987|"));
        despacho("finalizar", primero);
        despacho("finalizar", segundo);
    }

    @Test
    public void serviciosActivosListaYCancela() throws Exception {
        String idsrv = pedir("Carrera 15 # 93-40");
        despacho("asignar", idsrv);
        Dispositivo.esperar(() -> marcador("Placa: ABC123") != null);

        // The activity is paused so that the later resume runs onResume's cancellation branch.
        main.pause();
        shadowOf(main.get()).clickMenuItem(MainActivity.MENU_ACTIVOS);
        ListView list = Dispositivo.abrir(Dispositivo.siguiente(main.get())).get().findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Placa: ABC123", ((java.util.HashMap<?, ?>) list.getAdapter().getItem(0)).get("title"));
        Dispositivo.tocar(list, 0);
        // The positive button sets cancelado and the item to cancel; the request itself goes out
        // only on resume.
        Dispositivo.pulsar(DialogInterface.BUTTON_POSITIVE);
        main.resume();
        Dispositivo.esperar(() -> Dispositivo.mensaje().equals("Servicio " + idsrv + " cancelado"));
        // The cancelled service's poller still ends with the thank-you message.
        Dispositivo.esperar(() -> Dispositivo.mensaje().contains("Gracias por Preferirnos"));
    }

    @Test
    public void reglasDelTemporizador() throws Exception {
        // "1|x" (no service: an empty address) is never polled, and the empty address is not recorded
        MainActivity.txtDireccion.setText("");
        main.get().findViewById(R.id.btnPedir).performClick();
        // With an empty address the reply is "1|x", and no poller stays running.
        Dispositivo.esperar(() -> "1|x".equals(MainActivity.ids));
        Dispositivo.esperar(() -> MainActivity.v_instancias == 0);
        assertEquals(View.GONE, MainActivity.btnLlega.getVisibility());
        assertEquals("", MainActivity.datasource.getAllRegs("Direccion"));

        // "2|x" after an assignment (the taxi released) removes the marker and stores RECHAZADO
        String idsrv = pedir("Avenida 68 # 1-50");
        despacho("asignar", idsrv);
        Dispositivo.esperar(() -> marcador("Placa: ABC123") != null);
        despacho("liberar", idsrv);
        // liberar makes the poller store RECHAZADO and drop the taxi's marker.
        Dispositivo.esperar(() -> "RECHAZADO".equals(MainActivity.prefs.getString("SERVICIO_ESTADO", null)));
        Dispositivo.esperar(() -> marcador("Placa: ABC123") == null);

        // a reply outside the protocol (the server's error page) doesn't stop the polling
        String url = MainActivity.v_url;
        // v_url points at a path with no handler while the test waits for SERVICIO_ESTADO to
        // become ASIGNADO again; the URL is restored afterwards.
        MainActivity.v_url = url + "no-existe/";
        Dispositivo.esperar(() -> "ASIGNADO".equals(MainActivity.prefs.getString("SERVICIO_ESTADO", null)));
        MainActivity.v_url = url;
        // The service is finalized so its poller ends before @After waits.
        despacho("finalizar", idsrv);
    }
}
