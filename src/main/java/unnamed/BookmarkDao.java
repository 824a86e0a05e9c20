/*
 * Reads, saves and deletes rows of T_BOOKMARK, turning each row into a Bookmark through
 * fromCursor. Every operation runs as a DatabaseTask on DatabaseManager.peekInstance(), with true
 * for queries and false for writes. The lookups return null when no row matches; findBookmark and
 * findBookmarkById throw when more than one row does. saveBookmark chooses between insert and
 * update by the bookmark's id, where -1 marks a new row.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collection;

public class BookmarkDao {

    /**
     * Returns the HISTORY bookmark for the given media, entry and playlist, or null when none
     * exists. A RuntimeException is thrown if the table holds more than one such row.
     */
    public static Bookmark findBookmark(final long mediaId, final long entryId, final long playlistId) {
        return (Bookmark) DatabaseManager.peekInstance().execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase db) {
                return find(db);
            }

            public Bookmark find(SQLiteDatabase db) {
                Cursor bookmarkCursor = null;
                // The where text is built by hand from the three ids rather than bound as
                // arguments.
                String query = buildMediaHistoryQuery(mediaId, entryId, playlistId);
                try {
                    bookmarkCursor = db.query("T_BOOKMARK",
                            null,
                            query, null, null, null, null);
                    if (bookmarkCursor == null) {
                        return null;
                    } else {
                        if (!bookmarkCursor.moveToFirst()) {
                            return null;
                        }
                        if (bookmarkCursor.getCount() == 0) {
                            return null;
                        }
                        // Treated as an error rather than picking one row, so the HISTORY rows for
                        // a media, entry and playlist are expected to be unique.
                        if (bookmarkCursor.getCount() > 1) {
                            throw new RuntimeException("More than one record returned for mediaId = " + mediaId + " QUERY: " + query);
                        } else {
                            Bookmark result = fromCursor(bookmarkCursor);
                            return result;
                        }
                    }
                } finally {
                    DbUtils.closeCursor(bookmarkCursor);
                }
            }
        }, true);
    }

    /**
     * Example: mediaId 7, entryId 3 and playlistId 2 give MEDIA_ID = 7 and TYPE = "HISTORY"  and
     * ENTRY_ID = 3 and PLAYLIST_ID = 2, with two spaces after the quoted type.
     */
    private static String buildMediaHistoryQuery(long mediaId, long entryId, long playlistId) {
        StringBuilder builder = new StringBuilder();
        builder.append("MEDIA_ID");
        builder.append(" = ").append(Long.toString(mediaId));
        builder.append(" and ");
        builder.append("TYPE").append(" = ").append("\"").append("HISTORY").append("\" ");
        builder.append(" and ");
        builder.append("ENTRY_ID").append(" = ").append(Long.toString(entryId));
        builder.append(" and ");
        builder.append("PLAYLIST_ID").append(" = ").append(Long.toString(playlistId));
        return builder.toString();
    }

    /**
     * Returns the bookmark of the given type in the playlist with the largest DATE, or null when
     * the playlist has none of that type; the limit of one keeps only the newest row.
     */
    public static Bookmark findLatestBookmark(final long playlistId, final String type) {
        return (Bookmark) DatabaseManager.peekInstance().execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase db) {
                return find(db);
            }

            public Bookmark find(SQLiteDatabase db) {
                Cursor bookmarkCursor = null;
                try {
                    bookmarkCursor = db.query("T_BOOKMARK", null,
                            "PLAYLIST_ID = ? and TYPE = ?",
                            new String[]{playlistId + "", type},
                            null, null, "DATE DESC", "1");
                    if (bookmarkCursor == null) {
                        return null;
                    } else {
                        if (!bookmarkCursor.moveToFirst()) {
                            return null;
                        }
                        if (bookmarkCursor.getCount() == 0) {
                            return null;
                        }
                        Bookmark result = fromCursor(bookmarkCursor);
                        return result;
                    }
                } finally {
                    DbUtils.closeCursor(bookmarkCursor);
                }
            }
        }, true);
    }

    /**
     * Deletes all bookmarks whose TYPE is in the collection. An empty collection gives a null
     * where clause, and SQLiteDatabase.delete with a null where removes every row of T_BOOKMARK.
     */
    public static void deleteByTypes(final Collection<String> types) {
        DatabaseManager.peekInstance().execute(new DatabaseTask() {
            @Override
            public Object run(final SQLiteDatabase db) {
                db.delete("T_BOOKMARK", buildTypeWhere(types), null);
                return null;
            }
        }, false);
    }

    /**
     * Example: types AUTO and HISTORY build " or TYPE="AUTO" or TYPE="HISTORY"", and dropping the
     * first three characters leaves " TYPE="AUTO" or TYPE="HISTORY"".
     */
    private static String buildTypeWhere(Collection<String> types) {
        String res = "";
        for (String type : types) {
            res += " or TYPE=\"" + type + "\"";
        }
        // An empty result means no types were given and becomes null; otherwise substring(3) drops
        // the leading " or", leaving a leading space.
        return (res.isEmpty()) ? null : res.substring(3);
    }

    /**
     * Looks up one bookmark by id, joined to T_MEDIA, so a bookmark whose MEDIA_ID has no media
     * row is not found and null is returned.
     */
    public static Bookmark findBookmarkById(final long id) {
        final String sql = "SELECT b.*, m.FILENAME FROM T_BOOKMARK"
                + " b, T_MEDIA m "
                + " WHERE b.MEDIA_ID=m.ID AND " +
                "b.ID=" + String.valueOf(id);
        return (Bookmark) DatabaseManager.peekInstance().execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase db) {
                return find(db);
            }

            public Bookmark find(SQLiteDatabase db) {
                Cursor bookmarkCursor = null;
                try {
                    bookmarkCursor = db.rawQuery(sql, null);
                    if (bookmarkCursor == null) {
                        return null;
                    } else {
                        if (!bookmarkCursor.moveToFirst()) {
                            return null;
                        }
                        if (bookmarkCursor.getCount() == 0) {
                            return null;
                        }
                        if (bookmarkCursor.getCount() > 1) {
                            throw new RuntimeException("More than one record returned for query " + sql);
                        } else {
                            Bookmark result = fromCursor(bookmarkCursor);
                            return result;
                        }
                    }
                } finally {
                    DbUtils.closeCursor(bookmarkCursor);
                }
            }
        }, true);
    }

    /**
     * Builds a Bookmark from the current row through the builder, so its rules apply: blank names
     * become "", a null TYPE becomes STANDARD, and an unknown TYPE throws
     * IllegalArgumentException. The id columns are read with getInt before being widened to long.
     */
    public static Bookmark fromCursor(Cursor cursor) {
        Bookmark b = new Bookmark.Builder()
                .setId(cursor.getInt(cursor.getColumnIndex("ID")))
                .setCustomName(cursor.getString(cursor.getColumnIndex("CUSTOM_NAME")))
                .setPlaylistId(cursor.getInt(cursor.getColumnIndex("PLAYLIST_ID")))
                .setEntryId(cursor.getInt(cursor.getColumnIndex("ENTRY_ID")))
                .setPlaylistName(cursor.getString(cursor.getColumnIndex("PLAYLIST_NAME")))
                .setPlaylistRoot(cursor.getString(cursor.getColumnIndex("PLAYLIST_ROOT")))
                .setMediaId((long) cursor.getInt(cursor.getColumnIndex("MEDIA_ID")))
                .setPosition(cursor.getInt(cursor.getColumnIndex("POSITION")))
                .setDate(cursor.getLong(cursor.getColumnIndex("DATE")))
                .setType(cursor.getString(cursor.getColumnIndex("TYPE")))
                .build();
        return b;
    }

    /**
     * Writes all bookmark columns except ID. The new row id from an insert is not returned, and
     * the passed bookmark, being immutable, keeps id -1.
     */
    public static void saveBookmark(final Bookmark bookmark) {
        DatabaseManager.peekInstance().execute(new DatabaseTask() {
            @Override
            public Object run(final SQLiteDatabase db) {
                ContentValues cv = new ContentValues();
                cv.put("DATE", bookmark.getDate());
                cv.put("PLAYLIST_ROOT", bookmark.getPlaylistRoot());
                cv.put("TYPE", bookmark.getType());
                cv.put("POSITION", bookmark.getPosition());
                cv.put("CUSTOM_NAME", bookmark.getCustomName());
                cv.put("PLAYLIST_NAME", bookmark.getPlaylistName());
                cv.put("MEDIA_ID", bookmark.getMediaId());
                cv.put("PLAYLIST_ID", bookmark.getPlaylistId());
                cv.put("ENTRY_ID", bookmark.getEntryId());
                // -1 is the builder's default id, so bookmarks never loaded from the table are
                // inserted; any other id updates that row, and nothing happens if no row has that
                // id.
                if (bookmark.getId() == -1) {
                    db.insert("T_BOOKMARK", null, cv);
                } else {
                    db.update("T_BOOKMARK", cv, "ID=?", new String[]{String.valueOf(bookmark.getId())});
                }
                return null;
            }
        }, false);
    }

}
