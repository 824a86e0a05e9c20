/*
 * Reads and changes folder visibility in T_FILEBROWSER, and when visibility is set, also in the
 * media rows beneath the folder in T_MEDIA. Every method gets the manager through peekInstance, so
 * none takes a Context, and runs its SQL in a DatabaseTask: reads pass true and the one write
 * passes false. A VISIBLE value above zero counts as visible, while -1 shields a subfolder from
 * changes made on its parent and keeps it out of getVisibleFolderNames.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FolderVisibilityDAO {
    /**
     * True when at least one row has exactly this FOLDER_NAME.
     */
    public static boolean folderExists(final String folderName) {
        DatabaseManager manager = DatabaseManager.peekInstance();
        return (Boolean) manager.execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase database) {
                Cursor cursor = null;

                try {
                    cursor = database.query("T_FILEBROWSER", null, "FOLDER_NAME=?",
                            new String[] { folderName }, null, null, null);
                    return cursor == null || cursor.getCount() != 0;
                } finally {
                    DbUtils.closeCursor(cursor);
                }
            }
        }, true);
    }

    /**
     * Both 0 and -1 read as not visible.
     */
    public static boolean isFolderVisible(String folderName) {
        return getFolderVisibility(folderName) > 0;
    }

    /**
     * More than one matching row throws rather than picking one of them.
     */
    public static int getFolderVisibility(final String folderName) {
        DatabaseManager manager = DatabaseManager.peekInstance();
        return (Integer) manager.execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase database) {
                Cursor cursor = null;
                try {
                    cursor = database.query("T_FILEBROWSER", null, "FOLDER_NAME=?",
                            new String[]{folderName}, null, null, null);
                    if (cursor == null || cursor.getCount() > 1) {
                        throw new RuntimeException("More than one record returned");
                    }

                    cursor.moveToFirst();
                    return cursor.getInt(cursor.getColumnIndex("VISIBLE"));
                } finally {
                    DbUtils.closeCursor(cursor);
                }
            }
        }, true);
    }

    /**
     * Both updates run in one transaction, so folder rows and media rows change together or not at
     * all. Example with "/sdcard/Music": the folder row and "/sdcard/Music/Rock" are updated
     * unless the latter holds -1. "/sdcard/MusicOld" is not matched, because the pattern needs the
     * slash.
     */
    public static void setFolderVisibility(final String folderName, final int visible) {
        DatabaseManager manager = DatabaseManager.peekInstance();
        manager.execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase database) {
                database.beginTransaction();
                try {
                    {
                        ContentValues values = new ContentValues();
                        values.put("VISIBLE", visible);
                        // Updates the folder itself and its subfolders that are not hidden (-1)
                        String subfoldersWhere = "((FOLDER_NAME LIKE ?) AND NOT (VISIBLE=-1)) OR (FOLDER_NAME=?)";
                        database.update("T_FILEBROWSER", values, subfoldersWhere,
                                new String[] { folderName + "/%", folderName });
                    }

                    {
                        // Every media row under the folder gets the new value, including those
                        // inside a subfolder that holds -1.
                        ContentValues values = new ContentValues();
                        values.put("VISIBLE", visible);
                        database.update("T_MEDIA", values, "FILENAME LIKE ?",
                                new String[] { folderName + "/%" });
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return null;
            }
        }, false);
        // Called after execute has returned.
        StorageUtil.clearCache();
    }

    /**
     * Lists folders whose VISIBLE is 0 or more, sorted by name. With no such rows it returns null,
     * not an empty array.
     */
    public static String[] getVisibleFolderNames() {
        DatabaseManager manager = DatabaseManager.peekInstance();
        return (String[]) manager.execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase database) {
                Cursor cursor = null;
                try {
                    cursor = database.query("T_FILEBROWSER", new String[]{"FOLDER_NAME"}, "VISIBLE>=0", null, null, null, "FOLDER_NAME");
                    if (cursor == null || !cursor.moveToFirst()) {
                        return null;
                    }
                    String[] result = new String[cursor.getCount()];
                    int i = 0;
                    do {
                        result[i++] = cursor.getString(cursor.getColumnIndex("FOLDER_NAME"));
                    } while (cursor.moveToNext());
                    return result;
                } finally {
                    DbUtils.closeCursor(cursor);
                }
            }
        }, true);
    }
}
