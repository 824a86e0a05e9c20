/*
 * Drives the sign-in screen for the online podcast account under Robolectric, against the server
 * that PodcastTestHost provides. Before each test the account options are cleared, saved and a
 * fresh LoginActivity is built. signIn fills the form, ticks the license box and clicks. Each test
 * then polls host.runUntil until a toast, the screen finishing or an alert dialog shows up, and
 * checks the stored options, the services the host saw started and the repeating alarm.
 */
package com.gardatro.darfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.astroplayerdarfm.R;
import com.gardatro.components.options.Options;
import com.gardatro.gui.rss.RepeatingAlarmReceiver;
import com.gardatro.rss.PodcastTestHost;
import com.gardatro.rss.service.UpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.OptionsStore;

// the sign-in runs first, before the other tests of this class have left background threads behind
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Supplies the application, records the names of started services and runs the login server;
     * it is stopped after every test.
     */
    private PodcastTestHost host;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        host = new PodcastTestHost();
        // Clears the account so every test starts signed out, and writes it to storage before the
        // activity is built so no account from an earlier test is stored.
        Options.darFmUse = false;
        Options.darFmUserName = "";
        Options.darFmPassword = "";
        Options.DARFMAutoDownload = true;
        OptionsStore.saveSettings(host.app);
        // setup() takes the activity through create, start and resume, so its views can be found
        // at once.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Fills both fields and clicks; the asserts also check that the license box, and not the
     * filled fields, is what enables the button.
     */
    private void signIn(String user, String password) {
        Button signIn = (Button) activity.findViewById(R.id.darfmSignIn);
        ((EditText) activity.findViewById(R.id.darfmLogin)).setText(user);
        ((EditText) activity.findViewById(R.id.darfmPassword)).setText(password);
        assertFalse(signIn.isEnabled());
        ((CheckBox) activity.findViewById(R.id.darfmLicenseConfirmation)).setChecked(true);
        assertTrue(signIn.isEnabled());
        signIn.performClick();
    }

    @Test
    public void rightPasswordStoresTheAccountStartsTheUpdateAndArmsTheAlarm() throws Exception {
        signIn("listener", "secret1");
        // Both conditions are awaited because the asserts below read the toast and the stored
        // account, with 20000 as the limit.
        host.runUntil(() -> activity.isFinishing() && ShadowToast.getTextOfLatestToast() != null, 20000);

        assertTrue(Options.darFmUse);
        assertEquals("listener", Options.darFmUserName);
        assertEquals(activity.getString(R.string.WAIT_WHILE_LOADING_DAR_FM_PODCASTS), ShadowToast.getTextOfLatestToast());
        // host.started holds class names, so the service is matched by its name.
        assertTrue(host.started.contains(UpdateService.class.getName()));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm repeats at the configured podcast update interval, and its PendingIntent is
        // aimed at RepeatingAlarmReceiver.
        assertEquals(Options.podcastUpdateInterval, alarm.getIntervalMs());
        assertEquals(RepeatingAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheAppsError() throws Exception {
        // A password other than the one the first test signs in with.
        signIn("listener", "guess");
        String refused = activity.getString(R.string.DAR_FM_SERVER_RESPONSE_OR_LOGIN_ERROR);
        // Only the refusal toast is awaited; afterwards the account must stay unused and the
        // screen open.
        host.runUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 20000);

        assertFalse(Options.darFmUse);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unreachableServerShowsTheWarning() throws Exception {
        // With the server stopped and the URL on loopback port 9, the connection fails, and the
        // wait has a larger limit of 30000.
        host.stopServer();
        Options.darFmLoginUrl = "http://127.0.0.1:9";
        signIn("listener", "secret1");
        host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000);

        // A failed connection is reported as an alert dialog that carries the same text as the
        // refused-login toast.
        assertEquals(activity.getString(R.string.DAR_FM_SERVER_RESPONSE_OR_LOGIN_ERROR),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(Options.darFmUse);
    }
}
