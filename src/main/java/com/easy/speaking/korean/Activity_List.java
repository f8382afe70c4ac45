/*
 * Shows lessons as an expandable list of groups and their units, read from KoreanContentProvider
 * through loaders, and opens a chosen unit in AndroidBuildingMusicPlayerActivity once
 * ContentDownloader's callback fires. onCreate first makes sure the bundled database exists in the
 * files directory, recopying it when the stored version is below the app's versionCode. It then
 * wires the list, starts loader -1 and creates the downloader. Loader -1 feeds the group cursor;
 * any other loader id is treated as a group id whose cursor becomes that group's children. The
 * displayed column comes from the "font" preference set in Activity_Help.
 */
package com.easy.speaking.korean;

import android.Manifest;
import android.app.Activity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;

import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class Activity_List extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Static, so the last expanded group survives recreation of the activity in the same process
     * and is reopened in applyCursor; it starts at 0, so the first group opens by default.
     */
    private static int expandedGroup = 0;

    private UnitListAdapter unitAdapter = null;

    private ExpandableListView unitListView = null;
    private ImageView buyButton = null;

    private static final String logTag = null;

    private ProgressDialog waitDialog;

    /**
     * Created at the end of onCreate; the child-click handler, onResume and onDestroy all rely on
     * it.
     */
    ContentDownloader downloader;

    /**
     * While true, every child click opens the lesson; when false, units with id above 5 show
     * FontDialogFragment instead.
     */
    boolean premiumUnlocked = true;

    /**
     * Passes the values only as extras; "downloaded" is the parsed text of the unit's download
     * column, so any text other than "true" (ignoring case) becomes false.
     */
    private void openLesson(int id, Boolean downloaded, String title, String url) {
        Intent localIntent = new Intent(this, AndroidBuildingMusicPlayerActivity.class);
        localIntent.putExtra("lessonId", id);
        localIntent.putExtra("downloaded", downloaded);
        localIntent.putExtra("title", title);
        localIntent.putExtra("url", url);
        startActivity(localIntent);
    }

    /**
     * Overwrites outFilename with the asset's bytes; the finally block closes both streams even
     * when the copy throws, and the exception still reaches the caller.
     */
    public static void copyAssetToFile(Context context, String filenameInAssets, String outFilename)
            throws IOException {
        AssetManager assetManager = context.getAssets();
        InputStream in = assetManager.open(filenameInAssets);
        OutputStream out = new FileOutputStream(outFilename);
        try {
            copyStream(in, out);
            out.flush();
        } finally {
            out.close();
            in.close();
        }
    }

    /**
     * Asked for at runtime in onCreate with request code 6.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Builds the overflow popup in the given style; when withIcons is set, the reflection below
     * runs, and if it fails the error is only printed and the popup shows without forced icons.
     */
    private void showPopupMenu(View v, boolean withIcons, int defStyleRes) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(this, defStyleRes);
        final PopupMenu popup = new PopupMenu(wrapper, v);
        // Force the popup to show item icons through its private helper
        if(withIcons)
            try{
                Field[] fields = popup.getClass().getDeclaredFields();
                for (Field field : fields) {
                    // Finds the popup's private "mPopup" field by name and calls
                    // setForceShowIcon(true) on the object it holds; the loop stops at the first
                    // match.
                    if ("mPopup".equals(field.getName())) {
                        field.setAccessible(true);
                        Object menuPopupHelper = field.get(popup);
                        Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                .getClass().getName());
                        Method setForceIcons = classPopupHelper.getMethod(
                                "setForceShowIcon", boolean.class);
                        setForceIcons.invoke(menuPopupHelper, true);
                        break;
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }

        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = null;
                // Each case builds and starts its own intent; an unknown item id starts nothing.
                switch (item.getItemId()) {
                    case R.id.feedback:

                        i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/email");
                        i.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
                        i.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                        i.putExtra(Intent.EXTRA_TEXT, "Dear ...,");
                        startActivity(Intent.createChooser(i, "Send Feedback:"));
                        break;

                    case R.id.share_with_your_friends:

                        i = new Intent(android.content.Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject Here");
                        String shareText = "Speak English For Myanmar : https://play.google.com/store/apps/developer?id=Sample+Studio";

                        i.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                        startActivity(Intent.createChooser(i, "Share via"));
                        break;

                    case R.id.rate_us:
                        String url = "market://details?id=com.easy.speaking.korean";
                        i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                        break;

                    case R.id.more_apps:
                        String url2 = "market://search?q=pub:Sample Studio";
                        i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url2));
                        startActivity(i);
                        break;

                    case R.id.action_terms_conditions:
                        String url3 = "https://terms.example/home";
                        i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url3));
                        startActivity(i);
                        break;

                    case R.id.action_contact_us:
                        i = new Intent(Activity_List.this, Activity_Help.class);
                        startActivity(i);
                        break;

                    default:
                        break;
                }
                // Runs for every item, default included, so choosing anything in the popup also
                // closes this list screen.
                finish();
                return true;
            }
        });

        popup.show();
    }

    /**
     * Copies in 5120-byte chunks until read returns 0 or -1, and neither flushes nor closes;
     * copyAssetToFile does both. Example: a 12000-byte asset is written as 5120, 5120 and 1760
     * bytes.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        final int buffer_size = 1024 * 5;
        byte[] bytes = new byte[buffer_size];
        for(;;) {
            int count = in.read(bytes, 0, buffer_size);
            if(count <= 0)
                break;
            out.write(bytes, 0, count);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_unitlist);

        // Runtime permissions exist only from API 23; a request is sent for each permission in the
        // array that is not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for(String permission: permissions){
                if(checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permissions,6);
                }
            }
        }

        Context context = getApplicationContext();

        String dbPath = context.getFilesDir().getPath() + File.separator + "app.db";
        File file = new File(dbPath);

        // A missing file means the first run, so the asset is copied without any version check.
        boolean copied = file.exists();

        // Copy the bundled database on first run, or again when the app version is newer,
        // carrying over the downloaded lessons
        try {
            if (!copied) {
                copyAssetToFile(context, "db/app.db", dbPath);
                DatabaseHelper databaseHelper = new DatabaseHelper(this, dbPath, null, 2);
            } else {
                // The installed package's versionCode is compared with the version stored in the
                // database; only a lower stored version triggers the recopy.
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                int version = pInfo.versionCode;

                DatabaseHelper helper = new DatabaseHelper(context, dbPath, null, 2);
                int storedVersion = helper.getStoredVersion();

                if (storedVersion < version) {
                    // The downloaded ids are read before the copy overwrites the file, then
                    // written into the fresh copy so earlier downloads stay marked.
                    String ids = helper.getDownloadedIds();
                    helper.close();
                    copyAssetToFile(context, "db/app.db", dbPath);
                    DatabaseHelper helper2 = new DatabaseHelper(context, dbPath, null, 2);
                    helper2.markDownloaded(ids);
                    helper.close();
                    helper2.close();
                } else {
                    helper.close();
                }
            }
        } catch (Exception ex) {
            // Any failure in the copy or version check is only printed, and the list still loads
            // from whatever file is present.
            ex.printStackTrace();
        }

        // Group rows use item_unitlist_group with the name shown in item_unitgroup_name; child
        // rows use item_unitlist_entry.
        unitAdapter = new UnitListAdapter(this, R.layout.item_unitlist_group,
                new int[] {R.id.item_unitgroup_name}, R.layout.item_unitlist_entry);
        unitListView = (ExpandableListView) findViewById(R.id.unitlist_listview);
        unitListView.setAdapter(unitAdapter);
        unitListView.setGroupIndicator(null);
        // Expanding a group first collapses the one recorded in expandedGroup, and returning true
        // stops the default toggle from undoing this. Example: with group 0 open, tapping group 2
        // collapses 0, records 2 and expands 2 with animation.
        unitListView.setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if(parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                }
                else {
                    if(groupPosition != expandedGroup) {
                        parent.collapseGroup(expandedGroup);
                        expandedGroup = groupPosition;
                    }
                    parent.expandGroup(groupPosition, true);
                }
                return true;
            }

        });
        unitListView.setOnChildClickListener(new OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {


                // The id is the unit's row id from the adapter; the gate only applies while
                // premiumUnlocked is false.
                if (!premiumUnlocked && id > 5){
                    FontDialogFragment newFragment = new FontDialogFragment();
                    newFragment.show(getFragmentManager(), "Diag");
                }else{
                    // A non-cancelable wait dialog stays up until the downloader's callback
                    // dismisses it.
                    waitDialog = ProgressDialog.show(Activity_List.this, null, "please wait...", true, false);
                    // The column indexes follow the child projection in onCreateLoader: 2 is
                    // "download", 3 the font column and 4 "url", so title is the text in the
                    // chosen font column.
                    final String downloaded = unitAdapter.getChild(groupPosition, childPosition).getString(2);
                    final String title = unitAdapter.getChild(groupPosition, childPosition).getString(3);
                    final String url = unitAdapter.getChild(groupPosition, childPosition).getString(4);
                    // The lesson opens only in onFinished; the values are copied into finals now,
                    // so the callback does not read the cursor later.
                    downloader.showInterstitial(new ContentDownloader.DownloadCallback() {
                        @Override
                        public void onFinished() {
                            waitDialog.dismiss();
                            openLesson((int) id, Boolean.valueOf(downloaded), title, url);
                        }

                    });

                }
                return true;
            }

        });

        // The first time the loader must be started (initLoader),
        // otherwise it is restarted.
        Loader<Cursor> loader = getLoaderManager().getLoader(-1);
        if (loader == null || loader.isReset()) {
            getLoaderManager().initLoader(-1, null, this);
        }else{
            getLoaderManager().restartLoader(-1, null, this);
        }

        buyButton = (ImageView)findViewById(R.id.item_buy);
        buyButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                showPopupMenu(view, true, R.style.MyPopupStyle);
            }



        });

        // These are the default preferences, separate from the "SpeakEnglish" file; StartupDialog
        // is shown whenever "Don'tShow" is still 0.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        int shown = sharedPrefs.getInt("Don'tShow",0);
        if(shown == 0){
            StartupDialog startupDialog = new StartupDialog();
            startupDialog.show(getFragmentManager(), "Diag");
        }


        // The ads SDK is initialized before ContentDownloader.create runs.
        MobileAds.initialize(this,  getString(R.string.app_id));
        downloader = ContentDownloader.create(this);

    }

    /**
     * Builds the query from the loader id. For -1 it asks for all groups with a non-empty name;
     * for any other id it asks for the units whose groupId equals that id. The font preference
     * (default "WinInnwa") is used directly as a column name in both projections.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("SpeakEnglish", Context.MODE_PRIVATE);

        String font = sharedPref.getString("font", "WinInnwa");
        CursorLoader cursorLoader = null;

        if(loaderId != -1) {
            String[] selectionArgs = {String.valueOf(loaderId)};
            String[] from = new String[] {"_id", "name", "download", font, "url"};
            Uri uri = Uri.parse(KoreanContentProvider.TODOS_URI + "/" + loaderId);
            cursorLoader = new CursorLoader(Activity_List.this, uri, from, "( groupId = ? )", selectionArgs, null);
        }
        else {
            String[] from = new String[] {"_id", "name", "groupOrderIndex", font};
            cursorLoader = new CursorLoader(Activity_List.this, KoreanContentProvider.TODOS_URI,
                    from, "((name NOTNULL) AND (name != '' ))", null, null);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        applyCursor(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Uses the same id split as applyCursor: a group id clears only that group's children, and
        // -1 clears the groups.
        int loaderId = loader.getId();
        Log.d(logTag, "onLoaderReset() for loader_id " + loaderId);
        if(loaderId != -1) {
            try {
                // The loader id is a group id, mapped to its position as in applyCursor. A
                // NullPointerException (unknown id or expired adapter) is logged and ignored.
                unitAdapter.setChildrenCursor(unitAdapter.getGroupPositions().get(loaderId), null);
            }
            catch(NullPointerException e) {
                Log.w(logTag, "Adapter expired, try again on the next query: " + e.getMessage());
            }
        }
        else {
            unitAdapter.setGroupCursor(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the downloader created in onCreate.
        downloader.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate.
        downloader.showBanner();
    }

    /**
     * Handles every finished load. For a child load, the group id is mapped to a list position; an
     * id missing from the map unboxes null and throws NullPointerException, which is logged, and
     * the cursor is not attached.
     */
    public void applyCursor(Loader<Cursor> loader, Cursor data) {
        int loaderId = loader.getId();
        Log.d(logTag, "onLoadFinished() for loader_id " + loaderId);
        if(loaderId != -1) {
            // A cursor that is already closed is skipped rather than handed to the adapter.
            if(!data.isClosed()) {
                Log.d(logTag, "data.getCount() " + data.getCount());
                HashMap<Integer, Integer> groupMap = unitAdapter.getGroupPositions();
                try {
                    int groupPos = groupMap.get(loaderId);
                    Log.d(logTag, "onLoadFinished() for groupPos " + groupPos);
                    unitAdapter.setChildrenCursor(groupPos, data);
                }
                catch(NullPointerException e) {
                    Log.w(logTag, "Adapter expired, try again on the next query: " + e.getMessage());
                }
            }
        }
        else {
            unitAdapter.setGroupCursor(data);
            // Reopens the group that was open last time, once the groups are there: a group
            // expanded before its row exists is dropped when the rows arrive.
            unitListView.expandGroup(expandedGroup);
        }
    }

}
