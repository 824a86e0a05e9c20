/*
 * Exercises the media browser's podcast list and a podcast's episode list against a local test
 * server hosted by PodcastTestHost, using a single stored feed. setUp wires the host to the rule's
 * player service, turns automatic download off so episodes stay queued, saves the settings, and
 * stores the feed and its articles as the add-podcast flow would. Each test opens screens through
 * a shared Screens helper that tearDown closes before stopping the host. Episode state is checked
 * in two places: in the database through ArticleDao, and in the list row's cursor through
 * rowState. The test comments tie the values to states: 1 queued, 2 downloaded, 3 skipped, 4
 * deleted.
 */
package com.gardatro.gui.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import com.astroplayerdarfm.R;
import com.gardatro.components.options.Options;
import com.gardatro.gui.mediabrowser.BrowserLibrary;
import com.gardatro.gui.mediabrowser.EpisodeListActivity;
import com.gardatro.gui.mediabrowser.MediaBrowserTabActivity;
import com.gardatro.gui.rss.feedly.FeedlyData;
import com.gardatro.gui.rss.podcasts.PodcastInfoActivity;
import com.gardatro.playback.PlayerServiceRule;
import com.gardatro.rss.Article;
import com.gardatro.rss.Feed;
import com.gardatro.rss.PodcastTestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ArticleDao;
import unnamed.EpisodeListFragment2;
import unnamed.FeedDAO;
import unnamed.MediaScanHelper;
import unnamed.OptionsStore;
import unnamed.PlayerServiceClient;
import unnamed.TrackRepository;

