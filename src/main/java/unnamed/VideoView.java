package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.gardatro.components.options.Options;
import com.gardatro.gui.video.VideoActivity;
import com.gardatro.playback.PlayerService;

import java.io.IOException;
import java.util.Map;

// Video surface that plays through the shared player of PlayerService,
// sizes itself to the video's aspect ratio and shows timed subtitles.
public class VideoView extends SurfaceView implements VideoControllerView.MediaPlayerControl{
	private Context context;
	
    private String tag = "VideoView";
    // settable by the client
    private Uri videoUri;

    // all possible internal states
    private static final int STATE_ERROR              = -1;
    private static final int STATE_IDLE               = 0;
    private static final int STATE_PREPARING          = 1;
    private static final int STATE_PREPARED           = 2;
    private static final int STATE_PLAYING            = 3;
    private static final int STATE_PAUSED             = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    private static final int STATE_SUSPEND            = 6;
    private static final int STATE_RESUME             = 7;
	
    // mCurrentState is a VideoView object's current state.
    // mTargetState is the state that a method caller intends to reach.
    // For instance, regardless the VideoView object's current state,
    // calling pause3() intends to bring the object to a target state
    // of STATE_PAUSED.
    private int mCurrentState = STATE_IDLE;
    private int mTargetState  = STATE_IDLE;

    // All the stuff we need for playing and showing a video
    private SurfaceHolder mSurfaceHolder = null;
    private MediaPlayer mediaPlayer = null;
    private TimeRangeList subtitles = null;
    private TextView subtitleView = null;
    private String mSubtitle = null;
    private boolean subtitlesAvailable = false;
    private boolean subtitlesEnabled = false;
    private boolean canPause;
    private boolean canSeekBack;
    private boolean canSeekForward;

    private int currentBufferPercentage;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private Map<String, String> headers;

    public VideoView(Context context) {
        super(context);
        this.context = context;
        initVideoView();
    }
    
