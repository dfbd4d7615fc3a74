/*
 * Keeps the app's local data in one SQLite file with two tables: configuracion, one valor per
 * clave, and registro, rows tagged by tipo with an autoincrement id and an estado number. open()
 * must run before any read or write, because every query method uses the database field that only
 * open() sets. Record reads return flat strings instead of lists, so callers split them.
 */
package com.dorsaNo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite store: configuration values by clave, and records (addresses, services) by tipo.
 */
public class DBDataSource {

    /**
     * Creates the tables on first use and hands out the connection that open() stores.
     */
    private final SQLiteOpenHelper dbHelper;
    private SQLiteDatabase database;

    public DBDataSource(Context context) {
        // Schema version 1 with an empty onUpgrade, so raising the version without upgrade code
        // would leave the existing tables as they are.
        dbHelper = new SQLiteOpenHelper(context, "dorsaNo.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table configuracion (clave text primary key, valor text)");
                // Autoincrement ids are shared by every tipo and are never reused, so a fresh
                // database numbers rows 1, 2, 3 whatever their tipo.
                db.execSQL("create table registro (id integer primary key autoincrement, registro text, tipo text, estado integer)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void open() {
        // The first call creates the file and runs onCreate; later calls reuse the same
        // connection.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        // The database field keeps its old reference, so open() must run again before any further
        // query.
        dbHelper.close();
    }

    /** "" when the clave was never stored. */
    public String getConfiguracion(String clave) {
        Cursor cursor = database.rawQuery("select valor from configuracion where clave = ?", new String[]{clave});
        // A row stored with a null valor comes back as null, not "".
        String valor = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return valor;
    }

    /** A later value for the same clave replaces the earlier one. */
    public void createConfiguracion(String clave, String valor) {
        ContentValues values = new ContentValues();
        values.put("clave", clave);
        values.put("valor", valor);
        // On a clave that already exists, REPLACE deletes the old row and inserts the new one.
        database.insertWithOnConflict("configuracion", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void createRegistro(String registro, String tipo, int estado) {
        ContentValues values = new ContentValues();
        values.put("registro", registro);
        values.put("tipo", tipo);
        values.put("estado", estado);
        database.insert("registro", null, values);
    }

    /** The records of that tipo as "id|registro", joined by "~". */
    public String getAllRegs(String tipo) {
        // Ordering by id lists the oldest record first.
        Cursor cursor = database.rawQuery("select id, registro from registro where tipo = ? order by id", new String[]{tipo});
        StringBuilder regs = new StringBuilder();
        while (cursor.moveToNext()) {
            // The separator goes only between entries, so no rows gives "". Rows 1 "Calle 1|0|"
            // and 3 "Calle 3|Casa|" give "1|Calle 1|0|~3|Calle 3|Casa|". Since registro holds "|"
            // itself, readers split on "~" first and then cut at the first "|".
            if (regs.length() > 0) regs.append("~");
            regs.append(cursor.getLong(0)).append("|").append(cursor.getString(1));
        }
        cursor.close();
        return regs.toString();
    }

    /** The registro text of that row, or "" when there is none. */
    public String selectDirSer(long id, String tipo) {
        // Both id and tipo must match, so the id of a row with another tipo gives "".
        Cursor cursor = database.rawQuery("select registro from registro where id = ? and tipo = ?", new String[]{String.valueOf(id), tipo});
        String registro = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        return registro;
    }

    public void deleteTipoEstado(String tipo, long id) {
        // Deletes nothing when the id belongs to another tipo.
        database.delete("registro", "tipo = ? and id = ?", new String[]{tipo, String.valueOf(id)});
    }
}
