/*
 * Process-wide holder of the single StorageOpenHelper, which runs database tasks and retries them
 * on SQLite errors. initialize must be called before getInstance, which returns null until then;
 * later initialize calls are ignored, whatever context they pass.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class StorageManager {

	private static StorageManager instance;

	private StorageOpenHelper helper;

	private StorageManager(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context is null");
		}

		helper = new StorageOpenHelper(context);
	}

	public synchronized static StorageManager getInstance() {

		return instance;
	}

	public synchronized static void initialize(Context context) {
		if (instance == null) {
			instance = new StorageManager(context);
		}
	}

	/**
	 * Returns the task's result, or null when opening the database or the task fails with a
	 * non-SQLite exception. The retry loop ends only on success, on such an exception, or when
	 * handleSqlException throws.
	 */
	public Object execute(DatabaseTask task, boolean isReadOnly) {
		try {
			SQLiteDatabase db =
			        isReadOnly ? helper.getReadableDatabase() : helper.getWritableDatabase();
			// retry the task as long as it fails with a database error
			while (true) {
				try {
					return task.run(db);
				}
				catch (SQLiteException e) {
					DbUtils.handleSqlException(e);
				}
				catch (Exception e) {
					ExceptionLogger.logException(e);
					break;
				}
			}
		}
		catch (Exception e) {
			ExceptionLogger.logException(e);
		}
		return null;
	}
}
