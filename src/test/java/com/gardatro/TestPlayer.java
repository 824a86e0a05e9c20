package com.gardatro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Looper;

import com.gardatro.playback.PlayerService;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import unnamed.AppInitializer;
import unnamed.DatabaseManager;
import unnamed.PlayerEngine;
import unnamed.PlayerServiceClient;
import unnamed.TrackRepository;

/**
 * Test support for the jobs that play: the player's service is bound for real (Robolectric's
 * robolectric.bindRealServices), test audio is put on the device's storage, and the client's
 * static connection is dropped after each test so the next one starts with no player.
 */
public final class TestPlayer {

    private TestPlayer() {
    }

    public static void bindRealServices() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /**
     * Stops playback and forgets what the app keeps per process (the connection, the database,
     * the first-start setup, the track cache), as a new process would: each test is a new start of the app.
     */
    public static void disconnect() throws Exception {
        if (PlayerServiceClient.isServiceConnected()) PlayerServiceClient.stop();
        Field connection = PlayerServiceClient.class.getDeclaredField("serviceConnection");
        connection.setAccessible(true);
        if (connection.get(null) != null) ((ServiceConnection) connection.get(null)).onServiceDisconnected(null);
        PlayerEngine engine = PlayerService.player;
        PlayerService.player = null;
        if (engine != null) {
            engine.reset();
            Thread.sleep(300);
            engine.release();
        }
        forget(PlayerServiceClient.class, "service");
        Field bound = PlayerServiceClient.class.getDeclaredField("bound");
        bound.setAccessible(true);
        bound.setBoolean(null, false);
        forget(DatabaseManager.class, "instance");
        TrackRepository.getInstance().clearCache();
        Field initialized = AppInitializer.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        System.clearProperty("robolectric.bindRealServices");
    }

    private static void forget(Class<?> owner, String staticField) throws Exception {
        Field field = owner.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * The host's part for the commands sent to the player by startService (Robolectric records
     * them only): hands each one to the running service.
     */
    public static void deliverCommands() {
        Intent intent;
        int startId = 100;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getAction() != null && PlayerService.getInstance() != null
                    && PlayerService.class.getName().equals(intent.getComponent().getClassName())) {
                PlayerService.getInstance().onStartCommand(intent, 0, startId++);
            }
        }
    }

    /** Copies the test tone into its own folder on the device's storage. */
    public static File tone(String folder) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music/" + folder);
        dir.mkdirs();
        File file = new File(dir, "tone.mp3");
        Files.copy(TestPlayer.class.getResourceAsStream("/audio/tone.mp3"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /** Runs the main looper until the condition holds (the player works on its own threads). */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            Thread.sleep(25);
        }
        return false;
    }

    /**
     * Presses the dialog's button, as the user would, when the app then ends its process: the
     * test stays alive. Returns the status the app exited with, or null if it went on.
     */
    public static String exitOnPressing(final android.app.AlertDialog dialog, final int button) {
        return exitOn(new Runnable() {
            public void run() {
                dialog.getButton(button).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }, false);
    }

    /**
     * Runs what the user does when the app then ends its process; the test stays alive. The exit
     * throws a SecurityException, or with passCatchBlocks an Error that the app's catch blocks for
     * exceptions let through, as the end of the process would. Returns the status the app exited
     * with, or null if it went on.
     */
    public static String exitOn(Runnable userAction, final boolean passCatchBlocks) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                if (passCatchBlocks) throw new Exited("exit " + status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            userAction.run();
            return null;
        } catch (SecurityException | Exited exited) {
            return exited.getMessage();
        } finally {
            System.setSecurityManager(previous);
        }
    }

    private static class Exited extends Error {
        Exited(String message) {
            super(message);
        }
    }
}
