/*
 * Starts playback of one downloaded episode from its feed's DARFM playlist. The constructor treats
 * the id it receives as an article id, finds that article's feed and keeps both. findPlaylist and
 * getPosition share one cached lookup. That lookup finds or creates the feed playlist and computes
 * where the episode sits among the downloaded ones. On result 0 the tab activity is brought to the
 * front on its first tab.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.widget.Toast;

import com.gardatro.darfm.DarfmTabActivity;
import com.gardatro.playlists.entries.DarfmPlaylist;
import com.gardatro.playlists.entries.Playlist;
import com.gardatro.rss.Article;
import com.gardatro.rss.Feed;
import com.astroplayerdarfm.R;

import java.util.List;

public class DarfmFeedPlaybackTask extends PlaylistAddTask {
    private Feed feed;
    private long feedId;
    /**
     * Filled on first use, so the article query and playlist lookup run once for both findPlaylist
     * and getPosition.
     */
    private Pair<Playlist, Integer> cachedResult = null;

    public DarfmFeedPlaybackTask(long feedId, Context context) {
        super(context);
        // The feedId argument is used as an article id: the article is loaded first to reach its
        // feed.
        this.feed = FeedDAO.getFeedById(context.getApplicationContext(), ArticleDao.getArticleById(context, feedId).getFeedId());
        this.feedId = feedId;
    }

    @Override
    protected Playlist findPlaylist() {
        return loadPlaylistAndIndex().first;
    }

    @Override
    protected int getPosition() {
        return loadPlaylistAndIndex().second;
    }

    private Pair<Playlist, Integer> loadPlaylistAndIndex() {
        if (cachedResult == null) {
            List<Article> articles = ArticleDao.getArticles(context, "feed_id = " + feed.getFeedId());
            cachedResult = resolvePlaylistAndPosition(feed, articles, feedId);
        }
        return cachedResult;
    }

    /**
     * The position counts only downloaded articles ahead of the clicked one. For example, the list
     * [downloaded, not downloaded, clicked and downloaded] gives position 1. An id not in the list
     * gives -1.
     */
    private Pair<Playlist, Integer> resolvePlaylistAndPosition(Feed feed, List<Article> articles, long articleId) {
        int i = 0;
        int clickedPosition = -1;
        for (Article a : articles) {
            if (a.getArticleId() == articleId) {
                // Recorded before the counter moves, so it equals the number of downloaded
                // articles ahead of this one.
                clickedPosition = i;
            }
            if (a.getState() == Article.STATE_DOWNLOADED) {
                i++;
            }
        }
        Playlist target = PlaylistDao.getPlaylistByType(feed.getTitle(), PlaylistFactory.PlaylistType.DARFM,
                "" + feed.getFeedId(), "");
        if (target == null) {
            Playlist pl = new DarfmPlaylist(feed.getTitle(), feed.getFeedId() + "");
            PlaylistDao.savePlaylist(pl);
            target = PlaylistDao.getPlaylistByType(feed.getTitle(), PlaylistFactory.PlaylistType.DARFM,
                    "" + feed.getFeedId(), "");
        }
        return new Pair<>(target, clickedPosition);
    }

    protected void handleResult(Integer result) {
        // Runs the parent's post-execute step before navigating or showing the failure toast.
        super.onPostExecute(result);
        if (result == 0) {
            Intent intent = new Intent(context, DarfmTabActivity.class);
            intent.putExtra("selectedTabIndex", 0);
            // CLEAR_TOP removes the activities above an existing DarfmTabActivity instead of
            // stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, R.string.CANT_PLAY_EPISODE, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        handleResult((Integer) result);
    }
}
