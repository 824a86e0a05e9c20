package unnamed;

/**
 * A CursorSource that also holds a ColorScheme, stored under the name playlist.
 */
public class ItemSource extends CursorSource {
    private ColorScheme playlist;

    /**
     * setBase must be called first. A null base makes the CursorSource constructor throw
     * NullPointerException.
     */
    protected ItemSource(ItemSourceBuilder builder) {
        super(builder.base);
        playlist = builder.playlist;
    }

    public ColorScheme getPlaylist() {
        return playlist;
    }

    public static class ItemSourceBuilder {
        private CursorSourceBuilder base;
        private ColorScheme playlist;

        public ItemSourceBuilder() {
        }

        public ItemSourceBuilder setBase(CursorSourceBuilder base) {
            this.base = base;
            return this;
        }

        public ItemSourceBuilder setPlaylist(ColorScheme playlist) {
            this.playlist = playlist;
            return this;
        }

        public ItemSource build() {
            return new ItemSource(this);
        }
    }
}
