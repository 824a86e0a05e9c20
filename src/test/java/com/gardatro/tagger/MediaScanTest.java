/*
 * Runs the media scan end to end on a library folder under Options.DARFMDownloadFolder. The folder
 * holds two tagged files, one untagged file, one empty file and one text file named as FLAC.
 * FileSystemObserverService is started first. TagScannerService and then InternalCoverArtService
 * are run by hand, each from the start intent the previous step issued. The test then checks the
 * broadcasts, the T_MEDIA rows seen through TrackRepository and direct queries, the cached cover,
 * and that a renamed file gets a row. Native graphics mode lets BitmapFactory decode real pixels,
 * which the cover width checks depend on.
 */
package com.gardatro.tagger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.gardatro.components.options.Options;
import com.gardatro.gui.coverart.InternalCoverArtService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.CoverArt;
import unnamed.DatabaseManager;
import unnamed.DatabaseTask;
import unnamed.StoppableTask;
import unnamed.Track;
import unnamed.TrackRepository;

/**
 * The media scan as the app runs it: FileSystemObserverService fills T_MEDIA from the library
 * folder and starts TagScannerService, which reads the tags and starts InternalCoverArtService;
 * then the folder watchers it leaves running take in a file moved into the folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaScanTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept in a field so tearDown can destroy the observer and the folder watchers it leaves
     * running.
     */
    private ServiceController<FileSystemObserverService> observer;

    @Before
    public void freshDatabase() {
        // Another test in this process may have left the singletons on its own files.
        DatabaseManager.release();
        // Cached tracks from an earlier test would otherwise answer for this test's paths.
        TrackRepository.getInstance().clearCache();
    }

    @After
    public void tearDown() {
        // Still null in the test that never builds the observer.
        if (observer != null) observer.destroy();
        DatabaseManager.release();
    }

    @Test
    public void scanFillsTheLibraryAndTheWatcherAddsNewFiles() throws Exception {
        File folder = new File(Options.DARFMDownloadFolder);
        folder.mkdirs();
        File mp3 = copy("tagged.mp3", folder);
        File flac = copy("tagged.flac", folder);
        File untagged = copy("untagged.mp3", folder);
        File empty = new File(folder, "empty.mp3");
        // A zero-length file with an audio name.
        empty.createNewFile();
        File broken = new File(folder, "broken.flac");
        try (OutputStream out = new FileOutputStream(broken)) {
            // Text bytes under a FLAC name, so the tag reader meets a file it cannot parse.
            out.write("not audio at all".getBytes());
        }

        // PlayerService starts the observer this way when the player comes up.
        observer = Robolectric.buildService(FileSystemObserverService.class,
                FileSystemObserverService.createIntent(app)).create().startCommand(0, 1);

        // Each intent service is run to its end in one go: create, handle the intent, destroy. The
        // cover art service's start intent can only be found after the tag scanner has run, hence
        // this order.
        Robolectric.buildIntentService(TagScannerService.class, nextStartedService(TagScannerService.class))
                .create().handleIntent().destroy();
        Robolectric.buildIntentService(InternalCoverArtService.class, nextStartedService(InternalCoverArtService.class))
                .create().handleIntent().destroy();

        List<String> actions = new ArrayList<>();
        // Only the actions matter; their order is not checked.
        for (Intent i : shadowOf(app).getBroadcastIntents()) actions.add(i.getAction());
        assertTrue(actions.contains("com.gardatro.TAG_SCANNER_STARTED"));
        assertTrue(actions.contains("com.gardatro.MEDIA_UPDATED"));
        assertTrue(actions.contains("com.gardatro.TAG_SCANNER_FINISHED"));

        TrackRepository tracks = TrackRepository.getInstance();
        // Tracks are reached by path: the path gives the id, and the id gives the Track.
        Track song = tracks.getTrack(tracks.getIdByPath(mp3.getAbsolutePath()));
        assertEquals("First Song", song.getTitle());
        assertEquals("Test Artist", song.getArtist());
        assertEquals("Test Album", song.getAlbum());
        assertEquals("3", song.getTrackNumber());
        assertEquals(2, song.getDuration());
        // Genre is not read through Track, so it is checked straight from the row.
        assertEquals("Rock", column(mp3, "GENRE"));

        Track flacSong = tracks.getTrack(tracks.getIdByPath(flac.getAbsolutePath()));
        assertEquals("Flac Song", flacSong.getTitle());
        assertEquals("Flac Artist", flacSong.getArtist());
        assertEquals("5", flacSong.getTrackNumber());
        assertEquals(1, flacSong.getDuration());
        // Disc number, like genre, is read from the raw column.
        assertEquals("2", column(flac, "DISK_NUMBER"));

        // No tags: the title comes from the file name, the album from the folder.
        Track plain = tracks.getTrack(tracks.getIdByPath(untagged.getAbsolutePath()));
        assertEquals("untagged", plain.getTitle());
        assertEquals(folder.getName(), plain.getAlbum());
        assertEquals(2, plain.getDuration());

        // Unreadable files stay listed, unscanned, without stopping the others.
        assertFalse(tracks.getTrack(tracks.getIdByPath(empty.getAbsolutePath())).isSelected());
        assertFalse(tracks.getTrack(tracks.getIdByPath(broken.getAbsolutePath())).isSelected());

        // The ID3 picture is cached as the cover; files without one are marked.
        Bitmap cached;
        // For a file with a picture the column holds the cached image's path; untagged gets the
        // marker text instead.
        try (InputStream in = new FileInputStream(column(mp3, "ANDROID_COVERART_PATH"))) {
            cached = BitmapFactory.decodeStream(in);
        }
        assertEquals(16, cached.getWidth());
        assertEquals("no_cover_art", column(untagged, "ANDROID_COVERART_PATH"));
        Bitmap cover = CoverArt.loadCover(app, 0, song, 100, 100, StoppableTask.createNoOp());
        // Asked for 100×100, loadCover still gives 16 pixels wide, so the cover is not scaled up
        // to the requested size.
        assertEquals(16, cover.getWidth());

        // The observer left behind watches the folder: a new file joins the library.
        File added = new File(folder, "added.mp3");
        assertTrue(untagged.renameTo(added));
        // Polls for up to 10 s, moving the main looper on by 500 ms each round, until the renamed
        // file has a row.
        long end = System.currentTimeMillis() + 10000;
        while (column(added, "FILENAME") == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
        assertEquals(added.getAbsolutePath(), column(added, "FILENAME"));
    }

    @Test
    public void mountedStorageRestartsTheObserver() {
        // The receiver is called directly with the mount intent.
        new OnMediaMountedReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_MOUNTED));

        // The observer shows up both among the stopped and among the started services.
        assertEquals(FileSystemObserverService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(FileSystemObserverService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Takes started intents off the queue until one names the given service, dropping intents for
     * other services on the way. When the queue is empty it sleeps 20 ms, and it fails after 20 s.
     */
    private Intent nextStartedService(Class<?> service) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                Thread.sleep(20);
            } else if (service.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    /**
     * Returns the column of the row whose FILENAME is the file's absolute path, or null when there
     * is no such row; the watcher loop uses that null to tell the row is missing.
     */
    private String column(final File file, final String column) {
        return (String) DatabaseManager.getInstance(app).execute(new DatabaseTask() {
            @Override
            public Object run(SQLiteDatabase db) {
                try (Cursor c = db.query("T_MEDIA", new String[]{column}, "FILENAME=?",
                        new String[]{file.getAbsolutePath()}, null, null, null)) {
                    return c.moveToFirst() ? c.getString(0) : null;
                }
            }
        }, true);
    }

    private static File copy(String name, File folder) throws Exception {
        File target = new File(folder, name);
        // Test audio is read from the /library/ resources.
        try (InputStream in = MediaScanTest.class.getResourceAsStream("/library/" + name);
             OutputStream out = new FileOutputStream(target)) {
            // Copies in 4096-byte blocks until read returns no more bytes.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
        return target;
    }
}
