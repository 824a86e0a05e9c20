/*
 * Adds a tapped podcast episode to its feed's podcast playlist and shows a toast when the result
 * is nonzero. The constructor loads the article and its feed at once. findPlaylist and getPosition
 * share one lazily built pair, so the article query and the playlist lookup or creation happen
 * only once per task. The position is the episode's place among downloaded episodes, in the order
 * ArticleDao returns them.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;
import android.widget.Toast;

import com.gardatro.playlists.entries.Playlist;
import com.gardatro.playlists.entries.PodcastPlaylist;
import com.gardatro.rss.Article;
import com.gardatro.rss.Feed;
import com.astroplayerdarfm.R;

import java.util.List;

public class PodcastPlaylistTask extends PlaylistAddTask {

    private Feed feed;

    /**
     * Result of resolvePlaylist, cached on first use.
     */
    private Pair<Playlist, Integer> playlistPair = null;

    private long articleId;

    @Override
    protected void onPostExecute(Integer o) {
        onPlaybackResult((Integer) o);
    }

    public PodcastPlaylistTask(long articleId, Context context) {
        super(context);
        Article article = ArticleDao.getArticleById(context, articleId);
        // If no article exists for the id, article is null and the constructor throws
        // NullPointerException.
        feed = FeedDAO.getFeedById(context.getApplicationContext(), article.getFeedId());
        this.articleId = articleId;
    }

    @Override
    protected Playlist findPlaylist() {
        return getPlaylistPair().first;
    }

    @Override
    protected int getPosition() {
        return getPlaylistPair().second;
    }

    private Pair<Playlist, Integer> getPlaylistPair() {
        if (playlistPair == null) {
            List<Article> articles = ArticleDao.getArticles(context, "feed_id = " + feed.getFeedId());
            playlistPair = resolvePlaylist(feed, articles, articleId);
        }
        return playlistPair;
    }

    private Pair<Playlist, Integer> resolvePlaylist(Feed feed, List<Article> articles, long clickedArticleId) {
        // Counts the downloaded articles that come before the clicked one. For example, states
        // [downloaded, queued, clicked] give 1. If the id is not in the list, the position stays
        // -1.
        int playlistPos = -1;
        int i = 0;
        for (Article article : articles) {
            if (article.getArticleId() == clickedArticleId) {
                playlistPos = i;
            }
            if (article.getState() == Article.STATE_DOWNLOADED) {
                i++;
            }
        }

        Playlist playlist = PlaylistDao.getPlaylistByType(feed.getTitle(), PlaylistFactory.PlaylistType.PODCAST, feed.getFeedId() + "", "");

        // If the feed has no podcast playlist yet, one is saved and then read back, so the
        // returned playlist always comes from the DAO.
        if (playlist == null) {
            String playlistName = feed.getTitle();
            playlist = new PodcastPlaylist(playlistName, feed.getFeedId() + "");
            PlaylistDao.savePlaylist(playlist);
            playlist = PlaylistDao.getPlaylistByType(feed.getTitle(), PlaylistFactory.PlaylistType.PODCAST, feed.getFeedId() + "", "");
        }

        return new Pair<Playlist, Integer>(playlist, playlistPos);
    }

    protected void onPlaybackResult(Integer result) {
        // The base post-execute step runs first; any nonzero result then shows the toast.
        super.onPostExecute(result);
        if (result != 0) {
            Toast.makeText(context, R.string.CANT_PLAY_EPISODE, Toast.LENGTH_SHORT).show();
        }
    }
}
