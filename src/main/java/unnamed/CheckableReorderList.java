/*
 * Shows a caller-supplied LinkedList of ScrobbleSettings as a drag-reorderable list. Each row
 * holds a check box, a label with the item's session key and a grip image. The list is changed in
 * place: a drop moves the element itself and redraws, and toggling a box writes the scrobbling
 * flag back to that row's element. Order and checked state therefore both live in that one list.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardatro.gui.components.TouchInterceptor;
import com.gardatro.gui.rss.ListCheckBox;
import com.astroplayerdarfm.R;

import java.util.LinkedList;

public class CheckableReorderList extends TouchInterceptor {
	/**
	 * Created once in the constructor and shared by every row the adapter builds, so editing one
	 * of these changes all rows.
	 */
	LinearLayout.LayoutParams boxParams;
	LinearLayout.LayoutParams textParams;
	LinearLayout.LayoutParams handleParams;
	public CheckableReorderList(Context context,
			final LinkedList<ScrobbleSettings> items) {

		super(context, null);

		boxParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		handleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		boxParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		
		handleParams.topMargin = 1;
		handleParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;	
		handleParams.bottomMargin = 5;
		
		textParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
		// Weight 1 lets the label take the width left over by the box and grip, which pushes the
		// grip to the right edge.
		textParams.weight = 1f;		
		textParams.bottomMargin = 3;

		DropListener onDrop = new DropListener() {
			public void drop(int from, int to) {
				// Remove then insert shifts the tail: with [A,B,C,D], drop(0,2) removes A to get
				// [B,C,D] and inserts it at 2, giving [B,C,A,D].
				items.add(to, items.remove(from));
				invalidateViews();
			}
		};		
		
		BaseAdapter adapter = new BaseAdapter() {

			public int getCount() {
				return items.size();
			}

			public Object getItem(int position) {
				return items.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(final int position, View cached,
					ViewGroup parent) {
				LinearLayout root = null;
				final ListCheckBox box;
				TextView label = null;
				if (cached == null) {
					root = new LinearLayout(context);
					root.setGravity(Gravity.BOTTOM);
					box = new ListCheckBox(context);
					label = new TextView(context);					
					ViewFactory.assignUniqueId(box);
					ViewFactory.assignUniqueId(label);
					ViewFactory.assignUniqueId(root);
					ImageView grip = new ImageView(context);
					grip.setId(123123123);
					grip.setImageResource(R.drawable.ic_mp_move);
					box.setLayoutParams(boxParams);					
					label.setLayoutParams(textParams);
					grip.setLayoutParams(handleParams);
					root.setGravity(Gravity.LEFT);
					// Children are added as box, label, grip, and the recycled branch finds the
					// box at child 0 and the label at child 1, so this order must stay.
					root.addView(box);							
					root.addView(label);
					root.addView(grip);					
					label.setText(items.get(position).getSessionKey());					
					box.setupComponent(items.get(position).isScrobbling(), position);								
					// Tapping the label flips the box, which then runs the checked-change listener
					// set below.
					label.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {								
							box.setChecked(!box.isChecked());
						}
					});					
				} else {				
					root = (LinearLayout)cached;
					box = (ListCheckBox)root.getChildAt(0);
					label = (TextView)root.getChildAt(1);
					// Detaches the listener bound for the row this view showed before, so a
					// checked change made while rebinding cannot reach it.
					box.setOnCheckedChangeListener(null);
					label.setText(items.get(position).getSessionKey());					
					box.setupComponent(items.get(position).isScrobbling(), position);								
				}

				box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						markChanged();
						// Takes the row index from the box itself rather than from the captured
						// position.
						int listIndex = ((ListCheckBox) buttonView).listIndex;						
						items.get(listIndex).setScrobbling(isChecked);

					}
				});				
				// Rows whose session key equals the OPTIONS string are shown disabled; every other
				// row is enabled.
				boolean isEnabled = false;
				if (!items.get(position).getSessionKey().equals(context.getString(R.string.OPTIONS)))
					isEnabled = true;
								
				// Box and label are only touched when the state differs, and always together.
				if (box.isEnabled() != isEnabled) {
					box.setEnabled(isEnabled);
					label.setEnabled(isEnabled);
				}									
				
				return root;
			}		
		};
				
		
		setAdapter(adapter);
		setDropListener(onDrop);		
	}
}
