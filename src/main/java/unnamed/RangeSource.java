/*
 * Adds an int array and four ints to the SelectionSource chain. They are built through
 * RangeSourceBuilder, which nests a SelectionSourceBuilder, which in turn nests a
 * CursorSourceBuilder. Each value has a range getter and an ItemViewParams getter: overlay view
 * ids are the columns, content layout id the page index, selection background id the page size,
 * overflow button id the first row, and selected color the last row.
 */
package unnamed;

public class RangeSource extends SelectionSource implements ItemViewParams {
    private int[] columns;
    private int pageSize;
    private int pageIndex;
    private int firstRow;
    private int lastRow;

    protected RangeSource(RangeSourceBuilder builder) {
        // setSource must be called before build. A null source makes the SelectionSource
        // constructor throw NullPointerException.
        super(builder.source);
        columns = new int[0];
        pageSize = -1;
        pageIndex = -1;
        firstRow = -1;
        lastRow = -1;
        // These assignments replace the defaults above. The builder starts from the same empty
        // array and -1 values, so any field that was never set still reads -1.
        columns = builder.columns;
        pageIndex = builder.pageIndex;
        pageSize = builder.pageSize;
        firstRow = builder.firstRow;
        lastRow = builder.lastRow;
    }

    public int[] getColumns() {
        return columns;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getFirstRow() {
        return firstRow;
    }

    public int getLastRow() {
        return lastRow;
    }

    public int[] getOverlayViewIds() {
        return columns;
    }

    public int getContentLayoutId() {
        return pageIndex;
    }

    public int getSelectionBackgroundId() {
        return pageSize;
    }

    public int getOverflowButtonId() {
        return firstRow;
    }

    public int getSelectedColor() {
        return lastRow;
    }

    public static class RangeSourceBuilder {
        private SelectionSourceBuilder source;
        private int[] columns;
        private int pageSize;
        private int pageIndex;
        private int firstRow;
        private int lastRow;

        public RangeSourceBuilder() {
            columns = new int[0];
            pageSize = -1;
            pageIndex = -1;
            firstRow = -1;
            lastRow = -1;
        }

        public RangeSourceBuilder setSource(SelectionSourceBuilder source) {
            this.source = source;
            return this;
        }

        public RangeSourceBuilder setColumns(int[] columns) {
            this.columns = columns;
            return this;
        }

        public RangeSourceBuilder setPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public RangeSourceBuilder setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
            return this;
        }

        public RangeSourceBuilder setFirstRow(int firstRow) {
            this.firstRow = firstRow;
            return this;
        }

        public RangeSourceBuilder setLastRow(int lastRow) {
            this.lastRow = lastRow;
            return this;
        }

        /**
         * Each call makes a new RangeSource that shares the builder's columns array by reference.
         */
        public RangeSource build() {
            return new RangeSource(this);
        }
    }
}
