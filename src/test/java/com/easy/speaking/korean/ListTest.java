/*
 * Runs the lesson list through Robolectric. The tests cover the first-start database copy,
 * replacing an older database while keeping downloads, opening one group at a time and remembering
 * it across launches, opening a lesson, the popup menu targets, the startup dialog and the font
 * choice. The activity is mostly built through LaunchApp.startLauncher, which waits for the open
 * group's rows, and the remembered group is reset after each test.
 */
package com.easy.speaking.korean;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListTest {

    @After
    public void forgetTheOpenGroup() {
        // Activity_List keeps the open group in a static field that would outlast the test;
        // setting it to 0 gives every test group 0 open.
        ReflectionHelpers.setStaticField(Activity_List.class, "expandedGroup", 0);
    }

    private static ExpandableListView listOf(Activity activity) {
        return activity.findViewById(R.id.unitlist_listview);
    }

    private static UnitListAdapter adapterOf(Activity activity) {
        return (UnitListAdapter) listOf(activity).getExpandableListAdapter();
    }

    @Test
    public void firstStartCopiesTheDatabaseAndListsTheOpenGroup() throws Exception {
        Activity activity = LaunchApp.startLauncher();

        // On first start, the database is copied from assets into the files dir.
        assertTrue(new File(activity.getFilesDir(), "app.db").exists());
        UnitListAdapter adapter = adapterOf(activity);
        // The bundled database has two groups, and column 3, the WinInnwa text, reads "Basics W"
        // for the first.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Basics W", adapter.getGroup(0).getString(3));
        assertTrue(listOf(activity).isGroupExpanded(0));
        assertFalse(listOf(activity).isGroupExpanded(1));
        // Group 0 holds two units, and the second is titled "Thanks W".
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals("Thanks W", adapter.getChild(0, 1).getString(3));
    }

    /** A files-dir app.db of the given stored version, with group 1 renamed and unit 2 downloaded. */
    private static void installDatabase(int version) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String path = new File(context.getFilesDir(), "app.db").getPath();
        Activity_List.copyAssetToFile(context, "db/app.db", path);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        // companyId is the stored version the launcher compares. The rename of group 1 shows
        // whether the file was replaced, and the mark on unit 2 shows whether downloads survive.
        db.execSQL("UPDATE company SET companyId = ?", new Object[] {version});
        db.execSQL("UPDATE groups SET WinInnwa = 'Changed' WHERE _id = 1");
        db.execSQL("UPDATE units SET download = 'true' WHERE _id = 2");
        db.close();
    }

    @Test
    public void anOlderDatabaseIsReplacedAndItsDownloadsStayMarked() throws Exception {
        // A stored version of 2, below the app's own, makes the launcher copy the asset again.
        installDatabase(2);

        UnitListAdapter adapter = adapterOf(LaunchApp.startLauncher());

        // The rename is gone, so the asset copy replaced the file.
        assertEquals("Basics W", adapter.getGroup(0).getString(3));
        // Unit 1 stays unmarked, while unit 2, marked before the copy, is marked again in column
        // 2.
        assertEquals("false", adapter.getChild(0, 0).getString(2));
        assertEquals("true", adapter.getChild(0, 1).getString(2));
    }

    @Test
    public void aDatabaseOfTheSameVersionIsKept() throws Exception {
        // Version 3 matches the app's, so the file with the rename is kept.
        installDatabase(3);

        assertEquals("Changed", adapterOf(LaunchApp.startLauncher()).getGroup(0).getString(3));
    }

    private static void clickGroup(ExpandableListView list, int group) {
        // A click on a group's flat position acts as a tap on its header.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
    }

    @Test
    public void groupsOpenOneAtATimeAndTheLastOpenedIsRemembered() throws Exception {
        ExpandableListView list = listOf(LaunchApp.startLauncher());

        // Opening group 1 closes group 0.
        clickGroup(list, 1);
        assertTrue(list.isGroupExpanded(1));
        assertFalse(list.isGroupExpanded(0));
        // A second launch opens group 1, remembered through the static field.
        assertTrue(listOf(LaunchApp.startLauncher()).isGroupExpanded(1));

        // Tapping the open group again closes it.
        clickGroup(list, 1);
        assertFalse(list.isGroupExpanded(1));
    }

    @Test
    public void tappingAUnitOpensItsLesson() throws Exception {
        Activity activity = LaunchApp.startLauncher();
        ExpandableListView list = listOf(activity);

        // Taps unit 2, the second child of group 0.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AndroidBuildingMusicPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The extras carry the unit's _id, its download mark, its title and its audio file name.
        assertEquals(2, started.getIntExtra("lessonId", -1));
        assertFalse(started.getBooleanExtra("downloaded", true));
        assertEquals("Thanks W", started.getStringExtra("title"));
        assertEquals("lesson2.mp3", started.getStringExtra("url"));
        // The latest dialog is a ProgressDialog, no longer showing once the lesson has started.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The list of the popup menu that is showing. */
    private static ListView shownMenu() {
        // WindowManagerGlobal lists every root view, and the popup was added last.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        return findMenu(roots.get(roots.size() - 1));
    }

    private static ListView findMenu(View view) {
        // The menu's list is the one whose items are MenuItems.
        if (view instanceof ListView && ((ListView) view).getAdapter().getItem(0) instanceof MenuItem) {
            return (ListView) view;
        }
        // The search goes depth first through the children and returns null when no menu list is
        // found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findMenu(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String describe(Intent intent) {
        // A chooser is described by the wrapped intent's action and MIME type.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            Intent chosen = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            return chosen.getAction() + " " + chosen.getType();
        }
        // Otherwise the intent is described by the short class of an explicit target, or by its
        // data URI.
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getDataString();
    }

    @Test
    public void eachMenuItemStartsItsTargetAndFinishesTheList() {
        // The order follows the menu: mail, text share, the app's store page, the publisher's
        // store search, the terms page, then Activity_Help.
        String[] expected = {Intent.ACTION_SEND + " text/email", Intent.ACTION_SEND + " text/plain",
                "market://details?id=com.easy.speaking.korean", "market://search?q=pub:Sample Studio",
                "https://terms.example/home", ".Activity_Help"};
        String[] started = new String[expected.length];
        for (int i = 0; i < expected.length; i++) {
            // A fresh activity is built for each item, since every choice finishes the list.
            Activity activity = Robolectric.buildActivity(Activity_List.class).setup().get();
            // The item_buy button opens the popup menu.
            activity.findViewById(R.id.item_buy).performClick();
            ListView menu = shownMenu();
            menu.performItemClick(null, i, menu.getItemIdAtPosition(i));
            // Runs the click's queued work before checking.
            shadowOf(getMainLooper()).idle();

            assertTrue(activity.isFinishing());
            started[i] = describe(shadowOf(activity).getNextStartedActivity());
        }
        assertArrayEquals(expected, started);
    }

    @Test
    public void theStartupDialogShowsUntilDontShowAgainIsChosen() {
        Activity first = Robolectric.buildActivity(Activity_List.class).setup().get();
        // The dialog is added under the tag "Diag".
        Fragment dialog = first.getFragmentManager().findFragmentByTag("Diag");
        assertTrue(dialog instanceof StartupDialog);

        ((AlertDialog) ((DialogFragment) dialog).getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();

        // The negative button stored 1 under "Don'tShow", so a second activity adds no dialog.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(first).getInt("Don'tShow", 0));
        Activity second = Robolectric.buildActivity(Activity_List.class).setup().get();
        assertNull(second.getFragmentManager().findFragmentByTag("Diag"));
    }

    @Test
    public void aChosenFontIsStoredAndTheListShowsItsColumnInIt() throws Exception {
        // Item 0 of Activity_Help's list is Zawgyi, as the assertions below show.
        Activity help = Robolectric.buildActivity(Activity_Help.class).setup().get();
        ListView fonts = help.findViewById(R.id.listview);

        fonts.performItemClick(null, 0, 0);

        // Choosing a font finishes the help screen and starts the list again.
        assertTrue(help.isFinishing());
        assertEquals(Activity_List.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        Activity list = LaunchApp.startLauncher();
        // A group view built for group 0 shows the Zawgyi column in ZawgyiOne.ttf; Robolectric
        // reports the asset path as the family name.
        TextView group = (TextView) adapterOf(list).getGroupView(0, true, null, listOf(list));
        assertEquals("Basics Z", group.getText().toString());
        assertEquals("fonts/ZawgyiOne.ttf", shadowOf(group.getTypeface()).getFontDescription().getFamilyName());
    }
}
