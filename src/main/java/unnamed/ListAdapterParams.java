/*
 * Declares the getters of a list adapter's inputs and nests a builder over CursorSource's builder
 * whose alias setters forward to three inherited ones: setCount takes the layout id,
 * setColumnNames the column names and setColumnTypes the view ids. build hands the builder itself
 * to a new CursorSource.
 */
package unnamed;

import android.database.Cursor;

/**
 * What a list adapter is built from: row layout, cursor, columns and the views they bind to, and
 * the adapter flags. CursorSource holds these values under its own names.
 */
public interface ListAdapterParams {

    int getLayoutId();

    Cursor getCursor();

    String[] getFrom();

    int[] getTo();

    int getFlags();

    int getCount();

    String[] getColumnNames();

    int[] getColumnTypes();

    int getPosition();

    class ListParamsBuilder extends CursorSource.CursorSourceBuilder {

        /**
         * The argument is a layout id even though the inherited setter is named for a count;
         * setLayout and setLayoutId route here.
         */
        @Override
        public ListParamsBuilder setCount(int layoutId) {
            super.setCount(layoutId);
            return this;
        }

        @Override
        public ListParamsBuilder setColumnNames(String[] columns) {
            super.setColumnNames(columns);
            return this;
        }

        @Override
        public ListParamsBuilder setColumnTypes(int[] viewIds) {
            super.setColumnTypes(viewIds);
            return this;
        }

        public ListParamsBuilder setLayout(int layoutId) {
            setCount(layoutId);
            return this;
        }

        public ListParamsBuilder setLayoutId(int layoutId) {
            setCount(layoutId);
            return this;
        }

        /**
         * Both column-name aliases forward to setColumnNames.
         */
        public ListParamsBuilder setColumns(String[] columns) {
            setColumnNames(columns);
            return this;
        }

        public ListParamsBuilder setFrom(String[] columns) {
            setColumnNames(columns);
            return this;
        }

        /**
         * The three view-id aliases all forward to setColumnTypes.
         */
        public ListParamsBuilder setIds(int[] viewIds) {
            setColumnTypes(viewIds);
            return this;
        }

        public ListParamsBuilder setViewIds(int[] viewIds) {
            setColumnTypes(viewIds);
            return this;
        }

        public ListParamsBuilder setTo(int[] viewIds) {
            setColumnTypes(viewIds);
            return this;
        }

        /**
         * Each call constructs a new CursorSource, passing it this builder.
         */
        public ListAdapterParams build() {
            return new CursorSource(this);
        }
    }
}
