package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.gardatro.components.options.Options;
import com.gardatro.darfm.options.NewSettingsActivity;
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

/** The auto-download settings screen (type 1): switching auto download on arms the update alarm. */
@RunWith(RobolectricTestRunner.class)
public class AutoDownloadSettingsTest {

    private PodcastTestHost host;

    @Before
    public void setUp() throws Exception {
        host = new PodcastTestHost();
        Options.darFmUse = true;
        Options.DARFMAutoDownload = false;
        Options.podcastAutoDownload = false;
        Options.podcastUpdateInterval = 30 * 60 * 1000;
        OptionsStore.saveSettings(host.app);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void switchingAutoDownloadOnArmsTheUpdateAlarm() throws Exception {
        ActivityController<NewSettingsActivity> controller = Robolectric.buildActivity(NewSettingsActivity.class,
                new Intent(host.app, NewSettingsActivity.class).putExtra("settings_type", 1)).setup();
        AutoDownloadSettingsFragment fragment = (AutoDownloadSettingsFragment)
                controller.get().getFragmentManager().findFragmentById(android.R.id.content);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        assertNotNull(fragment.autoDownloadSwitch);
        fragment.autoDownloadSwitch.performClick();
        controller.pause();
        host.runUntil(() -> alarms.peekNextScheduledAlarm() != null, 5000);

        assertTrue(Options.DARFMAutoDownload);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(30 * 60 * 1000, alarm.getIntervalMs());
        assertEquals(RepeatingAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
