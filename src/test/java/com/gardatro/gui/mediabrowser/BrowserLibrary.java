package com.gardatro.gui.mediabrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatro.components.options.Options;
import com.gardatro.tagger.TagScannerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.DatabaseManager;
import unnamed.MediaScanHelper;
import unnamed.TrackRepository;

/**
 * Test helper: a music folder of three tagged tracks (Alpha and Beta by Artist A on Album X,
 * Rock; Gamma by Artist B on Album Y, Jazz) scanned into the library by the app's own scanner,
 * and waiting on the screens' background loads.
 */
public final class BrowserLibrary {

    public static final String[] FILES = {"alpha.mp3", "beta.mp3", "gamma.mp3"};

    /** Gives the media folder setting back after a test, as the app would read it anew. */
    public static final class MediaFolder extends org.junit.rules.ExternalResource {
        private String saved;

        @Override
        protected void before() {
            saved = Options.mediaFolder;
        }

        @Override
        protected void after() {
            Options.mediaFolder = saved;
        }
    }

    private BrowserLibrary() {
    }

    /**
     * The screens a test opened, closed together (with their loaders) before what they read goes:
     * the services that close the database, or the next test's library.
     */
    public static final class Screens {
        private final List<ActivityController<?>> opened = new ArrayList<>();

        public <T extends Activity> T open(Class<T> screen, Intent intent) {
            ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
            opened.add(controller);
            return controller.get();
        }

        public void close() {
            idle();
            for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
        }
    }

    /** Copies the tracks into a music folder, makes it the media folder and scans it. */
    public static File scan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File music = new File(app.getExternalFilesDir(null), "Music");
        music.mkdirs();
        for (String name : FILES) {
            try (InputStream in = BrowserLibrary.class.getResourceAsStream("/browser/" + name);
                 FileOutputStream out = new FileOutputStream(new File(music, name))) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        Options.mediaFolder = music.getPath();
        // the database and track cache are process-wide: start each test on its own
        DatabaseManager.release();
        TrackRepository.getInstance().clearCache();
        DatabaseManager.initialize(app);
        MediaScanHelper.scanFiles(app, music);
        runTagScanner();
        return music;
    }

    /** An empty music folder as the media folder, and a library without tracks. */
    public static File emptyLibrary() {
        Application app = RuntimeEnvironment.getApplication();
        File music = new File(app.getExternalFilesDir(null), "Music");
        music.mkdirs();
        Options.mediaFolder = music.getPath();
        DatabaseManager.release();
        TrackRepository.getInstance().clearCache();
        DatabaseManager.initialize(app);
        return music;
    }

    public static void runTagScanner() {
        Robolectric.buildService(TagScannerService.class).create().get()
                .onHandleIntent(new Intent(RuntimeEnvironment.getApplication(), TagScannerService.class));
    }

    /** Runs the main looper until the condition holds (loaders finish on worker threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The texts shown under the view, in order. */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        collect(view, result);
        return result;
    }

    private static void collect(View view, List<String> result) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), result);
            }
        }
    }

    /** Taps (or long-presses) the visible row of the list that shows the text. */
    public static void clickRow(ListView list, String text, boolean longPress) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                long id = list.getItemIdAtPosition(position);
                if (longPress) {
                    list.getOnItemLongClickListener().onItemLongClick(list, row, position, id);
                } else {
                    list.performItemClick(row, position, id);
                }
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text + " in " + texts(list));
    }

    /** Which of the given texts the screen shows, in screen order. */
    public static List<String> shown(Activity activity, String... candidates) {
        List<String> result = new ArrayList<>();
        for (String text : screenTexts(activity)) {
            if (java.util.Arrays.asList(candidates).contains(text)) {
                result.add(text);
            }
        }
        return result;
    }

    /** The menu of the contextual action bar that a long press opened. */
    public static android.view.Menu contextualMenu(Activity activity) {
        android.support.v7.widget.ActionMenuView menuView = find(activity.getWindow().getDecorView(), false);
        if (menuView == null) {
            throw new AssertionError("no contextual action bar");
        }
        return menuView.getMenu();
    }

    private static android.support.v7.widget.ActionMenuView find(View view, boolean inContextBar) {
        inContextBar |= view instanceof android.support.v7.widget.ActionBarContextView;
        if (inContextBar && view instanceof android.support.v7.widget.ActionMenuView && view.isShown()) {
            return (android.support.v7.widget.ActionMenuView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.support.v7.widget.ActionMenuView found = find(((ViewGroup) view).getChildAt(i), inContextBar);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** How often the player has announced the track of that title (its "metachanged" broadcasts). */
    public static int announced(String title) {
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.gardatro.metachanged".equals(intent.getAction()) && title.equals(intent.getStringExtra("track"))) {
                count++;
            }
        }
        return count;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> screenTexts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
