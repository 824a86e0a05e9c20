package unnamed;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.gardatro.components.options.Options;
import com.gardatro.playback.PlayerService;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Class that detects specific gesture in the accelerometer.
 * "shake" = detect when the user "shakes" the device in opposite directions, like shake his hand.
 * Each sample is compared to the average of the recent samples.
 */
class ShakeSensor extends SensorListenerBase {

    static class Sample {
        public long timestamp = 0;
        public float x = 0, y = 0, z = 0;

        public Sample(final long timestamp, final float x, final float y, final float z) {
            this.timestamp = timestamp;
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    // Sensors data
    private LinkedList<Sample> recentSamples = new LinkedList<Sample>();
    private long lastShakeTime = 0;

    /* Sensitivity setting */
    private float threshold = 2.0f;

    /* Vibrate feedback */
    private boolean vibrate = true;

    /** System window manager */
    private WindowManager windowManager;

    private Context context;

    /** This action will take place after detecting shake gesture */
    private ShakeAction action;

    /**
     * Constructor.
     * Initializes the window manager and the action to run when a shake is detected.
     * @param action action to run when a shake is detected.
     */
    public ShakeSensor(final Context context, final ShakeAction action) {
        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.action = action;
    }

    // Do nothing while we have not dynamic accuracy changing
    @Override
    public void onAccuracyChanged(final int sensor, final int accuracy) {}

    /**
     * Each detected shake runs its action on a pool worker thread, so perform must not assume the
     * main thread.
     */
    ExecutorService executor = Executors.newCachedThreadPool();

    @Override
    public void onSensorChanged(final int sensor, final float[] values) {
        if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
        /*
         * Shake may be limited to the time when music is playing.
         */
            if(Options.shakeWorksIfPlayOnly) {
                if (!PlayerService.getInstance().isPlaying2())
                    return;
            }
            long now = System.currentTimeMillis();
            // At most one shake per second: readings within 1000 ms of the last detection are
            // ignored.
            if ((lastShakeTime + 1000) >= now)
                return;

            // Swap x and y axes in landscape orientation
            final int orientation = windowManager.getDefaultDisplay().getOrientation();
            final float x, y;
            // Only ROTATION_90 swaps the axes. The swap writes into the array passed in by the
            // sensor.
            if(orientation == Surface.ROTATION_90) {
                x  = values[1];
                y = values[0];
                values[0] = x;
                values[1] = y;
            }

            // Samples are kept newest first within a 900 ms window. Trimming before adding keeps
            // the new sample in the list, so isShaking never sees an empty list.
            trimSamples(now, recentSamples);
            recentSamples.addFirst(new Sample(now, values[0], values[1], values[2]));

            // threshold is written by synchronized setters, possibly from another thread.
            final float th; // read under lock
            synchronized (this) {
                th = threshold;
            }

            if (isShaking(recentSamples, th)) {

                // Start shake action in new thread.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        action.perform(context);
                    }
                });

                synchronized (this) {
                    if (vibrate)
                        DialogUtils2.getVibrator(context).vibrate(DialogUtils2.vibratePattern, -1);
                }

                // Clearing means the next detection has to be built from fresh samples.
                recentSamples.clear();
                lastShakeTime = now;
            }
        }
    }

    private static void trimSamples(final long now, final LinkedList<Sample> samples) {
        while (samples.size() > 0 && samples.getLast().timestamp < now - 900)
            samples.removeLast();
    }


    /**
     * Counts direction changes of x deviations from the window average that exceed the threshold;
     * three make a shake. Deviations of +t+1, -(t+1), +(t+1) count 3. A repeat in the same
     * direction adds nothing, and samples within the threshold are skipped without resetting the
     * count.
     */
    private static boolean isShaking(final LinkedList<Sample> values, final float threshold) {

        float avgX = 0, avgY = 0, avgZ = 0;

        for (final Sample s : values) {
            avgX += s.x;
            avgY += s.y;
            avgZ += s.z;
        }

        avgX /= values.size();
        avgY /= values.size();
        avgZ /= values.size();

        int sign = 0;
        int shakes = 0;
        float dx, dy, dz;

        for (final Sample value : values) {
            dx = avgX - value.x;

            if (Math.abs(dx) > threshold) {
                dy = avgY - value.y;
                dz = avgZ - value.z;

                // With dx 50, a dy of 61 resets the count, since 61 > 60.
                if (Math.abs(dy) > Math.abs(dx) * 1.2f || Math.abs(dz) > Math.abs(dx) * 1.2f) {
                   // strong movement along another axis breaks the chain
                   shakes = 0;
                } else if (dx < 0 && (sign != -1 || shakes == 0)) {
                   shakes++;
                   sign = -1;
                } else if (dx > 0 && (sign != 1 || shakes == 0)) {
                   shakes++;
                   sign = 1;
                }
            }

            if(shakes >= 3) {
                return true;
            }
        }

        return false;
    }

    // Setters
    public synchronized void setThreshold(final float threshold) {
        // Stored as 20 times the option value, so sensitivity 0.5 gives 10. A larger option makes
        // shakes harder to trigger. The initial 2.0 holds only until refreshSettings runs.
        this.threshold = 20 * threshold;
    }

    public synchronized void setVibrate(final boolean vibrate) {
        this.vibrate = vibrate;
    }

    @Override
    public void refreshSettings() {
        // ShakeManager.register calls this before registering the listener.
        setThreshold(Options.shakeSensitivity);
        setVibrate(Options.shakeVibration);
    }
}
