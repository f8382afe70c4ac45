package com.easy.speaking.korean;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class KoreanContentProvider extends ContentProvider {

    private static final UriMatcher URI_MATCHER;

    private DatabaseHelper dbHelper;

    public static final Uri TODOS_URI = Uri.parse("content://com.easy.speaking.korean.ContentProvider/todos");
    public static final Uri CONVGROUP_URI = Uri.parse("content://com.easy.speaking.korean.ContentProvider/convgroup");

    /**
     * These codes are returned by URI_MATCHER, and the switches below pick a table from them.
     */
    private static final int GROUPS_URI_ID = 10;
    private static final int UNITS_URI_ID = 20;
    private static final int CONVERSATIONS_URI_ID = 30;
    private static final int GROUP_URI_ID = 40;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.easy.speaking.korean.ContentProvider", "todos", GROUPS_URI_ID);
        URI_MATCHER.addURI("com.easy.speaking.korean.ContentProvider", "todos/#", UNITS_URI_ID);
        URI_MATCHER.addURI("com.easy.speaking.korean.ContentProvider", "convgroup", CONVERSATIONS_URI_ID);
        URI_MATCHER.addURI("com.easy.speaking.korean.ContentProvider", "convgroup/#", GROUP_URI_ID);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int id = URI_MATCHER.match(uri);
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        int rowsAffected = 0;
        String idString;

        switch (id) {
            case GROUPS_URI_ID:
                rowsAffected = sqlDB.delete("groups", selection, selectionArgs);
                break;
            case UNITS_URI_ID:
                idString = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsAffected = sqlDB.delete("groups", "_id" + " = ?", new String[] { idString });
                }
                else {
                    rowsAffected = sqlDB.delete("groups",
                            DatabaseUtils.concatenateWhere("_id" + " = ?", selection),
                            DatabaseUtils.appendSelectionArgs(new String[] { idString }, selectionArgs));
                }
                break;
            default :
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsAffected;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int id = URI_MATCHER.match(uri);
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        long newId = 0;
        switch (id) {
            case GROUPS_URI_ID:
                newId = sqlDB.insert("groups", null, values);
                break;
            default :
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // SQLiteDatabase.insert returns -1 when the row is not inserted, which then appears as the
        // appended id.
        return ContentUris.withAppendedId(uri, newId);
    }

    @Override
    public boolean onCreate() {
        // Uses the same path Activity_List copies the asset to, so both read the same file.
        dbHelper = new DatabaseHelper(getContext(), getContext().getFilesDir().getPath() + File.separator + "app.db" ,null, 2);
        return false;
    }

    @Override

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Strict mode makes SQLiteQueryBuilder reject a selection whose syntax would escape its
        // WHERE clause.
        queryBuilder.setStrict(true);

        int id = URI_MATCHER.match(uri);
        switch (id) {
            case GROUPS_URI_ID: queryBuilder.setTables("groups"); break;
            case UNITS_URI_ID: queryBuilder.setTables("units"); break;
            case CONVERSATIONS_URI_ID: queryBuilder.setTables("convgroups"); break;
            case GROUP_URI_ID: queryBuilder.setTables("convunits"); break;
            default: throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        Cursor cursor = null;
        try {

            // Selection, arguments and sort order pass through unchanged; grouping and having are
            // always null.
            cursor = queryBuilder.query(
                    dbHelper.getWritableDatabase(),
                    projection,
                    selection,
                    selectionArgs,
                    null, null,
                    sortOrder);
            // Set the notification uri for the cursor to the one passed into the
            // function. This causes the cursor to register a content observer to watch
            // for changes that happen to this URI and any of its
            // descendants. By descendants, we mean any URI that begins
            // with this path.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }catch(Exception ex){
            // Any query error is only printed, and null is returned to the caller.
            ex.printStackTrace();
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,String[] whereArgs) {
        int id = URI_MATCHER.match(uri);
        int updated = 0;
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();

        String table = null;
        switch (id) {
            case GROUPS_URI_ID:
                table = "units"; break;
            case UNITS_URI_ID:
                table = "groups"; break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        updated = sqlDB.update(table, values, where, whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return updated;
    }

}
