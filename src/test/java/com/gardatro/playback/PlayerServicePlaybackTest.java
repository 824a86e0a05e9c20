/*
 * Exercises the playback service end to end under Robolectric with the native MP3 and FLAC
 * decoders. It covers track changes across both engines, repeat and shuffle, transport commands,
 * history and saved bookmarks, the sleep timer, speed, sound effects, audio focus, error paths and
 * the notification's buttons. PlayerServiceRule copies fixture audio into a folder, opens a file,
 * and supplies position, idle and polling helpers. PacedAudioTrack makes each write take as long
 * as its samples play, so positions move in real time and most timing checks are polled ranges.
 * Its written and writes fields also let levels() measure what the decoder produced.
 */
package com.gardatro.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.astroplayerdarfm.R;
import com.gardatro.components.options.Options;
import com.gardatro.playback.mpg.MpgLib;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import unnamed.AngleConverter;
import unnamed.Bookmark;
import unnamed.BookmarkDao;
import unnamed.BookmarkManager;
import unnamed.FlacMediaPlayer;
import unnamed.MpgMediaPlayer;
import unnamed.PlayerServiceClient;
import unnamed.TrackRepository;

@RunWith(RobolectricTestRunner.class)
public class PlayerServicePlaybackTest {

    @Rule
    public PlayerServiceRule rule = new PlayerServiceRule();

    /**
     * The tests expect the MP3 first and the FLAC after it, so playing on switches from
     * MpgMediaPlayer to FlacMediaPlayer. They rely on the MP3 lasting about 6 s and the FLAC 3 s.
     */
    private File openTwoTracks() throws Exception {
        File mp3 = rule.copy("/audio/tone.mp3", "a_tone.mp3");
        rule.copy("/audio/tone.flac", "b_tone.flac");
        rule.open(mp3);
        return mp3;
    }

