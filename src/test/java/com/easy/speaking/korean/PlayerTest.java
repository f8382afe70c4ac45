/*
 * Runs the lesson player under Robolectric against a local HTTP server. Each test opens lesson 1
 * with the extras the list gives it, then drives the buttons. It checks the media player's data
 * source, playing state and position, the button images, the seek bar, the network dialog and
 * downloads. MediaPlayer timing comes from ShadowMediaPlayer, so every track lasts 10000 ms. The
 * looper is idled after each click so queued work has run before the checks.
 */
package com.easy.speaking.korean;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.database.Cursor;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** The audio server's files, by name. */
    private final Map<String, byte[]> served = new HashMap<String, byte[]>();
    private HttpServer server;
    private AndroidBuildingMusicPlayerActivity player;

    @Before
    public void setUp() throws Exception {
        // Every test starts from a fresh copy of the bundled database.
        Activity_List.copyAssetToFile(app, "db/app.db", new File(app.getFilesDir(), "app.db").getPath());
        // The player's tasks run where they are started, as its prepared-listener expects the
        // main thread.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Every data source reports a 10000 ms duration and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Port 0 lets the system pick a free loopback port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/audio/", exchange -> {
            // The path after /audio/ names the file in served.
            byte[] body = served.get(exchange.getRequestURI().getPath().substring("/audio/".length()));
            // A missing file gets 404 with length -1, meaning no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        // Points SongUrlHelper's remote addresses at this server.
        System.setProperty(SongUrlHelper.SERVER_PROPERTY, "http://localhost:" + server.getAddress().getPort() + "/audio/");
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Clearing the property restores the default address for later tests.
        System.clearProperty(SongUrlHelper.SERVER_PROPERTY);
    }

    /** Opens lesson 1 with the extras the list gives it. */
    private void openLesson(boolean downloaded) {
        // These are lesson 1's extras as a tap in the list would send them; downloaded decides
        // whether the audio is local or streamed.
        Intent intent = new Intent(app, AndroidBuildingMusicPlayerActivity.class)
                .putExtra("lessonId", 1).putExtra("downloaded", downloaded)
                .putExtra("title", "Hello W").putExtra("url", "lesson1.mp3");
        player = Robolectric.buildActivity(AndroidBuildingMusicPlayerActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    private MediaPlayer mediaPlayer() {
        // The player is read by reflection from the activity's mediaPlayer field.
        return ReflectionHelpers.getField(player, "mediaPlayer");
    }

    private DataSource source() {
        return shadowOf(mediaPlayer()).getDataSource();
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private int imageOf(int id) {
        // The drawable's source resource id tells which icon a button shows.
        return shadowOf(((ImageButton) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static DataSource remote(String name) {
        return DataSource.toDataSource(SongUrlHelper.toRemoteUrl(name));
    }

    private void disconnect() {
        // With no active network, NetworkChecker reports offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void theLessonShowsItsConversationsAndHidesOrShowsThemAll() {
        openLesson(false);
        TextView title = player.findViewById(R.id.txtTitle);
        // The title comes from the intent and is shown in the default WinInnwa font.
        assertEquals("Hello W", title.getText().toString());
        assertEquals("fonts/WININNWA.TTF", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
        ExpandableListView list = player.findViewById(R.id.unitlist_listview);
        LessonTreeAdapter adapter = (LessonTreeAdapter) list.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        // Conversation groups read their text from column 3, here the WinInnwa text of the second
        // one.
        assertEquals("Good day W", adapter.getGroup(1).getString(3));

        // The first tap on btnHide opens every group, and a second tap closes them all.
        click(R.id.btnHide);
        assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
        // With every group open, group 1's first row is read and its column 1 checked.
        assertEquals("Joeun haru", adapter.getChild(1, 0).getString(1));

        click(R.id.btnHide);
        assertFalse(list.isGroupExpanded(0) || list.isGroupExpanded(1));
    }

    @Test
    public void playPauseAndResumeStreamTheLessonAudio() {
        openLesson(false);

        // Play streams the lesson's own audio, from the intent's url, over the network.
        click(R.id.btnPlay);
        assertEquals(remote("lesson1.mp3"), source());
        assertTrue(mediaPlayer().isPlaying());
        // The button shows pause while playing and play when paused.
        assertEquals(R.drawable.btn_pause, imageOf(R.id.btnPlay));

        click(R.id.btnPlay);
        assertFalse(mediaPlayer().isPlaying());
        assertEquals(R.drawable.btn_play, imageOf(R.id.btnPlay));

        // A third tap resumes the same track.
        click(R.id.btnPlay);
        assertTrue(mediaPlayer().isPlaying());
    }

    private void idleFor(long millis) {
        // Advances the main looper's clock, so timed player updates and completion run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void forwardAndBackwardStayWithinTheTrack() {
        openLesson(false);
        click(R.id.btnPlay);

        // Forward moves 5000 ms ahead, from 0 to 5000; the checks allow 100 ms either way.
        click(R.id.btnForward);
        assertEquals(5000, mediaPlayer().getCurrentPosition(), 100);
        click(R.id.btnBackward);
        // The first step back from 5000 reaches 0, and the second leaves it there.
        click(R.id.btnBackward);
        assertEquals(0, mediaPlayer().getCurrentPosition(), 100);

        mediaPlayer().seekTo(7000);
        shadowOf(getMainLooper()).idle();
        // From 7000, five seconds more would pass the 10000 ms end, so playback stops and the play
        // icon returns.
        click(R.id.btnForward);
        assertFalse(mediaPlayer().isPlaying());
        assertEquals(R.drawable.btn_play, imageOf(R.id.btnPlay));
    }

    @Test
    public void nextAndPreviousWrapRoundTheConversations() {
        openLesson(false);

        // Starting from the lesson audio, Next plays conv2.mp3, the next tap wraps to conv1.mp3,
        // and Previous goes back to conv2.mp3.
        click(R.id.btnNext);
        assertEquals(remote("conv2.mp3"), source());
        click(R.id.btnNext);
        assertEquals(remote("conv1.mp3"), source());
        click(R.id.btnPrevious);
        assertEquals(remote("conv2.mp3"), source());
        // Changing track keeps playing.
        assertTrue(mediaPlayer().isPlaying());
    }

    @Test
    public void aConversationRowPlaysItsOwnAudio() {
        openLesson(false);
        ExpandableListView list = player.findViewById(R.id.unitlist_listview);
        // A group view built outside the list still carries the play listener for its position.
        View row = list.getExpandableListAdapter().getGroupView(1, false, null, list);

        row.findViewById(R.id.item_conv_play).performClick();
        shadowOf(getMainLooper()).idle();

        // Group 1's button calls playSongAt(2), which plays the second conversation's audio.
        assertEquals(remote("conv2.mp3"), source());
        assertTrue(mediaPlayer().isPlaying());
    }

    @Test
    public void repeatPlaysTheTrackAgainOnCompletionUntilTurnedOff() {
        openLesson(false);
        click(R.id.btnPlay);

        // With repeat on, the icon switches to its focused form.
        click(R.id.btnRepeat);
        assertEquals(R.drawable.btn_repeat_focused, imageOf(R.id.btnRepeat));
        // 10500 ms passes the 10000 ms end, and with repeat on the track starts again.
        idleFor(10500);
        assertTrue(mediaPlayer().isPlaying());

        click(R.id.btnRepeat);
        assertEquals(R.drawable.btn_repeat, imageOf(R.id.btnRepeat));
        // With repeat off, the same wait ends playback and restores the play icon.
        idleFor(10500);
        assertFalse(mediaPlayer().isPlaying());
        assertEquals(R.drawable.btn_play, imageOf(R.id.btnPlay));
    }

    @Test
    public void theSeekBarFollowsThePlayerAndMovesIt() {
        openLesson(false);
        click(R.id.btnPlay);
        SeekBar seekBar = player.findViewById(R.id.songProgressBar);

        // After a second of updates, the bar's max equals the duration and its progress equals the
        // position.
        idleFor(1000);
        assertEquals(10000, seekBar.getMax());
        assertEquals(mediaPlayer().getCurrentPosition(), seekBar.getProgress(), 100);

        seekBar.setProgress(7000);
        // Releasing the bar is simulated by calling onStopTrackingTouch, which seeks the player to
        // the bar's progress.
        player.onStopTrackingTouch(seekBar);
        shadowOf(getMainLooper()).idle();
        assertEquals(7000, mediaPlayer().getCurrentPosition(), 100);
    }

    @Test
    public void withoutANetworkAStreamedLessonShowsTheNoInternetDialog() {
        openLesson(false);
        disconnect();

        // A streamed lesson checks the network first; without one, nothing plays and the
        // no-internet dialog appears.
        click(R.id.btnPlay);

        assertFalse(mediaPlayer().isPlaying());
        assertEquals(app.getString(R.string.no_internet_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void aDownloadedLessonPlaysItsLocalFiles() throws Exception {
        for (String name : new String[] {"lesson1.mp3", "conv1.mp3", "conv2.mp3"}) {
            // Each file is one byte, placed at the path the player reads downloaded audio from.
            File file = new File(SongUrlHelper.toLocalPath(name));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[] {1});
        }
        openLesson(true);
        // A lesson marked downloaded has its download button disabled.
        assertFalse(player.findViewById(R.id.btnDownload).isEnabled());
        disconnect();

        // Local files play even with the network gone.
        click(R.id.btnPlay);
        assertTrue(mediaPlayer().isPlaying());
        click(R.id.btnNext);
        assertTrue(mediaPlayer().isPlaying());

        // Lesson 2 has no conversations: Play still plays its audio, and Next finds nothing to play.
        Files.write(new File(SongUrlHelper.toLocalPath("lesson2.mp3")).toPath(), new byte[] {1});
        player = Robolectric.buildActivity(AndroidBuildingMusicPlayerActivity.class,
                new Intent(player.getIntent()).putExtra("lessonId", 2).putExtra("url", "lesson2.mp3")).setup().get();
        click(R.id.btnPlay);
        assertTrue(mediaPlayer().isPlaying());
        click(R.id.btnNext);
        assertFalse(mediaPlayer().isPlaying());
    }

    private String downloadedMark() {
        // Reads unit 1's download mark through the content provider.
        Cursor unit = app.getContentResolver().query(Uri.withAppendedPath(KoreanContentProvider.TODOS_URI, "1"),
                new String[] {"download"}, "_id = ?", new String[] {"1"}, null);
        unit.moveToFirst();
        String mark = unit.getString(0);
        unit.close();
        return mark;
    }

    @Test
    public void downloadFetchesEveryAudioMarksTheLessonAndPlaysItLocally() throws Exception {
        for (String name : new String[] {"lesson1.mp3", "conv1.mp3", "conv2.mp3"}) {
            // Each file's body is its own name, so the contents show which file landed where.
            served.put(name, name.getBytes("UTF-8"));
        }
        // Writing to external storage needs this permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openLesson(false);

        click(R.id.btnDownload);

        for (String name : served.keySet()) {
            assertEquals(name, new String(Files.readAllBytes(new File(SongUrlHelper.toLocalPath(name)).toPath()), "UTF-8"));
        }
        // The progress bar counts finished files out of all three.
        assertEquals("3 / 3", ((MyProgressBar) player.findViewById(R.id.progressBar)).getText());
        // Unit 1 is marked "true", and the button shows the downloaded icon.
        assertEquals("true", downloadedMark());
        assertEquals(R.drawable.ic_downloaded_action, imageOf(R.id.btnDownload));
        // Playback after the download works offline, so it uses the local files.
        disconnect();
        click(R.id.btnPlay);
        assertTrue(mediaPlayer().isPlaying());
    }

    @Test
    public void aFailedDownloadMarksNothing() {
        // Only conv1.mp3 exists, and the other files answer 404.
        served.put("conv1.mp3", new byte[] {1});
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openLesson(false);

        click(R.id.btnDownload);

        // A failed file shows the network-error toast and leaves the mark and the icon as they
        // were.
        assertEquals("!Network Error", ShadowToast.getTextOfLatestToast());
        assertEquals("false", downloadedMark());
        assertEquals(R.drawable.ic_download_action, imageOf(R.id.btnDownload));

        // Every conversation comes, the lesson audio does not.
        served.put("conv2.mp3", new byte[] {1});
        click(R.id.btnDownload);
        assertEquals("false", downloadedMark());
    }

    @Test
    public void downloadNeedsANetworkAndTheStoragePermission() {
        openLesson(false);
        // Without the storage permission, the download stops with a toast.
        click(R.id.btnDownload);
        assertEquals(app.getString(R.string.no_storage_permisson), ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        disconnect();
        // With the permission but no network, the network-error toast shows and nothing is marked.
        click(R.id.btnDownload);
        assertEquals("!Network Error", ShadowToast.getTextOfLatestToast());
        assertEquals("false", downloadedMark());
    }

    @Test
    public void bannersLoadAgainstTheAdsStandIn() {
        openLesson(false);
        // The banner's view is visible once its ad has loaded.
        assertEquals(View.VISIBLE, player.findViewById(R.id.ad_view).getVisibility());
        // A second player goes through pause, resume and destroy, so the banner's lifecycle calls
        // run.
        Robolectric.buildActivity(AndroidBuildingMusicPlayerActivity.class, player.getIntent()).setup().pause().resume().destroy();

        ActivityController<Activity_List> list = Robolectric.buildActivity(Activity_List.class).setup();
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.ad_view).getVisibility());
        // The list activity's banner goes through pause, stop and destroy the same way.
        list.pause().stop().destroy();
    }
}
