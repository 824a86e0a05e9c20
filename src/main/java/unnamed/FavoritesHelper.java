/*
 * Finds or creates the user playlist named after PlaylistCategory.Favorites, with empty type and
 * user filters. It also tests playlists and track ids against that playlist through PlaylistDao
 * and PlaylistEntries.
 */
package unnamed;

import com.gardatro.playlists.entries.FavoritesPlaylist;
import com.gardatro.playlists.entries.Playlist;

public class FavoritesHelper {	

	public enum PlaylistCategory {
		ALL, ARTIST, ALBUM, GENRE, FOLDER, PODCAST, Favorites, Queue
	}
	
	/**
	 * A FavoritesPlaylist is created and saved only when the first lookup finds none. The result
	 * always comes from a second lookup, so even a new playlist is returned as read back by
	 * PlaylistDao.
	 */
	public static Playlist getOrCreateFavorites() {
		Playlist playlist;
		if ((playlist = PlaylistDao.getPlaylistByType(
				PlaylistCategory.Favorites.toString(),
				PlaylistFactory.PlaylistType.USER, "", "")) == null) {
			playlist = new FavoritesPlaylist();
			PlaylistDao.savePlaylist(playlist);
		}
		return PlaylistDao.getPlaylistByType(
				PlaylistCategory.Favorites.toString(),
				PlaylistFactory.PlaylistType.USER, "", "");
	}

	/**
	 * All four parts must match the lookups: the name, the USER type, and both filters empty.
	 */
	public static boolean isFavorites(Playlist playlist) {
		return (playlist != null
				&& PlaylistCategory.Favorites.toString().equals(playlist.getName())
				&& PlaylistFactory.PlaylistType.USER.equals(playlist.getType())
				&& StringUtils.isEmpty(playlist.getTypeFilter()) && StringUtils
					.isEmpty(playlist.getUserFilter()));
	}

	/**
	 * Nothing is created here, so false is returned while no Favorites playlist exists.
	 */
	public static boolean containsTrack(long trackId) {
		Playlist playlist = PlaylistDao.getPlaylistByType(
				PlaylistCategory.Favorites.toString(),
				PlaylistFactory.PlaylistType.USER, "", "");
		if (playlist == null) {
			return false;
		} else {
			return PlaylistEntries.containsMedia(playlist, trackId);
		}
	}
}
