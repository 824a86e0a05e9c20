/*
 * Shows the tracks of a stored playlist in a list, the "all tracks" playlist unless another is
 * set, and saves the flag and playlist across recreation. The playlist drives everything else:
 * buildQuery turns it into the SQL the loader runs, the sort dialog changes its sort field and
 * order and then restarts loader 0, and a tap on a row hands a stored copy of it and the tapped
 * track's ID to the player. The context action bar acts on the adapter's cursor through
 * SongContextActionFactory, and onPrepareActionMode hides items by selection count.
 */
package unnamed;

import android.support.v4.view.MenuItemCompat;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gardatro.AstroPlayerApplication;
import com.gardatro.playlists.entries.AllPlaylist;
import com.gardatro.playlists.entries.Playlist;
import com.gardatro.playlists.entries.SortableInternalPlaylist;
import com.astroplayerdarfm.R;

import java.util.HashSet;
import java.util.Set;

import unnamed.SortSchema.SortOrder;

/**
 * A list fragment showing the tracks of a playlist (all tracks by default),
 * with sorting and context actions on the selected tracks.
 */
public class SongListFragment extends BaseTrackListFragment implements
		AdapterView.OnItemLongClickListener {

	public SongListFragment(final boolean secondLevelList) {
		super();
		this.secondLevelList = secondLevelList;

		// Looks up the stored ALL playlist and creates it on first use; the second lookup makes
		// the field hold the stored instance rather than the unsaved AllPlaylist.
		playlist = PlaylistDao.getPlaylistByType(
				FavoritesHelper.PlaylistCategory.ALL.toString(), PlaylistFactory.PlaylistType.ALL, "", "");
		if (playlist == null) {
			PlaylistDao.savePlaylist(new AllPlaylist());
		}
		playlist = PlaylistDao.getPlaylistByType(
				FavoritesHelper.PlaylistCategory.ALL.toString(), PlaylistFactory.PlaylistType.ALL, "", "");

	}

	public SongListFragment() {
		this(false);
	}

	public void setPlaylist(final Playlist playlist) {
		this.playlist = playlist;
	}

	@Override
	protected ListAdapterParams getAdapterParams() {
		return buildItemViewParams();
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When saved state exists, both fields come from the bundle, so a playlist passed to
		// setPlaylist before recreation is replaced by the saved one.
		secondLevelList = savedInstanceState == null ? secondLevelList
				: savedInstanceState.getBoolean("secondLevelListKey",
						secondLevelList);
		playlist = savedInstanceState == null ? playlist
				: (Playlist) savedInstanceState
						.getParcelable("playlistKey");
	}

	// ------------ Common ListFragment logic ---------------------

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only the top-level list gets fast scrolling.
		if (!secondLevelList) {
			getListView().setFastScrollEnabled(true);
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("secondLevelListKey", this.secondLevelList);
		outState.putParcelable("playlistKey", this.playlist);
	}

	protected ItemViewParams buildItemViewParams() {
        ListAdapterParams.ListParamsBuilder simpleParamsBuilder = new ListAdapterParams.ListParamsBuilder().setLayout(R.layout.media_browser_list_item)
                .setColumns(projectionColumns)
                .setIds(listItemViewIds);

        ListItemParams.ListItemParamsBuilder listParamsBuilder = new ListItemParams.ListItemParamsBuilder().setBase(simpleParamsBuilder)
                .setSource(((AstroPlayerApplication) getActivity().getApplication()).getImageLoader())
                .setBackground(android.R.color.transparent)
                .setIcon(R.id.icon);

		return new ItemViewParams.ItemViewParamsBuilder()
				.setItemParams(listParamsBuilder)
                .setIds(
                        new int[] { R.id.icon_abbreviation,
                                R.id.icon_abbreviation_background, R.id.icon })
                .setCheckBoxLayout(R.id.checkBoxLayout)
				.setCheckedIcon(R.id.checked_icon)
				.setTextColor(getResources().getColor(R.color.very_dark_gray)).build();
	}

	@Override
	protected void addSearchMenu(Menu menu) {
		super.addSearchMenu(menu);
		// Item id 89 is the sort entry; onOptionsItemSelected matches the same id.
		final MenuItem item = menu.add(Menu.NONE, 89,
				Menu.NONE, getString(R.string.SORT));
		item.setIcon(android.R.drawable.ic_menu_sort_alphabetically);
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		final FragmentActivity activity = getActivity();
		boolean result = true;

		switch (item.getItemId()) {
		case 89:
			// For a playlist that is not sortable, the sort item still reports the event as
			// handled but shows nothing.
			if (playlist instanceof SortableInternalPlaylist) {
				final SortableInternalPlaylist sortablePlaylist = (SortableInternalPlaylist) playlist;
				final CharSequence[] items = SortablePlaylistLabels
						.getSortLabels(activity, sortablePlaylist);

				final AlertDialog.Builder sort = new AlertDialog.Builder(
						activity)
						.setSingleChoiceItems(items,
								SortablePlaylistLabels.indexOfCurrentSort(sortablePlaylist),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										// Choosing a field only stores it; nothing reloads until
										// the Ascending or Descending button is pressed, so
										// closing the dialog another way keeps the new field
										// without reloading the list.
										sortablePlaylist.setSortField(sortablePlaylist
												.getSortFields()[which]);
									}
								})
						.setPositiveButton(R.string.ASCENDING,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										sortablePlaylist
												.setSortOrder(SortOrder.ASC);
										reloadTracks(sortablePlaylist);
									}
								})
						.setNegativeButton(R.string.DESCENDING,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										sortablePlaylist
												.setSortOrder(SortOrder.DESC);
										reloadTracks(sortablePlaylist);
									}
								});
				sort.show();
			}

			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void reloadTracks(final SortableInternalPlaylist sortablePlaylist) {
		// If this playlist is the one being played, the player's copy is rebuilt too, so playback
		// follows the new order.
		if (sortablePlaylist.equals(PlayerServiceClient
				.getCurrentPlaylist())) {
			PlayerServiceClient
					.rebuildPlaylist(-1);
		}

		// The activity is null once the fragment is detached, e.g. if the dialog button fires
		// after the fragment has left; restarting loader 0 then re-runs buildQuery with the new
		// sort.
		if (getActivity() != null) {
			getActivity().getSupportLoaderManager().restartLoader(0, null,
					SongListFragment.this);
		}
	}

	// LOADER
	@Override
	protected String buildQuery(final String constraint) {

		// The constraint is stored on the playlist before any createQuery call below.
		playlist.setUserFilter(constraint);

		final StringBuilder query = new StringBuilder("SELECT ");
		// Builds, e.g., "SELECT <playlist columns>, ID _id, ANDROID_COVERART_PATH, ALBUM_LOWER
		// FROM <table> WHERE <where> ORDER BY <order>"; the "_id" alias is the row id column
		// Android cursor adapters expect.
		query.append(playlist.createQuery().getColumns()).append(", ")
				.append("ID").append(" _id, ")
				.append("ANDROID_COVERART_PATH")
				.append(", ")
				.append("ALBUM_LOWER");

		query.append(" FROM ").append(playlist.createQuery()
				.getTableExpression());

		// WHERE and ORDER BY are added only when the playlist's query gives a non-empty clause.
		if (!StringUtils.isEmpty(playlist.createQuery()
				.getWhereClause())) {
			query.append(" WHERE ").append(
					playlist.createQuery()
							.getWhereClause());
		}

		if (!StringUtils.isEmpty(playlist.createQuery()
				.getOrderByClause())) {
			query.append(" ORDER BY ").append(
					playlist.createQuery()
							.getOrderByClause());
		}
		return query.toString();
	}

	@Override
	protected SearchableMediaBrowserFragment.SelectionType getIdType() {
		return SearchableMediaBrowserFragment.SelectionType.ID;
	}

	// Menu / Action bar
	@Override
	public int getIdOfContextMenu() {
		return R.menu.track_cab;
	}

	@Override
	public ActionFactory getContextActionFactory() {
		return new SongContextActionFactory();
	}

	// List item click transport control
	@Override
	protected void performListItemClick(final ListView l, final View v,
			final int position, final long id) {
		Playlist localPlaylist = PlayerServiceClient
				.getCurrentPlaylist();
		// When the player is on a different playlist, a copy of this one is saved if none with the
		// same name, type, type filter and user filter is stored, and the stored one is then used,
		// so the player gets a persisted playlist.
		if (!playlist.equals(localPlaylist)) {
			if (PlaylistDao.getPlaylistByType(playlist.getName(), playlist.getType(),
                    playlist.getTypeFilter(),
					playlist.getUserFilter()) == null) {
				PlaylistDao.savePlaylist(playlist.copy());
			}
			localPlaylist = PlaylistDao.getPlaylistByType(playlist.getName(),
					playlist.getType(), playlist.getTypeFilter(),
					playlist.getUserFilter());
		}

		// The track is identified by its database ID, not by list position, while PlaylistTask
		// still gets the position.
		selectPlaylist(localPlaylist, getIdAt(position));

		new PlaylistTask(localPlaylist, getActivity(), position).execute();
	}

	private long getIdAt(final int position) {
		final Cursor cursor = getAdapter().getCursor();

		long id = -1;
		// Returns -1 when the position is outside the cursor.
		if (cursor.moveToPosition(position)) {
			id = cursor
					.getLong(cursor.getColumnIndex("ID"));
		}

		return id;
	}

	@Override
	protected Set<Long> extractTrackIds(final Cursor cursor) {
		final Set<Long> result = new HashSet<Long>();
		// Reads only the row the cursor is on, so each call yields a set of one ID.
		result.add(cursor.getLong(cursor
				.getColumnIndex("ID")));
		return result;
	}

	public class SongContextActionFactory implements ActionFactory {

		public SongContextActionFactory() {
			super();
		}

		@Override
		public Action2 getAction(final int actionId) {
			// Most actions identify tracks by the FILENAME column; tag editing uses ID.
			// addToQueueAction yields null and is hidden in onPrepareActionMode. Any other id
			// throws.
			Action2 action = null;
			final FragmentActivity activity = getActivity();

			switch (actionId) {
			case R.id.deleteAction:
				action = new DeleteTrackFilesAction(actionId, getAdapter().getCursor(),
						activity, "FILENAME");
				break;
			case R.id.hideAction:
				action = new ChangeTrackVisibilityAction(actionId, getAdapter().getCursor(), activity,
						"FILENAME", VisibilityAction.Visibility.INVISIBLE);
				break;
			case R.id.addToPlaylistAction:
				action = new AddQueryToPlaylistAction(actionId, getAdapter()
						.getCursor(), activity,
						"FILENAME",
						getQuery());
				break;

			case R.id.playAsPlaylistAction:
				action = new PathPlaylistAddTask(actionId, getAdapter().getCursor(),
						activity, "FILENAME");
				break;
			case R.id.setRingtoneAction:
				action = new SetRingtoneAction(actionId, getAdapter().getCursor(),
						activity, "FILENAME");
				break;
			case R.id.editTagsAction:
				action = new EditTagsAction(actionId, getAdapter().getCursor(),
						activity, "ID");
				break;
			case R.id.addToQueueAction:
				action = null;
				break;
			default:
				throw new UnsupportedOperationException("Action with id = "
						+ actionId + " is not supported");
			}
			return action;
		}
	}

	@Override
	protected PlaylistFactory.PlaylistType getPlaylistType() {
		// Top-level lists are always ALL; a second-level list reports its playlist's type, or null
		// when it has no playlist.
		return secondLevelList ? playlist == null ? null : playlist
				.getType() : PlaylistFactory.PlaylistType.ALL;
	}

	private boolean secondLevelList;

	private Playlist playlist;

	public static final int[] listItemViewIds = { R.id.name,
			R.id.description, R.id.icon, R.id.icon_abbreviation_background,
			R.id.icon_abbreviation, R.id.playing };

	private static final String[] projectionColumns = new String[] {
			"TITLE",
			"ARTIST",
			"ANDROID_COVERART_PATH",
			"ALBUM_LOWER",
			"ALBUM_LOWER", "ID" };

	@Override
	public boolean onPrepareActionMode(ActionModeHandle actionMode, Menu menu) {
		// Editing tags and setting a ringtone are shown only when exactly one row is selected;
		// adding to the queue is always hidden.
		final int selectedItemsCount = getAdapter().getSelectedPositions().length;

		MenuItem editTagsItem = menu.findItem(R.id.editTagsAction);

		if (editTagsItem != null) {
			editTagsItem.setVisible(selectedItemsCount == 1);
		}


		MenuItem addToQueueItem = menu.findItem(R.id.addToQueueAction);

		if (addToQueueItem != null) {
			addToQueueItem.setVisible(false);
		}

		MenuItem setRingtoneItem = menu.findItem(R.id.setRingtoneAction);

		if (setRingtoneItem != null) {
			setRingtoneItem.setVisible(selectedItemsCount == 1);
		}

		return true;
	}

}
