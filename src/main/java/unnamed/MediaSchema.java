/*
 * Describes the T_MEDIA table and performs the schema changes DatabaseManager's helper applies to
 * it. The string constants name the columns. createMediaTable builds the current shape in one go
 * for a fresh database. Most other public methods bring an older table forward by one version
 * step, often by adding a column and then filling it from existing rows. Several early steps first
 * probe for a column with a one-row SELECT and add it only when that probe fails, so running them
 * again is harmless. The trigger methods tie media rows to bookmark, entry and article rows, so
 * deleting or inserting media also changes rows in those tables.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class MediaSchema {
	
	public static final String TRACK_NUMBER_INT = "TRACK_NUMBER_INT";
	public static final String ANDROID_COVERART_PATH = "ANDROID_COVERART_PATH";
	/**
	 * Trigger SQL below writes this table as t_media; SQLite matches table names regardless of
	 * case, so both refer to the same table.
	 */
	public static final String TABLE_NAME = "T_MEDIA";
	public static final String FILENAME = "FILENAME";
	public static final String DURATION = "DURATION";
	public static final String TITLE = "TITLE";
	public static final String ARTIST = "ARTIST";
	public static final String ALBUM = "ALBUM";
	public static final String ID = "ID";
	public static final String SCANNED = "SCANNED";
	public static final String PLAYCNT = "PLAYCNT";
	public static final String SORT_PATH = "SORT_PATH";
	public static final String TYPE = "TYPE";
	public static final String TITLE_LOWER = "TITLE_LOWER";
	public static final String ARTIST_LOWER = "ARTIST_LOWER";
	public static final String ALBUM_LOWER = "ALBUM_LOWER";
	public static final String GENRE_LOWER = "GENRE_LOWER";
	public static final String VISIBLE = "VISIBLE";
	public static final String NAME = "NAME";
	public static final String MODIFIED = "MODIFIED";
	public static final String DISK_NUMBER = "DISK_NUMBER";
	public static final String ARTIST_ART = "ARTIST_ART";
	
	/**
	 * Further column names of the same T_MEDIA table, kept apart from the top-level constants.
	 */
	public static class Columns {
		
		public static final String LISTENED = "LISTENED";
		public static final String FLAG = "FLAG";
		public static final String GENRE = "GENRE";
		public static final String TRACK_NUMBER = "TRACK_NUMBER";
		public static final String RATING = "RATING";
		public static final String COVERART_PATH = "COVERART_PATH";
		public static final String LYRICS = "LYRICS";
		public static final String PUBLISHED = "PUBLISHED";
	}
	
	/**
	 * Every column is NOT NULL with a default, so an insert may omit any of them. VISIBLE defaults
	 * to 1 and TRACK_NUMBER to the text '0'.
	 */
	public static void createMediaTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("+
                	ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
                	FILENAME+" TEXT DEFAULT '' NOT NULL, " +
                	DURATION+" INTEGER DEFAULT 0 NOT NULL, " +
                	ARTIST+" TEXT DEFAULT '' NOT NULL, " +
                	ALBUM+" TEXT DEFAULT '' NOT NULL, " +
                	TITLE+" TEXT DEFAULT '' NOT NULL, " +
                	TITLE_LOWER+" TEXT DEFAULT '' NOT NULL, " +
                	ARTIST_LOWER+" TEXT DEFAULT '' NOT NULL, " +
                	ALBUM_LOWER+" TEXT DEFAULT '' NOT NULL, " +
                	GENRE_LOWER+" TEXT DEFAULT '' NOT NULL, " +
                	Columns.GENRE+" TEXT DEFAULT '' NOT NULL, "+
                	Columns.TRACK_NUMBER+" TEXT DEFAULT '0' NOT NULL, "+
                	TRACK_NUMBER_INT+" INTEGER DEFAULT 0 NOT NULL, "+
                	DISK_NUMBER + " TEXT DEFAULT '' NOT NULL, "+
                	Columns.LYRICS+" TEXT DEFAULT '' NOT NULL, "+
                	Columns.RATING+" INTEGER DEFAULT 0 NOT NULL, "+
                	PLAYCNT+" INTEGER DEFAULT 0 NOT NULL, "+
                	Columns.COVERART_PATH+" TEXT DEFAULT '' NOT NULL, "+
                	SCANNED + " INTEGER DEFAULT 0 NOT NULL, "+
                	Columns.LISTENED + " INTEGER DEFAULT 0 NOT NULL, "+
                	Columns.FLAG+" INTEGER DEFAULT 0 NOT NULL, " +
                	ANDROID_COVERART_PATH+" TEXT DEFAULT '' NOT NULL, "+
                	VISIBLE+" INTEGER DEFAULT 1 NOT NULL, "+
                	TYPE+" TEXT DEFAULT '' NOT NULL, "+
                	NAME + " TEXT DEFAULT '' NOT NULL, "+
                	Columns.PUBLISHED + " INTEGER DEFAULT 0 NOT NULL, "+
                	MODIFIED + " INTEGER DEFAULT 0 NOT NULL, "+
                	SORT_PATH + " TEXT DEFAULT '' NOT NULL, "+
                	ARTIST_ART + " TEXT DEFAULT '' NOT NULL" +
                	");");
	      
	      // FILENAME is unique, so inserting a second row with the same path fails with a
	      // constraint error.
	      db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS IND_FILENAME ON " + TABLE_NAME + " ("+FILENAME+");");
	}

	/**
	 * Each SELECT ... LIMIT 1 throws SQLException only when its column is missing, and only then
	 * is that column added. An existing column is left untouched.
	 */
	public static void addRatingAndPlayCountColumns(SQLiteDatabase db) {
		try {
			db.rawQuery("SELECT "+Columns.RATING+" from "+TABLE_NAME+" LIMIT 1", new String[]{}).close();
		} catch (SQLException e) {
			ExceptionLogger.logException(e);
			db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + Columns.RATING + " INTEGER DEFAULT 0 NOT NULL");
		}
		try {
			db.rawQuery("SELECT "+PLAYCNT+" from "+TABLE_NAME+" LIMIT 1", new String[]{}).close();
		} catch (SQLException e1) {
			ExceptionLogger.logException(e1);
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+PLAYCNT+" INTEGER DEFAULT 0 NOT NULL");
		}
	}
	
	public static void addFlagColumn(SQLiteDatabase db) {
		try {
			db.rawQuery("SELECT "+Columns.FLAG+" from "+TABLE_NAME+" LIMIT 1", new String[]{}).close();
		} catch (SQLException e1) {
			ExceptionLogger.logException(e1);
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+Columns.FLAG+" INTEGER DEFAULT 0 NOT NULL");
		}
	}
	
	/**
	 * Marks every row SCANNED 0 before probing. If the probe fails, TRACK_NUMBER is added with the
	 * text default '0'.
	 */
	public static void addTrackNumberColumn(SQLiteDatabase db) {
		try {
			db.execSQL("UPDATE "+TABLE_NAME+" SET SCANNED = 0");
			db.rawQuery("SELECT "+Columns.TRACK_NUMBER+" from "+TABLE_NAME+" LIMIT 1", new String[]{}).close();
		} catch (SQLException e1) {
			ExceptionLogger.logException(e1);
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+Columns.TRACK_NUMBER+" TEXT DEFAULT '0' NOT NULL");
		}
	}
	
	public static void addTypeColumn(SQLiteDatabase db) {
		try {
			db.rawQuery("SELECT "+MediaSchema.TYPE+" from "+MediaSchema.TABLE_NAME+" LIMIT 1", new String[]{}).close();
		} catch (SQLException e) {
			ExceptionLogger.logException(e);
			db.execSQL("ALTER TABLE "+MediaSchema.TABLE_NAME+" ADD COLUMN "+MediaSchema.TYPE+" TEXT DEFAULT '' NOT NULL");
		}
	}

	/**
	 * Same pattern as addTrackNumberColumn: every row is set to SCANNED 0, then GENRE is added
	 * only if the probe fails.
	 */
	public static void addGenreColumn(SQLiteDatabase db) {
		try {
			db.execSQL("UPDATE "+TABLE_NAME+" SET SCANNED = 0");
			db.rawQuery("SELECT "+Columns.GENRE+" from "+TABLE_NAME+" LIMIT 1", new String[]{}).close();
		} catch (SQLException e1) {
			ExceptionLogger.logException(e1);
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+Columns.GENRE+" TEXT DEFAULT '' NOT NULL");
		}
	}

	/**
	 * Adds the column without probing. If it already exists, the failing ALTER is logged rather
	 * than propagated, so the upgrade continues.
	 */
	public static void addAndroidCoverartPathColumn(SQLiteDatabase db) {
		Log.i("ASTROPLAYER", "migrating Media DB from "+10+" to "+11);
		try {
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+MediaSchema.ANDROID_COVERART_PATH+" TEXT DEFAULT '' NOT NULL");
		} catch (SQLException e) {
			ExceptionLogger.logException(e);
		}		
	}

	/**
	 * Unlike the probing steps, an existing TRACK_NUMBER_INT column makes this ALTER throw out to
	 * onUpgrade. Only rows whose text is not '0' are read, and each is parsed with
	 * Integer.parseInt. "7" stores 7, while "7/12" or "" throws NumberFormatException, which is
	 * ignored, leaving the default 0.
	 */
	public static void fillTrackNumberInt(SQLiteDatabase db) {
		Log.i("ASTROPLAYER", "migrating Media DB from "+11+" to "+12);
		
		db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+MediaSchema.TRACK_NUMBER_INT+" INTEGER DEFAULT 0 NOT NULL");
		
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE_NAME, null, MediaSchema.Columns.TRACK_NUMBER+" != ?", new String[]{"0"}, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					Integer mediaId = cursor.getInt(cursor.getColumnIndex(MediaSchema.ID));
					String trackNumberStr = cursor.getString(cursor.getColumnIndex(MediaSchema.Columns.TRACK_NUMBER));
					Integer trackNumberInt = null;
					try {
						trackNumberInt = Integer.parseInt(trackNumberStr);
						ContentValues cv = new ContentValues();
						cv.put(MediaSchema.TRACK_NUMBER_INT, trackNumberInt);
						db.update(MediaSchema.TABLE_NAME, cv, MediaSchema.ID+" = ?", new String[]{mediaId.toString()});
					} catch (NumberFormatException e0) {
					} catch (Exception e){
						ExceptionLogger.logException(e);
					}
					
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			// A failing query is logged and the step ends normally, leaving TRACK_NUMBER_INT at 0
			// on every row.
			ExceptionLogger.logException(e);
		} finally {
			DbUtils.closeCursor(cursor);
		}
	}

	/**
	 * Adds the four lowercase columns, then copies each row's title, artist, album and genre into
	 * them, lowercased with the default locale. A row whose update fails is logged and skipped,
	 * keeping empty lowercase values.
	 */
	public static void fillLowerCaseColumns(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+MediaSchema.TITLE_LOWER+" TEXT DEFAULT '' NOT NULL");
		db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+MediaSchema.ARTIST_LOWER+" TEXT DEFAULT '' NOT NULL");
		db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+MediaSchema.ALBUM_LOWER+" TEXT DEFAULT '' NOT NULL");
		db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+MediaSchema.GENRE_LOWER+" TEXT DEFAULT '' NOT NULL");

		Cursor mediaCursor = null;
		try { 
			mediaCursor = db.query(MediaSchema.TABLE_NAME, new String[]{MediaSchema.ID, MediaSchema.TITLE, MediaSchema.ARTIST, MediaSchema.ALBUM, MediaSchema.Columns.GENRE}, null, null, null, null, null);
			if (mediaCursor.moveToFirst()) {
				do {
					try {
						Integer mediaId = mediaCursor.getInt(mediaCursor.getColumnIndex(MediaSchema.ID));
						String title = mediaCursor.getString(mediaCursor.getColumnIndex(MediaSchema.TITLE));
						String artist = mediaCursor.getString(mediaCursor.getColumnIndex(MediaSchema.ARTIST));
						String album = mediaCursor.getString(mediaCursor.getColumnIndex(MediaSchema.ALBUM));
						String genre = mediaCursor.getString(mediaCursor.getColumnIndex(MediaSchema.Columns.GENRE));

						ContentValues values = new ContentValues();
						values.put(MediaSchema.TITLE_LOWER, title.toLowerCase());
						values.put(MediaSchema.ARTIST_LOWER, artist.toLowerCase());
						values.put(MediaSchema.ALBUM_LOWER, album.toLowerCase());
						values.put(MediaSchema.GENRE_LOWER, genre.toLowerCase());
						db.update(MediaSchema.TABLE_NAME, values, MediaSchema.ID+" = ?", new String[]{mediaId.toString()});
					} catch (Exception e) {
						ExceptionLogger.logException(e);
					}
				} while (mediaCursor.moveToNext());
			}
		} finally {
			DbUtils.closeCursor(mediaCursor);
		}

	}

	/**
	 * The new column defaults to 1, so every row starts visible. The update built by
	 * buildVisibilityQuery then sets 0 on rows under excluded paths. If building or running that
	 * update fails, the error is logged and all rows stay visible.
	 */
	public static void addVisibleColumn(Context context, SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + MediaSchema.VISIBLE + " INTEGER DEFAULT 1 NOT NULL");
		Log.i("ASTROPLAYER", "ALTER TABLE " + TABLE_NAME
				+ " ADD COLUMN " + MediaSchema.VISIBLE + " INTEGER DEFAULT 1 NOT NULL" + " DONE!");

		try {
			String query = buildVisibilityQuery(context);
			Log.i("ASTROPLAYER", "Processing query " + query);
			db.execSQL(query);
			Log.i("ASTROPLAYER", "Processing fix VISIBLE column query is FINISHED");
		} catch (Exception e) {
			ExceptionLogger.logException(e);
		}
	}

	/**
	 * Builds one UPDATE from the two path lists. With exclude paths /a and /b and include path /c,
	 * the WHERE part is (FILENAME LIKE "/a%" OR FILENAME LIKE "/b%" OR 0) AND FILENAME NOT LIKE
	 * "/c%". So a row gets 0 if it starts with /a or /b, and does not start with /c.
	 */
	public static String buildVisibilityQuery(Context context) {
		List<String> compulsaryExclude = FileScanner.getExcludedPaths(context);
		List<String> compulsaryInclude = FileScanner.getIncludedPaths(context);

		Iterator<String> iterator = compulsaryExclude.iterator();
		String query = "UPDATE " + MediaSchema.TABLE_NAME + " SET " + MediaSchema.VISIBLE
				+ " = 0 WHERE (";
		// With no excluded path the group is just (0), so no row is hidden.
		while (iterator.hasNext()) {
			String path = iterator.next();
			// SQLite's LIKE ignores ASCII case by default, so an excluded "/sdcard/music" also
			// matches "/SDCard/Music/a.mp3".
			query = query + MediaSchema.FILENAME + " LIKE \"" + path + "%\" OR ";
		}

		// closes the group after the trailing "OR "
		query = query + "0)";

		// Each included path adds one more AND condition; with none, the excluded paths alone
		// decide.
		iterator = compulsaryInclude.iterator();
		while (iterator.hasNext()) {
			String path = iterator.next();
			query = query + " AND " + MediaSchema.FILENAME + " NOT LIKE \"" + path + "%\" ";
		}
		return query;
	}

	public static void addNameAndSortPathColumns(SQLiteDatabase db) {
		// Each column is added before its fill step runs, because the fill writes into that
		// column.
		db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN " + NAME + " TEXT DEFAULT '' NOT NULL");
		fillNameColumn(db);
		db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN " + SORT_PATH + " TEXT DEFAULT '' NOT NULL");
		fillSortPathColumn(db);
	}

	/**
	 * Stores the lowercased part after the last slash, so "/Music/Song.MP3" gives "song.mp3". A
	 * FILENAME with no slash keeps the empty default.
	 */
	private static void fillNameColumn(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			cursor = db.query(MediaSchema.TABLE_NAME, null, null, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String filenameFull = cursor.getString(cursor.getColumnIndex(MediaSchema.FILENAME));
					if (filenameFull.contains("/")) {
						ContentValues cv = new ContentValues();
						cv.put(MediaSchema.NAME, filenameFull.substring(filenameFull.lastIndexOf("/") + 1).toLowerCase());
						db.update(MediaSchema.TABLE_NAME, cv, "ID=?", new String[]{cursor.getString(cursor.getColumnIndex(MediaSchema.ID))});
					}
				} while (cursor.moveToNext());
			}
		} finally {
			DbUtils.closeCursor(cursor);
		}
	}

	/**
	 * Builds a lowercased copy of the path with a newline after every slash except the one before
	 * the file name. "/Music/Rock/A.mp3" splits into "", "Music", "Rock" and "A.mp3" and becomes
	 * "/\nmusic/\nrock/a.mp3". Rows whose FILENAME has no slash keep the empty default.
	 */
	public static void fillSortPathColumn(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			cursor = db.query(MediaSchema.TABLE_NAME, null, null, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String filenameFull = cursor.getString(cursor.getColumnIndex(MediaSchema.FILENAME));
					if (filenameFull.contains("/")) {
						ContentValues cv = new ContentValues();
						String[] dirs = filenameFull.split("/");
						String sortPath = "";
						for (int i = 0; i < dirs.length; i++) {
							if (i != 0) {
								sortPath += '/';
								if (i < dirs.length - 1) {
									sortPath += '\n';
								}
							}
							sortPath += dirs[i].toLowerCase();
						}
						cv.put(MediaSchema.SORT_PATH, sortPath);
						db.update(MediaSchema.TABLE_NAME, cv, "ID=?", new String[]{cursor.getString(cursor.getColumnIndex(MediaSchema.ID))});
					}
				} while (cursor.moveToNext());
			}
		} finally {
			DbUtils.closeCursor(cursor);
		}
	}

	public static void addPublishedColumn(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + MediaSchema.Columns.PUBLISHED + " INTEGER DEFAULT 0 NOT NULL");
		Log.i("ASTROPLAYER", "ALTER TABLE " + TABLE_NAME
				+ " ADD COLUMN " + MediaSchema.Columns.PUBLISHED + " INTEGER DEFAULT 0 NOT NULL" + " DONE!");
	}

	/**
	 * Before a media row is deleted, this trigger removes the bookmark and entry rows that point
	 * at its ID. IF NOT EXISTS makes a second call do nothing.
	 */
	public static void createDeleteTrigger(SQLiteDatabase db) {
		execWithLog(db, "CREATE TRIGGER IF NOT EXISTS t_media_delete_trigger" +
				"\nBEFORE DELETE ON t_media FOR EACH ROW " +
				"\nBEGIN" +
				"\nDELETE from t_bookmark WHERE MEDIA_ID = OLD.ID;" +
				"\nDELETE from t_entry WHERE MEDIAID = OLD.ID;" +
				"\nEND");
	}

	public static void addModifiedColumn(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + MediaSchema.MODIFIED + " INTEGER DEFAULT 0 NOT NULL");
		Log.i("ASTROPLAYER", "ALTER TABLE " + TABLE_NAME
				+ " ADD COLUMN " + MediaSchema.MODIFIED + " INTEGER DEFAULT 0 NOT NULL" + " DONE!");
	}
	
	/**
	 * Logs the statement at verbose level, then runs it; an SQL error still propagates to the
	 * caller.
	 */
	static private void execWithLog(SQLiteDatabase db, final String sql) {
		Log.v("ASTROPLAYER", "migration: " + sql);
		db.execSQL(sql);
	}
	
	/**
	 * Blanks both cover art path columns. The WHERE clause and its arguments are null, so every
	 * row is changed.
	 */
	public static void clearCoverartPaths(SQLiteDatabase db) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(MediaSchema.ANDROID_COVERART_PATH, "");
		contentValues.put(MediaSchema.Columns.COVERART_PATH, "");
		db.update(MediaSchema.TABLE_NAME, contentValues, null, null);
	}
	
	public static void addDiskNumberColumn(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + MediaSchema.DISK_NUMBER + " TEXT DEFAULT '' NOT NULL");
		Log.i("ASTROPLAYER", "ALTER TABLE " + TABLE_NAME
				+ " ADD COLUMN " + MediaSchema.DISK_NUMBER + " TEXT DEFAULT '' NOT NULL" + " DONE!");
	}
	
	/**
	 * Tolerates an existing ARTIST_ART column: the failing ALTER is logged and the step carries
	 * on.
	 */
	public static void addArtistArtColumn(SQLiteDatabase db) {
		try {
			db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + MediaSchema.ARTIST_ART + " TEXT DEFAULT '' NOT NULL");
		} catch (SQLException e) {
			ExceptionLogger.logException(e);
		}
	}
	
	/**
	 * After each insert into t_media, sets state 2 on every article whose absolute_FILENAME equals
	 * the FILENAME of any media row, since the subquery joins the whole table. The CREATE has no
	 * IF NOT EXISTS, so calling it when the trigger already exists throws.
	 */
	public static void createInsertTrigger(SQLiteDatabase database) {
		database.execSQL(
				"CREATE TRIGGER t_media_create_trigger\n" +
				"AFTER INSERT ON t_media \n" +
				"BEGIN\n" +
				"update articles set state = 2 \n" +
				"where id in\n" +
				"(select a.id from articles a, t_media m where a.absolute_FILENAME = m.FILENAME);\n" +
				"END\n"
		);
	}
	
	/**
	 * Drops the trigger made by createDeleteTrigger and installs one under a new name, so the two
	 * never both fire. The new trigger does the same bookmark and entry cleanup. It also sets
	 * state 4 on articles whose absolute_FILENAME matches the deleted row.
	 */
	public static void replaceDeleteTrigger(SQLiteDatabase database) {
		database.execSQL("DROP TRIGGER IF EXISTS t_media_delete_trigger");
		database.execSQL("CREATE TRIGGER IF NOT EXISTS t_media_delete_trigger_new" +
				"\nBEFORE DELETE ON t_media FOR EACH ROW " +
				"\nBEGIN" +
				"\nDELETE from t_bookmark WHERE MEDIA_ID = OLD.ID;" +
				"\nDELETE from t_entry WHERE MEDIAID = OLD.ID;" +
				"\nUPDATE articles set state = 4 where absolute_FILENAME = OLD.FILENAME;" +
				"\nEND");
	}
}
