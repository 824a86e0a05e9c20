/*
 * Shows the four media-library tabs as a draggable list of check box rows, with their order and
 * checked states taken from bit fields of Options.mediaLibraryVisibility. The adapter returns the
 * row objects themselves as item views. A drop moves a row within tabList, redraws the list and
 * notifies the optional DropListener. tabList is the only record of the current arrangement, and
 * callers read it back through getTabList.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gardatro.components.options.Options;
import com.gardatro.gui.components.TouchInterceptor;
import com.astroplayerdarfm.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Encapsulates the {@code CheckableTabRow} objects, connecting these drag events
 * with the list items rearrangement
 */
public class TabOrderList extends TouchInterceptor{

	List<CheckableTabRow> tabList;
	
	public CheckableTabRow allTab;
	public CheckableTabRow userTab;
	public CheckableTabRow folderTab;
	public CheckableTabRow androidTab;
	
	private TabOrderList.DropListener dropListener;
	
	public List<CheckableTabRow> getTabList() {
		return tabList;
	}

	/**
	 * Listens for drop events
	 */
	public interface DropListener{
		void onDropped();
	}
	
	public TabOrderList(Context context) {
		super(context, null);
		
		CheckableTabRow[] checkTab = new CheckableTabRow[4];
		// Bits 10-11, 8-9, 6-7 and 4-5 give each tab's array slot, and bits 3 down to 0 give its
		// checked state. For example, 0x1BF puts all, user, folder and android at slots 0, 1, 2
		// and 3, all checked. The four slot fields must differ, otherwise a row is overwritten and
		// a slot stays null.
		checkTab[((Options.mediaLibraryVisibility & 0xc00) >> 10)] = allTab = new CheckableTabRow(getContext(), " " + context.getString(R.string.ML_ALL_TAB_NAME), (Options.mediaLibraryVisibility & 0x8) > 0);
		checkTab[((Options.mediaLibraryVisibility & 0x300) >> 8)] = userTab = new CheckableTabRow(getContext(), " " + context.getString(R.string.ML_USER_TAB_NAME), (Options.mediaLibraryVisibility & 0x4) > 0);
		checkTab[((Options.mediaLibraryVisibility & 0xc0) >> 6)] = folderTab = new CheckableTabRow(getContext(), " " + context.getString(R.string.ML_FOLDER_TAB_NAME), (Options.mediaLibraryVisibility & 0x2) > 0);
		checkTab[((Options.mediaLibraryVisibility & 0x30) >> 4)] = androidTab = new CheckableTabRow(getContext(), " " + context.getString(R.string.ML_ANDROID_TAB_NAME), (Options.mediaLibraryVisibility & 0x1) > 0);

		tabList = new ArrayList<CheckableTabRow>(4);
		tabList.addAll(Arrays.asList(checkTab));
		
		TouchInterceptor.DropCallback dropCallback=  new TouchInterceptor.DropCallback() {
			public void drop(int src, int target) {
				// Removes, then inserts at the target: for [A,B,C,D], drop(0,2) gives [B,C,A,D].
				tabList.add(target, tabList.remove(src));
				invalidateViews();
				
				if (dropListener != null)
					dropListener.onDropped();
			}
		};

		BaseAdapter tabAdapter = new BaseAdapter(){
			public int getCount() {
				return tabList.size();
			}

			public Object getItem(int position) {
				return tabList.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				return tabList.get(position);
			}
		};

		setAdapter(tabAdapter);
		setDropListener(dropCallback);
	}

	public void setOnDrop(DropListener dropListener){
		this.dropListener = dropListener;
	}
}
