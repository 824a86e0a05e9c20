/*
 * Holds a one-shot request to scroll the list to the player's current track; onResume consumes the
 * request.
 */
package unnamed;

import android.os.Bundle;

public class SelectingListFragment extends BaseBrowserFragmentPlaceholder {

    private boolean selectCurrentPosition;

    public void setSelectCurrentPosition(boolean selectCurrentPosition) {
        this.selectCurrentPosition = selectCurrentPosition;
    }

    public boolean isSelectCurrentPosition() {
        return selectCurrentPosition;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    protected String getFilter() {
        return null;
    }

    public void setFilter(String filter) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (selectCurrentPosition) {
            selectCurrentlyPlaying();
        }
        // Cleared even when unset, so the scroll happens at most once per request.
        selectCurrentPosition = false;
    }

    public void selectCurrentlyPlaying() {
        // setSelection takes a zero-based row, so player position 3 selects row 2.
        getListView().setSelection(PlayerServiceClient.getPlaylistPosition() - 1);
    }

}
