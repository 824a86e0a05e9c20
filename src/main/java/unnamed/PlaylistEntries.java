package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.gardatro.playlists.entries.Playlist;

/**
 * Responsible for interacting with playlist entries.
 *
 */
public class PlaylistEntries {

    /**
     * Appends the track to the very end of the given playlist.
     *
     * @param addTo the playlist to add the track to
     * @param media the track to add to the playlist
     */
    public static void addMedia(final Playlist addTo, final Track media) {
        insertMedia(addTo, media, -1, false);
    }

    /**
     * Appends the track to the given playlist if it does not already exist
     * in that playlist.
     *
     * @param addTo the playlist to add the track to
     * @param media the track to potentially add to the playlist
     */
    public static void addMediaIfMissing(final Playlist addTo, final Track media) {
        insertMedia(addTo, media, -1, true);
    }

    /**
     * Inserts a track into the given playlist at the specified position. Appends the
     * track to the end if the position is not explicitly set.
     *
     * @param addTo the playlist to add the track to
     * @param media the track to add to the playlist
     * @param insertPosition the position where the track should exist in the playlist, where 0
     *      is right in front
     * @param checkForExisting true to check for existing track in playlist and not add if it
     *      exists, false to always add
     * @return the id of the new playlist entry, or 0 if wasn't added
     */
    public static long insertMedia(final Playlist addTo, final Track media,
                                        final int insertPosition, final boolean checkForExisting) {
        // Returns 0 when nothing is added: the track has media id -1, it is already present and
        // checkForExisting is set, or shifting fails. Otherwise it returns the row id from insert,
        // which Android reports as -1 if the insert fails.
        return (Long)DatabaseManager.peekInstance().execute(new DatabaseTask() {
            public Object run(SQLiteDatabase db) {
                int position;
                if (insertPosition == -1) {
                    // Appending uses the entry count as the next position, e.g. entries at 0, 1, 2
                    // give 3. This relies on positions running from 0 with no gaps.
                    position = PlaylistEntries.countEntries(db, addTo.getId());
                } else {
                    position = insertPosition;
                }

                long entryId = 0;

                // A media id of -1 marks a track with no database row; such a track is never
                // added.
                if (media.getMediaId() == -1) {
                    // do nothing because media doesn't exist in the db
                } else if (checkForExisting && hasEntry(db, addTo, media.getMediaId())) {
                    // entry already exists and we are checking for it
                } else if (shiftPositions(db, addTo.getId(), position)) {
                    // record the new entry
                    ContentValues values = new ContentValues();
                    // Entries at or after position were already moved up by one, so this slot is
                    // free. When appending, nothing sits at or after the count, so nothing moves.
                    values.put("MEDIAID", media.getMediaId());
                    values.put("PLAYLISTID", addTo.getId());
                    values.put("POSITION", position);
                    entryId = db.insert("T_ENTRY", null, values);
                }
                return entryId;
            }
        }, false);
    }

    /**
     * Adds all of the tracks in the given path to the given playlist, unless they already exist
     * in the playlist.
     *
     * @param target the playlist to add the songs from the path to
     * @param path the path with some songs in it
     */
    public static void addPathIfMissing(Playlist target, String path) {
        insertPath(target, path, -1, true);
    }

    /**
     * Adds all of the tracks in the given path to the given playlist.
     *
     * @param target the playlist to add the songs from the path to
     * @param path the path with some songs in it
     */
    public static void addPath(Playlist target, String path) {
        insertPath(target, path, -1, false);
    }

    /**
     * Inserts all of the tracks from the given path into the given playlist.
     *
     * @param target targeted playlist
     * @param path the path to find tracks in
     * @param position the position to add the songs to in the playlist
     * @param checkForExisting true to check to see if song already exists in playlist, and not add
     *          if they do
     * @return a boolean value representing whether any songs were found in the path
     */
    public static boolean insertPath(final Playlist target, final String path,
                                               final int position, final boolean checkForExisting) {
        // Returns false only when no visible media matches the path prefix. It returns true even
        // if every match was skipped.
        return (Boolean)DatabaseManager.peekInstance().execute(new DatabaseTask() {
            public Object run(SQLiteDatabase db) {
                int startPosition;
                if (position == -1) {
                    startPosition = PlaylistEntries.countEntries(db, target.getId());
                } else {
                    startPosition = position;
                }

                Cursor cursor = null;
                try {
                     // The prefix match includes files in subdirectories and any file name that
                     // starts with path.
                     cursor = db.query("T_MEDIA",
                        null, " (FILENAME LIKE ?) AND (VISIBLE=1)",
                        new String[] { path + "%" }, null, null,
                        "SORT_PATH DESC");

                    if ((cursor == null) || !cursor.moveToFirst()) {
                        return false;
                    }

                    // add all of the media we can find in the directory to the playlist
                    do {
                        // Every match goes in at the same startPosition and pushes the earlier
                        // ones down. Reading in SORT_PATH DESC order therefore leaves them
                        // ascending, e.g. C, B, A inserted at 5 end as A=5, B=6, C=7.
                        final int index = cursor.getColumnIndex("ID");
                        final int mediaId = cursor.getInt(index);

                        if ((checkForExisting && hasEntry(db, target, mediaId)) ||
                                (!shiftPositions(db, target.getId(), startPosition))) {
                            // In a do-while, continue jumps to the moveToNext condition, so a
                            // skipped row still advances the cursor.
                            continue;
                        }

                        // insert it into the playlist
                        ContentValues values = new ContentValues();
                        values.put("MEDIAID", mediaId);
                        values.put("PLAYLISTID", target.getId());
                        values.put("POSITION", startPosition);
                        db.insert("T_ENTRY", null, values);
                    } while (cursor.moveToNext());
                } finally {
                    DbUtils.closeCursor(cursor);
                }
                return true;
            }
        }, false);
    }

