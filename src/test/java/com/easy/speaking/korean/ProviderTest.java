package com.easy.speaking.korean;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    private static final Uri GROUP_1 = Uri.withAppendedPath(KoreanContentProvider.TODOS_URI, "1");

    private ContentResolver resolver;

    @Before
    public void copyDatabase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Runs before every test, so each test begins from the asset's rows rather than from
        // changes an earlier test made.
        Activity_List.copyAssetToFile(context, "db/app.db", new File(context.getFilesDir(), "app.db").getPath());
        resolver = context.getContentResolver();
    }

    private String first(Uri uri, String column, String selection, String... args) {
        // Sorting by _id makes the first row the lowest id when several match; no match gives null
        // rather than an exception.
        Cursor cursor = resolver.query(uri, new String[] {column}, selection, args, "_id");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private int count(Uri uri, String selection, String... args) {
        Cursor cursor = resolver.query(uri, new String[] {"_id"}, selection, args, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void eachUriQueriesItsTable() {
        // The other lookups pin which column lives where, such as NormalAudio under CONVGROUP_URI
        // and groupId under GROUP_1.
        assertEquals(2, count(KoreanContentProvider.TODOS_URI, null));
        assertEquals("Thanks", first(GROUP_1, "name", "groupId = ? AND _id = ?", "1", "2"));
        assertEquals("conv2.mp3", first(KoreanContentProvider.CONVGROUP_URI, "NormalAudio", "lessonId = ? AND _id = ?", "1", "2"));
        assertEquals("Joeun haru", first(Uri.withAppendedPath(KoreanContentProvider.CONVGROUP_URI, "2"), "name", "_id = ?", "2"));
    }

    @Test
    public void insertAndUpdateChangeTheirTables() {
        ContentValues group = new ContentValues();
        group.put("name", "Food");
        resolver.insert(KoreanContentProvider.TODOS_URI, group);
        // The new row is expected to take _id 3 after the two seeded rows, and the update below
        // relies on that.
        assertEquals(3, count(KoreanContentProvider.TODOS_URI, null));

        ContentValues downloaded = new ContentValues();
        downloaded.put("download", "true");
        assertEquals(1, resolver.update(KoreanContentProvider.TODOS_URI, downloaded, "_id = ?", new String[] {"3"}));
        assertEquals("true", first(GROUP_1, "download", "_id = ?", "3"));

        ContentValues renamed = new ContentValues();
        renamed.put("name", "Street");
        assertEquals(1, resolver.update(GROUP_1, renamed, "_id = ?", new String[] {"2"}));
        assertEquals("Street", first(KoreanContentProvider.TODOS_URI, "name", "_id = ?", "2"));
    }

    @Test
    public void deleteTakesThePathIdAndTheSelection() {
        assertEquals(1, resolver.delete(KoreanContentProvider.TODOS_URI, "name = ?", new String[] {"Travel"}));
        // The path id and the selection must both match; row 1 is not named Food, so nothing is
        // deleted.
        assertEquals(0, resolver.delete(GROUP_1, "name = ?", new String[] {"Food"}));
        assertEquals(1, resolver.delete(GROUP_1, "name = ?", new String[] {"Basics"}));
        ContentValues group = new ContentValues();
        group.put("_id", 1);
        // With Travel and Basics gone the table is empty, so a nameless row 1 is put back to show
        // that the path id alone, with a null selection, deletes it.
        resolver.insert(KoreanContentProvider.TODOS_URI, group);
        assertEquals(1, resolver.delete(GROUP_1, null, null));
        assertEquals(0, count(KoreanContentProvider.TODOS_URI, null));
    }

    @Test
    public void anUnknownUriIsRejected() {
        Uri unknown = Uri.parse("content://com.easy.speaking.korean.ContentProvider/lessons");
        Runnable[] calls = {
                () -> resolver.query(unknown, null, null, null, null),
                () -> resolver.insert(unknown, new ContentValues()),
                () -> resolver.update(unknown, new ContentValues(), null, null),
                () -> resolver.delete(unknown, null, null),
        };
        for (Runnable call : calls) {
            // fail throws an AssertionError, which the catch does not take, so any call that
            // returns normally ends the test.
            try {
                call.run();
                fail("accepted " + unknown);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
