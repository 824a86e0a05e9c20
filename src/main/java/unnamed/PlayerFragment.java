/*
 * Shows the now-playing screen: playlist and track name, elapsed and total time, a seek bar,
 * transport buttons and a playback-speed control, all driven through PlayerServiceClient. Views
 * are refreshed by re-reading state: sync and positionChanged read names, progress and play state
 * from the client on the UI thread. Speed changes go through applySpeed into Options, while
 * speedIndex and indexOfSpeed keep the button's cycle in line with the slider. Registration with
 * Synchronizer and the client spans onResume to onPause, and the broadcast receiver spans
 * onActivityCreated to onDestroy.
 */
package unnamed;

import android.support.v4.app.ShareCompat;
import android.support.v7.widget.ShareActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VerticalSeekBar;

import com.gardatro.components.options.Options;
import com.gardatro.rss.service.UpdateService;
import com.astroplayerdarfm.R;

public class PlayerFragment extends Fragment implements Syncable, PositionListener {
    private TextView timeText;
    private TextView playlistNameText;
    private TextView trackNameText;

    private ImageButton playPauseButton;
    private SeekBar seekBar;
    private VerticalSeekBar speedSeekBar;

    private MenuItem refreshItem;

    private FeedUpdater updater;

    private Handler handler;

    /**
     * Preset speeds that the speed button steps through in order, wrapping from the last back to
     * the first.
     */
    private  float[] speeds =  new float[]{ 0.75f,1f, 1.25f, 1.5f, 1.75f, 2f,};
    /**
     * Index of the preset nextSpeed will return next, not of the current speed; indexOfSpeed
     * recomputes it from Options.
     */
    private int speedIndex =2;

