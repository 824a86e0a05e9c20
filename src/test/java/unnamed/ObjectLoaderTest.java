/*
 * Writes object arrays with ObjectDumper.dump and reads them back with ObjectLoader.load for the
 * given element class, checking that field values survive the text file. load returns an Object
 * that is cast to the matching array type.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gardatro.gui.radio.RadioStation;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsBackTheStationsThatObjectDumperWrote() throws Exception {
        String path = new File(folder.getRoot(), "stations.txt").getPath();
        // The name mixes quotes, a backslash and a newline, and all of them must come back
        // unchanged.
        RadioStation quoted = new RadioStation("http://radio.test/a", "\"Quoted\" \\ two\nlines");
        // The literal text "null" must stay a string, distinct from the real null name of the
        // third station; the id 7 checks that a set int field is kept too.
        RadioStation nullText = new RadioStation("http://radio.test/b", "null");
        nullText.setRadioStationId(7);
        RadioStation noName = new RadioStation("http://radio.test/c", null);

        ObjectDumper.dump(new RadioStation[] { quoted, nullText, noName }, path);
        RadioStation[] loaded = (RadioStation[]) ObjectLoader.load(path, RadioStation.class);

        assertEquals(3, loaded.length);
        assertEquals("http://radio.test/a", loaded[0].getUrl());
        assertEquals("\"Quoted\" \\ two\nlines", loaded[0].getName());
        // For this station the station name read back equals its URL.
        assertEquals("http://radio.test/a", loaded[0].getRadioStationName());
        assertEquals("null", loaded[1].getName());
        assertEquals(7, loaded[1].getRadioStationId());
        assertNull(loaded[2].getName());
        assertEquals("http://radio.test/c", loaded[2].getUrl());
    }

    @Test
    public void readsBackPrimitiveFieldsOfTheScrobbleQueue() throws Exception {
        String path = new File(folder.getRoot(), "queue.txt").getPath();
        // The constructor's two values are checked back as timestamp and trackId; readyToSubmit is
        // set by hand, while the default entry checks that false stays false.
        ScrobbleEntry ready = new ScrobbleEntry(1700000000L, 42L);
        ready.readyToSubmit = true;

        ObjectDumper.dump(new ScrobbleEntry[] { ready, new ScrobbleEntry() }, path);
        ScrobbleEntry[] loaded = (ScrobbleEntry[]) ObjectLoader.load(path, ScrobbleEntry.class);

        assertEquals(2, loaded.length);
        assertEquals(1700000000L, loaded[0].timestamp);
        assertEquals(42L, loaded[0].trackId);
        assertTrue(loaded[0].readyToSubmit);
        assertFalse(loaded[1].readyToSubmit);
        // Loading from a path with no file gives null.
        assertNull(ObjectLoader.load(new File(folder.getRoot(), "missing.txt").getPath(), ScrobbleEntry.class));
    }
}
