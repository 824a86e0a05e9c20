/*
 * Opens MediaBrowserTabActivity and works its FileBrowserFragment, found by tag, through list
 * rows, the play-all button, the breadcrumb and the contextual action bar. Each test prepares the
 * library with BrowserLibrary (scan or emptyLibrary) before calling open, while the rules provide
 * the player service and the media folder. Listing happens in the background, so every check that
 * depends on rows first polls with waitFor, mostly through nameOf.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The folder tab: listing, breadcrumb, playing a folder and the contextual actions on its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    @Rule
    public PlayerServiceRule player = new PlayerServiceRule();

    @Rule
    public BrowserLibrary.MediaFolder mediaFolder = new BrowserLibrary.MediaFolder();

    /**
     * Both fields are set only by open, so the helpers and checks that use them must run after it.
     */
    private MediaBrowserTabActivity activity;
    private FileBrowserFragment files;

    private void open() throws Exception {
        activity = Robolectric.buildActivity(MediaBrowserTabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MediaBrowserTabActivity.class)).setup().get();
        files = (FileBrowserFragment) activity.getSupportFragmentManager().findFragmentByTag("FileBrowserFragment");
    }

    /**
     * Looks only at the list's current child views, not every adapter item, and returns the
     * R.id.name view whose text equals the given string exactly, or null when no shown row
     * matches.
     */
    private TextView nameOf(String text) {
        for (int i = 0; i < files.getListView().getChildCount(); i++) {
            View row = files.getListView().getChildAt(i);
            TextView name = row.findViewById(R.id.name);
            if (name != null && text.equals(name.getText().toString())) {
                return name;
            }
        }
        return null;
    }

    @Test
    public void playAllPlaysTheFolder() throws Exception {
        File music = BrowserLibrary.scan();
        open();
        BrowserLibrary.waitFor(() -> nameOf("gamma.mp3") != null);
        // The play-all button is the first view with id R.id.button inside the list view.
        files.getListView().findViewById(R.id.button).performClick();
        BrowserLibrary.waitFor(() -> PlayerServiceClient.getCurrentPlaylist() != null && PlayerServiceClient.getCurrentTrack() != -1);
        assertEquals(PlaylistFactory.PlaylistType.FOLDER, PlayerServiceClient.getCurrentPlaylist().getType());
        // The playlist must be of type FOLDER, and its filter is the scanned music folder's path
        // with a trailing slash added.
        assertEquals(music.getPath() + "/", PlayerServiceClient.getCurrentPlaylist().getTypeFilter());
    }

    @Test
    public void theBreadcrumbOpensTheParentFolder() throws Exception {
        File music = BrowserLibrary.scan();
        open();
        BrowserLibrary.waitFor(() -> nameOf("gamma.mp3") != null);
        // The breadcrumb is the first child of the path_list view; its last entry names the
        // current folder, Music/, and the entry before it is the parent.
        ViewGroup crumbs = (ViewGroup) ((ViewGroup) files.getListView().findViewById(R.id.path_list)).getChildAt(0);
        assertEquals("Music/", ((TextView) crumbs.getChildAt(crumbs.getChildCount() - 1).findViewById(R.id.text)).getText().toString());
        crumbs.getChildAt(crumbs.getChildCount() - 2).performClick();
        BrowserLibrary.waitFor(() -> nameOf("Music") != null);
        // After moving up, Music is listed as a row and its file gamma.mp3 is no longer shown.
        assertTrue(nameOf("gamma.mp3") == null);
    }

    @Test
    public void hideThenDeleteFromTheContextualBar() throws Exception {
        File music = BrowserLibrary.scan();
        open();
        BrowserLibrary.waitFor(() -> nameOf("beta.mp3") != null);

        // A long click selects exactly one row and opens the contextual bar; for a file, show and
        // default folder stay hidden while hide is offered.
        BrowserLibrary.clickRow(files.getListView(), "beta.mp3", true);
        assertEquals(1, files.getAdapter().getSelectionCount());
        android.view.Menu bar = BrowserLibrary.contextualMenu(activity);
        assertFalse(bar.findItem(R.id.showAction).isVisible());
        assertFalse(bar.findItem(R.id.defaultFolderAction).isVisible());
        assertTrue(bar.findItem(R.id.hideAction).isVisible());
        assertTrue(bar.performIdentifierAction(R.id.hideAction, 0));
        // A hidden file stays in the list with its name view disabled, and hiding clears the
        // selection.
        BrowserLibrary.waitFor(() -> nameOf("beta.mp3") != null && !nameOf("beta.mp3").isEnabled());
        assertEquals(0, files.getAdapter().getSelectionCount());

        BrowserLibrary.clickRow(files.getListView(), "gamma.mp3", true);
        assertTrue(BrowserLibrary.contextualMenu(activity).performIdentifierAction(R.id.deleteAction, 0));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Deleting asks for confirmation first; after the positive button the file must vanish
        // from both the list and the disk.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BrowserLibrary.waitFor(() -> nameOf("gamma.mp3") == null);
        assertFalse(new File(music, "gamma.mp3").exists());
    }

    @Test
    public void aFolderBecomesTheMediaFolderAndItsFileOffersRingtoneAndPlaylist() throws Exception {
        // The subfolder Live is made under the app's external files Music folder and holds a copy
        // of alpha.mp3 named delta.mp3 before the scan.
        File live = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Music/Live");
        live.mkdirs();
        java.nio.file.Files.copy(getClass().getResourceAsStream("/browser/alpha.mp3"), new File(live, "delta.mp3").toPath());
        BrowserLibrary.scan();
        open();
        BrowserLibrary.waitFor(() -> nameOf("Live") != null);

        BrowserLibrary.clickRow(files.getListView(), "Live", true);
        assertTrue(BrowserLibrary.contextualMenu(activity).performIdentifierAction(R.id.defaultFolderAction, 0));
        // Making a folder the default sets Options.mediaFolder to its path, and the listing then
        // shows Live's contents instead of the old folder's.
        assertEquals(live.getPath(), com.gardatro.components.options.Options.mediaFolder);
        BrowserLibrary.waitFor(() -> nameOf("delta.mp3") != null && nameOf("beta.mp3") == null);

        BrowserLibrary.clickRow(files.getListView(), "delta.mp3", true);
        assertTrue(BrowserLibrary.contextualMenu(activity).performIdentifierAction(R.id.setRingtoneAction, 0));
        // idle runs pending work so the ringtone dialog exists before its title is read; it is
        // then dismissed so nothing stays open for the next action.
        BrowserLibrary.idle();
        assertEquals(activity.getString(R.string.SET_RINGTONE_AS),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        BrowserLibrary.clickRow(files.getListView(), "delta.mp3", true);
        assertTrue(BrowserLibrary.contextualMenu(activity).performIdentifierAction(R.id.addToPlaylistAction, 0));
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // Adding a file to a playlist starts the playlist activity with the add-query action and
        // "path" as the PATH_COLUMN extra.
        assertEquals(com.gardatro.gui.mediabrowser.UserPlaylistActivity.ACTION_ADD_QUERY_TO_PLAYLIST, pick.getAction());
        assertEquals("path", pick.getStringExtra("PATH_COLUMN"));
    }

    @Test
    public void playAllInAnEmptyLibraryTellsThereIsNothingToPlay() throws Exception {
        BrowserLibrary.emptyLibrary();
        open();
        // An empty library may list no named rows, so the test waits for an adapter and a resumed
        // fragment instead; play all then has to show the NOTHING_TO_PLAY toast.
        BrowserLibrary.waitFor(() -> files.getListView().getAdapter() != null && files.isResumed());
        files.getListView().findViewById(R.id.button).performClick();
        assertEquals(activity.getString(R.string.NOTHING_TO_PLAY), ShadowToast.getTextOfLatestToast());
    }
}
