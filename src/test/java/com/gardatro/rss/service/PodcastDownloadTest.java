package com.gardatro.rss.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.gardatro.components.options.Options;
import com.gardatro.gui.rss.FeedParserFactory;
import com.gardatro.rss.Article;
import com.gardatro.rss.Feed;
import com.gardatro.rss.PodcastTestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import unnamed.ArticleDao;
import unnamed.FeedDAO;
import unnamed.FeedUpdater;
import unnamed.OptionsStore;

/**
 * The signed-in account's recorded shows become podcasts when the update runs, and their episodes
 * are then downloaded by DownloadService (started through DownloadServiceReceiver).
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastDownloadTest {

    private PodcastTestHost host;

    @Before
    public void setUp() throws Exception {
        host = new PodcastTestHost();
        FeedParserFactory.getMp3TunesFeedParser().reset();
        Options.darFmUse = true;
        Options.darFmUserName = "listener";
        Options.darFmPassword = "secret1";
        Options.DARFMAutoDownload = true;
        // The account and auto download flag are saved before any update reads them.
        OptionsStore.saveSettings(host.app);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private List<Article> articles() {
        return ArticleDao.getArticles(host.app, null);
    }

    @Test
    public void updateStoresTheRecordedShowsAsPodcasts() throws Exception {
        new FeedUpdater(host.app).update(false);
        host.runUntil(() -> articles().size() == 2, 20000);

        List<Feed> feeds = FeedDAO.getFeeds(host.app);
        assertEquals(1, feeds.size());
        // the service's "DAR" prefix is dropped from the title
        assertEquals("Morning Show", feeds.get(0).getTitle());
        assertTrue(feeds.get(0).isMp3tunesFeed());
        for (Article article : articles()) {
            // Each episode's path lies under the download folder set in Options.
            assertTrue(article.getAbsolutePath().startsWith(Options.DARFMDownloadFolder));
        }
    }

    @Test
    public void queuedEpisodesAreDownloaded() throws Exception {
        new FeedUpdater(host.app).update(false);
        // Waits up to 40 s for both episodes to reach state 2.
        host.runUntil(() -> articles().size() == 2 && countInState(2) == 2, 40000);

        for (Article article : articles()) {
            File file = new File(article.getAbsolutePath());
            assertTrue(file.getPath(), file.isFile());
            // 576 bytes is the length each downloaded episode is expected to have, taken from the
            // copied resources.
            assertEquals(576, file.length());
        }
    }

    @Test
    public void anEpisodeThatCannotBeFetchedEndsFailed() throws Exception {
        // With auto download off the update only lists the episodes, so both stay in state 1.
        Options.DARFMAutoDownload = false;
        OptionsStore.saveSettings(host.app);
        new FeedUpdater(host.app).update(false);
        host.runUntil(() -> articles().size() == 2, 20000);
        assertEquals(2, countInState(1));

        // gone from the service after it was listed; the player's start lets the queue run
        assertTrue(new File(host.data, "darfm/recordings/DAR Morning Show/Morning News 0602.mp3").delete());
        host.app.sendBroadcast(new Intent("astro.started"));
        // One episode downloads (state 2), while the deleted one ends in state 5.
        host.runUntil(() -> countInState(2) == 1 && countInState(5) == 1, 40000);

        for (Article article : articles()) {
            // A file exists exactly for the downloaded episode; the failed one leaves none.
            assertEquals(article.getState() == 2, new File(article.getAbsolutePath()).isFile());
        }
    }

    private int countInState(int state) {
        // Each call queries the articles anew, so runUntil sees progress as it happens.
        int n = 0;
        for (Article article : articles()) {
            if (article.getState() == state) n++;
        }
        return n;
    }
}
