package com.gardatro.playback;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Looper;

import com.gardatro.components.options.Options;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import unnamed.FileUtils2;
import unnamed.PlayerEngine;
import unnamed.PlayerServiceClient;
import unnamed.TrackRepository;
import unnamed.UriPlaylistTask;

/**
 * Creates the real PlayerService, starts and binds it through PlayerServiceClient as the screens
 * do, and stops playback and unbinds afterwards (the service stays bound while a test runs, so
 * the stop timer that ends in System.exit never fires).
 */
public class PlayerServiceRule extends ExternalResource {

    public PlayerService service;
    public File folder;
    private ServiceController<PlayerService> controller;

    @Override
    protected void before() throws Throwable {
        folder = Files.createTempDirectory("player").toFile();
        start();
    }

    private void start() {
        Application app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildService(PlayerService.class).create();
        service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), service.onBind(new Intent()));
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // as DarfmTabActivity starts it: setup restores the last history bookmark
        PlayerServiceClient.startPlayerService(app, activity, true);
        idle();
        assertTrue(PlayerServiceClient.isServiceConnected());
    }

    @Override
    protected void after() {
        stop();
        FileUtils2.deleteRecursively(folder);
    }

    private void stop() {
        PlayerServiceClient.stop();
        end();
    }

    private void end() {
        PlayerServiceClient.unbindFromService(RuntimeEnvironment.getApplication());
        idle();
        controller.destroy();
        // Each test has its own service, while the client, the engine and the options are static:
        // the app would lose them with its process.
        try {
            Field connection = PlayerServiceClient.class.getDeclaredField("serviceConnection");
            connection.setAccessible(true);
            ((ServiceConnection) connection.get(null)).onServiceDisconnected(null);
            PlayerEngine engine = PlayerService.player;
            PlayerService.player = null;
            if (engine != null) {
                engine.reset();
                Thread.sleep(300);
                engine.release();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        TrackRepository.getInstance().clearCache();
        Options.repeatType = 0;
        Options.shuffle = false;
        Options.seekInterval = 30;
        Options.equalizerMode = "android";
        Options.isBassBoostEnabled = false;
        Options.isVirtualizerEnabled = false;
    }

    /** Unbinds and destroys the service as the process ends, then creates, starts and binds a new one. */
    public void restart() {
        end();
        start();
    }

    /** Copies a test audio resource into the rule's folder under the given name. */
    public File copy(String resource, String name) throws Exception {
        File file = new File(folder, name);
        try (InputStream in = getClass().getResourceAsStream(resource)) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    /** Plays the folder of the file from its first track, as opening the file from outside does. */
    public void open(File file) throws Exception {
        // the main looper runs once the task has set the playlist, the track and play, as a device's
        // main thread would mostly be ready for the folder scan's broadcasts only after that
        new UriPlaylistTask(RuntimeEnvironment.getApplication(), Uri.fromFile(file)).execute()
                .get(15, java.util.concurrent.TimeUnit.SECONDS);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PlayerServiceClient.isPlaying();
            }
        });
    }

    /**
     * The library reads the tags of the rule's folder, as it does before the tracks are played; the
     * scanner's broadcast has the player read the rows anew.
     */
    public void scanTags() {
        unnamed.MediaScanHelper.scanFiles(RuntimeEnvironment.getApplication(), folder);
        com.gardatro.gui.mediabrowser.BrowserLibrary.runTagScanner();
    }

    /** Position in ms; the engines answer with the value of the previous query, so it asks twice. */
    public int position() throws Exception {
        PlayerServiceClient.getCurrentTrackProgress();
        Thread.sleep(20);
        return PlayerServiceClient.getCurrentTrackProgress();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // what the player's threads were doing, for the report
                for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                    System.err.println(t.getKey() + java.util.Arrays.toString(t.getValue()).replace(", ", "\n\t"));
                }
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(20);
        }
    }
}
