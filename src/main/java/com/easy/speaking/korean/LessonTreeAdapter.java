/*
 * Extends the lesson list's tree for the player. Groups are bound as in UnitListAdapter, and each
 * also gets a play listener tied to its position. Children show their plain name column.
 */
package com.easy.speaking.korean;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Tree of the player: the lesson's conversations as groups, each with its convunits row below.
 * A conversation's play button plays its own audio.
 */
public class LessonTreeAdapter extends UnitListAdapter {

    public LessonTreeAdapter(AndroidBuildingMusicPlayerActivity activity, int groupLayout, int[] groupTo, int childLayout) {
        super(activity, groupLayout, groupTo, childLayout);
    }

    /**
     * Hands out the parent's group map itself, not a copy, so a change made through either one is
     * seen by both.
     */
    public HashMap<Integer, Integer> getGroupMap() {
        return getGroupPositions();
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        super.bindGroupView(view, context, cursor, isExpanded);
        // The position is read at bind time, and a recycled view gets a new listener on every
        // bind.
        final int groupPosition = cursor.getPosition();
        view.findViewById(R.id.item_conv_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The song list holds one entry per group, and playSongAt counts from one.
                ((AndroidBuildingMusicPlayerActivity) activity).playSongAt(groupPosition + 1);
            }
        });
    }

    /**
     * Children bypass showInFont: they use no font column and no typeface, just the "name" column.
     */
    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        ((TextView) view).setText(cursor.getString(cursor.getColumnIndex("name")));
    }
}
