/*
 * Static helpers for bookmarks. They read and write T_BOOKMARK through BookmarkDao or directly
 * inside DatabaseManager tasks, save AUTO and HISTORY bookmarks for a playing track, and open a
 * bookmark by handing its id to PlayerServiceClient. The value -1 marks an absent media, playlist
 * or bookmark id and is rejected or answered with null. The path constants name text files in the
 * application data directory.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.astroplayerdarfm.R;

import java.io.File;

public class BookmarkManager {
    private static final String dataDirectory = AppConfig.appDir;
    public static final String historyFilePath = dataDirectory + "/history.txt";
    public static final String bookmarksFilePath = dataDirectory + "/bookmarks.txt";
    public static final String historyTempFilePath = dataDirectory + "/history_temp.txt";
    public static final String bookmarksTempFilePath = dataDirectory + "/bookmarks_temp.txt";

	/**
	 * Returns 0 when the string is not a valid int, including null, after logging the exception;
	 * the caller cannot tell this apart from a parsed "0".
	 */
	public static int parseInt(String string) {
		int result = 0;
		try {
			result = Integer.valueOf(string);
		} catch (NumberFormatException e) {
			ExceptionLogger.logException(e);
			Log.v("ASTROPLAYER", "Integer NumberFormatException");
			result = 0;
		}
		return result;
	}
	
	/**
	 * Same rule as parseInt for long values: bad or null input yields 0.
	 */
	public static long parseLong(String string) {
		long result = 0;
		try {
			result = Long.valueOf(string);
		} catch (NumberFormatException e) {
			ExceptionLogger.logException(e);
			Log.v("ASTROPLAYER", "Long NumberFormatException");
			result = 0;
		}
		return result;
	}

	/**
	 * Finds the newest HISTORY row by DATE and returns its PLAYLIST_ID, or -1 when there is none.
	 * The finally block closes the cursor on both return paths.
	 */
	public static int getLastHistoryPlaylistId() {
		return (Integer) DatabaseManager.peekInstance().execute(new DatabaseTask() {
			@Override
			public Object run(SQLiteDatabase db) {
				Cursor cursor = null;
				try {
					cursor = db.query("T_BOOKMARK", null, "TYPE=?", new String[]{"HISTORY"}, null, null, "DATE DESC");
					if (cursor != null && cursor.moveToFirst()) {
						return cursor.getInt(cursor.getColumnIndex("PLAYLIST_ID"));
					}
					return -1;
				} finally {
					DbUtils.closeCursor(cursor);
				}
			}
		}, true);
	}

	public static Bookmark getBookmark(long mediaId) {
		// An id of -1 means no media and yields null; otherwise the result is the latest HISTORY
		// bookmark for that media as found by BookmarkDao.
		return mediaId == -1L ? null : getHistoryBookmark(mediaId);
	}

	private synchronized static Bookmark getHistoryBookmark(long mediaId) {
		return mediaId != -1L ? BookmarkDao.findLatestBookmark(mediaId, "HISTORY") : null;
	}

	public static void saveAutoBookmark(long mediaId, long entryId, long playlistId, int trackPosition) {
		// Nothing is saved unless the media and playlist ids are set and the position is above 0;
		// then a new AUTO bookmark stamped with the current time is built.
		if (mediaId != -1L && playlistId != -1L && trackPosition > 0) {
			Bookmark.Builder builder = new Bookmark.Builder();
			builder.setMediaId(mediaId).setEntryId(entryId).
					setDate(System.currentTimeMillis()).setPlaylistId(playlistId).
					setPosition(trackPosition).setType("AUTO");
			BookmarkDao.saveBookmark(builder.build());
		} else {
			Log.w("ASTROPLAYER", "AutoBookmark: Can't save auto bookmark");
		}
	}

	public static void saveHistoryBookmark(long mediaId, long entryId, long playlistId, int trackPosition) {
		// Same preconditions as saveAutoBookmark. A bookmark already stored for this media, entry
		// and playlist is rebuilt with the new position and current date; otherwise a new HISTORY
		// bookmark is built.
		if (mediaId != -1L && playlistId != -1L && trackPosition > 0) {
			Bookmark bookmark = BookmarkDao.findBookmark(mediaId, entryId, playlistId);
			if (bookmark == null) {
				Bookmark.Builder builder = new Bookmark.Builder();
				builder.setMediaId(mediaId).setEntryId(entryId).
						setDate(System.currentTimeMillis()).setPlaylistId(playlistId).
						setPosition(trackPosition).setType("HISTORY");
				bookmark = builder.build();
			} else {
				bookmark = new Bookmark.Builder(bookmark).setPosition(trackPosition).setDate(System.currentTimeMillis()).build();
			}
			BookmarkDao.saveBookmark(bookmark);
		} else {
			Log.w("ASTROPLAYER", "Can't save history bookmark");
		}
	}

	public static void openBookmark(Activity activity, long bookmarkId) {
		Bookmark bookmark = BookmarkDao.findBookmarkById(bookmarkId);
		if (bookmark != null) {
			String fileName = MediaQuery.getFileName(bookmark.getMediaId());
			// A blank file name, or a file that exists, starts playback from the bookmark; a
			// missing file only shows a toast. The activity is finished in both cases, but not
			// when the bookmark id is unknown.
			if (StringUtils.isBlank(fileName) || new File(fileName).exists()) {
				PlayerServiceClient.setPlaylistAndTrackAndPosition(bookmarkId);
			} else {
                showFileNotFound(activity, fileName);
			}
			activity.finish();
		} else {
			Log.e("ASTROPLAYER", "Can't open bookmark");
		}
	}

	public static void renameBookmark(final Context context, final long bookmarkId, final String customName) {
		// An id of -1 is ignored; otherwise CUSTOM_NAME of the matching row is overwritten, with
		// the id passed as a bound string argument.
		if (bookmarkId != -1) {
			DatabaseManager.peekInstance().execute(new DatabaseTask() {
				@Override
				public Object run(SQLiteDatabase db) {
					ContentValues values = new ContentValues();
					values.put("CUSTOM_NAME", customName);
                    db.update("T_BOOKMARK", values,
                            "ID=?",
                            new String[]{"" + bookmarkId});
					return null;
				}
			}, false);
		}
	}

	private static void showFileNotFound(Context context, String fileName) {
		String message = context.getString(R.string.CANNOT_FIND_FILE) + fileName;
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		Log.d("ASTROPLAYER", message);
	}

	public static int saveBookmark(Bookmark bookmark) {
		BookmarkDao.saveBookmark(bookmark);
		// Always reports 1, whatever BookmarkDao does with the bookmark.
		return 1;
	}

	public static void deleteBookmark(final long bookmarkId) {
		DatabaseManager.peekInstance().execute(new DatabaseTask() {
			@Override
			public Object run(SQLiteDatabase db) {
				db.delete("T_BOOKMARK",
						"ID=?",
						new String[]{"" + bookmarkId});
				return null;
			}
		}, false);
	}

}
