/*
 * Creates and migrates the table of browsed folders, where FOLDER_NAME is unique and each row has
 * a visibility flag and a lower-cased display NAME. Each ALTER TABLE step swallows
 * SQLiteException, so the step can run on a table that already has its column. addNameColumn fills
 * NAME from each existing folder path. ensurePathIndex makes sure the unique path index exists and
 * empties the table if existing rows block it.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

public class FileBrowserTable {
    
    /**
     * Creates the file browser table
     * @param db The database being upgraded
     */
    public static void createFileBrowserTable(final SQLiteDatabase db) {
        
        db.execSQL(""
        + "CREATE TABLE IF NOT EXISTS T_FILEBROWSER ("
        + "ID INTEGER PRIMARY KEY AUTOINCREMENT,"
        + " FOLDER_NAME TEXT DEFAULT '' NOT NULL,"
        + " VISIBLE INTEGER DEFAULT 1 NOT NULL,"
        + " NAME TEXT DEFAULT '' NOT NULL"
        + ");");
        
        // The unique index makes an insert with a FOLDER_NAME that is already present fail, so
        // each folder path appears at most once.
        execMigration(
            db, 
            "CREATE UNIQUE INDEX IF NOT EXISTS F_PATH_INDEX ON "
            + "T_FILEBROWSER "
            + "(FOLDER_NAME)" 
            + ";");
        
    }

    /**
     * Creates the legacy file browser table
     * @param db The database being upgraded
     */
    public static void createLegacyFileBrowserTable(final SQLiteDatabase db) {
        
        db.execSQL(""
        + "CREATE TABLE IF NOT EXISTS T_FILEBROWSER ("
        + "ID INTEGER PRIMARY KEY AUTOINCREMENT,"
        + " FOLDER_NAME TEXT DEFAULT '' NOT NULL"
        + ");");
        
        // The legacy schema names its unique index IND_FILENAME rather than F_PATH_INDEX, so
        // ensurePathIndex can later add F_PATH_INDEX on the same column next to it.
        db.execSQL(""
                + "CREATE UNIQUE INDEX IF NOT EXISTS "
                + "IND_FILENAME ON T_FILEBROWSER (FOLDER_NAME)"
        + ";");
        
    }

    
    /**
     * Appends the visibility column
     * @param db The database being upgraded
     */
    public static void addVisibleColumn(final SQLiteDatabase db) {
        // ALTER TABLE throws SQLiteException when VISIBLE already exists. The exception is ignored
        // so a repeated upgrade keeps going, and the DONE message is logged either way.
        try {
            db.execSQL(
                "ALTER TABLE T_FILEBROWSER ADD COLUMN VISIBLE INTEGER DEFAULT 1 NOT NULL"
            );
        } catch (SQLiteException sqle) {
            // already exists
        }
        Log.i("ASTROPLAYER", "ALTER TABLE T_FILEBROWSER ADD COLUMN VISIBLE INTEGER DEFAULT 1 NOT NULL" +" DONE!");
    }
    
    
    /**
     * Appends the name column and fills it with the lower-cased last path segment of each folder.
     * @param db The database being upgraded
     */
    public static void addNameColumn(final SQLiteDatabase db) {
        try {
            db.execSQL(
                "ALTER TABLE T_FILEBROWSER ADD COLUMN NAME TEXT DEFAULT '' NOT NULL"
            );
        } catch (SQLiteException sqle) {
            // already exists
        }
        Cursor cur = null;
        try {
            cur = db.query(
                "T_FILEBROWSER",                                    // Table 
                null,                                               // Columns
                null,                                               // Selection
                null,                                               // Selection args
                null,                                               // group by 
                null,                                               // having 
                null                                                // order by
            );
            if (cur != null && cur.moveToFirst()) {
                do {
                    // A failure while updating one row is ignored, so the remaining rows are still
                    // processed.
                    try {
                        final String folderName = cur.getString(cur.getColumnIndex("FOLDER_NAME"));
                        if (folderName != null && folderName.contains("/")) {
                            final ContentValues cv = new ContentValues();
                            // Takes the text after the last slash and lower-cases it, so
                            // /sdcard/Music/Rock gives rock. A path that ends in a slash gives an
                            // empty name, and a path with no slash is skipped and keeps the
                            // default ''.
                            final String subString = folderName.substring(folderName.lastIndexOf("/") + 1);
                            cv.put("NAME", subString.toLowerCase());
                            db.update("T_FILEBROWSER", cv, "ID=?", new String[] {cur.getString(cur.getColumnIndex("ID"))} );
                        }
                    } catch (SQLiteException sqle) {
                        // do not care
                    }
                } while (cur.moveToNext());
            }
        } finally {
            DbUtils.closeCursor(cur);
        }
        Log.i("ASTROPLAYER", "ALTER TABLE T_FILEBROWSER ADD COLUMN NAME TEXT DEFAULT '' NOT NULL" +" DONE!");
    }
    
    
    public static void ensurePathIndex(final SQLiteDatabase db) {
        try {
            execMigration(
                db,
                "CREATE UNIQUE INDEX IF NOT EXISTS F_PATH_INDEX ON T_FILEBROWSER (FOLDER_NAME);"
            );
        } catch (Exception e) {
            // Creating the unique index fails when existing rows share a FOLDER_NAME. Every row is
            // then deleted so the retry can succeed, and any error from the retry propagates to
            // the caller.
            Log.e("ASTROPLAYER", "createPathIndex got exception ", e);
            execMigration(db, "DELETE from T_FILEBROWSER");
            execMigration(
                db,
                "CREATE UNIQUE INDEX IF NOT EXISTS F_PATH_INDEX ON T_FILEBROWSER (FOLDER_NAME);"
            );
        }
    }
    
    
    private static void execMigration(final SQLiteDatabase db, final String sql) {
        Log.v("ASTROPLAYER", "migration: " + sql);
        db.execSQL(sql);
    }
}
