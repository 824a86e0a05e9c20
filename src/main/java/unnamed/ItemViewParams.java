/*
 * Declares getters for the views a selectable row needs, and nests a builder that extends
 * RangeSource's builder. Each inherited setter is overridden to return ItemViewParamsBuilder so a
 * chain keeps the alias setters in reach; every alias then forwards to one of six inherited
 * setters: source, columns, page index, page size, first row or last row.
 */
package unnamed;

/**
 * List item parameters with the selection views: the views hidden while a row is selected, the
 * layout that toggles the selection, the checked icon, the overflow button and the selected
 * colour. RangeSource holds these values under its own names.
 */
public interface ItemViewParams extends ListItemParams {

    int[] getOverlayViewIds();

    int getContentLayoutId();

    int getSelectionBackgroundId();

    int getOverflowButtonId();

    int getSelectedColor();

    class ItemViewParamsBuilder extends RangeSource.RangeSourceBuilder {

        /**
         * Covariant return: without it a chain would fall back to the RangeSourceBuilder type
         * after this call and lose the aliases below.
         */
        @Override
        public ItemViewParamsBuilder setSource(SelectionSource.SelectionSourceBuilder source) {
            super.setSource(source);
            return this;
        }

        @Override
        public ItemViewParamsBuilder setColumns(int[] viewIds) {
            super.setColumns(viewIds);
            return this;
        }

        @Override
        public ItemViewParamsBuilder setPageIndex(int viewId) {
            super.setPageIndex(viewId);
            return this;
        }

        @Override
        public ItemViewParamsBuilder setPageSize(int viewId) {
            super.setPageSize(viewId);
            return this;
        }

        @Override
        public ItemViewParamsBuilder setFirstRow(int viewId) {
            super.setFirstRow(viewId);
            return this;
        }

        /**
         * The parameter carries a colour here; every colour alias below routes to this setter.
         */
        @Override
        public ItemViewParamsBuilder setLastRow(int color) {
            super.setLastRow(color);
            return this;
        }

        /**
         * Both item-parameter aliases hand the same selection-source builder to setSource.
         */
        public ItemViewParamsBuilder setItemParams(SelectionSource.SelectionSourceBuilder source) {
            setSource(source);
            return this;
        }

        public ItemViewParamsBuilder setListItemParams(SelectionSource.SelectionSourceBuilder source) {
            setSource(source);
            return this;
        }

        /**
         * The id, icon, abbreviation, stop-expand and selection-trigger arrays all go through
         * setColumns, so each call hands its array to the same inherited setter.
         */
        public ItemViewParamsBuilder setIds(int[] viewIds) {
            setColumns(viewIds);
            return this;
        }

        public ItemViewParamsBuilder setIconViewIds(int[] viewIds) {
            setColumns(viewIds);
            return this;
        }

        public ItemViewParamsBuilder setAbbreviationViewIds(int[] viewIds) {
            setColumns(viewIds);
            return this;
        }

        public ItemViewParamsBuilder setStopExpandIds(int[] viewIds) {
            setColumns(viewIds);
            return this;
        }

        public ItemViewParamsBuilder setSelectionTriggerViewIds(int[] viewIds) {
            setColumns(viewIds);
            return this;
        }

        /**
         * Both checkbox-layout names forward to setPageIndex.
         */
        public ItemViewParamsBuilder setCheckBoxLayout(int viewId) {
            setPageIndex(viewId);
            return this;
        }

        public ItemViewParamsBuilder setCheckBoxLayoutId(int viewId) {
            setPageIndex(viewId);
            return this;
        }

        /**
         * Both checked-icon names forward to setPageSize.
         */
        public ItemViewParamsBuilder setCheckedIcon(int viewId) {
            setPageSize(viewId);
            return this;
        }

        public ItemViewParamsBuilder setCheckedIconId(int viewId) {
            setPageSize(viewId);
            return this;
        }

        /**
         * The overflow button id goes through setFirstRow.
         */
        public ItemViewParamsBuilder setOverflowButtonId(int viewId) {
            setFirstRow(viewId);
            return this;
        }

        /**
         * Every colour alias, text, background, selected, checked and highlight, forwards to
         * setLastRow, the same inherited setter.
         */
        public ItemViewParamsBuilder setTextColor(int color) {
            setLastRow(color);
            return this;
        }

        public ItemViewParamsBuilder setBackgroundColor(int color) {
            setLastRow(color);
            return this;
        }

        public ItemViewParamsBuilder setSelectedBackgroundColor(int color) {
            setLastRow(color);
            return this;
        }

        public ItemViewParamsBuilder setCheckedBackgroundColor(int color) {
            setLastRow(color);
            return this;
        }

        public ItemViewParamsBuilder setHighlightColor(int color) {
            setLastRow(color);
            return this;
        }
    }
}