    /**
     * Keeps the video's aspect ratio by shrinking one side. For a 1920x1080 video in a 1080x1080
     * space, 1920*1080 > 1080*1080, so height = 1080*1080/1920 = 607 (integer division). Until the
     * size is known (0x0), the default size is used unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            if ( mVideoWidth * height  > width * mVideoHeight ) {
                // image too tall, correcting
                height = width * mVideoHeight / mVideoWidth;
            } else if ( mVideoWidth * height  < width * mVideoHeight ) {
                // image too wide, correcting
                width = height * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
    
    private void initVideoView() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        getHolder().addCallback(surfaceCallback);
        // Push buffers are needed for MediaPlayer output on older platform versions.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        mCurrentState = STATE_IDLE;
        mTargetState  = STATE_IDLE;
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        setVideo(uri, null);
    }

    /**
     * Clears pendingSeek so a new video starts at 0. If the surface does not exist yet,
     * openVideo() returns early and surfaceCreated() opens the video later.
     */
    public void setVideo(Uri uri, Map<String, String> headers) {
        videoUri = uri;
        this.headers = headers;
        pendingSeek = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * The MediaPlayer belongs to PlayerService and is not released here. This only stops keeping
     * the screen on and resets both states to idle.
     */
    public void release() {
    	if (mediaPlayer != null) {
        	mediaPlayer.setScreenOnWhilePlaying(false);
        	mCurrentState = STATE_IDLE;
        	mTargetState = STATE_IDLE;
    	}
    }

    /**
     * Needs both a URI and a live surface. Callers may run before either exists, so this is
     * repeated from surfaceCreated().
     */
    private void openVideo() {
        if (videoUri == null || mSurfaceHolder == null) {
            // not ready for playback just yet, will try again later
            return;
        }
        try {
        	// Switches the service to its system player and reuses the shared MediaPlayer. reset()
        	// clears any source it still holds before setSource().
        	PlayerService.getInstance().selectSystemPlayer();
        	PlayerService.markLoading();
        	mediaPlayer = (MediaPlayer) PlayerService.getPlayer();
            mediaPlayer.reset();
            setSource();
            mediaPlayer.setOnPreparedListener(preparedCallback);
            mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            // A new source means the previous duration no longer applies, so getDuration() must
            // read it again.
            cachedDuration = -1;
            mediaPlayer.setOnCompletionListener(completionCallback);
            mediaPlayer.setOnErrorListener(errorCallback);
            mediaPlayer.setOnBufferingUpdateListener(bufferingCallback);
            currentBufferPercentage = 0;           
            mediaPlayer.setDisplay(mSurfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Preparation finishes in preparedCallback. Until then the state is PREPARING, and
            // isInPlaybackState() is false, so start/seek only record the target.
            mediaPlayer.prepareAsync();
            // the target state is kept as it was before
            mCurrentState = STATE_PREPARING;
            attachMediaController();
        } catch (IOException e) {
            Log.w(tag, "Unable to open content: " + videoUri, e);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            errorCallback.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (IllegalArgumentException ex) {
            Log.w(tag, "Unable to open content: " + videoUri, ex);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            errorCallback.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch (Exception ex){
        	Log.w(tag, "Unable to use media player", ex);
        	setErrorState();
        }
    }
    
	/**
	 * setDataSource() throws IllegalStateException when the player is not idle. One reset() and a
	 * single retry handle that; a second failure propagates.
	 */
	private void setSource() throws IOException
    {
    	try {
    		mediaPlayer.setDataSource(context, videoUri);
		} catch (IllegalStateException ex)
		{
			mediaPlayer.reset();
			mediaPlayer.setDataSource(context, videoUri);
		}
    }

    private VideoControllerView mediaController;
    
    public void setMediaController(VideoControllerView controller) {
        mediaController = controller;
        attachMediaController();
    }

    private void attachMediaController() {
        if (mediaPlayer != null && mediaController != null) {
        	mediaController.setMediaPlayer(this);
        }
    }

    private int mVideoWidth;
    private int mVideoHeight;
    private int pendingSeek;
    
    MediaPlayer.OnVideoSizeChangedListener sizeChangedListener =
        new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                if (mVideoWidth != 0 && mVideoHeight != 0) {
                    getHolder().setFixedSize(mVideoWidth, mVideoHeight);
                }
            }
        };

    /**
     * Styles the view and replaces any previous subtitle list. Returns true only if the file
     * loaded, and then the list is positioned at its first entry.
     */
    public boolean loadSubtitles(TextView subtitleView, String filePath) {
		subtitlesAvailable = false;
		this.subtitleView = subtitleView;
		
		subtitleView.setTextSize(20);
		subtitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		subtitleView.setTextColor(Color.WHITE);
		subtitleView.setGravity(Gravity.CENTER);
		
		if (subtitles != null) {
			subtitles.clear();			
			subtitles = null;
		}
		
		subtitles = new TimeRangeList();		
		if (subtitles.load(filePath) == true) {
			subtitles.first();
			subtitlesAvailable = true;
		}
		
		return subtitlesAvailable;		
	}

    /**
     * Order matters here. The size is read before updateOrientation(), and pendingSeek is applied
     * before start() so playback begins at the saved position.
     */
    MediaPlayer.OnPreparedListener preparedCallback = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mCurrentState = STATE_PREPARED;

            // All three capabilities are enabled for every prepared source.
            canPause = canSeekBack = canSeekForward = true;
            
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mediaPlayer);
            }
            if (mediaController != null) {
                mediaController.setEnabled(true);
            }
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            updateOrientation();

