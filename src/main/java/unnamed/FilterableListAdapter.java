/*
 * Base list adapter whose subclasses fill items, and optionally originalItems, in loadItems.
 * filter reloads the data and keeps the entries whose toString contains the query, ignoring case.
 * loadItems first runs from this constructor, before any subclass field initializers.
 */
package unnamed;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public abstract class FilterableListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items = new ArrayList<T>();
    protected List<T> originalItems = new ArrayList<T>();
    private ListView listView;

    public FilterableListAdapter(final Context context, final ListView listView) {
        this.context = context;
        this.listView = listView;
        loadItems();
    }

    public abstract void loadItems();

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(final int index) {
        return index;
    }

    /**
     * Resets items and reloads them. When originalItems is non-empty, entry i is tested in
     * originalItems but taken from items, so the two lists must line up by index. An empty query
     * keeps every non-null entry. Afterwards originalItems is cleared and the adapter is set on
     * the list view again.
     */
    public void filter(final CharSequence cs) {
        items = new ArrayList<T>();
        loadItems();
        List<T> filteredItems = new ArrayList<T>();
        if (originalItems != null && originalItems.size() > 0) {
            for (int i = 0; i < originalItems.size(); i++) {
                if (originalItems.get(i) != null) {
                    T item = originalItems.get(i);
                    if (item != null) {
                        if (item.toString().toLowerCase().contains(cs.toString().toLowerCase())) {
                            filteredItems.add(items.get(i));
                        }
                    }
                }
            }
        } else {
            for (T item : items) {
                if (item != null && item.toString() != null) {
                    if (item.toString().toLowerCase().contains(cs.toString().toLowerCase())) {
                        filteredItems.add(item);
                    }
                }
            }
        }

        items = filteredItems;
        if (originalItems != null) {
            originalItems.clear();
        }
        listView.setAdapter(this);
        notifyDataSetChanged();
    }
}