    /**
     * Returns true if the given playlist contains an entry for the given media id.
     *
     * @param checkPlaylist the playlist to check
     * @param mediaId the media in question
     */
    public static boolean containsMedia(final Playlist checkPlaylist, final long mediaId) {
        return (Boolean)DatabaseManager.peekInstance().execute(new DatabaseTask() {
            public Object run(SQLiteDatabase db) {
                return hasEntry(db, checkPlaylist, mediaId);
            }
        }, false);
    }

    /**
     * True when at least one row links this playlist to the media id. It takes the caller's db so
     * it can run inside a task that is already open.
     */
    private static boolean hasEntry(SQLiteDatabase db, Playlist playlist, long mediaId) {
        Cursor cursor = null;
        try {
            cursor = db.query("T_ENTRY", null,
                    "PLAYLISTID=? AND MEDIAID=?",
                    new String[] { String.valueOf(playlist.getId()),
                            String.valueOf(mediaId) }, null, null, null);
            return cursor != null && cursor.getCount() > 0;
        } finally {
            DbUtils.closeCursor(cursor);
        }
    }

    /**
     * Removes the playlist entry at the given location in the playlist.
     *
     * @param removeFrom the playlist to remove the entry from
     * @param position the position of the playlist entry to be removed
     * @return boolean value representing whether the delete was successful
     */
    public static boolean removeAt(final Playlist removeFrom, final int position) {
        return (Boolean)DatabaseManager.peekInstance().execute(new DatabaseTask() {
            public Object run(SQLiteDatabase db) {
                // The delete and the shift commit together. If decrementing fails, the transaction
                // ends without success, the delete is rolled back and the method returns false.
                db.beginTransaction();
                try {
                    db.delete("T_ENTRY",
                            "PLAYLISTID=? AND POSITION=?",
                            new String[] { "" + removeFrom.getId(), "" + position });
                    if (decrementPositionsAfter(db, removeFrom.getId(), position)) {
                        db.setTransactionSuccessful();
                        return true;
                    }
                } finally {
                    db.endTransaction();
                }
                return false;
            }
        }, false);
    }

