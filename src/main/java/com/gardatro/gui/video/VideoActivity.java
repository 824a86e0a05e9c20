/*
 * Plays a video from the intent's URI in a full-screen VideoView, with a controller bar and a
 * subtitle line below it. Playback state is coordinated with the shared PlayerService. onResume
 * closes the screen when the service's current track no longer matches this video. onPause records
 * the position and hands playback back to the service on a next or previous action. When the
 * screen was sent to the background, onPause also moves the video into the service's system
 * player. Subtitles are found through SubtitleHistory, then by matching words in the video's
 * folder. A dialog lets the user step back and forth through IntStacks positions or open the
 * bookmark tabs.
 */
package com.gardatro.gui.video;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardatro.AstroPlayerActivity;
import com.gardatro.MainActivity;
import com.gardatro.bookmark.BookmarkTabActivity;
import com.gardatro.gui.mediabrowser.filebrowser.FileListActivity;
import com.gardatro.gui.video.options.OptionsController;
import com.gardatro.playback.PlayerService;
import com.astroplayerdarfm.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import unnamed.ExceptionLogger;
import unnamed.FileTypeUtils;
import unnamed.IntStacks;
import unnamed.SubtitleHistory;
import unnamed.TrackRepository;
import unnamed.VideoControllerView;
import unnamed.VideoView;
import unnamed.ViewFactory;

