package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;

import com.astroplayerdarfm.R;
import com.gardatro.components.options.Options;
import com.gardatro.gui.mediabrowser.BrowserLibrary;
import com.gardatro.view.widget.HListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * The track title pattern dialog: tokens picked from the list line up in the horizontal preview,
 * a tapped preview token leaves it, OK stores the pattern.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackPatternDialogTest {

    private final String pattern = Options.pattern;

    @After
    public void restorePattern() {
        Options.pattern = pattern;
    }

    @Test
    public void pickAndDropTokensThenStoreThePattern() throws Exception {
        Options.pattern = "%title%";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new TrackPatternDialog(null).showDialog(activity, activity.getLayoutInflater());
        BrowserLibrary.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView tokens = (ListView) dialog.findViewById(R.id.chooserList);
        HListView preview = (HListView) dialog.findViewById(R.id.previewList);
        ViewGroup row = (ViewGroup) preview.getChildAt(0);

        BrowserLibrary.clickRow(tokens, "%artist%", false);
        BrowserLibrary.clickRow(tokens, "%album%", false);
        assertEquals(Arrays.asList("%title%", "%artist%", "%album%"), BrowserLibrary.texts(row));
        row.getChildAt(0).performClick();
        assertEquals(Arrays.asList("%artist%", "%album%"), BrowserLibrary.texts(row));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BrowserLibrary.idle();
        assertEquals("%artist% - %album%", Options.pattern);
    }

    @Test
    public void titleTokenShowsTheTitleOfATrackWithoutArtist() {
        Options.pattern = "%title%";
        Track track = new Track("/music/01.mp3");
        track.setTitle("Song");
        assertEquals("Song", track.formatByPattern());
    }
}
