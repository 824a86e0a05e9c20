/*
 * Defines and maintains the downloads.db SQLite schema at version 4: feeds, articles, item groups
 * and items, their indexes, and views that find unreferenced rows or join items with their article
 * and feed. Schema SQL is built once into static strings, and the %s slots of the items_all views
 * are filled from selectAliases when the views are created. onCreate builds everything at once,
 * trying the more demanding view forms first and falling back to simpler ones when SQLite rejects
 * them. onUpgrade applies each version step in order, and both database getters retry on
 * SQLiteException.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class StorageOpenHelper extends SQLiteOpenHelper {
	private static SQLiteDatabase sharedDatabase = null;

	/**
	 * Every table shares the leading id, object_id and reserved columns; the last %s takes the
	 * table-specific column definitions verbatim.
	 */
	private static final String createItemsTable =
	        String.format(
	                "CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s TEXT, %s);",
	                "items", "id", "object_id", "reserved",
	                "total_size INTEGER DEFAULT 0, curr_size INTEGER DEFAULT 0, last_update INTEGER, is_completed INTEGER DEFAULT 0, article_id INTEGER NOT NULL, feed_id INTEGER NOT NULL, group_id INTEGER, error_code INTEGER, error_text TEXT, status INTEGER, download_id INTEGER DEFAULT 0");

	/**
	 * The index is unique on the pair, so inserting a second item for the same article and feed
	 * fails.
	 */
	private static final String createItemsArticleFeedIndex =
	        String.format("CREATE UNIQUE INDEX %s ON %s (%s);", "items_article_id_feed_id",
	                "items", "article_id ASC, feed_id ASC");

	private static final String createItemsGroupIndex =
	        String.format("CREATE        INDEX %s ON %s (%s);", "items_group_id", "items",
	                "group_id ASC");

	private static final String createItemsArticleIndex =
	        String.format("CREATE        INDEX %s ON %s (%s);", "items_article_id", "items",
	                "article_id ASC");

	private static final String createItemsFeedIndex =
	        String.format("CREATE        INDEX %s ON %s (%s);", "items_feed_id", "items",
	                "feed_id ASC");

	private static final String createItemsStatusIndex =
	        String.format("CREATE        INDEX %s ON %s (%s);", "items_status", "items",
	                "status ASC");

	private static final String createItemsCompletedIndex =
	        String.format("CREATE        INDEX %s ON %s (%s);", "items_is_completed",
	                "items", "is_completed ASC");

	private static final String createItemsDownloadIndex =
	        String.format("CREATE        INDEX %s ON %s (%s);", "items_download_id",
	                "items", "download_id ASC");

	private static final String createItemGroupsTable =
	        String.format(
	                "CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s TEXT, %s);",
	                "item_groups", "id", "object_id",
	                "reserved", "feed_id INTEGER NOT NULL");

	private static final String createItemGroupsObjectIndex =
	        String.format("CREATE        INDEX %s ON %s (%s);",
	                "item_groups_object_id", "item_groups",
	                "object_id ASC");

	private static final String createItemGroupsFeedIndex =
	        String.format("CREATE        INDEX %s ON %s (%s);", "item_groups_feed_id",
	                "item_groups", "feed_id ASC");

	/**
	 * The trailing UNIQUE(url, feed_url) makes an article URL unique per feed rather than across
	 * the table; migrateArticlesTable rebuilds older tables with this definition.
	 */
	private static final String createArticlesTable =
	        String.format(
	                "CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s TEXT, %s);",
	                "articles",
	                "id",
	                "object_id",
	                "reserved",
	                "feed_id INTEGER, title TEXT, description TEXT, url TEXT NOT NULL, state INTEGER, last_update INTEGER, size INTEGER DEFAULT 0, file_name TEXT NOT NULL, error_text TEXT, published INTEGER, params TEXT, feed_object_id INTEGER, feed_url TEXT, UNIQUE(url, feed_url)");

	private static final String createArticlesObjectIndex =
	        String.format("CREATE        INDEX %s ON %s (%s);",
	                "articles_object_id", "articles",
	                "object_id ASC");

	private static final String createArticlesFeedObjectIndex =
	        String.format("CREATE        INDEX %s ON %s (%s);",
	                "articles_feed_object_id", "articles",
	                "feed_object_id ASC");

	private static final String createArticlesFeedIndex =
	        String.format("CREATE        INDEX %s ON %s (%s);", "articles_feed_id",
	                "articles", "feed_id ASC");

	private static final String createArticlesUrlIndex =
	        String.format("CREATE        INDEX %s ON %s (%s);", "articles_url",
	                "articles", "url ASC");

	private static final String createArticlesFeedTitleIndex =
	        String.format("CREATE        INDEX %s ON %s (%s);", "articles_feed_id_title",
	                "articles", "feed_id ASC, title ASC");
	private static final String createArticlesStateIndex =
	        String.format("CREATE        INDEX %s ON %s (%s);", "articles_state",
	                "articles", "state ASC");
	private static final String createArticlesFileNameIndex =
	        String.format("CREATE        INDEX %s ON %s (%s);", "articles_file_name",
	                "articles", "file_name ASC");

	/**
	 * Unlike articles, a feed URL is unique across the whole table.
	 */
	private static final String createFeedsTable =
	        String
	                .format(
	                        "CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s TEXT, %s);",
	                        "feeds",
	                        "id",
	                        "object_id",
	                        "reserved",
	                        "title TEXT, description TEXT, url TEXT UNIQUE NOT NULL, path TEXT NOT NULL, last_update INTEGER, total_size INTEGER DEFAULT 0, is_mp3_tune INTEGER, is_google_feed INTEGER DEFAULT 0, mp3_tune_playlist_id TEXT, is_download_episodes INTEGER DEFAULT 0, downloaded_articles INTEGER DEFAULT 0, is_podcast_state_changed INTEGER DEFAULT 0");

	private static final String createFeedsObjectIndex =
	        String.format("CREATE        INDEX %s ON %s (%s);", "feeds_object_id",
	                "feeds", "object_id ASC");

	private static final String createFeedsUrlIndex =
	        String.format("CREATE        INDEX %s ON %s (%s);", "feeds_url", "feeds",
	                "url ASC");

	private static final String createFeedsLastUpdateIndex =
	        String.format("CREATE        INDEX %s ON %s (%s);", "feeds_last_update_url", "feeds",
	                "last_update DESC, url ASC");

	/**
	 * Lists articles that no row in items points at; the LEFT OUTER JOIN yields a NULL
	 * items.article_id exactly in that case. The two columns come out as articles__id and
	 * items__article_id.
	 */
	private static final String createArticlesNotUsedView = "CREATE VIEW articles_not_used AS SELECT ALL "
	        + aliasColumn("articles", "id") + ", "
	        + aliasColumn("items", "article_id") + " FROM articles"
	        + String.format(" LEFT OUTER JOIN %s ON %s.%s = %s.%s ", "items", "articles", "id", "items", "article_id")
	        + "WHERE items.article_id IS NULL;";

	/**
	 * Simpler form of feeds_not_used that checks only items; onCreate uses it only when the
	 * three-join form is rejected.
	 */
	private static final String createFeedsNotUsedView = "CREATE VIEW feeds_not_used AS SELECT ALL "
	        + aliasColumn("feeds", "id") + ", "
	        + aliasColumn("items", "feed_id") + " FROM feeds"
			+ String.format(" LEFT OUTER JOIN %s ON %s.%s = %s.%s ", "items", "feeds", "id", "items", "feed_id")
	        + "WHERE items.feed_id IS NULL;";
	
	// feeds that are referenced neither by items, item groups nor articles
	private static final String createFeedsNotUsedJoinView = "CREATE VIEW feeds_not_used AS SELECT ALL "
		+ aliasColumn("feeds", "id") + ", "
		+ aliasColumn("items", "feed_id") + ", "
		+ aliasColumn("item_groups", "feed_id") + " FROM ((feeds"
		+ String.format(" LEFT OUTER JOIN %s ON %s.%s = %s.%s ", "items", "feeds", "id", "items", "feed_id") + ")"
		+ String.format(" LEFT OUTER JOIN %s ON %s.%s = %s.%s ", "item_groups", "feeds", "id", "item_groups", "feed_id") + ")"
		+ String.format(" LEFT OUTER JOIN %s ON %s.%s = %s.%s ", "articles", "feeds", "id", "articles", "feed_id") 
        + "WHERE (items.feed_id IS NULL) AND (item_groups.feed_id IS NULL) AND (articles.feed_id IS NULL);";
		
	
	/**
	 * Item groups that no item refers to; object_id is also exposed, as item_groups__object_id.
	 */
	private static final String createItemGroupsNotUsedView =
	        "CREATE VIEW item_groups_not_used AS SELECT ALL "
	                + aliasColumn("item_groups", "id") + ", "
	                + aliasColumn("items", "group_id") + ", "
	                + aliasColumn("item_groups", "object_id") + " FROM item_groups"
	        + String.format(" LEFT OUTER JOIN %s ON %s.%s = %s.%s ", "items", "item_groups", "id", "items", "group_id")
	                + "WHERE items.group_id IS NULL;";

	
	/**
	 * Template whose three %s slots take the aliased select lists of items, articles and feeds, so
	 * each column reaches the view under a table__column name and same-named columns such as title
	 * or last_update do not clash.
	 */
	private static final String createItemsAllView = 
		"CREATE VIEW items_all AS SELECT ALL %s, %s, %s FROM (items"
		+ String.format(" LEFT OUTER JOIN %s ON %s.%s = %s.%s ", "articles", "items", "article_id", "articles", "id") + ")"
		+ String.format(" LEFT OUTER JOIN %s ON %s.%s = %s.%s ", "feeds", "items", "feed_id", "feeds", "id")
		+ ";";
	
	/**
	 * First half of the two-step items_all fallback: items joined only with articles, with two %s
	 * slots for their select lists.
	 */
	private static final String createItemsAll1View = 
		"CREATE VIEW items_all_1 AS SELECT ALL %s, %s FROM items"
		+ String.format(" LEFT OUTER JOIN %s ON %s.%s = %s.%s ", "articles", "items", "article_id", "articles", "id") 
		+ ";";
	
	/**
	 * Joins feeds onto items_all_1 through its aliased column items__feed_id, because the inner
	 * view exposes only aliased names; the result carries the same items_all name as the one-step
	 * form.
	 */
	private static final String createItemsAllWithFeedsView = 
		"CREATE VIEW items_all AS SELECT ALL items_all_1.*, %s FROM items_all_1"
		+ String.format(" LEFT OUTER JOIN %s ON %s.%s = %s.%s ", "feeds", "items_all_1", aliasName("items", "feed_id"), "feeds", "id")
		+ ";";

	public StorageOpenHelper(Context context) {
		// Schema version 4; onUpgrade has one guarded step per version after 1, so raising this
		// number needs a matching step there.
		super(context, "downloads.db", null, 4);
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		// The loop exits only by returning a database or by DbUtils.handleSqlException throwing;
		// otherwise the open is attempted again.
		while (true) {
			try {
				return super.getReadableDatabase();
			}
			catch (SQLiteException e) {
				DbUtils.handleSqlException(e);
			}
		}
	}


	@Override
	public SQLiteDatabase getWritableDatabase() {
		// Same retry rule as getReadableDatabase, for write access.
		while (true) {
			try {
				return super.getWritableDatabase();
			}
			catch (SQLiteException e) {
				DbUtils.handleSqlException(e);
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All four tables must exist before the indexes and views that name them.
		db.execSQL(createFeedsTable);
		db.execSQL(createArticlesTable);
		db.execSQL(createItemGroupsTable);
		db.execSQL(createItemsTable);

		db.execSQL(createFeedsObjectIndex);
		db.execSQL(createFeedsUrlIndex);
		db.execSQL(createArticlesFeedObjectIndex);
		db.execSQL(createArticlesObjectIndex);
		db.execSQL(createArticlesFeedIndex);
		db.execSQL(createArticlesUrlIndex);
		db.execSQL(createItemGroupsObjectIndex);
		db.execSQL(createItemGroupsFeedIndex);

		db.execSQL(createItemsArticleFeedIndex);
		db.execSQL(createItemsGroupIndex);
		db.execSQL(createItemsArticleIndex);
		db.execSQL(createItemsFeedIndex);
		db.execSQL(createItemsStatusIndex);
		db.execSQL(createItemsCompletedIndex);
		db.execSQL(createItemsDownloadIndex);

		// Per-group totals of total_size and curr_size; items with a NULL group_id are summed
		// together as one group.
		db.execSQL("CREATE VIEW items_sum AS SELECT group_id, SUM(total_size) AS total, SUM(curr_size) AS current FROM items GROUP BY group_id;");

		db.execSQL(createItemGroupsNotUsedView);
		db.execSQL(createArticlesNotUsedView);
		
		// Both attempts create a view named feeds_not_used, so only one of the two forms can
		// exist; the failure is only logged at info level.
		try {
			db.execSQL(createFeedsNotUsedJoinView);
		} catch (SQLException e) {
			Log.i("ASTROPLAYER", "", e);
			db.execSQL(createFeedsNotUsedView);
		}
		

		try {
			// Each selectAliases list must match the table definition without any table
			// constraint, since every comma-separated piece is read as a column name followed by a
			// space.
			db.execSQL(String.format(createItemsAllView, 
					selectAliases("items",
							"total_size INTEGER DEFAULT 0, curr_size INTEGER DEFAULT 0, last_update INTEGER, is_completed INTEGER DEFAULT 0, article_id INTEGER NOT NULL, feed_id INTEGER NOT NULL, group_id INTEGER, error_code INTEGER, error_text TEXT, status INTEGER, download_id INTEGER DEFAULT 0"),
					selectAliases("articles",
							"feed_id INTEGER, title TEXT, description TEXT, url TEXT NOT NULL, state INTEGER, last_update INTEGER, size INTEGER DEFAULT 0, file_name TEXT NOT NULL, error_text TEXT, published INTEGER, params TEXT, feed_object_id INTEGER, feed_url TEXT"),
					selectAliases("feeds",
							"title TEXT, description TEXT, url TEXT UNIQUE NOT NULL, path TEXT NOT NULL, last_update INTEGER, total_size INTEGER DEFAULT 0, is_mp3_tune INTEGER, is_google_feed INTEGER DEFAULT 0, mp3_tune_playlist_id TEXT, is_download_episodes INTEGER DEFAULT 0, downloaded_articles INTEGER DEFAULT 0, is_podcast_state_changed INTEGER DEFAULT 0")
			));
		} catch (SQLException e) {
			
			Log.i("ASTROPLAYER", "", e);
			
			// fall back to building items_all in two steps, joining the feeds last
			db.execSQL(String.format(createItemsAll1View, 
					selectAliases("items",
							"total_size INTEGER DEFAULT 0, curr_size INTEGER DEFAULT 0, last_update INTEGER, is_completed INTEGER DEFAULT 0, article_id INTEGER NOT NULL, feed_id INTEGER NOT NULL, group_id INTEGER, error_code INTEGER, error_text TEXT, status INTEGER, download_id INTEGER DEFAULT 0"),
					selectAliases("articles",
							"feed_id INTEGER, title TEXT, description TEXT, url TEXT NOT NULL, state INTEGER, last_update INTEGER, size INTEGER DEFAULT 0, file_name TEXT NOT NULL, error_text TEXT, published INTEGER, params TEXT, feed_object_id INTEGER, feed_url TEXT")
			));
			// items_all_1 must exist before this statement, which selects from it.
			db.execSQL(String.format(createItemsAllWithFeedsView, 
					selectAliases("feeds",
							"title TEXT, description TEXT, url TEXT UNIQUE NOT NULL, path TEXT NOT NULL, last_update INTEGER, total_size INTEGER DEFAULT 0, is_mp3_tune INTEGER, is_google_feed INTEGER DEFAULT 0, mp3_tune_playlist_id TEXT, is_download_episodes INTEGER DEFAULT 0, downloaded_articles INTEGER DEFAULT 0, is_podcast_state_changed INTEGER DEFAULT 0")
			));
		}

		// Adds the indexes that onUpgrade's 1-to-2 step also adds, so new and upgraded databases
		// end with the same set.
		createIndexes(db);
	}


	/**
	 * Uses execLogged, so each statement is logged before it runs; shared by onCreate and the
	 * 1-to-2 upgrade step.
	 */
	private void createIndexes(SQLiteDatabase db) {
		// index for feeds table
		execLogged(db, createFeedsLastUpdateIndex);
		// indices for articles table
		execLogged(db, createArticlesFeedTitleIndex);
		execLogged(db, createArticlesStateIndex);
		execLogged(db, createArticlesFileNameIndex);
	}


	/**
	 * Rebuilds articles under the current definition by copying rows through articles_tmp, taking
	 * feed_url from the matching feeds row. The order matters: the copy must finish before the
	 * drop, and the table must be recreated before the rows are copied back.
	 */
	public static void migrateArticlesTable(SQLiteDatabase db) {
		execLogged(db, "create table articles_tmp (" +
				"id integer, " +
				"object_id integer, " +
				"reserved text, " +
				"feed_id integer, " +
				"title text, " +
				"description text, " +
				"url text, " +
				"state integer, " +
				"last_update integer, " +
				"size integer, " +
				"file_name text, " +
				"error_text text, " +
				"published integer, " +
				"params text, " +
				"feed_object_id integer, " +
				"feed_url text" +
				")");
		// keep in mind that non-matching records will be lost
		execLogged(db, "insert into articles_tmp " +
				"select " +
				"articles.id, " +
				"articles.object_id, " +
				"articles.reserved, " +
				"articles.feed_id, " +
				"articles.title, " +
				"articles.description, " +
				"articles.url, " +
				"articles.state, " +
				"articles.last_update, " +
				"articles.size, " +
				"articles.file_name, " +
				"articles.error_text, " +
				"articles.published, " +
				"articles.params, " +
				"articles.feed_object_id, " +
				"feeds.url as feed_url " +
				"from articles " +
				"inner join feeds " +
				"on articles.feed_id = feeds.id"
				);
		execLogged(db, "drop TABLE articles");
		// The recreated table carries UNIQUE(url, feed_url), so copying back fails if two rows
		// share both values.
		execLogged(db, createArticlesTable);
		execLogged(db, "insert into articles " +
				"select " +
				"id, " +
				"object_id, " +
				"reserved, " +
				"feed_id, " +
				"title, " +
				"description, " +
				"url, " +
				"state, " +
				"last_update, " +
				"size, " +
				"file_name, " +
				"error_text, " +
				"published, " +
				"params, " +
				"feed_object_id, " +
				"feed_url " +
				"from " + "articles_tmp"
		);
		// Removes the staging copy once its rows are back in articles.
		execLogged(db, "drop table articles_tmp");
	}

	
	/**
	 * Replaces items_all with the one-step three-table form, whichever form onCreate had built.
	 */
	public static void recreateItemsView(SQLiteDatabase db) {
		execLogged(db, "drop view items_all");
		execLogged(db, String.format(createItemsAllView, 
				selectAliases("items",
						"total_size INTEGER DEFAULT 0, curr_size INTEGER DEFAULT 0, last_update INTEGER, is_completed INTEGER DEFAULT 0, article_id INTEGER NOT NULL, feed_id INTEGER NOT NULL, group_id INTEGER, error_code INTEGER, error_text TEXT, status INTEGER, download_id INTEGER DEFAULT 0"),
				selectAliases("articles",
						"feed_id INTEGER, title TEXT, description TEXT, url TEXT NOT NULL, state INTEGER, last_update INTEGER, size INTEGER DEFAULT 0, file_name TEXT NOT NULL, error_text TEXT, published INTEGER, params TEXT, feed_object_id INTEGER, feed_url TEXT"),
				selectAliases("feeds",
						"title TEXT, description TEXT, url TEXT UNIQUE NOT NULL, path TEXT NOT NULL, last_update INTEGER, total_size INTEGER DEFAULT 0, is_mp3_tune INTEGER, is_google_feed INTEGER DEFAULT 0, mp3_tune_playlist_id TEXT, is_download_episodes INTEGER DEFAULT 0, downloaded_articles INTEGER DEFAULT 0, is_podcast_state_changed INTEGER DEFAULT 0")
		));
	}
	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step runs when the range from oldVersion to newVersion crosses it. A version 1
		// database moving to 4 runs all three steps in order, while 3 to 4 runs only the view
		// rebuild.
		try {
			Log.i("ASTROPLAYER", "StorageOpenHelper updating from "+oldVersion+" to "+newVersion);
			
			if (newVersion > 1 && oldVersion < 2) {
				Log.i("ASTROPLAYER", "StorageOpenHelper: updating database from version 1 to 2...");
				createIndexes(db);
				Log.i("ASTROPLAYER", "StorageOpenHelper: update database from version 1 to 2 done");
			}

			if (newVersion > 2 && oldVersion < 3) {
				Log.i("ASTROPLAYER", "StorageOpenHelper: updating database from version 2 to 3...");
				migrateArticlesTable(db);
				Log.i("ASTROPLAYER", "StorageOpenHelper: update database from version 2 to 3 done");
			}


			if (newVersion > 3 && oldVersion < 4) {
				Log.i("ASTROPLAYER", "StorageOpenHelper: updating database from version 3 to 4...");
				recreateItemsView(db);
				Log.i("ASTROPLAYER", "StorageOpenHelper: update database from version 3 to 4 done");
			}


		}
		catch (RuntimeException e) {
			// Rethrowing lets the exception leave onUpgrade, so SQLiteOpenHelper's upgrade
			// transaction is not committed and the stored version stays at the old value.
			ExceptionLogger.logException(e, true);
			throw e;
		}


	}

	/**
	 * Logs every statement at debug level before running it; SQL errors pass through unchanged.
	 */
	private static void execLogged(SQLiteDatabase db, String sql) {
		Log.d("ASTROPLAYER", "StorageOpenHelper: execSQL '" + sql + "'");
		db.execSQL(sql);
	}

	// builds an aliased select list from the id columns and the given column definitions
	private static String selectAliases(String tableName, String columnDefinitions) {
		// The id, object_id and reserved columns are added first because every table has them. The
		// builder accumulates, and each appendAliasColumn returns the whole list so far, so result
		// ends as the full list. Example: selectAliases("x", "a INTEGER, b TEXT") gives x.id AS
		// x__id, x.object_id AS x__object_id, x.reserved AS x__reserved, x.a AS x__a, x.b AS x__b.
		StringBuilder builder  = new StringBuilder();
		appendAliasColumn(tableName, "id", builder);
		appendAliasColumn(tableName, "object_id", builder);
		appendAliasColumn(tableName, "reserved", builder);
		String result = null;
		for (String col : columnDefinitions.trim().split(",")) {
			col = col.trim();
			// The name is the text before the first space, so "url TEXT UNIQUE NOT NULL" yields
			// url; a piece without a space makes indexOf return -1 and substring throw.
			result = appendAliasColumn(tableName, col.substring(0, col.indexOf(" ")), builder);
		}
		return result;
	}

		
	private static String aliasColumn(String tableName, String fieldName)	{
		// Uses a fresh builder, so the result holds this one column only.
		StringBuilder builder = new StringBuilder();
		return appendAliasColumn(tableName, fieldName, builder);
	}
	
	/**
	 * Appends one aliased column plus a separator, then returns the builder's whole content
	 * without its last two characters, dropping the trailing comma and space. The separator stays
	 * in the builder for the next append.
	 */
	private static String appendAliasColumn(String tableName, String fieldName, StringBuilder builder) {
		return builder.append(tableName)
			.append(".")
			.append(fieldName)
			.append(" AS ")
			// e.g. feeds.id AS feeds__id
			.append(aliasName(tableName, fieldName))
			.append(", ")
			.toString()
			.substring(0, builder.length() - 2);
	}
	
	/**
	 * Joins the two names with a double underscore, e.g. items and feed_id give items__feed_id,
	 * the name createItemsAllWithFeedsView joins on.
	 */
	public static String aliasName(String tableName, String fieldName) {
		return String.format("%s%s%s", tableName, "__", fieldName);
	}
}
