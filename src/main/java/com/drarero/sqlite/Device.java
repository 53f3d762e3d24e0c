/*
 * Defines the DEVICE table's column names and its CREATE statement, and supplies static create and
 * upgrade routines that an SQLiteOpenHelper delegates to. onCreate runs the statement once on a
 * new database. onUpgrade drops the table and rebuilds it empty, so any version change discards
 * every stored row.
 */
package com.drarero.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Device {

    public static final String TABLE_DEVICES = "DEVICE";

    /**
     * The same table and column names are declared again in DeviceDatabaseHelper, so a rename must
     * be made in both places.
     */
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

    /**
     * Name, address, port, username and password are NOT NULL, so an insert missing any of them
     * fails; comments, location and both port-knocking columns may be null, and port_knocking is
     * the only integer column besides _id.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_DEVICES + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_NAME + " text not null, " + COLUMN_ADDRESS + " text not null, "
            + COLUMN_PORT + " text not null, "
            + COLUMN_USERNAME + " text not null, "
            + COLUMN_PASSWORD + " text not null, " + COLUMN_COMMENTS + " text, "
            + COLUMN_LOCATION + " text, " + COLUMN_PORTKNOCKING + " integer, " + COLUMN_PORTKNOCKINGPORT + " text );";


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        Log.w(Device.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // The drop must come first because the CREATE statement has no IF NOT EXISTS and would
        // fail on an existing table; the version numbers are only logged, never used to migrate
        // rows.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICES);
        onCreate(database);
    }

}
