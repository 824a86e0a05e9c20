/*
 * Builds the cursor adapter for a CursorListFragment according to its CursorType and routes each
 * bound value through the fragment's hooks. Checking gives a SelectableCoverAdapter.
 * CurrentPlaylist gives a TrackListAdapter that also routes progress values. In both adapters, a
 * hook that returns null skips the parent's binding, so the view keeps whatever it showed before.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardatro.playlists.CurrentPlaylistFragment;

public class ViewBinderFactory {

    public enum CursorType {
        Checking,
        CurrentPlaylist
    }

    public static CursorListAdapter createBinder(CursorType cursorType, final CursorListFragment fragment,
                                                 ListAdapterParams params) {
        final CursorListAdapter binder;

        switch (cursorType) {
            case Checking:
                binder = createTextBinder(fragment, params);
                break;
            case CurrentPlaylist:
                binder = createPlaylistBinder(fragment, params);
                break;
            default:
                binder = createTextBinder(fragment, params);
        }
        return binder;
    }

    private static CursorListAdapter createTextBinder(final CursorListFragment fragment, ListAdapterParams params) {
        return new SelectableCoverAdapter(fragment.getActivity(), params) {
            @Override
            public void bindText(TextView v, String text) {
                // The album list returns an empty string rather than null, so its description is
                // cleared rather than left as it was.
                String p = fragment.beforeSetViewText(v, text);
                if (p != null) {
                    super.bindText(v, p);
                }
            }

            @Override
            public void bindImage(ImageView v, String imagePath) {
                String s = fragment.beforeSetViewImage(v, imagePath);
                if (s != null) {
                    super.bindImage(v, s);
                }
            }
        };
    }

    private static CursorListAdapter createPlaylistBinder(final CursorListFragment fragment, ListAdapterParams params) {
        return new TrackListAdapter(fragment.getActivity(), params) {
            @Override
            public void bindText(TextView view, String text) {
                String p = fragment.beforeSetViewText(view, text);
                if (p != null) {
                    super.bindText(view, p);
                }
            }

            @Override
            public void bindImage(ImageView v, String imagePath) {
                String s = fragment.beforeSetViewImage(v, imagePath);
                if (s != null) {
                    super.bindImage(v, s);
                }
            }

            @Override
            public void bindProgress(ProgressBar v, String progress) {
                // The CurrentPlaylist type requires the fragment to be a CurrentPlaylistFragment;
                // any other fragment fails this cast when a progress bar is bound.
                CurrentPlaylistFragment f = (CurrentPlaylistFragment) fragment;
                String p = f.beforeSetViewProgress(v, progress);
                if (p != null) {
                    super.bindProgress(v, p);
                }
            }
        };
    }

}
