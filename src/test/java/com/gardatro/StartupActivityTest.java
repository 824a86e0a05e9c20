/*
 * Checks where StartupActivity sends each kind of start. The package's launcher intent must lead
 * to MediaBrowserTabActivity and finish the start screen. An ACTION_VIEW intent for an audio/mpeg
 * file must lead to MainActivity and carry the same file Uri.
 */
package com.gardatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.gardatro.gui.mediabrowser.MediaBrowserTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @Test
    public void launcherOpensTheBrowserAndAFileOpensThePlayer() {
        // Builds the intent the home screen would send by asking the package manager for the
        // package's launch intent, so the manifest's launcher entry is what gets tested.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<StartupActivity> start = Robolectric.buildActivity(StartupActivity.class, launcher).setup();
        assertEquals(MediaBrowserTabActivity.class.getName(),
                shadowOf(start.get()).getNextStartedActivity().getComponent().getClassName());
        // The start screen must finish itself after forwarding, or it would stay in the back stack
        // behind the browser.
        assertTrue(start.get().isFinishing());

        Uri file = Uri.parse("file:///sdcard/Music/song.mp3");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(file, "audio/mpeg");
        // The view intent is given the component that the package manager resolves for an
        // audio/mpeg file, so it reaches StartupActivity as it would from a file manager.
        view.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.getComponentName());
        start = Robolectric.buildActivity(StartupActivity.class, view).setup();
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The player must get the very Uri that was opened, not only be started.
        assertEquals(file, next.getData());
    }
}
