/*
 * Long-running service that forwards each start command to a DownloadServiceHandler on its own
 * background HandlerThread, so commands are handled one at a time off the main thread.
 * createIntent packs a command number and an optional path. onStartCommand turns them into a
 * Message and holds a partial wake lock. onDestroy stops the looper and frees the lock.
 */
package com.gardatro.rss.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;

import unnamed.DownloadServiceHandler;

public class DownloadService extends Service {
    PowerManager.WakeLock wakeLock;
    private volatile Looper looper;
    private volatile DownloadServiceHandler handler;

    public DownloadService() {
    }
    
    /**
     * messageId selects the handler command and downloadPath travels as the message object;
     * DownloadServiceReceiver always passes a null path.
     */
    public static Intent createIntent(Context context, int command, String path) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("messageId", command);
        intent.putExtra("downloadPath", path);
        return intent;
    }

    @Override
    public void onCreate() {
        HandlerThread thread = new HandlerThread("DownloadServiceHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        looper = thread.getLooper();
        handler = new DownloadServiceHandler(this, getApplicationContext(), looper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String downloadPath = null;
        // A null intent, as on a sticky restart, falls back to command 1 with no path.
        int message = 1;
        if (intent != null) {
            message = intent.getIntExtra("messageId", 1);
            downloadPath = intent.getStringExtra("downloadPath");
        }
        Message msg = handler.obtainMessage(message);
        // startId rides in arg1 for the handler.
        msg.arg1 = startId;
        msg.obj = downloadPath;
        // message 8 (network change) is delivered with a short delay
        if (message == 8) {
            handler.sendMessageDelayed(msg, 500);
        } else {
            handler.sendMessage(msg);
        }
        
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, DownloadService.class.getName());
            // Not reference counted, so repeated acquire calls still need only one release.
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
        return START_STICKY;
    }

   
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        Message msg = handler.obtainMessage(9);
        // handleMessage is called directly, so command 9 runs on the calling thread instead of
        // being queued behind pending messages.
        handler.handleMessage(msg);
    }
    
    @Override
    public void onDestroy() {
        // quit drops any messages still queued.
        looper.quit();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
    
}
