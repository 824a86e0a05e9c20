/*
 * Logs in to a JSON web API, lists the user's playlists whose titles start with "DAR", and turns
 * each playlist's tracks into Article entries to download. All state is static and shared by every
 * caller: the session id, the last login error message, the last feed array, and a state code that
 * is 201 while there is no usable session and 0 once there is one. Requests other than login go
 * through requestJson, which logs in first when the session id is empty and logs in again when the
 * server answers with an authorization error. getFeeds builds Feed objects from the playlists, and
 * getArticlesForFeed then fetches one feed's tracks by its playlist id.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.gardatro.components.options.Options;
import com.gardatro.gui.rss.FeedParser;
import com.gardatro.rss.Article;
import com.gardatro.rss.Feed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.security.auth.login.LoginException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DarFmFeedParser implements FeedParser {

    /**
     * Shared by all callers; its only use, in toFeeds, runs inside the synchronized
     * obtainUserPlaylists.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * An empty value means no session; the value is put into request URLs as the "sid=" parameter.
     */
    private static String sessionId = "";
    /**
     * Holds the last result of getFeeds, which is null when fetching the playlists failed; reset
     * puts NO_FEEDS back.
     */
    private static Feed[] feeds = NO_FEEDS;
    /**
     * Set to 201 whenever the session is cleared and to 0 after a login that yields a usable
     * session id; getState and init report it.
     */
    private static int state = 201;
    private static DarFmFeedParser instance = new DarFmFeedParser();
    /**
     * Copied from the login response's "errorMessage" field, and empty when that field is absent.
     */
    private static String errorMessage = "";


    public static String getSessionId() {
        return sessionId;
    }


    /**
     * Leaves state at 201 even for a non-empty id; refreshState moves it to 0 the next time
     * getState is called.
     */
    public static void setSessionId(String sessionId_) {
        sessionId = sessionId_;
        state = 201;
    }


    /**
     * Contacts the server only when the session id is blank and state is 201; in every other case
     * it returns true without checking the session. A LoginException clears the session and gives
     * false.
     */
    public static synchronized boolean login() {
        if (StringUtils.isBlank(sessionId) && state == 201) {
            try {
                OptionsStore.loadSettings();
                return DarFmFeedParser.acquireSessionId(Options.darFmUserName, Options.darFmPassword);
            } catch (LoginException e) {
                sessionId = "";
                state = 201;

                ExceptionLogger.logException(e);
                return false;
            }
        } else {
            Log.d("ASTROPLAYER", "sessionID already exist");
        }

        return true;
    }


    /**
     * Example: after setSessionId("abc"), state stays 201 until this runs and sets it to 0.
     */
    private static void refreshState() {
        if (!StringUtils.isBlank(sessionId) && state == 201) {
            state = 0;
        }
    }


    @Override
    public int getState() {
        refreshState();

        return state;
    }

    @Override
    public String getLastError() {
        return errorMessage;
    }

    /**
     * Makes up to four attempts, each with a new client that the finally block shuts down. Any
     * exception, including the HttpResponseException that BasicResponseHandler throws for a status
     * of 300 or more, is logged and followed by a 3-second pause. After four failures it returns
     * null, which is up to 12 seconds of sleeping.
     */
    private static String fetchUrl(String url) {
        for (int i = 0; i < 4; i++) {
            Log.d("ASTROPLAYER", "Mp3TunesFeedParser: Attempt " + i);

            try {
                DefaultHttpClient client = new DefaultHttpClient();
                try {
                    return client.execute(new HttpGet(url), new BasicResponseHandler());
                } finally {
                    client.getConnectionManager().shutdown();
                }
            } catch (Exception e) {
                ExceptionLogger.logException(e);
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e1) {
                    // Restores the interrupt flag, but the loop still goes on to its remaining
                    // attempts.
                    Thread.currentThread().interrupt();
                }
            }
        }

        return null;
    }

    /**
     * Replaces only the "sid=<old>&" segment. Example: with an empty old id,
     * "...sid=&partner_token..." becomes "...sid=abc&partner_token...". A sid placed last in the
     * URL, with no "&" after it, is left unchanged.
     */
    private static String withSessionId(String url, String oldSessionId) {
        return url.replace("sid=" + oldSessionId + "&", "sid=" + sessionId + "&");
    }

    /**
     * Returns null when the download fails, when the body is not JSON, when the first login fails,
     * or after three authorization errors in a row. Otherwise it returns the parsed response,
     * which can be the server's error response when a re-login fails.
     */
    private static JSONObject requestJson(String urlString) {

        JSONObject jo = null;

        // the session id is masked in the log
        Log.e("ASTROPLAYER", (sessionId == null || sessionId.isEmpty()) ? urlString : urlString.replace(sessionId, "***"));
        try {
            // Login-endpoint URLs are sent as they are, without first needing a session.
            if (!urlString.contains(Options.darFmLoginUrl + "/api/v1/login?output=json&")) {
                if (StringUtils.isEmpty(sessionId)) {
                    Log.w("ASTROPLAYER", "Mp3TunesFeedParser: sessionId is empty, login");
                    if (!login()) {
                        Log.i("ASTROPLAYER", "Mp3TunesFeedParser: login failed");
                        return jo;
                    }
                    Log.i("ASTROPLAYER", "Mp3TunesFeedParser: login ok");
                    // The URL was built while the session id was empty, so its "sid=&" is filled
                    // with the new id.
                    urlString = withSessionId(urlString, "");
                }
            }

            int attempt = 0;
            /*
             * up to 3 attempts: on an authorization error a new session id is obtained, otherwise the response is returned
             */
            while (attempt < 3) {
                String resultString = fetchUrl(urlString);

                if (resultString == null) {
                    return jo;
                }

                JSONObject response = new JSONObject(resultString);

                // An authorization error shows up as errorCode 201 or 202, or as the message "Not
                // logged in".
                if ((response.has("errorCode")
                        && (response.getInt("errorCode") == 201 || response.getInt("errorCode") == 202))
                        || (response.has("errorMessage") && response.get("errorMessage").equals("Not logged in"))) {
                    Log.e("ASTROPLAYER", "Mp3TunesFeedParser: authorization failed. Re-login attempt ");
                    // login failed, obtain sessionid again
                    String oldSessionId = sessionId;
                    sessionId = "";
                    // Both must be reset here, because login() only contacts the server when the
                    // id is blank and state is 201.
                    state = 201;

                    if (!login()) {
                        return response;
                    }
                    // Puts the new id in place of the id that was rejected, so the retry uses the
                    // new session.
                    urlString = withSessionId(urlString, oldSessionId);
                } else {
                    return response;
                }

                attempt++;
            }
        } catch (JSONException e) {
            ExceptionLogger.logException(e, false, "Mp3TunesFeedParser: error");
        }
        return jo;
    }

    /**
     * Sends the URI-encoded credentials to the login endpoint. It returns true only for a
     * "session_id" that is not empty, "null" or "0", and returns false without throwing when the
     * field is missing. No response, or any exception such as unparsable JSON, clears the session
     * and throws LoginException.
     */
    public static synchronized boolean acquireSessionId(String username, String password) throws LoginException {
        Log.d("ASTROPLAYER", "Dar.fm: obtain session id");

        boolean success = false;
        JSONObject jo;
        String line = "";

        try {
            line = fetchUrl(Options.darFmLoginUrl + "/api/v1/login?output=json&" + "username="
                    + Uri.encode(username) + "&password=" + Uri.encode(password) + "&partner_token="
                    + "YOUR_PARTNER_TOKEN");

            if (line == null) {
                Log.d("ASTROPLAYER", "Give up retrying, throw an authorization failed exception");
                state = 201;
                sessionId = "";
                // This exception is caught by the catch block below, which logs it and throws a
                // new LoginException.
                throw (new LoginException("Mp3tunes authorization failed"));
            }

            jo = new JSONObject(line);

            // Stored on success as well, when it is normally empty.
            errorMessage = jo.optString("errorMessage", "");

            if (!jo.has("session_id")) {
                state = 201;
                sessionId = "";
                Log.d("ASTROPLAYER", "Error in Mp3TunesFeedParser.acquireSessionID() can't get SESSIONID!");
            } else {
                // A JSON null becomes the string "null" here and is rejected by the check below.
                sessionId = jo.get("session_id").toString();
                if (!StringUtils.isEmpty(sessionId) && !"null".equalsIgnoreCase(sessionId) && !"0".equals(sessionId)) {
                    Log.d("ASTROPLAYER", "In Mp3TunesFeedParser.acquireSessionID() get SESSIONID success!");
                    state = 0;
                } else {
                    state = 201;
                    sessionId = "";
                    Log.d("ASTROPLAYER", "Error in Mp3TunesFeedParser.acquireSessionID() can't get SESSIONID!");
                }
                success = state == 0;
            }

        } catch (Exception e) {
            Log.d("ASTROPLAYER", "In Mp3TunesFeedParser.acquireSessionID() catch JSONException: " + e.getMessage());
            state = 201;
            sessionId = "";
            ExceptionLogger.logException(e);
            throw (new LoginException("Mp3tunes authorization failed"));
        }
        return success;
    }

    /**
     * Uses the current session id; if that is empty, the URL carries "sid=&", which requestJson
     * fills in after logging in.
     */
    private static String buildPlaylistsUrl() {
        return Options.darFmApiUrl + "/api/v1/lockerData?output=json&" + "sid=" + sessionId + "&partner_token="
                + "YOUR_PARTNER_TOKEN" + "&type=playlist";
    }

    /**
     * Returns null when the request fails. Otherwise it returns the entries of "playlistList"
     * whose "playlistTitle" starts with "DAR" (case-sensitive). A JSON error partway through keeps
     * the entries collected so far.
     */
    private static ArrayList<JSONObject> fetchPlaylists() {

        JSONObject userPlaylists = requestJson(buildPlaylistsUrl());

        if (userPlaylists == null) {
            Log.d("ASTROPLAYER", "Error in Mp3TunesFeedParser.getDarPlaylists() JSONObject for playlistsResult is NULL");
            return null;
        }

        ArrayList<JSONObject> darPlaylists = new ArrayList<JSONObject>();

        try {
            Log.d("ASTROPLAYER", "Try create playlist in Mp3TunesFeedParser.getDarPlaylists()");
            if (userPlaylists.has("playlistList")) {
                JSONArray pls = userPlaylists.getJSONArray("playlistList");
                for (int i = 0; i < pls.length(); i++) {
                    JSONObject possibleDarPlaylist = pls.getJSONObject(i);
                    String playlistName = possibleDarPlaylist.getString("playlistTitle");
                    if (playlistName.startsWith("DAR")) {
                        darPlaylists.add(possibleDarPlaylist);
                    }
                }
            }

        } catch (JSONException e) {
            Log.d("ASTROPLAYER", "Error in Mp3TunesFeedParser.getDarPlaylists() close with JSONException");
            ExceptionLogger.logException(e);
        }

        return darPlaylists;
    }

    /**
     * Returns null when the request fails, and marks the feed as failed only if the session id is
     * empty afterwards, which means login did not succeed. A missing "summary" or a totalResults
     * of "0" gives an empty list. A JSON error marks the feed as failed and returns the tracks
     * read so far.
     */
    private static ArrayList<JSONObject> fetchTracks(Feed feed) {
        String mp3tunesPlaylistId = feed.getMp3tunePlaylistID();

        ArrayList<JSONObject> tracks = new ArrayList<JSONObject>();
        JSONObject jo = requestJson(Options.darFmApiUrl + "/api/v1/lockerData?output=json&" + "sid=" + sessionId
                + "&partner_token=" + "YOUR_PARTNER_TOKEN" + "&type=track" + "&playlist_id="
                + mp3tunesPlaylistId + "&mindata=false");

        if (jo == null) {
            if (StringUtils.isEmpty(sessionId)) {
                feed.downloadArticlesSuccess.set(false);
            }
            tracks = null;
        } else {
            try {
                if (jo.has("summary")) {
                    JSONObject summary = jo.getJSONObject("summary");

                    if (summary.getString("totalResults").equals("0")) {
                        Log.d("ASTROPLAYER", "internal dar.fm playlist is empty");
                    } else {
                        JSONArray trackList = jo.getJSONArray("trackList");
                        int listSize = trackList.length();

                        for (int i = 0; i < listSize; i++) {
                            tracks.add(trackList.getJSONObject(i));
                        }
                    }
                }

            } catch (JSONException e) {
                feed.downloadArticlesSuccess.set(false);
                ExceptionLogger.logException(e);
                Log.d("ASTROPLAYER", jo.toString());
            }
        }
        return tracks;
    }

    /**
     * Returns null when the playlists could not be fetched; otherwise it returns an array, which
     * may be empty.
     */
    private static synchronized Feed[] obtainUserPlaylists() {
        Log.v("ASTROPLAYER", "Dar.fm: obtain user's playlists");
        Feed[] result = null;

        ArrayList<JSONObject> jo = fetchPlaylists();

        if (jo == null) {
            Log.d("ASTROPLAYER", "Error in Mp3TunesFeedParser.obtainUserPlaylists() ArrayList<JSONObject> jo = NULL");
        } else {
            ArrayList<Feed> feeds = toFeeds(jo);

            if (feeds != null) {
                result = feeds.toArray(new Feed[feeds.size()]);
            }
        }

        return result;
    }

    /**
     * A playlist with a missing field or a dateModified that doesn't match dateFormat is logged
     * and skipped, so the result can be shorter than the input.
     */
    private static ArrayList<Feed> toFeeds(ArrayList<JSONObject> playlists) {
        ArrayList<Feed> feeds = new ArrayList<Feed>();
        for (JSONObject jsonPlaylist : playlists) {
            try {
                Feed feed = new Feed();
                feed.setTitle(jsonPlaylist.getString("title"));
                feed.setLastUpdate(dateFormat.parse(jsonPlaylist.getString("dateModified")));
                feed.setMp3tunesFeed(true);
                feed.setMp3tunePlaylistID(jsonPlaylist.getString("playlistId"));
                feed.setUrl("http://mp3tunes.com/playlists/" + jsonPlaylist.getString("fileName"));
                feed.setTotalSize(Integer.parseInt(jsonPlaylist.getString("fileCount")));
                // Called after the title and URL are set.
                feed.initPath();

                feeds.add(feed);
            } catch (JSONException e) {
                ExceptionLogger.logException(e);
            } catch (ParseException e) {
                ExceptionLogger.logException(e);
            }
        }
        return feeds;
    }

    @Override
    public ArrayList<Article> getArticlesForFeed(Feed feed) {
        long start = System.currentTimeMillis();
        Log.d("ASTROPLAYER", "loading articles for feed: " + feed.getTitle());
        final ArrayList<Article> articles = loadArticles(feed);
        Log.d("ASTROPLAYER", "loading articles for feed: " + feed.getTitle() + " took "
                + (System.currentTimeMillis() - start) + "ms");

        return articles;
    }

    /**
     * Returns null when the tracks could not be fetched. If any track fails, the whole list is
     * cleared and the feed is marked as failed, so the result is never partial.
     */
    public ArrayList<Article> loadArticles(Feed feed) {
        ArrayList<JSONObject> tracks = fetchTracks(feed);

        if (tracks == null) {
            return null;
        }

        ArrayList<Article> articles = new ArrayList<Article>(tracks.size());
        int number = 0;

        try {
            for (JSONObject jsonTrack : tracks) {

                Article article = new Article();

                article.setTitle(jsonTrack.getString("trackTitle"));

                // Backslashes are removed and the query string is cut at the first "?". A URL
                // without "?" gives index -1, so substring throws and the catch below ends with an
                // empty list.
                String urlWithQuestionMark = jsonTrack.getString("downloadURL").replace("\\", "");
                int indexOfQuestSign = urlWithQuestionMark.indexOf("?");
                String urlStr = urlWithQuestionMark.substring(0, indexOfQuestSign);

                article.setUrl(urlStr);

                String size = jsonTrack.getString("trackFileSize");
                article.setSize(Long.valueOf(size));

                // Example: "music/My Song.mp3" becomes "My Song.mp3" and then "My_Song.mp3", which
                // is appended to the feed's path.
                String rawFileName = baseFileName(jsonTrack.getString("trackFileName"));
                rawFileName = rawFileName.replace(" ", "_");

                article.setState(Article.STATE_INQUEUE);
                article.setFilename(rawFileName);
                article.setFeedUrl(feed.getUrl());
                article.setAbsolutePath(feed.getPath() + rawFileName);
                number = number + 1;
                // The first track gets lastUpdate + 999 and the second + 998, so timestamps fall
                // in list order. After 1000 tracks the offset goes negative.
                long published = feed.getLastUpdate() + (1000 - number);
                article.setPublished(published);
                articles.add(article);
            }
        } catch (Exception e) {
            feed.downloadArticlesSuccess.set(false);
            ExceptionLogger.logException(e);

            articles.clear();
        }

        return articles;
    }

    /**
     * Keeps the text after the last '/' or '\'. Example: "a\\b/c.mp3" gives "c.mp3". An empty
     * result, "." or ".." throws, and loadArticles' catch turns that into an empty article list.
     */
    private static String baseFileName(String name) {
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (base.isEmpty() || ".".equals(base) || "..".equals(base)) {
            throw new IllegalArgumentException("Invalid track file name: " + name);
        }
        return base;
    }

    @Override
    public int init() {
        DarFmFeedParser.login();

        if (!Options.darFmUse) {
            return 666;
        }

        return (state == 201) ? 201 : 0;
    }

    @Override
    public void reset() {
        state = 201;
        sessionId = "";
        feeds = NO_FEEDS;
    }

    @Override
    public Feed[] getFeeds() {
        feeds = obtainUserPlaylists();
        Log.d("ASTROPLAYER", "Playlist download finished");
        return feeds;
    }

    public static void setupContext(Context context, String language) {
    }

}
