/*
 * Checks that the all-songs playlist sorts by title unless told otherwise, and that a descending
 * order set on one AllPlaylist is read back by a new one and turns up in the rows its query
 * returns. The test writes three rows through the DatabaseManager singleton, then titles runs each
 * playlist's own query in a DatabaseTask and collects the TITLE column in row order.
 */
package com.gardatro.playlists.entries;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.DatabaseManager;
import unnamed.DatabaseTask;
import unnamed.MediaDao;
import unnamed.SortSchema;

/**
 * The sort of the all-songs list: the choice is kept in T_SORT per playlist type and becomes the
 * ORDER BY of the playlist's query.
 */
@RunWith(RobolectricTestRunner.class)
public class LibrarySortTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() {
        // Drops any DatabaseManager another test in this process left open, so getInstance below
        // starts this test on its own instance.
        DatabaseManager.release();
    }

    @After
    public void tearDown() {
        DatabaseManager.release();
    }

    @Test
    public void storedSortOrdersTheAllSongsQuery() {
        DatabaseManager.getInstance(app).execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase db) {
                // No tag scan runs here, so the expected titles are the file names with their
                // extension.
                MediaDao.insert(db, "/music/b.mp3", 1L);
                MediaDao.insert(db, "/music/A.mp3", 1L);
                MediaDao.insert(db, "/music/c.mp3", 1L);
                return null;
            }
        }, false);

        AllPlaylist playlist = new AllPlaylist();
        // With nothing stored yet, the sort field is TITLE and the order ascending: A, b, c.
        assertEquals(SortSchema.SortField.TITLE, playlist.getSortField());
        assertEquals(Arrays.asList("A.mp3", "b.mp3", "c.mp3"), titles(playlist));

        playlist.setSortOrder(SortSchema.SortOrder.DESC);
        // A second instance reads DESC back, so the order set above was stored, not just kept in
        // the first object.
        AllPlaylist reopened = new AllPlaylist();
        assertEquals(SortSchema.SortOrder.DESC, reopened.getSortOrder());
        assertEquals(Arrays.asList("c.mp3", "b.mp3", "A.mp3"), titles(reopened));
    }

    @SuppressWarnings("unchecked")
    private List<String> titles(final Playlist playlist) {
        // execute returns Object, hence the unchecked cast to the list the task builds.
        return (List<String>) DatabaseManager.getInstance(app).execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase db) {
                List<String> titles = new ArrayList<>();
                // The playlist's query is turned into SQL text and run without arguments; the
                // cursor is closed by try-with-resources.
                try (Cursor c = db.rawQuery(playlist.createQuery().toString(), null)) {
                    while (c.moveToNext()) titles.add(c.getString(c.getColumnIndex("TITLE")));
                }
                return titles;
            }
        }, true);
    }
}