public class VideoActivity extends AstroPlayerActivity implements
	MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	/**
	 * Set in onCreate and cleared in finish, so getInstance returns null once the screen is
	 * finishing.
	 */
	private static VideoActivity instance;
	public static boolean active = false;
    private VideoView mVideoView;
    private VideoControllerView mediaController;
    private TextView statusView;
    private Uri videoUri;
    /**
     * -1 means no position was passed in, so onCreate skips the initial seek.
     */
    private int startPosition = -1;
    private boolean wasPlaying;
    private boolean completed;
    /**
     * Set by onBackPressed and cleared by onResume; onPause uses it to decide whether the service
     * should take over playback.
     */
    private boolean backgrounded;
    private static final String[] subtitleExtensions = new String[] { "srt" };
    private String subtitlePath;
    /**
     * Stack pair behind the undo and redo dialog entries; it stays null until the end of onCreate.
     */
    public IntStacks history;
    
    public static VideoActivity getInstance() {
    	return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {	
        super.onCreate(savedInstanceState);
        instance = this;
        
        RelativeLayout videoLayout = new RelativeLayout(this);
        ViewFactory.assignUniqueId(videoLayout);
        mVideoView = new VideoView(this);
        ViewFactory.assignUniqueId(mVideoView);
        RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoLayout.addView(mVideoView, videoLayoutParams);

        LinearLayout statusLayout = new LinearLayout(this);
        statusLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        videoLayout.addView(statusLayout, linearLayoutParams);

        LinearLayout.LayoutParams statusViewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        statusView = new TextView(this);
        statusLayout.addView(statusView, statusViewParams);
        
        // The controller gets the status layout so that it can render subtitles into statusView
        // beneath the video.
        mediaController = new VideoControllerView(this, statusLayout, videoLayout, mVideoView);
        mVideoView.setMediaController(mediaController);

        setContentView(videoLayout);
                        
        Intent intent = getIntent();
        videoUri = intent.getData();
        // Without a data URI there is nothing to play, so the activity finishes before any player
        // or subtitle setup.
        if (videoUri == null) {
        	finish();
        	return;
        }
        if (intent.hasExtra("position")) {
        	this.startPosition = intent.getIntExtra("position", 0);
        	// A passed-in position means playback was already running, so onResume restarts it
        	// after seeking.
        	this.wasPlaying = true;
        }
        mVideoView.setVideoURI(videoUri);
        if (this.startPosition >= 0) {
            mVideoView.seekTo(this.startPosition);
        }
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        
        // Lookup order: the remembered subtitle, dropped if its file is gone, then a folder scan.
        // A scan hit is stored so later openings skip the scan.
        subtitlePath = SubtitleHistory.getSubtitle(videoUri.getPath());
        if (subtitlePath != null && !new File(subtitlePath).exists()) {
        	subtitlePath = null;
        }
        if (subtitlePath == null) {
            subtitlePath = findSubtitleFile(videoUri.getPath());
            if (!subtitlePath.equals("")) {
            	SubtitleHistory.setSubtitle(videoUri.getPath(), subtitlePath);
            }
        }
        // Timing-synced subtitles with the stored offset are used only when the service reports
        // its callback as paused; otherwise the controller gets the plain call with false.
        if (!subtitlePath.equals("") && PlayerService.getInstance().isCallbackPaused()) {
        	int subtitleCount = SubtitleHistory.getSubtitleCount(videoUri.getPath());
        	mediaController.setSubtitleWithSync(statusView, subtitlePath, true, subtitleCount);
        } else {
            mediaController.setSubtitle(statusView, subtitlePath, false);
        }
        mVideoView.requestFocus();
        mVideoView.start();
        this.history = new IntStacks();
        
        if (PlayerService.isRunning()) {
        	PlayerService.getInstance().notifyNextTrack();
        }
     }

    public void onResume() {	
        super.onResume();
        
        	// The screen closes when the service's current track has no path, points to another
        	// URI, or has no player.
        	String currInternalPath = TrackRepository.getPath(PlayerService.getInstance().getCurrentTrackId());
        	if (currInternalPath == null) {
	        	this.finish();
        	} else {
	        	Uri currUri = Uri.parse(currInternalPath);
	        	if (!videoUri.equals(currUri)) {
	        		this.finish();
	        	} else {
	        		MainActivity.stopPlaybackOnPause = false;
	        		if (PlayerService.getPlayer() == null) {
	        			this.finish();
	        		} else if (backgrounded && PlayerService.getInstance().getCallbackValue() == 1 || !PlayerService.getPlayer().isPlaying()) {
			        	backgrounded = false;
		        		mVideoView.seekTo(startPosition);
		        		if (wasPlaying) {
		        			mVideoView.start();
		        		} else {
		        			// 60 * 60 * 1000 ms keeps the paused controls visible for one hour.
		        			mediaController.show(60 * 60 * 1000);
		        		}
	        		}
	        	}
        	}
     }

    public void onPause() {
    	// While the service callback is playing, wasPlaying keeps its earlier value and the view
    	// is not paused here.
    	if (!PlayerService.getInstance().isCallbackPlaying()) {
	    	if (mVideoView.isPlaying3()) {
	    		wasPlaying = true;
	        	mVideoView.pause3();
	    	} else {
	    		wasPlaying = false;
	    	}
    	}
		// Saved on every pause, so onResume and the background handoff can resume from this point.
		startPosition = mVideoView.getCurrentPosition();
		if (isFinishing()) {
			// The user's subtitle sync offset is saved only when the screen is really closing, not
			// on a temporary pause.
			SubtitleHistory.setSubtitleCount(videoUri.getPath(), mVideoView.getUserSync());
			SubtitleHistory.save();
		}
        // completed is set by onCompletion, which already released the view and notified the
        // service, so this handoff runs only for other exits. The controller flags pick the next
        // or previous track, and play resumes only if the video was playing.
        if (isFinishing() && !completed) {
        	mVideoView.pause3();
        	mVideoView.release();
        	if (mediaController.finishedByNext) {
	        	PlayerService.getInstance().playNext(true, false);
	        	if (this.wasPlaying) {
	        		PlayerService.getInstance().play2();
	        	}
        	} else if (mediaController.finishedByRewind) {
        		PlayerService.getInstance().playPrevious(false);
	        	if (this.wasPlaying) {
	        		PlayerService.getInstance().play2();
	        	}
        	}
        }
        // After a back press with callback value 1, the service's system player loads this URI at
        // the same position, so playback goes on off screen.
        if (wasPlaying && backgrounded && PlayerService.getInstance().getCallbackValue() == 1) {	
        	PlayerService.getInstance().selectSystemPlayer(); 
        	try {
        		PlayerService.getPlayer().setDataSource(PlayerService.getInstance(), videoUri);
        		PlayerService.getPlayer().prepare();
        		PlayerService.markLoading();
        	} catch (Exception e) {
        		ExceptionLogger.logException(e);
        		PlayerService.markError();
        	}
            PlayerService.getPlayer().seekTo(this.startPosition);
            PlayerService.getPlayer().start();
        }
        super.onPause();
     }

    public void setWasPlaying(boolean play) {
    	this.wasPlaying = play;
    }
    
    /**
     * Clears the static instance before finishing, so getInstance stops returning this screen.
     */
    public void finish() {
    	instance = null;
    	super.finish();
    }
    
    public boolean onPrepareOptionsMenu(Menu menu) {
		//Clear to reset menu items
		menu.clear();
		// Item ids 0 and 1 are the cases matched in onOptionsItemSelected.
		menu.add(0, 0, 0, R.string.SUBTITLES_MENU_ELEMENTS).setIcon(R.drawable.ic_action_bar_add);
		menu.add(0, 1, 0, R.string.SETTINGS_MENU_ELEMENTS).setIcon(R.drawable.ic_action_settings);
		return super.onPrepareOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case 0:
			mediaController.showSubtitlePanel();
			break;
		case 1:
			startActivity(new Intent(this, OptionsController.class));
			break;
		default: 
			handled = false;
		}
		return handled;
	}
	
	//FileChooser result processing
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
    	// Request codes match the pickers: 0 comes from chooseSubtitleFile and 1 from
    	// chooseMediaFile.
    	switch (requestCode) {
    		// requestCode for selecting a subtitle file 
			case 0:
				if (resultCode == RESULT_OK) {
					if (data.hasExtra("resultFilePath")) {
						subtitlePath = data.getStringExtra("resultFilePath");
						// An empty chosen path is passed on with false and is not stored in
						// history.
						if (subtitlePath.equals("")) {
							mediaController.setSubtitle(statusView, subtitlePath, false);
						} else {
	                    	SubtitleHistory.setSubtitle(videoUri.getPath(), subtitlePath);
	                    	// A newly chosen subtitle starts with zero user sync, so an offset
	                    	// kept for the old file is not reused.
	                    	mVideoView.setUserSync(0);
	                        mediaController.setSubtitle(statusView, subtitlePath, true);
							
						}
					}
				}
				break;
			// requestCode for selecting a media file
			case 1:
				// The Thread is only used as a Runnable: the Handler is created on the calling
				// thread, so run() executes on that thread's looper and not as a new thread.
				Thread thread = (new Thread(new Runnable() {
					public void run() {
				        String newFilePath = "";
				        if (data != null) {
				        	newFilePath = data.getStringExtra("resultFilePath");
				        }
				    	// Nothing happens if the data is null or the path is empty; otherwise
				    	// playback resumes in the service if the video was playing, or the screen
				    	// closes.
				    	if (newFilePath != null && !newFilePath.equals("")) {
			            	applySubtitle(newFilePath);
					    	if (VideoActivity.this.wasPlaying) {
					    		PlayerService.getInstance().play2();
					    	} else {
				            	VideoActivity.this.finish();
					    	}
				    	}
					}					
				}));
				Handler h = new Handler();
				h.removeCallbacks(thread);
				h.post(thread);
				break;
		}
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	protected Dialog onCreateDialog(int id) {
        Dialog returnDialog = null;
        String[] strings = new String[] {getString(R.string.UNDO),
        		getString(R.string.REDO),
        		getString(R.string.BOOKMARKS),
        		getString(R.string.HISTORY)};
        switch (id) {
        case 0:
            // Entry order follows the strings array: undo steps back, redo steps forward, and the
            // last two open the bookmark tabs at index 0 or 1.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
				public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    case 0:
                    	seekToNextBookmark();
                    	break;
                    case 1:
                    	seekToLastBookmark();
                        break;
                    case 2:
                    	openBookmarks();
                    	break;
                    case 3:
                    	openHistory();
                    	break;
                    }
                }
            };
            returnDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.HISTORY))
                    .setAdapter(new ArrayAdapter<String>(this, R.layout.context_menu_item, strings), listener)
                    .create();
            break;
        default:
        	returnDialog = super.onCreateDialog(id);
        }
        return returnDialog;
    }

    public void onBackPressed() {
        // Set before the check so that onPause sees it even on the moveTaskToBack path, which
        // keeps the activity alive for the service handoff.
        backgrounded = true;
    	if (PlayerService.getInstance().getCallbackValue() == 1) {	
        	moveTaskToBack(true);
        	return;
        }
    	super.onBackPressed();
    }

    //Listener for when media is completed
    @Override
	public void onCompletion(MediaPlayer mp) {
		//Quit this activity
		completed = true;
		mVideoView.pause3();
    	mVideoView.release();
    	finish();
		PlayerService.getInstance().completionListener.onCompletion(mp);		
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so MediaPlayer does not also call the
		// completion listener.
		mVideoView.pause3();
		mVideoView.start();
		return true;
	}
	
	public void chooseMediaFile() {
		Intent openMediaListIntent = new Intent(FileListActivity.PICK_FILE, null, this, FileListActivity.class);
		openMediaListIntent.putExtra("fileFilter", FileTypeUtils.videoExtensions);
        openMediaListIntent.putExtra("currentFolder", "ASTROPLAYER.STORAGE.ROOT.HOME");
        startActivityForResult(openMediaListIntent, 1);
	}

	public void chooseSubtitleFile() {
		Intent openFileIntent = new Intent(FileListActivity.PICK_FILE, null, this, FileListActivity.class);
		openFileIntent.putExtra("fileFilter", subtitleExtensions);
        // The picker opens in the video's folder: "/sd/movies/a.mp4" starts at "/sd/movies".
        openFileIntent.putExtra("currentFolder", videoUri.getPath().substring(0, videoUri.getPath().lastIndexOf("/")));
        startActivityForResult(openFileIntent, 0);
	}
	
    private void applySubtitle(String path) {
    }
	
    /**
     * Returns "" unless a file in the video's folder whose name ends in "srt" (any case) shares a
     * word with the video's base name; the first such file in list order wins. Example: for
     * "/sd/movies/Film.Name.mp4" the base is "Film.Name"; "Film.en.srt" splits into Film and en,
     * Film matches, and "/sd/movies/Film.en.srt" is returned.
     */
    private String findSubtitleFile(String videoPath) {
    	String subtitlePath = "";
		int folderEndPos = videoPath.lastIndexOf('/') + 1;
		int extensionPos = videoPath.lastIndexOf('.');
		// This fails when the path has no dot, or its last dot sits in a folder name, so no scan
		// happens.
		if (extensionPos >= folderEndPos) {
			String folderPath = videoPath.substring(0, folderEndPos);
			String filePath = videoPath.substring(folderEndPos, extensionPos);
			File folder = new File(folderPath); 
			if(folder.isDirectory()){
				String[] content = folder.list();
				for (int i = 0; content != null && i < content.length; i++) { 
					File file = new File(folder,content[i]); 
					if (file.isFile()) { 
						String fileExtension = content[i].toLowerCase();
						if (fileExtension.endsWith(subtitleExtensions[0])) {
				        	List<String> words = splitWords(content[i]);
				        	// A name made only of separators yields no words and is skipped
				        	// without ending the scan.
				        	if (words.isEmpty()) {
				        		subtitlePath = "";
				        		continue;
				        	} else {
				        		boolean found = false;
					        	for (String word : words) {
									if (filePath.contains(word)) {
										found = true;
										break;
									}
					        	}
					        	if (found) {
					        		subtitlePath = folderPath + content[i];
					        		break;
					        	}
				        	}
				        }
					}
				}
			}
		}
    	return subtitlePath;
    }
    
    /**
     * A word is stored only when a separator follows it, so the final run of characters is
     * dropped: "Film.en.srt" gives Film and en, but not srt.
     */
    private List<String> splitWords(String string) {
    	List<String> words = new LinkedList<String>();
    	String currWord = "";
    	for (int index = 0; index < string.length(); index++) {
    		if (!isWordSeparator(string.charAt(index))) {
    			currWord += string.charAt(index);
    		} else {
    			if (!currWord.equals("")) {
    				words.add(currWord);
    				currWord = "";
    			}
    		}
    	}
    	return words;
    }
    
    private boolean isWordSeparator(char ch) {
    	// Latin letters, ASCII digits and the Cyrillic ranges а–я and А–Я count as word
    	// characters; every other character separates words.
    	return (ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z') && (ch < '0' || ch > '9') && (ch < 'а' || ch > 'я') && (ch < 'А' || ch > 'Я');  
    }
    
    private void seekToNextBookmark() {
    	// The current position is pushed onto the second stack, so the redo entry can return to
    	// it.
    	history.pushSecond(mVideoView.getCurrentPosition());
    	int nextBookmark = history.popFirst(); 
    	if (nextBookmark >= 0) {
    		mVideoView.seekTo(nextBookmark);
    	} else {
    		// A negative pop means no earlier position, so the video rewinds to 0. The rewind flag
    		// is set, and finishing then makes onPause ask the service for the previous track.
    		mVideoView.seekTo(0);
        	mediaController.finishedByRewind = true;
    		finish();
    	}
    }
    
    private void seekToLastBookmark() {
    	// Only a non-negative value is used, and the popped position is not pushed back onto the
    	// first stack.
    	int lastBookmark = history.popSecond();
    	if (lastBookmark >= 0) {
    		mVideoView.seekTo(lastBookmark);
    	}
    }
    
    private void openBookmarks() {
        Intent intent = new Intent(this, BookmarkTabActivity.class);
        intent.putExtra("parentTag", BookmarkTabActivity.class.getSimpleName());
        intent.putExtra("selectedTabIndex", 0);
        this.startActivity(intent);
    }

    private void openHistory() {
        Intent intent = new Intent(this, BookmarkTabActivity.class);
        intent.putExtra("parentTag", BookmarkTabActivity.class.getSimpleName());
        intent.putExtra("selectedTabIndex", 1);
        this.startActivity(intent);
    }
}
