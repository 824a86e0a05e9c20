/*
 * Resolves a playlist from a root and name pair, or from a numeric id, and feeds it into the
 * PlaylistResolveTask flow, showing a toast when resolution fails. The playlist is looked up once
 * and cached in a field. findPlaylistEntry and the base class's repeated findPlaylist calls then
 * reuse that same object.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.gardatro.playlists.entries.Playlist;
import com.astroplayerdarfm.R;

public class NamedPlaylistTask extends PlaylistResolveTask {

	private final String prefs;
	private final String name;
	
	public NamedPlaylistTask(Context context, String prefs, String name) {
		super(context);
		this.name = name;
		this.prefs = prefs;
        playlist = null;
	}

    private Playlist playlist;
	@Override
	protected Playlist findPlaylist() {
		// Initialization runs on every call, even when the cached playlist is returned.
		DatabaseManager.initialize(context.getApplicationContext());
        if (playlist == null) {
            try {
                String nameToUse = name;
                // For this fixed name, prefs carries the playlist id as a decimal string. A
                // non-numeric value throws NumberFormatException, which is caught below and leaves
                // the playlist null.
                if ("db22244ec5fb4762be61d9d51befde99".equals(nameToUse)) {
                    playlist = PlaylistDao.getPlaylist2(Long.parseLong(prefs));
                } else {
                    if (nameToUse == null) {
                        // A null name is looked up as the empty string.
                        nameToUse = "";
                    }
                    String prefsToUse = prefs;
                    // The spelling "favourites" is mapped to "favorites" before the lookup, so
                    // both spellings reach the same root.
                    if ("favourites".equals(prefsToUse)) {
                        prefsToUse = "favorites";
                    }
                    playlist = PlaylistDao.getPlaylistByNameAndRoot(prefsToUse, nameToUse);
                }
            } catch (Exception e) {
                // A failed lookup is logged and the field stays null, so the next call tries
                // again.
                Log.e("ASTROPLAYER", "Can't find playlist ", e);
            }
        }
        return playlist;
	}

	@Override
	protected Bookmark findPlaylistEntry() {
		Playlist playlist = findPlaylist();
		// Returns the bookmark stored for the resolved playlist's id, or null when no playlist was
		// found. A null makes resolvePlaylist fall back to the playlist itself.
		return playlist != null ? BookmarkManager.getBookmark(playlist.getId()) : null;
	}

	@Override
	protected void onPlaylistFound() {
	}

	@Override
	protected void onPlaylistNotFound() {
        Toast.makeText(context, R.string.CANT_FIND_PLAYLIST, Toast.LENGTH_LONG).show();
	}

}
