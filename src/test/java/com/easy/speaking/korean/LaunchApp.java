/*
 * Starts the launcher activity under Robolectric from the package's launch intent and idles the
 * main looper until the loaders have filled the open group. It then prints each group's text, and
 * the children of open groups. main runs only that one test method through JUnit and exits with
 * its result.
 */
package com.easy.speaking.korean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the app's launcher under Robolectric and prints what the lesson list shows:
 * mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    public static void main(String[] args) {
        // Request.method picks the single start method, so no other test runs.
        Result result = new JUnitCore().run(Request.method(LaunchApp.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric leaves threads behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs the main looper until the condition holds; the loaders work on other threads. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Waiting gives up after ten seconds.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs queued main-thread work, which is how loader results reach the adapter.
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the loaders");
            }
            // A short sleep gives the loader threads time before the next check.
            Thread.sleep(10);
        }
    }

    /** Builds the launcher activity as the system starts it, and waits for the open group's rows. */
    static Activity startLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher class is found from the launch intent rather than named here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup takes the activity through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        final ExpandableListView list = activity.findViewById(R.id.unitlist_listview);
        idleUntil(() -> {
            // No groups yet means the group cursor has not arrived.
            if (list.getExpandableListAdapter().getGroupCount() == 0) {
                return false;
            }
            for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
                // Waiting is done once some expanded group has its children.
                if (list.isGroupExpanded(g) && list.getExpandableListAdapter().getChildrenCount(g) > 0) {
                    return true;
                }
            }
            return false;
        });
        return activity;
    }

    @Test
    public void start() throws Exception {
        Activity activity = startLauncher();
        ExpandableListView list = activity.findViewById(R.id.unitlist_listview);
        UnitListAdapter adapter = (UnitListAdapter) list.getExpandableListAdapter();
        System.out.println(activity.getClass().getSimpleName() + " shows " + adapter.getGroupCount() + " groups:");
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            Cursor group = adapter.getGroup(g);
            boolean open = list.isGroupExpanded(g);
            // Column 3 is printed for each row; open groups are marked [-] and closed ones [+],
            // and only open groups list their children.
            System.out.println((open ? "[-] " : "[+] ") + group.getString(3));
            for (int c = 0; open && c < adapter.getChildrenCount(g); c++) {
                System.out.println("      " + adapter.getChild(g, c).getString(3));
            }
        }
    }
}
