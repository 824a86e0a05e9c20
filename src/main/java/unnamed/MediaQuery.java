/*
 * Reads and updates T_MEDIA rows for playback and for playlists. Most public methods wrap their
 * SQL in an anonymous DatabaseTask passed to DatabaseManager.peekInstance().execute, and cast its
 * Object result back to the expected type. getIdByFileName, queryFileNames and queryIds take a
 * database directly instead, so they can run inside a task that is already open. Every cursor is
 * closed in a finally block through DbUtils.closeCursor, including when a method throws. Playlist
 * lookups run the SQL from Playlist.createQuery(), so their positions follow that query's
 * ordering.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gardatro.playlists.entries.Playlist;

import java.util.ArrayList;
import java.util.List;

public class MediaQuery {

	/**
	 * True if at least one media record has an empty cover art path.
	 */
	public static boolean hasCoverArt() {
		return hasCoverArt("");
	}

	/**
	 * Matches ANDROID_COVERART_PATH by exact equality. With dir set to "", rows whose path is NULL
	 * are not counted, because NULL never equals a value in SQL.
	 */
	public static boolean hasCoverArt(final String dir) {
		return (Boolean) DatabaseManager.peekInstance().execute(new DatabaseTask() {
			@Override
			public Object run(SQLiteDatabase accessor) {
				Cursor lib = null;
				try {
					lib = accessor.query("T_MEDIA", null, "ANDROID_COVERART_PATH = ?", new String[] { dir }, null,
							null, null);
					if (lib != null && lib.getCount() > 0) return true;
					return false;
				} finally {
					DbUtils.closeCursor(lib);
				}
			}
		}, true);
	}

	/**
	 * Returns null when no row has this ID. More than one match throws, and the finally block
	 * still closes the cursor.
	 */
	public static String getFileName(final long id) {
		return (String) DatabaseManager.peekInstance().execute(new DatabaseTask() {
			@Override
			public Object run(SQLiteDatabase accessor) {
				Cursor lib = null;
				try {
					lib = accessor.query("T_MEDIA", new String[] { "FILENAME" }, "ID = ?", new String[]{ String.valueOf(id) }, null,
							null, null);
					if (lib == null) return null;
					if (lib.moveToFirst() == false) return null;
					if (lib.getCount() == 0) return null;
					if (lib.getCount() > 1) throw new RuntimeException("More than one record returned");
					return lib.getString(lib.getColumnIndex("FILENAME"));
				} finally {
					DbUtils.closeCursor(lib);
				}
			}
        }, true);
	}

	/**
	 * Get the id of the record with the input filename.
	 * 
	 * @param filename
	 * @param db
	 * @return Return -1 on failure, otherwise record id.
	 */
	public static int getIdByFileName(String filename, SQLiteDatabase db) {

		// Queries the given database without going through DatabaseManager. If several rows share
		// the filename, the first row's ID is returned; if none match, -1 is returned.
		Cursor lib = null;
		try {
			lib = db.query("T_MEDIA", null, "FILENAME" + "=?",
					new String[] { filename }, null, null, null);
			if (lib != null && lib.moveToFirst()) return Integer.parseInt(lib.getString(lib
					.getColumnIndex("ID")));
		} finally {
			DbUtils.closeCursor(lib);
		}

		return -1;
	}

	/**
	 * lastPlayed is the row ID to match, and duration is written to DURATION. If no row matches,
	 * the table is left unchanged.
	 */
	public static void setDuration(final long lastPlayed, final long duration) {
		DatabaseManager.peekInstance().execute(new DatabaseTask() {

			@Override
			public Object run(SQLiteDatabase accessor) {
				ContentValues values = new ContentValues();
				values.put("DURATION", duration);
				accessor.update("T_MEDIA", values, "ID" + "=?", new String[] { ""
						+ lastPlayed });
				return null;
			}

		}, false);
	}

	/**
	 * Get the media id at a position in the playlist.
	 * 
	 * @param playlist
	 * @return
	 */
	public static int getIdAtPosition(final Playlist playlist, final int position) {
		return (Integer) DatabaseManager.peekInstance().execute(new DatabaseTask() {
			@Override
			public Object run(SQLiteDatabase accessor) {

				Cursor cursor = null;

				try {
					cursor = accessor.rawQuery(playlist.createQuery().toString(), null);
					// moveToPosition fails for a negative position or one at or past the row
					// count, which yields -1. Example: a playlist query of 3 rows asked for
					// position 3 returns -1.
					if (cursor != null && cursor.moveToPosition(position)) {
						return cursor.getInt(cursor.getColumnIndex("ID"));
					}
					return -1;
				} finally {
					DbUtils.closeCursor(cursor);
				}
			}
		}, true);
	}

	/**
	 * Position of the media id in the playlist's ordered result, or -1.
	 * 
	 * @param context
	 * @param mediaId
	 * @return
	 */
	public static int getPositionInPlaylist(final Context context, final Playlist playlist,
			final long mediaId) {
		return (Integer) DatabaseManager.getInstance(context).execute(new DatabaseTask() {
			@Override
			public Object run(SQLiteDatabase accessor) {

				// Rebuilds the playlist query to select only the table's ID column, as SELECT
				// table.ID FROM table expression WHERE (where clause) ORDER BY order clause. The
				// WHERE part is left out when the playlist's where clause is blank.
				StringBuilder query = new StringBuilder();
				query.append("SELECT ").append(playlist.getTableName()).append(".")
						.append("ID").append(" FROM ")
						.append(playlist.createQuery().getTableExpression()).append(
						!StringUtils.isBlank(playlist.createQuery().getWhereClause()) ? " WHERE (" + playlist.createQuery().getWhereClause() + ")" : "").append(" ORDER BY ")
						.append(playlist.createQuery().getOrderByClause());

				Cursor cursor = null;

				try {
					cursor = accessor.rawQuery(query.toString(), null);
					Log.v("ASTROPLAYER", query.toString());
					// Scans rows in order and returns the zero-based position of the first row
					// whose ID equals mediaId. Example: IDs ordered 7, 3, 9 with mediaId 3 give 1;
					// an absent ID gives -1.
					if (cursor != null && cursor.moveToFirst()) {
						do {
							if (mediaId == cursor.getLong(cursor.getColumnIndex("ID"))) {
								return cursor.getPosition();
							}
						} while (cursor.moveToNext());

					}
					return -1;
				} finally {
					DbUtils.closeCursor(cursor);
				}
			}
		}, true);
	}

	/**
	 * Counts rows reset by MediaDao.updateModified that MediaDao.markScanned has not yet marked.
	 */
	public static Integer countUnscanned() {
		return countWhere("SCANNED = 0");
	}

    /**
     * where is passed to SQLite as raw SQL with no bound arguments, and null counts every row.
     * count(*) always yields one row, so 0 is returned only when no cursor row is available.
     */
    public static Integer countWhere(final String where) {
        return (Integer) DatabaseManager.peekInstance().execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase accessor) {
                Cursor lib = null;
                try {
                    lib = accessor.query("T_MEDIA", new String[]{"count(*)"}, where, null, null, null, null);
                    if (lib != null && lib.moveToFirst()) {
                        return lib.getInt(0);
                    } else {
                        return 0;
                    }
                } finally {
                    DbUtils.closeCursor(lib);
                }
            }
        }, true);
    }

	public static void setVisibleByFileName(String fileName, int visible) {
		setVisible("FILENAME", fileName, visible);
	}

	/**
	 * column names the T_MEDIA column to match, and field is the value it must equal; every
	 * matching row gets VISIBLE set. The update runs in its own transaction, which commits only if
	 * update returns without throwing. StorageUtil.clearCache() is called after execute returns.
	 */
	public static void setVisible(final String column, final String field, final int visible) {
		DatabaseManager.peekInstance().execute(new DatabaseTask() {
			@Override
			public Object run(SQLiteDatabase accessor) {
				accessor.beginTransaction();
				try {
					ContentValues values = new ContentValues();
					values.put("VISIBLE", visible);
					accessor.update("T_MEDIA", values, column + "=?", new String[] { field });
					accessor.setTransactionSuccessful();
				} finally {
					accessor.endTransaction();
				}
				return null;
			}
		}, false);
		StorageUtil.clearCache();
	}

    public static List<String> getFileNames(final String column, final String field) {
        return (List<String>) DatabaseManager.peekInstance().execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase accessor) {
                return queryFileNames(accessor, column, field);
            }
        }, true);
    }

    /**
     * Returns an empty list, never null, when nothing matches. column is joined into the where
     * clause as text, while field is bound as an argument.
     */
    public static List<String> queryFileNames(SQLiteDatabase accessor, final String column, final String field) {

        List<String> fileNames = new ArrayList<String>();
        Cursor lib = null;

        try {
            lib = accessor.query("T_MEDIA", new String[]{"FILENAME"}, column + "=?", new String[]{field}, null, null, null);
            if (lib != null && lib.moveToFirst()) {
                fileNames.addAll(readFileNames(lib));
            }
        } finally {
            DbUtils.closeCursor(lib);
        }

        return fileNames;
    }

    public static List<Long> getIds(final String column, final String field) {
        return (List<Long>) DatabaseManager.peekInstance().execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase accessor) {
                return queryIds(accessor, column, field);
            }
        }, true);
    }

    /**
     * Same contract as queryFileNames, but it collects ID values as longs.
     */
    public static List<Long> queryIds(final SQLiteDatabase accessor, final String column, final String field) {

        List<Long> ids = new ArrayList<Long>();
        Cursor lib = null;

        try {
            lib = accessor.query("T_MEDIA", new String[]{"ID"}, column + "=?", new String[]{field}, null, null, null);
            if (lib != null && lib.moveToFirst()) {
                ids.addAll(readIds(lib));
            }
        } finally {
            DbUtils.closeCursor(lib);
        }

        return ids;
    }

    /**
     * Rewinds to the first row itself, so it reads every row whatever the cursor's current
     * position.
     */
    private static List<String> readFileNames(Cursor lib) {
        List<String> fileNames = new ArrayList<String>();
        if (lib.moveToFirst()) {
            do {
                String res = lib.getString(lib.getColumnIndex("FILENAME"));
                fileNames.add(res);
            } while (lib.moveToNext());
        }
        return fileNames;
    }

    private static List<Long> readIds(Cursor lib) {

        List<Long> ids = new ArrayList<Long>();

        if (lib.moveToFirst()) {
            do {
                long res = lib.getLong(lib.getColumnIndex("ID"));
                ids.add(res);
            } while (lib.moveToNext());
        }

        return ids;
    }

}
