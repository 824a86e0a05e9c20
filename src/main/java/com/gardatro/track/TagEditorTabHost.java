/*
 * Shows the track's summary, tags and lyrics as three action-bar tabs. Each tab's
 * FragmentTabListener swaps in its fragment when the tab is selected. The selected tab's index is
 * saved with the instance state and reselected when the activity is recreated, and Up closes the
 * screen.
 */
package com.gardatro.track;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.astroplayerdarfm.R;
import com.gardatro.AstroPlayerActionBarActivity;

import unnamed.FragmentTabListener;
import unnamed.TrackLyricsFragment;
import unnamed.TrackSummaryFragment;
import unnamed.TrackTagsFragment;

/**
 * The tag editor of the track in "TRACK_ID_KEY": its summary, its tags and its lyrics, one tab
 * each.
 */
public class TagEditorTabHost extends AstroPlayerActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_layout);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // The order of these calls fixes the tab indices (summary 0, tags 1, lyrics 2) that are
        // saved under "selectedTabIndex".
        addTab(bar, R.string.TRACK_SUMMARY, TrackSummaryFragment.class);
        addTab(bar, R.string.TRACK_TAGS, TrackTagsFragment.class);
        addTab(bar, R.string.TRACK_LYRICS, TrackLyricsFragment.class);
        if (savedInstanceState != null) {
            // Runs after all three tabs exist, since the saved index must refer to a tab that is
            // already added.
            bar.setSelectedNavigationItem(savedInstanceState.getInt("selectedTabIndex", 0));
        }
    }

    private <T extends Fragment> void addTab(ActionBar bar, int title, Class<T> clazz) {
        // The tab's tag is the fragment class's simple name, for example "TrackTagsFragment".
        bar.addTab(bar.newTab().setTabListener(new FragmentTabListener<T>(this, clazz, false) {
        }).setTag(clazz.getSimpleName()).setText(title));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedTabIndex", getSupportActionBar().getSelectedNavigationIndex());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up simply finishes, returning to whichever screen opened the editor.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
