/*
 * Browses storage folders in a list and lets the user open, select, return or delete files.
 * onActivityCreated picks a display mode from the launching intent and a static flag, resolves the
 * start folder, and builds the adapter and path header. navigateTo and reloadList refill that one
 * adapter, so the list is reused rather than rebuilt. Selection flags live on each SelectableFile.
 * The adapter caches whether any item is selected and calls RefreshListener, which rebuilds the
 * options menu. A broadcast receiver registered with the view's lifecycle tracks media scans, and
 * selected paths are either returned to the caller or deleted on a worker thread.
 */
package unnamed;

import android.support.v4.view.MenuItemCompat;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardatro.components.options.Options;
import com.gardatro.gui.mediabrowser.MediaBrowserTabActivity;
import com.gardatro.gui.mediabrowser.filebrowser.FileListActivity;
import com.astroplayerdarfm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Deprecated
public class FileListFragment extends BaseBrowserFragmentPlaceholder implements AdapterView.OnItemClickListener
{
	// display modes
	private static final int MODE_NORMAL = 1;
	private static final int MODE_SELECTION = 2;
	/**
	 * Chosen only when the intent action is FileListActivity.PICK_MEDIA. In this mode no context
	 * menu or scan item is shown, and a Select action hands the checked paths back to the caller.
	 */
	private static final int MODE_PLAYLIST_SELECTION = 3;

	/**
	 * Set by resolveMode when the activity is created. After that only setSelectionMode changes
	 * it, and that method can only choose between MODE_SELECTION and MODE_NORMAL.
	 */
	private int displayMode;
	private SelectableFile currentFolder;
	private FileListAdapter adapter;
	private TextView pathView;
	private boolean showIgnoredFolders;
	/**
	 * Static, so the selection-mode choice carries over to later instances. resolveMode reads it
	 * for a new fragment, and refreshSettings reapplies it on resume.
	 */
	private static boolean selectionActive = false;
	/**
	 * Reassigned each time the options menu is prepared and null before the first time. The scan
	 * receiver and the scan action use it to show or hide progress.
	 */
	private MenuItem scanMenuItem;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The mode must be known before the adapter is built, because isSelectionMode decides
		// whether checkboxes show and whether a saved selection is restored.
		displayMode = resolveMode();
		showIgnoredFolders = loadShowAllFolders();

		String defaultFolder = getRootKey();

		// Existing folder and adapter are kept when the view is recreated, so the list is not
		// reloaded and the current selection is not lost.
		if (currentFolder == null)
			currentFolder = resolveStartFolder(savedInstanceState, defaultFolder);

		if (adapter == null)
		{
			Collection<SelectableFile> items = loadItems(currentFolder, savedInstanceState);
			adapter = new FileListAdapter(getActivity(), new ArrayList<SelectableFile>(items), new RefreshListener(),
					isSelectionMode());
		}

		setHasOptionsMenu(true);

		ListView listView = getListView();
		listView.setOnItemClickListener(this);

		if (supportsContextMenu())
			registerForContextMenu(listView);

		View headerView = createHeaderView(currentFolder);
		// The header is added before setListAdapter, as older ListView versions require. It also
		// shifts every row position by one, which getEntryAt and getMenuEntry subtract.
		listView.addHeaderView(headerView);

		setListAdapter(adapter);
		updateActionBar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.gardatro.TAG_SCANNER_STARTED");
		filter.addAction("com.gardatro.TAG_SCANNER_FINISHED");
		// Paired with the unregister call in onDestroyView, so the receiver lives exactly as long
		// as the view.
		getActivity().registerReceiver(scanReceiver, filter);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		setListAdapter(null);
		getActivity().unregisterReceiver(scanReceiver);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// refreshSettings is only evaluated inside the media browser because of the short-circuit,
		// and it changes fields as a side effect. An empty StorageUtil cache forces a re-list in
		// any host.
		if ((isInMediaBrowser() && refreshSettings()) || StorageUtil.isCacheEmpty())
			navigateTo(currentFolder);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Read back by resolveStartFolder. The boolean array is index-aligned with adapter order,
		// and loadItems applies it only when the lengths still match.
		outState.putString("currentFolder", currentFolder.getPath());

