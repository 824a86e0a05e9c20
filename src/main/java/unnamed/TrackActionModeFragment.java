/*
 * Gives track lists a shared context action bar whose actions act on the adapter's cursor and take
 * the string returned by the subclass's isSelectedPlaylistPlaying(). onPrepareActionMode hides the
 * tag editing, queue and ringtone items for any selection, and TrackContextActionFactory builds
 * delete, hide, add-to-playlist and play-as-playlist actions.
 */
package unnamed;

import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.astroplayerdarfm.R;

public abstract class TrackActionModeFragment extends BaseTrackListFragment {
    public TrackActionModeFragment() {
    }

    @Override
    public ActionFactory getContextActionFactory() {
        return new TrackActionModeFragment.TrackContextActionFactory();
    }



    @Override
    public int getIdOfContextMenu() {
        return R.menu.track_cab;
    }

    @Override
    public boolean onPrepareActionMode(ActionModeHandle actionMode,
                                       Menu menu) {
        MenuItem editTagsItem = menu.findItem(R.id.editTagsAction);

        if (editTagsItem != null) {
            editTagsItem.setVisible(false);
        }

        MenuItem addToQueueItem = menu.findItem(R.id.addToQueueAction);

        if (addToQueueItem != null) {
            addToQueueItem.setVisible(false);
        }

        MenuItem setRingtoneItem = menu.findItem(R.id.setRingtoneAction);

        if (setRingtoneItem != null) {
            setRingtoneItem.setVisible(false);
        }

        return true;
    }

    /**
     * Subclasses supply this string; every action the factory builds receives it.
     */
    public abstract String isSelectedPlaylistPlaying();

    public class TrackContextActionFactory implements ActionFactory {

        public TrackContextActionFactory() {
            super();
        }

        @Override
        public Action2 getAction(final int actionId) {
            // Unlike the song list, deletion here uses DeleteFolderFilesAction, and
            // addToQueueAction yields null; ids without a case throw.
            Action2 action = null;
            final FragmentActivity activity = getActivity();

            switch (actionId) {
                case R.id.deleteAction:
                    action = new DeleteFolderFilesAction(actionId, getAdapter().getCursor(),
                            activity, isSelectedPlaylistPlaying());
                    break;
                case R.id.hideAction:
                    action = new ChangeTrackVisibilityAction(actionId, getAdapter().getCursor(), activity, isSelectedPlaylistPlaying(), VisibilityAction.Visibility.INVISIBLE);
                    break;
                case R.id.addToPlaylistAction:
                    action = new AddSelectedIdsToPlaylistAction(actionId, getAdapter().getCursor(), activity, isSelectedPlaylistPlaying());
                    break;

                case R.id.playAsPlaylistAction:
                    action = new IdPlaylistAddTask(actionId, getAdapter().getCursor(), activity, isSelectedPlaylistPlaying());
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
}
