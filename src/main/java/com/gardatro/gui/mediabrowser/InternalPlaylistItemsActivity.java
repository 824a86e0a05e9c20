package com.gardatro.gui.mediabrowser;

import android.content.Intent;
import android.os.Bundle;

import com.astroplayerdarfm.R;
import com.gardatro.playlists.entries.Playlist;

import unnamed.SongListFragment;

/**
 * The tracks of an artist, album, genre or folder playlist (extra "playlist"), opened from the
 * browser tab named by "parentTag", which the home button goes back to.
 */
public class InternalPlaylistItemsActivity extends MiniPlayerActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getIntent().hasExtra("title")) {
            setTitle(getIntent().getStringExtra("title"));
        }
        if (getFragmentManagerCompat().findFragmentById(R.id.fragment_content) == null) {
            SongListFragment fragment = new SongListFragment(true);
            fragment.setPlaylist((Playlist) getIntent().getParcelableExtra("playlist"));
            fragment.setSelectCurrentPosition(getIntent().getBooleanExtra("selectCurrentPosition", false));
            getFragmentManagerCompat().beginTransaction().add(R.id.fragment_content, fragment).commit();
        }
    }

    @Override
    public Intent getUpIntent() {
        Intent upIntent = super.getUpIntent();
        upIntent.putExtra("parentTag", getIntent().getStringExtra("parentTag"));
        return upIntent;
    }
}
