/*
 * Plays an episode from a recorded show's episode list. With account options saved and
 * auto-download on, FeedUpdater runs against PodcastTestHost until two articles are in state 2,
 * and the track library picks up their files. DarfmEpisodeListActivity is then opened for the
 * first stored feed. Clicking the second episode row must play the file ending in 0602.mp3 with
 * the feed's title as playlist name. It must also start DarfmTabActivity on tab 0.
 */
package com.gardatro.darfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.gardatro.components.options.Options;
import com.gardatro.gui.rss.FeedParserFactory;
import com.gardatro.playback.PlayerServiceRule;
import com.gardatro.rss.Article;
import com.gardatro.rss.Feed;
import com.gardatro.rss.PodcastTestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import unnamed.ArticleDao;
import unnamed.EpisodeListFragment;
import unnamed.FeedDAO;
import unnamed.FeedUpdater;
import unnamed.OptionsStore;
import unnamed.PlayerServiceClient;
import unnamed.TrackRepository;

/** A recorded show's episodes: downloaded ones play, and the player page comes to the front. */
@RunWith(RobolectricTestRunner.class)
public class DarfmEpisodeListActivityTest {

    @Rule
    public PlayerServiceRule player = new PlayerServiceRule();

    private PodcastTestHost host;

    @Before
    public void setUp() throws Exception {
        host = new PodcastTestHost();
        // The host drives the same service the rule started, so its waits also cover the player's
        // work.
        host.adopt(player.service);
        FeedParserFactory.getMp3TunesFeedParser().reset();
        Options.darFmUse = true;
        Options.darFmUserName = "listener";
        Options.darFmPassword = "secret1";
        // Auto-download on makes the update fetch the episodes' files, which the state 2 wait
        // depends on.
        Options.DARFMAutoDownload = true;
        // The options are static fields; saving them stores them for code that reads the stored
        // settings.
        OptionsStore.saveSettings(host.app);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aDownloadedEpisodePlays() throws Exception {
        new FeedUpdater(host.app).update(false);
        host.runUntil(() -> ArticleDao.getArticles(host.app, "state = 2").size() == 2, 30000);
        // Read once both articles are in state 2, so the list's order is the one the later click
        // relies on.
        List<Article> downloaded = ArticleDao.getArticles(host.app, "state = 2");
        // the library's file watcher (started with the player) takes the downloaded files in
        host.runUntil(() -> TrackRepository.getInstance().getIdByPath(downloaded.get(1).getAbsolutePath()) > 0, 20000);
        host.settle();

        Feed feed = FeedDAO.getFeeds(host.app).get(0);
        // The extras come from the stored feed (title, id and path), the same values a click in
        // the podcast list would pass.
        DarfmEpisodeListActivity activity = Robolectric.buildActivity(DarfmEpisodeListActivity.class,
                new Intent(host.app, DarfmEpisodeListActivity.class).putExtra("parentTag", "PodcastListFragment2")
                        .putExtra("title", feed.getTitle()).putExtra("feed_id", feed.getFeedId())
                        .putExtra("feed_path", feed.getPath())).setup().get();
        EpisodeListFragment episodes = (EpisodeListFragment) activity.getSupportFragmentManager()
                .findFragmentById(com.astroplayerdarfm.R.id.fragment_content);
        ListView list = episodes.getListView();
        // The adapter fills asynchronously, so the test polls until it holds both episodes before
        // clicking.
        host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000);
        // Item positions count the list's header views, so header count + 1 is the second episode
        // row.
        shadowOf(list).performItemClick(list.getHeaderViewsCount() + 1);

        host.runUntil(() -> PlayerServiceClient.isPlaying(), 15000);
        long playing = PlayerServiceClient.getCurrentTrack();
        assertEquals(feed.getTitle(), PlayerServiceClient.getPlaylistName());
        assertTrue(TrackRepository.getInstance().getTrack(playing).getPath().endsWith("0602.mp3"));
        // The click also starts an activity, recorded on the application rather than the episode
        // screen.
        Intent front = shadowOf(host.app).getNextStartedActivity();
        assertEquals(DarfmTabActivity.class.getName(), front.getComponent().getClassName());
        assertEquals(0, front.getIntExtra("selectedTabIndex", -1));
    }
}