    /**
     * Removes the entries from the playlist that match given media id.
     *
     * @param removeFrom the playlist to remove entries from
     * @param mediaToRemove playlist entries with the media id matching this will be removed
     */
    public static void removeMedia(final Playlist removeFrom, final Track mediaToRemove) {
        DatabaseManager.peekInstance().execute(new DatabaseTask() {
            public Object run(SQLiteDatabase db) {
                db.beginTransaction();
                try {
                    // Deleting by media id can remove several entries and leave several gaps, so
                    // the whole playlist is renumbered.
                    db.delete("T_ENTRY",
                            "PLAYLISTID=? AND MEDIAID=?",
                            new String[] { "" + removeFrom.getId(),
                                    "" + mediaToRemove.getMediaId() });
                    renumber(db, removeFrom.getId());
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return null;
            }
        }, false);
    }

    public static void removePositions(final Playlist removeFrom, final int[] positionsToRemove) {
        DatabaseManager.peekInstance().execute(new DatabaseTask() {
            public Object run(SQLiteDatabase db) {
                // All listed positions go in one statement; renumber then closes the gaps and
                // keeps the remaining entries in order.
                db.delete("T_ENTRY",
                        "PLAYLISTID=? AND (" +
                                buildPositionClause("POSITION",
                                        positionsToRemove) + ")",
                        new String[] { "" + removeFrom.getId() });
                renumber(db, removeFrom.getId());
                return null;
            }
        }, false);
    }

    /**
     * Builds an OR list of equality tests, e.g. field POSITION with {2, 5} gives "(POSITION=2) OR
     * (POSITION=5)". The values are ints, so they are appended directly.
     */
    private static String buildPositionClause(String field, int[] positions) {
        StringBuilder query = new StringBuilder();
        boolean first = true;
        for (long position : positions) {
            if (first) {
                first = false;
            } else {
                query.append(" OR ");
            }
            query.append("(").append(field).append("=").append(position).append(")");
        }
        return query.toString();
    }

    /**
     * Moves the entry at the given position to the given position.
     *
     * @param playlist the playlist to move the entry in
     * @param fromPosition the position to grab the entry from
     * @param toPosition the new position for the entry
     * @return the entry id of the post-move entry
     */
    public static long moveEntry(Playlist playlist,
                                                int fromPosition, int toPosition) {
        // The empty-named track only carries the media id that insertMedia needs.
        Track media = new Track("");
        media.setMediaId(getMediaIdAt(playlist, fromPosition));

        // toPosition is read after removal has shifted later entries down. E.g. with entries 0..4,
        // moving 1 to 3: after removal the old 2..4 sit at 1..3, and the insert at 3 pushes the
        // old 4 back to 4.
        if (removeAt(playlist, fromPosition)) {
            return insertMedia(playlist, media, toPosition, false);
        }
        return 0;
    }


    /**
     * Renumbers the entries in the given playlist so that their positions are
     * aligned to the order they are displayed in.
     *
     * For example, if the songs are sorted in ascending numerical order by name, then the
     * first song should be 0, the second song should be 1, and so on. Additionally, the
     * position of the selected song is returned.
     *
     * @return the new position of the old selected song
     */
    public static int renumberByOrder(final Playlist playlist,
                                               final String orderJoinString,
                                               final int selectedPosition) {
        return (Integer)DatabaseManager.peekInstance().execute(new DatabaseTask() {
            public Object run(SQLiteDatabase db) {
                // Stays -1 when no row had selectedPosition.
                int newPosition = -1;
                Cursor cursor = null;

                try {
                    // sortOrder is appended verbatim after ORDER BY. The select must expose
                    // ENTRY_ID and POSITION columns.
                    cursor = db.rawQuery(buildSelectSql(playlist, orderJoinString), null);
                    long entryId;
                    int oldPosition;
                    if (cursor != null && cursor.moveToFirst()) {
                        int newSelectedPosition = 0;
                        do {
                            entryId = cursor.getLong(cursor.getColumnIndex("ENTRY_ID"));
                            oldPosition = cursor.getInt(cursor.getColumnIndex("POSITION"));
                            if (oldPosition == selectedPosition) {
                                // The cursor row index equals newSelectedPosition here, since both
                                // start at 0 and advance once per row.
                                newPosition = cursor.getPosition();
                            }
                            ContentValues values = new ContentValues();
                            values.put("POSITION", newSelectedPosition);
                            String[] whereArgs = { "" + entryId };
                            db.update("T_ENTRY", values,
                                    "ID=?", whereArgs);
                            newSelectedPosition++;
                        } while (cursor.moveToNext());
                    }
                } finally {
                    DbUtils.closeCursor(cursor);
                }
                return newPosition;
            }
        }, true);
    }

    /**
     * Builds the query to get all of the entries in a playlist -- needs to be done this
     * way because we have an arbitrarily complex sort order
     */
    private static String buildSelectSql(Playlist playlist, String sortOrder) {
        StringBuilder select = new StringBuilder("SELECT ");
        select.append(playlist.createQuery().getColumns());
        select.append(" FROM ").append(playlist.createQuery().getTableExpression());
        // A WHERE clause is added only when the playlist query has a non-blank selection.
        if (!StringUtils.isBlank(playlist.createQuery().getWhereClause())) {
            select.append(" WHERE ").append(playlist.createQuery().getWhereClause());
        }
        select.append(" ORDER BY ").append(sortOrder);
        return select.toString();
    }

    /**
     * Returns -1 when no entry holds that position.
     */
    public static long getMediaIdAt(final Playlist playlist, final int position) {
        return (Long)DatabaseManager.peekInstance().execute(new DatabaseTask() {
            public Object run(SQLiteDatabase db) {
                Cursor cursor = null;
                try {
                    cursor = db.query("T_ENTRY",
                            new String[] { "MEDIAID" },
                            "PLAYLISTID=? AND POSITION=?",
                            new String[] { "" + playlist.getId(), "" + position },
                            null, null, null);
                    if ((cursor != null) && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex("MEDIAID");
                        return cursor.getLong(columnIndex);
                    }
                } finally {
                    DbUtils.closeCursor(cursor);
                }
                return -1L;
            }
        }, true);
    }

    /**
     * Returns the position of the playlist entry with the given entry id
     *
     * @param searchIn the playlist in which to look for the entry
     * @param searchFor the entry id to position to the position of
     * @return the position of the entry, or -1 if not found
     */
    public static int getPositionOf(final Playlist searchIn, final long searchFor) {
        return (Integer)DatabaseManager.peekInstance().execute(new DatabaseTask() {
            public Object run(SQLiteDatabase db) {
                Cursor cursor = null;
                try {
                    // Matching on both the playlist and the entry id means an id from another
                    // playlist yields -1.
                    cursor = db.query("T_ENTRY",
                            new String[] { "POSITION" },
                            "PLAYLISTID=? AND ID=?",
                            new String[] { "" + searchIn.getId(), "" + searchFor },
                            null, null, null);
                    if ((cursor != null) && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex("POSITION");
                        return cursor.getInt(columnIndex);
                    }
                } finally {
                    DbUtils.closeCursor(cursor);
                }
                return -1;
            }
        }, true);
    }

    public static boolean shiftPositions(
            SQLiteDatabase db, final long playlistId, final int startingAt) {
        // A shift of one opens a single slot at startingAt.
        return shiftPositions(db, playlistId, startingAt, 1);
    }

    /**
     * Moves every entry at or after startingAt up by byHowMuch, e.g. positions 0..3 with
     * startingAt 2 and 1 become 0, 1, 3, 4, leaving 2 free. Returns false on SQLException.
     */
    public static boolean shiftPositions(SQLiteDatabase db, final long playlistId,
                                         final int startingAt, final int byHowMuch) {
        // increase the position of everything at or after the new entry
        try {
            String updateSql = "UPDATE T_ENTRY" +
                    " SET POSITION" +
                    "=POSITION" +"+"+ byHowMuch +
                    " WHERE PLAYLISTID" +"="+playlistId +
                    " AND POSITION" +">="+startingAt;
            db.execSQL(updateSql);
        } catch (SQLException ex) {
            return false;
        }
        return true;
    }

    /**
     * Uses strictly greater than, so the removed slot itself is not touched. E.g. removing 2 from
     * 0..4 turns 3, 4 into 2, 3.
     */
    public static boolean decrementPositionsAfter(SQLiteDatabase db, final long playlistId,
                                                  final int after) {
        // decrease the position of everything after the removed entry
        try {
            int byHowMuch = 1;
            String updateSql = "UPDATE T_ENTRY" +
                    " SET POSITION" +
                    "=POSITION" +"-"+ byHowMuch +
                    " WHERE PLAYLISTID" +"="+playlistId +
                    " AND POSITION" +">"+after;
            db.execSQL(updateSql);
        } catch (SQLException ex) {
            return false;
        }
        return true;
    }

    /**
     * Starting at 0, sets all positions for entries in this playlist to their appropriate position.
     */
    public static void renumber(SQLiteDatabase db, long playlistId) {
        Cursor cursor = null;
        try {
            // Ordering by the current position keeps the relative order while the numbers are
            // closed up, e.g. 0, 2, 5 become 0, 1, 2.
            cursor = db.query("T_ENTRY", null,
                    "PLAYLISTID=?",
                    new String[] { "" + playlistId }, null, null,
                    "POSITION ASC");
            if (cursor != null && cursor.moveToFirst()) {
                int position = 0;
                do {
                    ContentValues values = new ContentValues();
                    values.put("POSITION", position);
                    String[] whereArgs = {
                            cursor.getString(
                                    cursor.getColumnIndex("ID")) };
                    db.update("T_ENTRY", values,
                            "ID=?", whereArgs);
                    position++;
                } while (cursor.moveToNext());
            }
        } finally {
            DbUtils.closeCursor(cursor);
        }
    }

    public static void renumberAll(SQLiteDatabase db) {
        // Renumbers every playlist id returned by getUserPlaylistIds, one at a time.
        for (long playlistId : PlaylistDao.getUserPlaylistIds(db)) {
            renumber(db, playlistId);
        }
    }

    public static int countEntries(SQLiteDatabase db, long playlistId) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT count(*) as c FROM T_ENTRY" +
                    " WHERE PLAYLISTID" +"="+playlistId,
                null);
            // Returns 0 when the count row cannot be read.
            if ((cursor != null) && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex("c"));
            }
        } finally {
            DbUtils.closeCursor(cursor);
        }
        return 0;
    }

    /**
     * Returns a count of entries in the given playlist.
     */
    public static int getEntryCount(final Playlist playlist) {
        return (Integer)DatabaseManager.peekInstance().execute(new DatabaseTask() {
            public Object run(SQLiteDatabase db) {
                return countEntries(db, playlist.getId());
            }
        }, true);
    }
}
