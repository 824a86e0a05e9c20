/*
 * Fills the pie menu with the main options entries on a six-slot radial layout. The first entries
 * get their own slots, and any left over are grouped into one final item that opens a list dialog
 * through the activity. Picking a single item forwards its id to the active screen's activity and
 * then closes the menu activity. The builder holds no state, so parcelling writes nothing and the
 * creator just makes a fresh instance.
 */
package com.gardatro.components.menu;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardatro.MainActivity;
import com.gardatro.components.options.Options;
import com.astroplayerdarfm.R;

import java.util.Iterator;
import java.util.List;

import unnamed.ItemFactory;
import unnamed.OptionsMenus;
import unnamed.PieMenu;
import unnamed.RadialMenu;
import unnamed.SelectableItem;
import unnamed.SelectionListener;

public class MainMenuBuilder implements MenuBuilder {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		//nothing to write here
	}

	@Override
	public void fillMenu(final PieMenu pieMenu, ItemFactory itemFactory,
			final MenuActivity activity) {
		final SelectionListener<SelectableItem> listener = new SelectionListener<SelectableItem>() {
			@Override
			public void onItem(SelectableItem item) {
				MainActivity.getActiveScreen().getActivity().handleMenuItem(item.id);
				// Closing only after handleMenuItem has run means the handler runs while the menu
				// activity is still alive.
				activity.finish();
			}
			@Override
			public void onItems(List<SelectableItem> items) {
				// The grouped leftovers are shown in a dialog with this same listener, so a pick
				// there goes through onItem like a pie pick.
				activity.showMoreDialog(items, this);
			}
		};
		pieMenu.clearItems();
		// The capacity of six is five single slots plus the one grouped slot.
		RadialMenu<SelectableItem> menu = new RadialMenu<SelectableItem>(itemFactory, 6).reset();
		List<SelectableItem> entries = OptionsMenus.buildMenuEntries(activity);
		Iterator<SelectableItem> iterator = entries.iterator();
		// the first five entries go on the pie, the rest into the "more" item
		while (iterator.hasNext() && pieMenu.getItemCount() != 5) {
			SelectableItem item = iterator.next();
			// Removing each placed entry leaves only unplaced ones in entries. With eight entries,
			// three remain for the grouped item; with exactly five, the list ends up empty and no
			// grouped item is added.
			iterator.remove();
		    // The title is passed only when pie labels are enabled in Options; otherwise the slot
		    // gets a null label.
		    pieMenu.addItem(menu.addItem(item, (Options.menuMainPieViewLablesEnabled ? item.title : null), item.rank, listener));
		    menu.advance();
		}
		// The loop stops at five, so any leftover entries go into the "more" item as the sixth slot.
		if (!entries.isEmpty()) {
			pieMenu.addItem(menu.addItems(entries, (Options.menuMainPieViewLablesEnabled ? activity.getString(R.string.MORE_MENU_ELEMENTS) : null), R.drawable.more, listener));
		}
	}

	/**
	 * Nothing was written to the parcel, so nothing is read back here.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public MainMenuBuilder createFromParcel(Parcel parcel) {
			return new MainMenuBuilder();
		}

		@Override
		public MainMenuBuilder[] newArray(int i) {
			return new MainMenuBuilder[i];
		}
	};

}
