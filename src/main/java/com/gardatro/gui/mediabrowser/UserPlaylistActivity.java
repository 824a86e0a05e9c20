/*
 * Hosts one playlist picker fragment whose kind depends on the intent's action.
 * ACTION_ADD_QUERY_TO_PLAYLIST gets a FilePathsPlaylistEditor fed the query, the path column and
 * the chosen row indexes; any other action gets an EntryIdsPlaylistEditor fed the id array. The
 * picker is built only while the container is empty, so a recreated screen keeps the restored one.
 * setProgressVisibility lets callers pass View visibility constants.
 */
package com.gardatro.gui.mediabrowser;

import android.os.Bundle;

import com.astroplayerdarfm.R;

import unnamed.EntryIdsPlaylistEditor;
import unnamed.FilePathsPlaylistEditor;
import unnamed.PlaylistPickerFragment;

/**
 * Picks the user playlist that tracks are added to: the ids in "SELECTED_IDS"
 * (ACTION_ADD_IDS_TO_PLAYLIST), or the rows "SELECTED_POSITIONS" of the query
 * "QUERY_FOR_ADDING_TO_PLAYLIST" read from column "PATH_COLUMN" (ACTION_ADD_QUERY_TO_PLAYLIST).
 * Ends with RESULT_OK once they are added.
 */
public class UserPlaylistActivity extends MiniPlayerActionBarActivity {

    /**
     * Prefixed with the full class name, so the value is the class name followed by
     * ".ACTION_ADD_IDS_TO_PLAYLIST".
     */
    public static final String ACTION_ADD_IDS_TO_PLAYLIST = UserPlaylistActivity.class.getName() + ".ACTION_ADD_IDS_TO_PLAYLIST";
    public static final String ACTION_ADD_QUERY_TO_PLAYLIST = UserPlaylistActivity.class.getName() + ".ACTION_ADD_QUERY_TO_PLAYLIST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_layout);
        setTitle(R.string.ADD_TO_ANOTHER_PLAYLIST);
        if (getFragmentManagerCompat().findFragmentById(R.id.fragment_content) == null) {
            PlaylistPickerFragment picker;
            if (ACTION_ADD_QUERY_TO_PLAYLIST.equals(getIntent().getAction())) {
                FilePathsPlaylistEditor editor = new FilePathsPlaylistEditor();
                editor.setQuery(getIntent().getStringExtra("QUERY_FOR_ADDING_TO_PLAYLIST"), getIntent().getStringExtra("PATH_COLUMN"));
                editor.setRowIndexes(getIntent().getIntArrayExtra("SELECTED_POSITIONS"));
                picker = editor;
            } else {
                EntryIdsPlaylistEditor editor = new EntryIdsPlaylistEditor();
                editor.setEntryIds(getIntent().getLongArrayExtra("SELECTED_IDS"));
                picker = editor;
            }
            getFragmentManagerCompat().beginTransaction().add(R.id.fragment_content, picker).commit();
        }
    }

    public void setProgressVisibility(int visibility) {
        // Only VISIBLE shows the spinner; INVISIBLE and GONE both hide it.
        setProgressVisible(visibility == android.view.View.VISIBLE);
    }
}
