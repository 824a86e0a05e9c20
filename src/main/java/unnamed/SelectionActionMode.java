package unnamed;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Drives a list's contextual action bar: shows the list's context menu, lets the list prepare it
 * for the selected rows and runs the chosen action on them.
 */
public class SelectionActionMode implements ActionMode.Callback {

    private final BaseListFragment fragment;
    private ActionModeHandle handle;

    public SelectionActionMode(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        handle = new ActionModeHandle(mode);
        if (fragment.getIdOfContextMenu() > 0) {
            mode.getMenuInflater().inflate(fragment.getIdOfContextMenu(), menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return fragment.onPrepareActionMode(handle, menu);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return fragment.runContextAction(item.getItemId());
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        fragment.onActionModeFinished();
    }

    public ActionModeHandle getHandle() {
        return handle;
    }
}
