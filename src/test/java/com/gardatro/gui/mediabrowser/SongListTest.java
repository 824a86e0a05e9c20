/*
 * Tests the all-songs list. Each test opens the browser on that fragment through its parentTag and
 * waits until all three titles show. It then searches, taps a row or changes the sort. Titles are
 * read back from the visible texts in screen order, so order assertions check what the list
 * displays. The last test builds a second browser to show that the chosen order outlives the
 * screen.
 */
package com.gardatro.gui.mediabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.gardatro.components.options.Options;
import com.gardatro.playback.PlayerServiceRule;

import unnamed.PlayerServiceClient;
import unnamed.PlaylistFactory;
import unnamed.SongListFragment;
import unnamed.TrackRepository;

/**
 * All songs: the list, search (and an empty search), sorting kept per playlist type.
 */
@RunWith(RobolectricTestRunner.class)
public class SongListTest {

    @Rule
    public PlayerServiceRule player = new PlayerServiceRule();

    @Rule
    public BrowserLibrary.MediaFolder mediaFolder = new BrowserLibrary.MediaFolder();

    private MediaBrowserTabActivity activity;
    private SongListFragment songs;

    @Before
    public void openAllSongs() throws Exception {
        BrowserLibrary.scan();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaBrowserTabActivity.class);
        intent.putExtra("parentTag", SongListFragment.class.getSimpleName());
        activity = Robolectric.buildActivity(MediaBrowserTabActivity.class, intent).setup().get();
        // The fragment is looked up only after the loader has filled the list.
        BrowserLibrary.waitFor(() -> titles().size() == 3);
        songs = (SongListFragment) activity.getSupportFragmentManager().findFragmentByTag("SongListFragment");
    }

    /**
     * Keeps only the three track titles from the screen's texts, in the order they appear; artist
     * and album texts are dropped.
     */
    private List<String> titles() {
        List<String> result = new ArrayList<>();
        for (String text : BrowserLibrary.screenTexts(activity)) {
            if (Arrays.asList("Alpha", "Beta", "Gamma").contains(text)) {
                result.add(text);
            }
        }
        return result;
    }

    @Test
    public void searchFiltersTheSongsAndAnEmptySearchShowsThemAll() throws Exception {
        assertEquals(1, activity.getTabSwitcher().getCurrentTabIndex());
        // The query is applied as it changes, with no submit; "gam" matches only Gamma.
        songs.onQueryTextChange("gam");
        BrowserLibrary.waitFor(() -> titles().equals(Arrays.asList("Gamma")));
        songs.onQueryTextChange("");
        BrowserLibrary.waitFor(() -> titles().size() == 3);
    }

    @Test
    public void tappingASongPlaysTheListFromThere() throws Exception {
        BrowserLibrary.clickRow(songs.getListView(), "Beta", false);
        // Playback starts at the tapped row: Beta is announced, and Alpha, above it, never is.
        BrowserLibrary.waitFor(() -> BrowserLibrary.announced("Beta") > 0);
        assertEquals(0, BrowserLibrary.announced("Alpha"));
        assertEquals(PlaylistFactory.PlaylistType.ALL, PlayerServiceClient.getCurrentPlaylist().getType());
    }

    @Test
    public void sortByTitleDescendingReordersTheList() throws Exception {
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles());
        // The test selects menu item 89 and then the dialog's negative button, and expects the
        // titles to come out reversed as Gamma, Beta, Alpha.
        songs.onOptionsItemSelected(new RoboMenuItem(89));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        BrowserLibrary.waitFor(() -> titles().equals(Arrays.asList("Gamma", "Beta", "Alpha")));

        // the order is kept for the playlist type: a new screen lists the songs the same way
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaBrowserTabActivity.class);
        intent.putExtra("parentTag", SongListFragment.class.getSimpleName());
        // The field is reassigned so that titles() reads from the new screen.
        activity = Robolectric.buildActivity(MediaBrowserTabActivity.class, intent).setup().get();
        BrowserLibrary.waitFor(() -> titles().size() == 3);
        assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), titles());
    }
}