		if (isSelectionMode())
		{
			boolean[] selection = new boolean[adapter.getCount()];

			for (int i = 0; i < selection.length; i++)
				selection[i] = adapter.getItem(i).isSelected();

			outState.putBooleanArray("selection", selection);
		}
	}

	/**
	 * Returns false at the root so the caller can handle back navigation itself.
	 */
	public boolean goUp()
	{
		if (!currentFolder.isRoot())
		{
			SelectableFile parent = currentFolder.getParent();
			navigateTo(parent);
			return true;
		}

		return false;
	}

	protected int resolveMode()
	{
		Intent intent = getActivity().getIntent();
		String action = intent.getAction();

		// The PICK_MEDIA action takes precedence over the static selection flag.
		if (FileListActivity.PICK_MEDIA.equals(action))
		{
			return MODE_PLAYLIST_SELECTION;
		}
		else
		{
			if (selectionActive)
				return MODE_SELECTION;
			else
				return MODE_NORMAL;
		}
	}

	protected boolean loadShowAllFolders()
	{
		PropertyStore ps = new PropertyStore(getActivity(), PropertyStore.StoreKey.FILE_LIST_FRAGMENT);
		// Stored as text; Boolean.parseBoolean yields false for anything but "true", ignoring
		// case.
		return Boolean.parseBoolean(ps.getProperty("showAllFolders", "false"));
	}

	protected String getRootKey()
	{
		// Used both as the fallback start location passed to createBrowserItem and as the string
		// refreshSettings compares with the current folder's path.
		return "ASTROPLAYER.STORAGE.ROOT.HOME";
	}

	private SelectableFile resolveStartFolder(Bundle savedInstanceState, String defaultFolder)
	{
		String folder;

		// Saved state wins over the intent extra. Either one is used only if it names an existing
		// directory; otherwise the default key is resolved.
		if (savedInstanceState != null)
		{
			folder = savedInstanceState.getString("currentFolder");

			if (StorageUtil.isExistingDirectory(folder))
				defaultFolder = folder;
		}
		else
		{
			folder = getActivity().getIntent().getStringExtra("currentFolder");

			if (folder != null && StorageUtil.isExistingDirectory(folder))
				defaultFolder = folder;
		}

		return StorageUtil.createBrowserItem(defaultFolder);
	}

	private Collection<SelectableFile> loadItems(SelectableFile currentFolder, Bundle savedInstanceState)
	{
		Collection<SelectableFile> items;

		// With a playable current folder and no mounted storage, the listing switches to the
		// storage root item and recurses on it. This also replaces this.currentFolder.
		if (currentFolder.isPlayable() && StorageUtil.listMountedStorages().isEmpty())
		{
			this.currentFolder = StorageUtil.createStorageRootItem();
			items = loadItems(this.currentFolder, savedInstanceState);
		}
		else
		{
			items = listFolder(currentFolder, false);

			if (isSelectionMode() && savedInstanceState != null)
			{
				boolean[] selection = savedInstanceState.getBooleanArray("selection");

				// Flags are matched by position, so a count mismatch discards them. For example, 5
				// saved flags against 6 listed items restores nothing.
				if (selection != null && selection.length == items.size())
				{
					int i = 0;
					for (SelectableFile item : items)
						item.setSelected(selection[i++]);
				}
			}
		}

		return items;
	}

	protected Collection<SelectableFile> listFolder(SelectableFile currentFolder, boolean onlyPlayable)
	{
		// The optional "fileFilter" string-array extra from the launching intent is passed through
		// to listChildren along with the ignored-folders setting.
		return currentFolder.listChildren(showIgnoredFolders, onlyPlayable, getActivity().getIntent()
				.getStringArrayExtra("fileFilter"));
	}

	private View createHeaderView(SelectableFile currentFolder)
	{
		LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View result = layoutInflater.inflate(R.layout.old_file_list_header, null);
		pathView = (TextView) result.findViewById(R.id.path);
		pathView.setText(pathOf(currentFolder));
		// Selecting the TextView is what lets a marquee-ellipsized label scroll.
		pathView.setSelected(true);
		return result;
	}

	private String pathOf(SelectableFile currentFolder)
	{
		// A playable folder shows only its name; any other folder shows its full path.
		return currentFolder.isPlayable() ? currentFolder.getName() : currentFolder.getPath();
	}

	private boolean supportsContextMenu()
	{
		// The context menu, scan item and secondary items are offered in every mode except
		// playlist selection.
		return displayMode == MODE_NORMAL || displayMode == MODE_SELECTION;
	}

	private boolean isInMediaBrowser()
	{
		return getActivity() instanceof MediaBrowserTabActivity;
	}

	/**
	 * Reloads the ignored-folders preference and reapplies the static selection flag. If the
	 * current path differs from the root key string, it also resets the folder to the start folder
	 * resolved from that key. It returns true when any of these three changed.
	 */
	private boolean refreshSettings()
	{
		boolean oldShowIgnoredFolders = showIgnoredFolders;
		showIgnoredFolders = loadShowAllFolders();

		int oldDisplayMode = displayMode;
		// Besides setting displayMode, this clears every selection when the mode turns off and
		// redraws rows when it turns on.
		setSelectionMode(selectionActive);

		String defaultFolder = getRootKey();
		boolean rootChanged = !defaultFolder.equals(currentFolder.getPath());

		if (rootChanged)
			currentFolder = resolveStartFolder(null, defaultFolder);

		return oldShowIgnoredFolders != showIgnoredFolders || oldDisplayMode != displayMode || rootChanged;
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// Null for the header row.
		SelectableFile entry = getEntryAt(position);

		if (entry != null)
		{
			// Directories open in every mode. Files are toggled in either selection mode and
			// passed to onFileSelected only in normal mode.
			if (entry.isDirectory())
				openEntry(entry);
			else if (isSelectionMode())
				adapter.toggleItem(entry);
			else if (displayMode == MODE_NORMAL)
				onFileSelected(entry);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		if (getActivity() != null)
		{
			// The menu is rebuilt from scratch each time so it reflects the current mode, folder
			// and hasSelection. RefreshListener and navigateTo trigger this through
			// supportInvalidateOptionsMenu.
			menu.clear();

			switch (displayMode)
			{
				case MODE_SELECTION:
				{
					addSelectAllItem(menu);

					if (adapter.hasSelection)
						menu.add(0, 79, 0, R.string.DELETE);
				}
				// selection mode also shows the normal mode items

				case MODE_NORMAL:
				{
					MenuItem playItem = menu.add(0, 72, 0, R.string.PLAY_ALL);
					playItem.setIcon(R.drawable.ic_action_play);
					MenuItemCompat.setShowAsAction(playItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);

					// This line is reached by falling through from MODE_SELECTION as well, so both
					// labels depend on the live mode.
					int selectionTitle = isSelectionMode() ? R.string.SELECTION_MODE_OFF : R.string.SELECTION_MODE_ON;
					int iconRes = isSelectionMode() ? R.drawable.ic_action_selection_mode_off
							: R.drawable.ic_action_selection_mode;
					MenuItem selectionItem = menu.add(0, 77, 0, selectionTitle);
					selectionItem.setIcon(iconRes);
					MenuItemCompat.setShowAsAction(selectionItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);

					break;
				}

				case MODE_PLAYLIST_SELECTION:
				{
					addSelectAllItem(menu);

					MenuItem item = menu.add(0, 75, 0, R.string.SELECT);
					item.setIcon(R.drawable.ic_action_bar_add);
					MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
					// Always added but hidden until at least one item is checked.
					item.setVisible(adapter.hasSelection);

					break;
				}
			}

			addIgnoredFolderItem(menu);

			if (!currentFolder.isRoot())
				menu.add(0, 70, 0, R.string.GO_TO_STORAGE_ROOT);

			if (supportsContextMenu())
			{
				// On each rebuild the progress indicator is restored if a scan is already pending,
				// since the item is a fresh object.
				scanMenuItem = OptionsMenus.addUpdateMediaFilesItem(menu);
				if (MediaScanHelper.hasPendingScans(getActivity()))
					ProgressMenuHelper.setProgressVisible(true, scanMenuItem);

				OptionsMenus.addSecondaryMenuItems(menu, false);
			}
		}
	}

	protected void addIgnoredFolderItem(Menu menu)
	{
		menu.add(0, 74, 0, showIgnoredFolders ? R.string.HIDE_IGNORED_FOLDERS
				: R.string.SHOW_IGNORED_FOLDERS);
	}

	private void addSelectAllItem(Menu menu)
	{
		if (adapter.getCount() > 0)
		{
			// One item toggles: with anything selected it deselects all; otherwise it selects
			// every item in the folder. Hidden for an empty list.
			int stringResId = adapter.hasSelection ? R.string.DESELECT_ALL : R.string.OPEN_FILE_SELECT_ALL_IN_FOLDER;
			int iconResId = adapter.hasSelection ? R.drawable.ic_action_deselect : R.drawable.ic_action_select;
			MenuItem menuItem = menu.add(0, 71, 0, stringResId);
			menuItem.setIcon(iconResId);
			MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
	}

	private void openEntry(SelectableFile entry)
	{
		String path = entry.getPath();

		// Inside the media browser a folder opens in a new FileListActivity, after its selection
		// is cleared. Elsewhere the list navigates in place.
		if (isInMediaBrowser())
		{
			if (isSelectionMode())
				adapter.deselectAll();

			openFolderActivity(path);
		}
		else
			navigateTo(entry);
	}

	private void openFolderActivity(String path)
	{
		Intent intent = new Intent(getActivity(), FileListActivity.class);
		intent.putExtra("parentTag", getClass().getSimpleName());
		// The "currentFolder" extra is what resolveStartFolder reads in the new activity.
		intent.putExtra("currentFolder", path);
		startActivity(intent);
	}

	private void navigateTo(SelectableFile entry)
	{
		// pathView is assigned in createHeaderView, so this method is only valid after
		// onActivityCreated has run.
		populateList(entry);
		currentFolder = entry;
		String path = pathOf(currentFolder);
		pathView.setText(path);

		updateActionBar();

		// The go-to-root and select-all items depend on the folder and its item count, so the menu
		// must be rebuilt.
		getActivity().supportInvalidateOptionsMenu();
	}

	private void updateActionBar()
	{
		if (!isInMediaBrowser())
		{
			// Outside the media browser the host is cast to ActionBarActivity.
			ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();

			// At the root the title is the app name and Up appears only where a context menu is
			// supported. Below the root the title is the parent folder's name and Up is always
			// shown.
			if (currentFolder.isRoot())
			{
				actionBar.setTitle(getString(R.string.app_name));
				actionBar.setDisplayHomeAsUpEnabled(supportsContextMenu());
			}
			else
			{
				actionBar.setTitle(currentFolder.getParent().getName());
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}
	}

	protected void reloadList()
	{
		populateList(currentFolder);
	}

	private void populateList(SelectableFile folder)
	{
		// Passing null skips selection restore. ArrayAdapter notifies on each add by default, and
		// the overridden notifyDataSetChanged then calls the listener once per item.
		Collection<SelectableFile> items = loadItems(folder, null);
		adapter.clear();

		for (SelectableFile item : items)
			adapter.add(item);
	}

	private boolean isSelectionMode()
	{
		return displayMode == MODE_PLAYLIST_SELECTION || displayMode == MODE_SELECTION;
	}

	/**
	 * Callback the adapter fires after its data or any selection flag changes.
	 */
	public interface SelectionListener
	{
		void onChanged();
	}

	/**
	 * Rebuilds the options menu so select-all, Delete and Select match the adapter's hasSelection.
	 */
	class RefreshListener implements SelectionListener
	{
		private RefreshListener()
		{
		}

		public void onChanged()
		{
			getActivity().supportInvalidateOptionsMenu();
		}
	}

	class FileListAdapter extends ArrayAdapter<SelectableFile> implements CompoundButton.OnCheckedChangeListener
	{
		private SelectionListener listener;
		private boolean selectionMode;
		/**
		 * Cached "any item selected" flag, read directly by the enclosing fragment when it builds
		 * the menu and handles actions.
		 */
		private boolean hasSelection;

		public FileListAdapter(Context context, List<SelectableFile> items, SelectionListener listener,
				boolean selectionMode)
		{
			super(context, R.layout.file_list_item, R.id.name, items);
			this.listener = listener;
			this.selectionMode = selectionMode;

			// Computes the initial flag from items whose selection was restored from saved state.
			if (selectionMode)
			{
				for (SelectableFile entry : items)
				{
					if (entry.isSelected())
					{
						hasSelection = true;
						break;
					}
				}
			}
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			View result = super.getView(position, convertView, parent);

			SelectableFile file = getItem(position);

			ImageView imageView = (ImageView) result.findViewById(R.id.icon);
			imageView.setImageResource(file.getIconResId());

			// The tag and listener are set before setChecked. When a recycled row changes state,
			// onCheckedChanged therefore receives this row's file and writes back its own flag,
			// which keeps hasSelection current.
			CheckBox c = (CheckBox) result.findViewById(R.id.checkBox);
			c.setOnCheckedChangeListener(this);
			c.setTag(file);
			c.setChecked(file.isSelected());

			if (selectionMode)
			{
				// Platforms below API 11 get a custom checkbox drawable.
				if (Build.VERSION.SDK_INT < 11)
					c.setButtonDrawable(R.drawable.des_vega_check_box);

				c.setVisibility(View.VISIBLE);
			}
			else
				c.setVisibility(View.GONE);

			return result;
		}

		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
			// Every data change also notifies the listener, so the menu is rebuilt on each clear,
			// add and selection change.
			listener.onChanged();
		}

		public void onCheckedChanged(CompoundButton c, boolean checked)
		{
			SelectableFile entry = (SelectableFile) c.getTag();

			if (entry != null)
				setItemChecked(entry, checked);
		}

		private void setItemChecked(SelectableFile entry, boolean checked)
		{
			entry.setSelected(checked);

			// Unchecking rescans all items because others may still be selected. For example, with
			// two of three checked, unchecking one finds the other and keeps the flag true.
			// Checking simply sets it true.
			if (!checked)
			{
				hasSelection = false;

				for (int i = 0; i < getCount(); i++)
				{
					if (getItem(i).isSelected())
					{
						hasSelection = true;
						break;
					}
				}
			}
			else
				hasSelection = true;

			// No notifyDataSetChanged here, because the checkbox that fired already shows the new
			// state.
			listener.onChanged();
		}

		public void setSelectionModeEnabled(boolean enabled)
		{
			this.selectionMode = enabled;

			// Disabling clears all flags, which also notifies. Enabling only redraws so the
			// checkboxes appear.
			if (!enabled)
				deselectAll();
			else
				notifyDataSetChanged();
		}

		public void toggleItem(SelectableFile item)
		{
			item.toggleSelected();
			// The redraw calls setChecked on the visible row. Its state change fires
			// onCheckedChanged, which updates hasSelection.
			notifyDataSetChanged();
		}

		public void selectAll()
		{
			setAllChecked(true);
		}

		public void deselectAll()
		{
			setAllChecked(false);
		}

		private void setAllChecked(boolean checked)
		{
			for (int i = 0; i < getCount(); i++)
			{
				SelectableFile item = getItem(i);
				item.setSelected(checked);
			}

			// Set straight from the argument, so selectAll on an empty list would report a
			// selection. The menu hides select-all when the count is 0.
			this.hasSelection = checked;
			notifyDataSetChanged();
		}
	}

	private final BroadcastReceiver scanReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A scan start shows progress. A finished scan toasts, hides progress, clears the
			// storage cache, and re-lists only while ignored folders are hidden.
			if ("com.gardatro.TAG_SCANNER_STARTED".equals(intent.getAction()))
				ProgressMenuHelper.setProgressVisible(true, scanMenuItem);
			else if ("com.gardatro.TAG_SCANNER_FINISHED".equals(intent.getAction()))
			{
				Toast.makeText(getActivity(), R.string.SCANNING_FINISHED, Toast.LENGTH_LONG).show();
				ProgressMenuHelper.setProgressVisible(false, scanMenuItem);

				StorageUtil.clearCache();

				if (!showIgnoredFolders)
					reloadList();
			}
		}
	};

	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();

		switch (itemId)
		{
			case 70:
				openEntry(getStorageRoot());
				return true;

			case 74:
				// Toggles the setting, clearing the cache when turning it on. It then persists the
				// value and re-lists the current folder.
				showIgnoredFolders = !showIgnoredFolders;

				if (showIgnoredFolders)
					StorageUtil.clearCache();

				saveShowAllFolders(showIgnoredFolders);
				reloadList();
				return true;

			case 77:
				setSelectionMode(!isSelectionMode());
				return true;

			case 71:
				if (adapter.hasSelection)
					adapter.deselectAll();
				else
					adapter.selectAll();

				return true;

			case 79:
				confirmDelete();
				return true;

			case 75:
				returnSelectedPaths();
				return true;

			case 63:
				ProgressMenuHelper.setProgressVisible(true, scanMenuItem);
				ActivityNavigator.startMediaScan(getActivity());
				return true;
		}

		// IDs without a case here, including 72 (play all), go to
		// ActivityNavigator.handleMenuAction.
		return ActivityNavigator.handleMenuAction(getActivity(), itemId);
	}

	protected void returnSingleFile(SelectableFile file)
	{
		Intent returnIntent = new Intent();
		// A single file goes back under "resultFilePath"; returnSelectedPaths uses
		// "resultFilePathArray". Both finish the host activity.
		returnIntent.putExtra("resultFilePath", file.getPath());

		getActivity().setResult(Activity.RESULT_OK, returnIntent);
		getActivity().finish();
	}

	private void returnSelectedPaths()
	{
		ArrayList<String> selectedFiles = getSelectedPaths();
		Intent intent = new Intent();
		intent.putStringArrayListExtra("resultFilePathArray", selectedFiles);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	private void confirmDelete()
	{
		// The dialog receives the option's name together with its current value.
		if (Options.skipDeleteFromSdCardConfirmation)
			deleteSelectedFiles();
		else
			showDeleteConfirmation();
	}

	private void showDeleteConfirmation()
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				deleteSelectedFiles();
			}
		};

		DialogUtils2.createOptionCheckboxDialog(getActivity(),
				getString(R.string.WARNING),
				getString(R.string.DELETE_FILES_CONFIRMATION),
				getString(R.string.DONT_ASK_AGAIN),
				Options.skipDeleteFromSdCardConfirmation,
				listener,
				"skipDeleteFromSdCardConfirmation").create().show();
	}

	private void deleteSelectedFiles()
	{
		// Paths and the application context are captured on the UI thread before the worker
		// starts, because the fragment may be detached by the time it runs.
		final List<String> paths = getSelectedPaths();
		final Context context = getActivity().getApplicationContext();

		Thread deleteThread = new Thread(new Runnable()
		{
			public void run()
			{
				for (String selectedFile : paths)
					FileUtils2.deleteRecursively(new File(selectedFile));

				MediaScanHelper.removeMediaEntries(context, paths);
				final Activity activity = getActivity();
				// The toast and reload are posted only if the fragment is still attached. The
				// playlist rebuild runs either way.
				if (isAdded() && activity != null)
				{
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							Toast.makeText(context, R.string.FILES_DELETED, Toast.LENGTH_LONG).show();
							reloadList();
						}
					});
				}
				PlayerServiceClient.rebuildPlaylist(-1);
			}
		});
		deleteThread.start();
	}

	private void setSelectionMode(boolean enabled)
	{
		// The static flag follows the mode, so new instances and refreshSettings on resume pick
		// the same mode.
		this.displayMode = enabled ? MODE_SELECTION : MODE_NORMAL;
		selectionActive = isSelectionMode();
		adapter.setSelectionModeEnabled(selectionActive);
	}

	@Deprecated
	private void onFileSelected(SelectableFile file)
	{
	}

	private void saveShowAllFolders(boolean showAllFolders)
	{
		PropertyStore ps = new PropertyStore(getActivity(), PropertyStore.StoreKey.FILE_LIST_FRAGMENT);
		ps.setProperty("showAllFolders", Boolean.toString(showAllFolders));
		ps.save();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		SelectableFile file = getMenuEntry(menuInfo);

		if (file != null)
		{
			// Item 0 enters selection mode with this file selected, or leaves selection mode.
			int selectionTitle = isSelectionMode() ? R.string.SELECTION_MODE_OFF : R.string.SELECT;
			menu.add(0, 0, 0, selectionTitle);

			if (file.isDirectory())
			{
				// Ignore and un-ignore are offered only for folders that FolderVisibilityDAO
				// already knows.
				if (FolderVisibilityDAO.folderExists(file.getPath()))
				{
					if (FolderVisibilityDAO.isFolderVisible(file.getPath()))
						menu.add(0, 4, 0, R.string.IGNORE);
					else
						menu.add(0, 5, 0, R.string.DO_NOT_IGNORE);
				}
			}
			else
				menu.add(0, 2, 0, R.string.SET_MUSIC_AS);
		}
	}

	public boolean onContextItemSelected(MenuItem item)
	{
		SelectableFile file = getMenuEntry(item.getMenuInfo());
		if (file != null)
		{
			switch (item.getItemId())
			{
				case 0:
					boolean activate = !isSelectionMode();
					// The file is flagged before the mode switch. Enabling only redraws, so the
					// flag survives; disabling runs deselectAll, which clears every flag anyway.
					file.setSelected(activate);
					setSelectionMode(activate);
					return true;
				case 4:
					// Visibility 0 hides the folder and the list is re-listed; visibility 1
					// restores it without re-listing.
					FolderVisibilityDAO.setFolderVisibility(file.getPath(), 0);
					reloadList();
					return true;
				case 5:
					FolderVisibilityDAO.setFolderVisibility(file.getPath(), 1);
					return true;
				case 2:
					DialogUtils.show(DialogUtils2.createErrorDialog(getActivity(), file.getPath()));

					return true;
			}
		}

		return super.onContextItemSelected(item);
	}

	protected SelectableFile getCurrentFolder()
	{
		return currentFolder;
	}

	protected SelectableFile getEntryAt(int position)
	{
		// Header rows come first, so position 0 (the path header) maps to null.
		position -= getListView().getHeaderViewsCount();
		return position < 0 ? null : adapter.getItem(position);
	}

	private SelectableFile getStorageRoot()
	{
		// Returns the home item when any storage is mounted, otherwise the storage root item.
		return StorageUtil.listMountedStorages().size() > 0 ? StorageUtil.createHomeItem() : StorageUtil
				.createStorageRootItem();
	}

	private ArrayList<String> getSelectedPaths()
	{
		ArrayList<String> selectedFiles = new ArrayList<String>();

		for (int i = 0; i < adapter.getCount(); i++)
		{
			SelectableFile file = adapter.getItem(i);

			if (file.isSelected())
				selectedFiles.add(file.getPath());
		}
		return selectedFiles;
	}

	private SelectableFile getMenuEntry(ContextMenu.ContextMenuInfo menuInfo)
	{
		// ListView supplies AdapterContextMenuInfo for context menus registered on it, which this
		// cast relies on. Its position counts the header, so the header is subtracted the same way
		// as in getEntryAt.
		AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = adapterContextMenuInfo.position - getListView().getHeaderViewsCount();

		return position < 0 ? null : adapter.getItem(position);
	}
}
