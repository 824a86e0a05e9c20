/*
 * Fetches podcast feeds from the feedly HTTP API and turns their JSON into Feed and Article
 * objects, keeping only items whose first enclosure is audio or video. Search and single-feed
 * loads send no Authorization header. Listing subscriptions first runs ensureAccessToken, which
 * keeps the stored token, refreshes it, or starts the login activity and blocks on tokenLatch
 * until onReceiveResult delivers a token. Every request goes through executeRequest, which returns
 * the body, null on I/O failure, or an empty string on other errors; callers then fail to parse
 * that empty string as JSON.
 */
package com.gardatro.gui.rss.feedly;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Html;
import android.util.Log;

import com.gardatro.components.options.Options;
import com.gardatro.gui.rss.SubscriptionHelper;
import com.gardatro.rss.Article;
import com.gardatro.rss.Feed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ExceptionLogger;
import unnamed.OptionsStore;
import unnamed.StringUtils;

/**
 * Receives the access token from the login activity through ResultReceiver. tokenLatch is renewed
 * before each interactive login and counted down when its result arrives.
 */
public class FeedlyData extends ResultReceiver {
	/**
	 * One client is reused for every request made by this instance.
	 */
	private DefaultHttpClient httpClient = new DefaultHttpClient();
	/**
	 * Set only by ensureAccessToken; executeRequest receives it so it can save settings after a
	 * 401.
	 */
	private Context context;
	private String accessToken;
	private CountDownLatch tokenLatch = new CountDownLatch(1);

	public FeedlyData() {
		this(new Handler());
	}

	public FeedlyData(Handler handler) {
		super(handler);
	}

	/**
	 * ensureAccessToken must run first, otherwise the header carries "OAuth null".
	 */
	private HttpGet authorizedGet(String url) {
		HttpGet get = timestampedGet(url);
		get.addHeader("Authorization", "OAuth " + accessToken);
		return get;
	}

	private HttpGet timestampedGet(String url) {
		String virtualParameter = "ck="; // current time appended so that every request URL is unique
		// A '?' at index 0 does not count as a query start. Example: ".../v3/search/feeds?n=100"
		// gets "&ck=<millis>", while a URL without '?' gets "?ck=<millis>".
		boolean hasParameters = url.indexOf("?") > 0;
		url += (hasParameters ? "&" : "?") + virtualParameter + System.currentTimeMillis();
		Log.d("ASTROPLAYER", "feedly url: " + url);
		return new HttpGet(url);
	}

	/**
	 * Returns true once accessToken holds a token. Options.feedlyExpiresIn is compared with the
	 * current time as an epoch-millisecond expiry. The login result comes back through the Handler
	 * given to the constructor, so this must run on another thread than that handler's.
	 */
	private boolean ensureAccessToken(Context context) throws JSONException {
		this.context = context;
		OptionsStore.loadSettings();
		accessToken = Options.feedlyAccessToken;
		String refreshToken = Options.feedlyRefreshToken;
		long expiresIn = Options.feedlyExpiresIn;
		long minTenMinsInMillis = 1000 * 60 * 15; // 15 minutes margin before the token expires
		// Example: with expiry T, the stored token is kept only while now is before T minus 900000
		// ms.
		if (accessToken != null && !(expiresIn - minTenMinsInMillis < System.currentTimeMillis())) {
			Log.d("ASTROPLAYER", "feedly: looks like access token is OK");
		} else {
			accessToken = null;
			if (refreshToken != null) {
				accessToken = FeedlyActivity.refreshAccessToken(context);
			} else {
				// A fresh latch is needed because an earlier login already counted the previous
				// one down to zero, which would let await return at once.
				tokenLatch = new CountDownLatch(1);
				// The receiver is passed in the intent so the activity can report the token back
				// to onReceiveResult.
				context.startActivity(createLoginIntent().putExtra("resultReceiver", FeedlyData.this));
				try {
					tokenLatch.await();
				} catch (InterruptedException e) {
					Log.e("ASTROPLAYER", "", e);
				}
			}
			// Reached after a failed refresh, a login that returned no token, or an interrupted
			// wait.
			if (accessToken == null) {
				Log.e("ASTROPLAYER", "feedly: token is null");
				return false;
			}
		}
		return true;
	}

