/*
 * Lists the direct child folders and media files of a current folder from the T_FILEBROWSER and
 * T_MEDIA tables, with a breadcrumb header, playback and a contextual action bar. The row query is
 * built from currentFolder, showAllFolders and the search filter, and each row packs visibility
 * into its display columns, which the view hooks split apart again. Opening a folder, going up,
 * picking a breadcrumb or changing the base folder all end in openFolder, which restarts loader 0
 * so the query is rebuilt. The folder state is saved in instance state and re-checked against
 * settings on resume.
 */
package unnamed;

import android.support.v4.view.MenuItemCompat;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatro.AstroPlayerApplication;
import com.gardatro.components.options.Options;
import com.gardatro.gui.mediabrowser.MediaBrowserTabActivity;
import com.gardatro.playlists.entries.FolderPlaylist;
import com.gardatro.playlists.entries.Playlist;
import com.gardatro.view.widget.HListView;
import com.astroplayerdarfm.R;

import unnamed.CursorSource.CursorSourceBuilder;
import unnamed.PathBreadcrumbAdapter.PathSelectedListener;
import unnamed.FavoritesHelper.PlaylistCategory;
import unnamed.PlaylistFactory.PlaylistType;
import unnamed.PropertyStore.StoreKey;
import unnamed.RangeSource.RangeSourceBuilder;
import unnamed.SelectionSource.SelectionSourceBuilder;
import unnamed.VisibilityAction.Visibility;

import java.io.File;
import java.util.List;
import java.util.Set;

