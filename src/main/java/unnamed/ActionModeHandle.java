package unnamed;

import android.support.v7.view.ActionMode;
import android.view.View;

/**
 * The contextual action bar shown while list rows are selected.
 */
public class ActionModeHandle {

    /**
     * Told when a row's overflow button is tapped.
     */
    public interface OverflowClickListener {
        void onItemOverflowClick(View view, int position);
    }

    private final ActionMode actionMode;

    public ActionModeHandle(ActionMode actionMode) {
        this.actionMode = actionMode;
    }

    public void setTitle(CharSequence title) {
        actionMode.setTitle(title);
    }

    public void invalidate() {
        actionMode.invalidate();
    }

    public void finish() {
        actionMode.finish();
    }
}
