/*
 * Lets the user pick the playlist that tracks go into. Long clicks, the context menu and the
 * options menu are all switched off, and picking, creating or replacing a playlist each end in
 * performListItemClick. That method loads the playlist on a worker thread and passes it to
 * openPlaylistItems. Then, on the UI thread, it shows a toast, sets RESULT_OK and finishes the
 * hosting UserPlaylistActivity.
 */
package unnamed;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.gardatro.gui.mediabrowser.UserPlaylistActivity;
import com.gardatro.playlists.entries.Playlist;
import com.gardatro.playlists.entries.UserPlaylist;
import com.astroplayerdarfm.R;

/**
 * This fragment when subclassed lets the user to pick a playlist.
 * What happens with the playlist when it's selected is implemented <code>openPlaylistItems</code>
 *   callback. 
 * @see #openPlaylistItems(Playlist, boolean)
 */
public abstract class PlaylistPickerFragment extends UserPlaylistsFragment {
	
	/**
	 * Set on the first pick so that further clicks do not start another worker thread; the
	 * activity finishes when that pick completes.
	 */
	private boolean loading = false;
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long id) {
		return false;
	}
	
	@Override
	public int getIdOfContextMenu() {
		return -1;
	}
	
	@Override
	public ActionFactory getContextActionFactory() {
		return null;
	}
	
	@Override
	protected void performListItemClick(final ListView parent, View childView, int position, final long rowId) {
		// The hosting activity must be a UserPlaylistActivity, or this cast throws
		// ClassCastException.
		final UserPlaylistActivity activity = (UserPlaylistActivity) getActivity();
		if (!loading) {
			loading = true;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND); 
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							activity.setProgressVisibility(View.VISIBLE);
						}
					});
					
					long id = rowId;

					// Only rowId is used to load the playlist, which is why createPlaylist and
					// replacePlaylist can pass null views and position 0.
					Playlist playlist = PlaylistDao.getPlaylist2(id);
					
					boolean isFavorites = FavoritesHelper.isFavorites(playlist);
					openPlaylistItems(playlist, isFavorites);
					
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(activity, R.string.TRACKS_ADDED, Toast.LENGTH_SHORT).show();
							
							activity.setProgressVisibility(View.GONE);
							activity.setResult(Activity.RESULT_OK, null);
							activity.finish();
						}
					});
				}
			}).start();
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (getActivity() != null) {
			menu.clear();
		}
	}
	
	@Override
	protected void createPlaylist(String playlistName) {
		UserPlaylist newPlaylist = new UserPlaylist(playlistName);
		PlaylistDao.savePlaylist(newPlaylist);
		Playlist p = PlaylistDao.getPlaylistByType(playlistName, PlaylistFactory.PlaylistType.USER, "", "");				
		performListItemClick(null, null, 0, p.getId());
	}
	
	@Override
	protected void replacePlaylist(String playlistName, long playlistId) {
		// The playlist is replaced by a delete and then a save, so the id passed on is looked up
		// again by name and is the new playlist's id, not the argument.
		PlaylistDao.deletePlaylist(playlistId);
		UserPlaylist p = new UserPlaylist(playlistName);
		PlaylistDao.savePlaylist(p);
		playlistId = PlaylistDao.getPlaylistByType(playlistName, PlaylistFactory.PlaylistType.USER, "", "").getId();
		performListItemClick(null, null, 0, playlistId);
	}
	
	/**
	 * Called on a background thread with the playlist the user picked.
	 * @param playlist playlist which was chosen in <code>performListItemClick</code>
	 * @param favourites whether playlist which was chosen in <code>performListItemClick</code>
	 *        is the favourites playlist or not.
	 */
	protected abstract void openPlaylistItems(Playlist playlist, boolean favourites);
	
}
