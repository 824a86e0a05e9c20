/*
 * Covers how the browser is entered. The start screen routes to it, and it opens on the file tab
 * showing the media folder's files before the all-songs tab is checked. A parentTag extra picks
 * the starting tab. Each test begins from a freshly scanned three-track library.
 */
package com.gardatro.gui.mediabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.gardatro.StartupActivity;

import com.gardatro.playback.PlayerServiceRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaBrowserTabActivityTest {

    @Rule
    public PlayerServiceRule player = new PlayerServiceRule();

    @Rule
    public BrowserLibrary.MediaFolder mediaFolder = new BrowserLibrary.MediaFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        BrowserLibrary.scan();
    }

    @Test
    public void startOpensTheFileBrowserOnTheMediaFolderThenAllSongs() throws Exception {
        // The start activity only forwards; its started intent is read from the application's
        // shadow and then built by hand.
        Robolectric.buildActivity(StartupActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaBrowserTabActivity.class.getName(), next.getComponent().getClassName());

        final MediaBrowserTabActivity activity = Robolectric.buildActivity(MediaBrowserTabActivity.class, next).setup().get();
        assertEquals(0, activity.getTabSwitcher().getCurrentTabIndex());
        // Files appear once the folder listing loads, so the test waits for the last one before
        // checking all three names.
        BrowserLibrary.waitFor(() -> BrowserLibrary.screenTexts(activity).contains("gamma.mp3"));
        assertTrue(BrowserLibrary.screenTexts(activity).containsAll(java.util.Arrays.asList(BrowserLibrary.FILES)));

        activity.getTabSwitcher().switchToTab(1);
        BrowserLibrary.waitFor(() -> BrowserLibrary.screenTexts(activity).contains("Gamma"));
        assertTrue(BrowserLibrary.screenTexts(activity).containsAll(java.util.Arrays.asList("Alpha", "Beta", "Gamma", "Artist A", "Artist B")));
    }

    @Test
    public void theParentTagPicksTheTab() throws Exception {
        Intent podcasts = new Intent(app, MediaBrowserTabActivity.class).putExtra("parentTag", "PodcastListFragment");
        MediaBrowserTabActivity activity = Robolectric.buildActivity(MediaBrowserTabActivity.class, podcasts).setup().get();
        // Six is the index of the podcast tab that the extra names.
        assertEquals(6, activity.getTabSwitcher().getCurrentTabIndex());
        // The fragment transaction commits on the main looper, so the looper is drained before
        // asking whether the fragment is added.
        BrowserLibrary.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("PodcastListFragment").isAdded());
    }
}
