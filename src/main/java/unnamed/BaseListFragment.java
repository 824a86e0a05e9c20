/*
 * Which rows are selected is held by the SelectableCoverAdapter, while the actionMode field is
 * non-null only while the contextual bar is open. toggleSelection is the single path through which
 * every tap, long press, icon tap and overflow tap changes the selection. It opens the bar on the
 * first selection, updates the count shown in the title, and closes the bar when nothing is left
 * selected. A context action receives the selected positions, and its completion closes the bar
 * and refreshes the list.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A cursor list whose rows can be selected: a long press, or a tap on a row's icon, selects it and
 * opens the contextual action bar with getIdOfContextMenu(); its items run the actions of
 * getContextActionFactory() on the selected rows. A plain tap goes to performListItemClick with
 * the row's adapter position.
 */
public abstract class BaseListFragment extends CursorListFragment implements ItemActionListener,
        AdapterView.OnItemLongClickListener, ActionModeHandle.OverflowClickListener, Action2.OnActionCompleteListener,
        ClearableActionFragment {

    /**
     * Set when toggleSelection opens the bar; reset to null by clearActionMode and
     * onActionModeFinished.
     */
    private SelectionActionMode actionMode;

    public BaseListFragment() {
        super(ViewBinderFactory.CursorType.Checking);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter may not be set yet, in which case row icon taps are not forwarded.
        if (getAdapter() != null) {
            getAdapter().setItemActionListener(this);
        }
        getListView().setOnItemLongClickListener(this);
    }

    @Override
    protected SelectableCoverAdapter getAdapter() {
        return (SelectableCoverAdapter) super.getAdapter();
    }

    public int getIdOfContextMenu() {
        return 0;
    }

    /**
     * A list without a menu resource (0 or -1) has no contextual actions.
     */
    private boolean hasContextMenu() {
        return getIdOfContextMenu() > 0;
    }

    public ActionFactory getContextActionFactory() {
        return null;
    }

    public boolean onPrepareActionMode(ActionModeHandle actionMode, Menu menu) {
        return true;
    }

    protected void performListItemClick(ListView listView, View view, int position, long id) {
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Header rows are counted out: with one header, list position 3 is adapter row 2. A tap on
        // the header gives a negative value and is ignored.
        int adapterPosition = position - l.getHeaderViewsCount();
        if (adapterPosition < 0) {
            return;
        }
        // While the bar is open, a tap changes the selection instead of opening the row.
        if (actionMode != null) {
            toggleSelection(adapterPosition);
        } else {
            performListItemClick(l, v, adapterPosition, id);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        int adapterPosition = position - getListView().getHeaderViewsCount();
        // Returning false leaves the long press to the list's default handling.
        if (adapterPosition < 0 || !hasContextMenu()) {
            return false;
        }
        toggleSelection(adapterPosition);
        return true;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (hasContextMenu()) {
            toggleSelection(position);
        }
    }

    @Override
    public void onItemOverflowClick(View view, int position) {
        if (hasContextMenu()) {
            // The overflow button selects only its own row, dropping any earlier selection.
            getAdapter().clearSelection();
            toggleSelection(position);
        }
    }

    protected void toggleSelection(int position) {
        SelectableCoverAdapter adapter = getAdapter();
        adapter.setPositionSelected(position, !adapter.isSelected(position));
        adapter.notifyDataSetChanged();
        // Deselecting the last row closes the bar.
        if (adapter.getSelectionCount() == 0) {
            clearActionMode();
        } else if (actionMode == null) {
            // Only an AppCompatActivity can start a support action mode; in any other activity
            // rows are selected but no bar appears.
            if (getActivity() instanceof AppCompatActivity) {
                actionMode = new SelectionActionMode(this);
                ((AppCompatActivity) getActivity()).startSupportActionMode(actionMode);
                // The title shows the number of selected rows, for example "3".
                actionMode.getHandle().setTitle(String.valueOf(adapter.getSelectionCount()));
            }
        } else {
            actionMode.getHandle().setTitle(String.valueOf(adapter.getSelectionCount()));
            // Invalidating makes the bar prepare its menu again for the new selection.
            actionMode.getHandle().invalidate();
        }
    }

    @Override
    public void clearActionMode() {
        if (actionMode != null && actionMode.getHandle() != null) {
            actionMode.getHandle().finish();
        }
        actionMode = null;
    }

    /**
     * Returns false when there is no factory or no action for this menu item.
     */
    boolean runContextAction(int itemId) {
        ActionFactory factory = getContextActionFactory();
        Action2 action = factory != null ? factory.getAction(itemId) : null;
        if (action == null) {
            return false;
        }
        // The action receives the selection as it stands at launch.
        action.setSelectedPositions(getAdapter().getSelectedPositions());
        action.setOnActionCompleteListener(this);
        action.execute();
        return true;
    }

    @Override
    public void onActionComplete(long actionId) {
        // Closing the bar on completion also clears the selection, through onActionModeFinished.
        clearActionMode();
        notifyDataSetChanged();
    }

    void onActionModeFinished() {
        // The bar has closed, so the field is reset and the next selection starts a new bar.
        // Clearing the selection removes the rows' highlight.
        actionMode = null;
        if (getAdapter() != null) {
            getAdapter().clearSelection();
            getAdapter().notifyDataSetChanged();
        }
    }
}
