/*
 * Keeps one process-wide handle on the app's SQLite database and runs work against it. Callers get
 * the singleton through getInstance and hand a DatabaseTask to execute. They get back whatever the
 * task returns, or null when it fails. DbHelper opens the database lazily on the first execute. On
 * a fresh install it builds the full schema; otherwise it walks the numbered upgrade steps from
 * the stored version up to 44. release closes the helper and clears the singleton, so the next
 * getInstance builds a fresh manager and helper.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardatro.components.options.Options;
import com.gardatro.gui.backup.BackupController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseManager {

	/**
	 * Set and cleared only under the class lock, by initialize and release. DbHelper.onUpgrade
	 * also reads its context, so it must already be assigned when the database is first opened.
	 */
	private static DatabaseManager instance;
	/**
	 * Package-private and set to null by release. If execute is then called on a manager a caller
	 * still holds, the failure lands in its outer catch, is logged, and null is returned.
	 */
	DbHelper dbHelper;
	private Context context;
	
	/**
	 * Rejects a null context up front. Constructing the helper does not open the database, so no
	 * schema work happens here.
	 */
	private DatabaseManager(Context context){
		if (context == null)
			throw new IllegalArgumentException("Context is null");
		this.context = context;
		dbHelper = new DbHelper(context);
	}
	
	/**
	 * The context matters only on the first call, and on the first call after release. Later calls
	 * return the existing manager and ignore the context.
	 */
	public synchronized static DatabaseManager getInstance(Context context){
		initialize(context);
		return instance;
	}
	@Deprecated
	public synchronized static DatabaseManager peekInstance(){
		return instance;
	}
	@Deprecated
	public synchronized static void initialize(Context context){
		if (instance == null)
			instance = new DatabaseManager(context);
	}

	/**
	 * Checks for the database file on disk without opening it, so it never triggers onCreate or
	 * onUpgrade.
	 */
	public static boolean databaseExists(Context context) {
		return context.getDatabasePath(DbHelper.DATABASE_NAME).exists();
	}
	
	/**
	 * Returns the absolute paths of entries in the backup folder whose names contain
	 * "_autobackup", in reverse string order, so "x_autobackup_2" comes before "x_autobackup_1". A
	 * missing or unreadable folder makes listFiles return null, giving an empty list.
	 */
	public static List<String> listAutoBackups() {
		File[] files = new File(BackupController.backupFolder).listFiles();
		List<String> result = new ArrayList<String>();
		
		if (files!=null) {
			for (File f : files ) {
				if (f.getName().contains("_autobackup")) {					
				result.add( f.getAbsolutePath());
				}
			}
			Collections.sort(result, Collections.reverseOrder());
		}
		return result;
	}

	/**
	 * Opens a readable or writable database and runs the task on it. An SQLiteException from the
	 * task goes to DbUtils.handleSqlException; if that returns, the task runs again on the same
	 * handle, with no retry limit. Any other exception, including one from opening the database,
	 * is logged and null is returned. Callers therefore cannot tell a failure from a task that
	 * returned null.
	 */
	public Object execute(DatabaseTask task, boolean isReadOnly) {
		try {
			SQLiteDatabase db = null;
			if (isReadOnly) {
				db = dbHelper.getReadableDatabase();
			} else {
				db = dbHelper.getWritableDatabase();
			}
			while (true) {
				try {
					return task.run(db);
				} catch (SQLiteException e) {
					DbUtils.handleSqlException(e);
				} catch (Exception e) {
					ExceptionLogger.logException(e);
					break;
				}
			}
		} catch (Exception e2) {
			ExceptionLogger.logException(e2);
		}
		return null;
	}
	
	/**
	 * Closes the helper and drops both references, so the next getInstance constructs a new
	 * helper.
	 */
	public synchronized static void release(){
		if (instance != null){
			instance.dbHelper.close();
			instance.dbHelper = null;
			instance = null;
		}
	}
	
	/**
	 * SQLiteOpenHelper compares version 44 with the version stored in the file and calls onCreate
	 * or onUpgrade on first open.
	 */
	static class DbHelper extends SQLiteOpenHelper {
		private static final int DATABASE_VERSION = 44;
		public static final String DATABASE_NAME = "darfm.db";
		
		private DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// A fresh install builds every table in its current shape directly, so no onUpgrade
			// step runs. Triggers are added after all tables exist. Only the newer t_media delete
			// trigger is created here, matching the state after upgrade step 40.
			EntryTable.createEntryTable(db);
			PlaylistMigrations.createPlaylistTable(db);
			MediaSchema.createMediaTable(db);
			PropertySchema.createPropertyTable(db);
			FileBrowserTable.createFileBrowserTable(db);
			BookmarkTable.createBookmarkTable(db);
			SortSchema.createSortTable(db);
			FeedTable.createFeedsTable(db);
			ArticleDatabaseMigrations.createArticlesTable(db);
			MediaSchema.createInsertTrigger(db);
			MediaSchema.replaceDeleteTrigger(db);
			FeedTable.createFeedDeleteTrigger(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			try {
			
			// Each block applies one version step and fires when oldVersion is at most that step's
			// source version, so blocks run in ascending order from the stored version. From 38 to
			// 44, for example, the blocks for 39 through 44 run in that order. Only the 1-to-2
			// step requires oldVersion to be exactly 1.
			if (oldVersion == 1 && newVersion >= 2) {
				PlaylistMigrations.migrateFromV1(db);
			}
			
			if (oldVersion <= 2 && newVersion >= 3) {
				PlaylistMigrations.addAndroidPlaylistIdColumn(db);
			}
			
			if (oldVersion <= 3 && newVersion >= 4) {
				MediaSchema.addRatingAndPlayCountColumns(db);
			}
			
			if (oldVersion <= 4 && newVersion >= 5) {
				MediaSchema.addFlagColumn(db);
			}
			
			if (oldVersion <= 5 && newVersion >= 6) {
				MediaSchema.addTrackNumberColumn(db);
			}
			
			if (oldVersion <= 6 && newVersion >= 7) {
				FileBrowserTable.createLegacyFileBrowserTable(db);
			}
			
			if (oldVersion <= 7 && newVersion >= 8) {
				MediaSchema.addTypeColumn(db);
			}
			
			if (oldVersion <= 8 && newVersion >= 9) {
				PlaylistMigrations.addFbFilePathColumn(db);
			}
			
			if (oldVersion <= 9 && newVersion >= 10) {
				MediaSchema.addGenreColumn(db);
			}
			
			if (oldVersion <= 10 && newVersion >= 11) {
				MediaSchema.addAndroidCoverartPathColumn(db);
			}
			
			if (oldVersion <= 11 && newVersion >= 12) {
				// After the numeric track column is filled, every media row is marked SCANNED 0.
				MediaSchema.fillTrackNumberInt(db);
				ContentValues contentValues = new ContentValues();
				contentValues.put(MediaSchema.SCANNED, 0);
				db.update(MediaSchema.TABLE_NAME, contentValues, null, null);
			}

			if (oldVersion <= 12 && newVersion >= 13) {
				MediaSchema.fillLowerCaseColumns(db);
			}

			if (oldVersion <= 13 && newVersion >= 14) {
				// Reads the context through the singleton, as steps 35 and 36 also do.
				MediaSchema.addVisibleColumn(instance.context, db);
			}
			
			if (oldVersion <= 14 && newVersion >= 15) {
				BookmarkTable.createLegacyBookmarkTable(db);
				BookmarkTable.importLegacyFiles(db);
			}
			
			if (oldVersion <= 15 && newVersion >= 16) {
				FileBrowserTable.addVisibleColumn(db);
			}
			
			if (oldVersion <= 16 && newVersion >= 17) {
				PlaylistMigrations.addTypeColumns(db);
			}
			
			if (oldVersion <= 17 && newVersion >= 18) {
				FileBrowserTable.addNameColumn(db);
			}
			
			if (oldVersion <= 18 && newVersion >= 19) {
				MediaSchema.addNameAndSortPathColumns(db);
			}
			
			if (oldVersion <= 19 && newVersion >= 20) {
				MediaSchema.addPublishedColumn(db);
			}
			
			if (oldVersion <= 20 && newVersion >= 21) {
				BookmarkTable.addPlaylistAndEntryColumns(db);
			}
			
			if (oldVersion <= 21 && newVersion >= 22) {
				PlaylistMigrations.defaultRootColumn(db);
				PlaylistMigrations.renameFavoritesPlaylist(db);
				PlaylistMigrations.assignPlaylistTypes(db);
			}
			
			if (oldVersion <= 22 && newVersion >= 23) {
				PlaylistMigrations.migratePodcastPlaylists(db);
			}
			
			if (oldVersion <= 23 && newVersion >= 24) {
				EntryTable.deleteNonUserEntries(db);
			}
			
			if (oldVersion <= 24 && newVersion >= 25) {
				BookmarkTable.fillPlaylistIds(db);
			}
			
			if (oldVersion <= 25 && newVersion >= 26) {
				BookmarkTable.fillEntryIds(db);
			}
			
			if (oldVersion <= 26 && newVersion >= 27) {
				MediaSchema.createDeleteTrigger(db);
			}
			
			if (oldVersion <= 27 && newVersion >= 28) {
				PlaylistMigrations.createDeleteTrigger(db);
			}
			
			if (oldVersion <= 28 && newVersion >= 29) {
				BookmarkTable.deleteOrphanBookmarks(db);
			}
			
			if (oldVersion <= 29 && newVersion >= 30) {
				SortSchema.recreateSortTable(db);
			}
			
			if (oldVersion <= 30 && newVersion >= 31) {
				MediaSchema.addModifiedColumn(db);
			}
			
			if (oldVersion <= 31 && newVersion >= 32) {
				FileBrowserTable.ensurePathIndex(db);
			}
			
			if (oldVersion <= 32 && newVersion >= 33) {
				MediaSchema.clearCoverartPaths(db);
			}
			
			if (oldVersion <= 33 && newVersion >= 34) {
				MediaSchema.addDiskNumberColumn(db);
			}
			
			if (oldVersion <= 34 && newVersion >= 35) {
				MediaSchema.addArtistArtColumn(db);
				// Besides the schema change, this step resets Options.coverDownloadFlag and saves
				// settings in the background.
				Options.coverDownloadFlag = false;
				OptionsStore.saveSettingsInBackground(instance.context);
			}

			if (oldVersion <= 35 && newVersion >= 36) {
				FeedTable.createLegacyFeedsTable(db);
				ArticleDatabaseMigrations.createLegacyArticlesTable(db);
				FeedTable.copyFeedsToDatabase(instance.context, db);
				ArticleDatabaseMigrations.copyArticlesTable(instance.context, db);
			}

			if (oldVersion <= 36 && newVersion >= 37) {
				ArticleDatabaseMigrations.addAbsoluteFilenameColumn(db);
			}

			if (oldVersion <= 37 && newVersion >= 38) {
				ArticleDatabaseMigrations.fillAbsoluteFilenames(db);
			}
			
			if (oldVersion <= 38 && newVersion >= 39) {
				MediaSchema.createInsertTrigger(db);
			}
			
			if (oldVersion <= 39 && newVersion >= 40) {
				MediaSchema.replaceDeleteTrigger(db);
			}
			
			if (oldVersion <= 40 && newVersion >= 41) {
				ArticleDatabaseMigrations.createArticleTriggers(db);
			}
			
			if (oldVersion <= 41 && newVersion >= 42) {
				PlaylistMigrations.migrateFeedFilters(db);
			}
			
			if (oldVersion <= 42 && newVersion >= 43) {
				FeedTable.createFeedDeleteTrigger(db);
			}
			
			if (oldVersion <= 43 && newVersion >= 44) {
				// When AppConfig.isDarVersion() is false, this step changes nothing, yet the
				// stored version still becomes 44 once onUpgrade returns.
				if (AppConfig.isDarVersion()) {
					PlaylistMigrations.renamePodcastType(db);
				}
			}
			
			
			} catch (RuntimeException e) {
				// Logs the exception and rethrows it, so SQLiteOpenHelper aborts its upgrade
				// transaction and the stored version stays unchanged. The next open then retries
				// the whole upgrade from the old version.
				ExceptionLogger.logException(e, true);
				throw e;
			}
		}
		
		@Override
		public SQLiteDatabase getReadableDatabase() {
			// Retries opening until it succeeds. Each SQLiteException goes to
			// DbUtils.handleSqlException first, and only an exception thrown from there ends the
			// loop.
			while (true) {
				try {
					return super.getReadableDatabase();
				} catch (SQLiteException e) {
					DbUtils.handleSqlException(e);
				}
			}
		}
		
		@Override
		public SQLiteDatabase getWritableDatabase() {
			// Same retry loop as getReadableDatabase, for a writable handle.
			while (true) {
				try {
					return super.getWritableDatabase();
				} catch (SQLiteException e) {
					DbUtils.handleSqlException(e);
				}
			}
		}
	}	
}
