package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.astroplayerdarfm.R;
import com.gardatro.components.options.Options;
import com.gardatro.gui.mediabrowser.BrowserLibrary;
import com.gardatro.gui.mediabrowser.MediaBrowserTabActivity;
import com.gardatro.gui.mediabrowser.UserPlaylistActivity;
import com.gardatro.gui.mediabrowser.UserPlaylistItemsActivity;
import com.gardatro.gui.mediabrowser.filebrowser.FileListActivity;

import com.gardatro.playback.PlayerServiceRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The user playlists tab: creating (and refusing an empty name), adding songs through the
 * playlist picker or files through the file picker, editing the playlist's entries, renaming, a home-screen shortcut, playing and
 * deleting it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPlaylistsTest {

    @Rule
    public PlayerServiceRule player = new PlayerServiceRule();

    @Rule
    public BrowserLibrary.MediaFolder mediaFolder = new BrowserLibrary.MediaFolder();

    private MediaBrowserTabActivity browser;
    private UserPlaylistsFragment playlists;

    @Before
    public void openPlaylists() throws Exception {
        BrowserLibrary.scan();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaBrowserTabActivity.class);
        intent.putExtra("parentTag", "UserPlaylistsFragment");
        browser = Robolectric.buildActivity(MediaBrowserTabActivity.class, intent).setup().get();
        playlists = (UserPlaylistsFragment) browser.getSupportFragmentManager().findFragmentByTag("UserPlaylistsFragment");
        BrowserLibrary.waitFor(() -> playlists.getListView().getAdapter() != null && playlists.getListView().getChildCount() > 0);
    }

    private void typeNewPlaylistName(String name) {
        playlists.getListView().findViewById(R.id.button).performClick();
        BrowserLibrary.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BrowserLibrary.idle();
    }

    @Test
    public void anEmptyNameCreatesNoPlaylist() throws Exception {
        typeNewPlaylistName("");
        assertEquals(browser.getString(R.string.EMPTY_PLAYLIST_NAME), ShadowToast.getTextOfLatestToast());
        assertEquals(null, PlaylistDao.getPlaylistByType("", PlaylistFactory.PlaylistType.USER, "", ""));
    }

    @Test
    public void createFillReorderTrimAndDeleteAPlaylist() throws Exception {
        typeNewPlaylistName("Mix");
        Intent opened = shadowOf(browser).getNextStartedActivity();
        assertEquals(UserPlaylistItemsActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("ACTION_ADD_ITEMS", false));
        BrowserLibrary.waitFor(() -> BrowserLibrary.screenTexts(browser).contains("Mix"));

        // all songs: select Alpha and Gamma, add them to Mix through the playlist picker
        browser.getTabSwitcher().switchToTab(1);
        BrowserLibrary.waitFor(() -> BrowserLibrary.screenTexts(browser).contains("Gamma"));
        final SongListFragment songs = (SongListFragment) browser.getSupportFragmentManager().findFragmentByTag("SongListFragment");
        BrowserLibrary.clickRow(songs.getListView(), "Alpha", true);
        BrowserLibrary.clickRow(songs.getListView(), "Gamma", false);
        assertTrue(BrowserLibrary.contextualMenu(browser).performIdentifierAction(R.id.addToPlaylistAction, 0));
        Intent pick = shadowOf(browser).getNextStartedActivity();
        assertEquals(UserPlaylistActivity.ACTION_ADD_QUERY_TO_PLAYLIST, pick.getAction());
        final Activity picker = Robolectric.buildActivity(UserPlaylistActivity.class, pick).setup().get();
        final PlaylistPickerFragment pickerList = (PlaylistPickerFragment) ((UserPlaylistActivity) picker)
                .getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        BrowserLibrary.waitFor(() -> BrowserLibrary.screenTexts(picker).contains("Mix"));
        BrowserLibrary.clickRow(pickerList.getListView(), "Mix", false);
        BrowserLibrary.waitFor(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // the playlist's entries: Alpha then Gamma; drag Gamma first, then remove Alpha
        Intent items = new Intent(RuntimeEnvironment.getApplication(), UserPlaylistItemsActivity.class);
        items.putExtra("PLAYLIST", PlaylistDao.getPlaylistByType("Mix", PlaylistFactory.PlaylistType.USER, "", ""));
        final Activity editor = Robolectric.buildActivity(UserPlaylistItemsActivity.class, items).setup().get();
        final UserPlaylistItemsFragment entries = (UserPlaylistItemsFragment) ((UserPlaylistItemsActivity) editor)
                .getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        BrowserLibrary.waitFor(() -> BrowserLibrary.screenTexts(editor).contains("Gamma"));
        assertEquals(java.util.Arrays.asList("Alpha", "Gamma"), BrowserLibrary.shown(editor, "Alpha", "Beta", "Gamma"));
        entries.drop(1, 0);
        BrowserLibrary.waitFor(() -> BrowserLibrary.shown(editor, "Alpha", "Gamma").equals(java.util.Arrays.asList("Gamma", "Alpha")));
        BrowserLibrary.clickRow(entries.getListView(), "Alpha", true);
        assertTrue(BrowserLibrary.contextualMenu(editor).performIdentifierAction(R.id.deleteFromPlaylistAction, 0));
        BrowserLibrary.waitFor(() -> BrowserLibrary.shown(editor, "Alpha", "Gamma").equals(java.util.Arrays.asList("Gamma")));

        // back in the playlists tab: rename Mix to Party, make a shortcut, play it, delete it
        browser.getTabSwitcher().switchToTab(5);
        BrowserLibrary.waitFor(() -> BrowserLibrary.screenTexts(browser).contains("Mix"));
        playlists = (UserPlaylistsFragment) browser.getSupportFragmentManager().findFragmentByTag("UserPlaylistsFragment");
        BrowserLibrary.clickRow(playlists.getListView(), "Mix", true);
        assertTrue(BrowserLibrary.contextualMenu(browser).performIdentifierAction(R.id.renamePlaylistAction, 0));
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Party");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BrowserLibrary.waitFor(() -> BrowserLibrary.screenTexts(browser).contains("Party"));

        BrowserLibrary.clickRow(playlists.getListView(), "Party", true);
        assertTrue(BrowserLibrary.contextualMenu(browser).performIdentifierAction(R.id.createShortcutPlaylistAction, 0));
        Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
        assertEquals("Party", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        BrowserLibrary.clickRow(playlists.getListView(), "Party", true);
        assertTrue(BrowserLibrary.contextualMenu(browser).performIdentifierAction(R.id.playPlaylistAction, 0));
        BrowserLibrary.waitFor(() -> PlayerServiceClient.getCurrentPlaylist() != null
                && "Party".equals(PlayerServiceClient.getCurrentPlaylist().getName()));

        BrowserLibrary.clickRow(playlists.getListView(), "Party", true);
        assertTrue(BrowserLibrary.contextualMenu(browser).performIdentifierAction(R.id.deleteAction, 0));
        BrowserLibrary.waitFor(() -> !BrowserLibrary.screenTexts(browser).contains("Party"));
        assertEquals(null, PlaylistDao.getPlaylistByType("Party", PlaylistFactory.PlaylistType.USER, "", ""));
    }

    @Test
    public void addFilesPicksTwoFilesIntoTheNewPlaylist() throws Exception {
        // the picker starts at the storage's root: two library files in its Music folder
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        for (String name : new String[] {"alpha.mp3", "gamma.mp3"}) {
            Files.copy(new File(Options.mediaFolder, name).toPath(), new File(music, name).toPath());
        }
        MediaScanHelper.scanFiles(RuntimeEnvironment.getApplication(), music);
        BrowserLibrary.runTagScanner();

        typeNewPlaylistName("Mix");
        Intent items = shadowOf(browser).getNextStartedActivity();
        final Activity editor = Robolectric.buildActivity(UserPlaylistItemsActivity.class, items).setup().get();
        // a new playlist opens the file picker at once, as its "add files" button does
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(FileListActivity.class, pick).setup().get();
        ListView files = ((ListFragment) ((FileListActivity) picker).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content)).getListView();
        BrowserLibrary.clickRow(files, "Music", false);
        BrowserLibrary.clickRow(files, "alpha.mp3", false);
        BrowserLibrary.clickRow(files, "gamma.mp3", false);
        assertTrue(shadowOf(picker).clickMenuItem(75));
        assertTrue(picker.isFinishing());
        shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        BrowserLibrary.waitFor(() -> BrowserLibrary.shown(editor, "Alpha", "Beta", "Gamma").equals(java.util.Arrays.asList("Alpha", "Gamma")));
    }
}
