package unnamed;

import android.content.Context;
import android.hardware.SensorManager;

import com.gardatro.components.options.Options;

import java.util.ArrayList;
import java.util.List;

/**
 * This class manages listener for shake speeds.
 * Distributes some actions when shakes detected.
 */
public class ShakeManager {

    /**
     * Not read anywhere in this class.
     */
    public static boolean enabled = true;

    /** Active listener for shakes, or null. */
    private SensorListenerBase activeListener;

    /** List of extra listeners possible to add */
    private List<SensorListenerBase> extraListeners;

    /** Manage all sensor listeners */
    private SensorManager sensorManager;

    // Id that is used to identify registered listeners
    private static int nextId = 1;
    /**
     * Relies on nextId being declared above. This takes 1 and leaves nextId at 2.
     */
    public final static int SHAKE_LISTENER_ID = nextId++;// 1

    private Context context;

    /** Initialization of ShakeManager
     * @throws UnsupportedOperationException if needed sensors are not supported by target device
     */
    public ShakeManager (final Context context) {
        this.context = context;

        sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager == null) {
            throw new UnsupportedOperationException("Sensors not supported");
        }

        // Check for supported sensors
        final ShakeSensor shakeSupport = new ShakeSensor(context, new ShakeAction());
        // Probe only: register throws if the accelerometer cannot be registered, so construction
        // fails. This runs before extraListeners exists and works only because isActive=true never
        // touches that list.
        register(shakeSupport, true);
        unregister(shakeSupport);

        extraListeners = new ArrayList<SensorListenerBase>();

        // Must follow the list creation, because it registers with isActive=false.
        refreshShakeListener();
        
    }

    /** If no active gesture listener exists will try to reload it.
     * Otherwise refreshes its settings. */
    public void resume() {
        // Only onOptionChanged sets an active listener. The listener from refreshShakeListener
        // goes into the extra list.
        if(activeListener != null)
            activeListener.refreshSettings();
        else
            refreshShakeListener();
    }

    /**
     * Unregisters the current listeners and registers the shake listener
     * if shake is enabled in the options.
     */
    private void refreshShakeListener() {

        unregisterAll();

        if (Options.shakeEnabled) {
            register(new ShakeSensor(context, new KeyShakeAction()), false);
        }

    }

    /** Registers sensor listener with specified sensor delay. If registration fails will throw exception.
     * In other words if this method are successful at least one sensor is active.
     * @param listener the listener
     * @throws UnsupportedOperationException if registering fails
     */
    private void register(final SensorListenerBase listener, final boolean isActive) {

        // Refresh settings
        listener.refreshSettings();

        // Uses the int-sensor registerListener form. On failure the listener is removed again and
        // the caller gets the exception.
        if (!sensorManager.registerListener(listener, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME)) {
            sensorManager.unregisterListener(listener);
            throw new UnsupportedOperationException("Accelerometer not supported");
        }

        if(isActive)
            activeListener = listener;
        else
            extraListeners.add(listener);
    }

    /** Unregister sensor listener.
     * @param listener the listener
     */
    private void unregister(final SensorListenerBase listener) {
        sensorManager.unregisterListener(listener);
        // A listener that is in neither place is simply not found by remove.
        if(listener == activeListener)
            activeListener = null;
        else
            extraListeners.remove(listener);
    }

    /**
     * Registers a new active shake listener for the given id
     * and unregisters the extra listeners.
     */
    public void onOptionChanged(final int id) {

        final SensorListenerBase changedShakeListener;
        // Only SHAKE_LISTENER_ID yields a listener. Any other id does nothing.
        changedShakeListener = (id == SHAKE_LISTENER_ID) ?
                new ShakeSensor(context, new ShakeAction()) : null;

        // Now set changed to active one parameters
        if(changedShakeListener != null) {

            final SensorListenerBase previousListener = activeListener;
            register(changedShakeListener, true);
            if(previousListener != null)
                unregister(previousListener);
            // Iterates over a copy because unregister removes from extraListeners.
            for(SensorListenerBase listener : new ArrayList<SensorListenerBase>(extraListeners))
                unregister(listener);
        }
    }

    public void restart() {
        unregister(activeListener);
        refreshShakeListener();
    }

    /**
     * Unregister all listeners.
     */
    public void unregisterAll(){
        // Removes either the active listener or all extra listeners, never both.
        if(isListening())
            unregister(activeListener);
        else
            for(SensorListenerBase listener : new ArrayList<SensorListenerBase>(extraListeners))
                unregister(listener);
    }

    public boolean isListening(){
        return activeListener != null;
    }
}