	private Intent createLoginIntent() {
		Intent intent = new Intent(context, FeedlyActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * Runs on the constructor's Handler. The latch is counted down before the code check, so the
	 * waiting thread is released whatever the result; any code other than 1 also relaunches the
	 * login activity with the "stop" extra.
	 */
	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		Log.d("ASTROPLAYER", "feedly: onReceiveResult, resultCode " + resultCode);
		accessToken = resultData.getString("result");
		Log.d("ASTROPLAYER", "feedly: onReceiveResult, token " + (accessToken != null ? "received" : "null"));
		tokenLatch.countDown();
		if (resultCode != 1) {
			context.startActivity(createLoginIntent().putExtra("stop", true));
		}
	}

	/**
	 * Searches feedly for feeds matching the topic.
	 *
	 * @return null if the topic is blank or the response can't be parsed
	 */
	public List<Feed> searchFeeds(String topic) {
		try {
			if (StringUtils.isBlank(topic)) {
				Log.d("ASTROPLAYER", "feedly: topic is null");
				return null;
			}
			List<Feed> result = new ArrayList<Feed>();
			populateSearchResults(topic, result);
			return result;
		} catch (JSONException e) {
			ExceptionLogger.logException(e);
		}
		return null;
	}

	public Feed getFeed(String feedId) {
		try {
			// The stream id is the feed URL with a "feed/" prefix, the same prefix searchFeeds
			// strips off. A count of 0 asks for 100 items.
			feedId = "feed/" + feedId;
			Feed feed = new Feed();
			if (populateFeed(feedId, feed, 0))
				return feed;
		} catch (JSONException e) {
			ExceptionLogger.logException(e);
		}
		return null;
	}

	private void populateSearchResults(String topic, List<Feed> out) throws JSONException {
		out.clear();
		boolean looksLikeCompleteUrl = topic.toLowerCase().startsWith("http:") || topic.toLowerCase().startsWith("https:");
		if (looksLikeCompleteUrl) {
			int i = topic.indexOf(":");
			if (i > 0)
				topic = topic.substring(0, i).toLowerCase() + topic.substring(i);
		}
		// The query is URL-encoded, and lowercased unless it is a complete URL. Example: "Tech News"
		// gives "...?n=100&q=tech%20news".
		String request = String.format("%s%s?%s%d&%s%s", Options.feedlyUrl, "/v3/search/feeds", "n=", 100, "q=", Uri.encode(looksLikeCompleteUrl ? topic : topic.toLowerCase()));
		Log.v("ASTROPLAYER", "FEEDLY request: " + request);
		String feedlyResponse = executeRequest(context, httpClient, timestampedGet(request));
		if (feedlyResponse == null) {
			Log.d("ASTROPLAYER", "feedly searchFeeds: response is null");
			return;
		}
		JSONObject response = new JSONObject(feedlyResponse);
		// The clock starts after the search response, so the 15 s budget covers only the per-feed
		// probes below.
		long startTime = System.currentTimeMillis();
		JSONArray results = response.optJSONArray("results");
		Log.d("ASTROPLAYER", "feedly searchFeeds: results.length() " + results.length());
		try {
			for (int i = 0; i < results.length(); i++) {
				JSONObject result = results.getJSONObject(i);
				String title = stripHtml(result.optString("title"));
				String feedId = result.optString("feedId");
				// Drops the 5-character "feed/" prefix to leave the feed URL.
				String feedUrl = feedId.substring(5);
				Log.d("ASTROPLAYER", "i: " + i + ", title: " + title + ", feedId " + feedId);
				Feed f = new Feed();
				f.setTitle(title);
				f.setUrl(feedUrl);
				// Each candidate is probed with a one-item fetch, and populateFeed overwrites the
				// title and URL set above. A feed is kept only if that item had an audio or video
				// enclosure.
				if (populateFeed(feedId, f, 1) && f.getArticles().size() > 0) {
					out.add(f);
					if (out.size() >= 5) {
						Log.i("ASTROPLAYER", "feedly: found 5 feeds, it's enough");
						break;
					}
				} else {
					Log.i("ASTROPLAYER", "feedly: no multimedia MIME types for feed " + f.getTitle() + ", feed skipped");
				}
				// The time limit applies only once 3 feeds are kept; with fewer, the loop goes
				// through every result however long it takes.
				if (out.size() >= 3 && System.currentTimeMillis() - startTime >= 15000L) {
					Log.i("ASTROPLAYER", "feedly: found " + out.size() + " feeds, search timeout (15000 ms) expired");
					break;
				}
			}
		} catch (JSONException e) {
			ExceptionLogger.logException(e);
		}
	}

	/**
	 * feedId example: feed/http://podcasts.example/rss
	 */
	private boolean populateFeed(String feedId, Feed feed, int charCount) throws JSONException {
		// Example: searchFeeds passes 1 and gets one item; getFeed and getSubscriptionFeeds pass 0
		// and get 100.
		int count = charCount > 0 ? charCount : 100;
		String request = String.format("%s%s?%s%d&%s%s", Options.feedlyUrl, "/v3/streams/contents", "count=", count, "streamId=", Uri.encode(feedId));
		String feedlyResponse = executeRequest(context, httpClient, timestampedGet(request));
		if (feedlyResponse == null) {
			Log.w("ASTROPLAYER", "Can't populate feed items");
			return false;
		}
		JSONObject rss = new JSONObject(feedlyResponse);
		feed.setTitle(stripHtml(rss.optString("title")));
		// Set before the items loop because each article copies this URL and derives its file path
		// from the feed.
		feed.setUrl(rss.optString("id").substring(5)); // remove 'feed/' substring from the beginning
		JSONArray items = rss.optJSONArray("items");
		Log.d("ASTROPLAYER", "feedly getItems: items.length() " + items.length());
		try {
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				Article article = new Article();
				article.setTitle(stripHtml(item.optString("title")));
				article.setPublished(Long.parseLong(item.optString("published")));
				JSONObject summary = null;
				try {
					summary = item.getJSONObject("summary");
				} catch (JSONException e) {
					Log.i("ASTROPLAYER", "", e);
				}
				// Without a summary the description stays unset, but the article is still kept if
				// its enclosure passes the checks below.
				if (summary == null) {
					Log.i("ASTROPLAYER", "feedly getItems: no summary found for article " + article.getTitle() + ", article skipped");
				} else {
					// img tags, with an optional closing tag, become a space before the HTML is
					// reduced to plain text.
					article.setDescription(stripHtml(summary.optString("content").replaceAll("<img\\s[^>]*>(?:\\s*?</img>)?", " ")));
				}
				JSONArray enc = item.optJSONArray("enclosure");
				if (enc == null || enc.length() == 0) {
					Log.i("ASTROPLAYER", "feedly getItems: no url found for article " + article.getTitle() + ", article skipped");
					continue;
				}
				Log.d("ASTROPLAYER", "feedly getItems: enclosureArray.length() " + enc.length());
				// Only the first enclosure is inspected.
				JSONObject firstEnclosure = enc.getJSONObject(0);
				String mimeType = firstEnclosure.optString("type").toLowerCase();
				if (!mimeType.startsWith("audio/") && !mimeType.startsWith("video/")) {
					Log.i("ASTROPLAYER", "feedly getItems: not supported MIME type " + mimeType + " for article " + article.getTitle() + ", article skipped");
					continue;
				}
				article.setUrl(firstEnclosure.optString("href"));
				try {
					// A missing or non-numeric length leaves the size unset instead of dropping
					// the article.
					article.setSize(Long.parseLong(firstEnclosure.optString("length")));
				} catch (NumberFormatException e) { }
				article.setFeedUrl(feed.getUrl());
				article.setFilename(article.getSlashedFileName());
				article.setAbsolutePath(SubscriptionHelper.getArticleFileName(feed, article));
				feed.addArticle(article);
			}
		} catch (JSONException e) {
			ExceptionLogger.logException(e);
		}
		// Find last update...
		feed.setLastUpdate(0);
		for (Article a : feed.getArticles()) {
			if (a.getPublished() > feed.getLastUpdate())
				feed.setLastUpdate(a.getPublished());
		}
		Collections.sort(feed.getArticles());
		return true;
	}

