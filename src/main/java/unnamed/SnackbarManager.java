/*
 * Coordinates at most one shown and one queued snackbar, kept as the current and next records,
 * each holding its callback weakly. Every public method finds a callback's record while holding
 * the lock, then dismisses it, reschedules or cancels its timeout, or promotes next once current
 * reports it is gone. Timeouts are messages on a main-looper handler whose obj is the record, so
 * removeCallbacksAndMessages(record) cancels just that record's pending timeout.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

class SnackbarManager {
    private static SnackbarManager instance;
    private final Object lock;
    private final Handler handler;
    private Record current;
    private Record next;

    private SnackbarManager() {
        this.lock = new Object();
        // Only message code 0, a timeout, is handled; any other code returns false.
        this.handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                boolean handled = true;
                switch(msg.what) {
                    case 0:
                        SnackbarManager.this.onTimeout((SnackbarManager.Record)msg.obj);
                        break;
                    default:
                        handled = false;
                }

                return handled;
            }
        });
    }

    static SnackbarManager getInstance() {
        // Lazily creates the single shared instance on the first request.
        if(instance == null) {
            instance = new SnackbarManager();
        }

        return instance;
    }

    public void dismiss(SnackbarManager.Callback callback, int event) {
        synchronized(this.lock) {
            if(this.isCurrent(callback)) {
                this.dismissRecord(this.current, event);
            } else if(this.isNext(callback)) {
                this.dismissRecord(this.next, event);
            }

        }
    }

    /**
     * Only the current record's callback clears the slot; if a next record is waiting, it is shown
     * at once.
     */
    public void onDismissed(SnackbarManager.Callback callback) {
        synchronized(this.lock) {
            if(this.isCurrent(callback)) {
                this.current = null;
                if(this.next != null) {
                    this.showNext();
                }
            }

        }
    }

    public void resume(SnackbarManager.Callback callback) {
        synchronized(this.lock) {
            if(this.isCurrent(callback)) {
                // The timeout restarts with the full duration, not with the time that was left
                // when it was paused.
                this.scheduleTimeout(this.current);
            }

        }
    }

    public void pause(SnackbarManager.Callback callback) {
        synchronized(this.lock) {
            if(this.isCurrent(callback)) {
                this.handler.removeCallbacksAndMessages(this.current);
            }

        }
    }

    public void restart(SnackbarManager.Callback callback) {
        synchronized(this.lock) {
            if(this.isCurrent(callback)) {
                this.scheduleTimeout(this.current);
            }

        }
    }

    public boolean isShowing(SnackbarManager.Callback callback) {
        synchronized(this.lock) {
            return this.isCurrent(callback) || this.isNext(callback);
        }
    }

    private void showNext() {
        if(this.next != null) {
            this.current = this.next;
            this.next = null;
            SnackbarManager.Callback callback = this.current.callback.get();
            if(callback != null) {
                callback.show();
            } else {
                // If the queued callback has already been garbage-collected, nothing is shown and
                // both slots end up empty.
                this.current = null;
            }
        }

    }

    private boolean dismissRecord(SnackbarManager.Record r, int event) {
        boolean dismissed = false;
        // When the weak reference is already cleared, nothing happens and false is returned, which
        // leaves any pending timeout in place.
        SnackbarManager.Callback callback = r.callback.get();
        if(callback != null) {
            this.handler.removeCallbacksAndMessages(r);
            callback.dismiss(event);
            dismissed = true;
        }

        return dismissed;
    }

    private boolean isCurrent(SnackbarManager.Callback callback) {
        return this.current != null && this.current.matches(callback);
    }

    private boolean isNext(SnackbarManager.Callback callback) {
        return this.next != null && this.next.matches(callback);
    }

    // Records with duration -2 never time out.
    private void scheduleTimeout(SnackbarManager.Record record) {
        if(record.duration != -2) {
            // The 2750 ms default covers 0 and any negative value other than -1 and -2; a positive
            // duration counts as milliseconds, e.g. 4000 waits 4000 ms, and -1 gives 1500 ms.
            int delayMs = 2750;
            if(record.duration > 0) {
                delayMs = record.duration;
            } else if(record.duration == -1) {
                delayMs = 1500;
            }

            // Clearing old messages first keeps at most one pending timeout per record.
            this.handler.removeCallbacksAndMessages(record);
            this.handler.sendMessageDelayed(Message.obtain(this.handler, 0, record), delayMs);
        }

    }

    void onTimeout(SnackbarManager.Record record) {
        synchronized(this.lock) {
            // A timeout for a record that has already left both slots is ignored; a record still
            // in a slot is dismissed with event 2.
            if(this.current == record || this.next == record) {
                this.dismissRecord(record, 2);
            }

        }
    }

    interface Callback {
        void show();

        void dismiss(int event);
    }

    static class Record {
        WeakReference<SnackbarManager.Callback> callback;
        int duration;

        boolean matches(SnackbarManager.Callback other) {
            // Compares by identity with the weakly held callback; null never matches, and neither
            // does a callback that has been collected.
            return other != null && this.callback.get() == other;
        }
    }
}
