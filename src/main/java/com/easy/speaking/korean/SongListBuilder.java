/*
 * Walks the adapter's group cursor row by row and turns each NormalAudio name into a map of title
 * and path. The path is local or remote depending on which public method was called.
 */
package com.easy.speaking.korean;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds the player's song list: one entry per conversation row of the adapter's group cursor,
 * with "songTitle" its NormalAudio file name and "songPath" where it is played from.
 */
public class SongListBuilder {

    public ArrayList<HashMap<String, String>> buildLocalList(LessonTreeAdapter adapter) {
        return build(adapter, true);
    }

    public ArrayList<HashMap<String, String>> buildRemoteList(LessonTreeAdapter adapter) {
        return build(adapter, false);
    }

    private ArrayList<HashMap<String, String>> build(LessonTreeAdapter adapter, boolean local) {
        ArrayList<HashMap<String, String>> songs = new ArrayList<HashMap<String, String>>();
        Cursor cursor = adapter.getCursor();
        // With no cursor yet, or a closed one, the list is empty.
        if (cursor == null || cursor.isClosed()) {
            return songs;
        }
        int column = cursor.getColumnIndex("NormalAudio");
        // moveToPosition returns false past the last row, which ends the loop; the adapter's own
        // cursor is moved, not a copy.
        for (int i = 0; cursor.moveToPosition(i); i++) {
            String name = cursor.getString(column);
            HashMap<String, String> song = new HashMap<String, String>();
            song.put("songTitle", name);
            song.put("songPath", local ? SongUrlHelper.toLocalPath(name) : SongUrlHelper.toRemoteUrl(name));
            songs.add(song);
        }
        return songs;
    }
}
