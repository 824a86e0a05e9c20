/*
 * Holds a row count, a cursor, column names, column types and a position, copied once from a
 * CursorSourceBuilder and only read afterwards. Each value has two getters: a plain one and a
 * ListAdapterParams one (layout id is the count, from is the names, to is the types, flags is the
 * position). The constructor is protected and the builder has no build method, so instances come
 * from subclass builders such as ItemSource's and SelectionSource's.
 */
package unnamed;

import android.database.Cursor;

public class CursorSource implements ListAdapterParams {
    private int count;
    private Cursor cursor;
    private String[] columnNames;
    private int[] columnTypes;
    private int position;

    /**
     * Arrays are kept by reference. Cursor and position keep the builder's defaults, null and 0,
     * because the builder has setters only for count, names and types.
     */
    protected CursorSource(CursorSourceBuilder builder) {
        count = builder.count;
        cursor = builder.cursor;
        columnNames = builder.columnNames;
        columnTypes = builder.columnTypes;
        position = builder.position;
    }

    public int getCount() {
        return count;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    public int[] getColumnTypes() {
        return columnTypes;
    }

    public int getPosition() {
        return position;
    }

    public int getLayoutId() {
        return count;
    }

    public String[] getFrom() {
        return columnNames;
    }

    public int[] getTo() {
        return columnTypes;
    }

    public int getFlags() {
        return position;
    }

    public static class CursorSourceBuilder {
        private int count;
        private Cursor cursor;
        private String[] columnNames;
        private int[] columnTypes;
        private int position;

        public CursorSourceBuilder() {
        }

        public CursorSourceBuilder setCount(int count) {
            this.count = count;
            return this;
        }

        public CursorSourceBuilder setColumnNames(String[] columnNames) {
            this.columnNames = columnNames;
            return this;
        }

        public CursorSourceBuilder setColumnTypes(int[] columnTypes) {
            this.columnTypes = columnTypes;
            return this;
        }
    }
}