	/**
	 * @return empty list if there is no access token, null if the request or a feed fails
	 */
	public List<Feed> getSubscriptionFeeds(Context context) {
		List<Feed> result = new ArrayList<Feed>();
		try {
			// Without a token the caller gets an empty list, unlike the null returned when a
			// request fails.
			if (!ensureAccessToken(context)) {
				return result;
			}
			String feedlyResponse = executeRequest(context, httpClient, authorizedGet(String.format("%s%s", Options.feedlyUrl, "/v3/subscriptions")));
			if (feedlyResponse == null)
				return null;
			JSONArray response = new JSONArray(feedlyResponse);
			for (int i = 0; i < response.length(); i++) {
				JSONObject result2 = response.getJSONObject(i);
				String title = stripHtml(result2.optString("title"));
				// Only feedId drives the fetch; populateFeed fills title and URL from the stream
				// response.
				String feedId = result2.optString("id");
				Log.d("ASTROPLAYER", "getSubscriptionFeeds i: " + i + ", title: " + title + ", feedId " + feedId);
				Feed f = new Feed();
				// One failed feed discards every feed gathered so far.
				if (!populateFeed(feedId, f, 0))
					return null;
				result.add(f);
			}
		} catch (JSONException e) {
			ExceptionLogger.logException(e);
		}
		return result;
	}

