/*
 * Opens the device database in writable mode at construction and exposes one query that returns
 * every row of the DEVICE table as a Cursor. Schema creation or upgrade happens inside that open
 * call, through DeviceDatabaseOpenHelper, which delegates to the sqlite Device class.
 */
package com.drarero.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DeviceDatabaseHelper {
    public static final String TABLE_DEVICES = "DEVICE";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_PORT = "port";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_COMMENTS = "comments";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_PORTKNOCKING = "port_knocking";
    public static final String COLUMN_PORTKNOCKINGPORT = "port_knocking_port";
    private DeviceDatabaseOpenHelper openHelper;
    private SQLiteDatabase database;

    private static final String DATABASE_NAME = "devicetable.db";

    public DeviceDatabaseHelper(Context ctx) {
        openHelper = new DeviceDatabaseOpenHelper(ctx);
        // getWritableDatabase first runs onCreate or onUpgrade when the file is new or older than
        // the helper's version, so constructing this object can do disk I/O.
        database = openHelper.getWritableDatabase();
    }

    public Cursor getAllData() {
        String buildSQL = "SELECT * From " + TABLE_DEVICES;
        // Selection args are null because the query has no placeholders; the caller owns the
        // returned Cursor and must close it.
        return database.rawQuery(buildSQL, null);
    }

}
