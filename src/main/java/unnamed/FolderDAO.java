/*
 * Maintains T_FILEBROWSER, a table of folder paths, each with a VISIBLE integer and a NAME taken
 * from the last path segment. The write methods work on an SQLiteDatabase the caller passes in,
 * while the two readers go through DatabaseManager.execute with a read task. saveFolders and
 * deleteFolders each run in one transaction, reusing compiled statements for every element. They
 * return true only when that transaction is marked successful, and false for a null or empty
 * collection.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.util.Pair;

import java.util.Collection;

public class FolderDAO {
    /**
     * Adds a row without checking for an existing FOLDER_NAME. NAME is set only when the path
     * contains a slash, and it is lowercased: "/sdcard/Music" gives "music". A path with no slash
     * leaves NAME out of the insert.
     */
    public static void insertFolder(SQLiteDatabase db, String folderName, int visible) {
        ContentValues cv = new ContentValues();
        cv.put("FOLDER_NAME", folderName);
        if (folderName.contains("/")) {
            cv.put("NAME", folderName.substring(folderName.lastIndexOf("/") + 1).toLowerCase());
        }
        cv.put("VISIBLE", visible);
        db.insert("T_FILEBROWSER", null, cv);
    }

    /**
     * Changes VISIBLE only on rows whose FOLDER_NAME matches exactly; subfolders are not touched.
     */
    public static void updateFolderVisibility(SQLiteDatabase db, String folderName, int visible) {
        ContentValues cv = new ContentValues();
        cv.put("VISIBLE", visible);
        db.update("T_FILEBROWSER", cv, "FOLDER_NAME=?", new String[] { folderName });
    }

    /**
     * Upserts each (path, visibility) pair keyed by path. The Integer is unboxed when bound, so a
     * null visibility throws and rolls back the batch.
     */
    public static boolean saveFolders(SQLiteDatabase database, Collection<Pair<String, Integer>> folders) {
        if (folders != null && !folders.isEmpty()) {
            SQLiteStatement checkStatement = null, insertStatement = null, updateStatement = null;
            try {
                database.beginTransaction();
                checkStatement = database.compileStatement("select count(ID) from "
                        + "T_FILEBROWSER" + " where FOLDER_NAME = ?");
                insertStatement = database.compileStatement("insert into " + "T_FILEBROWSER"
                        + "(FOLDER_NAME, VISIBLE, NAME) values(?,?,?)");
                updateStatement = database.compileStatement("update " + "T_FILEBROWSER"
                        + " set VISIBLE = ?, NAME = ? where FOLDER_NAME = ?");

                for (Pair<String, Integer> p : folders) {
                    checkStatement.bindString(1, p.first);
                    // Only a count of exactly one takes the update path, and a count of zero
                    // inserts.
                    boolean exists = checkStatement.simpleQueryForLong() == 1;
                    if (exists) {
                        Log.v("ASTROPLAYER", "update " + "T_FILEBROWSER" + "(VISIBLE, NAME) values(" + p.first + ", "
                                + p.second + ") where FOLDER_NAME = " + p.first);
                        updateStatement.bindString(3, p.first);
                        updateStatement.bindLong(1, p.second);
                        // NAME is the text after the last slash and, unlike insertFolder, is not
                        // lowercased: "/sdcard/Music" gives "Music". A path with no slash keeps
                        // the whole path, since lastIndexOf returns -1 and the substring starts at
                        // 0.
                        updateStatement.bindString(2, p.first.substring(p.first.lastIndexOf("/") + 1));
                        updateStatement.execute();
                    } else {
                        Log.v("ASTROPLAYER", "insert into " + "T_FILEBROWSER"
                                + "(FOLDER_NAME, VISIBLE, NAME) values(" + p.first + ", "
                                + p.second + ")");
                        insertStatement.bindString(1, p.first);
                        insertStatement.bindLong(2, p.second);
                        insertStatement.bindString(3, p.first.substring(p.first.lastIndexOf("/") + 1));
                        insertStatement.execute();
                    }
                }
                database.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                // Any failure lands here and returns false, and endTransaction then rolls back
                // every row written so far.
                Log.e("ASTROPLAYER", "Insert failed ", e);
            } finally {
                if (checkStatement != null) { checkStatement.close(); }
                if (insertStatement != null) { insertStatement.close(); }
                if (updateStatement != null) { updateStatement.close(); }
                database.endTransaction();
            }
        }
        return false;
    }

    /**
     * Deletes rows by exact FOLDER_NAME. A name with no row deletes nothing and does not fail the
     * batch.
     */
    public static boolean deleteFolders(SQLiteDatabase database, Collection<String> folderNames) {
        if (folderNames != null && !folderNames.isEmpty()) {
            SQLiteStatement deleteStatement = null;
            try {
                database.beginTransaction();
                deleteStatement = database.compileStatement("delete from "
                        + "T_FILEBROWSER" + " where FOLDER_NAME = ?");
                for (String name : folderNames) {
                    deleteStatement.bindString(1, name);
                    deleteStatement.execute();
                }
                database.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                Log.e("ASTROPLAYER", "Delete failed ", e);
            } finally {
                if (deleteStatement != null) { deleteStatement.close(); }
                database.endTransaction();
            }
        }
        return false;
    }

    /**
     * selection is a raw WHERE clause with no arguments, and null returns every folder. The array
     * is sized from getCount, so no matches give an empty array, not null. Exceptions are not
     * caught here.
     */
    public static String[] getFolderNames(Context context, final String selection) {
        DatabaseManager manager = DatabaseManager.getInstance(context);
        return (String[]) manager.execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase database) {
                return query(database);
            }

            public String[] query(SQLiteDatabase database) {
                Cursor cursor = null;
                try {
                    cursor = database.query("T_FILEBROWSER",
                            new String[] { "FOLDER_NAME" }, selection, null, null, null,
                            null);
                    String[] names = new String[cursor.getCount()];
                    if(cursor.moveToFirst()) {
                        int i = 0;
                        do {
                            names[i++] = cursor.getString(0);
                        } while(cursor.moveToNext());
                    }
                    return names;
                } finally {
                    DbUtils.closeCursor(cursor);
                }
            }
        }, true);
    }

    /**
     * Returns the VISIBLE value of the first row with the exact path, or null when none matches.
     */
    public static Integer getFolderVisibility(Context context, final String folderName) {
        DatabaseManager manager = DatabaseManager.getInstance(context);
        return (Integer) manager.execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase database) {
                Cursor cursor = null;
                try {
                    cursor = database.query("T_FILEBROWSER", new String[] { "VISIBLE" },
                            "FOLDER_NAME = ?", new String[] { folderName }, null, null, null);
                    if (cursor.moveToFirst()) {
                        return cursor.getInt(0);
                    }
                    return null;
                } finally {
                    DbUtils.closeCursor(cursor);
                }
            }
        }, true);
    }
}
