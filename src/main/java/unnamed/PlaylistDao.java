/*
 * Loads, saves and deletes playlist records in T_PLAYLIST, and removes T_ENTRY rows that no longer
 * belong to a playlist. Lookups run as DatabaseTask objects through
 * DatabaseManager.peekInstance().execute and build one Playlist from the matching row with
 * PlaylistFactory.fromCursor. They return null when nothing matches and throw a RuntimeException
 * when more than one row matches. TYPE is stored and queried as the string form of
 * PlaylistFactory.PlaylistType, so savePlaylist, getPlaylistByType and getUserPlaylistIds agree
 * only while that string form stays the same. countEntries hands user playlists to PlaylistEntries
 * and counts the rows of the playlist's own query for every other type.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gardatro.playlists.entries.Playlist;

public class PlaylistDao {

    /**
     * Looks up one playlist by ID. The finally block closes the cursor even when the duplicate
     * check throws.
     */
    public static Playlist getPlaylist2(final long playlistId) {
        return (Playlist) DatabaseManager.peekInstance().execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase db) {
                Cursor cursor = null;
                try {
                    cursor = db.query("T_PLAYLIST",
                            null,
                            "ID" + "=?",
                            new String[]{"" + playlistId},
                            null, null, null);
                    if (cursor == null) return null;
                    if (cursor.moveToFirst() == false) return null;
                    if (cursor.getCount() == 0) return null;
                    if (cursor.getCount() > 1) throw new RuntimeException("More than one record returned");
                    return PlaylistFactory.fromCursor(cursor);
                } finally {
                    DbUtils.closeCursor(cursor);
                }
            }
        }, true);
    }


	/**
	 * playlist may be null.
	 *
	 * @param playlistName
	 * @param type
	 * @param t_filter
	 * @param u_filter
	 * @return
	 */
	public static Playlist getPlaylistByType(final String playlistName, final PlaylistFactory.PlaylistType type,
                                             final String t_filter, final String u_filter) {
		Log.v("ASTROPLAYER", "getPlaylist().DBHelper.getInstance() = " + DatabaseManager.peekInstance());
		return (Playlist) DatabaseManager.peekInstance().execute(new DatabaseTask() {
			@Override
			public Object run(SQLiteDatabase accessor) {

				Cursor cursor = null;

				try {

					Log.v("ASTROPLAYER", "Accepted db = " + accessor);
					Log.v("ASTROPLAYER", "Getting playlists with name = " + playlistName
							+ "; type = " + type + "; t_filter = " + t_filter + "; u_filter = " + u_filter);

					// USER playlists are matched on NAME as well as TYPE, TYPE_FILTER and
					// USER_FILTER. Every other listed type ignores playlistName, so two rows
					// sharing a type and both filters make the method throw.
					switch (type) {
						case ALL:
							cursor = accessor.query("T_PLAYLIST", null, "TYPE" + "=? AND "
											+ "TYPE_FILTER" + "=? AND " + "USER_FILTER" + "=?",
									new String[]{type.toString(), t_filter, u_filter}, null, null, null);
							break;
						case USER:
							cursor = accessor.query("T_PLAYLIST", null, "NAME" + "=? AND "
											+ "TYPE" + "=? AND " + "TYPE_FILTER" + "=? AND "
											+ "USER_FILTER" + "=?",
									new String[]{playlistName, type.toString(), t_filter, u_filter}, null, null, null);
							break;
						case ARTIST:
							cursor = accessor.query("T_PLAYLIST", null, "TYPE" + "=? AND "
											+ "TYPE_FILTER" + "=? AND " + "USER_FILTER" + "=?",
									new String[]{type.toString(), t_filter, u_filter}, null, null, null);
							break;
						case ALBUM:
							cursor = accessor.query("T_PLAYLIST", null, "TYPE" + "=? AND "
											+ "TYPE_FILTER" + "=? AND " + "USER_FILTER" + "=?",
									new String[]{type.toString(), t_filter, u_filter}, null, null, null);
							break;
						case GENRE:
							cursor = accessor.query("T_PLAYLIST", null, "TYPE" + "=? AND "
											+ "TYPE_FILTER" + "=? AND " + "USER_FILTER" + "=?",
									new String[]{type.toString(), t_filter, u_filter}, null, null, null);
							break;
						case FOLDER:
							cursor = accessor.query("T_PLAYLIST", null, "TYPE" + "=? AND "
											+ "TYPE_FILTER" + "=? AND " + "USER_FILTER" + "=?",
									new String[]{type.toString(), t_filter, u_filter}, null, null, null);
							break;
						case PODCAST:
							cursor = accessor.query("T_PLAYLIST", null, "TYPE" + "=? AND "
											+ "TYPE_FILTER" + "=? AND " + "USER_FILTER" + "=?",
									new String[]{type.toString(), t_filter, u_filter}, null, null, null);
							break;
						case DARFM:
							cursor = accessor.query("T_PLAYLIST", null, "TYPE" + "=? AND "
											+ "TYPE_FILTER" + "=? AND " + "USER_FILTER" + "=?",
									new String[]{type.toString(), t_filter, u_filter}, null, null, null);
							break;
						// A PlaylistType constant without a case here fails with
						// IllegalArgumentException before any query runs.
						default:
							throw new IllegalArgumentException("Type " + type + " not supported");
					}

					Log.v("ASTROPLAYER", "result cursor is = " + cursor);

					if (cursor == null) return null; // TODO: Return null or throw exception?
					if (cursor.moveToFirst() == false) return null;
					if (cursor.getCount() == 0) return null;

					// moveToFirst above has already placed the cursor on the single row passed to
					// fromCursor.
					if (cursor.getCount() > 1) throw new RuntimeException("Got more than one playlist on query");
					return PlaylistFactory.fromCursor(cursor);

				} finally {
					DbUtils.closeCursor(cursor);
				}
			}
		}, true);
	}

	/**
	 * playlist may be null.
	 *
	 * @param playlistName
	 * @param root
	 * @return
	 */
	public static Playlist getPlaylistByNameAndRoot(final String playlistName, final String root) {
		return (Playlist) DatabaseManager.peekInstance().execute(new DatabaseTask() {
			@Override
			public Object run(SQLiteDatabase accessor) {

				Cursor cursor = null;

				try {

					// Matches on NAME and ROOT only, ignoring TYPE and the filters.
					cursor = accessor.query("T_PLAYLIST", null, "NAME" + "=? AND "
									+ "ROOT" + "=?",
							new String[]{playlistName, root}, null, null, null);

					if (cursor == null) return null; // TODO: Return null or throw exception?
					if (cursor.moveToFirst() == false) return null;
					if (cursor.getCount() == 0) return null;

					if (cursor.getCount() > 1) throw new RuntimeException("Got more than one playlist on query");
					return PlaylistFactory.fromCursor(cursor);

				} finally {
					DbUtils.closeCursor(cursor);
				}
			}
		}, true);
	}

	/**
	 * Convenience method.
	 *
	 * @param accessor
	 */
	public static long[] getUserPlaylistIds(SQLiteDatabase accessor) {

		// Returns an empty array, never null, when no user playlist exists.
		int count = 0;
		long[] playlistIds = new long[]{};
		Cursor cursor = null;

		try {
			// PlaylistType.USER + "" gives the constant's toString(), the same form savePlaylist
			// writes to TYPE.
			cursor = accessor.query("T_PLAYLIST", new String[]{"ID"}, "TYPE" + "=?",
					new String[]{PlaylistFactory.PlaylistType.USER + ""}, null, null, null);

			if (cursor == null || cursor.moveToFirst() == false) return playlistIds;

			// The array is sized from the row count, so each ID fills one slot in cursor order;
			// count holds the next free index.
			playlistIds = new long[cursor.getCount()];

			do {
				playlistIds[count++] = cursor.getLong(cursor.getColumnIndex("ID"));
			} while (cursor.moveToNext());

		} finally {
			DbUtils.closeCursor(cursor);
		}
		return playlistIds;
	}

	/**
	 * Inserts the playlist if it has no id yet, otherwise updates it.
	 */
	public static void savePlaylist(final Playlist playlist) {
		DatabaseManager.peekInstance().execute(new DatabaseTask() {
			@Override
			public Object run(SQLiteDatabase accessor) {
				// ROOT, which getPlaylistByNameAndRoot matches on, is not among the values
				// written.
				ContentValues cv = new ContentValues();
				cv.put("NAME", playlist.getName());
				cv.put("CREATEDDATE", playlist.getCreatedDate());
				cv.put("MODIFIEDDATE", playlist.getModifiedDate());
				cv.put("TYPE", playlist.getType().toString());
				cv.put("TYPE_FILTER", playlist.getTypeFilter());
				cv.put("USER_FILTER", playlist.getUserFilter());

				// An id of -1L marks a playlist with no stored row. The row id that insert returns
				// is not read, so this method does not give the Playlist object its new id.
				if (playlist.getId() == -1L) {
					accessor.insert("T_PLAYLIST", null, cv);
				} else {
					accessor.update("T_PLAYLIST", cv, "ID" + "=?",
							new String[]{String.valueOf(playlist.getId())});
				}
				return null;
			}
		}, true);
	}

	/**
	 * Remove the playlists and any entries left without a playlist.
	 *
	 * @param ids
	 */
	public static void deletePlaylists(final long[] ids) {
		DatabaseManager.peekInstance().execute(new DatabaseTask() {
			@Override
			public Object run(SQLiteDatabase accessor) {

				// an empty id list would give an empty where clause and delete every playlist
				if (ids.length > 0) {
					// The clause holds the ids as literal numbers, so no selection arguments are
					// needed. Example: ids {4, 9} give "(ID=4) OR (ID=9)".
					accessor.delete("T_PLAYLIST", buildIdOrClause("ID", ids),
							null);
				}

				StringBuilder query = new StringBuilder();
				query.append("DELETE FROM ").append("T_ENTRY")
						.append(" WHERE NOT EXISTS(")
						.append("SELECT * FROM ").append("T_PLAYLIST")
						.append(" WHERE ").append("T_ENTRY")
						.append(".").append("PLAYLISTID")
						.append("=").append("T_PLAYLIST")
						.append(".").append("ID").append(")");
				// Deletes every T_ENTRY row whose PLAYLISTID has no matching T_PLAYLIST.ID. It
				// runs after the playlist delete so the entries of removed playlists are caught.
				// It also removes entries orphaned earlier, and it runs even when ids is empty.
				accessor.execSQL(query.toString());

				return null;
			}
		}, false);
	}

	public static void deletePlaylist(final long id) {
		DatabaseManager.peekInstance().execute(new DatabaseTask() {
			@Override
			public Object run(SQLiteDatabase accessor) {

				// Same orphan sweep as deletePlaylists, run after removing this one playlist. An
				// id with no row deletes nothing but still clears any orphaned entries.
				accessor.delete("T_PLAYLIST", "ID" + "=?", new String[] { "" + id });

				StringBuilder query = new StringBuilder();
				query.append("DELETE FROM ").append("T_ENTRY")
					.append(" WHERE NOT EXISTS(")
					.append("SELECT * FROM ").append("T_PLAYLIST")
					.append(" WHERE ").append("T_ENTRY")
					.append(".").append("PLAYLISTID")
					.append("=").append("T_PLAYLIST")
					.append(".").append("ID").append(")");
				accessor.execSQL(query.toString());

				return null;
			}
		}, false);
	}

	/**
	 * Build a string in the form (ID=x) OR (ID=y) to use in query.
	 *
	 * @param idColumn
	 * @param ids
	 * @return
	 */
	private static String buildIdOrClause(String idColumn, long[] ids) {
		// first suppresses the " OR " before the first term. An empty array gives an empty string,
		// which is why deletePlaylists checks the length first.
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (long i : ids) {
			if (first) first = false;
			else sb.append(" OR ");
			sb.append("(").append(idColumn).append("=").append(i).append(")");
		}
		return sb.toString();
	}

	/**
	 * Number of entries in this playlist. For a user playlist the stored
	 * entries are counted with PlaylistEntries.getEntryCount().
	 * Otherwise do the query for results.
	 *
	 * @param playlist
	 */
	public static int countEntries(final Playlist playlist) {
		// Calling equals on the USER constant means a null type falls into the query branch
		// instead of throwing here.
		if (PlaylistFactory.PlaylistType.USER.equals(playlist.getType())) {
			return PlaylistEntries.getEntryCount(playlist);
		} else {
			return (Integer) DatabaseManager.peekInstance().execute(new DatabaseTask() {
				@Override
				public Object run(SQLiteDatabase accessor) {

					Cursor cursor = null;

					try {
						// Runs the playlist's full query and returns its row count; a null or
						// empty cursor gives 0.
						cursor = accessor.rawQuery(playlist.createQuery().toString(), null);
						if (cursor != null && cursor.moveToFirst()) {
							return cursor.getCount();
						}
						return 0;
					} finally {
						DbUtils.closeCursor(cursor);
					}
				}
			}, true);
		}
	}

}
