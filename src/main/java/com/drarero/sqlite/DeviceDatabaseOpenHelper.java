/*
 * Binds the database file name and schema version to SQLiteOpenHelper and forwards its create and
 * upgrade callbacks to the static routines of the sqlite Device class.
 */
package com.drarero.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DeviceDatabaseOpenHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "devicetable.db";
    /**
     * Raising this number makes the next open call onUpgrade, which for this schema drops all
     * device rows.
     */
    private static final int DATABASE_VERSION = 1;

    public DeviceDatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase database) {
        Device.onCreate(database);
    }
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion,
                          int newVersion) {
        Device.onUpgrade(database, oldVersion, newVersion);
    }
}
