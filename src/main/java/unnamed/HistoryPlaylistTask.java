/*
 * Background task that restores a playlist from its saved history point and starts playback, with
 * subclasses supplying the playlist through findPlaylist. doInBackground hands off to
 * addToHistory. addToHistory first waits for the player service connection and saves the current
 * history bookmark, then switches playlists. It returns 0 when playback was started and -1
 * otherwise.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.gardatro.playlists.entries.Playlist;

public abstract class HistoryPlaylistTask extends AsyncTask<Void, Void, Integer>  {

	protected final Context context;
	
	public HistoryPlaylistTask(Context context) {
		super();
		this.context = context;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		return addToHistory(params);
	}
	
	protected Integer addToHistory(Void... params) {		
		PlayerServiceClient.awaitConnection();
		PlayerServiceClient.saveHistoryBookmark();
	
		Playlist playlist = findPlaylist();
		if(playlist == null) {
			// This -1 comes after the connection wait and history save have already run, since
			// those steps precede the lookup.
			return -1;
		}
        int history = PlaylistDao.countEntries(playlist);
        // An empty playlist is treated like a missing one: the task returns -1 and nothing is
        // played.
        if(history == 0) {
            return -1;
        }
		Bookmark state = BookmarkDao.findLatestBookmark(playlist.getId(), "HISTORY");
		// Without a HISTORY bookmark, playback starts at track position 0. Otherwise the
		// bookmark's id restores playlist, track and position in one call.
		if (state == null) {
			PlayerServiceClient.setPlaylist(playlist);
			PlayerServiceClient.setTrackByPosition(0);
		} else {
			PlayerServiceClient.setPlaylistAndTrackAndPosition(state.getId());
		}
		PlayerServiceClient.play();

        return 0;
	}
	
	protected abstract Playlist findPlaylist();
	
}
