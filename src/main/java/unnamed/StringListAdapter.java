/*
 * Shows a list of strings, one text view per row, inflating a fixed layout and recycling rows.
 * createView stores the row's TextView as the view tag, and bindView, which subclasses may
 * override, reads it back from there, so an override must keep that tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.astroplayerdarfm.R;

import java.util.ArrayList;
import java.util.List;

public class StringListAdapter extends BaseAdapter {
  private Context context;
  private int itemLayoutRes = R.layout.horizontal_list_view_simple_item;
  private List<String> items;
  private LayoutInflater inflater;

  public StringListAdapter(Context context, List<String> items) {
    this.context = context;
    // A null list is replaced by an empty one, so getCount returns 0 instead of failing.
    this.items = items != null ? items : new ArrayList<String>();

    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public void setItems(List<String> items) {
    this.items = items != null ? items : new ArrayList<String>();
    this.notifyDataSetChanged();
  }

  protected List<String> getItems() {
    // Returns the held list itself, not a copy.
    return items;
  }

  public int getCount() {
    return items.size();
  }

  public Object getItem(int position) {
    return items.get(position);
  }

  public long getItemId(int position) {
    // The position doubles as the id, so ids are not stable across setItems.
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    View ret;
    if (convertView == null)
      ret = createView(parent);
    else
      ret = convertView;

    bindView(ret, position);
    return ret;
  }

  protected View createView(ViewGroup parent) {
    View ret = inflater.inflate(itemLayoutRes, parent, false);
    if (ret == null) {
      throw new IllegalStateException("View not created");
    }
    TextView textView = (TextView) ret.findViewById(R.id.text);
    ret.setTag(textView);
    return ret;
  }

  protected void bindView(View contentView, final int position) {
    TextView textView = (TextView) contentView.getTag();
    textView.setText(items.get(position));
  }
}
