/*
 * Builds list-item parameters that add a cover image to the list settings, on top of
 * SelectionSource's builder. Every setter funnels into one of four inherited setters: the base
 * cursor-source builder, the sort-order slot that takes the ImageLoader, the selection-start slot
 * that takes a view id, and the selection-end slot that takes a resource id. Several setters with
 * different names write the same slot, so the last one called decides the value.
 */
package unnamed;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * List parameters with the cover image: the loader, the cover view's id and the placeholder
 * drawable. SelectionSource holds these values under its own names.
 */
public interface ListItemParams extends ListAdapterParams {

    ImageLoader getImageLoader();

    int getCoverViewId();

    int getPlaceholderRes();

    int getDefaultImageId();

    /**
     * Each alias below only forwards to an inherited setter and returns this, so the setters can
     * be chained in any order.
     */
    class ListItemParamsBuilder extends SelectionSource.SelectionSourceBuilder {

        /**
         * Each override calls super and narrows the return type to ListItemParamsBuilder, so a
         * chain that starts here keeps this builder's own setters in reach.
         */
        @Override
        public ListItemParamsBuilder setBase(CursorSource.CursorSourceBuilder base) {
            super.setBase(base);
            return this;
        }

        @Override
        public ListItemParamsBuilder setSortOrder(ImageLoader imageLoader) {
            super.setSortOrder(imageLoader);
            return this;
        }

        @Override
        public ListItemParamsBuilder setSelectionStart(int viewId) {
            super.setSelectionStart(viewId);
            return this;
        }

        @Override
        public ListItemParamsBuilder setSelectionEnd(int resId) {
            super.setSelectionEnd(resId);
            return this;
        }

        /**
         * setListParams and setAdapterParams both replace the same base builder, so whichever runs
         * last wins.
         */
        public ListItemParamsBuilder setListParams(CursorSource.CursorSourceBuilder base) {
            setBase(base);
            return this;
        }

        public ListItemParamsBuilder setAdapterParams(CursorSource.CursorSourceBuilder base) {
            setBase(base);
            return this;
        }

        /**
         * setImageLoader and setSource both store the loader in the inherited sort-order slot.
         */
        public ListItemParamsBuilder setImageLoader(ImageLoader imageLoader) {
            setSortOrder(imageLoader);
            return this;
        }

        public ListItemParamsBuilder setSource(ImageLoader imageLoader) {
            setSortOrder(imageLoader);
            return this;
        }

        /**
         * setPlaceholder, setPlaceholderResId, setPlaceholderResource, setDefaultImage,
         * setDefaultIcon and setBackground all write the single selection-end slot. Setting a
         * placeholder and then a background leaves only the background's id stored.
         */
        public ListItemParamsBuilder setPlaceholder(int resId) {
            setSelectionEnd(resId);
            return this;
        }

        public ListItemParamsBuilder setPlaceholderResId(int resId) {
            setSelectionEnd(resId);
            return this;
        }

        public ListItemParamsBuilder setPlaceholderResource(int resId) {
            setSelectionEnd(resId);
            return this;
        }

        public ListItemParamsBuilder setDefaultImage(int resId) {
            setSelectionEnd(resId);
            return this;
        }

        public ListItemParamsBuilder setDefaultIcon(int resId) {
            setSelectionEnd(resId);
            return this;
        }

        public ListItemParamsBuilder setBackground(int resId) {
            setSelectionEnd(resId);
            return this;
        }

        /**
         * setIcon, setIconId, setImageViewId and setCoverImageId all write the single
         * selection-start slot with a view id.
         */
        public ListItemParamsBuilder setIcon(int viewId) {
            setSelectionStart(viewId);
            return this;
        }

        public ListItemParamsBuilder setIconId(int viewId) {
            setSelectionStart(viewId);
            return this;
        }

        public ListItemParamsBuilder setImageViewId(int viewId) {
            setSelectionStart(viewId);
            return this;
        }

        public ListItemParamsBuilder setCoverImageId(int viewId) {
            setSelectionStart(viewId);
            return this;
        }
    }
}
