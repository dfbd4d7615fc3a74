/*
 * Checks DBDataSource against a fresh database: a missing clave reads as "", and a second value
 * for the same clave replaces the first. It also checks that rows of different tipos share one id
 * sequence but are listed, read and deleted apart.
 */
package com.dorsaNo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(Anfitrion.class)
public class DBDataSourceTest {

    @Test
    public void configuracionVaciaSiFaltaYElUltimoValorReemplaza() {
        DBDataSource db = new DBDataSource(Dispositivo.app());
        db.open();
        assertEquals("", db.getConfiguracion("registrado"));
        // Two writes to the same clave must leave one row holding the last value.
        db.createConfiguracion("registrado", "15");
        db.createConfiguracion("registrado", "16");
        assertEquals("16", db.getConfiguracion("registrado"));
    }

    @Test
    public void losTiposSeGuardanAparte() {
        DBDataSource db = new DBDataSource(Dispositivo.app());
        db.open();
        db.createRegistro("Calle 1|0|", "Direccion", 0);
        db.createRegistro("4821|ABC123|hora|datos|", "Servicio", -1);
        db.createRegistro("Calle 3|Casa|", "Direccion", 0);
        // The Direccion rows get ids 1 and 3 because the Servicio row between them took id 2.
        assertEquals("1|Calle 1|0|~3|Calle 3|Casa|", db.getAllRegs("Direccion"));
        assertEquals("2|4821|ABC123|hora|datos|", db.getAllRegs("Servicio"));
        // Id 2 exists, but under another tipo, so the lookup gives "".
        assertEquals("", db.selectDirSer(2, "Direccion"));
        assertEquals("4821|ABC123|hora|datos|", db.selectDirSer(2, "Servicio"));
        // Deleting id 2 as Direccion must not remove the Servicio row, as the last assert
        // confirms.
        db.deleteTipoEstado("Direccion", 2);
        db.deleteTipoEstado("Direccion", 1);
        assertEquals("3|Calle 3|Casa|", db.getAllRegs("Direccion"));
        assertEquals("2|4821|ABC123|hora|datos|", db.getAllRegs("Servicio"));
    }
}
