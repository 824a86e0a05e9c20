/*
 * Holds two shared static menu lists, the playlist menu and the playback speed menu. Their order
 * and per-entry flags are kept as text: subtitle,flag pairs separated by semicolons. loadMenus
 * rebuilds each list from code and then reapplies the saved order from Options, and serializeOrder
 * writes the same format back. enabledEntries walks a snapshot of the playback speed list and
 * yields only selectable items whose flag is on. Both lists are mutable public fields, so every
 * reader sees the last build and reorder.
 */
package unnamed;

import android.content.Context;
import android.view.Menu;

import com.gardatro.Strings;
import com.gardatro.components.options.Options;
import com.astroplayerdarfm.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class MenuRegistry {
	public static final LinkedList<ScrobbleSettings> playlistMenuItems = new LinkedList<ScrobbleSettings>();
	public static final LinkedList<ScrobbleSettings> playbackSpeedMenuItems = new LinkedList<ScrobbleSettings>();
		
	public static void loadMenus(Context context) {				
		// Build must come first, because applyOrder finds entries by subtitle in the freshly built
		// list; a blank saved string leaves that list untouched.
		buildPlaylistMenu(context);
		MenuRegistry.applyOrder(Options.menuPlaylistOrder, MenuRegistry.playlistMenuItems);
		
		buildPlaybackSpeedMenu(context);
		MenuRegistry.applyOrder(Options.menuPlaybackSpeedOrder, MenuRegistry.playbackSpeedMenuItems);
	}
	private static Iterator<SelectableItem> createEnabledEntryIterator() {
		// Snapshot taken when the iterator is made: later rebuilds of the shared list do not
		// change which entries this walk visits, though flag changes on the shared items still
		// show.
		LinkedList<ScrobbleSettings> inputthis = new LinkedList<ScrobbleSettings>(MenuRegistry.playbackSpeedMenuItems);
		
		return new Iterator() {
			int index = 0;
			SelectableItem lookahead = null;
			SelectableItem lastReturned = null;

			@Override
			public Object next() {
				return advance();
			}
			
			// Scans forward from index and leaves index just past the item it returns, so each
			// call consumes one match.
			private SelectableItem findNext() {
				SelectableItem ret = null;
				
				while (index < inputthis.size()) {
					ScrobbleSettings item = inputthis.get(index++);
					
					if (item instanceof SelectableItem == false)
						continue;
					
					SelectableItem ritem = (SelectableItem)item;
					if (ritem.isScrobbling()) {
						ret = ritem;
						break;
						
					}					
				}
				
				return ret;
			}

			@Override
			public boolean hasNext() {
				boolean ret = false;
				// Each hasNext call fetches a new match and overwrites the pending one, so calls
				// must alternate hasNext then next, as a for-each loop does; calling hasNext twice
				// passes over an entry.
				lookahead = findNext();
				ret = lookahead != null;
				return ret;
			}

			public SelectableItem advance() {
				// next throws unless a hasNext call has found an item since the previous next.
				if (lookahead == null)
					throw new NoSuchElementException();

				lastReturned = lookahead;
				lookahead = null;
				return lastReturned;
			}

			@Override
			public void remove() {
				// Does not take the item out of any list; it clears the selected field of the item
				// next last returned.
				boolean result = false;				
				((SelectableItem)lastReturned).selected = result;
			}
		};
	}

	public static Iterable<SelectableItem> enabledEntries() {
		return new Iterable<SelectableItem>() {
			@Override
			public Iterator<SelectableItem> iterator() {
				return createEnabledEntryIterator();
			}
		};
	}
	
	public static void applyOrder(String serializedOrder, LinkedList<ScrobbleSettings> menuItems) {
		// A blank string leaves the list in its built order with its built flags.
		if (StringUtils.isBlank(serializedOrder))
			return;
		
		// Example: with entries A, B, C and the string "C,1;A,0;", C moves first with its flag on,
		// A follows with it off, and B keeps its flag after them; Java's split drops the trailing
		// empty piece.
		String[] splittedEntries = serializedOrder.split(";");
		ArrayList<Integer> processedIndices = new ArrayList<Integer>();
		LinkedList<ScrobbleSettings> newMenuItems =
				new LinkedList<ScrobbleSettings>();
		
		for (int i = 0; i < splittedEntries.length; i++) {
			String[] splittedProperties = splittedEntries[i].split(",");
			// A piece without a comma throws ArrayIndexOutOfBoundsException and a non-numeric flag
			// throws NumberFormatException; only the flag 1 turns an entry on.
			String subtitle = splittedProperties[0];
			int index = Integer.parseInt(splittedProperties[1]);
			int menuItemIndex = indexOfEntry(subtitle, menuItems);
			// Subtitles not present in the list are ignored, so stale saved entries drop out.
			if (menuItemIndex >= 0) {
				menuItems.get(menuItemIndex).setScrobbling(index == 1);
				newMenuItems.add(menuItems.get(menuItemIndex));
				processedIndices.add(menuItemIndex);
			}			
		}
		
		// Entries the string did not mention go at the end, keeping their relative order and
		// current flags.
		for (int i = 0; i < menuItems.size(); i++) {
			if (processedIndices.contains(i) == false) {
				newMenuItems.add(menuItems.get(i));
			}
		}
		
		// Cleared and refilled rather than replaced, so every holder of this list object sees the
		// new order.
		menuItems.clear();
		menuItems.addAll(newMenuItems);
	}

	public static int indexOfEntry(String id, LinkedList<ScrobbleSettings> menuItems) {
		int index = -1;
		
		for (ScrobbleSettings settings : menuItems) {
			// Counted before the type check, so the result is the element's position among all
			// entries and can be used with get.
			index++;
			if (settings instanceof SelectableItem == false)
				continue;
			
			if (settings == null)
				continue;
			
			if (((SelectableItem)settings).subtitle.equals(id))
				return index;
		}
		
		return -1;
	}

	public static String serializeOrder(LinkedList<ScrobbleSettings> menuItems) {
		// Writes each selectable item followed by a semicolon and skips other entries; applyOrder
		// reads this format back.
		int size = menuItems.size();
		StringBuilder serializedOrder = new StringBuilder();
				
		for (int i = 0; i < size; i++) {
			ScrobbleSettings currentScrobbleSettings = menuItems.get(i);
			
			if (currentScrobbleSettings instanceof SelectableItem == false)
				continue;
			
			SelectableItem currentItem = (SelectableItem)currentScrobbleSettings;
			
			int selected = currentItem.isScrobbling() ? 1 : 0;
			
			
			serializedOrder.append(currentItem.subtitle)
				.append(',')
				.append(selected)				
				.append(';');
		}

		return serializedOrder.toString();
	}
	
	public static void buildPlaylistMenu(Context context) {
		// Cleared first so repeated loads rebuild the list rather than append to it.
		MenuRegistry.playlistMenuItems.clear();
		MenuRegistry.playlistMenuItems.add(
				new SelectableItem(context.getString(R.string.SEARCH), 
						Menu.FIRST + 37, 
						true, 
						-1, 
						0, 
						"MENU_SEARCH"));

		MenuRegistry.playlistMenuItems.add(
		    new SelectableItem(context.getString(R.string.ADD_TO_QUEUE), 
		    			Menu.FIRST + 38, 
		    			true, 
		    			-1, 
		    			1, 
		    			"MENU_ADD_TO_QUEUE"));

		MenuRegistry.playlistMenuItems.add(
				new SelectableItem(context.getString(R.string.SORT), 
						Menu.FIRST + 39 , 
						true, 
						-1, 
						2, 
						"MENU_SORT")); 

		MenuRegistry.playlistMenuItems.add(
				new SelectableItem(context.getString(R.string.RESCAN_TRACK_TAGS), 
						Menu.FIRST + 40, 
						true, 
						-1, 
						3, 
						"MENU_RESCAN_TRACK_TAGS"));
		
		// Running counter for the fifth argument. When AppConfig.isDarVersion is true the three
		// guarded entries are skipped without leaving gaps, so the delete-from-playlist entry gets
		// 4; otherwise add-to-another-playlist takes 4 and that entry gets 5.
		int startIndex = 4;
		
		if (!AppConfig.isDarVersion())
		{
			MenuRegistry.playlistMenuItems.add(
					new SelectableItem(context.getString(R.string.ADD_TO_ANOTHER_PLAYLIST), 
							Menu.FIRST + 41, //id 
							false, 
							-1,
							startIndex++, 
							"MENU_ADD_TO_ANOTHER_PLAYLIST"));			
		}	
		
		MenuRegistry.playlistMenuItems.add(
				new SelectableItem(context.getString(R.string.DELETE_FROM_PLAYLIST), 
						Menu.FIRST + 42, 
						true, 
						-1, 
						startIndex++, 
						"MENU_DELETE_FROM_PLAYLIST"));

		MenuRegistry.playlistMenuItems.add(
				new SelectableItem(context.getString(R.string.SET_RINGTONE_AS), 
						Menu.FIRST+43,
						true,
						-1,
						startIndex++,
						"MENU_SET_RINGTONE"));

		MenuRegistry.playlistMenuItems.add(
				new SelectableItem(context.getString(R.string.DELETE_FROM_SDCARD), 
						Menu.FIRST + 44, 
						true, 
						-1, 
						startIndex++, 
						"MENU_DELETE_FROM_SDCARD"));		

		if (!AppConfig.isDarVersion()
				)
		{
			MenuRegistry.playlistMenuItems.add(
					new SelectableItem(context.getString(R.string.EXCLUDE_FOLDER_FROM_PLAYLIST), 
							Menu.FIRST+45, 
							true, 
							-1, 
							startIndex++,
							"MENU_EXCLUDE_FROM_PLAYLIST"));
		}	
		
		MenuRegistry.playlistMenuItems.add(
				new SelectableItem(Strings.getResource(context.getString(R.string.ACTIVATE_CUSTOM_BUTTONS)), 
						Menu.FIRST + 46, 
						true, 
						-1, 
						startIndex++, 
						"MENU_ACTIVATE_BUTTONS"));
		

		MenuRegistry.playlistMenuItems.add(
				new SelectableItem(context.getString(R.string.ACTION_SAVE_BOOKMARK), 
						Menu.FIRST + 1, 
						true, 
						-1, 
						startIndex++, 
						"MENU_SAVE_BOOKMARK"));

		MenuRegistry.playlistMenuItems.add(
				new SelectableItem(context.getString(R.string.MENU_GALLERY), 
						Menu.FIRST + 34, 
						true, 
						-1, 
						startIndex++, 
						"MENU_OPEN_GALLERY"));
		
		if (!AppConfig.isDarVersion()) {
			MenuRegistry.playlistMenuItems.add(
					new SelectableItem(Strings.getResource(context.getString(R.string.ACTION_EDIT_TAGS)), 
							Menu.FIRST + 60, 
							true, 
							-1, 
							startIndex++, 
							"MENU_EDIT_TAGS"));
		}
		
		MenuRegistry.playlistMenuItems.add(
				new SelectableItem(context.getString(R.string.SET_RATING), 
						Menu.FIRST + 36, 
						true, 
						-1, 
						startIndex++, 
						"MENU_RATING"));
	}
	
	public static void buildPlaybackSpeedMenu(Context context) {
		// Fixed labels with fifth arguments 0 to 12 in add order; applyOrder may later reorder
		// these and reset their flags.
		MenuRegistry.playbackSpeedMenuItems.clear();

		MenuRegistry.playbackSpeedMenuItems.add(
				new SelectableItem(
						"2.00x" , 
						Menu.FIRST + 58, 
						false, 
						-1, 
						0, 
						"MENU_SET_600"));

		MenuRegistry.playbackSpeedMenuItems.add(
				new SelectableItem(
						"1.75x",
						Menu.FIRST + 57, 
						false, 
						-1, 
						1, 
						"MENU_SET_500"));

		MenuRegistry.playbackSpeedMenuItems.add(
				new SelectableItem(
						"1.50x", 
						Menu.FIRST + 56, 
						false, 
						-1, 
						2, 
						"MENU_SET_400"));

		MenuRegistry.playbackSpeedMenuItems.add(
				new SelectableItem("1.40x",
						Menu.FIRST + 55, 
						false, 
						-1, 
						3, 
						"MENU_SET_300"));
		
		MenuRegistry.playbackSpeedMenuItems.add(
				new SelectableItem("1.30x", 
						Menu.FIRST + 54, 
						true, 
						-1, 
						4, 
						"MENU_SET_250"));
		
		MenuRegistry.playbackSpeedMenuItems.add(
				new SelectableItem("1.20x", 
						Menu.FIRST + 53, 
						true, 
						-1, 
						5, 
						"MENU_SET_200"));

		MenuRegistry.playbackSpeedMenuItems.add(
				new SelectableItem("1.10x",
						Menu.FIRST + 52, 
						true, 
						-1, 
						6, 
						"MENU_SET_175"));

		MenuRegistry.playbackSpeedMenuItems.add(
				new SelectableItem("0.90x", 
						Menu.FIRST + 51, 
						true, 
						-1, 
						7, 
						"MENU_SET_150"));

		MenuRegistry.playbackSpeedMenuItems.add(
				new SelectableItem("0.80x",
						Menu.FIRST + 50, 
						false, 
						-1, 
						8, 
						"MENU_SET_135"));

		MenuRegistry.playbackSpeedMenuItems.add(
				new SelectableItem(context.getString(R.string.PLAYBACK_SPEED_NORMAL),
						Menu.FIRST + 47, 
						true, 
						-1, 
						9, 
						"MENU_SET_NORMAL"));

		MenuRegistry.playbackSpeedMenuItems.add(
				new SelectableItem(context.getString(R.string.PLAYBACK_SPEED_FASTER),
						Menu.FIRST + 48, 
						false, 
						-1, 
						10, 
						"MENU_SET_FASTER"));

		MenuRegistry.playbackSpeedMenuItems.add(
				new SelectableItem(context.getString(R.string.PLAYBACK_SPEED_SLOWER), 
						Menu.FIRST + 49, 
						false, 
						-1, 
						11,
						"MENU_SET_SLOWER"));
		

		MenuRegistry.playbackSpeedMenuItems.add(
				new SelectableItem(context.getString(R.string.PLAYBACK_SPEED_OPTIONS), 
						Menu.FIRST + 59, 
						true, 
						-1, 
						12,
						"MENU_SPEED_OPTIONS"));
	}
}
