/*
 * Runs an OAuth authorization-code login in a WebView and hands the outcome to the ResultReceiver
 * passed in the starting intent. onCreate loads the authorization page. The provider then
 * redirects to localhost, that load fails, and onReceivedError pulls the code from the failing URL
 * and exchanges it for tokens on a new thread in fetchAccessToken. The tokens and expiry go into
 * Options and are saved, and sendResult reports code 0 with the token, or with nothing on failure.
 * If the activity is destroyed before any result was delivered, onDestroy reports code 1;
 * refreshAccessToken renews the stored token without this activity.
 */
package com.gardatro.gui.rss.feedly;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gardatro.AstroPlayerActivity;
import com.gardatro.components.options.Options;
import com.astroplayerdarfm.R;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ExceptionLogger;
import unnamed.OptionsStore;

/**
 * Browser activity to obtain app authorization token
 */
public class FeedlyActivity extends AstroPlayerActivity {

  private WebView webView;
  private ResultReceiver resultReceiver;
  private boolean resultSent;
  private String accessToken;
  private String refreshToken;
  private int expiresIn;

  /**
   * Shared by the authorization and token requests, which send the same encoded redirect value.
   */
  private static final String redirectUriParam =
      "redirect_uri=" + Uri.encode("http://localhost");
  private static final String scopeParam =
      "scope=" + Uri.encode("https://cloud.feedly.com/subscriptions");


  /**
   * Every token request is built here; its parameters travel in the query string, and no body is
   * attached despite the JSON content type.
   */
  private static HttpPost createPost(String url) {
    // only the path is logged, the query carries credentials
    Log.d("ASTROPLAYER","feedly url: " + Uri.parse(url).getPath());
    HttpPost post = new HttpPost(url);
	post.addHeader("Content-type", "application/json");
	return post;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Another component can end a running login by starting this activity again with the stop
    // extra set.
    boolean stop = intent.getBooleanExtra("stop", false);
    Log.d("ASTROPLAYER", "feedly onNewIntent: stop " + stop);
    if (stop)
      finish();
  }

  /**
   * Synchronized because it is reached from the UI thread, the token thread and onDestroy. The
   * bundle holds "result" only when a token exists; without a receiver nothing is sent and
   * resultSent stays false, so onDestroy tries again.
   */
  private synchronized void sendResult(int resultCode, String result) {
    Log.d("ASTROPLAYER", "feedly sendResult: resultSent " + resultSent +
        ", has result " + (result != null));
    Bundle data = new Bundle();
    if (result != null)
      data.putString("result", result);
    if (resultReceiver == null) {
      Log.e("ASTROPLAYER", "feedly sendResult: resultReceiver == null",
          new RuntimeException());
    }
    else {
      resultReceiver.send(resultCode, data);
      resultSent = true;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.feedlywebview);

    // The caller must supply the receiver under the "resultReceiver" extra; without it every
    // result is only logged.
    resultReceiver = getIntent().getParcelableExtra("resultReceiver");
    Log.d("ASTROPLAYER", "feedly onCreate: resultReceiver " + resultReceiver);

    webView = (WebView)findViewById(R.id.webViewFeedly);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
          // Every link, including the final redirect, loads inside this view, so the redirect's
          // failure reaches onReceivedError below.
          view.loadUrl(url);
          return true;
        }