/**
 * The media browser's podcast tab: a podcast with its counts, updating all, and its episode list
 * with its menus and contextual bar.
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastListFragmentTest {

    @Rule
    public PlayerServiceRule player = new PlayerServiceRule();

    private PodcastTestHost host;

    @Before
    public void setUp() throws Exception {
        host = new PodcastTestHost();
        // The host adopts the rule's player service, so that playback started from the episode
        // list runs in the same service that PlayerServiceClient reads.
        host.adopt(player.service);
        Options.darFmUse = true;
        Options.DARFMAutoDownload = false;
        // episodes are saved in a folder of this test's own
        Options.podcastDownloadFolder = player.folder + "/astroplayerstorage";
        // The options are saved, not just set, so that code reading the stored settings sees
        // automatic download off and this download folder.
        OptionsStore.saveSettings(host.app);
        // stored as the add-podcast screen stores a found feed
        Feed feed = new FeedlyData().getFeed(host.server.baseUrl() + "/feedly/feeds/science.xml");
        feed.initPath();
        feed.initArticlesState();
        FeedDAO.insertFeed(host.app, feed);
        ArticleDao.insertArticles(host.app, feed.getArticles());
    }

    /**
     * Keeps track of every activity opened in a test, so that tearDown can close them all.
     */
    private final BrowserLibrary.Screens screens = new BrowserLibrary.Screens();

    @After
    public void tearDown() {
        // Screens are closed before the host stops, so that no open activity still needs the
        // host's services.
        screens.close();
        host.stop();
    }

    private static ListView listOf(View root) {
        return root instanceof ListView ? (ListView) root : (ListView) root.findViewById(android.R.id.list);
    }

    @Test
    public void aPodcastShowsItsCountsAndOpensItsEpisodes() throws Exception {
        MediaBrowserTabActivity browser = screens.open(MediaBrowserTabActivity.class,
                new Intent(host.app, MediaBrowserTabActivity.class).putExtra("parentTag", "PodcastListFragment"));
        host.runStartedServices();
        PodcastListFragment podcasts = (PodcastListFragment) browser.getSupportFragmentManager().findFragmentByTag("PodcastListFragment");
        ListView list = podcasts.getListView();
        // Waits for exactly one row beyond the headers, which is the single stored podcast.
        host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == list.getHeaderViewsCount() + 1, 10000);
        // Rows only exist as child views after populateItems, which getChildAt needs.
        shadowOf(list).populateItems();
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("Science Hour", ((TextView) row.findViewById(R.id.name)).getText().toString());
        String counts = ((TextView) row.findViewById(R.id.state)).getText().toString();
        // The counts text is expected to contain both a 0 and a 1, and it is included as the
        // failure message.
        assertTrue(counts, counts.contains("0") && counts.contains("1"));

        // Clicks at position getHeaderViewsCount(), the first row after the headers, which is the
        // podcast.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        Intent open = shadowOf(host.app).getNextStartedActivity();
        assertEquals(EpisodeListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("PodcastListFragment", open.getStringExtra("parentTag"));

        EpisodeListActivity episodes = screens.open(EpisodeListActivity.class, open);
        assertEquals("Science Hour", episodes.getTitle().toString());
        EpisodeListFragment2 fragment = (EpisodeListFragment2) episodes.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        ListView episodeList = fragment.getListView();
        host.runUntil(() -> episodeList.getAdapter() != null && episodeList.getAdapter().getCount() == 1, 10000);
        Article episode = ArticleDao.getArticles(host.app, null).get(0);
        // With automatic download off, the one stored episode starts in state 1.
        assertEquals(1, episode.getState());

        // a queued episode is skipped by a tap, and queued again by the next (once the list shows it)
        shadowOf(episodeList).performItemClick(episodeList.getHeaderViewsCount());
        // Waits for both the database and the row's cursor to show state 3, because the next tap
        // acts on what the list shows.
        host.runUntil(() -> ArticleDao.getArticleById(host.app, episode.getArticleId()).getState() == 3
                && rowState(episodeList) == 3, 5000);
        shadowOf(episodeList).performItemClick(episodeList.getHeaderViewsCount());
        host.runUntil(() -> ArticleDao.getArticleById(host.app, episode.getArticleId()).getState() == 1
                && rowState(episodeList) == 1, 5000);
    }

    private static int rowState(ListView list) {
        // The adapter is cursor-backed, so the item after the headers is a Cursor positioned at
        // the first episode, and its state column is read from there.
        android.database.Cursor row = (android.database.Cursor) list.getAdapter().getItem(list.getHeaderViewsCount());
        return row.getInt(row.getColumnIndex("state"));
    }

    @Test
    public void updateAllShowsItsProgressUntilTheUpdateHasFinished() throws Exception {
        MediaBrowserTabActivity browser = screens.open(MediaBrowserTabActivity.class,
                new Intent(host.app, MediaBrowserTabActivity.class).putExtra("parentTag", "PodcastListFragment"));
        host.runStartedServices();
        // Item 65 is the update-all menu item. While the update runs it carries an action view,
        // which serves as the progress indicator.
        android.view.MenuItem updateAll = shadowOf(browser).getOptionsMenu().findItem(65);
        assertTrue(shadowOf(browser).clickMenuItem(65));
        assertTrue(android.support.v4.view.MenuItemCompat.getActionView(updateAll) != null);
        // The action view is expected to be removed once the update finishes, and the wait allows
        // up to 20 seconds.
        host.runUntil(() -> android.support.v4.view.MenuItemCompat.getActionView(updateAll) == null, 20000);
        // The host records each started service by class name, which shows that the update ran
        // through UpdateService.
        assertTrue(host.started.contains(com.gardatro.rss.service.UpdateService.class.getName()));
    }

    @Test
    public void theEpisodeMenusAndBarSkipDownloadPlayShowDetailsAndDeleteAll() throws Exception {
        // The episode list is opened straight from an Intent with the stored feed's title, id and
        // path, so the podcast tab is skipped.
        Feed feed = FeedDAO.getFeeds(host.app).get(0);
        EpisodeListActivity episodes = screens.open(EpisodeListActivity.class,
                new Intent(host.app, EpisodeListActivity.class).putExtra("parentTag", "PodcastListFragment")
                        .putExtra("title", feed.getTitle()).putExtra("feed_id", feed.getFeedId())
                        .putExtra("feed_path", feed.getPath()));
        ListView list = ((EpisodeListFragment2) episodes.getSupportFragmentManager().findFragmentById(R.id.fragment_content)).getListView();
        host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000);
        long id = ArticleDao.getArticles(host.app, null).get(0).getArticleId();

        shadowOf(episodes).clickMenuItem(88); // skip all
        host.runUntil(() -> ArticleDao.getArticleById(host.app, id).getState() == 3, 5000);
        shadowOf(episodes).clickMenuItem(68); // download all: queued, then fetched when the player starts
        host.runUntil(() -> ArticleDao.getArticleById(host.app, id).getState() == 1, 5000);
        // This broadcast stands for the player starting, which per the comment above is what makes
        // queued episodes download.
        host.app.sendBroadcast(new Intent("astro.started"));
        // The download is expected to finish with state 2 both in the database and in the list
        // row, and the wait allows up to 30 seconds.
        host.runUntil(() -> ArticleDao.getArticleById(host.app, id).getState() == 2 && rowState(list) == 2, 30000);
        // The episode's absolute path names the downloaded file, which is used for the library
        // scan and for the playback and delete checks.
        File file = new File(ArticleDao.getArticleById(host.app, id).getAbsolutePath());
        // the library takes it in (on a device, the file watcher over the storage root does)
        MediaScanHelper.scanFiles(host.app, file.getParentFile());
        BrowserLibrary.runTagScanner();
        // The host is allowed to settle so that the scan and tag scan have finished before the
        // tap.
        host.settle();

        // a tap on a downloaded episode plays it, in its podcast's playlist
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        // Playback is expected both in a playlist named after the feed's title and on the
        // downloaded file as the current track.
        host.runUntil(() -> feed.getTitle().equals(PlayerServiceClient.getPlaylistName())
                && file.getPath().equals(TrackRepository.getPath(PlayerServiceClient.getCurrentTrack())), 15000);

        // The episode row is found by its title, so the contextual bar's details action below
        // applies to it.
        BrowserLibrary.clickRow(list, "Stars and Planets", true);
        assertTrue(BrowserLibrary.contextualMenu(episodes).performIdentifierAction(R.id.EpisodeDetailsAction, 0));
        Intent details = shadowOf(host.app).getNextStartedActivity();
        assertEquals(PodcastInfoActivity.class.getName(), details.getComponent().getClassName());
        PodcastInfoActivity info = screens.open(PodcastInfoActivity.class, details);
        // The details screen is expected to show the episode's title and its description.
        assertTrue(BrowserLibrary.screenTexts(info).contains("Stars and Planets"));
        assertTrue(BrowserLibrary.screenTexts(info).contains("A talk about stars."));

        shadowOf(episodes).clickMenuItem(69); // delete all
        // Deleting all is expected to set state 4 and to remove the downloaded file from disk.
        host.runUntil(() -> ArticleDao.getArticleById(host.app, id).getState() == 4 && !file.exists(), 5000);
    }
}
