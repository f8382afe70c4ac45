package com.easy.speaking.korean;

import android.app.Activity;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ListTest {

    @Test
    public void firstStartCopiesTheDatabaseAndListsTheOpenGroup() throws Exception {
        Activity activity = LaunchApp.startLauncher();

        assertTrue(new File(activity.getFilesDir(), "app.db").exists());
        ExpandableListView list = activity.findViewById(R.id.unitlist_listview);
        UnitListAdapter adapter = (UnitListAdapter) list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Basics W", adapter.getGroup(0).getString(3));
        assertTrue(list.isGroupExpanded(0));
        assertFalse(list.isGroupExpanded(1));
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals("Thanks W", adapter.getChild(0, 1).getString(3));
    }
}
