/*
 * Extends CursorSource with an ImageLoader from universal-image-loader and two ints. They come
 * from a SelectionSourceBuilder that wraps a CursorSourceBuilder for the inherited fields. Under
 * the ListItemParams names, the loader is the image loader, the start is the cover view id, and
 * the end serves as both the placeholder resource and the default image id. The builder has no
 * build method; RangeSource's constructor consumes it.
 */
package unnamed;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SelectionSource extends CursorSource implements ListItemParams {
    private ImageLoader sortOrder;
    private int selectionStart;
    private int selectionEnd;

    protected SelectionSource(SelectionSourceBuilder builder) {
        // The base builder must be set, because the CursorSource constructor reads its fields; a
        // null base throws NullPointerException.
        super(builder.base);
        sortOrder = builder.sortOrder;
        selectionStart = builder.selectionStart;
        selectionEnd = builder.selectionEnd;
    }

    public ImageLoader getSortOrder() {
        return sortOrder;
    }

    public int getSelectionStart() {
        return selectionStart;
    }

    public int getSelectionEnd() {
        return selectionEnd;
    }

    public ImageLoader getImageLoader() {
        return sortOrder;
    }

    public int getCoverViewId() {
        return selectionStart;
    }

    /**
     * Returns the same value as getDefaultImageId, so the two cannot differ.
     */
    public int getPlaceholderRes() {
        return selectionEnd;
    }

    public int getDefaultImageId() {
        return selectionEnd;
    }

    public static class SelectionSourceBuilder {
        private CursorSourceBuilder base;
        private ImageLoader sortOrder;
        private int selectionStart;
        private int selectionEnd;

        public SelectionSourceBuilder() {
        }

        public SelectionSourceBuilder setBase(CursorSourceBuilder base) {
            this.base = base;
            return this;
        }

        public SelectionSourceBuilder setSortOrder(ImageLoader sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public SelectionSourceBuilder setSelectionStart(int selectionStart) {
            this.selectionStart = selectionStart;
            return this;
        }

        public SelectionSourceBuilder setSelectionEnd(int selectionEnd) {
            this.selectionEnd = selectionEnd;
            return this;
        }
    }
}
