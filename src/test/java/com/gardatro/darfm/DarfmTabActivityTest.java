/*
 * Tests DarfmTabActivity, the main screen of this build, under Robolectric with a real
 * PlayerService from PlayerServiceRule and a PodcastTestHost serving the account's feed. Each test
 * first saves a signed-in account with auto-download off, then drives the screen through menu item
 * ids, clicks and dialogs. Feed updates run on other threads, so every check of stored feeds or
 * articles polls with host.runUntil. Every controller is paused, stopped and destroyed before
 * tearDown stops the host.
 */
package com.gardatro.darfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.astroplayerdarfm.R;
import com.gardatro.components.options.Options;
import com.gardatro.gui.rss.FeedParserFactory;
import com.gardatro.playback.PlayerServiceRule;
import com.gardatro.rss.PodcastTestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.DarFmFeedParser;
import unnamed.FeedDAO;
import unnamed.FeedUpdater;
import unnamed.MainPagerAdapter;
import unnamed.PlayerServiceClient;
import unnamed.OptionsStore;
import unnamed.PodcastListFragment2;

/**
 * The main screen of this build: the player page, the signed-in account's recordings as podcasts,
 * its menus (refresh, share, playback speed, sleep timer, settings) and logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class DarfmTabActivityTest {

    @Rule
    public PlayerServiceRule player = new PlayerServiceRule();

    private PodcastTestHost host;

    @Before
    public void setUp() throws Exception {
        host = new PodcastTestHost();
        host.adopt(player.service);
        FeedParserFactory.getMp3TunesFeedParser().reset();
        Options.darFmUse = true;
        Options.darFmUserName = "listener";
        Options.darFmPassword = "secret1";
        // With auto-download off, an update leaves the new episodes queued in state 1, which the
        // last menu test waits for.
        Options.DARFMAutoDownload = false;
        OptionsStore.saveSettings(host.app);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theRecordingsAppearAsPodcastsAndSkipAllSkipsTheirEpisodes() throws Exception {
        new FeedUpdater(host.app).update(false);
        // The feed must be stored before the screen is built, so its podcast list has one row to
        // show.
        host.runUntil(() -> FeedDAO.getFeeds(host.app).size() == 1, 20000);

        ActivityController<DarfmTabActivity> controller = Robolectric.buildActivity(DarfmTabActivity.class,
                new Intent(host.app, DarfmTabActivity.class).putExtra("selectedTabIndex", 1)).setup();
        // Services started during setup are only recorded by Robolectric, so the host runs them.
        host.runStartedServices();
        DarfmTabActivity activity = controller.get();
        PodcastListFragment2 podcasts = null;
        // The last PodcastListFragment2 found is kept; if there is none, podcasts stays null and
        // the next line fails.
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PodcastListFragment2) podcasts = (PodcastListFragment2) f;
        }
        ListView list = podcasts.getListView();
        host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000);
        // Without populating, the ListView has no child views and getChildAt would return null.
        shadowOf(list).populateItems();
        // Child index counts header views, so the header count points at the first show row.
        TextView name = (TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.name);
        assertTrue(name.getText().toString(), name.getText().toString().contains("Morning Show"));
        // its episodes' screen is titled with the show's name
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.overflowButton).performClick();
        // Robolectric only records the started activity, so the episode screen is built from that
        // intent to read its title.
        Intent episodes = shadowOf(activity).getNextStartedActivity();
        ActivityController<DarfmEpisodeListActivity> episodeScreen = Robolectric.buildActivity(DarfmEpisodeListActivity.class, episodes).setup();
        assertEquals(FeedDAO.getFeeds(host.app).get(0).getTitle(), episodeScreen.get().getSupportActionBar().getTitle().toString());
        episodeScreen.pause().stop().destroy();

        // the search box filters them
        podcasts.onQueryTextChange("traffic");
        // "traffic" matches no show, so the filtered list goes empty; "morning" brings the one
        // show back.
        host.runUntil(() -> list.getAdapter().getCount() == 0, 10000);
        podcasts.onQueryTextChange("morning");
        host.runUntil(() -> list.getAdapter().getCount() == 1, 10000);

        // skip all: the queued episodes are no longer fetched
        unnamed.ArticleDao.changeState(host.app, 2, 1); // as if queued again
        // Menu item 85 must move both articles that were set back to state 2 into state 3.
        assertTrue(shadowOf(activity).clickMenuItem(85));
        assertEquals(2, unnamed.ArticleDao.getArticles(host.app, "state = 3").size());
        // the screen goes, once its pending updates are in, before the services that close the database
        shadowOf(Looper.getMainLooper()).idle();
        // Destroying the screen before tearDown keeps its work from running after the host's
        // services have closed the database.
        controller.pause().stop().destroy();
    }

    @Test
    public void anExpiredSessionIsRenewedAndTheRecordingsStillLoad() throws Exception {
        // Setting an unusable session id before fetching means the one feed comes back only if the
        // parser signs in again.
        DarFmFeedParser.setSessionId("expired");
        assertEquals(1, FeedParserFactory.getMp3TunesFeedParser().getFeeds().length);
    }

    @Test
    public void logOutClearsTheAccountAndTheScreenAsksToSignInAgain() throws Exception {
        new FeedUpdater(host.app).update(false);
        host.runUntil(() -> FeedDAO.getFeeds(host.app).size() == 1, 20000);
        ActivityController<DarfmTabActivity> controller = Robolectric.buildActivity(DarfmTabActivity.class).setup();
        // Right after a signed-in start no dialog may be showing, so the sign-in prompt checked
        // later comes from the logout alone.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());

        assertTrue(shadowOf(controller.get()).clickMenuItem(86));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // the app ends its process after logging out
        com.gardatro.TestPlayer.exitOnPressing(confirm, DialogInterface.BUTTON_POSITIVE);

        assertFalse(Options.darFmUse);
        assertEquals("", Options.darFmUserName);
        // Logging out must also remove the stored feeds, not only clear the options.
        assertTrue(FeedDAO.getFeeds(host.app).isEmpty());
        ActivityController<DarfmTabActivity> again = Robolectric.buildActivity(DarfmTabActivity.class).setup();
        // A screen built after logout finds no account and shows the sign-in confirmation dialog,
        // matched by its title resource.
        assertEquals(host.app.getString(R.string.DARFM_LOGIN_CONFIRMATION_TITLE),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        again.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    @Test
    public void theMainPlayerScreensUpdateAllFetchesTheRecordingsAndSkipAllSkipsTheQueuedEpisodes() throws Exception {
        ActivityController<com.gardatro.MainActivity> controller = Robolectric.buildActivity(com.gardatro.MainActivity.class).setup();
        com.gardatro.MainActivity activity = controller.get();
        // The options menu is rebuilt and the main looper idled so the shadow returns a menu
        // containing the items looked up below.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(activity).getOptionsMenu();
        // Selecting item 83 must lead to the account's two new episodes being stored in state 1,
        // polled below.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(83)));
        // the recordings' new episodes, queued
        host.runUntil(() -> unnamed.ArticleDao.getArticles(host.app, "state = 1").size() == 2, 20000);
        assertTrue(activity.onOptionsItemSelected(menu.findItem(85)));
        // Item 85 must then move those same two episodes to state 3.
        host.runUntil(() -> unnamed.ArticleDao.getArticles(host.app, "state = 3").size() == 2, 10000);
        controller.pause().stop().destroy();
    }

    /** The main screen, opened while a tone plays. */
    private ActivityController<DarfmTabActivity> openWhilePlaying() throws Exception {
        // The tone is copied into a file named a_tone.mp3, whose name the player page is expected
        // to show.
        player.open(player.copy("/audio/tone.mp3", "a_tone.mp3"));
        return Robolectric.buildActivity(DarfmTabActivity.class).setup();
    }

    @Test
    public void thePlayerPageShowsThePlayingTrackAndItsButtonAndSpeedBarReachThePlayer() throws Exception {
        ActivityController<DarfmTabActivity> controller = openWhilePlaying();
        DarfmTabActivity activity = controller.get();
        TextView track = (TextView) activity.findViewById(R.id.id_current_track_name);
        TextView time = (TextView) activity.findViewById(R.id.id_time);
        // The player page updates asynchronously, so the test polls until both the track name and
        // the time text have been filled.
        host.runUntil(() -> track.getText().toString().contains("a_tone") && time.getText().toString().contains("0:06"), 10000);

        activity.findViewById(R.id.id_button_playpause).performClick();
        // The pause goes through the service, so the test waits for the client to report it.
        host.runUntil(() -> PlayerServiceClient.isPaused(), 5000);

        android.widget.SeekBar speed = (android.widget.SeekBar) activity.findViewById(R.id.id_speed_seek);
        android.widget.SeekBar.OnSeekBarChangeListener drag = shadowOf(speed).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(speed);
        // The progress change is wrapped in start and stop of tracking, as a drag would be, before
        // the speed is checked.
        speed.setProgress(55);
        drag.onStopTrackingTouch(speed);
        assertEquals(1.3f, Options.playbackSpeed, 0.001f);
        // The speed button label must follow the same 1.3 value that the option now holds.
        assertEquals("1.3x", ((TextView) activity.findViewById(R.id.id_speed_button)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void theMenusRefreshShareThePlayingShowSetTheSpeedAndTheSleepTimerAndOpenTheSettings() throws Exception {
        ActivityController<DarfmTabActivity> controller = openWhilePlaying();
        DarfmTabActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).clickMenuItem(83));
        // Item 83 runs an update; the share item is checked only after the feed is stored and the
        // menu is rebuilt.
        host.runUntil(() -> FeedDAO.getFeeds(host.app).size() == 1, 20000);

        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(87).isVisible());
        // The share menu's chooser model is read by reflection through its history file name, to
        // get the share intent it holds.
        Object chooser = Class.forName("android.support.v7.widget.ActivityChooserModel")
                .getMethod("get", android.content.Context.class, String.class).invoke(null, activity, "share_history.xml");
        Intent share = (Intent) chooser.getClass().getMethod("getIntent").invoke(chooser);
        // The shared text must name the playlist of the playing show.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(PlayerServiceClient.getPlaylistName()));

        assertTrue(shadowOf(activity).clickMenuItem(13)); // playback speed: 1.30x
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog speeds = ShadowAlertDialog.getLatestAlertDialog();
        // The 1.30x entry is found by its label, so the order of the speeds in the dialog does not
        // matter.
        int index = java.util.Arrays.asList(shadowOf(speeds).getItems()).indexOf("1.30x");
        shadowOf(speeds).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.3f, Options.playbackSpeed, 0.001f);

        assertTrue(shadowOf(activity).clickMenuItem(10)); // sleep timer: half an hour
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog timer = (TimePickerDialog) ShadowAlertDialog.getLatestDialog();
        timer.updateTime(0, 30);
        timer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A half-hour timer must read 29 or 30, a range that also accepts a value one minute
        // lower.
        assertTrue(PlayerServiceClient.getSleepTime() >= 29 && PlayerServiceClient.getSleepTime() <= 30);

        assertTrue(shadowOf(activity).clickMenuItem(84));
        // Item 84 must start NewSettingsActivity.
        assertEquals(com.gardatro.darfm.options.NewSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }
}
