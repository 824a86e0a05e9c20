/*
 * Background task that resolves the DARFM playlist for one feed, then reacts in the tab activity
 * to the task's integer result. findPlaylist looks the feed up by id. When no playlist exists, it
 * creates and saves one keyed by feed title and feed id.
 */
package unnamed;

import android.widget.Toast;

import com.gardatro.darfm.DarfmTabActivity;
import com.gardatro.playlists.entries.DarfmPlaylist;
import com.gardatro.playlists.entries.Playlist;
import com.gardatro.rss.Feed;
import com.astroplayerdarfm.R;

public class DarfmDownloadTask extends HistoryPlaylistTask {

    private final long feedId;
    private DarfmTabActivity activity;

    public DarfmDownloadTask(long feedId, DarfmTabActivity activity) {
        super(activity);
        this.feedId = feedId;
        this.activity = activity;
    }

    @Override
    protected Playlist findPlaylist() {
        Feed feed = FeedDAO.getFeedById(context.getApplicationContext(), feedId);
        Playlist target = PlaylistDao.getPlaylistByType(feed.getTitle(), PlaylistFactory.PlaylistType.DARFM,
                "" + feed.getFeedId(), "");
        // The playlist is read back after saving, so the returned object is the stored one.
        if (target == null) {
            Playlist pl = new DarfmPlaylist(feed.getTitle(), feed.getFeedId() + "");
            PlaylistDao.savePlaylist(pl);
            target = PlaylistDao.getPlaylistByType(feed.getTitle(), PlaylistFactory.PlaylistType.DARFM,
                    "" + feed.getFeedId(), "");
        }
        return target;
    }

    protected void handleResult(Integer result) {
        // Result 0 moves the activity to its first tab; any other value shows the
        // no-downloaded-episodes toast.
        if (result == 0) {
            activity.selectFirstTab();
        } else {
            Toast.makeText(context, R.string.NO_DOWNLOADED_EPISODES, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onPostExecute(Integer result) {
        handleResult((Integer) result);
    }

}
