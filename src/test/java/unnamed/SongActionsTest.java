package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.astroplayerdarfm.R;
import com.gardatro.gui.mediabrowser.BrowserLibrary;
import com.gardatro.gui.mediabrowser.MediaBrowserTabActivity;
import com.gardatro.playback.PlayerServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

/**
 * Hiding and deleting songs from the songs' contextual bar.
 */
@RunWith(RobolectricTestRunner.class)
public class SongActionsTest {

    @Rule
    public PlayerServiceRule player = new PlayerServiceRule();

    @Rule
    public BrowserLibrary.MediaFolder mediaFolder = new BrowserLibrary.MediaFolder();

    @Test
    public void hideOneSongAndDeleteAnother() throws Exception {
        File music = BrowserLibrary.scan();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaBrowserTabActivity.class);
        intent.putExtra("parentTag", "SongListFragment");
        MediaBrowserTabActivity browser = Robolectric.buildActivity(MediaBrowserTabActivity.class, intent).setup().get();
        BrowserLibrary.waitFor(() -> BrowserLibrary.screenTexts(browser).contains("Gamma"));
        SongListFragment songs = (SongListFragment) browser.getSupportFragmentManager().findFragmentByTag("SongListFragment");

        BrowserLibrary.clickRow(songs.getListView(), "Beta", true);
        assertTrue(BrowserLibrary.contextualMenu(browser).performIdentifierAction(R.id.hideAction, 0));
        BrowserLibrary.waitFor(() -> BrowserLibrary.shown(browser, "Alpha", "Beta", "Gamma").equals(Arrays.asList("Alpha", "Gamma")));
        assertTrue(new File(music, "beta.mp3").exists());

        BrowserLibrary.clickRow(songs.getListView(), "Gamma", true);
        assertTrue(BrowserLibrary.contextualMenu(browser).performIdentifierAction(R.id.deleteAction, 0));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BrowserLibrary.waitFor(() -> BrowserLibrary.shown(browser, "Alpha", "Beta", "Gamma").equals(Arrays.asList("Alpha")));
        assertFalse(new File(music, "gamma.mp3").exists());
    }
}
