/*
 * Creates T_SORT, which holds a default sort field and order for each playlist type, and seeds it
 * with seven rows.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public class SortSchema {
    public static void createSortTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS T_SORT"
                + " ("
                + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "PLAYLIST_TYPE TEXT DEFAULT " + PlaylistFactory.PlaylistType.USER + " NOT NULL, "
                + "SORT_TYPE TEXT DEFAULT " + SortField.NONE + " NOT NULL, "
                + "ORDER_TYPE TEXT DEFAULT " + SortOrder.ASC + " NOT NULL"
                + ");";

        // Executing it!
        db.execSQL(sql);

        // The seeding runs even when the CREATE was skipped because the table exists, and with no
        // unique constraint another call adds a second set of seven rows.
        insertDefaultSorts(db);
    }

    /**
     * Same statements as createSortTable; nothing is dropped first, so on an existing table only
     * the default rows are appended.
     */
    public static void recreateSortTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS T_SORT"
                + " ("
                + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "PLAYLIST_TYPE TEXT DEFAULT " + PlaylistFactory.PlaylistType.USER + " NOT NULL, "
                + "SORT_TYPE TEXT DEFAULT " + SortField.NONE + " NOT NULL, "
                + "ORDER_TYPE TEXT DEFAULT " + SortOrder.ASC + " NOT NULL"
                + ");";

        // Executing it!
        db.execSQL(sql);

        insertDefaultSorts(db);
    }

    private static void insertDefaultSorts(SQLiteDatabase db) {
        // ALL sorts by title, ARTIST by album, track number and title, ALBUM by track number and
        // title, GENRE by artist, album, track number and title. PODCAST, USER and FOLDER use
        // NONE, and every row is ascending.
        db.execSQL(buildSortInsert(PlaylistFactory.PlaylistType.ALL, SortField.TITLE, SortOrder.ASC));
        db.execSQL(buildSortInsert(PlaylistFactory.PlaylistType.ARTIST, SortField.ALBUM_TRACK_NUMBER_TITLE, SortOrder.ASC));
        db.execSQL(buildSortInsert(PlaylistFactory.PlaylistType.ALBUM, SortField.TRACK_NUMBER_TITLE, SortOrder.ASC));
        db.execSQL(buildSortInsert(PlaylistFactory.PlaylistType.GENRE, SortField.ARTIST_ALBUM_TRACK_NUMBER_TITLE, SortOrder.ASC));
        db.execSQL(buildSortInsert(PlaylistFactory.PlaylistType.PODCAST, SortField.NONE, SortOrder.ASC));

        // playlists
        db.execSQL(buildSortInsert(PlaylistFactory.PlaylistType.USER, SortField.NONE, SortOrder.ASC));
        db.execSQL(buildSortInsert(PlaylistFactory.PlaylistType.FOLDER, SortField.NONE, SortOrder.ASC));
    }

    private static String buildSortInsert(PlaylistFactory.PlaylistType pType, SortField sType, SortOrder oType) {
        // Each value is written as its toString() inside double quotes, which SQLite reads as a
        // string literal when it names no column.
        return "INSERT INTO T_SORT(PLAYLIST_TYPE, SORT_TYPE, ORDER_TYPE) "
                + " VALUES (\"" + pType + "\", \"" + sType + "\", \"" + oType + "\");";
    }

    /**
     * Stored in SORT_TYPE by constant name, so renaming a constant stops it matching rows already
     * saved.
     */
    public static enum SortField {
        ARTIST,
        ALBUM,
        TITLE,
        GENRE,
        DURATION,
        ARTIST_ALBUM_TRACK_NUMBER_TITLE,  // Per Artist sort
        ARTIST_TRACK_NUMBER_TITLE,  // Per Artist sort
        ALBUM_TRACK_NUMBER_TITLE, // Per album sort
        TRACK_NUMBER_TITLE, // Per album sort
        NONE
    }

    /**
     * Stored in ORDER_TYPE by constant name.
     */
    public static enum SortOrder {
        ASC,
        DESC
    }
}
