/*
 * Shows every known action as a row in a filterable list, with its localized name, the button it
 * is bound to and one label per skin that maps the action to a button. The adapter fills its lists
 * from ActionContainer and builds the per-skin labels lazily through SkinCatalog. It keeps those
 * labels in cachedLabels, so later rows for the same action reuse the same TextViews and move them
 * between row containers. The search bar handed to attachSearchBar is placed along the bottom of
 * the parent layout.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatro.actions.Action;
import com.gardatro.actions.ActionContainer;
import com.gardatro.actions.ActionProcessor;
import com.astroplayerdarfm.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionListView extends FilterableListView {
	
	private Context context;
	
	private LayoutInflater inflater;
	
	/**
	 * Per-skin labels for each action name, built on first display and reused afterwards; a
	 * TextView can sit in only one row container at a time.
	 */
	private Map<String, List<TextView>> cachedLabels;
	
	public ActionListView(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		cachedLabels = new HashMap<String, List<TextView>>();
		setAdapter(new ActionAdapter(context, this));
	}
	
	@Override
	protected void attachSearchBar(LinearLayout searchBar) {
		// Full width and only as tall as its content, anchored to the bottom edge.
		FrameLayout.LayoutParams searchBarLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		searchBarLayoutParams.gravity = Gravity.BOTTOM;
		getParentLayout().addView(searchBar, searchBarLayoutParams);
	}
	
	public class ActionAdapter extends FilterableListAdapter<String> {
		
		public ActionAdapter(Context context, ListView listView) {
			super(context, listView);
		}
		
		@Override
		public void loadItems() {
			// Both lists are rebuilt from ActionContainer.allActionNames in the same order, so
			// index i of originalItems holds the localized text of the raw name at index i of
			// items; items, not originalItems, is what rows and SkinCatalog.loadSkins receive.
			if(!items.isEmpty()){
				items.clear();
			}
			if(!originalItems.isEmpty()){
				originalItems.clear();
			}
			for (String name : ActionContainer.allActionNames) {
				originalItems.add(Action.getLocalizedString(name, ActionListView.this.context));
				items.add(name);
			}
			SkinCatalog.loadSkins(items);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public Object getItem(int pos) {
			// Returns the raw action name, not the localized text.
			return items.get(pos);
		}
		
		@Override
		public long getItemId(int pos) {
			return pos;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Recycled rows are reused as they are; only a new row inflates actionkey_row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.actionkey_row, parent, false);
			}
			
			if(items != null && position < items.size()){
				if (position < items.size()) {
					String actionString = items.get(position);
					String actionName = Action.getLocalizedString(actionString, ActionListView.this.context);
					
					// The binding text is looked up by the raw action name; an unbound action
					// shows the NO_CONTROL string instead.
					String boundTo = ActionProcessor.buttonActionNames.get(actionString);
					if (boundTo == null)
						boundTo = ActionListView.this.context.getString(R.string.NO_CONTROL);
					String boundToString = "button = " + boundTo;
					
					TextView actionNameLabel = (TextView) convertView.findViewById(R.id.actionName);
					TextView boundToLabel = (TextView) convertView.findViewById(R.id.actionButton);
					//--Set the values
					actionNameLabel.setText(actionName);
					boundToLabel.setText(boundToString);
					// A failure while attaching skin labels is logged, so the row still shows the
					// name and binding set above.
					try{
					bindSkins(convertView, actionString);
					} catch (IllegalStateException ise) {
						ExceptionLogger.logException(ise);
					}
				}
			} else {
				// A position past the end of items yields an empty placeholder View instead of a
				// row.
				convertView = new View(ActionListView.this.context);
			}
			
		
			return convertView;
		}
		
		private void bindSkins(View convertView, String action) {
			// Actions with no skin strings leave the skins container as it is.
			if (SkinCatalog.getSkinStrings(action) != null) {
				List<TextView> buttonLabels;
				if (cachedLabels.containsKey(action)) {
					buttonLabels = cachedLabels.get(action);
				} else {
					buttonLabels = buildButtonLabels(action);
					cachedLabels.put(action, buttonLabels);
				}
				LinearLayout skinsContainer = (LinearLayout) convertView.findViewById(R.id.actionSkinsContainer);
				// Cached labels may still sit in another row's container, so each is detached from
				// its current parent before it is added here.
				skinsContainer.removeAllViews();
				for (View label : buttonLabels) {
					if (label.getParent() instanceof ViewGroup) {
						((ViewGroup) label.getParent()).removeView(label);
					}
					skinsContainer.addView(label);
				}
			}
		}
		
		/**
		 * Builds one label per skin in SkinCatalog.getSkinNames() that has a string for the
		 * action, e.g. skin "Dark" with string "Play" gives "button (dark) = Play"; the current
		 * skin, compared case-insensitively, is coloured yellow. Because bindSkins caches the
		 * result, the colour reflects the skin that was current when the labels were first built.
		 */
		private List<TextView> buildButtonLabels(String actionString) {
			List<TextView> buttonLabels = new ArrayList<TextView>();
			
			HashMap<Object, String> skinStrings = SkinCatalog.getSkinStrings(actionString);
			String tempSkinLabel;
			for (String skinName : SkinCatalog.getSkinNames()) {
				tempSkinLabel = skinStrings.get(skinName);
				if (tempSkinLabel != null) {
					TextView infoLabel = ViewFactory.createTextViewWithText(ActionListView.this.context, "button (" + skinName.toLowerCase() + ") = " + tempSkinLabel);
					String currentSkinName = SkinCatalog.getCurrentSkin();
					if (skinName.toLowerCase().equals(currentSkinName.toLowerCase())) {
						infoLabel.setTextColor(Color.YELLOW);
					}
					buttonLabels.add(infoLabel);
				}
			}
			// Labels are ordered by their full text through StringUtils.compareNullable; the casts
			// in compare hold because the list contains only TextViews.
			Collections.sort(buttonLabels, new Comparator<Object>() {
				@Override
				public int compare(Object o1, Object o2) {
					return compareByText((TextView) o1, (TextView) o2);
				}
				
				public int compareByText(TextView label1, TextView label2) {
					return StringUtils.compareNullable(label1.getText().toString(), label2.getText().toString());
				}
			});
			
			return buttonLabels;
		}
	}
}
