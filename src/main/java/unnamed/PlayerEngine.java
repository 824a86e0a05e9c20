/*
 * Declares a media player abstraction whose methods mirror android.media.MediaPlayer: data source,
 * prepare, transport, listeners, release and queries. It adds a handler, an audio session id and a
 * speed setting, so playback code can drive any implementation the same way.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import java.io.IOException;

public interface PlayerEngine
{
	public void setDataSource(String path) throws IOException;

	public void setDataSource(Context context, Uri uri) throws IOException;

	public void setWakeMode(Context context, int mode);

	public void prepare() throws IOException;

	public void start();

	public void pause();

	public void seekTo(int pos);

	/**
	 * The listeners use MediaPlayer's callback types, so implementations report completion and
	 * errors through those signatures.
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener);

	public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener);

	public void release();

	public void reset();

	public boolean isPlaying();

	public int getDuration();

	public int getCurrentPosition();

	public void stop();
	
	public Handler getHandler();
	
	public int getSessionId();
	
	/**
	 * The speed as a percentage: 150 plays at 1.5 times.
	 */
	public void setSpeed(int speed);
}
