/*
 * Runs the Feedly subscription sync, which blocks until a web login completes, on a background
 * thread. The test drives that login on the main thread. It waits for the login activity, reads
 * the page loaded into its WebView, and asks that page for its redirect without following it. It
 * then reports a failed load of the redirect address to the WebView's client, as a browser would.
 * The sync thread is then expected to finish with an access token and the account's single
 * subscription.
 */
package com.gardatro.gui.rss.feedly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.astroplayerdarfm.R;
import com.gardatro.components.options.Options;
import com.gardatro.rss.Feed;
import com.gardatro.rss.PodcastTestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Syncing the subscriptions of a Feedly account: the web login (whose page the host's WebView
 * can't show; the test follows its redirect as a browser would), the token and the subscriptions.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedlyActivityTest {

    private PodcastTestHost host;

    @Before
    public void setUp() throws Exception {
        host = new PodcastTestHost();
        // The tokens are cleared, so the sync has to go through the login instead of reusing
        // stored tokens.
        Options.feedlyAccessToken = null;
        Options.feedlyRefreshToken = null;
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void webLoginThenSubscriptionsAreRead() throws Exception {
        FeedlyData feedly = new FeedlyData();
        AtomicReference<List<Feed>> feeds = new AtomicReference<List<Feed>>();
        // getSubscriptionFeeds does not return until the login is done, so it runs off the test
        // thread, and its result is passed back through the AtomicReference.
        Thread sync = new Thread(() -> feeds.set(feedly.getSubscriptionFeeds(host.app)));
        sync.start();

        // The sync starts the login activity from its own thread, so the test polls up to 5
        // seconds until the start is recorded.
        host.runUntil(() -> shadowOf(host.app).peekNextStartedActivity() != null, 5000);
        Intent login = shadowOf(host.app).getNextStartedActivity();
        assertEquals(FeedlyActivity.class.getName(), login.getComponent().getClassName());
        FeedlyActivity activity = Robolectric.buildActivity(FeedlyActivity.class, login).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webViewFeedly);
        // The last URL loaded into the WebView is the login page that the sync asked it to show.
        String page = shadowOf(web).getLastLoadedUrl();

        // the login page sends the browser on to the redirect address, where loading fails
        HttpURLConnection auth = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the Location header can be read as the address the
        // browser would go to next.
        auth.setInstanceFollowRedirects(false);
        String redirect = auth.getHeaderField("Location");
        // The WebView client receives the error with the redirect address as its failing URL,
        // which is how the activity gets the address it reads the login result from.
        shadowOf(web).getWebViewClient().onReceivedError(web, -6, "connection refused", redirect);

        // The sync thread ending shows that the login result got back to the blocked call.
        host.runUntil(() -> !sync.isAlive(), 10000);
        assertNotNull(Options.feedlyAccessToken);
        assertEquals(1, feeds.get().size());
        assertEquals("Science Hour", feeds.get().get(0).getTitle());
    }
}
