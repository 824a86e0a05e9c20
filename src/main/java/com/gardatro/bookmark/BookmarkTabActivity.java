/*
 * Hosts the bookmark browser as an action bar with two fragment tabs, standard bookmarks and
 * history. onCreate builds the tabs, then selects the tab requested by the launching intent's
 * selectedTabIndex extra. The same key is written on save and read back on restore, so recreation
 * keeps the chosen tab. The navigateToCurrentlyPlaying extra is handed to each tab's listener.
 */
package com.gardatro.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.gardatro.AstroPlayerActionBarActivity;
import com.astroplayerdarfm.R;

import unnamed.AutoBookmarksFragment;
import unnamed.FragmentTabListener;
import unnamed.LocaleUtils;
import unnamed.StandardBookmarksFragment;

public class BookmarkTabActivity extends AstroPlayerActionBarActivity {

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bookmark_browser);
        
        final ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle((CharSequence)getString(R.string.BOOKMARKS_PANEL));
        // Mode 2 is ActionBar.NAVIGATION_MODE_TABS, which shows the tabs added below.
        bar.setNavigationMode(2);
        

        addTab(bar, getString(R.string.BOOKMARKS), R.drawable.ic_action_bookmark, StandardBookmarksFragment.class);
        addTab(bar, getString(R.string.HISTORY), R.drawable.ic_action_time, AutoBookmarksFragment.class);
        
        final Intent intent = this.getIntent(); 
        if (intent != null && intent.hasExtra("selectedTabIndex")) {
        	final int index = intent.getIntExtra("selectedTabIndex", 0);
        	// Only the upper bound is checked, so with these two tabs an index of 2 or more is
        	// ignored and the first tab stays selected.
        	if (index < bar.getTabCount()) {
        		bar.setSelectedNavigationItem(index);
        	}
        }
        
        LocaleUtils.updateLocaleIfNeeded(getApplicationContext(), getResources().getConfiguration());
    }
    
    /**
     * Each tab gets a FragmentTabListener for its fragment class and is tagged with the class's
     * simple name, e.g. "StandardBookmarksFragment".
     */
    private <T extends Fragment> void addTab(final ActionBar bar, String title, int iconRes, Class<T> clazz) {
        bar.addTab(bar.newTab().setTabListener(
                new FragmentTabListener<T>(this, clazz, false, this.getIntent().getBooleanExtra("navigateToCurrentlyPlaying", false)) 
                {
                }
        ).setTag((Object)clazz.getSimpleName())
            .setText((CharSequence)title)
            .setIcon(iconRes));
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedTabIndex", getSupportActionBar().getSelectedNavigationIndex());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        final int tabIndex = savedInstanceState.getInt("selectedTabIndex");
        getSupportActionBar().setSelectedNavigationItem(tabIndex);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // The home (up) arrow behaves like the back key rather than opening a parent activity.
            onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
