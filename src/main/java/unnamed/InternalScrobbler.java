/*
 * Singleton that turns playback events into Last.fm submissions over HTTP. A handshake yields a
 * session id, a now-playing URL and a submission URL, kept in fields until a BADSESSION reply
 * clears them. Each played track is appended to a queue with its start time in seconds. When the
 * next track starts or playback stops, the newest entry is marked ready if it played long enough,
 * then up to 50 ready entries are posted as one batch and removed on success. Pausing backdates
 * the entry on resume, shutdown saves ready entries to a cache file, and the first submission
 * reads them back.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.gardatro.components.options.Options;
import com.gardatro.playback.PlayerService;
import com.astroplayerdarfm.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class InternalScrobbler implements Scrobbler {
	private static InternalScrobbler instance;
	/**
	 * True means the cache file has not been read yet. restoreQueue sets it false, and being
	 * static it stays false for the life of the process.
	 */
	private static boolean cacheLoaded = true;
	private String sessionId = null;
	private String nowPlayingUrl = null;
	private String submissionUrl = null;
	private boolean sessionInitialized = false;
	private boolean wifiOnlyPending = false;
	private boolean paused = false;
	/**
	 * Seconds the newest entry had played when paused. resumeTrack uses it to backdate the entry's
	 * timestamp.
	 */
	private long playedBeforePause = 0;
	/**
	 * Guards the queue and pause state across the three event methods and shutdown.
	 */
	private final Object lock = new Object();
	public final static String cacheFilePath = AppConfig.appDir + "/scrobble.txt";
	/**
	 * Wall-clock milliseconds of the last login I/O failure or unexpected scrobble reply. login
	 * skips the handshake for 30 seconds after it, and -1 means never set.
	 */
	public long deactivatedSince = -1;
	/**
	 * Held weakly so the singleton does not keep a Context alive. getInstance re-acquires it when
	 * cleared.
	 */
	private WeakReference<Context> contextRef = null;

	/**
	 * The first call stores the given context itself. Later calls replace the reference only when
	 * it has been cleared, and then use the application context.
	 */
	public static InternalScrobbler getInstance(Context contextRef) {
		if (null == instance) {
			instance = new InternalScrobbler(contextRef);
		}

		/*
		 * re-acquires the context when the weak reference has been cleared
		 */

		if (null == instance.contextRef || null == instance.contextRef.get()) {

			instance.contextRef = new WeakReference<Context>(contextRef.getApplicationContext());
		}
		return instance;
	}

	private InternalScrobbler(Context contextRef) {
		this.contextRef = new WeakReference<Context>(contextRef);
		logDebug("initialized");
	}

	private void checkLastTrack() {
		if (hasPendingTracks()) {
			checkSubmission(this.scrobbles.getLast().trackId);
		}
	}

	private void checkSubmission(long trackId) {
		checkSubmissionLegal2(trackId,true);
	}
	/**
	 * Marks the newest entry ready once the seconds since its timestamp exceed min(240, half the
	 * duration). A 200 s track needs more than 100 s and a 600 s track more than 240 s. The
	 * duration is at least 30, so the bar is at least 15 s. Entries for another id, or already
	 * ready, are left alone.
	 */
	private void checkSubmissionLegal2(long trackId, boolean playbackFinished) {
		if (hasPendingTracks()) {
			ScrobbleEntry current = scrobbles.getLast();
			if (current.trackId == trackId && !current.readyToSubmit) {
				Track track = TrackRepository.getInstance().loadTrack(trackId);
				if (track == null){
					logDebug("mehod checkSubmissionLegal(...): track is NULL");
					return;
				}
				if (isScrobbleable(track)) {
						current.readyToSubmit = (nowSeconds() - current.timestamp) > Math.min(240, getTrackDuration(track) / 2);
						logDebug("track :"+track.getTitle()+"\nReadyToSubscribe is "+current.readyToSubmit);
				}
			}
		}
	}

	private boolean isScrobbleable(Track track) {
		// Both artist and title must be non-blank for a track to be submitted or announced.
		return track != null && !StringUtils.isBlank(track.getArtist()) && !StringUtils.isBlank(track.getTitle());
	}

	/**
	 * When resuming the paused track, this returns early without submitting. Otherwise it
	 * finalizes and submits the previous entries, then queues the new track with the current time
	 * and announces it. A non-positive id only finalizes and submits.
	 */
	@Override
	public void onTrackPlayed(long newTrackId) {
		synchronized (lock) {
			if (paused && playedBeforePause > 0 && resumeTrack(newTrackId))
				return;
			checkLastTrack();
			submitTracks2();
			if (newTrackId > 0) {
				Track nextTrack = TrackRepository.getInstance().loadTrack(newTrackId);
				if (null != nextTrack) {
					addTrackToQueue(nextTrack, nowSeconds());
					if (isScrobbleable(nextTrack))
						notifyNowPlaying(nextTrack);
				}
			}
		}
	}
	/**
	 * Clears the pause state whenever the queue is non-empty, even for a different id, which then
	 * returns false and is handled as a new track. Paused after 90 s and resumed at time T, the
	 * timestamp becomes T-90, so elapsed time continues from 90.
	 */
	private boolean resumeTrack(long newTrackId) {
		if (hasPendingTracks()) {
			long skip = playedBeforePause;
			paused = false;
			playedBeforePause = 0;
			if (newTrackId == this.scrobbles.getLast().trackId) {
				this.scrobbles.getLast().timestamp = nowSeconds() - skip;
				return true;
			}
		}
		return false;
	}

	@Override
	public void onTrackPaused(long trackId) {
		synchronized (lock) {
			if (trackId > 0L && hasPendingTracks()) {
				paused = true;
				ScrobbleEntry current = scrobbles.getLast();
				playedBeforePause = nowSeconds() - current.timestamp;
				// Checking at pause means a track paused after enough play is ready even if it is
				// never resumed.
				checkSubmissionLegal2(trackId,false);
			}
		}
	}

	@Override
	public void onTrackStopped(long trackId) {
		synchronized (lock) {
			checkLastTrack();
			submitTracks2();
		}
	}

	/**
	 * The handshake token is the MD5 of the stored password hash followed by the timestamp text.
	 */
	private static String md5Concat(String a, String b) {
		return Md5Util.md5(a + b);
	}

	/**
	 * Returns an empty string if UTF-8 encoding fails.
	 */
	private static String urlEncode(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			ExceptionLogger.logStackTrace(e);
			return "";
		}
	}

	private boolean hasSubmissionUrl() {
		return submissionUrl != null;
	}

	private boolean hasNowPlayingUrl() {
		return nowPlayingUrl != null;
	}

	/**
	 * Logs in first when no now-playing URL is known. Success needs a reply starting with "OK".
	 * BADSESSION clears both URLs so the next call handshakes again. Every failure posts a toast
	 * and returns false.
	 */
	private boolean notifyNowPlaying(Track track) {
		if (hasNowPlayingUrl() || login()) {
			String errorMsg = null;
			logDebug("Notifying now playing: " + track.formatByPattern() + "\nURL for now playing: " + nowPlayingUrl);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(nowPlayingUrl);
			logDebug("create request were nowPlayingUrl is : "+nowPlayingUrl);
			try {
				postRequest.setEntity(new UrlEncodedFormEntity(buildNowPlayingParams(track), "UTF-8"));
				String result = httpClient.execute(postRequest, new BasicResponseHandler());
				if (result.startsWith("OK")) {
					logDebug("nowplaying success.");
					return true;
				} else if (result.startsWith("BADSESSION")) {
					errorMsg = "because of bad session.";
					submissionUrl = null;
					nowPlayingUrl = null;
				} else {
					errorMsg = "nowPlaying failed weirdly: " + result;
				}
			} catch (IOException e) {
				ExceptionLogger.logStackTrace(e);
				errorMsg = "connection failed";
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			DialogUtils2.postToast("Last.fm Now Playing failed: " + errorMsg, contextRef.get());
		} else {
			logDebug("InternalScrobbler.notifyNowPlaying() can't get sessionID");
		}
		return false;
	}

	/**
	 * Sends the session id, artist, title, album and duration, with null tags sent as empty
	 * strings and n and m empty.
	 */
	private List<BasicNameValuePair> buildNowPlayingParams(Track track) {
		if (!hasNowPlayingUrl()) {
			if (!login()) {
				logDebug("InternalScrobbler.prepareNowPlayingRequest() can't get sessionID");
			}
		}
		List<BasicNameValuePair> nameValuePairs = new LinkedList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("s", sessionId));
		nameValuePairs.add(new BasicNameValuePair("a", nullToEmpty(track.getArtist())));
		nameValuePairs.add(new BasicNameValuePair("t", nullToEmpty(track.getTitle())));
		nameValuePairs.add(new BasicNameValuePair("b", nullToEmpty(track.getAlbum())));
		nameValuePairs.add(new BasicNameValuePair("l", nullToEmpty(Long.toString(getTrackDuration(track)))));
		nameValuePairs.add(new BasicNameValuePair("n", ""));
		nameValuePairs.add(new BasicNameValuePair("m", ""));
		return nameValuePairs;
	}

	/**
	 * Falls back to the player's duration when the stored one is 0 and the track is the current
	 * one. Values under 30 become 30, so 12 gives 30.
	 */
	private long getTrackDuration(Track track) {
		long result = track.getDuration();
		if (result == 0 && PlayerService.getInstance().getCurrentTrackId() == track.getMediaId())
			result = PlayerService.getInstance().getDuration2();
		return result >= 30 ? result : 30;
	}

	/**
	 * After a login check, restores the cache once, then scans the queue from the front, oldest
	 * first.
	 */
	private void submitTracks2(){
		if(hasSubmissionUrl() || login()){
			logDebug("start scrobbling Tracks");
			if (cacheLoaded) {
				restoreQueue();
			}
			if (hasPendingTracks()) {
				List<BasicNameValuePair> nameValuePairs = new LinkedList<BasicNameValuePair>();
				// The session id is always the first pair, which is why a batch needs more than
				// one pair before it is sent.
				nameValuePairs.add(new BasicNameValuePair("s", sessionId));
				List<ScrobbleEntry> submitted = new ArrayList<ScrobbleEntry>();
				int numOfScrobbled = 0;
				int track_order = 0;
				// Adds at most 50 tracks from the front. track_order counts only the tracks added,
				// so the indices run from [0] without gaps.
				while ((scrobbles.size() > 0) && (track_order < 50) && (numOfScrobbled < scrobbles.size())) {
					if (scrobbles.get(numOfScrobbled).readyToSubmit) {
						ScrobbleEntry entry = scrobbles.get(numOfScrobbled);
						submitted.add(entry);
						Track track = TrackRepository.getInstance().loadTrack(entry.trackId);
						if (track != null) {
							String pos = "[" + track_order + "]";
							logDebug("scrobbling Track: " + nullToEmpty(track.getArtist()) + " "+ nullToEmpty(track.getTitle()));
							nameValuePairs.add(new BasicNameValuePair("a" + pos, nullToEmpty(track.getArtist())));
							nameValuePairs.add(new BasicNameValuePair("b" + pos, nullToEmpty(track.getAlbum())));
							nameValuePairs.add(new BasicNameValuePair("t" + pos, nullToEmpty(track.getTitle())));
							nameValuePairs.add(new BasicNameValuePair("i" + pos, nullToEmpty(Long.toString(entry.timestamp))));
							nameValuePairs.add(new BasicNameValuePair("o" + pos, "P"));
							nameValuePairs.add(new BasicNameValuePair("l" + pos, nullToEmpty(Long.toString(getTrackDuration(track)))));
							nameValuePairs.add(new BasicNameValuePair("n" + pos, ""));
							nameValuePairs.add(new BasicNameValuePair("m" + pos, ""));
							nameValuePairs.add(new BasicNameValuePair("r" + pos, ""));
						} else {
							/* the track was removed/deleted from the library: skip */
							numOfScrobbled++;
							continue;
						}
					} else {
						// Entries not yet ready stay in the queue for a later attempt.
						numOfScrobbled++;
						continue;
					}
					numOfScrobbled++;
					track_order++;
				}
				// With no usable connection, or no track added, nothing is sent and the queue is
				// kept.
				if (isConnectionUsable() && nameValuePairs.size() > 1) {
					if (sendScrobblingRequest(nameValuePairs)) {
						// Entries are removed only on success; on failure they stay for the next
						// attempt.
						scrobbles.removeAll(submitted);
					}
				}
				logDebug("method submitTracks() is closed");
			}
		}else {
			logDebug("InternalScrobbler.submitTracks() can't get sessionID");
		}
	}

	/**
	 * A request needs at least 10 pairs, the session id plus one track's nine. The success toast
	 * counts tracks as (size - 1) / 9, so 19 pairs report 2 tracks.
	 */
	private boolean sendScrobblingRequest(List<BasicNameValuePair> nameValuePairs) {
		if(!hasNowPlayingUrl() && !login()){
			logDebug("InternalScrobbler.sendScrobblingRequest() can't get sessionID");
		}
		logDebug("start method sendScrobblingRequest");
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String errorMsg = "Unknown Error";
		try {
			HttpPost postRequest = new HttpPost(submissionUrl);
			logDebug("create request were submissionUrl is : "+submissionUrl);
			if(nameValuePairs.size() >= 10){
				postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				String result = httpClient.execute(postRequest, new BasicResponseHandler());
				logDebug("getted responce : "+result);
				if (result.startsWith("OK")) {
					// every track contributes nine parameters after the session id
					DialogUtils2.postToast("Last.fm scrobbling " + ((nameValuePairs.size() - 1) / 9) + " track(s) success", contextRef.get());
					return true;
				}
				// BADSESSION clears both URLs. A "FAILED" reply shows its text after "FAILED ".
				// Any other reply sets deactivatedSince, pausing logins for 30 seconds.
				if (result.startsWith("BADSESSION")) {
					submissionUrl = null;
					nowPlayingUrl = null;
					errorMsg = "because of bad session. Will be scrobbled with next track";
				}
				else if (result.startsWith("FAILED")) {
					errorMsg = result.substring(("FAILED".length() + 1));
				}
				else {
					errorMsg = "Scrobble failed weirdly: " + result;
					deactivatedSince = System.currentTimeMillis();
				}
			}else{
				errorMsg = "Please check tags correction";
				logDebug("smt happen to the data");
			}
			// Logs every pair except the session id when the request was not accepted.
			Iterator<BasicNameValuePair> iterator = nameValuePairs.listIterator();
			while(iterator.hasNext()){
				BasicNameValuePair pair = iterator.next();
				if (!"s".equals(pair.getName())) {
					logDebug(pair.toString());
				}
			}
		} catch (IOException e) {
			ExceptionLogger.logException(e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		DialogUtils2.postToast("Last.fm Scrobbling failed: " + errorMsg, contextRef.get());
		logDebug("Last.fm Scrobbling failed: " + errorMsg);
		return false;
	}

	/**
	 * Needs a user and a password hash, no active deactivation, a network and the Wi-Fi rule. It
	 * returns true only when the handshake reply parses. An I/O failure starts a 30-second
	 * deactivation. A rejected handshake leaves errorMsg null because parseHandshake has already
	 * shown a toast.
	 */
	public boolean login(){
		boolean result = false;
		String errorMsg = null;
		if(!StringUtils.isBlank(Options.scrobblingUser) && !StringUtils.isBlank(Options.scrobblingPasswordMD5)){
			// A value of zero or below means no deactivation has been recorded.
			if (deactivatedSince <= 0 || !isDeactivated()) {
				if (FileUtils.isNetworkConnected(contextRef.get()) && isWifiAllowed()) {
					String url = buildHandshakeUrl();
					HttpPost postRequest = new HttpPost(url);
					BasicResponseHandler responseHandler = new BasicResponseHandler();
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						String response = httpClient.execute(postRequest, responseHandler);
						if (parseHandshake(response)) {
							result = true;
						} else {
							errorMsg = null;
						}
					} catch (IOException e) {
						ExceptionLogger.logStackTrace(e);
						errorMsg = "Last.fm login failed, check your connection";
						deactivatedSince = System.currentTimeMillis();
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				}
			}
		} else{
			DialogUtils2.postToast("Scrobbling: Authentication error: login or password is empty", contextRef.get());
			return false;
		}
		if (!StringUtils.isBlank(errorMsg))
			DialogUtils2.postToast(errorMsg, contextRef.get());
		return result;
	}

	private boolean isConnectionUsable() {
		return FileUtils.isNetworkConnected(contextRef.get()) && isWifiAllowed();
	}

	private boolean isWifiAllowed() {
		// When the Wi-Fi-only option is on, a Wi-Fi connection is required; otherwise any network
		// is enough.
		return !Options.scrobbleOnlyOnWifi || FileUtils.isWifiConnected(contextRef.get());
	}

	/**
	 * A failure at time t checked at t+12000 gives 12000, under 30000, so this returns true and
	 * logs 18 seconds left.
	 */
	private boolean isDeactivated() {
		long deactivatedBefore = System.currentTimeMillis() - deactivatedSince;
		if (deactivatedBefore > 0 && deactivatedBefore < 30000L) {
			Log.v("ASTROPLAYER", "Scrobbling was deactivated for30 sec, " + (int)((30000L - deactivatedBefore) / 1000) + " sec left");
			return true;
		}
	return false;
	}

    /**
     * The same seconds timestamp goes into the t parameter and into the token.
     */
    private String buildHandshakeUrl() {
        String timestamp = Long.toString(nowSeconds());
        String authToken = md5Concat(Options.scrobblingPasswordMD5, timestamp);
        return Options.scrobblingServerUrl + "/?hs=true&p=1.2.1&c=YOUR_CLIENT_ID&v=1.0" + "&u=" + urlEncode(Options.scrobblingUser) + "&t=" + timestamp + "&a=" + authToken;
    }

    /**
     * Both URLs are cleared first, so a rejected handshake leaves none stored. The reply must be
     * exactly four lines: "OK", the session id, the now-playing URL and the submission URL.
     */
    private boolean parseHandshake(String response) {
        String []result = response.split("\n");
        submissionUrl = null;
        nowPlayingUrl = null;
        if (result.length == 4 && result[0].equals("OK")) {
            logDebug("handshake succeeded.");
            sessionId = result[1];
            nowPlayingUrl = result[2];
            submissionUrl = result[3];
            return true;
        } else {
		DialogUtils2.postToast(contextRef.get().getString(R.string.SCROBBLING_ERROR_LOGIN_FAILED) + ". \n Server Response: " + response, contextRef.get());
		return false;
        }
    }

    /**
     * Saves copies of the ready entries only. addFirst reverses the order: queue A,B,C is written
     * as C,B,A, and restoreQueue's addFirst turns it back into A,B,C ahead of the current entries.
     * A null queue writes nothing, while an empty one writes an empty cache.
     */
    public synchronized void shutdown() {
        try {
          synchronized (lock) {
            // A queue that was never created returns before writing, so an existing cache file is
            // left as it is. An empty queue writes an empty cache.
            if (scrobbles == null)
                return;
            String tmpCacheFilePath = cacheFilePath + ".tmp";
            LinkedList<ScrobbleEntry> toSave = new LinkedList<ScrobbleEntry>();
            for (ScrobbleEntry entry : scrobbles) {
                if (entry.readyToSubmit) {
                    toSave.addFirst(entry.copy());
                }
            }
            ObjectDumper.dump(toSave.toArray(new ScrobbleEntry[toSave.size()]), tmpCacheFilePath);
            // The dump goes to a .tmp path, which is then passed with the cache path to
            // FileUtils.renameFile.
            FileUtils.renameFile(cacheFilePath, tmpCacheFilePath);
          }
        }catch (IOException e) {
            ExceptionLogger.logException(e);
        }
    }

    /**
     * Any exception or null result yields an empty list rather than an error.
     */
    private static synchronized LinkedList<ScrobbleEntry> loadQueue() {
        LinkedList<ScrobbleEntry> result = new LinkedList<ScrobbleEntry>();
        try {
            ScrobbleEntry[] services = (ScrobbleEntry[]) ObjectLoader.load(cacheFilePath, ScrobbleEntry.class);
            if (services != null) {
                result.addAll(Arrays.asList(services));
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
        return result;
    }

    private void restoreQueue() {
        LinkedList<ScrobbleEntry> restored = loadQueue();
        for(int i=0; i<restored.size(); i++){
            getQueue().addFirst(restored.get(i));
        }
        cacheLoaded = false;
    }

    private void addTrackToQueue(Track track, long when) {
        ScrobbleEntry entry = new ScrobbleEntry(when, track.getMediaId());
        getQueue().addLast(entry);
    }

    /**
     * Creates the queue on first use.
     */
    private LinkedList<ScrobbleEntry> getQueue() {
        if (scrobbles == null)
            scrobbles = new LinkedList<ScrobbleEntry>();
        return scrobbles;
    }

    /**
     * True only when the queue exists and is non-empty.
     */
    private boolean hasPendingTracks() {
        return scrobbles != null && !scrobbles.isEmpty() && scrobbles.getLast() != null;
    }

    /**
     * Seconds since the epoch, the unit used for entry timestamps and the handshake token.
     */
    private static long nowSeconds() {
        return (new Date()).getTime() / 1000;
    }

    private String nullToEmpty(String value) {
        return (value == null) ? "" : value;
    }
    private static void logDebug(String message) {
        Log.d("ASTROPLAYER", "InternalScrobbler: "+message);
    }

	/**
	 * Oldest entry at the front, newest (the current track) at the back. Null until first use.
	 */
	LinkedList<ScrobbleEntry> scrobbles;
}
