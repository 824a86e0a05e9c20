package unnamed;

import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Contract for a now-playing screen. animateIn and animateOut both receive one animation for
 * widgets leaving and one for widgets entering. Cover, progress, play/pause and playing state are
 * all set through these calls.
 */
public interface NowPlayingView extends Cancellable {
	/**
	 * Shows cover picture.
	 * @param bitmapToSwap  Bitmap which should be set as cover image.
	 * @param durationHint  Duration hint for transition.
	 */
    public void showCover(Bitmap bitmapToSwap, int durationHint);

    /**
	 * Animates the view in.
	 * @param hideAnim Animation for the widgets being hidden.
	 * @param showAnim Animation for the widgets being shown.
	 */	
	public void animateIn(Animation hideAnim, Animation showAnim);
	
	/**
	 * Animates the view out.
	 * @param hideAnim Animation for the widgets being hidden.
	 * @param showAnim Animation for the widgets being shown.
	 */		
	public void animateOut(Animation hideAnim, Animation showAnim);
	
	/**
	 * Shows player controls.
	 */
	public void showControls();

	/**
	 * Hides player controls.
	 */
	public void hideControls();

	/**
	 * Shows progress bar.
	 */
	public void showProgress();

	/**
	 * Returns cover image.
	 * @return the cover image view
	 */
	public ImageView getCover();
	
	/**
	 * Hides progress bar.
	 */
	public void hideProgress();

	/**
	 * Shows play button.
	 */
	public void showPlayButton();	

	/**
	 * Shows pause button.
	 */
	public void showPauseButton();	

	/**
	 * Sets cover art image.
	 */
	public void setCoverArt(Bitmap bitmap);	

	/**
     * Sets whether view is playing or not.
     *
     * @param isPlaying <code>true</code>, if view should be set to playing, otherwise <code>false</code>.
     */	 
	public void setPlaying(boolean isPlaying);	
}
