package com.gardatro.rss.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.widget.EditText;

import com.gardatro.components.options.Options;
import com.gardatro.gui.rss.RepeatingAlarmReceiver;
import com.gardatro.rss.PodcastTestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;

import unnamed.OptionsStore;
import unnamed.PodcastPreferenceScreen;

/** The podcast settings: auto download and its interval, once left, arm the update alarm. */
@RunWith(RobolectricTestRunner.class)
public class PodcastOptionsControllerTest {

    private PodcastTestHost host;

    @Before
    public void setUp() throws Exception {
        // The host comes first, since it sets up the database before the options are saved.
        host = new PodcastTestHost();
        Options.darFmUse = false;
        Options.podcastAutoDownload = false;
        // One hour in ms (3,600,000), so the 900,000 expected later can only come from the dialog.
        Options.podcastUpdateInterval = 60 * 60 * 1000;
        OptionsStore.saveSettings(host.app);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** A tap on the preference (its onClick, as the list calls it). */
    private static void tap(Preference preference) throws Exception {
        // getDeclaredMethod sees only the class's own methods, so the search walks up the
        // superclasses until one declares a no-argument onClick.
        Class<?> c = preference.getClass();
        while (true) {
            try {
                Method onClick = c.getDeclaredMethod("onClick");
                // Preference declares onClick as protected, so it has to be opened before the
                // call.
                onClick.setAccessible(true);
                onClick.invoke(preference);
                return;
            } catch (NoSuchMethodException e) {
                c = c.getSuperclass();
            }
        }
    }

    @Test
    public void autoDownloadAndIntervalReachTheUpdateAlarm() throws Exception {
        ActivityController<PodcastOptionsController> controller = Robolectric.buildActivity(PodcastOptionsController.class).setup();
        PodcastPreferenceScreen preferences = controller.get().preferences;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));

        tap(preferences.autoDownload);
        tap(preferences.updateInterval);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's text field is found by a depth-first search of its decor view.
        EditText minutes = findEditText(dialog.getWindow().getDecorView());
        // 15 minutes is expected back as 15 * 60 * 1000 = 900,000 ms in Options and as the alarm's
        // interval.
        minutes.setText("15");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper and any started services for up to 2 s until the dialog has closed.
        host.runUntil(() -> !dialog.isShowing(), 2000);
        // The checks follow pause, the point at which the screen is left.
        controller.pause();

        assertTrue(Options.podcastAutoDownload);
        assertEquals(15 * 60 * 1000, Options.podcastUpdateInterval);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(15 * 60 * 1000, alarm.getIntervalMs());
        assertEquals(RepeatingAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // switched off again: the alarm is cancelled
        controller.resume();
        // Resume first, so the pause below runs the leaving path a second time with auto download
        // now off.
        tap(preferences.autoDownload);
        controller.pause();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    private static EditText findEditText(android.view.View view) {
        // Returns the view itself if it is an EditText, else the first match among its children in
        // order, or null if none is found.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
