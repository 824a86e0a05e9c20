/*
 * Writes file records into the T_MEDIA table and keeps their scan and modification state. Paths
 * come in a batch through bulkInsert and bulkDelete, where each batch runs as one transaction over
 * a single compiled statement, or one at a time through insert, updateModified and markScanned.
 * Both insert paths build NAME, TITLE, TITLE_LOWER and SORT_PATH from the full path with the same
 * private helpers, so rows look alike whichever path created them. Every method takes an open
 * database from the caller and returns whether the write took effect.
 */
package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.util.Pair;

import java.util.Collection;
import java.util.List;

public class MediaDao {

    /**
     * Each pair holds a full path and its modification time. A null or empty list returns false
     * without opening a transaction.
     */
    public static boolean bulkInsert(SQLiteDatabase accessor, List<Pair<String, Long>> results) {
        boolean success = false;
        if (results != null && !results.isEmpty()) {
            Log.i("ASTROPLAYER", "MediaDao: bulk insert " + results.size());
            SQLiteStatement statement = null;
            try {
                accessor.beginTransaction();
                // The statement is compiled once and rebound for each pair, and each bind replaces
                // the value bound on the previous pass.
                statement = accessor.compileStatement("insert into T_MEDIA(FILENAME, NAME, SORT_PATH, MODIFIED, TITLE, TITLE_LOWER) values(?,?,?,?,?,?)");
                for (Pair<String, Long> result : results) {
                    String path = result.first;
                    String fileName = getFileName(path);
                    String sortKey = getSortPath(path);
                    statement.bindString(1, path);
                    statement.bindString(2, fileName);
                    statement.bindString(3, sortKey);
                    // A null Long here throws when it is unboxed, and the catch below turns that
                    // into a rolled-back batch.
                    statement.bindLong(4, result.second);
                    statement.bindString(5, fileName);
                    statement.bindString(6, fileName.toLowerCase());
                    statement.execute();
                }
                success = true;
                // This is reached only when every row has executed. Any exception skips it, so
                // endTransaction rolls back the whole batch and no partial list is written.
                accessor.setTransactionSuccessful();
            } catch (Exception e) {
                success = false;
                Log.e("ASTROPLAYER", "MediaDao: Insert failed ", e);
            } finally {
                if (statement != null) statement.close();
                accessor.endTransaction();
            }
        }
        return success;
    }

    public static boolean bulkDelete(SQLiteDatabase accessor, Collection<String> fileNames) {
        boolean success = false;
        if (fileNames != null && !fileNames.isEmpty()) {
            SQLiteStatement statement = null;
            try {
                accessor.beginTransaction();
                statement = accessor.compileStatement("delete from T_MEDIA where FILENAME = ?");
                for (String fileName : fileNames) {
                    Log.i("ASTROPLAYER", "MediaDao: Delete " + fileName);
                    statement.bindString(1, fileName);
                    statement.execute();
                }
                success = true;
                accessor.setTransactionSuccessful();
            } catch (Exception e) {
                success = false;
                Log.e("ASTROPLAYER", "MediaDao: Delete failed ", e);
            } finally {
                if (statement != null) statement.close();
                accessor.endTransaction();
            }
        }
        return success;
    }

    /**
     * Setting SCANNED back to 0 makes the row count again in MediaQuery.countUnscanned until
     * markScanned sets it to 1. Returns false when no row has this FILENAME.
     */
    public static boolean updateModified(SQLiteDatabase accessor, String fileName, Long lastModified) {
        ContentValues values = new ContentValues();
        Log.i("ASTROPLAYER", "MediaDao: MediaDao: modify " + fileName);
        values.put("SCANNED", 0);
        values.put("MODIFIED", lastModified);
        long modified = accessor.update("T_MEDIA", values, "FILENAME = ?", new String[]{String.valueOf(fileName)});
        return modified > 0;
    }

    public static boolean markScanned(SQLiteDatabase accessor, String fileName) {
        ContentValues e = new ContentValues();
        e.put("SCANNED", 1);
        long modified = accessor.update("T_MEDIA", e, "FILENAME = ?", new String[]{String.valueOf(fileName)});
        return modified > 0;
    }

    public static boolean insert(SQLiteDatabase accessor, String s, Long lastModified) {

        Log.i("ASTROPLAYER", "MediaDao: MediaDao: insert " + s);

        if (StringUtils.isBlank(s)) return false;

        boolean success = true;

        ContentValues cv = new ContentValues();
        String fileName = getFileName(s);
        String sortPath = getSortPath(s);
        cv.put("FILENAME", s);
        cv.put("NAME", fileName);
        cv.put("TITLE", fileName);
        cv.put("TITLE_LOWER", fileName.toLowerCase());
        cv.put("SORT_PATH", sortPath);
        cv.put("MODIFIED", lastModified);

        // With CONFLICT_IGNORE a constraint conflict does not throw; the row is simply not
        // written.
        long id = accessor.insertWithOnConflict("T_MEDIA", null, cv, SQLiteDatabase.CONFLICT_IGNORE);

        if (id == -1) success = false; // error during insert

        return success;
    }

	private static String getFileName(String fn) {
		// Keeps the text after the last "/". With no "/", lastIndexOf gives -1, so the whole
		// string is returned.
		return fn.substring(fn.lastIndexOf("/") + 1);
	}

	/**
	 * Lowercases each path segment and adds "\n" after every separator except the last one before
	 * the file name. Example: "/Music/Rock/a.mp3" splits into "", "Music", "Rock", "a.mp3" and
	 * becomes "/\nmusic/\nrock/a.mp3". Because "\n" sorts below letters and digits,
	 * "/\nmusic/\nrock/b.mp3" compares lower than "/\nmusic/a.mp3", so files in subfolders sort
	 * ahead of files directly in the folder.
	 */
	private static String getSortPath(String fn) {
		// "/" has compareto of 47
		// "\n"(when building string) has compareto of 10
		StringBuffer sb = new StringBuffer();
		String[] parts = fn.split("/");
		for (int i = 0; i < parts.length; i++) {
			if (i != 0) {
				sb.append("/");
				if (i < parts.length - 1) sb.append("\n");
			}
			sb.append(parts[i].toLowerCase());
		}
		return sb.toString();
	}

}
