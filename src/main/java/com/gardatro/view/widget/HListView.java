/*
 * Shows every item of a ListAdapter side by side in a horizontally scrolling row. Registering a
 * DataSetObserver makes each change to the adapter's data rebuild the row through fill(). fill()
 * also attaches the click listener to each view, and it is rerun when either the adapter or the
 * listener changes. After each rebuild the view scrolls to the right-hand end.
 */
package com.gardatro.view.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal list: one row of the adapter's views, rebuilt whenever the adapter's data changes,
 * scrolled to its end (the breadcrumb's last folder).
 */
public class HListView extends AdapterView<ListAdapter> {

    /**
     * HorizontalScrollView holds a single child, so all the item views go into this one horizontal
     * LinearLayout.
     */
    private final LinearLayout row;
    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;

    /**
     * Both a data change and an invalidation rebuild the whole row.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaches from the old adapter, so that its later changes no longer rebuild this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        // Listeners are attached only inside fill(), so the row is rebuilt to apply the new one.
        fill();
    }

    private void fill() {
        row.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // Each view is made fresh, with no convertView, because every rebuild discards all
            // previous views.
            final View view = adapter.getView(i, null, row);
            if (onItemClickListener != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item id is read from the adapter at tap time, using the position
                        // captured when the row was built.
                        onItemClickListener.onItemClick(HListView.this, view, position, adapter.getItemId(position));
                    }
                });
            }
            row.addView(view);
        }
        // Posted so that the scroll runs after layout, when the children's widths are known;
        // scrolling at once would use the old widths.
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(FOCUS_RIGHT);
            }
        });
    }
}
