/*
 * Creates and upgrades the T_PLAYLIST table and its data across database versions.
 * createPlaylistTable builds the full current layout for a new database, while the other public
 * methods are upgrade steps for an older one: adding missing columns, renaming or retyping rows
 * with UPDATE statements, and turning podcast playlists into feed-based ones. Some steps read
 * t_entry, t_media and feeds, and the delete trigger also touches t_bookmark. The podcast steps
 * depend on call order: migratePodcastPlaylists sets TYPE 'PODCAST', migrateFeedFilters matches on
 * that value, and renamePodcastType then replaces it.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gardatro.playlists.entries.FavoritesPlaylist;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlaylistMigrations {

    /**
     * CREATE TABLE IF NOT EXISTS does nothing if the table already exists, so this only yields the
     * listed columns on a database that has no T_PLAYLIST yet.
     */
    public static void createPlaylistTable(SQLiteDatabase db) {

        // The playlist table.
        String sql = "CREATE TABLE IF NOT EXISTS T_PLAYLIST"
                + " ("
                + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "ROOT TEXT DEFAULT NULL, "
                + "NAME TEXT DEFAULT '' NOT NULL, "
                + "ANDROID_PLAYLIST_ID INTEGER DEFAULT -1, "
                + "COMMENT TEXT, "
                + "PICTURE TEXT, "
                + "COVER_ART TEXT DEFAULT " + "'' NOT NULL, "
                + "MODIFIEDDATE LONG DEFAULT 0 NOT NULL, "
                + "CREATEDDATE LONG DEFAULT 0 NOT NULL, "
                + "FBFILEPATH TEXT, "
                + "TYPE TEXT DEFAULT '" + PlaylistFactory.PlaylistType.USER + "' NOT NULL, "
                + "TYPE_FILTER TEXT DEFAULT '' NOT NULL, "
                + "USER_FILTER TEXT DEFAULT '' "
                + ");";

        // Executing it!
        db.execSQL(sql);

        // The trigger is created after the table because it is defined on t_playlist.
        createDeleteTrigger(db);
    }

    /**
     * Adds ROOT if it is missing, then rewrites NAME for every row. A name starting with
     * "[CUSTOM]" loses that prefix, so "[CUSTOM]Road" becomes "Road". Any other name is treated as
     * a file path: NAME gets the file-name part and ROOT keeps the full path.
     */
    public static void migrateFromV1(SQLiteDatabase db) {
        // Updating the playlists.
        List<List<Object>> playlists = new ArrayList<List<Object>>();

        boolean addRootColumn = true;

        // Probes for the column: selecting a missing column raises SQLException, so reaching the
        // next line means ROOT already exists. The expected exception is still logged.
        try {
            db.rawQuery("SELECT ROOT FROM T_PLAYLIST LIMIT 1", new String[]{}).close();
            addRootColumn = false;
        } catch (SQLException ex) {
            ExceptionLogger.logException(ex);
            addRootColumn = true;
        }

        if (addRootColumn) {
            db.execSQL("ALTER TABLE T_PLAYLIST ADD COLUMN ROOT TEXT DEFAULT NULL");
        }

        // Retrieving playlists.
        String[] columns = new String[]{"ID", "NAME"};
        // All ids and names are collected and the cursor is closed before any UPDATE runs, so the
        // updates and makeUniqueName's queries never run while a cursor over T_PLAYLIST is still
        // open.
        Cursor c = db.query("T_PLAYLIST", columns, null, null, null, null, null);
        if (c.moveToFirst()) {
            do {
                List<Object> playlist = new ArrayList<Object>(2);
                playlist.add(c.getLong(0)); // The id.
                playlist.add(c.getString(1)); // The filename.

                playlists.add(playlist);
            } while (c.moveToNext());
        }
        c.close();

        // Updating playlist name.
        try {
            Iterator<List<Object>> it = playlists.iterator();
            while (it.hasNext()) {
                List<Object> playlist = it.next();
                Long playlistId = (Long) playlist.get(0);
                String filename = (String) playlist.get(1);

                String sql;

                // indexOf returning 0 means the marker is a prefix, and substring(8) cuts off
                // exactly the 8 characters of "[CUSTOM]".
                if (filename.indexOf("[CUSTOM]") == 0) {
                    // This is a custom playlist.
                    filename = filename.substring(8); // Taking away custom prefix.
                    // Uniqueness is checked against the table as it is right now, including names
                    // already rewritten earlier in this loop.
                    sql = "UPDATE T_PLAYLIST SET NAME = " + StringUtils.quote(makeUniqueName(filename, db)) + " WHERE ID = " + playlistId;
                } else {
                    // This is a playlist created from a scan.
                    String playlistFileName = StringUtils.getFileNameFromPath(filename);

                    // The values are quoted with StringUtils.quote and pasted straight into the
                    // SQL text instead of being bound as arguments.
                    sql = "UPDATE T_PLAYLIST SET NAME = " + StringUtils.quote(makeUniqueName(playlistFileName, db)) + ", ROOT = " + StringUtils.quote(filename) + " WHERE ID = "
                            + playlistId;
                }

                db.execSQL(sql);
            }
        } catch (Exception ex) {
            // Any failure is logged and swallowed, so the upgrade carries on and rows after the
            // failing one keep their old names.
            ExceptionLogger.logException(new RuntimeException("Can't upgrade data from 1 to 2", ex), true);
        }
    }

    /**
     * Uses the same probe-then-ALTER pattern as the ROOT column; existing rows get -1 in the new
     * column.
     */
    public static void addAndroidPlaylistIdColumn(SQLiteDatabase db) {
        boolean addAndroidIdColumn = true;

        try {
            db.rawQuery("SELECT ANDROID_PLAYLIST_ID FROM T_PLAYLIST LIMIT 1", new String[]{}).close();
            addAndroidIdColumn = false;
        } catch (SQLException ex) {
            ExceptionLogger.logException(ex);
            addAndroidIdColumn = true;
        }

        if (addAndroidIdColumn) {
            db.execSQL("ALTER TABLE T_PLAYLIST ADD COLUMN ANDROID_PLAYLIST_ID INTEGER DEFAULT -1");
        }
    }

    /**
     * Same probe pattern; the new FBFILEPATH column has no default, so existing rows hold NULL.
     */
    public static void addFbFilePathColumn(SQLiteDatabase db) {
        boolean addFbFilePathColumn = true;

        try {
            db.rawQuery("SELECT FBFILEPATH from T_PLAYLIST LIMIT 1", new String[]{}).close();
            addFbFilePathColumn = false;
        } catch (SQLException ex) {
            ExceptionLogger.logException(ex);

            addFbFilePathColumn = true;
        }

        if (addFbFilePathColumn) {
            db.execSQL("ALTER TABLE T_PLAYLIST ADD COLUMN FBFILEPATH TEXT ");
        }
    }


    /**
     * Unlike the probing methods, these ALTERs run without a check, so if one of the columns
     * already exists SQLite raises an error and none of the later statements run.
     */
    public static void addTypeColumns(SQLiteDatabase db) {
        // PLAYLIST TYPE:
        executeLogged(db, "ALTER TABLE T_PLAYLIST ADD COLUMN TYPE TEXT DEFAULT '" + PlaylistFactory.PlaylistType.USER + "' NOT NULL");

        // COVER ART:
        executeLogged(db, "ALTER TABLE T_PLAYLIST ADD COLUMN COVER_ART TEXT DEFAULT '' NOT NULL");

        // FILTERS (type and user):
        executeLogged(db, "ALTER TABLE T_PLAYLIST ADD COLUMN TYPE_FILTER TEXT DEFAULT '' NOT NULL");
        executeLogged(db, "ALTER TABLE T_PLAYLIST ADD COLUMN USER_FILTER TEXT DEFAULT '' NOT NULL");

        // Dropping the old name index.
        executeLogged(db, "drop index if exists nameindex");
    }

    /**
     * Marks as podcast playlists those USER playlists that contain PODCAST media stored under
     * astroplayerstorage. rtrim(FILENAME, FILENAME without slashes) strips trailing characters up
     * to the last '/', so "/x/astroplayerstorage/show/ep1.mp3" gives
     * "/x/astroplayerstorage/show/". Grouping yields one row per playlist, and SQLite takes FOLDER
     * from one row of the group.
     */
    public static void migratePodcastPlaylists(SQLiteDatabase db) {
        Cursor c = null;
        try {
            String sql = "select rtrim(m.FILENAME, replace(m.FILENAME, '/', '' ) ) as FOLDER, p.id as PLAYLIST_ID " +
                    "    from t_playlist p, t_entry e, t_media m " +
                    "    where p.ID=e.PLAYLISTID and e.MEDIAID = m.ID and p.TYPE = 'USER' and " +
                    "    m.FILENAME like '%/astroplayerstorage/%' and m.TYPE = 'PODCAST' " +
                    "    group by PLAYLIST_ID ";

            Log.v("ASTROPLAYER", "migration: " + sql);

            c = db.rawQuery(sql, null);

            if (c != null && c.moveToFirst()) {
                do {
                    String folder = c.getString(c.getColumnIndex("FOLDER"));
                    long playlistId = c.getLong(c.getColumnIndex("PLAYLIST_ID"));

                    ContentValues cv = new ContentValues();
                    cv.put("TYPE", PlaylistFactory.PlaylistType.PODCAST.toString());
                    cv.put("TYPE_FILTER", folder);

                    Log.v("ASTROPLAYER", "migration: set Type = PODCAST to playlist with id = " + playlistId);
                    // The id is bound as a parameter, and only TYPE and TYPE_FILTER change.
                    db.update("T_PLAYLIST", cv, "ID = ?", new String[]{String.valueOf(playlistId)});
                } while (c.moveToNext());
            }
        } finally {
            DbUtils.closeCursor(c);
        }
    }

    /**
     * Appends a growing counter to the original name until no row matches it: if "Road" and
     * "Road(1)" exist, the result is "Road(2)". LIKE without wildcards still matches ASCII letters
     * case-insensitively in SQLite, and any '%' or '_' in the name acts as a wildcard.
     */
    private static String makeUniqueName(String name, SQLiteDatabase db) {
        String finalName = name;
        int counter = 1;

        boolean exists = false;
        do {
            String[] columns = new String[]{"ID"};
            Cursor c = db.query("T_PLAYLIST", columns, "NAME like " + StringUtils.quote(finalName), null, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    exists = true;
                    finalName = name + "(" + counter++ + ")";
                } else {
                    exists = false;
                }
                c.close();
            }
        } while (exists);

        return finalName;
    }

    public static void defaultRootColumn(SQLiteDatabase sqLiteDatabase) {
        // Turns NULL roots into '' so later comparisons on ROOT see a real value.
        PlaylistMigrations.executeLogged(sqLiteDatabase, "update t_playlist set ROOT = '' where ROOT is null");
    }

    public static void renameFavoritesPlaylist(SQLiteDatabase sqLiteDatabase) {
        // Only rows named exactly 'favourites' are renamed, and their CREATEDDATE is reset to
        // FavoritesPlaylist.defaultCreatedDate.
        executeLogged(sqLiteDatabase, "update t_playlist SET name = 'favorites', CREATEDDATE = " + FavoritesPlaylist.defaultCreatedDate
                + " where name = 'favourites'");
    }

    /**
     * SQL SUBSTR is 1-based: 'Artist:' is 7 characters, so SUBSTR(NAME, 8) starts just after the
     * colon, and 'Album:' and 'Genre:' are 6, so they use 7. For example, "Artist: Queen" becomes
     * TYPE_FILTER "Queen" after trim. The FOLDER update runs last, so a row with a non-empty ROOT
     * ends up as FOLDER even if its name matched a prefix. A NULL ROOT fails != '' and is skipped.
     */
    public static void assignPlaylistTypes(SQLiteDatabase sqLiteDatabase) {
        executeLogged(sqLiteDatabase, "update t_playlist set TYPE = 'ALL' where name = 'All'");

        executeLogged(sqLiteDatabase, "update t_playlist set TYPE = 'ARTIST', TYPE_FILTER = trim(SUBSTR(NAME, 8)) where name like 'Artist:%'");
        executeLogged(sqLiteDatabase, "update t_playlist set TYPE = 'ALBUM', TYPE_FILTER = trim(SUBSTR(NAME, 7)) where name like 'Album:%'");
        executeLogged(sqLiteDatabase, "update t_playlist set TYPE = 'GENRE', TYPE_FILTER = trim(SUBSTR(NAME, 7)) where name like 'Genre:%'");

        executeLogged(sqLiteDatabase, "update t_playlist set TYPE = 'FOLDER', TYPE_FILTER = ROOT where ROOT != ''");
    }

    public static void createDeleteTrigger(SQLiteDatabase sqLiteDatabase) {
        // Before a playlist row is deleted, its bookmarks and entries are deleted too, so neither
        // outlives the playlist.
        executeLogged(sqLiteDatabase,
                "CREATE TRIGGER IF NOT EXISTS t_playlist_delete_trigger\n"
                        + "BEFORE DELETE ON t_playlist FOR EACH ROW \n"
                        + "BEGIN\n"
                        + "DELETE from t_bookmark WHERE PLAYLIST_ID = OLD.ID;\n"
                        + "DELETE from t_entry WHERE PLAYLISTID = OLD.ID;\n"
                        + "END\n");
    }

    /**
     * Joins PODCAST playlists to feeds whose path equals the folder stored in TYPE_FILTER, then
     * replaces TYPE_FILTER with that feed's id. Playlists with no matching feed keep their folder
     * path.
     */
    public static void migrateFeedFilters(SQLiteDatabase db) {
        Cursor c = null;
        try {
            String sql = "select p.ID as playlist_id, p.TYPE_FILTER, f.id as feed_id from t_playlist p, feeds f \n" +
                    "where p.TYPE_FILTER = f.path and TYPE = \"PODCAST\"";

            c = db.rawQuery(sql, null);

            if (c != null && c.moveToFirst()) {
                do {
                    long playlistId = c.getLong(c.getColumnIndex("playlist_id"));
                    long feedId = c.getLong(c.getColumnIndex("feed_id"));

                    ContentValues cv = new ContentValues();
                    cv.put("TYPE_FILTER", feedId);

                    Log.v("ASTROPLAYER", "migration: set F_TYPE_FILTER = " + feedId + " to playlist with " + playlistId);

                    db.update("T_PLAYLIST", cv, "ID = ?", new String[]{String.valueOf(playlistId)});
                } while (c.moveToNext());
            }
        } finally {
            DbUtils.closeCursor(c);
        }
    }

    public static void renamePodcastType(SQLiteDatabase sqLiteDatabase) {
        // After this runs, nothing has TYPE 'PODCAST', so migrateFeedFilters must run before it.
        executeLogged(sqLiteDatabase, "update T_PLAYLIST set TYPE = \"DARFM\" where TYPE = \"PODCAST\"");
    }

    /**
     * Logs each statement at verbose level before running it. Execution errors are not caught and
     * reach the caller.
     */
    private static void executeLogged(SQLiteDatabase db, String sql) {
        Log.v("ASTROPLAYER", "migration: " + sql);

        db.execSQL(sql);
    }
}
