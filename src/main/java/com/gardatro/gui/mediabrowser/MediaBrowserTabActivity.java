/*
 * Hosts the browser lists as action bar tabs, one FragmentTabListener for each entry of TABS, each
 * captioned by the CAPTIONS entry at the same index. After recreation the tab comes from the saved
 * index, otherwise from the launching intent; onNewIntent switches tabs for later intents. The
 * one-shot flag selectCurrentOnShow, set from the intent's "selectCurrentPosition" or by
 * prepareTabChange, is used up by whichever tab listener fires next, and it tells that list to
 * scroll to the playing track. TabSwitcher lets other code read the selected tab and change it,
 * with a range check.
 */
package com.gardatro.gui.mediabrowser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.astroplayerdarfm.R;
import com.gardatro.gui.rss.PodcastListFragment;

import unnamed.AlbumBrowserFragment;
import unnamed.ArtistBrowserFragment;
import unnamed.FileBrowserFragment;
import unnamed.FragmentTabListener;
import unnamed.GenreBrowserFragment;
import unnamed.SelectingListFragment;
import unnamed.SongListFragment;
import unnamed.UserPlaylistsFragment;

/**
 * The media browser, the app's first screen: one action bar tab per list. Tab 0 is the file
 * browser and tab 1 all songs. The extra "parentTag" (a list fragment's simple class name) or
 * "selectedTabIndex" picks the tab shown; "selectCurrentPosition" scrolls it to the playing track
 * and "title" names the screen.
 */
public class MediaBrowserTabActivity extends MiniPlayerActionBarActivity {

    /**
     * Order matters: a class's index here is the tab index that is saved, passed in
     * "selectedTabIndex" and matched by "parentTag", and CAPTIONS is read with the same index.
     */
    private static final Class<?>[] TABS = { FileBrowserFragment.class, SongListFragment.class,
            ArtistBrowserFragment.class, AlbumBrowserFragment.class, GenreBrowserFragment.class,
            UserPlaylistsFragment.class, PodcastListFragment.class };

    private static final int[] CAPTIONS = { R.string.ML_FOLDER_TAB_NAME, R.string.ML_ALL_TAB_NAME,
            R.string.ARTIST, R.string.ALBUM, R.string.GENRE, R.string.ML_USER_TAB_NAME, R.string.PODCASTS };

    private final TabSwitcher tabSwitcher = new TabSwitcher();

    /**
     * Set by prepareTabChange: the next tab shown scrolls to the playing track.
     */
    private boolean selectCurrentOnShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_layout);

        ActionBar bar = getSupportActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        for (int i = 0; i < TABS.length; i++) {
            // Tabs are added unselected (the last argument is false), so no tab is chosen until
            // setSelectedNavigationItem below.
            addTab(bar, getString(CAPTIONS[i]), (Class<? extends Fragment>) TABS[i]);
        }
        Intent intent = getIntent();
        if (intent.hasExtra("title")) {
            setTitle(intent.getStringExtra("title"));
        }
        // After recreation the saved index wins over the intent, so a rotation keeps the tab the
        // user chose.
        int index = savedInstanceState != null ? savedInstanceState.getInt("selectedTabIndex", 0) : tabIndexOf(intent);
        selectCurrentOnShow = intent.getBooleanExtra("selectCurrentPosition", false);
        // Removed once read, so reading the same intent again does not scroll a second time.
        intent.removeExtra("selectCurrentPosition");
        bar.setSelectedNavigationItem(index);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls see the newest intent.
        setIntent(intent);
        selectCurrentOnShow = intent.getBooleanExtra("selectCurrentPosition", false);
        intent.removeExtra("selectCurrentPosition");
        // An intent that names a tab switches to it; one carrying only the scroll flag selects the
        // current tab again, and that tab's onTabReselected then applies the flag.
        if (intent.hasExtra("parentTag") || intent.hasExtra("selectedTabIndex")) {
            tabSwitcher.switchToTab(tabIndexOf(intent));
        } else if (selectCurrentOnShow) {
            tabSwitcher.switchToTab(tabSwitcher.getCurrentTabIndex());
        }
    }

    private int tabIndexOf(Intent intent) {
        String parentTag = intent.getStringExtra("parentTag");
        // A parent tag that matches no class falls through to the index extra, and a missing or
        // out-of-range index gives tab 0; for example, parentTag "GenreBrowserFragment" gives 4.
        for (int i = 0; parentTag != null && i < TABS.length; i++) {
            if (TABS[i].getSimpleName().equals(parentTag)) {
                return i;
            }
        }
        int index = intent.getIntExtra("selectedTabIndex", 0);
        return index >= 0 && index < TABS.length ? index : 0;
    }

    private <T extends Fragment> void addTab(ActionBar bar, String title, Class<T> clazz) {
        bar.addTab(bar.newTab().setTabListener(new FragmentTabListener<T>(this, clazz, false) {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
                super.onTabSelected(tab, transaction);
                // Only lists that can scroll to the playing track take the flag, but it is cleared
                // either way, so only the next tab shown uses it.
                if (selectCurrentOnShow && fragment instanceof SelectingListFragment) {
                    ((SelectingListFragment) fragment).setSelectCurrentPosition(true);
                }
                selectCurrentOnShow = false;
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
                super.onTabReselected(tab, transaction);
                // Same as on selection, for a tab chosen again, which is how onNewIntent applies a
                // scroll request to the current tab.
                if (selectCurrentOnShow && fragment instanceof SelectingListFragment) {
                    ((SelectingListFragment) fragment).setSelectCurrentPosition(true);
                }
                selectCurrentOnShow = false;
            }
        }).setTag(clazz.getSimpleName()).setText(title), false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to reopen the same tab.
        outState.putInt("selectedTabIndex", tabSwitcher.getCurrentTabIndex());
    }

    public TabSwitcher getTabSwitcher() {
        return tabSwitcher;
    }

    /**
     * Called before the tab is switched to the playing playlist's list: that list then scrolls to
     * the playing track.
     */
    public void prepareTabChange() {
        selectCurrentOnShow = true;
    }

    public class TabSwitcher {

        public int getCurrentTabIndex() {
            return getSupportActionBar().getSelectedNavigationIndex();
        }

        public void switchToTab(int index) {
            // An index outside the tab count is ignored and leaves the current tab shown.
            if (index >= 0 && index < getSupportActionBar().getTabCount()) {
                getSupportActionBar().setSelectedNavigationItem(index);
            }
        }
    }
}
