package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Puts a service into the foreground through startForeground when present,
 * falling back on setForeground otherwise.
 */
public class ForegroundCompat {
    /**
     * Filled by resolveForegroundMethods, which must run before start or stop; until then the
     * fallback path would use a null setForegroundMethod.
     */
    private static Method startForegroundMethod;
    private static Method setForegroundMethod;
    private static boolean setForegroundSupported = true;
    private static Method stopForegroundMethod;
    private static final Class[] startSignature = new Class[] {
        int.class, Notification.class };
    private static final Class[] stopSignature = new Class[] {
        boolean.class };

    /**
     * These arrays are shared by every call without locking, so start and stop calls must not
     * overlap.
     */
    private static final Object[] startArgs = new Object[2];
    private static final Object[] stopArgs = new Object[1];

    /**
     * Starts the service in the foreground, using the resolved methods
     * found by reflection.
     * 
     * @param svc
     * @param id
     * @param c
     * @param notification
     */
    public static void startForegroundCompat(Service svc, int id, NotificationManager c,
        Notification notification) {
        // startForeground posts the notification itself, so notify is needed only on the fallback
        // path.
        if (startForegroundMethod != null) {
            ForegroundCompat.startArgs[0] = Integer.valueOf(id);
            ForegroundCompat.startArgs[1] = notification;
            try {
                startForegroundMethod.invoke(svc, startArgs);
            } catch (InvocationTargetException e) {
                ExceptionLogger.logException(e);
            } catch (IllegalAccessException e) {
                ExceptionLogger.logException(e);
            }
            return;
        } else {
            if (setForegroundSupported) {
                // Fall back on the old API.
                try {
                    // setForeground only marks the service. The notification is posted separately
                    // with the same id, so stop can cancel it.
                    setForegroundMethod.invoke(svc, Boolean.TRUE);
                } catch (IllegalAccessException e) {
                    ExceptionLogger.logException(e);
                } catch (InvocationTargetException e) {
                    ExceptionLogger.logException(e);
                }
                c.notify(id, notification);
            }
        }
    }

    /**
     * Takes the service out of the foreground.
     * 
     * @param svc
     * @param id
     * @param c
     */
    public static void stopForegroundCompat(Service svc, int id, NotificationManager c) {
        // If we have the new stopForeground API, then use it.
        if (stopForegroundMethod != null) {
            // true also removes the notification that startForeground posted.
            ForegroundCompat.stopArgs[0] = Boolean.TRUE;
            try {
                stopForegroundMethod.invoke(svc, stopArgs);
            } catch (InvocationTargetException e) {
                ExceptionLogger.logException(e);
            } catch (IllegalAccessException e) {
                ExceptionLogger.logException(e);
            }
        } else if (setForegroundSupported) {
            // Fall back on the old API; the notification is cancelled first.
            c.cancel(id);
            try {
                setForegroundMethod.invoke(svc, Boolean.FALSE);
            } catch (IllegalAccessException e) {
                ExceptionLogger.logException(e);
            } catch (InvocationTargetException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

    /**
     * Resolve compat class.
     * 
     * @param startService
     */
    public static void resolveForegroundMethods(final Class startService) {
        try {
            // Both newer methods are looked up together. If either is missing, both are cleared
            // and the older path is used.
            ForegroundCompat.startForegroundMethod = startService.getMethod("startForeground",
                ForegroundCompat.startSignature);
            stopForegroundMethod = startService.getMethod("stopForeground",
                ForegroundCompat.stopSignature);
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            stopForegroundMethod = null;
            ForegroundCompat.startForegroundMethod = null;
        }
        try {
            // setForeground takes one boolean, the same signature as stopForeground, so
            // stopSignature is reused.
            setForegroundMethod = startService.getMethod("setForeground",
                ForegroundCompat.stopSignature);
        } catch (NoSuchMethodException e) {
            // With neither API present, start and stop do nothing, not even posting the
            // notification.
            setForegroundSupported = false;
        }
    }

}
