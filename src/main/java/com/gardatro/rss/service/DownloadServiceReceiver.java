/*
 * Turns app and connectivity broadcasts into DownloadService commands: feed or article state
 * changes give 2, options changes 5, player start 6, player stop 7 and connectivity changes 8. Any
 * other action is ignored.
 */
package com.gardatro.rss.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class DownloadServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("feed.updated.state") ||
                action.equals("article.updated.state")) {
            sendCommand(context, 2);
        } else if (intent.getAction().equals("astro.player.options.changed")) {
            sendCommand(context, 5);
        } else if (intent.getAction().equals("astro.started")) {
            sendCommand(context, 6);
        } else if (intent.getAction().equals("astro.stopped")) {
            sendCommand(context, 7);
        } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            sendCommand(context, 8);
        }
    }

    private void sendCommand(Context context, int command) {
        // Each command starts the service again with no path, and the service queues it on its
        // handler.
        Intent downloadService = DownloadService.createIntent(context, command, null);
        context.startService(downloadService);
    }

}
