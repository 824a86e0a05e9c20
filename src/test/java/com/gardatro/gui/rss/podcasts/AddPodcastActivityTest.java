package com.gardatro.gui.rss.podcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.astroplayerdarfm.R;
import com.gardatro.components.options.Options;
import com.gardatro.rss.Feed;
import com.gardatro.rss.PodcastTestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import unnamed.ArticleDao;
import unnamed.FeedDAO;
import unnamed.OptionsStore;
import unnamed.PodcastSearchView;

/** Adding a podcast found through the Feedly stand-in, which reads its feeds from RSS files. */
@RunWith(RobolectricTestRunner.class)
public class AddPodcastActivityTest {

    private PodcastTestHost host;

    @Before
    public void setUp() throws Exception {
        host = new PodcastTestHost();
        // episodes stay queued: this is about adding, not downloading
        Options.DARFMAutoDownload = false;
        // Saved so that the add flow, which reads the stored settings, also sees automatic
        // download off.
        OptionsStore.saveSettings(host.app);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Searches for the text and waits for the result list; returns the activity. */
    private AddPodcastActivity search(String text, int results) throws Exception {
        // Each call builds a fresh activity, so one test can run several searches on separate
        // screens.
        AddPodcastActivity activity = Robolectric.buildActivity(AddPodcastActivity.class).setup().get();
        PodcastSearchView view = (PodcastSearchView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        view.getUrlInputComponent().setText(text);
        view.getCheckButton().performClick();
        ListView list = listOf(view);
        // Waits for a non-null adapter with exactly the expected count, so a search expected to
        // give no results passes only once an empty adapter is set.
        host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == results, 30000);
        return activity;
    }

    /**
     * Only the direct children of the search view are searched, and an AssertionError is thrown
     * when none of them is a ListView.
     */
    private static ListView listOf(ViewGroup view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof ListView) return (ListView) child;
        }
        throw new AssertionError("no list");
    }

    private void pickFirst(AddPodcastActivity activity) throws Exception {
        ListView list = listOf((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // Position 0 is the first result, and the search lists have no header rows.
        shadowOf(list).performItemClick(0);
    }

    @Test
    public void aFoundPodcastIsStoredWithItsEpisodes() throws Exception {
        AddPodcastActivity activity = search("Astronomy", 1);
        pickFirst(activity);
        // The activity finishing marks the end of a successful add, and the toast checked next is
        // shown by then.
        host.runUntil(activity::isFinishing, 10000);

        assertEquals(activity.getString(R.string.PODCAST_ADDED), ShadowToast.getTextOfLatestToast());
        List<Feed> feeds = FeedDAO.getFeeds(host.app);
        assertEquals(1, feeds.size());
        assertEquals("Science Hour", feeds.get(0).getTitle());
        // only the item with an audio enclosure is an episode
        assertEquals(1, ArticleDao.getArticles(host.app, null).size());
    }

    @Test
    public void aPodcastAlreadyAddedIsNotAddedAgain() throws Exception {
        // The query is lowercase here while the first test searched "Astronomy", and both are
        // expected to find the same single podcast.
        AddPodcastActivity first = search("astronomy", 1);
        pickFirst(first);
        host.runUntil(first::isFinishing, 30000);

        AddPodcastActivity second = search("astronomy", 1);
        pickFirst(second);
        host.runUntil(second::isFinishing, 30000);

        // On the second add the activity still finishes, but with the already-added message, and
        // the feed count stays at 1.
        assertEquals(second.getString(R.string.MSG_FEED_ALREADY_ADDED), ShadowToast.getTextOfLatestToast());
        assertEquals(1, FeedDAO.getFeeds(host.app).size());
    }

    @Test
    public void emptyEntrySearchWithoutResultAndUnreachableServerTakeTheAppsPath() throws Exception {
        AddPodcastActivity activity = Robolectric.buildActivity(AddPodcastActivity.class).setup().get();
        PodcastSearchView view = (PodcastSearchView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Pressing check with an empty entry is expected to show the empty-query message.
        view.getCheckButton().performClick();
        host.runUntil(() -> activity.getString(R.string.MESSAGE_EMPTY_SEARCH_QUERY).equals(ShadowToast.getTextOfLatestToast()), 5000);

        // A search that finds nothing stores no feed.
        search("no such topic", 0);
        assertTrue(FeedDAO.getFeeds(host.app).isEmpty());

        // the feed cannot be fetched once the server is gone
        AddPodcastActivity found = search("astronomy", 1);
        // The server is stopped only after the results are listed, so the search succeeds and the
        // later feed fetch is the step that fails.
        host.stopServer();
        pickFirst(found);
        host.runUntil(() -> found.getString(R.string.MESSAGE_NO_CONNECTION).equals(ShadowToast.getTextOfLatestToast()), 30000);
        // When the fetch fails, the screen stays open and nothing is stored.
        assertFalse(found.isFinishing());
        assertTrue(FeedDAO.getFeeds(host.app).isEmpty());
    }
}
