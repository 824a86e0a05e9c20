/*
 * Extends CursorSource with one ColorScheme. ItemSourceBuilder wraps a CursorSourceBuilder for the
 * inherited fields and builds the object.
 */
package unnamed;

/**
 * A CursorSource that also holds a ColorScheme.
 */
public class ItemSource extends CursorSource {
    private ColorScheme colorScheme;

    protected ItemSource(ItemSourceBuilder builder) {
        // The base builder must be set before build, since the CursorSource constructor reads its
        // fields and a null base throws NullPointerException.
        super(builder.base);
        colorScheme = builder.colorScheme;
    }

    public ColorScheme getColorScheme() {
        return colorScheme;
    }

    public static class ItemSourceBuilder {
        private CursorSourceBuilder base;
        private ColorScheme colorScheme;

        public ItemSourceBuilder() {
        }

        public ItemSourceBuilder setBase(CursorSourceBuilder base) {
            this.base = base;
            return this;
        }

        public ItemSourceBuilder setColorScheme(ColorScheme colorScheme) {
            this.colorScheme = colorScheme;
            return this;
        }

        public ItemSource build() {
            return new ItemSource(this);
        }
    }
}