public class FileBrowserFragment extends BaseTrackListFragment implements View.OnClickListener,
		AdapterView.OnItemLongClickListener, ActionModeHandle.OverflowClickListener, ItemActionListener,
		PathSelectedListener {

	/**
	 * Cursor columns bound to the list item views, paired index by index with itemViewIds: name to
	 * R.id.name, cover_art to R.id.icon and trackIds to R.id.playing.
	 */
	private static final String[] columnNames = new String[] { "name", "cover_art", "trackIds" };

	public static final int[] itemViewIds = new int[] { R.id.name, R.id.icon, R.id.playing };

	/**
	 * Path whose direct children are listed; it is kept ending in "/" so that the LIKE prefix in
	 * the queries matches only entries inside it.
	 */
	private String currentFolder;

	/**
	 * Home folder for this screen; refreshFolderSettings compares it with a freshly computed value
	 * to notice when the setting has changed.
	 */
	private String baseFolder;

	/**
	 * Stays null on SDK 8 and below, because that header layout has no path list.
	 */
	private HListView pathListView;

	private PathBreadcrumbAdapter pathAdapter;

	/**
	 * Last filter passed to buildQuery, kept so that getSelectedId rebuilds the same row set that
	 * is on screen.
	 */
	private String filterText2;

	/**
	 * Whether hidden rows are listed as well; it is persisted under "showAllFolders1" and defaults
	 * to true.
	 */
	private boolean showAllFolders;

	@Override
	protected CursorSource getAdapterParams() {
		return isSelectedPlaylistPlaying();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("currentFolder", currentFolder);
		outState.putString("baseFolder", baseFolder);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String computedBaseFolder = computeBaseFolder();
		// The current folder has to be restored before the base folder: when there is no saved
		// state, the first restore consumes the "currentFolder" intent extra, so the base folder
		// then falls back to the computed default.
		currentFolder = restoreCurrentFolder(savedInstanceState, computedBaseFolder);
		baseFolder = restoreBaseFolder(savedInstanceState, computedBaseFolder);
		showAllFolders = registerScanReceiver();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// init path list adapter and add path header view
		pathAdapter = new PathBreadcrumbAdapter(getActivity(), StorageUtil.splitPathSegments(currentFolder));
		pathAdapter.setPathListener(this);
		getListView().addHeaderView(createPathHeader());

		// inflate items header view
		final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		final View itemsHeaderView = inflater.inflate(R.layout.file_browser_items_header, null);
		itemsHeaderView.findViewById(R.id.button).setOnClickListener(this);

		// Any adapter already set is cleared before the second header is added, so the header is
		// attached while the list has no adapter.
		if (getListView().getAdapter() != null) {
			setListAdapter(null);
		}

		// add items list header row view
		getListView().addHeaderView(itemsHeaderView);

		// The superclass call comes last, after both headers are in place.
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The folder is reloaded only inside MediaBrowserTabActivity, and only when the visibility
		// setting or the home folder changed while the screen was paused.
		if (isMediaBrowserActivity() && refreshFolderSettings()) {
			openFolder(currentFolder);
		}
	}

	@Override
	public void selectCurrentlyPlaying() {
		final Cursor idCursor = getSelectedId();
		try {
			if (idCursor != null && idCursor.moveToFirst()) {
				// listItemPositions is a 1-based row count, so one is subtracted and the header
				// rows are added. For example, rows holding 2, 1 and 1 tracks give running totals
				// of 2, 3 and 4. With playlist position 3, the first row whose total exceeds 3 is
				// the third row, so the selection is 3 - 1 + 2 headers = 4.
				long index = idCursor.getInt(idCursor.getColumnIndex("listItemPositions"));
				getListView().setSelection((int) index - 1 + getListView().getHeaderViewsCount());
			}
		} finally {
			DbUtils.closeCursor(idCursor);
		}
	}

	private Cursor getSelectedId() {
		return (Cursor) DatabaseManager.peekInstance().execute(new DatabaseTask() {

			@Override
			public Object run(SQLiteDatabase database) {
				return queryTrackPositions(database);
			}

			// Rebuilds the visible rows, giving folders their visible-media count and giving each
			// media row 1. For each row it computes two running values over rows with sort_name up
			// to its own: the sum of tracks and the row count. It keeps only the rows whose
			// running track sum exceeds the player's playlist position.
			public Cursor queryTrackPositions(SQLiteDatabase database) {

				final String folderListQuery = buildFolderSimpleQuery("T_FILEBROWSER", "\b", "NAME", "FOLDER_NAME",
						buildMediaCountSubquery(), filterText2)
						+ " UNION ALL "
						+ buildFolderSimpleQuery("T_MEDIA", "\t", "NAME", "FILENAME", "1 ", filterText2)
						+ " ORDER BY sort_name ASC";

				final String trackPositionSubCursor = "SELECT (SELECT sum(trackIds"
						+ ") FROM (" + folderListQuery + ") AS inner_list_view WHERE inner_list_view.sort_name <= list_view.sort_name) AS "
						+ "trackPositions, " + "(SELECT count(trackIds"
						+ ") FROM (" + folderListQuery + ") AS inner_list_view WHERE inner_list_view.sort_name <= list_view.sort_name) AS "
						+ "listItemPositions FROM (" + folderListQuery
						+ ") AS list_view WHERE trackPositions > "
						+ PlayerServiceClient.getPlaylistPosition();

				return database.rawQuery(trackPositionSubCursor, null);
			}
		}, true);
	}

	/**
	 * Reads the persisted show-all-folders flag; a missing value counts as true.
	 */
	protected boolean registerScanReceiver() {
		final PropertyStore propertyStore = new PropertyStore(getActivity(), StoreKey.FILE_LIST_FRAGMENT);
		boolean result = Boolean.parseBoolean(propertyStore.getProperty("showAllFolders1", "true"));
		return result;
	}

	private void saveShowAllFolders(final boolean visible) {
		final PropertyStore propertyStore = new PropertyStore(getActivity(), StoreKey.FILE_LIST_FRAGMENT);
		propertyStore.setProperty("showAllFolders1", Boolean.toString(visible));
		propertyStore.save();
	}

	/**
	 * Reloads the persisted visibility flag and recomputes the home folder. If the home folder
	 * changed, both folders are reset to it, or to the intent's "currentFolder" extra if that
	 * extra is still present and valid. The method returns true when either value changed.
	 */
	private boolean refreshFolderSettings() {
		boolean result = false;
		final boolean oldShowAllFolders = showAllFolders;
		showAllFolders = registerScanReceiver();
		result = (oldShowAllFolders != showAllFolders);

		final String computedBaseFolder = computeBaseFolder();
		final boolean homeFolderChanged = !computedBaseFolder.equals(baseFolder);

		if (homeFolderChanged) {
			baseFolder = restoreCurrentFolder(null, computedBaseFolder);
			currentFolder = baseFolder;
		}
		return result || homeFolderChanged;
	}

	private String computeBaseFolder() {
		final String computedBaseFolder;
		// The home token selects the deepest folder shared by all visible folders. Any other
		// setting uses Options.mediaFolder with a trailing slash.
		if (StorageUtil.getMediaFolder(getActivity()).equals("ASTROPLAYER.STORAGE.ROOT.HOME")) {
			computedBaseFolder = findStorageRoot();
		} else {
			computedBaseFolder = Options.mediaFolder + "/";
		}
		return computedBaseFolder;
	}

	private String findStorageRoot() {
		String result;
		final String[] folders = FolderVisibilityDAO.getVisibleFolderNames();
		if (folders != null) {
			// The common prefix of plain strings can stop inside a name, so the result is cut back
			// to its last "/". For example, "/x/Music" and "/x/Movies" share "/x/M", which becomes
			// "/x/".
			result = StringUtils.commonPrefix(removeSubfolders(folders));
			if (!result.endsWith("/")) {
				result = result.substring(0, result.lastIndexOf("/")) + "/";
			}
		} else {
			result = "/";
		}
		return result;
	}

	/**
	 * Compares each entry only with the one that follows it, and drops the entry when the next one
	 * lies beneath it. So the input needs to be sorted for nested folders to sit next to each
	 * other. For example, ["/a", "/a/b", "/c"] gives ["/a/b", "/c"]. The last entry is never
	 * compared as the current one, so it is always kept.
	 */
	public static String[] removeSubfolders(String[] folders) {
		boolean remove[] = new boolean[folders.length];
		// the last folder is always kept
		int keptCount = 1;
		for (int i = 0; i < folders.length - 1; i++) {
			String current = folders[i];
			String next = folders[i + 1];

			if (next.startsWith(current + "/")) {
				remove[i] = true;
			} else {
				keptCount++;
			}
		}

		String[] result = new String[keptCount];
		int j = 0;
		for (int i = 0; i < remove.length; i++) {
			if (!remove[i]) {
				result[j++] = folders[i];
			}
		}

		return result;
	}

	private View createPathHeader() {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View result;
		// SDK 8 and below use a layout without the horizontal path list; only the up button is
		// wired there.
		if (Build.VERSION.SDK_INT > 8) {
			result = inflater.inflate(R.layout.file_list_header, null);
		} else {
			result = inflater.inflate(R.layout.file_list_header_v8, null);
		}

		if (result != null) {
			if (Build.VERSION.SDK_INT > 8) {
				pathListView = (HListView) result.findViewById(R.id.path_list);
			}
			result.findViewById(R.id.up_button).setOnClickListener(this);
		}

		pathAdapter.setItems(getPathList());
		if (pathListView != null) {
			pathListView.setAdapter(pathAdapter);
		}

		return result;
	}

	private String restoreCurrentFolder(Bundle savedInstanceState, String defaultValue) {
		return restoreFolder(savedInstanceState, defaultValue, "currentFolder");
	}

	private String restoreBaseFolder(Bundle savedInstanceState, String defaultValue) {
		return restoreFolder(savedInstanceState, defaultValue, "baseFolder");
	}

	/**
	 * Saved state takes priority. A saved path that is missing or no longer a valid folder falls
	 * back to the default instead of trying the intent. Without saved state, the intent extra is
	 * read and then removed, so it applies only once.
	 */
	private String restoreFolder(Bundle savedInstanceState, String defaultValue, String property) {
		String result = defaultValue;
		if (savedInstanceState != null) {
			String folderPath = savedInstanceState.getString(property);
			if (isValidFolder(folderPath)) {
				result = folderPath;
			}
		} else {
			String folderPath = getActivity().getIntent().getStringExtra("currentFolder");
			getActivity().getIntent().removeExtra("currentFolder");
			if (folderPath != null && isValidFolder(folderPath)) {
				result = folderPath;
			}
		}
		return result;
	}

	private boolean isValidFolder(String path) {
		if (path != null) {
			File file = new File(path);
			// The home token is accepted without any filesystem check; any other path must be an
			// existing directory.
			return StorageUtil.isHomeToken(path) || (file.exists() && file.isDirectory());
		}
		return false;
	}

	private List<String> getPathList() {
		return StorageUtil.splitPathSegments(currentFolder);
	}

	@Override
	protected String buildQuery(String filterText) {
		// The filter is stored for selectCurrentlyPlaying. Folders are unioned with media, and the
		// "\b" prefix sorts before the "\t" prefix, so folders list ahead of files under the same
		// ascending sort_name.
		this.filterText2 = filterText;
		String query = buildFolderListQuery("T_FILEBROWSER", "ID", "folder", "\b", "NAME",
				"FOLDER_NAME", buildTrackIdsSubquery(), "VISIBLE", filterText);
		query += " UNION ALL "
				+ buildFolderListQuery("T_MEDIA", "ID", "media", "\t", "NAME",
						"FILENAME", "T_MEDIA.ID", "VISIBLE", filterText);

		query += " ORDER BY sort_name ASC";
		return query;
	}

	/**
	 * Assembles the list adapter's configuration: column-to-view mapping, the row layout, the
	 * application's image loader, the checkbox views and a transparent colour.
	 */
	protected RangeSource isSelectedPlaylistPlaying() {
		CursorSourceBuilder sourceBuilder = new CursorSourceBuilder().setColumnNames(columnNames)
				.setColumnTypes(itemViewIds).setCount(R.layout.file_browser_list_item);

		final SelectionSourceBuilder selectionSourceBuilder = new SelectionSourceBuilder().setBase(sourceBuilder)
				.setSortOrder(((AstroPlayerApplication) getActivity().getApplication()).getImageLoader())
				.setSelectionStart(R.id.icon);

		return new RangeSourceBuilder().setSource(selectionSourceBuilder).setPageIndex(R.id.checkBoxLayout)
				.setPageSize(R.id.checked_icon).setColumns(new int[] { R.id.icon })
				.setLastRow(getResources().getColor(android.R.color.transparent)).build();
	}

	// doubles quote characters so the value stays inside its SQL string literal
	private static String escapeSqlString(String value) {
		return value.replace("\"", "\"\"");
	}

	private String buildFolderListQuery(String table, String id, String type, String prefix, String name,
			String column, String postColumn, String visibleColumn, String filter) {
		// The name column packs path and visibility as "path:visible", and cover_art packs type
		// and visibility as "type:visible". The LIKE pair keeps only direct children: with
		// currentFolder "/m/", "/m/a" matches but "/m/a/b" is excluded by the "%/%" pattern.
		String query = "SELECT (" + table + "." + column + " || \":\" || " + table + "." + visibleColumn + ") "
				+ "name, " + table + "." + column + " path, ("
				+ postColumn + ") trackIds, " + "(\"" + type + "\" || \":\" || " + table + "."
				+ visibleColumn + ") cover_art, \"" + type + "\" "
				+ "file_type, (\"" + prefix + "\" || lower(" + table + "." + name + ")) "
				+ "sort_name, " + table + "." + visibleColumn + " visible, " + table + "."
				+ id + " _id FROM " + table + " WHERE (path"
				+ " LIKE \"" + escapeSqlString(currentFolder) + "%\") " + "AND NOT(path LIKE \""
				+ escapeSqlString(currentFolder) + "%/%\")";

		if (!showAllFolders) {
			query += " AND (visible=1)";
		} else {
			query += " AND ((visible=1) OR (visible=0))";
		}
		if (filter != null) {
			// The filter is lowercased and matched anywhere in sort_name, which already holds the
			// lowercased name.
			query += " AND (sort_name LIKE \"%" + escapeSqlString(filter.toLowerCase()) + "%\")";
		}

		return query;
	}

	/**
	 * Gives a folder row the comma-joined IDs of all visible media under it at any depth; media
	 * rows use their own ID instead.
	 */
	private String buildTrackIdsSubquery() {
		return "SELECT  group_concat(T_MEDIA.ID) "
				+ "FROM T_MEDIA " + "WHERE ((T_MEDIA.FILENAME LIKE T_FILEBROWSER."
				+ "FOLDER_NAME || \"/%\") AND (T_MEDIA.VISIBLE=1))";
	}

	private String buildFolderSimpleQuery(String table, String prefix, String nameColumn, String filenameColumn, String trackIdsColumn,
			String filter) {
		String query = "SELECT " + table + "." + filenameColumn + " path, (" + trackIdsColumn + ") "
				+ "trackIds, " + "(\"" + prefix + "\" || lower(" + table + "." + nameColumn + ")) "
				+ "sort_name FROM " + table + " WHERE (path LIKE \""
				+ escapeSqlString(currentFolder) + "%\") " + "AND NOT(path LIKE \"" + escapeSqlString(currentFolder)
				+ "%/%\")";

		if (!showAllFolders) {
			query += " AND (visible=1)";
		} else {
			query += " AND ((visible=1) OR (visible=0))";
		}
		if (filter != null) {
			query += " AND (sort_name LIKE \"%" + escapeSqlString(filter.toLowerCase()) + "%\")";
		}

		return query;
	}

	private String buildMediaCountSubquery() {
		return "SELECT  count(T_MEDIA.ID) "
				+ "FROM T_MEDIA " + "WHERE ((T_MEDIA.FILENAME LIKE T_FILEBROWSER."
				+ "FOLDER_NAME || \"/%\") AND (T_MEDIA.VISIBLE=1))";
	}

	@Override
	protected Set<Long> extractTrackIds(Cursor result) {
		// For folder rows this is the comma-joined ID list; for media rows it is a single ID.
		return parseTrackIds(result.getString(result.getColumnIndex("trackIds")));
	}

	@Override
	protected PlaylistType getPlaylistType() {
		return PlaylistType.FOLDER;
	}

	@Override
	public String beforeSetViewImage(ImageView view, String value) {
		switch (view.getId()) {
		case R.id.icon:
			String result;
			if (StringUtils.isEmpty(value)) {
				result = "" + isSelectedPlaylistPlaying().getDefaultImageId();
			} else {
				// The value is split at its first colon into type and visibility. Each combination
				// of media or folder with visibility "1" or any other value maps to one of four
				// fixed strings. An empty value or an unknown type uses the adapter's default
				// image.
				final String visibility = value.substring(value.indexOf(":") + 1);
				final String itemType = value.substring(0, value.indexOf(":"));
				if (itemType.equals("media")) {
					if (visibility.equals("1")) {
						result = "2130837766";
					} else {
						result = "2130837767";
					}
				} else if (itemType.equals("folder")) {
					if (visibility.equals("1")) {
						result = "2130837761";
					} else {
						result = "2130837762";
					}
				} else {
					result = "" + isSelectedPlaylistPlaying().getDefaultImageId();
				}
			}
			return result;
		}
		return super.beforeSetViewImage(view, value);
	}

	@Override
	public String beforeSetViewText(TextView view, String value) {
		String result = value;
		switch (view.getId()) {
		case R.id.name:
			// Only the last path segment is shown. A row whose visibility is not "1" is drawn
			// disabled, so hidden entries look greyed out.
			final String visibility = value.substring(value.indexOf(":") + 1);
			result = value.substring(0, value.indexOf(":"));
			if (result.contains("/")) {
				result = result.substring(result.lastIndexOf("/") + 1);
			}
			if (visibility.equals("1")) {
				view.setEnabled(true);
			} else {
				view.setEnabled(false);
			}
			view.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
					TableLayout.LayoutParams.MATCH_PARENT, 0));
			break;
		}

		return super.beforeSetViewText(view, result);
	}

	@Override
	protected SearchableMediaBrowserFragment.SelectionType getIdType() {
		return SearchableMediaBrowserFragment.SelectionType.ID;
	}

	private boolean isMediaBrowserActivity() {
		return getActivity() instanceof MediaBrowserTabActivity;
	}

	@Override
	public boolean onPrepareActionMode(ActionModeHandle mode, Menu menu) {
		final SelectableCoverAdapter coverAdapter = getAdapter();

		boolean hasVisibleItems = false;
		boolean hasInvisibleItems = false;
		boolean hasFolders = false;
		boolean hasInvisibleMedia=false;
		// Each selected row sets flags from its own values. A visible value of "1" sets
		// hasInvisibleItems and any other non-null value sets hasVisibleItems. A file_type of
		// "folder" sets hasFolders and any other type sets hasInvisibleMedia. Positions the cursor
		// can no longer reach are deselected.
		final int[] selectedPositions = coverAdapter.getSelectedPositions();
		final int selectedCount = selectedPositions.length;
		for (int position : selectedPositions) {
			final Cursor cursor = (Cursor) coverAdapter.getItem(position);
			if (cursor.moveToPosition(position)) {
				final String visible = cursor.getString(cursor.getColumnIndex("visible"));
				final String type = cursor.getString(cursor.getColumnIndex("file_type"));

				if (visible != null) {
					if (visible.equals("1")) {
						hasInvisibleItems = true;
					} else {
						hasVisibleItems = true;
					}
				}
				if (type != null) {
					if (type.equals("folder")) {
						hasFolders = true;
					} else {
						hasInvisibleMedia=true;
					}
				}
			} else {
				coverAdapter.setPositionSelected(position, false);
			}
		}

		MenuItem item = menu.findItem(R.id.showAction);
		if (item != null) {
			item.setVisible(hasVisibleItems);
		}
		item = menu.findItem(R.id.hideAction);
		if (item != null) {
			item.setVisible(hasInvisibleItems);
		}
		item = menu.findItem(R.id.addToPlaylistAction);
		if (item != null) {
			item.setVisible(hasInvisibleItems && !hasVisibleItems);
		}
		item = menu.findItem(R.id.playAsPlaylistAction);
		if (item != null) {
			item.setVisible(hasInvisibleItems && !hasVisibleItems);
		}
		item = menu.findItem(R.id.setRingtoneAction);
		if (item != null) {
			// Setting a ringtone and setting the default folder are offered only when exactly one
			// row is selected.
			item.setVisible(selectedCount == 1 && hasInvisibleMedia && !hasVisibleItems);
		}
		item = menu.findItem(R.id.defaultFolderAction);
		if (item != null) {
			item.setVisible(selectedCount == 1 && hasFolders && !hasVisibleItems);
		}

		return true;
	}

	@Override
	public int getIdOfContextMenu() {
		return R.menu.file_browser_cab;
	}

	@Override
	public ActionFactory getContextActionFactory() {
		return new FileActionFactory();
	}

	public class FileActionFactory implements ActionFactory {

		@Override
		public Action2 getAction(int menuItemId) {
			Action2 action = null;
			final FragmentActivity activity = getActivity();
			switch (menuItemId) {
			case R.id.deleteAction:
				action = new DeleteTrackFilesAction(menuItemId, getAdapter().getCursor(), activity, "path");
				break;
			case R.id.showAction:
				action = new ChangeItemVisibilityAction(menuItemId, getAdapter().getCursor(), activity, "path", Visibility.VISIBLE);
				break;
			case R.id.hideAction:
				action = new ChangeItemVisibilityAction(menuItemId, getAdapter().getCursor(), activity, "path", Visibility.INVISIBLE);
				break;
			case R.id.addToPlaylistAction:
				action = new AddQueryToPlaylistAction(menuItemId, getAdapter().getCursor(), activity, "path", getQuery());
				break;
			case R.id.playAsPlaylistAction:
				action = new PathPlaylistAddTask(menuItemId, getAdapter().getCursor(), activity, "path");
				break;
			case R.id.defaultFolderAction:
				// The folder state is updated when the action is created, not when it runs. Only
				// the first selected row is used. The breadcrumb is moved only inside the media
				// browser activity.
				final int position = getAdapter().getSelectedPositions()[0];
				final Cursor cursor = (Cursor) getAdapter().getItem(position);
				final String path = cursor.getString(cursor.getColumnIndex("path"));
				baseFolder = path + "/";

				if (isMediaBrowserActivity()) {
					currentFolder = path + "/";
					pathAdapter.setItems(getPathList());
				}

				action = new SetMediaFolderAction(menuItemId, getAdapter().getCursor(), activity, path);
				break;
			case R.id.setRingtoneAction:
				action = new SetRingtoneAction(menuItemId, getAdapter().getCursor(), activity, "path");
				break;
			default:
				throw new UnsupportedOperationException("Action with id = " + menuItemId + " is not supported");
			}

			return action;
		}
	}

	@Override
	protected void performListItemClick(ListView listView, View view, int position, long id) {
		final Cursor cursor = (Cursor) getAdapter().getItem(position);
		final String visibility = cursor.getString(cursor.getColumnIndex("visible"));
		// Rows whose visibility is not "1" ignore clicks. Folder paths are stored without a
		// trailing slash, so one is added before opening the folder.
		if (visibility != null && visibility.equals("1")) {
			final String type = cursor.getString(cursor.getColumnIndex("file_type"));
			if (type != null) {
				if (type.equals("folder")) {
					final String folderPath = cursor.getString(cursor.getColumnIndex("path"));
					openFolder(folderPath + "/");
				} else if (type.equals("media")) {
					findViewForId(id);
				}
			}
		}
	}

	/**
	 * The list is scrolled back to the top first. Restarting loader 0 rebuilds the query from the
	 * new folder, and invalidating the menu lets the menu items be rebuilt.
	 */
	public void openFolder(final String folderPath) {
		if (getListView() != null) {
			getListView().setSelection(0);
		}
		currentFolder = folderPath;
		pathAdapter.setItems(getPathList());
		if (pathListView != null) {
			pathListView.setAdapter(pathAdapter);
		}
		getActivity().supportInvalidateOptionsMenu();
		getActivity().getSupportLoaderManager().restartLoader(0, null, this);
	}

	@Override
	protected void addSearchMenu(Menu menu) {
		super.addSearchMenu(menu);
		MenuItemCompat.setShowAsAction(menu.add(0, 80, 0, R.string.SET_AS_DEFAULT_MEDIA_FOLDER), Menu.NONE);
		addShowHideFoldersItem(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case 74:
			// The toggle is persisted straight away, so refreshFolderSettings sees no change on
			// the next resume.
			showAllFolders = !showAllFolders;
			saveShowAllFolders(showAllFolders);
			getActivity().supportInvalidateOptionsMenu();
			getActivity().getSupportLoaderManager().restartLoader(0, null, this);
			return true;
		case 80:
			// The trailing slash is stripped for the stored setting: "/m/a/" is saved as "/m/a",
			// and the base folder becomes "/m/a/".
			Options.mediaFolder = currentFolder.substring(0, currentFolder.lastIndexOf("/"));
			baseFolder = Options.mediaFolder + "/";
			OptionsStore.saveSettingsInBackground(getActivity());
			return true;
		}
		return ActivityNavigator.handleMenuAction(getActivity(), menuItem.getItemId());
	}

	protected void addShowHideFoldersItem(Menu menu) {
		menu.add(Menu.NONE, 74, Menu.NONE, showAllFolders ? R.string.HIDE_IGNORED_FOLDERS : R.string.SHOW_IGNORED_FOLDERS);
	}

	private void playFromIndex(int index) {
		playFolder(index, 0L);
	}

	private void findViewForId(long id) {
		playFolder(-1, id);
	}

	/**
	 * An index of -1 means the position of the track with the given id is looked up. The folder
	 * playlist for currentFolder is saved if it is absent, then read back so that the stored
	 * instance is used. An id that cannot be found falls back to index 0.
	 */
	private void playFolder(int index, long id) {
		if (getAdapter().getCount() > 0) {
			if (PlaylistDao.getPlaylistByType(PlaylistCategory.FOLDER.toString(), PlaylistType.FOLDER, currentFolder, "") == null) {
				PlaylistDao.savePlaylist(new FolderPlaylist(currentFolder));
			}
			final Playlist playlist = PlaylistDao.getPlaylistByType(PlaylistCategory.FOLDER.toString(), PlaylistType.FOLDER, currentFolder, "");
			if (index == -1) {
				index = MediaQuery.getPositionInPlaylist(getActivity().getApplicationContext(), playlist, id);
			}
			if (index == -1) {
				index = 0;
			}
			final PlaylistAddTask addTask = new PlaylistTask(playlist, getActivity(), index);
			selectPlaylist(playlist, id);
			addTask.execute();
		} else {
			Toast.makeText(getActivity(), R.string.NOTHING_TO_PLAY, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button) {
			playFromIndex(0);
		} else if (v.getId() == R.id.up_button) {
			if (!currentFolder.equals("/")) {
				// File drops the trailing slash, so the parent of "/m/a/" is "/m". A slash is then
				// added back to give "/m/", while a parent of "/" already ends with one.
				final String parentFolder = new File(currentFolder).getParent();
				final String parentFolderWithSlash;
				if (parentFolder.charAt(parentFolder.length() - 1) != '/') {
					parentFolderWithSlash = parentFolder + "/";
				} else {
					parentFolderWithSlash = parentFolder;
				}
				openFolder(parentFolderWithSlash);
			}
		}
	}

	@Override
	public void onPathSelected(final String path) {
		// The action mode is cleared first, so a selection made in the old folder does not carry
		// over.
		clearActionMode();
		openFolder(path);
	}
}
