/*
 * Binds a service inside the plugin's package through an action intent and keeps its binder while
 * it is connected. Callers call pollConnection, which may run many times, then check isConnected
 * before sendLyrics, because sendLyrics uses the binder directly. A lifecycle callback on the
 * Application unbinds and drops the binder once the activity that owns this client is destroyed.
 * The artist and title travel as one one-way binder transaction.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the client of the MusixMatch lyrics plugin, an app of its own that can't be had
 * here. It binds the plugin's service in its package and hands it the artist and title; when the
 * plugin is not installed it never connects, and the caller offers the plugin's store page.
 */
public class MusixMatchClient {

    /**
     * Serves both as the package the intent is limited to and as the prefix of the bind action,
     * which is PLUGIN_PACKAGE + ".LYRICS".
     */
    private static final String PLUGIN_PACKAGE = "com.musixmatch.android.lyrify";

    private final Activity activity;
    /**
     * Set when the service connects and cleared when it disconnects or the activity is destroyed;
     * isConnected reads only this field.
     */
    private IBinder service;
    /**
     * True while a bind is held. It keeps pollConnection from binding twice and tells the destroy
     * callback whether there is anything to unbind.
     */
    private boolean binding;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = binder;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /**
     * Of all these callbacks, only onActivityDestroyed acts; the rest are required by the
     * interface.
     */
    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity a, Bundle state) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            // Application callbacks fire for every activity in the app, so the destruction of any
            // other activity is ignored.
            if (a != activity) {
                return;
            }
            // The callback unregisters itself first so it runs once. It then unbinds through the
            // application context, because pollConnection bound through that same context.
            a.getApplication().unregisterActivityLifecycleCallbacks(this);
            if (binding) {
                binding = false;
                activity.getApplicationContext().unbindService(connection);
            }
            service = null;
        }
    };

    public MusixMatchClient(Activity activity) {
        this.activity = activity;
    }

    /** Binds the plugin once; later calls wait for the connection. */
    public void pollConnection() {
        if (!binding) {
            // Set before binding, so a call that comes back in during the bind does not start a
            // second one; the bindService result then replaces it.
            binding = true;
            Intent intent = new Intent(PLUGIN_PACKAGE + ".LYRICS");
            intent.setPackage(PLUGIN_PACKAGE);
            try {
                // bindService returns false when no service matches, for example when the plugin
                // is not installed. That leaves binding false, so the next poll tries again.
                binding = activity.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
                if (binding) {
                    // The destroy callback is registered only after a successful bind, since that
                    // callback exists to undo the bind.
                    activity.getApplication().registerActivityLifecycleCallbacks(lifecycle);
                }
            } catch (SecurityException e) {
                // bindService can throw SecurityException when binding is refused. Clearing the
                // flag lets a later poll retry instead of waiting forever.
                binding = false;
            }
        }
    }

    public boolean isConnected() {
        return service != null;
    }

    public void sendLyrics(String artist, String title) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeString(artist);
            data.writeString(title);
            // Writes the artist first and then the title, and the receiving side must read them in
            // that order. FLAG_ONEWAY returns without waiting, which is why no reply parcel is
            // passed.
            service.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            // Runs in finally, so the parcel goes back to the pool even when transact throws
            // RemoteException.
            data.recycle();
        }
    }
}
