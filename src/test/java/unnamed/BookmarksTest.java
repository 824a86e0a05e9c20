/*
 * Runs the media browser and bookmark screens under Robolectric, with a running player service and
 * a prepared media folder supplied by the two rules. BrowserLibrary helpers scan the folder, read
 * visible texts, click rows, open contextual menus and poll with waitFor. The first test stores a
 * bookmark directly through BookmarkDao and then works it through the bookmark list's contextual
 * menu. The second plays a track to its end and looks for it on the history tab.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.astroplayerdarfm.R;
import com.gardatro.bookmark.BookmarkTabActivity;
import com.gardatro.components.options.Options;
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

/**
 * The bookmarks screen: a saved bookmark is listed, renamed, opened (playing its song) and
 * deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    @Rule
    public PlayerServiceRule player = new PlayerServiceRule();

    @Rule
    public BrowserLibrary.MediaFolder mediaFolder = new BrowserLibrary.MediaFolder();

    @Test
    public void listRenameOpenAndDeleteABookmark() throws Exception {
        BrowserLibrary.scan();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaBrowserTabActivity.class);
        intent.putExtra("parentTag", "SongListFragment");
        MediaBrowserTabActivity browser = Robolectric.buildActivity(MediaBrowserTabActivity.class, intent).setup().get();
        // The scan runs in the background, so the test waits until Beta shows in the song list
        // before looking up its track id.
        BrowserLibrary.waitFor(() -> BrowserLibrary.screenTexts(browser).contains("Beta"));
        // a bookmark of Beta in all songs, as the player's bookmark button stores it
        long beta = TrackRepository.getInstance().getIdByPath(new File(Options.mediaFolder, "beta.mp3").getPath());
        // The bookmark points at the ALL playlist with entry id -1 and position 0, the start of
        // the track.
        long all = PlaylistDao.getPlaylistByType(FavoritesHelper.PlaylistCategory.ALL.toString(), PlaylistFactory.PlaylistType.ALL, "", "").getId();
        BookmarkDao.saveBookmark(new Bookmark.Builder().setMediaId(beta).setEntryId(-1).setPlaylistId(all)
                .setDate(System.currentTimeMillis()).setPosition(0).setType("STANDARD").build());

        ActivityNavigator.openBookmarksFirstTab(browser, false);
        // openBookmarksFirstTab only records a started intent; Robolectric does not launch it, so
        // the activity is built by hand from that intent.
        Intent next = shadowOf(browser).getNextStartedActivity();
        final BookmarkTabActivity bookmarks = Robolectric.buildActivity(BookmarkTabActivity.class, next).setup().get();
        BrowserLibrary.waitFor(() -> String.join(" ", BrowserLibrary.screenTexts(bookmarks)).contains("Beta"));
        // Standard bookmarks live in the fragment tagged "StandardBookmarksFragment", and its list
        // view is where rows are clicked.
        BookmarkListFragment list = (BookmarkListFragment) bookmarks.getSupportFragmentManager().findFragmentByTag("StandardBookmarksFragment");

        // A long click (true) on the first row's first text selects that bookmark and opens the
        // contextual menu used for renaming.
        BrowserLibrary.clickRow(list.getListView(), BrowserLibrary.texts(list.getListView().getChildAt(0)).get(0), true);
        assertTrue(BrowserLibrary.contextualMenu(bookmarks).performIdentifierAction(R.id.renameBookmarkAction, 0));
        // The rename dialog's view is its EditText; the new name is typed into it and confirmed
        // with the positive button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Chorus");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BrowserLibrary.waitFor(() -> BrowserLibrary.screenTexts(bookmarks).contains("Chorus"));

        // A plain click (false) on the renamed bookmark plays its song; the test waits until Beta
        // has been announced.
        BrowserLibrary.clickRow(list.getListView(), "Chorus", false);
        BrowserLibrary.waitFor(() -> BrowserLibrary.announced("Beta") > 0);

        BrowserLibrary.clickRow(list.getListView(), "Chorus", true);
        assertTrue(BrowserLibrary.contextualMenu(bookmarks).performIdentifierAction(R.id.deleteAction, 0));
        BrowserLibrary.waitFor(() -> !BrowserLibrary.screenTexts(bookmarks).contains("Chorus"));
        // After the delete, neither the bookmark's name nor its song title may remain on screen.
        assertFalse(String.join(" ", BrowserLibrary.screenTexts(bookmarks)).contains("Beta"));
    }

    @Test
    public void aTrackPlayedToItsEndIsInTheHistoryAtItsLength() throws Exception {
        // tone.mp3 is copied, opened and tag-scanned so its length is known; seeking to 5500 ms
        // lets it reach its end quickly.
        player.open(player.copy("/audio/tone.mp3", "tone.mp3"));
        BrowserLibrary.runTagScanner();
        PlayerServiceClient.seekTo(5500);
        // The end of the track is detected by the broadcast with action
        // "com.gardatro.playbackcomplete".
        BrowserLibrary.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "com.gardatro.playbackcomplete".equals(sent.getAction())));

        // Tab index 1 is the history tab, where the finished track is expected with the time 0:06.
        Intent history = new Intent(RuntimeEnvironment.getApplication(), BookmarkTabActivity.class).putExtra("selectedTabIndex", 1);
        BookmarkTabActivity bookmarks = Robolectric.buildActivity(BookmarkTabActivity.class, history).setup().get();
        BrowserLibrary.waitFor(() -> BrowserLibrary.screenTexts(bookmarks).contains("0:06"));
    }
}
