/*
 * Drives the browser's artist, album and genre tabs against the three-track library that
 * BrowserLibrary scans before each test. Every screen is opened through one Screens instance, so
 * the after-step can drain the looper and destroy them all before the player service rule and the
 * next scan take the database away. The openGroup helper switches tab, taps a group row and
 * follows the recorded intent into the track list. The last test long-presses an artist and uses
 * the contextual bar twice.
 */
package com.gardatro.gui.mediabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;

import com.astroplayerdarfm.R;
import com.gardatro.playback.PlayerServiceRule;
import com.gardatro.playlists.entries.UserPlaylist;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import unnamed.PlayerServiceClient;
import unnamed.PlaylistDao;
import unnamed.PlaylistFactory;

/**
 * The artist, album and genre tabs list the library's groups; opening one lists its tracks; the
 * contextual bar adds a group's tracks to a playlist or plays them as a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtistAlbumGenreTest {

    @Rule
    public PlayerServiceRule player = new PlayerServiceRule();

    @Rule
    public BrowserLibrary.MediaFolder mediaFolder = new BrowserLibrary.MediaFolder();

    private MediaBrowserTabActivity browser;

    private final BrowserLibrary.Screens screens = new BrowserLibrary.Screens();

    @Before
    public void openBrowser() throws Exception {
        // Rebuilds the library from the copied files before the browser opens, so the tabs'
        // loaders read the scanned tracks.
        BrowserLibrary.scan();
        browser = screens.open(MediaBrowserTabActivity.class, new Intent(RuntimeEnvironment.getApplication(), MediaBrowserTabActivity.class));
    }

    @After
    public void closeScreens() {
        screens.close();
    }

    /**
     * Returns the texts of one group's track list. Here tab is the browser tab index and tag is
     * the fragment tag under which that tab's list is found.
     */
    private List<String> openGroup(int tab, String tag, String group) throws Exception {
        browser.getTabSwitcher().switchToTab(tab);
        // The group row appears only after the tab's loader finishes on a worker thread, so the
        // click must wait for it.
        BrowserLibrary.waitFor(() -> BrowserLibrary.screenTexts(browser).contains(group));
        ListFragment list = (ListFragment) browser.getSupportFragmentManager().findFragmentByTag(tag);
        BrowserLibrary.clickRow(list.getListView(), group, false);
        // Robolectric records the started activity rather than launching it, so the test checks
        // the intent and then builds the track list from it by hand.
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(InternalPlaylistItemsActivity.class.getName(), next.getComponent().getClassName());
        final InternalPlaylistItemsActivity tracks = screens.open(InternalPlaylistItemsActivity.class, next);
        // Every group in this library holds Beta or Gamma (Artist A and Rock have Alpha and Beta,
        // Album Y has Gamma), so this waits for the list to load without knowing which group it
        // shows.
        BrowserLibrary.waitFor(() -> BrowserLibrary.screenTexts(tracks).contains("Beta") || BrowserLibrary.screenTexts(tracks).contains("Gamma"));
        return BrowserLibrary.screenTexts(tracks);
    }

    @Test
    public void anArtistOpensItsTracks() throws Exception {
        List<String> texts = openGroup(2, "ArtistBrowserFragment", "Artist A");
        assertTrue(texts.contains("Alpha") && texts.contains("Beta"));
        assertFalse(texts.contains("Gamma"));
    }

    @Test
    public void anAlbumOpensItsTracks() throws Exception {
        List<String> texts = openGroup(3, "AlbumBrowserFragment", "Album Y");
        assertTrue(texts.contains("Gamma"));
        assertFalse(texts.contains("Alpha"));
    }

    @Test
    public void aGenreOpensItsTracks() throws Exception {
        List<String> texts = openGroup(4, "GenreBrowserFragment", "Rock");
        assertTrue(texts.contains("Alpha") && texts.contains("Beta"));
        assertFalse(texts.contains("Gamma"));
    }

    @Test
    public void theContextualBarAddsAnArtistToAPlaylistWhoseEntryPlaysOnATapAndPlaysItAsANewPlaylist() throws Exception {
        PlaylistDao.savePlaylist(new UserPlaylist("Mix"));
        browser.getTabSwitcher().switchToTab(2);
        BrowserLibrary.waitFor(() -> BrowserLibrary.screenTexts(browser).contains("Artist A"));
        ListFragment artists = (ListFragment) browser.getSupportFragmentManager().findFragmentByTag("ArtistBrowserFragment");
        // A long press goes through the list's long-click listener and opens the contextual action
        // bar whose menu is searched next.
        BrowserLibrary.clickRow(artists.getListView(), "Artist A", true);
        assertTrue(BrowserLibrary.contextualMenu(browser).performIdentifierAction(R.id.addToPlaylistAction, 0));
        Intent pick = shadowOf(browser).getNextStartedActivity();
        assertEquals(UserPlaylistActivity.ACTION_ADD_IDS_TO_PLAYLIST, pick.getAction());
        final UserPlaylistActivity picker = screens.open(UserPlaylistActivity.class, pick);
        BrowserLibrary.waitFor(() -> BrowserLibrary.screenTexts(picker).contains("Mix"));
        BrowserLibrary.clickRow(((ListFragment) picker.getSupportFragmentManager().findFragmentById(R.id.fragment_content)).getListView(), "Mix", false);
        BrowserLibrary.waitFor(picker::isFinishing);

        Intent items = new Intent(RuntimeEnvironment.getApplication(), UserPlaylistItemsActivity.class);
        items.putExtra("PLAYLIST", PlaylistDao.getPlaylistByType("Mix", PlaylistFactory.PlaylistType.USER, "", ""));
        final UserPlaylistItemsActivity entries = screens.open(UserPlaylistItemsActivity.class, items);
        // Artist A's two tracks, Alpha and Beta, should be the playlist's only entries.
        BrowserLibrary.waitFor(() -> BrowserLibrary.shown(entries, "Alpha", "Beta", "Gamma").size() == 2);
        assertFalse(BrowserLibrary.screenTexts(entries).contains("Gamma"));
        BrowserLibrary.clickRow(((ListFragment) entries.getSupportFragmentManager().findFragmentById(R.id.fragment_content)).getListView(), "Beta", false);
        // Tapping an entry plays the playlist it belongs to: Beta is announced and the current
        // playlist becomes Mix.
        BrowserLibrary.waitFor(() -> BrowserLibrary.announced("Beta") > 0 && "Mix".equals(PlayerServiceClient.getCurrentPlaylist().getName()));

        BrowserLibrary.clickRow(artists.getListView(), "Artist A", true);
        assertTrue(BrowserLibrary.contextualMenu(browser).performIdentifierAction(R.id.playAsPlaylistAction, 0));
        // The new playlist's name begins with the localized playlist word and a space; the rest of
        // the name is not checked.
        final String created = browser.getString(R.string.PLAYLIST) + " ";
        BrowserLibrary.waitFor(() -> PlayerServiceClient.getCurrentPlaylist().getName().startsWith(created));
        // Two entries, one for each track of Artist A.
        assertEquals(2, PlaylistDao.countEntries(PlayerServiceClient.getCurrentPlaylist()));
    }
}