            int seekToPosition = pendingSeek;  // pendingSeek may be changed after seekTo() call
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                getHolder().setFixedSize(mVideoWidth, mVideoHeight);
                // If the surface already has the video's size, no surfaceChanged() will follow, so
                // playback must start here.
                if (mSurfaceWidth == mVideoWidth && mSurfaceHeight == mVideoHeight) {
                    // We didn't actually change the size (it was already at the size
                    // we need), so we won't get a "surface changed" callback, so
                    // start the video here instead of in the callback.
                    if (mTargetState == STATE_PLAYING) {
                        start();
                    }
                }
            } else if (mTargetState == STATE_PLAYING) {
                // We don't know the video size yet, but should start anyway.
                start();
            }
        }
    };

    private MediaPlayer.OnCompletionListener completionCallback =
        new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mCurrentState = STATE_PLAYBACK_COMPLETED;
                mTargetState = STATE_PLAYBACK_COMPLETED;
                if (mediaController != null) {
                    mediaController.hide();
                }
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mediaPlayer);
                }
            }
        };

    /**
     * Always returns true, so MediaPlayer does not additionally call its completion listener after
     * an error. When no dialog can be shown (no window), completion is not reported either.
     */
    private MediaPlayer.OnErrorListener errorCallback =
        new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
                Log.d(tag, "Error: " + framework_err + "," + impl_err);
                mCurrentState = STATE_ERROR;
                mTargetState = STATE_ERROR;
                if (mediaController != null) {
                    mediaController.hide();
                }

                /* If an error handler has been supplied, use it and finish. */
                if (onErrorListener != null) {
                    if (onErrorListener.onError(mediaPlayer, framework_err, impl_err)) {
                        return true;
                    }
                }

                /* Otherwise, pop up an error dialog so the user knows that
                 * something bad has happened. Only try and pop up the dialog
                 * if we're attached to a window. When we're going away and no
                 * longer have a window, don't bother showing the user an error.
                 */
                if (getWindowToken() != null) {
                    Resources r = context.getResources();
                    int messageId;

                    if (framework_err == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                        messageId = android.R.string.VideoView_error_text_invalid_progressive_playback;
                    } else {
                        messageId = android.R.string.VideoView_error_text_unknown;
                    }

                    new AlertDialog.Builder(context)
                        .setTitle(android.R.string.VideoView_error_title)
                        .setMessage(messageId)
                        .setPositiveButton(android.R.string.VideoView_error_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        /* If we get here, the error was not handled by a
                                         * listener, so at least inform them that the video is over.
                                         */
                                        if (onCompletionListener != null) {
                                            onCompletionListener.onCompletion(mediaPlayer);
                                        }
                                    }
                                })
                        .setCancelable(false)
                        .show();
                }
                return true;
            }
        };

    private MediaPlayer.OnBufferingUpdateListener bufferingCallback =
        new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                currentBufferPercentage = percent;
            }
        };

    /**
     * Register a callback to be invoked when the media file
     * is loaded and ready to go.
     *
     * @param onPreparedListener The callback that will be run
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    /**
     * Register a callback to be invoked when the end of a media file
     * has been reached during playback.
     *
     * @param onCompletionListener The callback that will be run
     */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    /**
     * Register a callback to be invoked when an error occurs
     * during playback or setup.  If no listener is specified,
     * or if the listener returned false, VideoView will inform
     * the user of any errors.
     *
     * @param onErrorListener The callback that will be run
     */
    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int w, int h) {
                mSurfaceWidth = w;
                mSurfaceHeight = h;
                // Playback starts only when it is wanted and the surface has reached the fixed
                // video size set in the prepare or size callbacks.
                boolean isValidState =  (mTargetState == STATE_PLAYING);
                boolean hasValidSize = (mVideoWidth == w && mVideoHeight == h);
                if (mediaPlayer != null && isValidState && hasValidSize) {
                    start();
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mSurfaceHolder = holder;
            	if (mediaPlayer != null && mCurrentState == STATE_SUSPEND
                        && mTargetState == STATE_RESUME) {
                    mediaPlayer.setDisplay(mSurfaceHolder);
                    resume();
                } else {
                	// If the shared player is already playing (for instance, audio kept going in
                	// the background), pause it and remember its position. Also mark playback as
                	// wanted, so the reopened video resumes at the same point once prepared.
                	if (PlayerService.getPlayer().isPlaying()) {
                		PlayerService.getPlayer().pause();
                		pendingSeek = PlayerService.getPlayer().getCurrentPosition();
                		mTargetState = STATE_PLAYING;
                	}
                	openVideo();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // after we return from this we can't use the surface any more
                mSurfaceHolder = null;
                if (mediaController != null) {
                    mediaController.hide();
                }
                
                // Only when the activity is going to the background rather than finishing.
                // Background playback, when enabled, is left running; in both cases the state is
                // reset by release().
                if (!((VideoActivity)context).isFinishing()) 
                {
                	if (!Options.backgroundVideoPlayback)
                    		pause3();
                    
                	release();                	
                }
            }
        };

    private int mSurfaceWidth;
    private int mSurfaceHeight;
    
    private int cachedDuration;

    public void setSubtitlesEnabled(boolean subtitlesEnabled) {
    	this.subtitlesEnabled = subtitlesEnabled;
    }

    /**
     * Sensor-based orientations exist only from SDK 9, so older versions get the fixed variants. A
     * square video counts as horizontal.
     */
    private void updateOrientation() {
    	if (mVideoWidth < mVideoHeight) { // Vertical video
    		if (DeviceInfo.sdkVersion < 9)
    			((VideoActivity) context).setRequestedOrientation(1);//ActivityInfo.SCREEN_ORIENTATION_PORTRAIT(1)
    		else 
    			((VideoActivity) context).setRequestedOrientation(7);//ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT(7)
    	} else {				// Horizontal video
    		if (DeviceInfo.sdkVersion < 9)
    			((VideoActivity) context).setRequestedOrientation(0);//ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE(0)
    		else
    			((VideoActivity) context).setRequestedOrientation(6);//ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE(6)
    	}
    }

    //--------------------------------------------------------------------------------->
    // MediaPlayerControl implementation
    //--------------------------------------------------------------------------------->

    private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 shows the current subtitle and schedules message 2 after its duration.
			// Message 2 clears the text, advances, and schedules message 1 for the next start.
			// Only one message of each kind is kept queued.
			switch(msg.what) {
			case 1:				
				if((subtitlesEnabled) && (isPlaying3()) && !mediaController.seeking) {					
					mSubtitle = subtitles.current.getText();							
					subtitleView.setText(mSubtitle);										
					
					long duration = subtitles.current.getDuration();
					
					//We need to remove previously scheduled messages, cause we got to schedule new too!
			    	removeMessages(2);
					Message m1 = messageHandler.obtainMessage(2);
					messageHandler.sendMessageDelayed(m1, duration);	
				}
				break;
			case 2:
				if((subtitlesEnabled) && (isPlaying3()) && !mediaController.seeking) {
					subtitleView.setText("");
					
					if (subtitles.next()) {						
						// Delay until the next subtitle, shifted by the user sync and never
						// negative. For start 12000, position 11500 and sync 200, the delay is 700
						// ms.
						long time = subtitles.current.getStartTime() - getCurrentPosition() + getUserSync();
						time = time >= 0 ? time : 0;
						//We need to remove previously scheduled messages, cause we got to schedule new too!						
						removeMessages(1);

						// A subtitle that would still be showing past the end of the video is not
						// scheduled.
						if ((getCurrentPosition() + time + subtitles.current.getDuration()) < getDuration()) {							
							Message m = messageHandler.obtainMessage(1);
							messageHandler.sendMessageDelayed(m, time);
						}	
					} else {
						//No more subtitles
						removeMessages(1);
						removeMessages(2);
					}
				}
				break;
			}
		};
	};
    
    @Override
    public void start() {
        // Before preparation completes, only the target state is recorded; preparedCallback or
        // surfaceChanged() starts playback later.
        if (isInPlaybackState())
        {
        	mediaPlayer.start();
        	mCurrentState = STATE_PLAYING;
        	if(subtitlesAvailable && subtitlesEnabled) {
        		showSubtitle();
        	}
        }

        mTargetState  = STATE_PLAYING;        
    }
    
    /**
     * Cancels both pending message kinds, then resynchronises from the current position. A
     * positive time waits for the next change, a negative one schedules a show, and zero shows the
     * current subtitle at once.
     */
    private void showSubtitle() {
    	//We need to remove previously scheduled messages, cause we got to schedule new too!						
		messageHandler.removeMessages(1);
    	messageHandler.removeMessages(2);
        //Check which subtitle we are currently on
    	long time = subtitles.timeUntilChange(getCurrentPosition());
    	if (time > 0) {
    		//We still haven't reached first subtitle, or we are in the period between currently showing sub ends and the next start
    		if ((double)time / subtitles.current.getDuration() < 0.5 && time < 250) {
    			//But the period is less than a half of current subtitle and less than 250ms. Just show the current
    			mSubtitle = subtitles.current.getText();
    			subtitleView.setText(mSubtitle);
    		}
    		else {
    			//Otherwise the period is significant. Just schedule the next change
    			subtitleView.setText("");
    		}
    		Message msg = messageHandler.obtainMessage(2);
    		messageHandler.sendMessageDelayed(msg, time);
    		return;
    	}
		else if (time < 0) {
			//We should already be showing some subtitle. Schedule the added positive value, but show nothing right now.
			subtitleView.setText("");
			Message msg = messageHandler.obtainMessage(1);
			// -time turns the negative offset into a delay, and the user sync shifts it further.
			messageHandler.sendMessageDelayed(msg, (-1 * time + userSync));
			return;
		}
		else {
			//Should be 0, so show the current subtitle and it's remainder;
			Message msg = messageHandler.obtainMessage(2);
			messageHandler.sendMessage(msg);
			return;
		}
    }
    
    public void refreshSubtitle() {
    	if((subtitlesAvailable) && (subtitlesEnabled) && (isPlaying3())) {
    		//Messages will be deleted in showSubtitle()
    		showSubtitle();
    	}
    }
    
    @Override
    public void pause3() {
        if (isInPlaybackState()) {
            if (mediaPlayer.isPlaying()) {
            	mediaPlayer.pause();
            	mCurrentState = STATE_PAUSED;
            }
        }

        mTargetState = STATE_PAUSED;        
    }
    
    public void resume(){
    }

    @Override
    public int getDuration() {    	
        if (isInPlaybackState()) {
        	// A positive duration is cached once read. A non-positive one is read again on every
        	// call, and outside a playback state the result is -1.
        	if (cachedDuration > 0) {        		
        		return cachedDuration;
        	}
        	
            cachedDuration = mediaPlayer.getDuration();
            return cachedDuration;
        }
        
        cachedDuration = -1;
        return cachedDuration;
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
        }

        // Recorded even when the seek is applied immediately, so a later prepare seeks to the same
        // place.
        pendingSeek = msec;
    }

    @Override
    public boolean isPlaying3() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            return currentBufferPercentage;
        }
        return 0;
    }

    /**
     * Any exception from the player, including a null player, marks the current state as error and
     * leaves the target state unchanged.
     */
    private void checkPlayer() {
    	try {
    		mediaPlayer.isPlaying();
    	} catch (Exception ex)
    	{
    		mCurrentState = STATE_ERROR;
    	}
    }
    
    private void setErrorState()
    {
    	mCurrentState = STATE_ERROR;
        mTargetState = STATE_ERROR;   
        errorCallback.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    }

    /**
     * True for prepared, playing, paused, completed, suspend and resume states with a player
     * present.
     */
    private boolean isInPlaybackState() {
    	checkPlayer();
    	return (mediaPlayer != null &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING);
    }
    
    private int userSync = 0;
    
    /**
	 * Get the current value for user sync in miliseconds
	 * @return the user sync correction in miliseconds
	 */
	public int getUserSync() {
		return userSync;
	}
	
	/**
	 * Sets the user sync correction in miliseconds
	 */
	public void setUserSync(int v) {
		userSync = v;
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
		// When PlayerService reports player state 1, a tap also toggles play/pause before the
		// controller logic below.
		if (isInPlaybackState() && PlayerService.getInstance().getPlayerState() == 1 && mediaController != null)
			mediaController.togglePlayPause();
		
			if (isInPlaybackState() && mediaController != null && mediaController.isShowing() == false) {
	            toggleController();
			} else if (isInPlaybackState() && mediaController != null && mediaController.isShowing()) {
				float y = ev.getRawY();
				DisplayMetrics display = new DisplayMetrics();
				((Activity) context).getWindow().getWindowManager().getDefaultDisplay().getMetrics(display);
				// Screen height above the controller. Taps below this line belong to the
				// controller itself and do not hide it.
				float notMCHeight = display.heightPixels - mediaController.getMCHeight();
				if (y < notMCHeight) toggleController();
			}
        // Returning false leaves the event unconsumed.
        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        if (isInPlaybackState() && mediaController != null) {
            toggleController();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back, volume, menu and call keys are never handled here and always go to the superclass.
    	if (isInPlaybackState() &&
                keyCode != KeyEvent.KEYCODE_BACK && 
                keyCode != KeyEvent.KEYCODE_VOLUME_UP && 
                keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
                keyCode != KeyEvent.KEYCODE_MENU &&
                keyCode != KeyEvent.KEYCODE_CALL &&
                keyCode != KeyEvent.KEYCODE_ENDCALL &&
                mediaController != null)
    	{
    		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
    				keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
    			// The activity's wasPlaying flag tracks the user's last choice on the headset or
    			// play/pause key.
    			if (mediaPlayer.isPlaying())
    			{
    				pause3();
    				((VideoActivity)context).setWasPlaying(false);
                    mediaController.showControls();
    			}
    			else
    			{
    				start();
    				((VideoActivity)context).setWasPlaying(true);
                    mediaController.hide();
    			}
    			return true;
    		}
    		else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP &&
    				mediaPlayer.isPlaying())
    		{
				pause3();
				((VideoActivity)context).setWasPlaying(false);
                mediaController.showControls();
    		}
    		else 
    		{
    			toggleController();
    		}
    	}
    	
        // Every key not handled above, including media stop and toggling the controller, also
        // reaches the superclass.
        return super.onKeyDown(keyCode, event);
    }

    private void toggleController() {
        	if (mediaController.isShowing()) {
        		mediaController.hide();
            }
            else {
            	mediaController.showControls();
            }
    }
}
