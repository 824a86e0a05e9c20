/*
 * Removes the selected positions from the held playlist through PlaylistEntries. It then rebuilds
 * the player's playlist if the held playlist has the same id as the player's current one.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.gardatro.playlists.entries.Playlist;

public class RemoveTracksFromPlaylistAction extends Action2 {

	private Playlist playlist;
	
	public RemoveTracksFromPlaylistAction(long actionId, Cursor cursor, Context context, Playlist playlist) {
		super(actionId, cursor, context);
		this.playlist = playlist;
	}

	@Override
	public void execute() {
		if (selectedPositions.length > 0) {
			PlaylistEntries.removePositions(playlist, selectedPositions);
		}
		
		// This rebuild check runs even when nothing is selected.
		Playlist current = PlayerServiceClient.getCurrentPlaylist();
		if (current != null && current.getId() == playlist.getId()) {
			PlayerServiceClient.rebuildPlaylist(-1);
		}
		notifyComplete();
	}

}
