/*
 * Adapts a cursor to row views and can reorder rows on screen without touching the cursor:
 * moveItem keeps a display-to-cursor index list that getView, getItem and getItemId translate
 * through, and swapCursor drops that list when new data arrives.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the cursor's columns to the row views through bindText and bindImage, which subclasses
 * override. moveItem shows a row at a new place until the next cursor arrives.
 */
public class CursorListAdapter extends SimpleCursorAdapter {

    /**
     * Display position to cursor position, after moveItem. Null while nothing is moved.
     */
    private List<Integer> order;

    public CursorListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    /**
     * Calls the superclass binding directly rather than this class's setViewText, so the default
     * does not loop back through the override below.
     */
    public void bindText(TextView v, String text) {
        super.setViewText(v, text);
    }

    public void bindImage(ImageView v, String value) {
        super.setViewImage(v, value);
    }

    @Override
    public void setViewText(TextView v, String text) {
        bindText(v, text);
    }

    @Override
    public void setViewImage(ImageView v, String value) {
        bindImage(v, value);
    }

    public void moveItem(int from, int to) {
        // The first move snapshots the identity order over the current count; a call with indices
        // out of range still creates it but changes nothing. Example: order [0,1,2,3], moveItem(0,
        // 2) removes 0 to give [1,2,3], then inserts it at 2 to give [1,2,0,3], so display row 2
        // shows cursor row 0.
        if (order == null) {
            order = new ArrayList<Integer>();
            for (int i = 0; i < getCount(); i++) {
                order.add(i);
            }
        }
        if (from != to && from >= 0 && to >= 0 && from < order.size() && to < order.size()) {
            order.add(to, order.remove(from));
            notifyDataSetChanged();
        }
    }

    private int map(int position) {
        // Positions outside the list, and every position while nothing is moved, pass through
        // unchanged.
        return order != null && position >= 0 && position < order.size() ? order.get(position) : position;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        order = null;
        return super.swapCursor(newCursor);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(map(position), convertView, parent);
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(map(position));
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(map(position));
    }
}