    /**
     * Returns speeds[speedIndex] and advances the index, wrapping to 0 once it reaches the array
     * length. With speedIndex 3 it returns 1.5 and leaves 4; with 6 it returns 0.75 and leaves 1.
     */
    private  float nextSpeed() {
        Log.e("ASTROPLAYER", "nextSpeedIndex = "+speedIndex +" ");
        if(speedIndex==speeds.length) speedIndex = 0;
        return speeds[speedIndex ++];
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        registerUpdateReceiver();
        updater = new FeedUpdater(getActivity());
        // Aligns the button cycle with the stored speed, so the first press moves to the preset
        // above it.
        speedIndex = indexOfSpeed();
        // The handler is created here, after onCreateView, and the listeners that use it fire only
        // on later user input.
        handler = new SpeedHideHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		final 	View v = 	inflater.inflate(R.layout.darfm_player, container, false);
        assert v != null;

        playlistNameText = (TextView) v.findViewById(R.id.play_list_name);
        trackNameText = (TextView) v.findViewById(R.id.id_current_track_name);
        timeText = (TextView) v.findViewById(R.id.id_time);
        ImageButton rewindButton = (ImageButton) v.findViewById(R.id.id_button_rewind);
        ImageButton fastforwardButton = (ImageButton) v.findViewById(R.id.id_button_fastforward);
        playPauseButton = (ImageButton) v.findViewById(R.id.id_button_playpause);
        ImageButton upButton = (ImageButton) v.findViewById(R.id.id_button_up);
        ImageButton downButton = (ImageButton) v.findViewById(R.id.id_button_down);
        seekBar = (SeekBar) v.findViewById(R.id.id_bar);
        final Button speedButton = (Button) v.findViewById(R.id.id_speed_button);
        // The speed button and its slider both start hidden; a long press on the button is what
        // shows the slider.
        speedButton.setVisibility(View.GONE);
        speedSeekBar  = (VerticalSeekBar) v.findViewById(R.id.id_speed_seek);
        speedSeekBar.setVisibility(View.GONE);

        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerServiceClient.seekBackward();
            }
        });

        fastforwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerServiceClient.seekForward();
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerServiceClient.togglePlayPause();
            }
        });

        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerServiceClient.playPrevious(false);
            }
        });

        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerServiceClient.playNext(false);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The bar counts whole seconds while seekTo takes milliseconds, hence the
                    // factor 1000. Updates made by updateProgress arrive with fromUser false and
                    // do not seek.
                    PlayerServiceClient.seekTo(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        speedButton.setText(formatSpeed(Options.playbackSpeed));
        speedSeekBar.setProgress(progressFromSpeed(Options.playbackSpeed));

        speedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float newSpeed = nextSpeed();
                applySpeed(newSpeed);
                speedButton.setText(formatSpeed(newSpeed));
                // Setting 0 first makes the next call a real change even when the value is equal,
                // so the slider listener fires for the new speed. That listener also rewrites the
                // button text, briefly to 0.75x, before the correct value lands.
                speedSeekBar.setProgress(0);
                speedSeekBar.setProgress(progressFromSpeed(newSpeed));
            }
        });

        speedButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                if(speedSeekBar.getVisibility()!=View.VISIBLE) {
                    speedSeekBar.setVisibility(View.VISIBLE);
                    // Message 1 is handled by SpeedHideHandler, which hides the slider after four
                    // seconds unless a touch cancels it.
                    handler.sendMessageDelayed(handler.obtainMessage(1), 4000);
                }
                return  true;

            }
        });

        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the speed previewed while dragging; it is applied only when the touch ends.
            float speed = Options.playbackSpeed;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


                // fromUser is not checked, so setProgress calls made by the speed button also
                // update this preview and the button text.
                this.speed = speedFromProgress(progress);
                speedButton.setText(formatSpeed(speed));

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancels a pending hide, so the slider stays visible while it is being dragged.
                handler.removeMessages(1);
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                applySpeed(speed);

                Log.e("ASTROPLAYER", "set speed to "+speed);
                // Resyncs the button cycle, so a later press continues from the preset above the
                // slider's value.
                speedIndex = indexOfSpeed();

                // After release, the slider hides again after 1.5 seconds.
                handler.sendMessageDelayed(handler.obtainMessage(1), 1500);
            }
        });
        return v;
    }

    public static float roundSpeed (float speed) {
         // Rounds to the nearest 0.05. For example, 1.27 times 20 is 25.4, which rounds to 25, and
         // 25 divided by 20 gives 1.25.
         return (float) Math.round(speed * 20) / 20f;
    }

    public static float speedFromProgress(float progress) {
        // Maps slider progress to speed, with progress 0 at 0.75x and steps of 0.05. Progress 53
        // gives round(10.6) = 11, which is 0.55, plus 0.75 makes 1.3.
        return roundSpeed(progress/ 100f) + 0.75f;
    }

    private int progressFromSpeed(float speed)
    {
        // Inverse of speedFromProgress: 1.25 gives 125 - 75 = 50. The cast truncates instead of
        // rounding.
        return (int) (speed * 100) - 75;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if(getActivity() != null) {
            // The menu is rebuilt from scratch each time, so share text and visibility follow the
            // current playlist name.
            menu.clear();
            refreshItem = OptionsMenus.addMainMenuItems(getActivity(), menu, true);
            MenuItem shareItem = menu.findItem(87);
            ShareActionProvider  shareActionProvider= (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
            // The share text joins the localized message, the current playlist name and shareUrl.
            shareActionProvider.setShareIntent(ShareCompat.IntentBuilder
                    .from(getActivity())
                    .setType("text/plain")
                    .setText(getString(R.string.SHARE_MESSAGE_DARFM) + ": " + PlayerServiceClient.getPlaylistName() + "\n\n" + shareUrl())
                    .getIntent());

			if(shareItem != null) {
				// Sharing is hidden while the playlist name is empty.
				if (StringUtils.isEmpty(PlayerServiceClient.getPlaylistName())) {
					shareItem.setVisible(false);
				} else {
					shareItem.setVisible(true);
				}
			}
			// Shows the refresh spinner if the update service is already running when the menu is
			// prepared.
			ProgressMenuHelper.setProgressVisible(UpdateService.isServiceRunning(getActivity()), refreshItem);
        }
    }

    private String shareUrl() {
		return "http://radio.example/";
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;

        switch(item.getItemId()) {
            // Item 83 triggers a feed refresh. Every other id goes to ActivityNavigator, whose
            // result decides whether the event counts as consumed.
            case 83:
                refreshFeeds();
                break;

            default:
                consumed = ActivityNavigator.handleMenuAction(getActivity(), item.getItemId());
                break;
        }

        return consumed;
    }

    private void refreshFeeds() {
        // The spinner appears only when downloads are allowed, but the updater is asked to run
        // either way; the finished broadcast hides the spinner again.
        if(FileUtils.isDownloadAllowed(getActivity())) {
            ProgressMenuHelper.setProgressVisible(true, refreshItem);
        }
        updater.update(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Synchronizer.register(this);
        // The background runnable hops back to the UI thread, and the activity check covers the
        // fragment being detached in between. A full sync fills every view before the client
        // callback is registered.
        PlayerServiceClient.runInBackground(new Runnable() {
            @Override
            public void run() {
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Synchronizer.syncAll(true);
                            PlayerServiceClient.registerCallback2();
                        }
                    });
                }
            }
        });
        PlayerServiceClient.addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the three registrations from onResume, so no sync or position callback reaches
        // the paused fragment.
        PlayerServiceClient.unregisterCallbackInBackground();
        Synchronizer.unregister(this);
        PlayerServiceClient.removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onActivityCreated.
        getActivity().unregisterReceiver(updateReceiver);
    }

    @Override
    public void sync(boolean fullSync) {
        // Does nothing once detached. Otherwise all work is moved to the UI thread, so sync can be
        // called from any thread.
        if(getActivity() == null) return;

        // A full sync also refreshes the playlist name and play icon; an incremental one updates
        // only the track name and time.
        if(fullSync) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateTrackName();
                    updatePlaylistName();
                    updateProgress();
                    updatePlayState();
                }
            });
        }
        else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateTrackName();
                    updateProgress();
                }
            });
        }
    }

    @Override
    public void positionChanged(long totatTracksDurations,
                                int trackNum, long playlistId) {
        // The arguments are ignored; names and progress are read again from PlayerServiceClient.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateTrackName();
                updatePlaylistName();
                updateProgress();
            }
        });
    }

    private void updatePlayState() {
        setPlayIcon(PlayerServiceClient.isPlaying());
    }

    private void updateProgress() {
        // Both values are whole seconds. For example, 125000 ms of progress in a 300-second track
        // gives 125, and the bar is set to 125 of a maximum of 300.
        int progress = PlayerServiceClient.getCurrentTrackProgress() / 1000;
        int duration = durationSeconds(TrackRepository.getInstance().getTrack(PlayerServiceClient.getCurrentTrack()));

        String timeText = TimeFormatter.format(progress) + " / " + TimeFormatter.format(duration);
        if(this.timeText != null) {
            this.timeText.setText(timeText);
        }

        if(seekBar != null) {
            seekBar.setMax(duration);
            // Resetting to 0 before setting the real value forces a change even when the second
            // value equals the old one.
            seekBar.setProgress(0);

            seekBar.setProgress(progress);
        }
    }


    private void updatePlaylistName() {
        if(playlistNameText != null) {
            // The menu is invalidated only when the displayed playlist name is about to
            // change.
            if(playlistNameText.getText() != null && !playlistNameText.getText().toString().equals(PlayerServiceClient.getPlaylistName())) {
                if(getActivity() != null) {
                    // Invalidating makes the activity call onPrepareOptionsMenu again, which
                    // updates share text and visibility for the new name.
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
            playlistNameText.setText(PlayerServiceClient.getPlaylistName());
        }
    }

    private void updateTrackName() {
        if(trackNameText != null) {
            trackNameText.setText(
                    PlayerServiceClient.getTrackName());
        }
    }

    private int durationSeconds(Track track) {
        int duration;
        // Uses the track's stored duration, unconverted, when a track exists and the value is
        // non-zero. Otherwise it uses the player's duration in milliseconds divided by 1000.
        if(track != null  && track.getDuration() != 0) {
            duration = (int) track.getDuration();
        }
        else {
            duration = PlayerServiceClient.getDuration() / 1000;
        }

        return duration;
    }

    private void setPlayIcon(boolean isPlaying) {
        if(playPauseButton != null) {
            if(isPlaying) {
                playPauseButton.setImageResource(R.drawable.darfm_btn_pause);
            }
            else {
                playPauseButton.setImageResource(R.drawable.darfm_btn_play);
            }
        }
    }

    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("astro.update.finished");
        intentFilter.addAction("astro.update.started");
        getActivity().registerReceiver(updateReceiver, intentFilter);
    }

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // These two actions toggle the refresh spinner, always on the UI thread.
            if(intent != null  && intent.getAction() != null && intent.getAction().equals("astro.update.finished")) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressMenuHelper.setProgressVisible(false, refreshItem);
                    }
                });
            } else if(intent != null  && intent.getAction() != null && intent.getAction().equals("astro.update.started")) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressMenuHelper.setProgressVisible(true, refreshItem);
                    }
                });
            }
        }
    };

    private void applySpeed (float speed) {
        // Does nothing when the speed is unchanged, so releasing at the same value neither calls
        // the player nor saves settings.
        if(Options.playbackSpeed!=speed) {
            Options.playbackSpeed = speed;
            PlayerServiceClient.setSpeed(speed);
            OptionsStore.saveSettingsInBackground(getActivity());
        }
    }

    /**
     * Finds the last preset not above the stored speed and returns the index after it, which is
     * the preset nextSpeed gives next. For 1.25 the loop ends at 2 and returns 3, so a press moves
     * to 1.5. For 2.0 it returns 6, and the next press wraps to 0.75. Below 0.75 it returns 1.
     */
    private int indexOfSpeed() {
        float playbackSpeed = Options.playbackSpeed;
        int index = 0;
        int i;
        for(i=0; i<speeds.length; i++) {
            if(playbackSpeed >= speeds[i]) index = i;
        }
        index++;
        return index;
    }

    private String formatSpeed(float speed) {
        // 1.0f prints as 1.0 and becomes 1x, while 1.25 stays 1.25x.
        String text = "" + speed;
        if(text.endsWith(".0")) text = text.replace(".0", "");
        text += "x";
        return text;
    }


    class SpeedHideHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is handled, and it hides the speed slider.
            switch(msg.what) {
                case 1:
                    if (speedSeekBar != null) {
                        speedSeekBar.setVisibility(View.GONE);
                    }

                    break;
            }
        }
    }
}
