/*
 * Hosts the user playlist entries fragment and builds it once, with the add-items request and
 * scroll flag taken from the intent. Unlike the other browser screens, it hands the playlist to
 * the fragment on every creation, whether the fragment is restored or new. Its up intent returns
 * the parent tag to the media browser.
 */
package com.gardatro.gui.mediabrowser;

import android.content.Intent;
import android.os.Bundle;

import com.astroplayerdarfm.R;
import com.gardatro.playlists.entries.UserPlaylist;

import unnamed.UserPlaylistItemsFragment;

/**
 * The entries of a user playlist (extra "PLAYLIST"), to play, reorder and edit. With
 * "ACTION_ADD_ITEMS" the file picker opens at once to add files to a new playlist.
 */
public class UserPlaylistItemsActivity extends MiniPlayerActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getIntent().hasExtra("title")) {
            setTitle(getIntent().getStringExtra("title"));
        }
        UserPlaylistItemsFragment fragment = (UserPlaylistItemsFragment) getFragmentManagerCompat().findFragmentById(R.id.fragment_content);
        if (fragment == null) {
            fragment = new UserPlaylistItemsFragment();
            // The add request goes only to a newly built fragment, before it is attached, so
            // recreating the screen does not open the file picker again.
            if (getIntent().getBooleanExtra("ACTION_ADD_ITEMS", false)) {
                fragment.requestAddItems();
            }
            fragment.setSelectCurrentPosition(getIntent().getBooleanExtra("selectCurrentPosition", false));
            getFragmentManagerCompat().beginTransaction().add(R.id.fragment_content, fragment).commit();
        }
        // Set outside the check, so a restored fragment also gets the playlist from the current
        // intent.
        fragment.setPlaylist((UserPlaylist) getIntent().getParcelableExtra("PLAYLIST"));
    }

    @Override
    public Intent getUpIntent() {
        Intent upIntent = super.getUpIntent();
        upIntent.putExtra("parentTag", getIntent().getStringExtra("parentTag"));
        return upIntent;
    }
}
