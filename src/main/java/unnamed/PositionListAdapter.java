/*
 * Read-only ListAdapter over a list of SelectableItem rows. Each row shows an icon from the item's
 * rank and text from getSessionKey. Observer registration is ignored, so changes to the list are
 * never announced; the list view must be refreshed by its owner.
 */
package unnamed;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.astroplayerdarfm.R;

import java.util.List;

public class PositionListAdapter implements ListAdapter {

	private Context context;

	private List<SelectableItem> items;

	public PositionListAdapter(Context context, List<SelectableItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Nothing.
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Nothing.
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The id field of each item serves as the row id. hasStableIds below claims these ids stay
		// the same for an item.
		return items.get(index).id;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int index, View reusableView, ViewGroup parentGroup) {
		SelectableItem item = items.get(index);
		View view = reusableView;
		// A recycled row is reused as it is, so the icon, padding, text and gravity are all set
		// again for each item.
		if (reusableView == null) {
			view = View.inflate(context, R.layout.position_item_row, null);
		}
		ImageView image = (ImageView)view.findViewById(R.id.positionItemIcon);
		// rank is passed straight in as a drawable resource id.
		image.setImageResource(item.rank);
		image.setPadding(0, 0, 10, 0);
		TextView textView = (TextView)view.findViewById(R.id.positionIemText);
		textView.setText(item.getSessionKey());
		textView.setGravity(Gravity.LEFT);
		return view;
	}

	@Override
	public int getItemViewType(int position) {
		// IGNORE_ITEM_VIEW_TYPE asks the list not to recycle these rows, so getView usually
		// inflates a new row.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}
}
