/*
 * Fills the pie menu with the entries that MenuRegistry reports as enabled, labels each slot with
 * its session key, and starts placement two slots into the ring. Choosing an entry closes the
 * menu. If experimental player mode is off, it then shows a hint toast and opens the playback
 * speed options screen. Otherwise it maps the item's subtitle to a speed action and runs that
 * action. The builder holds no state to parcel.
 */
package com.gardatro.components.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.gardatro.components.options.Options;
import com.gardatro.gui.options.playbackspeed.PlaybackSpeedOptions;
import com.astroplayerdarfm.R;

import java.util.LinkedList;
import java.util.List;

import unnamed.DialogUtils2;
import unnamed.ItemFactory;
import unnamed.MenuRegistry;
import unnamed.PieMenu;
import unnamed.RadialMenu;
import unnamed.ScrobbleSettings;
import unnamed.SelectableItem;
import unnamed.SelectionListener;
import unnamed.SpeedMenuAction;

public class PlaybackSpeedMenuBuilder implements MenuBuilder {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		//nothing to write here
	}

	@Override
	public void fillMenu(PieMenu pieMenu, ItemFactory itemFactory, final MenuActivity activity) {
		final Context context = activity.getApplicationContext();
		List<ScrobbleSettings> enabledEntries = new LinkedList<ScrobbleSettings>();
		for (ScrobbleSettings entry : MenuRegistry.enabledEntries()) {
			// Entries with keys longer than five characters are inserted at the front, so they
			// come first in reverse registry order. Registry order A(long), B(short), C(long)
			// becomes C, A, B.
			if (entry.getSessionKey().length() > 5) {
				enabledEntries.add(0, entry);
			}
			else {
				enabledEntries.add(entry);
			}
		}
		final SelectionListener<ScrobbleSettings> listener = new SelectionListener<ScrobbleSettings>() {
			@Override
			public void onItem(ScrobbleSettings item) {
				// The menu activity is finished before the action runs, so the action does not
				// depend on the menu screen.
				activity.finish();
				SpeedMenuAction action = createSpeedAction(context, (SelectableItem) item);
				if (!Options.useExperimentalPlayerMode) {
					showSpeedHint(context);
				}
				else if (action != null){
					action.execute();
				}
			}

			@Override
			public void onItems(List<ScrobbleSettings> items) {
			}
		};
		pieMenu.clearItems();
		int count = enabledEntries.size();
		// Each enabled entry gets its own slot, with the ring sized to exactly the entry count.
		RadialMenu<ScrobbleSettings> menu = new RadialMenu<ScrobbleSettings>(itemFactory, count).reset();
		// Advancing twice before the loop shifts the first entry two slots around the ring.
		menu.advance().advance();
		for (ScrobbleSettings item : enabledEntries) {
		    pieMenu.addItem(menu.addItem(item, item.getSessionKey(), listener));
		    menu.advance();
		}
	}

	private void showSpeedHint(final Context context) {
		DialogUtils2.postToast(R.string.PLAYBACK_SPEED_HINT, context);
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
		// context rather than from an activity.
		context.startActivity(new Intent(context, PlaybackSpeedOptions.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	private SpeedMenuAction createSpeedAction(Context context,
			SelectableItem item) {
		SpeedMenuAction action = null;
		// Only scrobbling items map to an action. Each subtitle key below selects one SpeedOption,
		// and the first match wins.
		if (item.isScrobbling()) {
			if (item.subtitle.equals("MENU_SET_600")) {
				action = new SpeedMenuAction(SpeedMenuAction.SpeedOption.SPEED_200, context);
			}
			else if (item.subtitle.equals("MENU_SET_500")) {
				action = new SpeedMenuAction(SpeedMenuAction.SpeedOption.SPEED_175, context);
			}
			else if (item.subtitle.equals("MENU_SET_400")) {
				action = new SpeedMenuAction(SpeedMenuAction.SpeedOption.SPEED_150, context);
			}
			else if (item.subtitle.equals("MENU_SET_300")) {
				action = new SpeedMenuAction(SpeedMenuAction.SpeedOption.SPEED_140, context);
			}
			else if (item.subtitle.equals("MENU_SET_250")) {
				action = new SpeedMenuAction(SpeedMenuAction.SpeedOption.SPEED_130, context);
			}
			else if (item.subtitle.equals("MENU_SET_200")) {
				action = new SpeedMenuAction(SpeedMenuAction.SpeedOption.SPEED_120, context);
			}
			else if (item.subtitle.equals("MENU_SET_175")) {
				action = new SpeedMenuAction(SpeedMenuAction.SpeedOption.SPEED_110, context);
			}
			else if (item.subtitle.equals("MENU_SET_150")) {
				action = new SpeedMenuAction(SpeedMenuAction.SpeedOption.SPEED_090, context);
			}
			else if (item.subtitle.equals("MENU_SET_135")) {
				action = new SpeedMenuAction(SpeedMenuAction.SpeedOption.SPEED_080, context);
			}
			else if (item.subtitle.equals("MENU_SET_NORMAL")) {
				action = new SpeedMenuAction(SpeedMenuAction.SpeedOption.SPEED_NORMAL, context);
			}
			else if (item.subtitle.equals("MENU_SET_FASTER")) {
				action = new SpeedMenuAction(SpeedMenuAction.SpeedOption.SPEED_FASTER, context);
			}
			else if (item.subtitle.equals("MENU_SET_SLOWER")) {
				action = new SpeedMenuAction(SpeedMenuAction.SpeedOption.SPEED_SLOWER, context);
			}
			else if (item.subtitle.equals("MENU_SPEED_OPTIONS")) {
				action = new SpeedMenuAction(SpeedMenuAction.SpeedOption.SPEED_OPTIONS, context);
			}
		}
		return action;
	}

	/**
	 * Each unparcelled instance is new and empty, matching the empty writeToParcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public PlaybackSpeedMenuBuilder createFromParcel(Parcel parcel) {
			return new PlaybackSpeedMenuBuilder();
		}

		@Override
		public PlaybackSpeedMenuBuilder[] newArray(int i) {
			return new PlaybackSpeedMenuBuilder[i];
		}
	};

}
