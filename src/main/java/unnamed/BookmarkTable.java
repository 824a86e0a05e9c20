package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Table holding the bookmarks and playback history items
 *
 */
public class BookmarkTable{

	/**
	 * Creates the bookmark table
	 * @param db The database being upgraded
	 */
	public static void createBookmarkTable(final SQLiteDatabase db) {
		// New installs get PLAYLIST_ID and ENTRY_ID up front with the same -1 defaults that
		// addPlaylistAndEntryColumns gives upgraded tables, so both paths end with one schema.
		db.execSQL(""
		+ "CREATE TABLE IF NOT EXISTS T_BOOKMARK ("
		+ "ID INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ " CUSTOM_NAME TEXT DEFAULT '' NOT NULL,"
		+ " PLAYLIST_NAME TEXT DEFAULT '' NOT NULL,"
		+ " PLAYLIST_ROOT TEXT DEFAULT '' NOT NULL,"
		+ " MEDIA_ID INTEGER DEFAULT 0 NOT NULL,"
		+ " PLAYLIST_ID INTEGER DEFAULT -1 NOT NULL,"
		+ " ENTRY_ID INTEGER DEFAULT -1 NOT NULL,"
		+ " POSITION INTEGER DEFAULT -1 NOT NULL,"
		+ " DATE INTEGER DEFAULT 0 NOT NULL,"
		+ " TYPE TEXT DEFAULT 'STANDARD' NOT NULL"
		+ ");");
	}

	
	/**
	 * Lacks PLAYLIST_ID and ENTRY_ID; addPlaylistAndEntryColumns must run before fillPlaylistIds,
	 * fillEntryIds or deleteOrphanBookmarks can touch this table.
	 */
	public static void createLegacyBookmarkTable(final SQLiteDatabase db) {
		db.execSQL(""
		+ "CREATE TABLE IF NOT EXISTS T_BOOKMARK ("
		+ "ID INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ " CUSTOM_NAME TEXT DEFAULT '' NOT NULL,"
		+ " PLAYLIST_NAME TEXT DEFAULT '' NOT NULL,"
		+ " PLAYLIST_ROOT TEXT DEFAULT '' NOT NULL,"
		+ " MEDIA_ID INTEGER DEFAULT 0 NOT NULL,"
		+ " POSITION INTEGER DEFAULT -1 NOT NULL,"
		+ " DATE INTEGER DEFAULT 0 NOT NULL,"
		+ " TYPE TEXT DEFAULT 'STANDARD' NOT NULL"
		+ ");");
	}

	
	/**
	 * Imports the history and bookmarks files separated by > into the bookmark table.
	 * @param db The database to import into
	 */
	public static void importLegacyFiles(final SQLiteDatabase db)
	{
        // Both files insert into T_BOOKMARK, so with AUTOINCREMENT the history rows get lower IDs
        // than the bookmark rows.
        importHistoryFile(db);
        importBookmarkFile(db);
	}
	
