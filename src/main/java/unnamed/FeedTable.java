/*
 * Builds the feeds table schema and a trigger that carries feed deletions over to the articles
 * table, and copies every feeds row from the database reached through StorageManager into a second
 * database. Schema statements go through execMigration, which logs each SQL string before running
 * it. The class also supplies the broadcast intent with the action "feed.updated.state".
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class FeedTable {
	
	public static void createFeedsTable(final SQLiteDatabase db) {
				
		// The four %s slots take the table name, the id, object_id and reserved columns, and the
		// rest of the column list as one string, giving CREATE TABLE feeds (id INTEGER PRIMARY KEY
		// AUTOINCREMENT, object_id INTEGER, reserved TEXT, title TEXT, ...). There is no IF NOT
		// EXISTS, so execSQL throws if feeds already exists.
		execMigration(
			db,
			String.format(
				"CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s TEXT, %s);"
				, "feeds"
				, "id"
				, "object_id"
				, "reserved"
				, "title TEXT" 
						+ ", description TEXT" 
						+ ", url TEXT UNIQUE NOT NULL" 
						+ ", path TEXT NOT NULL" 
						+ ", last_update INTEGER"
						+ ", total_size INTEGER DEFAULT 0" 
						+ ", is_mp3_tune INTEGER" 
						+ ", is_google_feed INTEGER DEFAULT 0" 
						+ ", mp3_tune_playlist_id TEXT"
						+ ", is_download_episodes INTEGER DEFAULT 0" 
						+ ", downloaded_articles INTEGER DEFAULT 0"
						+ ", is_podcast_state_changed INTEGER DEFAULT 0"
			)
		);
	}
	
	
	/**
	 * Builds the same statement as createFeedsTable, so it also throws when feeds already exists.
	 */
	public static void createLegacyFeedsTable(final SQLiteDatabase db) {
	    execMigration(
            db,
            String.format(
                "CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s TEXT, %s);"
                , "feeds"
                , "id"
                , "object_id"
                , "reserved"
                , "title TEXT" 
                        + ", description TEXT" 
                        + ", url TEXT UNIQUE NOT NULL" 
                        + ", path TEXT NOT NULL" 
                        + ", last_update INTEGER"
                        + ", total_size INTEGER DEFAULT 0" 
                        + ", is_mp3_tune INTEGER" 
                        + ", is_google_feed INTEGER DEFAULT 0" 
                        + ", mp3_tune_playlist_id TEXT"
                        + ", is_download_episodes INTEGER DEFAULT 0" 
                        + ", downloaded_articles INTEGER DEFAULT 0"
                        + ", is_podcast_state_changed INTEGER DEFAULT 0"
            )
        );
    }
	
	/**
	 * Creates a trigger that deletes the related articles when a feed is deleted
	 */
	public static void createFeedDeleteTrigger(final SQLiteDatabase db) {
		// The trigger fires before each feed row is deleted, so the articles whose feed_id equals
		// that feed's id are removed before the feed row is.
		execMigration(
				db,
				"CREATE TRIGGER IF NOT EXISTS feeds_delete_trigger\n" +
				"\n" +
				"BEFORE DELETE ON feeds FOR EACH ROW\n" +
				"BEGIN\n" +
				"DELETE from articles WHERE feed_id = OLD.ID;\n" +
				"END\n" +
				"\n"
		);
	}
	
	private static void execMigration(final SQLiteDatabase db, final String sql) {
		Log.v("ASTROPLAYER", "migration: " + sql);
		db.execSQL(sql);
	}
	
	/**
	 * Each call returns a new intent that carries only the action string and no extras.
	 */
	public static Intent feedUpdatedIntent(final android.content.Context context) {
		return new Intent("feed.updated.state");
	}
	
	public static void copyFeedsToDatabase(final Context context, final SQLiteDatabase toDb) {
		StorageManager.initialize(context);
		StorageManager.getInstance().execute(new DatabaseTask() {
	        @Override
	        public Object run(SQLiteDatabase database) {
	            Cursor cursor = null;
	            try {
	                cursor = database.query("feeds", null, null, null, null, null, null);
	                if (cursor != null && cursor.moveToFirst()) {
	                    do {
	                        final ContentValues values = new ContentValues();
	                        // Every column of the current row is copied, including id, so the
	                        // target keeps the source primary keys. When a row conflicts, for
	                        // example on a url or id already in toDb, insert returns -1 instead of
	                        // throwing.
	                        DatabaseUtils.cursorRowToContentValues(cursor, values);
	                        toDb.insert("feeds", null, values);
	                    } while (cursor.moveToNext());
	                    
	                }
	                return null;
	            } finally {
	                DbUtils.closeCursor(cursor);
	            }        
	        }
	    }, true);
		
	}
}
