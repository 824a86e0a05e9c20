/*
 * Starts the feed update service when FileUtils permits a download. Otherwise it posts a toast
 * whose message depends on whether downloads are limited to Wi-Fi.
 */
package unnamed;

import android.content.Context;

import com.gardatro.components.options.Options;
import com.gardatro.rss.service.UpdateService;
import com.astroplayerdarfm.R;

public class FeedUpdater {
    Context context;

    public FeedUpdater(Context context) {
        this.context = context;
    }

    public void update(boolean forceDownload) {
        if (FileUtils.isDownloadAllowed(context)) {
            context.startService(UpdateService.createIntent(context, forceDownload));
        } else {
            showConnectionError();
        }
    }

    private void showConnectionError() {
        // With the Wi-Fi-only option set, the message reports Wi-Fi as off.
        if (Options.podcastDownloadOnlyWhenWiFi) {
            DialogUtils2.postToast(R.string.MSG_WIFI_DISABLED, context);
        } else {
            DialogUtils2.postToast(R.string.MSG_CONNECTION_DISABLED, context);
        }
    }
}