        @Override
        public void onReceivedError(WebView view,
            int errorCode, String description, final String failingUrl) {
          Log.d("ASTROPLAYER", "feedly onReceivedError: " + description +
              ", failingUrl " + failingUrl + ", errorCode " + errorCode);
          // the redirect to localhost fails; its url carries the auth code
          try {
            final String code =
                Uri.parse(failingUrl).getQueryParameter("code");
            Log.d("ASTROPLAYER", "feedly onReceivedError: code " + code);
            // Without a code, the error query parameter is logged and code 0 is sent with no
            // token.
            if (code == null) {
              Log.e("ASTROPLAYER", "feedly onReceivedError: error " +
                  Uri.parse(failingUrl).getQueryParameter("error"));
              sendResult(0, null);
            }
            else {
              // The exchange does network I/O, so it runs on its own thread; its result comes back
              // through sendResult from that thread.
              new Thread(new Runnable() {
                  public void run()
                  { fetchAccessToken(code); }
                }).start();
            }
          }
          catch (Exception e) {
            // A failing URL whose query cannot be read ends the flow with code 0 and no token.
            ExceptionLogger.logException(e);
            sendResult(0, null);
          }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view,
            HttpAuthHandler handler, String host, String realm) {
          // Both auth callbacks only log; no credentials are supplied.
          Log.d("ASTROPLAYER", "feedly onReceivedHttpAuthRequest:" +
              " host " + host +
              ", realm " + realm);
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm,
            String account, String args) {
          Log.d("ASTROPLAYER", "feedly onReceivedLoginRequest:" +
              " account " + account +
              ", realm " + realm +
              ", args " + args);
        }
      });

    // The page URL is the configured base, the auth path, then four query parameters joined by &:
    // response type, client id, redirect and scope.
    webView.loadUrl(String.format("%s%s?%s&%s&%s&%s",
        Options.feedlyUrl,
        "/v3/auth/auth",
        "response_type=code",
        "client_id=YOUR_FEEDLY_CLIENT_ID",
        redirectUriParam,
        scopeParam));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Takes the same lock as sendResult, so a token thread finishing during teardown cannot
    // interleave with this check; code 1 tells the caller the activity closed without delivering a
    // result.
    synchronized (this) {
      if (!resultSent)
        sendResult(1, null);
    }
  }

  private void fetchAccessToken(String code) {
    try {
      // Cleared first so the finally block reports null on every failure path.
      accessToken = null;
      DefaultHttpClient client = new DefaultHttpClient();
      // The code is inserted as given after "code=", with no further encoding.
      HttpPost post = createPost(String.format("%s%s?%s=%s&%s&%s&%s&%s",
          Options.feedlyUrl,
          "/v3/auth/token",
          "code", code,
          "client_id=YOUR_FEEDLY_CLIENT_ID",
          "client_secret=YOUR_FEEDLY_CLIENT_SECRET",
          redirectUriParam,
          "grant_type=authorization_code"));
      String responseString =
          FeedlyData.executeRequest(this, client, post);
      client.getConnectionManager().shutdown();
      // Returning here still runs finally, which sends code 0 with the null token.
      if (responseString == null)
        return;
      JSONObject jsonObject = new JSONObject(responseString);
      accessToken = jsonObject.optString("access_token");
      refreshToken = jsonObject.optString("refresh_token");
      // optString gives an empty string when expires_in is absent, so parseInt throws; the catch
      // then resets the token set just above to null, and the caller gets no token even though one
      // arrived.
      expiresIn =
          Integer.parseInt(jsonObject.optString("expires_in"));
      String id = jsonObject.optString("id");
      String tokenType = jsonObject.optString("token_type");
      Log.d("ASTROPLAYER", "feedly access token received\n" +
          "expires in " + "(secs) " + expiresIn + "\n" +
          "id " + id + "\n" +
          "token type " + tokenType);

      Options.feedlyAccessToken = accessToken;
      Options.feedlyRefreshToken = refreshToken;
      // Stored as an absolute time in epoch milliseconds: an expires_in of 3600 gives now plus
      // 3,600,000.
      Options.feedlyExpiresIn =
          System.currentTimeMillis() + (1000 * expiresIn);
      OptionsStore.saveSettingsInBackground(this);        
    }
    catch (Exception e) {
      accessToken = null;
      ExceptionLogger.logException(e);
    }
    finally {
      sendResult(0, accessToken);
    }
  }

  /**
   * Static so that background code can renew access without this activity. It reads the freshly
   * loaded refresh token, keeps it unchanged, and replaces only the access token and expiry. It
   * returns null when the request yields no response. Bad JSON throws JSONException to the caller,
   * and a missing expires_in throws NumberFormatException.
   */
  static String refreshAccessToken(Context context)
      throws JSONException {
    // load stored settings first
    OptionsStore.loadSettings();
    String refreshToken = Options.feedlyRefreshToken;
    DefaultHttpClient client = new DefaultHttpClient();
    // The format puts the refresh token directly after "refresh_token=", and unlike the code
    // exchange no redirect parameter is sent.
    HttpPost post = createPost(String.format("%s%s?%s%s&%s&%s&%s",
        Options.feedlyUrl,
        "/v3/auth/token",
        "refresh_token=", refreshToken,
        "client_id=YOUR_FEEDLY_CLIENT_ID",
        "client_secret=YOUR_FEEDLY_CLIENT_SECRET",
        "grant_type=refresh_token"));
    String responseString =
        FeedlyData.executeRequest(context, client, post);
    client.getConnectionManager().shutdown();
    if (responseString == null)
      return null;
    JSONObject jsonObject = new JSONObject(responseString);
    String accessToken = jsonObject.optString("access_token");
    int expiresIn =
        Integer.parseInt(jsonObject.optString("expires_in"));
    String id = jsonObject.optString("id");
    String tokenType = jsonObject.optString("token_type");
    Log.d("ASTROPLAYER",
      "feedly (after refresh) access token received\n" +
          "expires in " + "(secs) " + expiresIn + "\n" +
          "id " + id + "\n" +
          "token type " + tokenType);
    Options.feedlyAccessToken = accessToken;
    Options.feedlyExpiresIn =
        (1000 * expiresIn) + System.currentTimeMillis();
    OptionsStore.saveSettingsInBackground(context);        
    return accessToken;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Check if the key event was the Back button and if there's history
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    // Otherwise fall back to the default behavior
    return super.onKeyDown(keyCode, event);
  }


}
