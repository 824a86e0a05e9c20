/*
 * Reads and writes the saved sort field and direction for each PlaylistType in the T_SORT table,
 * keyed by PLAYLIST_TYPE. Each method wraps its SQL in a DatabaseTask run through
 * DatabaseManager.peekInstance().execute. The getters cast the returned Object back to the enum
 * type.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import unnamed.PlaylistFactory.PlaylistType;
import unnamed.SortSchema.SortField;
import unnamed.SortSchema.SortOrder;

public class SortSettingsStore {
    public static SortField getSortType(final PlaylistType type) {
        return (SortField) DatabaseManager.peekInstance().execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase database) {
                // NONE is returned when no row matches the type.
                SortField sortField = SortField.NONE;
                Cursor cursor = null;
                try {
                    cursor = database.query("T_SORT", null, "PLAYLIST_TYPE=?", new String[]{type.toString()}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // Only the first matching row is read. A stored name that isn't a
                        // SortField constant makes Enum.valueOf throw IllegalArgumentException.
                        return Enum.valueOf(SortField.class, cursor.getString(cursor.getColumnIndex("SORT_TYPE")));
                    }
                    return sortField;
                } finally {
                    // Runs on both return paths and when an exception leaves the block.
                    DbUtils.closeCursor(cursor);
                }
            }
        }, true);
    }

    public static SortOrder getSortOrder(final PlaylistType type) {
        return (SortOrder) DatabaseManager.peekInstance().execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase database) {
                // ASC is returned when no row matches the type.
                SortOrder sortOrder = SortOrder.ASC;
                Cursor cursor = null;
                try {
                    cursor = database.query("T_SORT", null, "PLAYLIST_TYPE=?", new String[]{type.toString()}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        return Enum.valueOf(SortOrder.class, cursor.getString(cursor.getColumnIndex("ORDER_TYPE")));
                    }
                    return sortOrder;
                } finally {
                    DbUtils.closeCursor(cursor);
                }
            }
        }, true);
    }

    public static void setSortType(final PlaylistType type, final SortField sortField) {
        DatabaseManager.peekInstance().execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase database) {
                ContentValues values = new ContentValues();
                values.put("SORT_TYPE", sortField.toString());
                // This only updates an existing row. If T_SORT has no row for this type, nothing
                // is stored and getSortType keeps returning NONE.
                database.update("T_SORT", values, "PLAYLIST_TYPE=?", new String[]{type.toString()});
                return null;
            }
        }, false);
    }

    public static void setSortOrder(final PlaylistType type, final SortOrder sortOrder) {
        DatabaseManager.peekInstance().execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase database) {
                ContentValues values = new ContentValues();
                values.put("ORDER_TYPE", sortOrder.toString());
                // Writes ORDER_TYPE alone, so the field and the direction are saved by separate
                // calls.
                database.update("T_SORT", values, "PLAYLIST_TYPE=?", new String[]{type.toString()});
                return null;
            }
        }, false);
    }
}
