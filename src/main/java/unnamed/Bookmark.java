/*
 * Immutable bookmark record tied to a media item, an entry and a playlist, with a position, a date
 * and a type. Instances come only from Bookmark.Builder, which supplies defaults and checks the
 * type. equals and hashCode cover every field, the date included, so two bookmarks built at
 * different milliseconds from the same default builder are not equal.
 */
package unnamed;

public class Bookmark {

    /**
     * -1 means the bookmark has no stored row yet; BookmarkDao.saveBookmark inserts in that case
     * instead of updating.
     */
    private long id;

    private String customName;

    private long playlistId;

    private long entryId;

    @Deprecated
    private String playlistName;

    @Deprecated
    private String playlistRoot;

    private long mediaId;

    private int position;

    /**
     * Starts at construction time and is replaced only when the builder carries a date other than
     * -1.
     */
    private long date = System.currentTimeMillis();

    /**
     * Always HISTORY, STANDARD or AUTO, since Builder.setType rejects anything else and maps null
     * to STANDARD.
     */
    private String type;

    private Bookmark(Builder builder) {
        // -1 means no date was set; keep the creation time then
        if (builder.date != -1) {
            this.date = builder.date;
        }
        this.id = builder.id;
        this.customName = builder.customName;
        this.playlistName = builder.playlistName;
        this.playlistRoot = builder.playlistRoot;
        this.mediaId = builder.mediaId;
        this.playlistId = builder.playlistId;
        this.entryId = builder.entryId;
        this.position = builder.position;
        this.type = builder.type;
    }

    public long getId() {
        return id;
    }

    public String getCustomName() {
        return customName;
    }

    @Deprecated
    public String getPlaylistName() {
        return playlistName;
    }

    @Deprecated
    public String getPlaylistRoot() {
        return playlistRoot;
    }

    public long getMediaId() {
        return mediaId;
    }

    public int getPosition() {
        return position;
    }

    public long getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public long getEntryId() {
        return entryId;
    }

    /**
     * Compares all ten fields, primitives first and then strings with null-safe checks; two
     * bookmarks are equal only when every one matches.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Bookmark bookmark = (Bookmark) o;

        if (date != bookmark.date) {
            return false;
        }
        if (entryId != bookmark.entryId) {
            return false;
        }
        if (id != bookmark.id) {
            return false;
        }
        if (mediaId != bookmark.mediaId) {
            return false;
        }
        if (playlistId != bookmark.playlistId) {
            return false;
        }
        if (position != bookmark.position) {
            return false;
        }
        if (customName != null ? !customName.equals(bookmark.customName) : bookmark.customName != null) {
            return false;
        }
        if (playlistName != null ? !playlistName.equals(bookmark.playlistName) : bookmark.playlistName != null) {
            return false;
        }
        if (playlistRoot != null ? !playlistRoot.equals(bookmark.playlistRoot) : bookmark.playlistRoot != null) {
            return false;
        }
        if (type != null ? !type.equals(bookmark.type) : bookmark.type != null) {
            return false;
        }

        return true;
    }

    /**
     * Combines the same ten fields as equals with the usual multiply-by-31 scheme; each long is
     * folded to an int by XOR-ing its upper and lower 32 bits, so equal bookmarks always hash
     * alike.
     */
    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (customName != null ? customName.hashCode() : 0);
        result = 31 * result + (int) (playlistId ^ (playlistId >>> 32));
        result = 31 * result + (playlistName != null ? playlistName.hashCode() : 0);
        result = 31 * result + (playlistRoot != null ? playlistRoot.hashCode() : 0);
        result = 31 * result + (int) (mediaId ^ (mediaId >>> 32));
        result = 31 * result + (int) (entryId ^ (entryId >>> 32));
        result = 31 * result + position;
        result = 31 * result + (int) (date ^ (date >>> 32));
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "id = " + id + "; customName = " + customName + "; " +
                "playlistId = " + playlistId + "; " + "playlistName = " + playlistName + "; " +
                "playlistRoot = " + playlistRoot + "; " + "mediaId = " + mediaId + "; entryId = " + entryId + "; position = " +
                position + "; date = " + date + "; type = " + type;
    }

    /**
     * Collects field values with defaults: id, playlistId, entryId and position default to -1,
     * mediaId to 0, the names to "" and the type to STANDARD.
     */
    public static class Builder {

        private long id = -1;
        private String customName = "";
        private String playlistName = "";
        private String playlistRoot = "";
        private long mediaId = 0;
        private long playlistId = -1;
        private long entryId = -1;
        private int position = -1;
        private String type = "STANDARD";
        /**
         * -1 tells the Bookmark constructor to keep its own creation time instead of a supplied
         * date.
         */
        private long date = -1;

        public Builder() {
        }

        /**
         * Copies every field of an existing bookmark, including its date, so a rebuilt copy is
         * equal to the source; a null argument leaves all defaults in place.
         */
        public Builder(Bookmark bookmark) {
            if (bookmark != null) {
                this.id = bookmark.getId();
                this.customName = bookmark.getCustomName();
                this.playlistId = bookmark.getPlaylistId();
                this.playlistName = bookmark.getPlaylistName();
                this.playlistRoot = bookmark.getPlaylistRoot();
                this.mediaId = bookmark.getMediaId();
                this.entryId = bookmark.getEntryId();
                this.position = bookmark.getPosition();
                this.date = bookmark.getDate();
                this.type = bookmark.getType();
            }
        }

        /**
         * Takes an int even though the stored id is a long, so ids beyond the int range cannot be
         * set through this method.
         */
        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        /**
         * Anything StringUtils.isBlank accepts is stored as "", so the name is never null after
         * this call.
         */
        public Builder setCustomName(String customName) {
            this.customName = (StringUtils.isBlank(customName) ? "" : customName);
            return this;
        }

        @Deprecated
        public Builder setPlaylistName(String playlistName) {
            this.playlistName = (StringUtils.isBlank(playlistName) ? "" : playlistName);
            return this;
        }

        @Deprecated
        public Builder setPlaylistRoot(String playlistRoot) {
            this.playlistRoot = (StringUtils.isBlank(playlistRoot) ? "" : playlistRoot);
            return this;
        }

        public Builder setMediaId(long mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setDate(long date) {
            this.date = date;
            return this;
        }

        public Builder setPlaylistId(long playlistId) {
            this.playlistId = playlistId;
            return this;
        }

        public Builder setEntryId(long entryId) {
            this.entryId = entryId;
            return this;
        }

        /**
         * Example: "AUTO" is kept, null becomes "STANDARD", and "auto" throws
         * IllegalArgumentException, because the comparison is exact and case-sensitive.
         */
        public Builder setType(String type) {
            if (type != null) {
                if (type.equals("HISTORY")
                        || type.equals("STANDARD")
                        || type.equals("AUTO")) {
                    this.type = type;
                } else {
                    throw new IllegalArgumentException("Illegal value of type. Expected: HISTORY, STANDARD or AUTO types. Actual:" + type);
                }
            } else {
                this.type = "STANDARD";
            }
            return this;
        }

        /**
         * Each call creates a new Bookmark, and with the default date of -1 each one gets its own
         * creation time.
         */
        public Bookmark build() {
            Bookmark bookmark = new Bookmark(this);
            return bookmark;
        }
    }
}
