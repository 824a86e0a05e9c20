/*
 * Exercises the file browser in pick mode. It is started with the PICK_FILE action and a
 * currentFolder extra, and it returns the chosen file's path as its result. Both tests point it at
 * the scanned music folder and wait for the listing, which loads in the background.
 */
package com.gardatro.gui.mediabrowser.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ListFragment;

import com.astroplayerdarfm.R;
import com.gardatro.gui.mediabrowser.BrowserLibrary;
import com.gardatro.playback.PlayerServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * Other screens pick a file or a folder here.
 */
@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest {

    @Rule
    public PlayerServiceRule player = new PlayerServiceRule();

    @Rule
    public BrowserLibrary.MediaFolder mediaFolder = new BrowserLibrary.MediaFolder();

    @Test
    public void pickAFileReturnsItsPath() throws Exception {
        File music = BrowserLibrary.scan();
        Intent pick = new Intent(FileListActivity.PICK_FILE, null, RuntimeEnvironment.getApplication(), FileListActivity.class);
        pick.putExtra("currentFolder", music.getPath());
        Activity activity = Robolectric.buildActivity(FileListActivity.class, pick).setup().get();
        BrowserLibrary.waitFor(() -> BrowserLibrary.screenTexts(activity).contains("beta.mp3"));
        // The list fragment sits in the activity's fragment_content container.
        ListFragment files = (ListFragment) ((FileListActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        BrowserLibrary.clickRow(files.getListView(), "beta.mp3", false);
        // Tapping a file in pick mode finishes the screen with RESULT_OK and the full path under
        // resultFilePath, here the music folder joined with beta.mp3.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new File(music, "beta.mp3").getPath(), shadowOf(activity).getResultIntent().getStringExtra("resultFilePath"));
    }

    @Test
    public void twoFilesWhoseNamesDifferOnlyInCaseAreBothListed() throws Exception {
        File music = BrowserLibrary.scan();
        // A second copy named Beta.mp3 sits beside beta.mp3. On a case-sensitive file system these
        // are two files, and the listing must show both rather than merging them.
        Files.copy(new File(music, "beta.mp3").toPath(), new File(music, "Beta.mp3").toPath());
        Intent pick = new Intent(FileListActivity.PICK_FILE, null, RuntimeEnvironment.getApplication(), FileListActivity.class);
        pick.putExtra("currentFolder", music.getPath());
        Activity activity = Robolectric.buildActivity(FileListActivity.class, pick).setup().get();
        BrowserLibrary.waitFor(() -> BrowserLibrary.screenTexts(activity).contains("beta.mp3")
                && BrowserLibrary.screenTexts(activity).contains("Beta.mp3"));
    }
}
