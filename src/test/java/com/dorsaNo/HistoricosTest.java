/*
 * Drives the two history screens through MainActivity's menu, using rows written to the static
 * datasource. It checks the row counts, the dialog shown for a tapped row, that the positive
 * button deletes the row, and that the neutral button copies an address and its indicación back to
 * the main screen.
 */
package com.dorsaNo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Anfitrion.class)
public class HistoricosTest {

    @Test
    public void direccionesSeListanBorranYCargan() throws Exception {
        // Opens the main screen as a user registered with id "7", so the menu has a database to
        // read.
        MainActivity main = Dispositivo.abrirMain("7").get();
        MainActivity.datasource.createRegistro("Calle 10 # 5-20|0|", "Direccion", 0);
        MainActivity.datasource.createRegistro("Carrera 7 # 45-10|Portón azul|", "Direccion", 0);
        MainActivity.datasource.createRegistro("Avenida 68 # 20-15|", "Direccion", 0);
        shadowOf(main).clickMenuItem(MainActivity.MENU_DIRECCIONES);
        // The menu only starts the history activity; abrir builds it from the intent that was
        // recorded.
        ListView list = Dispositivo.abrir(shadowOf(main).getNextStartedActivity()).get().findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        Dispositivo.tocar(list, 2);
        // Position 2 is the third row. Its empty indicación adds no "Indicación" line.
        assertEquals("Dirección:\nAvenida 68 # 20-15.", Dispositivo.mensaje());

        Dispositivo.tocar(list, 0);
        // An indicación of "0" also leaves out the "Indicación" line.
        assertEquals("Dirección:\nCalle 10 # 5-20.", Dispositivo.mensaje());
        Dispositivo.pulsar(DialogInterface.BUTTON_POSITIVE);
        // Confirming removes the row from the database and from the list shown, 3 to 2.
        assertEquals(2, list.getAdapter().getCount());

        Dispositivo.tocar(list, 0);
        // After the delete, position 0 is the former second row, whose indicación does appear.
        assertEquals("Dirección:\nCarrera 7 # 45-10.\nIndicación:\nPortón azul", Dispositivo.mensaje());
        // The neutral button fills txtDireccion and v_indicacion from the stored fields.
        Dispositivo.pulsar(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Carrera 7 # 45-10", MainActivity.txtDireccion.getText().toString());
        assertEquals("Portón azul", MainActivity.v_indicacion);
    }

    @Test
    public void serviciosSeListanYBorran() throws Exception {
        MainActivity main = Dispositivo.abrirMain("7").get();
        MainActivity.datasource.createRegistro("4821|ABC123|2026-12-12 10:00:00|Conductor: Juan, Celular: 3001234567|", "Servicio", -1);
        MainActivity.datasource.createRegistro("5932|XYZ987|2026-12-12 11:00:00|Conductor: Pedro, Celular: 3007654321|", "Servicio", -1);
        shadowOf(main).clickMenuItem(MainActivity.MENU_SERVICIOS);
        ListView list = Dispositivo.abrir(shadowOf(main).getNextStartedActivity()).get().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());

        Dispositivo.tocar(list, 1);
        // The message comes from the fourth field, "Conductor: ..., Celular: ...", split into two
        // lines.
        assertEquals("Conductor: Pedro.\nCelular: 3007654321", Dispositivo.mensaje());
        Dispositivo.pulsar(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getCount());
        // After the delete, the static servicios string holds only the remaining row, id 1.
        assertEquals("1|4821|ABC123|2026-12-12 10:00:00|Conductor: Juan, Celular: 3001234567|", MainActivity.servicios);

        // A service with an empty driver field.
        MainActivity.datasource.createRegistro("6043|DEF456|2026-12-12 12:00:00||", "Servicio", -1);
        shadowOf(main).clickMenuItem(MainActivity.MENU_SERVICIOS);
        list = Dispositivo.abrir(shadowOf(main).getNextStartedActivity()).get().findViewById(R.id.list);
        Dispositivo.tocar(list, 1);
        // For that row the message is "0" instead of driver details.
        assertEquals("0", Dispositivo.mensaje());
    }
}
