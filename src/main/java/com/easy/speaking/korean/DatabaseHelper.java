/*
 * Reads and writes the copied database. getStoredVersion returns the number kept in the company
 * table. getDownloadedIds and markDownloaded carry the units' download marks, as a comma-joined
 * string, from one database file to another.
 */
package com.easy.speaking.korean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app.db that Activity_List copies from assets. The tables come with the copied file, so
 * onCreate and onUpgrade leave them alone.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String path, SQLiteDatabase.CursorFactory factory, int version) {
        // The path is passed on as the helper's database name.
        super(context, path, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The version stored in the database, compared with the app's versionCode.
     */
    public int getStoredVersion() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT companyId FROM company", null);
        try {
            // Only the first row counts, and an empty table gives 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The _ids of the downloaded units, joined by commas ("" when there are none).
     */
    public String getDownloadedIds() {
        // The flag is the text "true", not a number, and rows come in _id order, so units 5 and 2
        // give "2,5".
        Cursor cursor = getReadableDatabase().query("units", new String[] {"_id"}, "download = ?",
                new String[] {"true"}, null, null, "_id");
        StringBuilder ids = new StringBuilder();
        try {
            while (cursor.moveToNext()) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return ids.toString();
    }

    /**
     * Marks the units of getDownloadedIds' string as downloaded.
     */
    public void markDownloaded(String ids) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("download", "true");
        // Splitting "" gives one empty piece, which the check skips, so an empty string changes
        // nothing.
        for (String id : ids.split(",")) {
            if (!id.isEmpty()) {
                // Each id is updated on its own, and an id with no matching row updates nothing.
                db.update("units", values, "_id = ?", new String[] {id});
            }
        }
    }
}
