/*
 * Base list screen for the bookmark types a subclass supplies. It builds a SQL query that joins
 * bookmarks, media and playlists and prefixes several columns with marker tags, then decodes those
 * markers in beforeSetViewText and beforeSetViewImage to format each view. Clicking a row opens
 * the bookmark. The options menu deletes the subclass's selected bookmarks after confirmation and
 * restarts loader 0. The contextual action mode offers rename and delete through
 * BookmarkActionFactory. Subclasses supply the bookmark types, the selected ids and the delete
 * prompt.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatro.AstroPlayerApplication;
import com.gardatro.playlists.entries.Playlist;
import com.astroplayerdarfm.R;

import java.util.Collection;

public abstract class BookmarkListFragment extends 
		BaseListFragment implements AdapterView.OnItemLongClickListener {

	/**
	 * Each entry is a column alias produced by getQuery, listed in the same order as the matching
	 * view ids in viewIds; both arrays hold eight entries.
	 */
	private final String [] cursorColumns = new String[]{
		"CUSTOM_NAME", 
		"TITLE",
		"POSITION", 
		"DATE", 
		"PLAYLIST_ID",
		"cover_art",
		
		"cover_art_abbreviation",
		"bookmarkTypeCoverArt"};
	private final int [] viewIds = new int[]{R.id.bookmarkCustomName,
			R.id.bookmarkTitle, R.id.bookmarkPosition, R.id.bookmarkDate, R.id.playlistName, R.id.icon, R.id.icon_abbreviation, R.id.bookmark_type_label};
	
	/**
	 * Marker strings that getQuery concatenates into column values. beforeSetViewText and
	 * beforeSetViewImage search for them to decide how a value is decoded, and playlistInfoTag
	 * separates the name, type and id inside the cover-art columns.
	 */
	private final String artistTag = ":Artist:";
	private final String titleTag = ":Title:";
	private final String dateTag = ":Date:";
	private final String positionTag = ":Position:";
	private final String playlistIdTag = ":Playlistid:";
	private final String playlistInfoTag = ":PlaylistInfoDelimiter:";
	
	
	@Override
	protected CursorSource getAdapterParams() {
		return buildAdapterParams();
	}

	/**
	 * Chains three builders, each wrapping the previous one, passing the column aliases, view ids,
	 * item layout, the application's image loader and a background colour; build() is called only
	 * on the outermost RangeSource builder.
	 */
	protected RangeSource buildAdapterParams() {
		CursorSource.CursorSourceBuilder cursorSourceBuilder = new CursorSource.CursorSourceBuilder().
			setColumnNames(cursorColumns).
			setColumnTypes(viewIds).
			setCount(R.layout.bookmark_list_item);
		
		SelectionSource.SelectionSourceBuilder selectionSourceBuilder = new SelectionSource.SelectionSourceBuilder().
			setBase(cursorSourceBuilder).
			setSelectionStart(R.id.icon).
			setSortOrder(((AstroPlayerApplication)getActivity().getApplication()).
						 getImageLoader());
		
		RangeSource rangeSource = new RangeSource.RangeSourceBuilder().
			setSource(selectionSourceBuilder).
			setColumns(new int[]{R.id.icon_abbreviation, R.id.icon}).
			setPageIndex(R.id.checkBoxLayout).
			setPageSize(R.id.checked_icon).
			setLastRow(getResources().getColor(R.color.very_dark_gray)).
			build();
		
		return rangeSource;
	}

	@Override
	protected String getQuery() {
		// Lists only rows whose media is visible or whose playlist is a USER playlist, further
		// limited to the subclass's bookmark types.
		final String editBookmarkListWhereClause = " WHERE (T_BOOKMARK.MEDIA_ID=T_MEDIA.ID) AND (T_BOOKMARK.PLAYLIST_ID=T_PLAYLIST.ID)" +
	" AND ((T_MEDIA.VISIBLE=1)" +
	" OR (T_PLAYLIST.TYPE=\"" + PlaylistFactory.PlaylistType.USER + "\")) AND (" + buildTypeFilter() + ")";
		// Values carry marker prefixes so beforeSetViewText can tell columns apart: DATE becomes
		// ':Date:<millis>', POSITION ':Position:<ms>', PLAYLIST_ID ':Playlistid:<id>' and TITLE
		// 'customName:Artist:artist:Title:title'. Both cover-art aliases hold
		// 'coverArt:name:PlaylistInfoDelimiter:type:PlaylistInfoDelimiter:id'. T_BOOKMARK.ID is
		// aliased to _id, the column name the rename and delete actions receive.
		String query = "SELECT MEDIA_ID, (':Date:'||DATE) AS DATE, (':Position:'||POSITION) AS POSITION, CUSTOM_NAME, (T_BOOKMARK.TYPE) AS bookmarkTypeCoverArt, (CUSTOM_NAME||':Artist:'||ARTIST||':Title:'||TITLE) AS TITLE, " +
				"FILENAME, ("
				+ "T_PLAYLIST.COVER_ART || \":\" || "
				+ "T_PLAYLIST.NAME || \":PlaylistInfoDelimiter:\" || "
				+ "T_PLAYLIST.TYPE || \":PlaylistInfoDelimiter:\" || "
				+ "T_PLAYLIST.ID) AS cover_art, " +
				"(T_PLAYLIST.COVER_ART || \":\" || "
				+ "T_PLAYLIST.NAME || \":PlaylistInfoDelimiter:\" || "
				+ "T_PLAYLIST.TYPE || \":PlaylistInfoDelimiter:\" || "
				+ "T_PLAYLIST.ID) AS cover_art_abbreviation, " +
				"T_BOOKMARK.ID _id, (':Playlistid:'||PLAYLIST_ID) AS PLAYLIST_ID FROM " +
				"T_BOOKMARK, T_MEDIA, T_PLAYLIST" + editBookmarkListWhereClause
				+ " ORDER BY DATE DESC";
		return query;
	}

	/**
	 * Joins the types with ' or ' and drops the leading ' or' via substring(3), so types AUTO and
	 * HISTORY give ' T_BOOKMARK.TYPE="AUTO" or T_BOOKMARK.TYPE="HISTORY"'. getBookmarkTypes must
	 * return at least one type, because substring(3) on an empty string throws
	 * StringIndexOutOfBoundsException.
	 */
	private String buildTypeFilter() {
		String filter = "";
		for(String type : getBookmarkTypes()) {
			filter = filter + " or T_BOOKMARK.TYPE=\"" + type + "\"";
		}
		return filter.substring(3);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setOnItemLongClickListener(this);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt only while the fragment is attached, and it is cleared first so
		// earlier items are not kept next to the remove-bookmarks item.
		if (getActivity() != null) {
			menu.clear();
			OptionsMenus.addRemoveBookmarksItem(menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result = false;
		switch (menuItem.getItemId()) {
			case 81: // remove bookmarks item
				// An empty list shows a toast instead of the confirmation dialog; either way the
				// item counts as handled.
				if(getAdapter().getCount() == 0) {
					Toast.makeText(getActivity(), R.string.NOTHING_TO_DELETE,
							Toast.LENGTH_SHORT).show();
				} else {
		            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(getDeleteMessageId()).
					setPositiveButton(R.string.YES,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Deletes the ids the subclass reports as selected, then restarts
								// loader 0 with this fragment as callbacks so the query runs again
								// without the removed rows.
								BookmarkDao.deleteByTypes(getSelectedIds());
								getActivity().getSupportLoaderManager().restartLoader(0, null, BookmarkListFragment.this);
							}
					}).
					setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					}).show();
                }
				result = true;
				break;
		}
		return result;
	}
	
	/**
	 * BookmarkManager.openBookmark handles playback and finishing the activity; afterwards the
	 * playlist view is opened only if the fragment arguments set navigateToCurrentlyPlaying.
	 */
	private void openBookmark(Activity activity, long id) {
		BookmarkManager.openBookmark(activity, id);
		if(getArguments() != null && getArguments().getBoolean("navigateToCurrentlyPlaying")) {
			ActivityNavigator.openPlaylistView(activity.getApplicationContext());
		}
	}
	
	@Override
	public int getIdOfContextMenu() {
		return R.menu.bookmark_cab;
	}
	
	@Override
	public ActionFactory getContextActionFactory() {
		return new BookmarkActionFactory();
	}
	
	@Override
	protected void performListItemClick(ListView listView, View view,
			int position, long id) {
		openBookmark(getActivity(), id);
	}
	
	public class BookmarkActionFactory implements ActionFactory {

		@Override
		public Action2 getAction(int id) {
			Action2 result;
			FragmentActivity activity = getActivity();
			switch (id) {
				case R.id.renameBookmarkAction:
					result = new SetBookmarkNameAction(id, getAdapter().getCursor(), activity, "_id");
					break;
				case R.id.deleteAction:
					result = new DeleteBookmarkAction(id, getAdapter().getCursor(), activity, "_id");
					break;
				default:
					throw new UnsupportedOperationException("Action with id = " + id + " is not supported");
			}
			return result;
		}
	}
	
	@Override
	public String beforeSetViewText(TextView view, String value) {
		String data = "";
		if(TextUtils.isEmpty(value)) {
			if (view != null) {
				view.setVisibility(View.GONE);
			}
			return value;
		} else if (value.contains(artistTag) && value.contains(titleTag)) {
			final String keyword = value.substring(0, value.indexOf(artistTag));
			final String artist = value.substring(value.indexOf(artistTag) + artistTag.length(), value.indexOf(titleTag));
			final String title = value.substring(value.indexOf(titleTag) + titleTag.length());
			
		    // The custom-name prefix only chooses the style: with a custom name the text is bold
		    // at size 14, without one it is normal at size 18. For example,
		    // 'Intro:Artist:Band:Title:Song' yields 'Band - Song' in bold, and an empty artist
		    // leaves just the title.
		    if (TextUtils.isEmpty(keyword)) {
				if (view != null) {
					view.setTypeface(null, Typeface.NORMAL);
					view.setTextSize(18);
				}
			} else {
				if (view != null) {
					view.setTypeface(null, Typeface.BOLD);
					view.setTextSize(14);
				}
			}
		    
		    String title2 = "";
		    if (!TextUtils.isEmpty(artist)) {
		    	title2 = artist + " - ";
		    }
		    data = title2 + title;
		} else if (value.contains(dateTag)) {
			final String date = value.substring(value.indexOf(dateTag) + dateTag.length());
			// The date is in epoch milliseconds; parseLong throws NumberFormatException if the
			// suffix is not a number.
			data = StringUtils.formatDate(Long.parseLong(date));
		} else if (value.contains(positionTag)) {
			final String position = value.substring(value.indexOf(positionTag) + positionTag.length());
			// Position is stored in milliseconds and formatted in whole seconds, so
			// ':Position:125400' passes 125 to TimeFormatter.
			data = TimeFormatter.format(Integer.parseInt(position)/1000);
		} else if (value.contains(playlistIdTag)) {
			final String playlistId = value.replace(playlistIdTag, "");
			// Shows the playlist's display name rather than its numeric id.
			Playlist playlist = PlaylistDao.getPlaylist2(Long.parseLong(playlistId));
			data = playlist.getDisplayName(getActivity());
		} else {
			data = value;
		}
		// The encoding fix-up runs on every decoded value before the view-specific handling below.
		data = MediaUtils.fixEncoding(data);
		
		if(view != null) {
			view.setVisibility(View.VISIBLE);
			// The abbreviation view stays invisible unless the playlist has no cover art; then it
			// shows the uppercased first letter of a playlist name. The text before the first
			// colon is taken as the cover art, so the parsing depends on the exact cover-art
			// format from getQuery.
			if (view.getId() == R.id.icon_abbreviation) {
				view.setVisibility(View.INVISIBLE);
				if (data.contains(":")) {
					String coverArt = data.substring(0, data.indexOf(":"));
					data = data.substring(data.indexOf(":") + ":".length());
					final String playlistNameTemp = data.substring(0, data.indexOf(playlistInfoTag));
					data = data.substring(data.indexOf(playlistInfoTag) + playlistInfoTag.length());
					final String playlistTypeTemp = data.substring(0, data.indexOf(playlistInfoTag));
					data = data.substring(data.indexOf(playlistInfoTag) + playlistInfoTag.length());
					Playlist playlist = PlaylistDao.getPlaylist2(Long.parseLong(data));
					String playlistName = playlist.getDisplayName(getActivity());
					// A display name containing a double quote keeps only the text after the first
					// quote.
					if (playlistName.contains("\"")) {
						playlistName = playlistName.substring(playlistName.indexOf("\"") + 1);
					}
					if(StringUtils.isEmpty(coverArt)) { //we have no image and must display icon_abbreviation text view
						view.setVisibility(View.VISIBLE);
						// USER and ALL playlists take the letter from the stored name, and other
						// types from the display name. For example,
						// ':Rock:PlaylistInfoDelimiter:USER:PlaylistInfoDelimiter:7' shows 'R'.
						if (PlaylistFactory.PlaylistType.USER.toString().equals(playlistTypeTemp) || PlaylistFactory.PlaylistType.ALL.toString().equals(playlistTypeTemp)) {
							data = playlistNameTemp.substring(0, 1).toUpperCase();
						} else {
							data = playlistName.substring(0, 1).toUpperCase();
						}
					}
				}
			}
		}
		return data;
	}
	
	@Override
	public String beforeSetViewImage(ImageView view, String value) {
		String imagePath = value;
		if (view.getId() == R.id.icon) {
			final int backGroundColor = getResources().getColor(R.color.very_dark_gray);
			view.setBackgroundColor(backGroundColor);
		    if (StringUtils.isEmpty(value)) {
		    	imagePath = "";
		    } else if(value.contains(":")) {
		    	String playlistName = value.substring(value.indexOf(":") + ":".length());
				String playlistNameTemp = playlistName.substring(0, playlistName.indexOf(playlistInfoTag));
				playlistName = playlistName.substring(playlistName.indexOf(playlistInfoTag) + playlistInfoTag.length());
				String playlistTypeTemp = playlistName.substring(0, playlistName.indexOf(playlistInfoTag));
				playlistName = playlistName.substring(playlistName.indexOf(playlistInfoTag) + playlistInfoTag.length());
				Playlist playlist = PlaylistDao.getPlaylist2(Long.parseLong(playlistName));
				String playlistNameTemp2 = playlist.getDisplayName(getActivity());
				
				imagePath = value.substring(0, value.indexOf(":"));
		    	if (StringUtils.isEmpty(imagePath)) {
					// background colour derived from the playlist name hash
					String hexColor = !PlaylistFactory.PlaylistType.USER.toString().equals(playlistTypeTemp)
							&& !PlaylistFactory.PlaylistType.ALL.toString().equals(playlistTypeTemp)
							? String.format("#%06X", (0xFFFFFF & playlistNameTemp2.hashCode()))
							: String.format("#%06X", (0xFFFFFF & playlistNameTemp.hashCode()));
					// The hex string holds the low 24 bits of the name's hashCode, so a hashCode
					// of 0x12ABCDEF gives '#ABCDEF'; parseColor reads six hex digits as an opaque
					// colour. USER and ALL playlists hash the stored name, and other types hash
					// the display name.
					final int backGroundColor2 = Color.parseColor(hexColor);
					view.setBackgroundColor(backGroundColor2);
					// With no cover art, a fixed numeric string is returned in place of the empty
					// path.
					imagePath = "2131558411";
		    	}
		    }
		} else if (view.getId() == R.id.bookmark_type_label) {
			if (StringUtils.isEmpty(value)) {
				imagePath = "";
			} else if (value.equals("AUTO")) {
				imagePath = "2130837719";
			} else if (value.equals("HISTORY")) {
				imagePath = "2130837758";
			} else if (value.equals("STANDARD")) {
				imagePath = "2130837720";
			}
		}
		return imagePath;
	}
	
	/**
	 * Ids of the bookmarks to remove when the remove-bookmarks option is confirmed; they are
	 * passed to BookmarkDao.deleteByTypes.
	 */
	protected abstract Collection<String> getSelectedIds();
	
	/**
	 * String resource id of the confirmation prompt shown before deletion.
	 */
	protected abstract int getDeleteMessageId();

	/**
	 * Bookmark type values for the query's TYPE filter; the collection must not be empty (see
	 * buildTypeFilter).
	 */
	protected abstract Collection<String> getBookmarkTypes();

	@Override
	public boolean onPrepareActionMode(ActionModeHandle mode, Menu menu) {
		// Rename is shown only when exactly one row is selected.
		int checkedCount = getAdapter().getSelectedPositions().length;
		MenuItem renameAction = menu.findItem(R.id.renameBookmarkAction);
		if(renameAction != null) {
			renameAction.setVisible(checkedCount == 1);
		}
		return true;
	}
}
