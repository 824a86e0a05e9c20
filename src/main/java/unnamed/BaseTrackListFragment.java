package unnamed;

/**
 * A searchable list of tracks, folders or playlists with the contextual actions of the lists.
 */
public abstract class BaseTrackListFragment extends SearchableMediaBrowserFragment {
}