	/**
	 * Returns the response body on success. An IOException during the call or the read yields
	 * null. Any other exception yields an empty string, including the RuntimeException thrown here
	 * for a non-200 status.
	 */
	static String executeRequest(Context context, DefaultHttpClient httpClient, HttpUriRequest method) {
		String res = null;
		try {
			HttpResponse httpResponse = httpClient.execute(method);
			Log.d("ASTROPLAYER", "feedly HTTP status: " + httpResponse.getStatusLine());
			for (Header h : httpResponse.getAllHeaders()) {
				Log.d("ASTROPLAYER", "feedly header: " + h.getName() + ", " + h.getValue());
			}
			// The body is read before the status check so error responses are logged too.
			res = readAll(httpResponse.getEntity().getContent());
			Log.d("ASTROPLAYER", "feedly response: " + res);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// A 401 clears and saves all stored tokens, so the next ensureAccessToken skips the
			// refresh and starts an interactive login.
			if (statusCode == 401) {
				Options.feedlyAccessToken = null;
				Options.feedlyRefreshToken = null;
				Options.feedlyExpiresIn = 0;
				OptionsStore.saveSettings(context);
			}
			if (statusCode != HttpStatus.SC_OK)
				throw new RuntimeException("feedly error");
		} catch (IOException e) {
			Log.w("ASTROPLAYER", "IOException occurred", e);
		} catch (Exception e) {
			ExceptionLogger.logException(e);
			res = "";
		}
		return res;
	}

	private static String readAll(InputStream in) throws IOException {
		Reader reader = null;
		try {
			// The body is decoded as UTF-8 whatever charset the response declares.
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			StringWriter writer = new StringWriter();
			char[] buffer = new char[1024];
			int read;
			while ((read = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, read);
			}
			return writer.toString();
		} finally {
			// Closing in finally releases the stream even when reading fails.
			in.close();
		}
	}

	private String stripHtml(String s) {
		// Blank input, null included, is returned unchanged; otherwise tags are removed and
		// entities decoded.
		if (!StringUtils.isBlank(s))
			s = Html.fromHtml(s).toString();
		return s;
	}
}
