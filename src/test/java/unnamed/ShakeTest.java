package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.gardatro.components.options.Options;
import com.gardatro.playback.PlayerServiceRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

    @Rule
    public PlayerServiceRule rule = new PlayerServiceRule();

    @Test
    public void aShakeFiresTheBoundActionAndStoppingTheServiceStopsShake() throws Exception {
        final ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        // an earlier start without an accelerometer turned shake off for the process
        ShakeManager.enabled = true;
        Options.shakeEnabled = true;
        File mp3 = rule.copy("/audio/tone.mp3", "a_tone.mp3");
        rule.copy("/audio/tone.mp3", "b_tone.mp3");
        // a shake manager left running by an earlier service in this process is stopped first
        RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent("ShakeManager.ACTION")
                .putExtra("COMMAND", com.gardatro.hotkeys.shake.BroadShakeCommander.COMMAND_STOP));
        PlayerServiceRule.idle();
        rule.restart();
        rule.open(mp3);
        assertTrue(!sensors.getListeners().isEmpty());

        // the hand goes left, right, left: the shake key is bound to "random track"
        for (float x : new float[] {0, 20, -20, 20, -20}) {
            SensorEvent event = ReflectionHelpers.callConstructor(SensorEvent.class,
                    ReflectionHelpers.ClassParameter.from(int.class, 3));
            event.sensor = accelerometer;
            event.values[0] = x;
            event.values[2] = SensorManager.GRAVITY_EARTH;
            sensors.sendSensorEventToListeners(event);
        }
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() { return "b_tone.mp3".equals(PlayerServiceClient.getTrackName()); }
        });

        // ending the service stops shake: its listener leaves the sensor
        List<SensorEventListener> listening = new ArrayList<SensorEventListener>(sensors.getListeners());
        rule.restart();
        for (SensorEventListener listener : listening) {
            assertFalse(sensors.getListeners().contains(listener));
        }
        Options.shakeEnabled = false;
    }
}
