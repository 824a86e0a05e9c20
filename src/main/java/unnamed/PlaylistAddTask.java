/*
 * Background task that plays a subclass-supplied playlist starting at the track index given by
 * getPosition. The service connection and history bookmark are touched only once a playlist is
 * found. The result is 0 when playback started and -1 when findPlaylist returned null.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.gardatro.playlists.entries.Playlist;

public abstract class PlaylistAddTask extends AsyncTask<Void, Void, Integer>  {

	protected final Context context;
	
	public PlaylistAddTask(Context context) {
		super();
		this.context = context;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		return addPlaylist(params);
	}
	
	protected Integer addPlaylist(Void... params) {
		Playlist playlist = findPlaylist();
		if(playlist != null) {
			PlayerServiceClient.awaitConnection();
			PlayerServiceClient.saveHistoryBookmark();
			PlayerServiceClient.setPlaylist(playlist);
			PlayerServiceClient.setTrackByPosition(getPosition());
			PlayerServiceClient.play();
			return 0;
		}
		return -1;
	}
	
	protected abstract Playlist findPlaylist();
	
	protected abstract int getPosition();
}
