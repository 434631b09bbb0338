/*
 * Keeps the log records in table log of the SQLite database log.db. The constructor is private, so
 * callers use only the static methods. Each of them opens its own helper, runs one query or
 * statement and closes it again. queryAll maps every row into a LogRecord, and the other methods
 * count rows, update one row by id, or clear the table.
 */
package com.melrelix.easyfinder.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The log records store: table log in the SQLite database log.db.
 */
public class LogDao extends SQLiteOpenHelper {

    public static final String DATABASE = "log.db";
    public static final String TABLE = "log";

    /**
     * Schema version 1, and onUpgrade is empty, so raising this number leaves an existing table
     * unchanged.
     */
    private LogDao(Context context) {
        super(context.getApplicationContext(), DATABASE, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // read_state defaults to 0, so new rows start unread, and AUTOINCREMENT keeps ids from
        // being reused even after deleteAll.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT,"
                + " latitude REAL, longitude REAL, picture_path TEXT, time INTEGER,"
                + " read_state INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** All records, newest first. */
    public static ArrayList<LogRecord> queryAll(Context context) {
        ArrayList<LogRecord> records = new ArrayList<LogRecord>();
        LogDao dao = new LogDao(context);
        // The order comes from the integer time column, largest first.
        Cursor cursor = dao.getReadableDatabase().query(TABLE, null, null, null, null, null, "time DESC");
        try {
            while (cursor.moveToNext()) {
                LogRecord record = new LogRecord();
                record.id = cursor.getInt(cursor.getColumnIndex("_id"));
                record.event = cursor.getString(cursor.getColumnIndex("event"));
                record.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                record.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                record.picturePath = cursor.getString(cursor.getColumnIndex("picture_path"));
                // The INTEGER column is read back as its decimal text, e.g. 12345 becomes "12345".
                record.time = cursor.getString(cursor.getColumnIndex("time"));
                record.readState = cursor.getInt(cursor.getColumnIndex("read_state"));
                records.add(record);
            }
        } finally {
            // Run in finally so both the cursor and the database close even if reading a row
            // throws.
            cursor.close();
            dao.close();
        }
        return records;
    }

    public static int getCount(Context context) {
        LogDao dao = new LogDao(context);
        // The count comes from the number of rows in a cursor over every _id.
        Cursor cursor = dao.getReadableDatabase().query(TABLE, new String[] { "_id" }, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        dao.close();
        return count;
    }

    public static void update(Context context, ContentValues values, int id) {
        LogDao dao = new LogDao(context);
        // The keys in values must be column names of the table, and an id that matches no row
        // changes nothing.
        dao.getWritableDatabase().update(TABLE, values, "_id = ?", new String[] { String.valueOf(id) });
        dao.close();
    }

    public static void deleteAll(Context context) {
        LogDao dao = new LogDao(context);
        // A null where clause deletes every row, but the picture files named in picture_path are
        // not touched here.
        dao.getWritableDatabase().delete(TABLE, null, null);
        dao.close();
    }
}
