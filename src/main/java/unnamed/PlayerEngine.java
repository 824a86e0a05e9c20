package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

/**
 * A playback backend whose methods mirror MediaPlayer, so implementations can be swapped.
 * Listeners use MediaPlayer's own callback types.
 */
public interface PlayerEngine
{
	public void setDataSource(String path);

	public void setDataSource(Context context, Uri uri);

	public void setWakeMode(Context context, int mode);

	public void prepare();

	public void start();

	public void pause();

	public void seekTo(int pos);

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener);

	public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener);

	public void release();

	public void reset();

	public boolean isPlaying();

	public int getDuration();

	public int getCurrentPosition();

	public void stop();
	
	public Handler getHandler();
	
	public int getAudioSessionId();
	
	public void setAudioSessionId(int sessionId);
}
