/*
 * Drives MainActivity on the Robolectric runtime, with the player's real services bound through
 * TestPlayer, opening it by VIEW intents either directly or through StartupActivity. Each test
 * then polls shared player state via PlayerServiceClient and TestPlayer.await, and plays the
 * host's part by hand: delivering queued service commands, running the tag scanner and building
 * activities the screen started. Static Options fields a test changes are restored in finally, and
 * close() tears the activity down, resets customizeButtonsMode and disconnects, so state does not
 * carry into the next test.
 */
package com.gardatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import com.gardatro.bookmark.BookmarkTabActivity;
import com.gardatro.components.menu.MenuActivity;
import com.gardatro.components.options.Options;
import com.gardatro.gui.eq.EqController;
import com.gardatro.gui.lyrics.LyricsActivity;
import com.gardatro.gui.mediabrowser.BrowserLibrary;
import com.gardatro.gui.options.OptionsController;
import com.gardatro.track.TagUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import unnamed.BasePlayerView;
import unnamed.CreateShortcutAction;
import unnamed.MusicPlayerView;
import unnamed.PlayerServiceClient;
import unnamed.TrackRepository;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The screen close() tears down; open() sets it, and tests using openThroughStartup assign it
     * themselves.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void bindRealServices() {
        // Each test gets the real player services bound anew before it opens the screen.
        TestPlayer.bindRealServices();
    }

    @After
    public void close() throws Exception {
        // Lifecycle calls run in Android's order; the field is null when a test never opened or
        // assigned a screen.
        if (controller != null) controller.pause().stop().destroy();
        // The static flag outlives the activity, and the pie menu test leaves it true.
        MainActivity.customizeButtonsMode = false;
        TestPlayer.disconnect();
    }

    /** A file manager's VIEW intent for the file, handed by StartupActivity to the player screen. */
    private ActivityController<MainActivity> openThroughStartup(File file) {
        // setClass makes the intent explicit, so StartupActivity receives it without intent-filter
        // matching.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "audio/mpeg")
                .setClass(RuntimeEnvironment.getApplication(), StartupActivity.class);
        StartupActivity start = Robolectric.buildActivity(StartupActivity.class, view).setup().get();
        // Returns an unstarted controller for the intent StartupActivity forwarded, so the caller
        // decides when setup runs relative to other lifecycle calls.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity());
    }

    private MainActivity open(Uri data) {
        Intent intent = new Intent(Intent.ACTION_VIEW, data);
        // setup() runs create, start and resume and makes the window visible, so the returned
        // activity is in the foreground.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void openingAFilePlaysItAndTheButtonPausesIt() throws Exception {
        File file = TestPlayer.tone("open");
        final MainActivity activity = open(Uri.fromFile(file));
        // Both conditions must hold: the path check ties playback to the opened file rather than
        // to any track.
        assertTrue(TestPlayer.await(() -> PlayerServiceClient.isPlaying()
                && file.getPath().equals(TrackRepository.getPath(PlayerServiceClient.getCurrentTrack()))));
        final BasePlayerView view = (BasePlayerView) MainActivity.getActiveScreen().getControlsView();
        // Before tags are read, the header shows the file's name.
        assertTrue(TestPlayer.await(() -> view.getHeader().getText().toString().contains("tone")));

        view.getButtonPlayPause().performClick();
        // The click sends a command to the player service as a started-service intent; the command
        // takes effect only once TestPlayer hands the queued intents over.
        TestPlayer.deliverCommands();
        assertTrue(TestPlayer.await(() -> PlayerServiceClient.isPaused()));
    }

    @Test
    public void aFileOpenedFirstShowsItsTagsOnceScannedAndItsLyricsOnALongPress() throws Exception {
        File file = TestPlayer.tone("tagged");
        // Title and lyrics are written into the file before opening, so the new title can only
        // come from the scan below.
        java.util.Map<TagUtils.TagField, String> tags = new java.util.HashMap<>();
        tags.put(TagUtils.TagField.Title, "Tagged Tone");
        tags.put(TagUtils.TagField.Lyrics, "la la la");
        TagUtils.writeTags(tags, file.getPath());
        MainActivity activity = open(Uri.fromFile(file));
        final BasePlayerView view = (BasePlayerView) MainActivity.getActiveScreen().getControlsView();
        assertTrue(TestPlayer.await(() -> PlayerServiceClient.isPlaying() && view.getHeader().getText().toString().contains("tone")));
        // the host runs the tag scanner that opening the file started
        BrowserLibrary.runTagScanner();
        // The header switches from the file name to the tag title only after the scan.
        assertTrue(TestPlayer.await(() -> view.getHeader().getText().toString().contains("Tagged Tone")));

        view.getButtonLyrics().performLongClick();
        // peek leaves the intent queued; the get below then consumes it.
        assertTrue(TestPlayer.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent lyrics = shadowOf(activity).getNextStartedActivity();
        assertEquals(LyricsActivity.class.getName(), lyrics.getComponent().getClassName());
        // The lyrics screen is built from the started intent and must show the lyrics tag written
        // above.
        LyricsActivity screen = Robolectric.buildActivity(LyricsActivity.class, lyrics).setup().get();
        assertTrue(BrowserLibrary.screenTexts(screen).contains("la la la"));
    }

    @Test
    public void aMissingFilePlaysNothing() throws Exception {
        open(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Music/none.mp3")));
        // await must run out of time here, proving nothing started.
        assertFalse(TestPlayer.await(() -> PlayerServiceClient.isPlaying()));
        // -1 is the client's value for no current track.
        assertEquals(-1, PlayerServiceClient.getCurrentTrack());
        // The screen stays open rather than finishing on a bad file.
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void pieMenuRunsTheItemUnderTheFinger() throws Exception {
        // null data opens the player with no file.
        MainActivity activity = open(null);
        activity.openMainMenu();
        Intent menuIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menuIntent.getComponent().getClassName());
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get();

        // The first slice (0 to 60 degrees) holds the first entry, "toggle editing buttons".
        android.view.View root = menu.findViewById(android.R.id.content);
        float density = menu.getResources().getDisplayMetrics().density;
        float cx = menu.getResources().getDisplayMetrics().widthPixels / 2f;
        float cy = menu.getResources().getDisplayMetrics().heightPixels / 2f;
        // The tap point is 90 dp from the screen centre at 30 degrees, the middle of the first
        // slice. With density 1.0 on a 480x800 screen, x = 240 + 0.866*90 ≈ 317.9 and y = 400 +
        // 0.5*90 = 445; y grows downward, so the angle turns clockwise.
        float x = cx + (float) Math.cos(Math.toRadians(30)) * 90 * density;
        float y = cy + (float) Math.sin(Math.toRadians(30)) * 90 * density;
        // Cleared first, so the assertion below can only pass if the tap set it.
        MainActivity.customizeButtonsMode = false;
        // The pie is the first child of the content view.
        android.view.View pie = ((android.view.ViewGroup) root).getChildAt(0);
        // DOWN then UP at one point, 10 ms apart, makes a tap, which runs the entry and finishes
        // the menu.
        pie.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        pie.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(MainActivity.customizeButtonsMode);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        MainActivity activity = open(null);
        // Each call starts one screen; getNextStartedActivity consumes that start, so the next
        // check sees only the following one.
        activity.handleMenuItem(0);
        assertEquals(OptionsController.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.handleMenuItem(17);
        assertEquals(EqController.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.handleMenuItem(10);
        // The time picker is a dialog, not an activity, hence the poll on ShadowDialog.
        assertTrue(TestPlayer.await(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog
                && ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void volumeKeysChangeTheMusicVolume() throws Exception {
        MainActivity activity = open(null);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Starting from a known level of 5, one up gives 6 and two downs give 4, so each key moves
        // the music stream one step.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void lyricsWithoutThePluginOfferItsStorePage() throws Exception {
        File file = TestPlayer.tone("lyrics");
        MainActivity activity = open(Uri.fromFile(file));
        assertTrue(TestPlayer.await(() -> PlayerServiceClient.getCurrentTrack() != -1));
        // With no lyrics plugin installed, the fetch shows a dialog whose positive button opens
        // the plugin's store page.
        MainActivity.fetchLyrics(activity);
        assertTrue(TestPlayer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestPlayer.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.musixmatch.android.lyrify"), store.getData());
    }

    @Test
    public void flingOnTheMusicViewCoverPlaysTheNextTrack() throws Exception {
        File first = TestPlayer.tone("fling");
        // The copy sits in the same folder as the first file, so it is the track that next moves
        // to.
        final File second = new File(first.getParentFile(), "tone2.mp3");
        java.nio.file.Files.copy(first.toPath(), second.toPath());
        // The static option is saved and restored in finally, because it outlives this test.
        boolean musicView = Options.showMusicView;
        // With this set, the controls view is a MusicPlayerView, whose cover takes the fling.
        Options.showMusicView = true;
        try {
            open(Uri.fromFile(first));
            assertTrue(TestPlayer.await(() -> PlayerServiceClient.isPlaying()
                    && first.getPath().equals(TrackRepository.getPath(PlayerServiceClient.getCurrentTrack()))));
            android.view.View cover = ((MusicPlayerView) MainActivity.getActiveScreen().getControlsView()).getCover();
            // A leftward swipe at y 100: from x 300 to 200 by 10 ms, then to 20 by 20 ms, 280 px
            // in all.
            cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
            cover.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
            cover.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 20, 100, 0));
            // The fling only queues a next command; deliverCommands below passes it to the service
            // before the track changes.
            assertTrue(shadowOf(controller.get()).getAllStartedServices().stream()
                    .anyMatch(i -> "com.gardatro.playerservicecommand.next".equals(i.getAction())));
            TestPlayer.deliverCommands();
            assertTrue(TestPlayer.await(() -> second.getPath().equals(TrackRepository.getPath(PlayerServiceClient.getCurrentTrack()))));
        } finally {
            Options.showMusicView = musicView;
        }
    }

    @Test
    public void thePlainSkinListsThePlayingFolder() throws Exception {
        String skin = Options.customViewFileNamePortrait;
        // A portrait skin name, restored in finally.
        Options.customViewFileNamePortrait = "Plain";
        try {
            File file = TestPlayer.tone("plain");
            java.nio.file.Files.copy(file.toPath(), new File(file.getParentFile(), "tone2.mp3").toPath());
            MainActivity activity = open(Uri.fromFile(file));
            // That skin uses the compact layout, which lists the files of the playing folder.
            assertTrue(MainActivity.getActiveScreen().getControlsView() instanceof unnamed.CompactPlayerLayout);
            assertTrue(TestPlayer.await(() -> com.gardatro.gui.mediabrowser.BrowserLibrary.screenTexts(activity)
                    .containsAll(java.util.Arrays.asList("tone.mp3", "tone2.mp3"))));
        } finally {
            Options.customViewFileNamePortrait = skin;
        }
    }

    @Test
    public void theBookmarkButtonsLongTapOffersHistoryAndBookmarksAndExitAsksFirst() throws Exception {
        MainActivity activity = open(null);
        ((BasePlayerView) MainActivity.getActiveScreen().getControlsView()).getButtonBookmark().performLongClick();
        // The long press answers with a dialog, so the test polls for it.
        assertTrue(TestPlayer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Index 1 of the choice list is the bookmarks entry, and clicking it starts the bookmark
        // tabs.
        assertEquals(activity.getString(com.astroplayerdarfm.R.string.BOOKMARKS), shadowOf(choice).getItems()[1].toString());
        shadowOf(choice).clickOnItem(1);
        Intent bookmarks = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookmarkTabActivity.class.getName(), bookmarks.getComponent().getClassName());

        // Menu item 8 asks for confirmation before exiting.
        activity.handleMenuItem(8);
        // Waits for a new dialog, not the choice dialog that is still the latest.
        assertTrue(TestPlayer.await(() -> ShadowDialog.getLatestDialog() != choice && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(com.astroplayerdarfm.R.string.EXIT_CONFIRMATION), shadowOf(exit).getMessage().toString());
        // the app ends its process on exit
        assertEquals("exit 0", TestPlayer.exitOnPressing(exit, DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
        // Besides finishing, exiting must announce the stop by broadcast.
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "astro.stopped".equals(i.getAction())));
    }

    private static boolean awaitPlaying(File file) throws Exception {
        // Shared by the two-file tests: playback must be running and the current track must be
        // exactly this file.
        return TestPlayer.await(() -> PlayerServiceClient.isPlaying()
                && file.getPath().equals(TrackRepository.getPath(PlayerServiceClient.getCurrentTrack())));
    }

    /** The test tone and a copy of it, b.mp3, in a folder of its own. */
    private static File[] twoFolders(String name) throws Exception {
        File a = TestPlayer.tone(name);
        // Two levels up from a puts b in a folder named name + "2" beside a's folder.
        File b = new File(a.getParentFile().getParentFile(), name + "2/b.mp3");
        b.getParentFile().mkdirs();
        java.nio.file.Files.copy(a.toPath(), b.toPath());
        return new File[] {a, b};
    }

    @Test
    public void aSecondFileOpenedWhileThePlayerIsOpenPlaysIt() throws Exception {
        File[] files = twoFolders("second");
        ActivityController<MainActivity> first = openThroughStartup(files[0]).setup();
        assertTrue(awaitPlaying(files[0]));
        // Follows Android's order when a new activity covers an old one: the first screen pauses,
        // the second is created and resumed, and only then does the first stop.
        first.pause();
        // Assigned to controller so that close() destroys the second screen.
        controller = openThroughStartup(files[1]).setup();
        first.stop();
        assertTrue(awaitPlaying(files[1]));
        BasePlayerView view = (BasePlayerView) MainActivity.getActiveScreen().getControlsView();
        // The header must equal the bare file name, so the second file is shown, not the first.
        assertTrue(TestPlayer.await(() -> view.getHeader().getText().toString().equals("b.mp3")));
    }

    @Test
    public void aPlaylistShortcutTappedWhileThePlayerIsOpenPlaysThatPlaylist() throws Exception {
        File[] files = twoFolders("shortcut");
        controller = openThroughStartup(files[1]).setup();
        assertTrue(awaitPlaying(files[1]));
        // The playlist id of b's folder, remembered before switching away.
        long playlist = PlayerServiceClient.getCurrentPlaylist().getId();
        // The first screen is destroyed and a new one plays a, so b's playlist is no longer
        // current.
        controller.pause().stop().destroy();
        controller = openThroughStartup(files[0]).setup();
        assertTrue(awaitPlaying(files[0]));

        // A one-row cursor holding the playlist id; the action reads the selected row's _id
        // column.
        MatrixCursor rows = new MatrixCursor(new String[] {"_id"});
        rows.addRow(new Object[] {playlist});
        CreateShortcutAction shortcut = new CreateShortcutAction(0, rows, controller.get(), "_id");
        shortcut.setSelectedPositions(new int[] {0});
        shortcut.execute();
        // The shortcut is installed by broadcast, and its extra carries the intent a launcher
        // would fire.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
        // newIntent delivers the tap to the running screen instead of creating another.
        controller.newIntent(install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
        assertTrue(awaitPlaying(files[1]));
        // The same playlist id proves the shortcut reopened that playlist rather than making a new
        // one for b's folder.
        assertEquals(playlist, PlayerServiceClient.getCurrentPlaylist().getId());
    }
}
