package com.gardatro.gui.mediabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;

import com.gardatro.playback.PlayerServiceRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The artist, album and genre tabs list the library's groups; opening one lists its tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtistAlbumGenreTest {

    @Rule
    public PlayerServiceRule player = new PlayerServiceRule();

    @Rule
    public BrowserLibrary.MediaFolder mediaFolder = new BrowserLibrary.MediaFolder();

    private MediaBrowserTabActivity browser;

    @Before
    public void openBrowser() throws Exception {
        BrowserLibrary.scan();
        browser = Robolectric.buildActivity(MediaBrowserTabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MediaBrowserTabActivity.class)).setup().get();
    }

    private List<String> openGroup(int tab, String tag, String group) throws Exception {
        browser.getTabSwitcher().switchToTab(tab);
        BrowserLibrary.waitFor(() -> BrowserLibrary.screenTexts(browser).contains(group));
        ListFragment list = (ListFragment) browser.getSupportFragmentManager().findFragmentByTag(tag);
        BrowserLibrary.clickRow(list.getListView(), group, false);
        Intent next = shadowOf(browser).getNextStartedActivity();
        assertEquals(InternalPlaylistItemsActivity.class.getName(), next.getComponent().getClassName());
        final InternalPlaylistItemsActivity tracks = Robolectric.buildActivity(InternalPlaylistItemsActivity.class, next).setup().get();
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
}
