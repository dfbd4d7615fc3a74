/*
 * Checks the taximeter in three ways. Opened from the main menu, it reports units, elapsed time,
 * distance and a surcharge, and adds a unit once the device moves 150 m. Built directly from a
 * fare string, it adds units while standing still. Its distance helper is checked against one
 * degree of a meridian.
 */
package com.dorsaNo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Anfitrion.class)
public class TaximetroTest {

    @Test
    public void desdeElMenuCuentaUnidadesPorDistancia() throws Exception {
        MainActivity main = Dispositivo.abrirMain("7").get();
        // The device is placed before the meter opens, and the first message expects 0 m travelled
        // from this point.
        Dispositivo.ubicar(4.6097, -74.0817);
        shadowOf(main).clickMenuItem(MainActivity.MENU_TAXIMETRO);
        Dispositivo.esperar(() -> Dispositivo.mensaje().contains("Tiempo: 00:01"));
        assertEquals("Unidades: 25\nTiempo: 00:01, Distancia: 0 mts.\n\nRecargo Nocturno, Dominical y Festivo: $2,100."
                + "\n\n*Las Unidades son estimaciones. Taxímetro de referencia.", Dispositivo.mensaje());
        // 0.00135 degrees of latitude are 150 m: one unit of 100 m
        Dispositivo.ubicar(4.61105, -74.0817);
        Dispositivo.esperar(() -> Dispositivo.mensaje().contains("Tiempo: 00:02"));
        // Only the text before the first blank line is compared, since the surcharge and
        // disclaimer follow it; the 150 m move adds one unit, not two.
        assertEquals("Unidades: 26\nTiempo: 00:02, Distancia: 150 mts.", Dispositivo.mensaje().substring(0, Dispositivo.mensaje().indexOf("\n\n")));
        Dispositivo.pulsar(DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void quietoCuentaUnaUnidadCadaTiempoDeEspera() throws Exception {
        MainActivity main = Dispositivo.abrirMain("7").get();
        Dispositivo.ubicar(4.6097, -74.0817);
        // The activity is given through a static setter before the meter starts, without going
        // through the menu.
        TemporizadorTaximetro.setActivity(main);
        new TemporizadorTaximetro("tarifa|100|100|2100|2|4000|25|25").start();
        Dispositivo.esperar(() -> Dispositivo.mensaje().contains("Tiempo: 00:01"));
        // Standing still, the count is expected to be 25 at 00:01, 26 at 00:02 and 27 at 00:04.
        assertEquals("Unidades: 25", Dispositivo.mensaje().substring(0, Dispositivo.mensaje().indexOf("\n")));
        Dispositivo.esperar(() -> Dispositivo.mensaje().contains("Tiempo: 00:02"));
        assertEquals("Unidades: 26", Dispositivo.mensaje().substring(0, Dispositivo.mensaje().indexOf("\n")));
        Dispositivo.esperar(() -> Dispositivo.mensaje().contains("Tiempo: 00:04"));
        assertEquals("Unidades: 27", Dispositivo.mensaje().substring(0, Dispositivo.mensaje().indexOf("\n")));
        Dispositivo.pulsar(DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void distanciaEntreDosPuntosConocidos() {
        // one degree of a meridian on a sphere of 6,371 km
        assertEquals(111195, TemporizadorTaximetro.distance(4, -74, 5, -74), 1);
    }
}