    /**
     * Imports a legacy file containing bookmark items into the bookmark table.
     * @param db The database to import into
     */
    private static void importBookmarkFile(final SQLiteDatabase db) {
        // import bookmark file
        final File historyFile = new File(BookmarkManager.bookmarksFilePath);
        // A missing file is skipped without any log.
        if(historyFile.exists())
        {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(BookmarkManager.bookmarksFilePath), 1024);
                // skip the title line
                String inputLine = br.readLine();
                // Reading stops at the first empty line, so anything after a blank line is never
                // imported.
                while ((inputLine = br.readLine()) != null){
                    if (StringUtils.isEmpty(inputLine)) {
                        break;
                    }
                    Log.v("ASTROPLAYER", "BookmarkTable: Inserting "+inputLine+" in table from "+"bookmark.txt");
                    final ContentValues cv = parseBookmarkLine(inputLine, db);
                    // Lines that fail to parse come back null and are skipped; the import goes on
                    // with the next line.
                    if (cv != null && cv.size() > 0) {
                        db.insert("T_BOOKMARK", null, cv);
                    }
                }
            } catch (final IOException e) {
                // A read error ends this file's import, but rows already inserted stay in the
                // table.
                ExceptionLogger.logException(e);
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        ExceptionLogger.logException(e);
                    }
                }
            }
        }
        
    }
	
	/**
	 * Imports a legacy file containing history items into the bookmark table.
	 * @param db The database to import into
	 */
	private static void importHistoryFile(final SQLiteDatabase db) {
		// import history file
		final File historyFile = new File(BookmarkManager.historyFilePath);
		if(historyFile.exists())
		{
		    BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(BookmarkManager.historyFilePath), 1024);
				// skip the title line
				String inputLine = br.readLine();
				while ((inputLine = br.readLine()) != null){
				    if (StringUtils.isEmpty(inputLine)) {
				        break;    
					}
				    // A line starting with '>' has an empty first field, so it ends the history
				    // import along with everything after it.
				    if (inputLine.charAt(0)=='>') {
                        break;
                    }
                    Log.v("ASTROPLAYER", "BookmarkTable: Inserting "+inputLine+" in table from "+"history.txt");
                     final ContentValues cv = parseHistoryLine(inputLine, db);
                     if (cv != null && cv.size() > 0) {
                             db.insert("T_BOOKMARK", null, cv);
                     }
				}
			} catch (final IOException e) {
				ExceptionLogger.logException(e);
			} finally {
			    if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        ExceptionLogger.logException(e);
                    }
			    }
			}
		}
	}
	
	
	/**
	 * Method for parsing a line in the input file into ContentValues that can be inserted into the bookmark table
	 * @param line	String of chars to parse. Should correspond to 1 line in the history.txt
	 * @param db	The database for queries
	 * @return	ContentValues ready for insertion into the bookmark table
	 */
	private static ContentValues parseHistoryLine(final String line, final SQLiteDatabase db) {
		
		final ContentValues value = new ContentValues();
		try {
			// StringTokenizer merges adjacent delimiters, so empty fields vanish and later fields
			// shift left: "a.mp3>>root>5" yields "a.mp3", "root", "5".
			final StringTokenizer tokens = new StringTokenizer(line, new Character('>').toString());
			final String fileName = tokens.nextToken();
			final int foundId = MediaQuery.getIdByFileName(fileName,db);
			value.put("MEDIA_ID", foundId);
			
			// File name, playlist name and root are required; too few fields throw
			// NoSuchElementException, which the catch below turns into a skipped line.
			value.put("PLAYLIST_NAME", tokens.nextToken());	// playlist name
			final String playlistRoot = tokens.nextToken();	// playlist root
			// A blank root or the literal text "null" leaves the column unset, so the table
			// default '' applies.
			if(!(StringUtils.isBlank(playlistRoot) || playlistRoot.equals("null"))) {
				value.put("PLAYLIST_ROOT", playlistRoot);
			}
			// Date and position are optional and fall back to 0. For POSITION this differs from
			// the column default of -1.
			long date = 0;
			if(tokens.hasMoreTokens()) {
				date = BookmarkManager.parseLong(tokens.nextToken());	// time in ms
			}
			value.put("DATE", date);
			int position = 0;		
			if(tokens.hasMoreTokens()) {
				position = BookmarkManager.parseInt(tokens.nextToken());		// position
			}
			value.put("POSITION", position);
			
			value.put("TYPE", "HISTORY");
		} catch (final Exception e) {
			ExceptionLogger.logException(e);
			return null;
		}
		
		return value;
	}
	
	
	/**
	 * Method for parsing a line in the input file into ContentValues that can be inserted into the bookmark table
	 * @param line	String of chars to parse. Should correspond to 1 line in the bookmark.txt
	 * @param db	The database for queries	 
	 * @return	ContentValues ready for insertion into the bookmark table
	 */
	private static ContentValues parseBookmarkLine(final String line, final SQLiteDatabase db) {
		final ContentValues value = new ContentValues();
		try {
			final StringTokenizer tokens = new StringTokenizer(line, new Character('>').toString());
			String fileName = tokens.nextToken();
			// A leading "[A]" marks an automatic bookmark and shifts the file name to the second
			// field, as in "[A]>song.mp3>list>root>120>date>chapter". A one-field line sets no
			// TYPE, but it then fails at the playlist name anyway.
			if(tokens.hasMoreTokens()){
				if(fileName.equals("[A]")){
					fileName = tokens.nextToken();
					value.put("TYPE", "AUTO");
				}
				else{
					value.put("TYPE", "STANDARD");
				}
			}
			final int foundId = MediaQuery.getIdByFileName(fileName,db);
			value.put("MEDIA_ID", foundId);
			
			value.put("PLAYLIST_NAME", tokens.nextToken());	// playlist name
			final String playlistRoot = tokens.nextToken();	// playlist root
			if(!(StringUtils.isBlank(playlistRoot) || playlistRoot.equals("null"))) {
				value.put("PLAYLIST_ROOT", playlistRoot);
			}
			// Position, date and chapter name are required. A line that ends before the chapter
			// name is dropped.
			final int position = BookmarkManager.parseInt(tokens.nextToken());
			value.put("POSITION", position);			
			final String date = tokens.nextToken(); // time
			// parseDate always returns a Date, falling back to the current time, so getTime() here
			// gets a value even for unreadable dates.
			final Date d = BookmarkTable.parseDate(date);
			value.put("DATE", d.getTime());
			
			// Chapter fields are read only to move past them and are not stored. With one field
			// after the chapter name, that field counts as the chapter start time and CUSTOM_NAME
			// becomes "".
			tokens.nextToken(); // chapter name
			if(tokens.hasMoreTokens()){
				tokens.nextToken();	// chapter starttime
			}
			final String customName = tokens.hasMoreTokens() ? tokens.nextToken() : "";
			value.put("CUSTOM_NAME", customName);	// custom name
		} catch (final Exception e) {
			ExceptionLogger.logException(e);
			return null;
		}
		
		return value;
	}
	
	
    /**
     * Parse a date string.
     *
     * @param date date string to parse
     * @return the parsed date, or the current date if no locale gives a date in the past
     */
    private static Date parseDate(final String date) {
    	// Locales are tried in list order: default, "ru", "en", then every available one. The
    	// first SHORT date-time parse that gives a time before now wins. Locales listed twice are
    	// simply tried again.
    	DateFormat parser = null;
    	// Taken once, so every locale is compared against the same instant, and that same instant
    	// is the fallback result.
    	final Date defaultDate = new Date();
    	final java.util.List<Locale> locales = new ArrayList<Locale>();
    	locales.add(Locale.getDefault()); // first Locale
    	locales.add(new Locale("ru")); // second Locale
    	locales.add(new Locale("en")); // third Locale
    	locales.addAll(LocaleUtils.getAvailableLocales());
		for (final Locale locale : locales) {
		    try {
		        parser = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
				// Accept only dates before now
		        final Date tempDate = parser.parse(date);
		        // Rejecting future times lets a locale that reads day and month the other way
		        // round fall through to the next locale whenever its result lands in the future.
		        if (tempDate.getTime() < defaultDate.getTime()) {
		            return tempDate;
		        }
		    }
		    catch (final ParseException e) {
		        continue;
		    }
		}
        return defaultDate;
    }
    
    
    
    /**
	 * Updates the Bookmark table to have columns for the playlist ID and the entry ID.
	 * @param db The database being upgraded
	 */
	public static void addPlaylistAndEntryColumns(final SQLiteDatabase db) {
	    // ALTER TABLE fails when the column already exists. The failure is swallowed so this runs
	    // on both the new and the legacy schema, and the DONE line is logged either way.
	    try {
    	    db.execSQL(
                "ALTER TABLE T_BOOKMARK ADD COLUMN PLAYLIST_ID INTEGER DEFAULT -1 NOT NULL"
            );
	    } catch (SQLiteException sqle) {
	        // already exists
	    }
        Log.i("ASTROPLAYER", "ALTER TABLE T_BOOKMARK ADD COLUMN PLAYLIST_ID INTEGER DEFAULT -1 NOT NULL" +" DONE!");
        try {
            db.execSQL(
                "ALTER TABLE T_BOOKMARK ADD COLUMN ENTRY_ID INTEGER DEFAULT -1 NOT NULL"
            );
        } catch (SQLiteException sqle) {
            //already exists
        }
        Log.i("ASTROPLAYER", "ALTER TABLE T_BOOKMARK ADD COLUMN ENTRY_ID INTEGER DEFAULT -1 NOT NULL" +" DONE!");
    }
	
	
	/**
	 * Finds the playlist id's
	 * @param db The database being upgraded
	 */
	public static void fillPlaylistIds(final SQLiteDatabase db) {
		Cursor cur = null;
    	try {
    	    // Matches bookmarks to playlists on name and root. GROUP BY gives one row per pair, so
    	    // if several playlists share a pair, SQLite picks one of their IDs without saying
    	    // which. Unmatched bookmarks keep -1.
    	    cur = db.rawQuery(
                  "select b.PLAYLIST_NAME"
                  +", b.PLAYLIST_ROOT"
                  +", p.ID as PLAYLIST_ID"
                  +"\nfrom\n"
                  +"t_bookmark b, t_playlist p"
                  +"\nwhere " 
                  +"b.PLAYLIST_NAME = p.NAME"
                  +" and b.PLAYLIST_ROOT = p.ROOT"
                  +"\ngroup by b.PLAYLIST_NAME, b.PLAYLIST_ROOT"
                  , null
              );
            Log.v("ASTROPLAYER", "migration: " + "select b.PLAYLIST_NAME"
                  +", b.PLAYLIST_ROOT"
                  +", p.ID as PLAYLIST_ID"
                  +"\nfrom\n"
                  +"t_bookmark b, t_playlist p"
                  +"\nwhere " 
                  +"b.PLAYLIST_NAME = p.NAME"
                  +" and b.PLAYLIST_ROOT = p.ROOT"
                  +"\ngroup by b.PLAYLIST_NAME, b.PLAYLIST_ROOT");
    	    if (cur != null && cur.moveToFirst()) {
    	        do {
    	            final String playlistName = cur.getString(cur.getColumnIndex("PLAYLIST_NAME"));
    	            final String root = cur.getString(cur.getColumnIndex("PLAYLIST_ROOT"));
    	            final long playlistId = cur.getLong(cur.getColumnIndex("PLAYLIST_ID"));

    	            final ContentValues values = new ContentValues();
    	            values.put("PLAYLIST_ID", playlistId);

                    Log.v("ASTROPLAYER", "migration: set playlistId = " + playlistId + "  to bookmark with playlistName " + playlistName + " and playlistRoot = " + root);    	            
    	            // Every bookmark with this name and root gets the same ID. Both columns are
    	            // NOT NULL, so the equality test never meets NULL.
    	            db.update("T_BOOKMARK", values, "PLAYLIST_NAME = ? and PLAYLIST_ROOT = ?", new String[] {playlistName, root});
    	        } while(cur.moveToNext());
    	    }
    	} finally {
    	    DbUtils.closeCursor(cur);
    	}
    }

	
	/**
	 * Deletes orphan bookmarks
	 * @param db The database being upgraded
	 */
	public static void deleteOrphanBookmarks(final SQLiteDatabase db) {
        // Bookmarks still at -1 have no playlist with that ID and are deleted as well. Running
        // this before fillPlaylistIds would remove every bookmark whose PLAYLIST_ID is still -1.
        execMigration(db, "delete from t_bookmark where "
            +"PLAYLIST_ID in ( SELECT PLAYLIST_ID FROM t_bookmark EXCEPT SELECT ID FROM t_playlist )"
            );
    }
	
	/**
     * Finds the entry id's
     * @param db The database being upgraded
     */
    public static void fillEntryIds(final SQLiteDatabase db) {
        Cursor cur = null;
        try {
            // Needs PLAYLIST_ID already filled. If a media item occurs several times in its
            // playlist, the bookmark gets several rows, and the last update in cursor order
            // decides ENTRY_ID.
            cur = db.rawQuery(
                    "select b.ID as BOOKMARK_ID, e.ID"
                    +" as ENTRY_ID"
                    +" from t_bookmark b, t_playlist p, t_entry e"
                    +" where b.PLAYLIST_ID = p.ID"
                    +" and p.ID = e.PLAYLISTID"
                    +" and b.MEDIA_ID = e.MEDIAID"
                  , null
              );
            Log.v("ASTROPLAYER", "migration: " + "select b.ID as BOOKMARK_ID, e.ID"
                    +" as ENTRY_ID"
                    +" from t_bookmark b, t_playlist p, t_entry e"
                    +" where b.PLAYLIST_ID = p.ID"
                    +" and p.ID = e.PLAYLISTID"
                    +" and b.MEDIA_ID = e.MEDIAID");
            if (cur != null && cur.moveToFirst()) {
                do {
                    final long bookmarkId = cur.getLong(cur.getColumnIndex("BOOKMARK_ID"));
                    final long entryId = cur.getLong(cur.getColumnIndex("ENTRY_ID"));

                    final ContentValues values = new ContentValues();
                    values.put("ENTRY_ID", entryId);

                    Log.v("ASTROPLAYER", "migration: set entryId = " + entryId + "  to bookmark with id " + bookmarkId);              
                    db.update("T_BOOKMARK", values, "ID = " + bookmarkId, null);
                } while(cur.moveToNext());
            }
        } finally {
            DbUtils.closeCursor(cur);
        }
    }
	
	/**
	 * Logs the statement at verbose level before running it; SQL errors propagate to the caller.
	 */
	private static void execMigration(final SQLiteDatabase db, final String sql) {
        Log.v("ASTROPLAYER", "migration: " + sql);
        db.execSQL(sql);
    }
}
