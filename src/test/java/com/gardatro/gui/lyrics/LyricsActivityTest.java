/*
 * Checks that the lyrics screen shows its no-lyrics placeholder until it learns the playing track,
 * and then shows that track's stored lyrics. The test seeds one library row that carries lyrics,
 * using the database manager's task runner. It looks up that row's id in the track repository and
 * builds the activity. It then reports a playback position with that id, drains the main looper
 * and reads the same text view again.
 */
package com.gardatro.gui.lyrics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.astroplayerdarfm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DatabaseManager;
import unnamed.DatabaseTask;
import unnamed.MediaDao;
import unnamed.TrackRepository;

@RunWith(RobolectricTestRunner.class)
public class LyricsActivityTest {

    @Test
    public void thePlayingTracksLyricsReplaceThePlaceholder() {
        DatabaseManager.initialize(RuntimeEnvironment.getApplication());
        DatabaseManager.peekInstance().execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase db) {
                // The row must exist before the update below, which finds it by file name, sets
                // its lyrics and marks it scanned.
                MediaDao.insert(db, "/music/song.mp3", 0L);
                ContentValues lyrics = new ContentValues();
                lyrics.put("LYRICS", "Row, row, row your boat");
                lyrics.put("SCANNED", 1);
                return db.update("T_MEDIA", lyrics, "FILENAME = ?", new String[] {"/music/song.mp3"});
            }
        }, false);
        long trackId = TrackRepository.getInstance().getIdByPath("/music/song.mp3");

        LyricsActivity screen = Robolectric.buildActivity(LyricsActivity.class).setup().get();
        ScrollView scroll = (ScrollView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        TextView text = (TextView) scroll.getChildAt(0);
        // Before any position report, the text view holds the placeholder string.
        assertEquals(screen.getString(R.string.NO_LYRICS), text.getText().toString());

        // the player service reports its position with the playing track's id
        screen.positionChanged(1L, 1500, trackId);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Row, row, row your boat", text.getText().toString());
    }
}