    /**
     * The wait needs both the name and playing to hold, so a track that has been selected but not
     * yet started does not satisfy it.
     */
    private void waitForTrack(final String name) throws Exception {
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return name.equals(PlayerServiceClient.getTrackName()) && PlayerServiceClient.isPlaying();
            }
        });
    }

    /**
     * Both bounds are inclusive milliseconds. The ranges the tests pass leave room for the
     * position to move while the poll runs.
     */
    private void waitForPosition(final int from, final int to) throws Exception {
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                int position = rule.position();
                return position >= from && position <= to;
            }
        });
    }

    @Test
    public void playsTheFolderThroughBothNativeEnginesToTheEnd() throws Exception {
        openTwoTracks();
        assertTrue(PlayerService.player instanceof MpgMediaPlayer);
        assertEquals("a_tone.mp3", PlayerServiceClient.getTrackName());
        // The MP3's reported length may be off by up to 200 ms, while the FLAC's below must be
        // exactly 3000.
        assertEquals(6000, PlayerServiceClient.getDuration(), 200);
        assertNotNull(shadowOf(rule.service).getLastForegroundNotification());
        // sent scans every broadcast the app has sent so far, so the order of the two does not
        // matter.
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() { return sent("com.gardatro.metachanged") && sent("com.gardatro.playstatechanged"); }
        });
        waitForPosition(1000, 3000);

        // Seeking to 5500 of about 6000 ms leaves half a second, so the MP3 ends and the service
        // moves on to the FLAC without a next command.
        PlayerServiceClient.seekTo(5500);
        waitForTrack("b_tone.flac");
        assertTrue(PlayerService.player instanceof FlacMediaPlayer);
        assertEquals(3000, PlayerServiceClient.getDuration());
        waitForPosition(1000, 3000);
        // With the last track finished, the service must send playbackcomplete and stop rather
        // than start another track.
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() { return sent("com.gardatro.playbackcomplete"); }
        });
        assertFalse(PlayerServiceClient.isPlaying());
    }

    @Test
    public void repeatAndShuffleChooseWhatPlaysAfterATrack() throws Exception {
        openTwoTracks();
        // Repeat type 2 replays the current track: seeking to 5700 lets the MP3 end, and the
        // position comes back to 0–1000 on the same file.
        PlayerServiceClient.setRepeatType(2);
        PlayerServiceClient.seekTo(5700);
        waitForPosition(0, 1000);
        assertEquals("a_tone.mp3", PlayerServiceClient.getTrackName());

        // Repeat type 1 goes through the folder and wraps. The MP3's end leads to the FLAC, and
        // the FLAC's end, reached by seeking to 2500 of 3000, leads back to the MP3.
        PlayerServiceClient.setRepeatType(1);
        PlayerServiceClient.seekTo(5700);
        waitForTrack("b_tone.flac");
        PlayerServiceClient.seekTo(2500);
        waitForTrack("a_tone.mp3");

        // With repeat off and shuffle on, the two-track folder still plays the FLAC after the MP3
        // and then completes instead of wrapping.
        PlayerServiceClient.setRepeatType(0);
        PlayerServiceClient.setShuffle(true);
        PlayerServiceClient.seekTo(5700);
        waitForTrack("b_tone.flac");
        PlayerServiceClient.seekTo(2500);
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() { return sent("com.gardatro.playbackcomplete"); }
        });
    }

    @Test
    public void repeatOneStartsThePlaylistsLastTrackAgain() throws Exception {
        openTwoTracks();
        PlayerServiceClient.playNext(false);
        waitForTrack("b_tone.flac");
        // the widget's repeat button, pressed twice: all, then one
        rule.service.onStartCommand(new Intent("com.gardatro.playerservicecommand.tooglerepeat"), 0, 2);
        // The last argument is the start id, which differs per call as the system would give it.
        // The two toggles must end at 2, the value the repeat test above uses for replaying one
        // track.
        rule.service.onStartCommand(new Intent("com.gardatro.playerservicecommand.tooglerepeat"), 0, 3);
        assertEquals(2, Options.repeatType);
        PlayerServiceClient.seekTo(2000);
        waitForPosition(2000, 3000);
        // Success means the FLAC plays again below 1000 ms after having reached 2000–3000. Only a
        // restart of the same last track gives that; wrapping would name the MP3.
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return PlayerServiceClient.isPlaying() && rule.position() < 1000 && "b_tone.flac".equals(PlayerServiceClient.getTrackName());
            }
        });
    }

    @Test
    public void transportCommandsMoveThePlayback() throws Exception {
        File mp3 = rule.copy("/audio/tone.mp3", "a_tone.mp3");
        rule.copy("/audio/tone.mp3", "b_tone.mp3");
        rule.open(mp3);
        PlayerServiceClient.pause();
        assertTrue(PlayerServiceClient.isPaused());
        // Two reads 300 ms apart that give the same value show the position does not advance while
        // paused.
        Thread.sleep(200);
        int paused = rule.position();
        Thread.sleep(300);
        assertEquals(paused, rule.position());

        PlayerServiceClient.togglePlayPause();
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() { return PlayerServiceClient.isPlaying(); }
        });
        // goTo takes seconds, so 3 lands at 3000 ms. With seekInterval 2, the backward seek from
        // 3000–3500 lands near 1000–1500, and the wider 800–2000 window allows for playing time.
        PlayerServiceClient.goTo(3);
        waitForPosition(3000, 3500);
        Options.seekInterval = 2;
        PlayerServiceClient.seekBackward();
        waitForPosition(800, 2000);
        // The forward check is relative to where the backward seek landed: back plus the 2000 ms
        // interval, with 200 ms of slack below and 800 ms above.
        int back = rule.position();
        PlayerServiceClient.seekForward();
        waitForPosition(back + 1800, back + 2800);

        PlayerServiceClient.playNext(false);
        waitForTrack("b_tone.mp3");
        PlayerServiceClient.playPrevious(false);
        waitForTrack("a_tone.mp3");
        PlayerServiceClient.stop();
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() { return !PlayerServiceClient.isPlaying(); }
        });
    }

    @Test
    public void theHistoryBookmarkResumesWhereThePlaybackWasPaused() throws Exception {
        openTwoTracks();
        // the host runs the tag scanner the open started: the library knows the tracks' lengths
        com.gardatro.gui.mediabrowser.BrowserLibrary.runTagScanner();
        // The bookmark is read right after pause with no wait, so the pause itself must have
        // stored the position of 4000–4500.
        PlayerServiceClient.goTo(4);
        waitForPosition(4000, 4500);
        PlayerServiceClient.pause();
        // the history bookmark the next start restores from holds the paused place
        int saved = BookmarkManager.getBookmark(BookmarkManager.getLastHistoryPlaylistId()).getPosition();
        assertTrue("saved at " + saved, saved >= 4000 && saved <= 4500);
        // After restart the same file resumes from the saved place. The upper bound is 100 ms
        // wider than the saved range to allow for playing since then.
        rule.restart();
        assertTrue(TrackRepository.getPath(PlayerServiceClient.getCurrentTrack()).endsWith("a_tone.mp3"));
        waitForPosition(4000, 4600);
    }

    @Test
    public void bookmarksAreSavedOpenedRenamedAndDeleted() throws Exception {
        openTwoTracks();
        PlayerServiceClient.goTo(2);
        waitForPosition(2000, 2500);
        Context context = RuntimeEnvironment.getApplication();
        // The bookmark is taken at 2000–2500 on the MP3. findLatestBookmark then fetches it by
        // playlist id and the STANDARD type, so its id and position can be used below.
        String hint = PlayerServiceClient.createSavedBookmarkAndReturnHint();
        assertTrue(hint, hint.startsWith(context.getString(R.string.BOOKMARK_SAVED_HINT)));
        assertTrue(hint, hint.contains("a_tone.mp3"));
        final Bookmark bookmark = BookmarkDao.findLatestBookmark(PlayerServiceClient.getPlaylistId(), "STANDARD");

        PlayerServiceClient.playNext(false);
        waitForTrack("b_tone.flac");
        // A plain created Activity is passed as the context. Opening the bookmark must switch from
        // the FLAC back to the MP3 and land within 800 ms after the stored position.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        BookmarkManager.openBookmark(activity, bookmark.getId());
        waitForTrack("a_tone.mp3");
        waitForPosition(bookmark.getPosition(), bookmark.getPosition() + 800);

        BookmarkManager.renameBookmark(context, bookmark.getId(), "chorus");
        // Rename and delete are both checked by polling the DAO, so the test does not require them
        // to be finished when the call returns.
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() { return "chorus".equals(BookmarkDao.findBookmarkById(bookmark.getId()).getCustomName()); }
        });
        BookmarkManager.deleteBookmark(bookmark.getId());
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() { return BookmarkDao.findBookmarkById(bookmark.getId()) == null; }
        });
    }

    @Test
    public void seekingBackBeforeTheStartOfTheFirstTrackRestartsIt() throws Exception {
        openTwoTracks();
        // On the first track there is no earlier track to step back into. The backward seek must
        // leave the MP3 current with the position in 0–1500.
        PlayerServiceClient.seekTo(2500);
        waitForPosition(2500, 3500);
        PlayerServiceClient.seekBackward();
        waitForPosition(0, 1500);
        assertEquals("a_tone.mp3", PlayerServiceClient.getTrackName());
    }

    @Test
    public void theSleepTimerPausesWhenItsMinutesAreUp() throws Exception {
        openTwoTracks();
        PlayerServiceClient.setSleepTime(5, RuntimeEnvironment.getApplication());
        // Five minutes are asked for and 4 or more is accepted, since the time read back may
        // already have dropped below 5.
        assertTrue(PlayerServiceClient.getSleepTime() >= 4);
        // The task is read from PlayerService's static sleepTimerTask field by reflection, so
        // renaming that field breaks this test.
        Field task = PlayerService.class.getDeclaredField("sleepTimerTask");
        task.setAccessible(true);
        // the timer's own thread would run it after five minutes
        ((TimerTask) task.get(null)).run();
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() { return !PlayerServiceClient.isPlaying(); }
        });
        // After the task has run, the sleep time reads back as -1, with playback stopped.
        assertEquals(-1, PlayerServiceClient.getSleepTime());
    }

    @Test
    public void speedTwoPlaysTwiceAsFastThroughSonic() throws Exception {
        openTwoTracks();
        PlayerServiceClient.setSpeed(2.0f);
        // The first 300 ms lets the new speed take effect before the start position is read. At
        // speed 2, one second of wall time should add about 2000 ms, accepted within 1600–2400.
        Thread.sleep(300);
        int start = rule.position();
        Thread.sleep(1000);
        int played = rule.position() - start;
        assertTrue("played " + played, played >= 1600 && played <= 2400);
    }

    /** Left and right level and the level of their difference, in samples played after the last change. */
    private static double[] levels() throws Exception {
        // Waiting for three more writes after the current count means the buffer read below holds
        // audio decoded after the last setting change, not the write in flight when it was made.
        final int from = PacedAudioTrack.writes;
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() { return PacedAudioTrack.writes >= from + 3; }
        });
        short[] pcm = PacedAudioTrack.written;
        double[] sums = new double[3];
        // Samples are interleaved left then right, and a lone trailing sample is skipped. Each sum
        // is divided by half the buffer length, the per-channel count, before the square root. For
        // example, 4096 shorts give 2048 per channel, so sums[0] becomes the left RMS and sums[2]
        // the RMS of left minus right.
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            sums[0] += pcm[i] * pcm[i];
            sums[1] += pcm[i + 1] * pcm[i + 1];
            sums[2] += (pcm[i] - pcm[i + 1]) * (pcm[i] - pcm[i + 1]);
        }
        for (int i = 0; i < 3; i++) sums[i] = Math.sqrt(sums[i] * 2 / pcm.length);
        return sums;
    }

    @Test
    public void effectsReachTheDecoder() throws Exception {
        // a 100 Hz tone on the left, a 3 kHz one on the right, at equal levels
        rule.open(rule.copy("/audio/stereo_tones.mp3", "stereo_tones.mp3"));
        // Repeat type 2 keeps this one file replaying, so levels() always has audio to measure.
        PlayerServiceClient.setRepeatType(2);
        double[] flat = levels();

        // Balance is set in degrees converted from a level. At 66 the right tone must be more than
        // ten times the left, and at 4 the reverse. Each effect is reset before the next, so every
        // check compares against the flat levels.
        PlayerServiceClient.setVolumeBalance(AngleConverter.levelToDegrees(66));
        double[] right = levels();
        assertTrue(right[1] + " vs " + right[0], right[1] > 10 * right[0]);
        PlayerServiceClient.setVolumeBalance(AngleConverter.levelToDegrees(4));
        double[] left = levels();
        assertTrue(left[0] + " vs " + left[1], left[0] > 10 * left[1]);
        PlayerServiceClient.setVolumeBalance(0);

        // Bass at 10 must more than double the 100 Hz left channel while the 3 kHz right grows by
        // less than half; treble is checked the other way round.
        PlayerServiceClient.setBassEffectLevel(10);
        double[] bass = levels();
        assertTrue(bass[0] + " vs " + flat[0], bass[0] > 2 * flat[0] && bass[1] < 1.5 * flat[1]);
        PlayerServiceClient.setBassEffectLevel(0);
        PlayerServiceClient.setTrebleEffectLevel(10);
        double[] treble = levels();
        assertTrue(treble[1] + " vs " + flat[1], treble[1] > 2 * flat[1] && treble[0] < 1.5 * flat[0]);
        PlayerServiceClient.setTrebleEffectLevel(0);

        // Each Options switch is set before its activate call. Bass boost must raise the left
        // channel by more than half while leaving the right below that.
        Options.isBassBoostEnabled = true;
        PlayerServiceClient.activateBassBoost();
        double[] boosted = levels();
        assertTrue(boosted[0] + " vs " + flat[0], boosted[0] > 1.5 * flat[0] && boosted[1] < 1.5 * flat[1]);
        PlayerServiceClient.resetBassBoost();
        // The virtualizer is judged by the difference channel, sums[2], which must grow by more
        // than half over the flat level.
        Options.isVirtualizerEnabled = true;
        PlayerServiceClient.activateVirtualizer();
        double[] wide = levels();
        assertTrue(wide[2] + " vs " + flat[2], wide[2] > 1.5 * flat[2]);
        PlayerServiceClient.resetVirtualizer();

        // In this mode the equalizer reaches the MP3 decoder. getEQinfo's text starts with the
        // first band's gain to two decimals: 1.50 after setting band 0 and 1.00 after the reset.
        Options.equalizerMode = "mpg123";
        PlayerServiceClient.setEqualizer(0, 1.5);
        assertTrue(MpgLib.getEQinfo(), MpgLib.getEQinfo().startsWith("1.50 "));
        PlayerServiceClient.resetEqualizer();
        assertTrue(MpgLib.getEQinfo(), MpgLib.getEQinfo().startsWith("1.00 "));
    }

    @Test
    public void losingAudioFocusPausesAndRegainingItResumes() throws Exception {
        openTwoTracks();
        waitForTrack("a_tone.mp3");
        // The listener is the one the service passed in its last focus request, taken from the
        // shadow AudioManager, so calling it stands for the system changing focus.
        AudioManager.OnAudioFocusChangeListener listener = shadowOf((AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() { return !PlayerServiceClient.isPlaying(); }
        });
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() { return PlayerServiceClient.isPlaying(); }
        });
    }

    @Test
    public void anUndecodableOrMissingFileTakesTheErrorPath() throws Exception {
        // The broken file is the one opened, so the open itself meets the decode error and the
        // service must move on to b_tone.mp3.
        File broken = rule.copy("/audio/broken.mp3", "a_broken.mp3");
        rule.copy("/audio/tone.mp3", "b_tone.mp3");
        File gone = rule.copy("/audio/tone.mp3", "c_gone.mp3");
        rule.open(broken);
        waitForTrack("b_tone.mp3");

        // Deleting c_gone.mp3 after the folder was opened leaves a playlist entry with no file.
        // Moving to it must show a toast naming that file.
        gone.delete();
        PlayerServiceClient.playNext(false);
        PlayerServiceRule.waitFor(new Callable<Boolean>() {
            public Boolean call() { return ShadowToast.getTextOfLatestToast() != null; }
        });
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("c_gone.mp3"));
    }

    @Test
    public void anUndecodableFlacFileGivesWayToTheNextTrack() throws Exception {
        // The same undecodable bytes under a .flac name go down the FLAC engine's error path,
        // which must also move on to the next track.
        File broken = rule.copy("/audio/broken.mp3", "a_broken.flac");
        rule.copy("/audio/tone.flac", "b_tone.flac");
        rule.open(broken);
        waitForTrack("b_tone.flac");
    }

    @Test
    public void theNotificationShowsTheTrackAndItsButtonsReachThePlayer() throws Exception {
        File mp3 = rule.copy("/audio/tone.mp3", "a_tone.mp3");
        rule.copy("/audio/tone.mp3", "b_tone.mp3");
        // Tags are scanned before the open so the notification can show the artist and title read
        // from the file, and the play button must show the pause image while playing.
        rule.scanTags();
        rule.open(mp3);
        PlayerServiceRule.waitFor(() -> "Tester - Tone".equals(notificationText())
                && playButtonImage() == R.drawable.ic_action_pause);
        // Each button is clicked on a fresh view of the posted notification, and deliverCommands
        // is called before polling the playlist position: 1 after next, 0 after previous.
        notificationButton(R.id.miniPlayerExpandedNextButton).performClick();
        com.gardatro.TestPlayer.deliverCommands();
        PlayerServiceRule.waitFor(() -> PlayerServiceClient.getPlaylistPosition() == 1);
        notificationButton(R.id.miniPlayerExpandedPrevButton).performClick();
        com.gardatro.TestPlayer.deliverCommands();
        PlayerServiceRule.waitFor(() -> PlayerServiceClient.getPlaylistPosition() == 0);
        notificationButton(R.id.miniPlayerExpandedPlayButton).performClick();
        com.gardatro.TestPlayer.deliverCommands();
        // a pause shows the play button
        PlayerServiceRule.waitFor(() -> PlayerServiceClient.isPaused() && playButtonImage() == R.drawable.ic_action_play);
        // and keeps the cover art: for a track without one, the logo
        assertEquals(R.drawable.darlogo, shadowOf(((ImageView) notificationButton(R.id.miniPlayerExpandedCoverArtImage)).getDrawable()).getCreatedFromResId());
        final View close = notificationButton(R.id.miniPlayerExpandedCloseButton);
        // The engine is captured before the close, after which the service reports its undefined
        // state.
        unnamed.PlayerEngine engine = PlayerService.player;
        // the player ends the app's process once it has stopped and taken its notification away
        assertEquals("exit 0", com.gardatro.TestPlayer.exitOn(() -> {
            close.performClick();
            com.gardatro.TestPlayer.deliverCommands();
        }, true));
        assertTrue(rule.service.isUndefinedState());
        assertNull(shadowOf(notificationManager()).getNotification(1));
        // the paused decode thread would end with the process
        engine.reset();
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Re-inflates the RemoteViews of notification id 1 into a new FrameLayout on every call, so
     * each check sees the notification as last posted rather than an older view.
     */
    private View notificationView() {
        Context context = RuntimeEnvironment.getApplication();
        Notification notification = shadowOf(notificationManager()).getNotification(1);
        return notification.contentView.apply(context, new FrameLayout(context));
    }

    private String notificationText() {
        return ((TextView) notificationView().findViewById(R.id.miniPlayerExpandedArtistTitleTextView)).getText().toString();
    }

    private View notificationButton(int id) {
        return notificationView().findViewById(id);
    }

    /**
     * Compares by the resource id the shadow records the drawable was created from; this is how
     * the play and pause images are told apart.
     */
    private int playButtonImage() {
        return shadowOf(((ImageView) notificationButton(R.id.miniPlayerExpandedPlayButton)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns true if any broadcast the app has sent in this test has the action, so an action
     * counts once it has been sent, whatever came after it.
     */
    private static boolean sent(String action) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) return true;
        }
        return false;
    }
}
