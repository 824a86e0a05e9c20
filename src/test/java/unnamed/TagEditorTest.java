package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.astroplayerdarfm.R;
import com.gardatro.components.options.Options;
import com.gardatro.gui.mediabrowser.BrowserLibrary;
import com.gardatro.gui.mediabrowser.MediaBrowserTabActivity;
import com.gardatro.playback.PlayerServiceRule;
import com.gardatro.tagger.TagScannerService;
import com.gardatro.track.TagEditorTabHost;
import com.gardatro.track.TagUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Editing a song's tags from the songs' contextual bar: the editor's summary, tags and lyrics tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class TagEditorTest {

    @Rule
    public PlayerServiceRule player = new PlayerServiceRule();

    @Rule
    public BrowserLibrary.MediaFolder mediaFolder = new BrowserLibrary.MediaFolder();

    @Test
    public void editTheTitleAndLyricsOfASong() throws Exception {
        BrowserLibrary.scan();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaBrowserTabActivity.class);
        intent.putExtra("parentTag", "SongListFragment");
        MediaBrowserTabActivity browser = Robolectric.buildActivity(MediaBrowserTabActivity.class, intent).setup().get();
        BrowserLibrary.waitFor(() -> BrowserLibrary.screenTexts(browser).contains("Beta"));
        SongListFragment songs = (SongListFragment) browser.getSupportFragmentManager().findFragmentByTag("SongListFragment");
        BrowserLibrary.clickRow(songs.getListView(), "Beta", true);
        assertTrue(BrowserLibrary.contextualMenu(browser).performIdentifierAction(R.id.editTagsAction, 0));

        Intent edit = shadowOf(browser).getNextStartedActivity();
        while (shadowOf(browser).getNextStartedService() != null) {
            // the services the library's scan started
        }
        assertEquals(TagEditorTabHost.class.getName(), edit.getComponent().getClassName());
        TagEditorTabHost editor = Robolectric.buildActivity(TagEditorTabHost.class, edit).setup().get();
        BrowserLibrary.idle();
        assertTrue(((TextView) editor.findViewById(R.id.track_summary_title)).getText().toString().contains("Beta"));

        editor.getSupportActionBar().setSelectedNavigationItem(1);
        BrowserLibrary.idle();
        EditText title = (EditText) editor.findViewById(R.id.titleTag);
        assertEquals("Beta", title.getText().toString());
        title.setText("Beta Mix");
        editor.findViewById(R.id.saveTagsButton).performClick();
        BrowserLibrary.idle();
        assertEquals(editor.getString(R.string.TRACK_TAG_SAVED), ShadowToast.getTextOfLatestToast());
        String path = new File(Options.mediaFolder, "beta.mp3").getPath();
        assertEquals("Beta Mix", TagUtils.readTags(path, false).get(TagUtils.TagField.Title));
        // the save has the library read the file again: the host runs the scanner it started
        Intent scan = shadowOf(editor).getNextStartedService();
        assertEquals(TagScannerService.class.getName(), scan.getComponent().getClassName());
        Robolectric.buildIntentService(TagScannerService.class, scan).create().handleIntent().destroy();
        BrowserLibrary.waitFor(() -> BrowserLibrary.screenTexts(browser).contains("Beta Mix"));
        editor.getSupportActionBar().setSelectedNavigationItem(0);
        BrowserLibrary.idle();
        assertTrue(((TextView) editor.findViewById(R.id.track_summary_title)).getText().toString().contains("Beta Mix"));

        editor.getSupportActionBar().setSelectedNavigationItem(2);
        BrowserLibrary.idle();
        ((EditText) editor.findViewById(R.id.trackLyricsText)).setText("la la la");
        editor.findViewById(R.id.saveLyricsButton).performClick();
        BrowserLibrary.idle();
        assertEquals("la la la", TagUtils.readTags(path, false).get(TagUtils.TagField.Lyrics));
    }
}
