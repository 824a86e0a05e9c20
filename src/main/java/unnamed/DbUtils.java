/*
 * Static helpers for Android SQLite access: closing a cursor only when it is still open, and
 * treating a locked-database error as a short wait instead of a failure.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

public class DbUtils {

    public static void closeCursor(Cursor c) {
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

    /**
     * Lock errors are spotted by exception class name or message; the method then sleeps 100 ms
     * and returns normally, so any retry is up to the caller. Other errors are followed down their
     * SQLiteException cause chain, and the innermost one is rethrown.
     */
    public static void handleSqlException(SQLiteException e) {
        if (e.getClass().getName().contains("SQLiteDatabaseLockedException")
                || e.getMessage().contains("database is locked")) {
            // the database is locked, so wait until it is unlocked
            Log.d("ASTROPLAYER", " database locked ", e);
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        } else {
            Throwable cause = e.getCause();

            if (cause != null && (cause instanceof SQLiteException)) {
                handleSqlException((SQLiteException) cause);
            } else {
                throw e;
            }
        }
    }
}
