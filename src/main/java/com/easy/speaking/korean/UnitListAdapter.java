/*
 * Drives a two-level list from cursors. Groups come from a group cursor. Each group's children are
 * requested lazily by starting a loader keyed by the group's _id and recording the group's
 * position, so the activity's loader callback can find the group and hand the rows over. Both
 * levels are bound through showInFont, which reads the column named after the chosen font and
 * applies its typeface.
 */
package com.easy.speaking.korean;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Tree of the lesson list: groups with their units below. Each group's rows come from the
 * activity's loader whose id is the group _id, delivered through setChildrenCursor. Texts from the
 * chosen font's column are shown in that font.
 */
public class UnitListAdapter extends CursorTreeAdapter {

    protected final Activity activity;
    private final int groupLayout;
    private final int[] groupTo;
    private final int childLayout;
    /** The font name chosen in Activity_Help, also the column the texts come from. */
    protected final String font;
    protected final Typeface fontFace;
    private final HashMap<Integer, Integer> groupPositions = new HashMap<Integer, Integer>();

    public UnitListAdapter(Activity activity, int groupLayout, int[] groupTo, int childLayout) {
        // A null group cursor means there are no groups until one is supplied later.
        super(null, activity);
        this.activity = activity;
        this.groupLayout = groupLayout;
        this.groupTo = groupTo;
        this.childLayout = childLayout;
        // The font is read once per adapter from the "SpeakEnglish" preferences, defaulting to
        // WinInnwa, so a font change shows only in a newly built adapter.
        font = activity.getSharedPreferences("SpeakEnglish", Context.MODE_PRIVATE).getString("font", "WinInnwa");
        fontFace = fontFace(activity, font);
    }

    /**
     * The asset font for a name of Activity_Help's list, or null (the default font) for any other.
     */
    public static Typeface fontFace(Context context, String font) {
        String path;
        switch (font) {
            case "WinInnwa": path = "fonts/WININNWA.TTF"; break;
            case "Zawgyi": path = "fonts/ZawgyiOne.ttf"; break;
            case "Myanmar3": path = "fonts/mm3-multi-os.ttf"; break;
            case "UniBurma": path = "fonts/UniBurma_Regular.ttf"; break;
            // An unknown name yields null, and setTypeface(null) leaves the default font.
            default: return null;
        }
        // The typeface is loaded from assets each time an adapter is built.
        return Typeface.createFromAsset(context.getAssets(), path);
    }

    /** Group _id to group position, for the loaders' results. */
    public HashMap<Integer, Integer> getGroupPositions() {
        return groupPositions;
    }

    /**
     * Starts the loader of this group (restarts it when it runs already) and returns null: the rows
     * arrive later through the activity's applyCursor.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        int groupId = groupCursor.getInt(groupCursor.getColumnIndex("_id"));
        // The position is stored before the loader starts, so the result can be matched to its
        // group; a repeated id just overwrites its entry.
        groupPositions.put(groupId, groupCursor.getPosition());
        LoaderManager loaderManager = activity.getLoaderManager();
        // The activity must implement LoaderCallbacks of Cursor, or this cast throws.
        LoaderManager.LoaderCallbacks<Cursor> callbacks = (LoaderManager.LoaderCallbacks<Cursor>) activity;
        Loader<Cursor> loader = loaderManager.getLoader(groupId);
        // A live loader is restarted so the group is queried afresh; a missing or reset loader is
        // started new.
        if (loader != null && !loader.isReset()) {
            loaderManager.restartLoader(groupId, null, callbacks);
        } else {
            loaderManager.initLoader(groupId, null, callbacks);
        }
        // Returning null leaves the group without children until setChildrenCursor supplies the
        // loader's rows.
        return null;
    }

    @Override
    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(groupLayout, parent, false);
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        // Only the first view id in groupTo is filled.
        showInFont((TextView) view.findViewById(groupTo[0]), cursor);
    }

    @Override
    protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(childLayout, parent, false);
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        showInFont((TextView) view, cursor);
    }

    protected void showInFont(TextView text, Cursor cursor) {
        // The cursor needs a column named exactly as the font: with "Zawgyi" chosen, the text
        // comes from the column "Zawgyi".
        text.setText(cursor.getString(cursor.getColumnIndex(font)));
        text.setTypeface(fontFace);
    }
}
