/*
 * Checks the automatic podcast update: starting the sync arms an alarm, firing that alarm starts
 * UpdateService, and the update stores the account's show. setUp signs the test account in through
 * the static options and saves them. The test fires the scheduled alarm's PendingIntent itself
 * through the alarm manager shadow, so no time needs to pass, and then waits for the stored feed.
 */
package com.gardatro.gui.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.gardatro.components.options.Options;
import com.gardatro.rss.PodcastTestHost;
import com.gardatro.rss.service.UpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import unnamed.DarfmSync;
import unnamed.FeedDAO;
import unnamed.OptionsStore;

/** The automatic update: the alarm armed after sign-in fires and the update stores the shows. */
@RunWith(RobolectricTestRunner.class)
public class RepeatingAlarmReceiverTest {

    private PodcastTestHost host;

    @Before
    public void setUp() throws Exception {
        host = new PodcastTestHost();
        // The parser is reset at the start of each test, so the update here begins from the
        // parser's initial state.
        FeedParserFactory.getMp3TunesFeedParser().reset();
        Options.darFmUse = true;
        Options.darFmUserName = "listener";
        Options.darFmPassword = "secret1";
        Options.DARFMAutoDownload = true;
        // Saving makes the account and the auto-download setting visible to code that reads the
        // stored settings.
        OptionsStore.saveSettings(host.app);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theAlarmStartsTheUpdate() throws Exception {
        DarfmSync.start(host.app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
        // The alarm's PendingIntent is sent directly, which stands in for the alarm going off.
        alarms.getNextScheduledAlarm().operation.send();
        // The update runs asynchronously, so the test waits up to 20 seconds for exactly one
        // stored feed.
        host.runUntil(() -> FeedDAO.getFeeds(host.app).size() == 1, 20000);

        assertTrue(host.started.contains(UpdateService.class.getName()));
        assertEquals("Morning Show", FeedDAO.getFeeds(host.app).get(0).getTitle());
    }
}
