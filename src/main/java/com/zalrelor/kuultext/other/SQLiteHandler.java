/*
 * Stores the server's session token in a one-column table. addSession deletes all rows before
 * inserting, which keeps the table to one row at most; getSession reads the first row, and
 * deleteSession empties the table. Each method opens the database and closes it again before
 * returning, so no connection is held between calls.
 */
package com.zalrelor.kuultext.other;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * Keeps the server's session token of the logged-in user, one row at most.
 */
public class SQLiteHandler extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "kuultext";
    private static final String TABLE_SESSION = "session";
    private static final String KEY_SESSION = "session";

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has one text column and no key; the one-row rule comes from addSession alone.
        db.execSQL("CREATE TABLE " + TABLE_SESSION + " (" + KEY_SESSION + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table loses any stored token, so getSession returns an empty map after an
        // upgrade until a new session is added.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SESSION);
        onCreate(db);
    }

    //Store the session token, replacing any earlier one
    public void addSession(String session) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Clearing first keeps at most one row, so getSession's first row is always the latest
        // token.
        db.delete(TABLE_SESSION, null, null);
        ContentValues values = new ContentValues();
        values.put(KEY_SESSION, session);
        db.insert(TABLE_SESSION, null, values);
        db.close();
    }

    //The stored session under "session", an empty map when nobody is logged in
    public HashMap<String, String> getSession() {
        HashMap<String, String> session = new HashMap<String, String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_SESSION, new String[]{KEY_SESSION}, null, null, null, null, null);
        // On an empty table the map stays empty, so get("session") gives null.
        if (cursor.moveToFirst()) {
            session.put(KEY_SESSION, cursor.getString(0));
        }
        cursor.close();
        db.close();
        return session;
    }

    public void deleteSession() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row, after which getSession returns an empty map.
        db.delete(TABLE_SESSION, null, null);
        db.close();
    }
}
