/*
 * Shows one podcast's episode list in the single fragment container, titled from the "title"
 * extra, or from a placeholder string when that extra is missing or empty. The fragment is built
 * once, from the feed id, path and scroll-to-playing flag; the up intent carries the caller's
 * parent tag back to the media browser.
 */
package com.gardatro.gui.mediabrowser;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.astroplayerdarfm.R;

import unnamed.EpisodeListFragment2;
import unnamed.MediaUtils;

/**
 * The episodes of one podcast (extras "feed_id", "feed_path", "title"), opened from the browser
 * tab named by "parentTag", which the home button goes back to.
 */
public class EpisodeListActivity extends MiniPlayerActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String title = getIntent().getStringExtra("title");
        setTitle(TextUtils.isEmpty(title) ? getString(R.string.UNKNOWN_TAG_IN_MEDIABROWSER) : MediaUtils.fixEncoding(title));
        // After a configuration change the fragment manager brings back the old fragment, so a new
        // one is added only while the container is empty; otherwise two lists would stack.
        if (getFragmentManagerCompat().findFragmentById(R.id.fragment_content) == null) {
            EpisodeListFragment2 fragment = new EpisodeListFragment2();
            // A missing feed id arrives as -1.
            fragment.setFeedId(getIntent().getLongExtra("feed_id", -1));
            fragment.setFeedPath(getIntent().getStringExtra("feed_path"));
            fragment.setSelectCurrentPosition(getIntent().getBooleanExtra("selectCurrentPosition", false));
            getFragmentManagerCompat().beginTransaction().add(R.id.fragment_content, fragment).commit();
        }
    }

    @Override
    public Intent getUpIntent() {
        Intent upIntent = super.getUpIntent();
        // With this tag, MediaBrowserTabActivity reopens the tab that this screen was opened from.
        upIntent.putExtra("parentTag", getIntent().getStringExtra("parentTag"));
        return upIntent;
    }
}
