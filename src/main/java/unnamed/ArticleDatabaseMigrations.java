/*
 * Creates and upgrades the SQLite "articles" table and copies its rows between databases.
 * createArticlesTable builds the full schema, including absolute_FILENAME and a UNIQUE(url,
 * feed_url) constraint, and then installs an insert trigger. createLegacyArticlesTable builds the
 * same table without that column and without the trigger. addAbsoluteFilenameColumn,
 * fillAbsoluteFilenames and createArticleTriggers bring such a table up to the full layout. Each
 * schema statement goes through execLoggedMigration, which logs the SQL before running it.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

public class ArticleDatabaseMigrations {

	public static void createArticlesTable(SQLiteDatabase db) {
		// String.format fills the five placeholders in order: table name, autoincrement key,
		// object_id, reserved, and then the rest of the column list. The UNIQUE clause is part of
		// that last argument, so it lands inside the closing parenthesis.
		execLoggedMigration(
				db,
				String.format(
						"CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s TEXT, %s);",
						"articles",
						"id",
						"object_id",
						"reserved",
						"feed_id INTEGER, "
								+ "title TEXT, "
								+ "description TEXT, "
								+ "url TEXT NOT NULL, "
								+ "state INTEGER, "
								+ "last_update INTEGER, "
								+ "size INTEGER DEFAULT 0, "
								+ "file_name TEXT NOT NULL, "
								+ "error_text TEXT, "
								+ "published INTEGER, "
								+ "params TEXT, "
								+ "feed_object_id INTEGER, "
								+ "feed_url TEXT, "
								+ "absolute_FILENAME TEXT"
								+ ", UNIQUE(url, feed_url)"));
		// The trigger is created after the table because its body updates articles and reads
		// absolute_FILENAME.
		createArticleTriggers(db);

	}

	/**
	 * Same layout minus absolute_FILENAME and the trigger; addAbsoluteFilenameColumn and
	 * createArticleTriggers can add them later.
	 */
	public static void createLegacyArticlesTable(SQLiteDatabase db) {
		execLoggedMigration(
				db,
				String.format(
						"CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s TEXT, %s);",
						"articles",
						"id",
						"object_id",
						"reserved",
						"feed_id INTEGER, "
								+ "title TEXT, "
								+ "description TEXT, "
								+ "url TEXT NOT NULL, "
								+ "state INTEGER, "
								+ "last_update INTEGER, "
								+ "size INTEGER DEFAULT 0, "
								+ "file_name TEXT NOT NULL, "
								+ "error_text TEXT, "
								+ "published INTEGER, "
								+ "params TEXT, "
								+ "feed_object_id INTEGER, "
								+ "feed_url TEXT"
								+ ", UNIQUE(url, feed_url)")
		);

	}

	/**
	 * Builds a new action-only intent on each call, with no extras.
	 */
	public static Intent getArticleUpdatedIntent(Context context) {
		return new Intent("article.updated.state");
	}

	/**
	 * The query runs against the database that StorageManager passes into run, while every insert
	 * goes to db. cursorRowToContentValues copies every column, id included, so row ids carry
	 * over. SQLiteDatabase.insert returns -1 instead of throwing when a row breaks the UNIQUE(url,
	 * feed_url) constraint.
	 */
	public static void copyArticlesTable(final Context context,
			final SQLiteDatabase db) {
		StorageManager.initialize(context);
		StorageManager.getInstance().execute(new DatabaseTask() {

			@Override
			public Object run(SQLiteDatabase sourceDb) {

				Cursor cur = null;
				try {

					cur = sourceDb.query("articles", null, null,
							null, null, null, null);
					// On an empty source table moveToFirst is false and nothing is inserted.
					if (cur != null && cur.moveToFirst()) {

						do {

							ContentValues cv = new ContentValues();
							DatabaseUtils.cursorRowToContentValues(cur, cv);
							db.insert("articles", null, cv);

						} while (cur.moveToNext());

					}

				} finally {
					// The finally block releases the cursor even when an insert throws.
					DbUtils.closeCursor(cur);
				}

				return null;

			}
		}, true);

	}

	public static void addAbsoluteFilenameColumn(SQLiteDatabase db) {
		execLoggedMigration(db, "ALTER TABLE articles ADD COLUMN absolute_FILENAME TEXT");

	}

	/**
	 * Everything runs in one transaction. The inner join skips articles whose feed_id matches no
	 * feed. The path is plain concatenation with no separator: feed path "/sdcard/pod/" plus
	 * file_name "ep1.mp3" gives "/sdcard/pod/ep1.mp3".
	 */
	public static void fillAbsoluteFilenames(SQLiteDatabase db) {
		Cursor cur = null;
		try {

			db.beginTransaction();
			cur = db.rawQuery("select a.id, f.path || a.file_name"
					+ " as absolute_file_path from feeds f, articles a"
					+ " where f.id = a.feed_id", null);

			if (cur != null && cur.moveToFirst()) {

				// The statement is compiled once and rebound for each row rather than recompiled
				// per update.
				SQLiteStatement ss = db.compileStatement(
						"update articles set absolute_FILENAME = ? where id = ?");
				do {

					long articleId = cur.getLong(cur.getColumnIndex("id"));
					ss.bindString(1, cur.getString(cur.getColumnIndex("absolute_file_path")));
					ss.bindLong(2, articleId);
					ss.execute();

				} while (cur.moveToNext());

			}
			// This is reached only when no step threw, so endTransaction commits; otherwise it
			// rolls every update back.
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
			DbUtils.closeCursor(cur);
		}

	}

	/**
	 * Logs at verbose level under the "ASTROPLAYER" tag, then executes the SQL without a result.
	 */
	private static void execLoggedMigration(SQLiteDatabase db, String sql) {
		Log.v("ASTROPLAYER", "migration: " + sql);
		db.execSQL(sql);
	}

	/**
	 * After each insert the trigger sets state 2 on every article whose absolute_FILENAME matches
	 * a FILENAME in t_media, not just on the inserted row.
	 */
	public static void createArticleTriggers(SQLiteDatabase db) {
		execLoggedMigration(
				db,
				"CREATE TRIGGER articles_create_trigger\nAFTER INSERT ON articles\nBEGIN\n"
						+ "update articles set state = 2 \n"
						+ "where id in\n"
						+ "(select a.id from articles a, t_media m where a.absolute_FILENAME = m.FILENAME);\n"
						+ "END\n");
	}

}
