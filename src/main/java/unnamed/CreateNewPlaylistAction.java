/*
 * Creates a user playlist named from the PLAYLIST string plus the current date and reloads it by
 * name to get the stored record. The subclass then fills it in onPlaylistCreated, and a
 * PlaylistAddResultTask is started for it.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.gardatro.playlists.entries.Playlist;
import com.gardatro.playlists.entries.UserPlaylist;
import com.astroplayerdarfm.R;

import java.util.Date;

public abstract class CreateNewPlaylistAction extends Action2 {

	private String columnName;
	
	public CreateNewPlaylistAction(long actionId, Cursor cursor, Context context, String columnName) {
		super(actionId, cursor, context);
		this.columnName = columnName;
	}

	@Override
	public void execute() {
		String newPlaylistName = context.getString(R.string.PLAYLIST) + " " + new Date(System.currentTimeMillis());
		
		UserPlaylist newPlaylist = new UserPlaylist(newPlaylistName);
		
		PlaylistDao.savePlaylist(newPlaylist);
		
		// After saving, the playlist is looked up again by name and USER type rather than reused,
		// so the object passed on is the stored one.
		Playlist p = PlaylistDao.getPlaylistByType(newPlaylistName, PlaylistFactory.PlaylistType.USER, "", "");				
		
		onPlaylistCreated(p);
		
		new PlaylistAddResultTask(p, context, 0).execute();
		
		notifyComplete();
	}
	
	protected String getColumnName() {
		return columnName;
	}
	
	protected abstract void onPlaylistCreated(Playlist playlist);

}
