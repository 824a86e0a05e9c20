/*
 * Adds the app's action bar and overflow items to an Android Menu, each through addMenuItem, which
 * sets the id, title, optional icon and show-as-action mode. Which items appear, and where,
 * depends on the flags passed in; for example, a custom theme adds a share item and moves some
 * items into overflow. buildMenuEntries makes a list of SelectableItem objects with the same
 * titles, ids and icons as addEditingMenuItems, in the same order.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;

import com.astroplayerdarfm.R;

import java.util.ArrayList;
import java.util.List;

public class OptionsMenus {

	public static MenuItem addMainMenuItems(Context context, Menu menu, boolean hasCustomTheme) {

		// Share item with a ShareActionProvider attached through MenuItemCompat, shown only under
		// a custom theme; its id is the raw 87 rather than an offset from Menu.FIRST.
		if (hasCustomTheme)
		{
			ShareActionProvider sap =
					new ShareActionProvider(context);

			MenuItemCompat.setActionProvider(addMenuItem(menu, R.string.SHARE, 87, -1,
					MenuItem.SHOW_AS_ACTION_ALWAYS)
					,sap);

		}

		// Kept and returned, so the caller gets a handle to this item after the menu is built.
		MenuItem updateAll = addMenuItem(menu, R.string.UPDATE_ALL, Menu.FIRST+82,
		android.R.drawable.ic_popup_sync,
				MenuItem.SHOW_AS_ACTION_ALWAYS);

		// Skip-all appears only without a custom theme, and playback speed only with one.
		if (!hasCustomTheme)
			addMenuItem(menu, R.string.SKIP_ALL, Menu.FIRST+84, -1,
					MenuItem.SHOW_AS_ACTION_IF_ROOM);

		if (hasCustomTheme)
		{
			addMenuItem(menu, R.string.PLAYBACK_SPEED, Menu.FIRST+12, -1,
					MenuItem.SHOW_AS_ACTION_NEVER);
		}

		addMenuItem(menu, R.string.SLEEP_TIMER, Menu.FIRST+9,
				R.drawable.ic_action_bar_clock,
				MenuItem.SHOW_AS_ACTION_NEVER);
		
		addMenuItem(menu, R.string.OPTIONS, Menu.FIRST+83,
		android.R.drawable.ic_menu_preferences,
		MenuItem.SHOW_AS_ACTION_NEVER);					
		
		addMenuItem(menu, R.string.LOGOUT, Menu.FIRST+85,-1,
				MenuItem.SHOW_AS_ACTION_NEVER);

		return updateAll;
	}

	public static MenuItem addUpdateMediaFilesItem(Menu menu)
	{
		return addMenuItem(menu, R.string.UPDATE_MEDIA_FILES, Menu.FIRST + 62,
				R.drawable.ic_action_refresh,
				MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	public static void addRemoveBookmarksItem(Menu menu)
	{		
		addMenuItem(menu, R.string.REMOVE_ALL_BOOKMARKS, Menu.FIRST+80,
				R.drawable.ic_action_discard,
				MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	public static void addSecondaryMenuItems(Menu menu, boolean isPodcastEditor)
	{
		addMenuItem(menu,R.string.BOOKMARKS_HISTORY, Menu.FIRST, R.drawable.ic_action_bookmark, MenuItem.SHOW_AS_ACTION_NEVER);
		addMenuItem(menu, R.string.PLAYBACK_SPEED, Menu.FIRST + 12, R.drawable.ic_action_bar_fast, MenuItem.SHOW_AS_ACTION_NEVER);
		addMenuItem(menu,R.string.SEND_FEEDBACK, Menu.FIRST + 31, -1, MenuItem.SHOW_AS_ACTION_NEVER);
		addMenuItem(menu,R.string.BACKUP_AND_RESTORE, Menu.FIRST + 32, R.drawable.ic_menu_backup, MenuItem.SHOW_AS_ACTION_NEVER);

		if (!isPodcastEditor) {
			// Menu.FIRST is 1, so this id is 0; the podcast editor gets a separate options entry
			// with id Menu.FIRST+65 instead.
			addMenuItem(menu,R.string.OPTIONS, Menu.FIRST-1,R.drawable.ic_action_settings,MenuItem.SHOW_AS_ACTION_NEVER);
		} else {
			addMenuItem(menu,R.string.PODCASTS_OPTIONS_DESCRIPTION, Menu.FIRST+65,R.drawable.ic_action_settings,MenuItem.SHOW_AS_ACTION_NEVER);
		}

		addMenuItem(menu,R.string.ABOUT, Menu.FIRST+6, R.drawable.ic_action_about,MenuItem.SHOW_AS_ACTION_NEVER);
		addMenuItem(menu,R.string.QUIT, Menu.FIRST+7,R.drawable.ic_menu_quit,MenuItem.SHOW_AS_ACTION_NEVER);

	}

	public static void addEditingMenuItems(Menu menu, boolean hasCustomTheme)
	{
		addMenuItem(menu,R.string.TOGGLE_EDITING_BUTTONS_AND_ACTIONS_MODE,Menu.FIRST + 33, android.R.drawable.ic_menu_close_clear_cancel,MenuItem.SHOW_AS_ACTION_NEVER);
		// Without a custom theme, playback speed and bookmarks history are always shown in the
		// action bar; with one, they go to overflow.
		addMenuItem(menu,R.string.PLAYBACK_SPEED, Menu.FIRST+12, R.drawable.ic_action_bar_fast,hasCustomTheme ? MenuItem.SHOW_AS_ACTION_NEVER : MenuItem.SHOW_AS_ACTION_ALWAYS);
		addMenuItem(menu,R.string.BOOKMARKS_HISTORY,Menu.FIRST, R.drawable.list_bookmarks,hasCustomTheme ? MenuItem.SHOW_AS_ACTION_NEVER : MenuItem.SHOW_AS_ACTION_ALWAYS);				
		addMenuItem(menu,R.string.SELECT_VIEW,Menu.FIRST + 15,R.drawable.ic_action_show,MenuItem.SHOW_AS_ACTION_NEVER);
		addMenuItem(menu,R.string.EDIT_VOLUME, Menu.FIRST+35,R.drawable.ic_sound_controll,MenuItem.SHOW_AS_ACTION_NEVER);			
		addMenuItem(menu,R.string.EQUALIZER,Menu.FIRST + 16, R.drawable.ic_menu_equalizer,MenuItem.SHOW_AS_ACTION_NEVER);
		addMenuItem(menu,R.string.SLEEP_TIMER, Menu.FIRST+9,R.drawable.ic_action_bar_clock,MenuItem.SHOW_AS_ACTION_NEVER);
		addMenuItem(menu,R.string.OPTIONS, Menu.FIRST-1,R.drawable.ic_action_settings,MenuItem.SHOW_AS_ACTION_NEVER);		
	}

	public static List<SelectableItem> buildMenuEntries(Context context)
	{
		// Initial capacity of 10 covers the eight entries added below.
		List<SelectableItem> menuItems = new ArrayList<SelectableItem>(10);
		addEntry(menuItems, context, R.string.TOGGLE_EDITING_BUTTONS_AND_ACTIONS_MODE, 
				Menu.FIRST + 33, //id
				android.R.drawable.ic_menu_close_clear_cancel);
		addEntry(menuItems, context, R.string.PLAYBACK_SPEED, 
				Menu.FIRST+12, //id
				R.drawable.ic_action_bar_fast);
		addEntry(menuItems, context, R.string.BOOKMARKS_HISTORY, 
				Menu.FIRST, //id
				R.drawable.list_bookmarks);
		addEntry(menuItems, context, R.string.SELECT_VIEW, 
				Menu.FIRST + 15, //id
				R.drawable.ic_action_show);
		addEntry(menuItems, context, R.string.EDIT_VOLUME, 
				Menu.FIRST+35, //id
				R.drawable.ic_sound_controll);
		addEntry(menuItems, context, R.string.EQUALIZER, 
				Menu.FIRST+16, //id
				R.drawable.ic_menu_equalizer);
		addEntry(menuItems, context, R.string.SLEEP_TIMER, 
				Menu.FIRST+9, //id
				R.drawable.ic_action_bar_clock);
		addEntry(menuItems, context, R.string.OPTIONS, 
				Menu.FIRST-1, //id
				R.drawable.ic_action_settings);	
		return menuItems;
	}

	/**
	 * An icon of -1 means no icon; any other value is treated as a drawable resource id.
	 */
	public static MenuItem addMenuItem(Menu menu,
			int menuTitleId,
			int id,
			int icon,
			int showAsAction)
	{
		// Group and order are both Menu.NONE, so items keep the order in which they are added.
		MenuItem ret = menu.add(Menu.NONE, id, Menu.NONE, menuTitleId);

		if (icon != -1)
			ret.setIcon(icon);

		MenuItemCompat.setShowAsAction(ret, showAsAction);
		return ret;
	}
		private static void addEntry(List<SelectableItem> menuItems,
				Context context,
				int titleId,
				int id,
				int icon) {
			// The list size before adding becomes the position, so entries get 0, 1, 2 and so on
			// in call order; every entry gets the same final string argument.
			int order = menuItems.size();
			menuItems.add(new SelectableItem(context.getString(titleId),
					id,
					true,
					icon,
					order,
					"DEPRECATED"));
		}
}
