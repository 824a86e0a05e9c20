package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * The repository to access track info.
 */
@Deprecated
public class TrackRepository implements Cancellable {
    private static TrackRepository instance;
    private final static String[] filenameProjection = new String[]{"FILENAME"};
    private CacheListener loadListener;

    public static TrackRepository getInstance() {
        if (instance == null) {
            instance = new TrackRepository();
        }
        return instance;
    }

    /**
     * -1 means "no track" and returns null. A cache miss loads from the database, and loadTrack
     * caches what it finds.
     */
    public Track getTrack(final long trackId) {
        if (trackId == -1) {
            return null;
        }

        Track track = TrackCache.INSTANCE.getTrackFromCache(trackId);
        if (track == null) {
            track = loadTrack(trackId);
        }

        return track;
    }

    /**
     * Conditions are tried in order: mediaId, then album plus artist, then playlistId, then
     * folder. Only the first that applies is used. The result says whether a statement ran, not
     * how many rows changed.
     */
    public boolean updateCoverArt(final String coverArtPath, final long mediaId, final String album, final String artist,
                                  final String folder, final Long playlistId) {

        final DatabaseManager manager = DatabaseManager.peekInstance();

        return Boolean.TRUE.equals(manager.execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase db) {
                boolean affectedRows = false;
                if (coverArtPath != null) {
                    List<Object> args = new ArrayList<Object>();

                    String sql = "update T_MEDIA set COVERART_PATH = ? where ";

                    args.add(coverArtPath);

                    if (mediaId != -1) {
                        // updating a particular mediaId
                        sql += "ID = ? ";
                        args.add(mediaId);
                    } else if (!StringUtils.isBlank(album) && !StringUtils.isBlank(artist)) {
                        // updating a particular album
                        sql += "ALBUM like ? and ARTIST like ? ";
                        // LIKE compares ASCII letters case-insensitively, so album and artist
                        // match regardless of case.
                        args.add(album);
                        args.add(artist);
                    } else if (playlistId != -1) {
                        // updating a particular playlist
                        sql += "ID in (select MEDIAID from T_ENTRY where PLAYLISTID = ?)";
                        args.add(playlistId);
                    } else if (!StringUtils.isBlank(folder)) {
                        // updating a particular folder
                        sql = "update T_MEDIA set COVERART_PATH = ? where FILENAME regexp ? ";
                        args.add(folder + File.separator + "[^" + File.separator + "]+");
                    }

                    // args always starts with coverArtPath, so a size above 1 means a WHERE
                    // condition was added. With none, nothing runs and false is returned.
                    if (args.size() > 1) {
                        db.execSQL(sql, args.toArray());

                        affectedRows = true;
                    }
                }

                return affectedRows;
            }
        }, false));
    }

    /**
     * Returns null when no T_MEDIA row has this id.
     */
    private static String queryPathById(long trackId, SQLiteDatabase db) {
        Cursor c = null;
        String path = null;
        String whereClause = "ID= " + "\"" + trackId + "\"";

        try {
            c = db.query("T_MEDIA", filenameProjection, whereClause, null, null, null, null);
            if (c.moveToFirst()) {
                path = c.getString(0);
            }
        } finally {
            DbUtils.closeCursor(c);
        }

        return path;
    }

    /**
     * Tries the cache, then T_MEDIA. A path read from the database is not cached here.
     */
    public static String getPath(final long trackId) {
        if (trackId == -1) {
            return null;
        }

        String path = TrackCache.INSTANCE.getPathFromCache(trackId);
        if (path == null) {
            final DatabaseManager manager = DatabaseManager.peekInstance();
            path = (String) manager.execute(new DatabaseTask() {
                @Override
                public Object run(SQLiteDatabase db) {
                    return queryPathById(trackId, db);
                }
            }, true);
        }

        return path;
    }

    /**
     * Returns -1 when the path is neither cached nor in T_MEDIA, and also when the task yields
     * null.
     */
    public long getIdByPath(final String path) {
        long id = TrackCache.INSTANCE.getIdCached(path);
        if (id != -1) {
            return id;
        }

        final DatabaseManager manager = DatabaseManager.peekInstance();
        Long trackId = (Long) manager.execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase db) {
                return findIdByPath(path, db);
            }
        }, false);

        return (trackId != null) ? trackId : -1;
    }

    /**
     * Checks the cache again before querying.
     */
    long findIdByPath(String path, SQLiteDatabase db) {
        long id = TrackCache.INSTANCE.getIdCached(path);
        if (id == - 1) {
            id = queryIdByPath(path, db);
        }

        return id;
    }

    /**
     * FILENAME must match exactly and is bound as a parameter. The first matching row is read in
     * full and added to the cache.
     */
    private static long queryIdByPath(String path, SQLiteDatabase db) {
        long trackId = -1;

        Cursor c;

        String whereClause = "FILENAME= ?";

        c = db.query("T_MEDIA", null, whereClause, new String[]{path}, null, null, null);

        try {
            if (c.moveToFirst()) {
                Track track = readTrack(c);
                TrackCache.INSTANCE.storeInCache(track);
                trackId = track.getMediaId();
            }
        } finally {
            DbUtils.closeCursor(c);
        }
        return trackId;
    }

    /**
     * Title, album and other tag fields are read only when SCANNED is 1. Otherwise only path, id,
     * rating and play count are set.
     */
    private static Track readTrack(Cursor c) {
        Track trk = new Track(c.getString(c.getColumnIndex("FILENAME")));
        trk.setMediaId(c.getLong(c.getColumnIndex("ID")));

        trk.setSelected(c.getInt(c.getColumnIndex("SCANNED")) == 1);

        if (trk.isSelected()) {
            trk.setTitle(c.getString(c.getColumnIndex("TITLE")));
            trk.setDuration(c.getLong(c.getColumnIndex("DURATION")));
            trk.setAlbum(c.getString(c.getColumnIndex("ALBUM")));
            trk.setArtist(c.getString(c.getColumnIndex("ARTIST")));
            trk.setLyrics(c.getString(c.getColumnIndex("LYRICS")));
            trk.setTrackNumber(c.getInt(c.getColumnIndex("TRACK_NUMBER_INT")));
            trk.setYear(c.getString(c.getColumnIndex("TYPE")));

            trk.setComment(c.getString(c.getColumnIndex("ANDROID_COVERART_PATH")));

            String tags = c.getString(c.getColumnIndex("COVERART_PATH"));
            if (!StringUtils.isBlank(tags)) {
                // The pipe is escaped because split takes a regex. "a|b" gives ["a", "b"]. A blank
                // value leaves the tags unset.
                trk.setTags(tags.split("\\|"));
            }
        }

        trk.setRating(c.getInt(c.getColumnIndex("RATING")));
        trk.setPlayCount(c.getInt(c.getColumnIndex("PLAYCNT")));

        return trk;
    }

    /**
     * Returns null when the id has no row. Otherwise the track is cached before it is returned.
     */
    public Track loadTrack(final long trackId) {
        final DatabaseManager manager = DatabaseManager.peekInstance();
        Track track = (Track) manager.execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase db) {
                return queryTrack(trackId, db);
            }
        }, true);


        if (track != null) {
            // Caches the loaded track.
            TrackCache.INSTANCE.storeInCache(track);
        }

        return track;
    }

    private Track queryTrack(long trackId, SQLiteDatabase db) {
        Cursor c = null;
        StringBuffer whereClauseBuffer = new StringBuffer("ID= ");
        whereClauseBuffer.append("\"");
        whereClauseBuffer.append(trackId);
        whereClauseBuffer.append("\"");
        String whereClause = whereClauseBuffer.toString();

        Track track = null;

        try {
            c = db.query("T_MEDIA", null, whereClause, null, null, null, null);

            // The early return still passes through finally, which closes the cursor.
            if (!c.moveToFirst()) {
                return null;
            }

            track = readTrack(c);
        } finally {
            DbUtils.closeCursor(c);
        }

        return track;
    }

    @Override
    public void reset() {
        loadListener = null;
    }

    public void clearCache() {
        TrackCache.INSTANCE.clearCache();
    }

    /**
     * Cache tracks for better performance.
     */

    enum TrackCache {
        /**
         * cacheIds, cacheInfos and cachePath are parallel lists indexed by one position.
         * cacheIdsPos maps id to position, impCacheIds maps id to track, and pathsHashes maps a
         * path hash to positions. Entries are only removed all at once, by clearCache.
         */
        INSTANCE;

        /**
         * storeInCache, clearCache and the cache lookups lock on this object.
         */
        private static final Object CACHE_SYNCHRONIZER = new Object();

        private final HashMap<Integer, int[]> pathsHashes = new HashMap<Integer, int[]>();
        private final ArrayList<Long> cacheIds = new ArrayList<Long>();
        private final HashMap<Long, Integer> cacheIdsPos = new HashMap<Long, Integer>();
        private final TreeMap<Long, Track> impCacheIds = new TreeMap<Long, Track>();
        private final ArrayList<Track> cacheInfos = new ArrayList<Track>();
        private final ArrayList<String> cachePath = new ArrayList<String>();

        private Track lastUsed = null;

        private int[] getHashEqualsPath(Integer hash) {
            return pathsHashes.get(hash);
        }

        /**
         * Stores the pair hash <-> path
         * to be used in searchIdByPath method
         * a 'path-hashcode' can be stored as a 'int array'
         * because it is possible to exist equals paths/hashdcode
         */
        private void storeHashes(String path, int id) {
            // Different paths can share a hash, so each hash keeps an array of positions. The
            // newest goes first: [3] plus 7 gives [7, 3].
            int hashPath = path.hashCode();
            int[] idsHashes = getHashEqualsPath(hashPath);
            if (idsHashes == null) {
                // this is THE FIRST word for this hashing
                idsHashes = new int[1];

            } else {
                // This is NOT THE FIRST word for this hashing -> Redim array
                int[] idsHashesAdd = new int[idsHashes.length + 1];
                System.arraycopy(idsHashes, 0, idsHashesAdd, 1, idsHashes.length);
                idsHashes = idsHashesAdd;
            }

            idsHashes[0] = id;
            pathsHashes.put(hashPath, idsHashes);
        }

        /**
         * Returns the track position in the cache of the track in the specified path.
         *
         * @param path The track path.
         * @return The track position in the cache of the track in the specified path or -1 if there is not such a track or its not in the cache.
         */
        private int searchIdByPath(String path) {
            // A matching hash is only a candidate. The stored path is compared, and positions
            // outside cachePath are skipped.
            int[] hashIdxs = getHashEqualsPath(path.hashCode());
            String pAux;
            if (hashIdxs != null) {
                for (int i : hashIdxs) {
                    if (i >= 0 && i < cachePath.size()) {
                        pAux = cachePath.get(i);
                        if (pAux.equals(path)) {
                            return i;
                        }
                    }
                }
            }

            return -1;
        }

        /**
         * Returns -1 on a miss. Otherwise returns the media id stored at the found position.
         */
        private long getIdCached(String path) {
            synchronized (CACHE_SYNCHRONIZER) {
                // Searching for it in the cache.
                int id = searchIdByPath(path);

                if (id == -1) {
                    return id;
                }

                return cacheIds.get(id);
            }
        }

        /**
         * Returns the path of the track with the specified identifier. If the track is not cached, it returns null.
         *
         * @param trackId The track identifier.
         * @return The path of the track with the specified identifier. If the track is not cached, it returns null.
         */
        private String getPathFromCache(long trackId) {
            String path = null;

            // Getting the cached track.
            Track track = getTrackFromCache(trackId);

            // Getting the path.
            if (track != null) {
                path = track.path;
            }

            return path;
        }

        /**
         * Store the info (POSITION to find the track info) in the cache
         */
        private void storeInCache(Track track) {
            // A known id keeps its position and only its cacheInfos slot is replaced. A new id is
            // appended to every parallel list and indexed by hash and by id at the same position.
            if (track != null) {

                synchronized (CACHE_SYNCHRONIZER) {
                    Integer pos = cacheIdsPos.get(track.getMediaId());
                    if (pos != null && pos >= 0) {
                        // The info still exits in the cache, just refresh it
                        cacheInfos.set(pos, track);
                    } else {
                        cacheIds.add(track.getMediaId());
                        cacheInfos.add(track);
                        impCacheIds.put(track.getMediaId(), track);
                        cachePath.add(track.path);

                        // Storing path hashcode
                        storeHashes(track.path, cacheIds.size() - 1);

                        // Saving position array
                        cacheIdsPos.put(track.getMediaId(), cacheIds.size() - 1);
                    }
                }
            }
        }

        /**
         * Returns the track in the cache with the specified identifier. If the track is not cached, it returns null.
         *
         * @param trackId The track identifier.
         * @return The track in the cache with the specified identifier. If the track is not cached, it returns null.
         */
        private Track getTrackFromCache(long trackId) {
            synchronized (CACHE_SYNCHRONIZER) {
                // Is it the last used?
                if (lastUsed != null && lastUsed.getMediaId() == trackId) {
                    // A repeated lookup of the same id skips the map. lastUsed is overwritten on every
                    // other lookup, even with null.
                    return lastUsed;
                }

                // Getting the cached track.
                Track track = null;
                try {
                    track = impCacheIds.get(trackId);
                    lastUsed = track; // Setting before returning.
                } catch (NullPointerException ex) {
                    ExceptionLogger.logException(ex);
                }

                return track;
            }
        }

        /**
         * Keeps rating and play count from the database, because the tagger result lacks them.
         * loadTrack also writes the database copy into the cache, and the two writes below then
         * replace it with the tagger's track.
         */
        public Track parseTaggerResult(Track track) {
            Integer pos = cacheIdsPos.get(track.getMediaId());
            if (pos != null && pos >= 0) {
                // The info still exits in the cache, just refresh it
                Track cachedTrack = instance.loadTrack(track.getMediaId());

                // Preserve the values from the database
                if (cachedTrack != null) {
                    track.setRating(cachedTrack.getRating());
                    track.setPlayCount(cachedTrack.getPlayCount());
                }

                synchronized (CACHE_SYNCHRONIZER) {
                    cacheInfos.set(pos, track);
                    impCacheIds.put(track.getMediaId(), track);
                    lastUsed = track;
                }
            } else {
                storeInCache(track);
            }

            return track;
        }

        /**
         * Clears every structure together so that positions stay consistent across the parallel
         * lists.
         */
        public void clearCache() {
            synchronized (CACHE_SYNCHRONIZER) {
                pathsHashes.clear();
                cacheIds.clear();
                cacheIdsPos.clear();
                impCacheIds.clear();
                cacheInfos.clear();
                cachePath.clear();
                lastUsed = null;
            }
        }
    }

    public interface CacheListener {
    }
}
