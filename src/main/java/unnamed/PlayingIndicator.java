/*
 * Restyles one list row to show whether it is the item now playing. It sets the row background,
 * the text styles of the name and the optional description, and the visibility and animation of
 * the playing image. The caller passes the row and three flags, and isPlaying, isFirst and
 * immediately together select one of four looks.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.astroplayerdarfm.R;

public class PlayingIndicator {


    /**
     * Returns at once for a null row. The row must contain views with the ids playing and name,
     * and the background of the playing view must be an AnimationDrawable or the cast fails. The
     * description view may be absent. The method touches views directly, so it belongs on the UI
     * thread.
     */
    public static void updatePlayingIndicator(final Activity context, View listItem , boolean isPlaying, boolean isFirst, boolean immediately) {
        if ( listItem == null ) return;

        final ImageView playingView = (ImageView) listItem.findViewById(R.id.playing);

        TextView nameView = (TextView) listItem.findViewById(R.id.name);
        TextView descriptionView = (TextView) listItem.findViewById(R.id.description);


        final AnimationDrawable animation = (AnimationDrawable) playingView.getBackground();
        if ( isPlaying ) {
            if ( isFirst ) {
                listItem.setBackgroundColor(0xFF575757);
                playingView.setVisibility(View.VISIBLE);
                nameView.setTextAppearance(context, R.style.MediaBrowserTextMedium);
                if ( descriptionView != null )
                    descriptionView.setTextAppearance(context , R.style.MediaBrowserTextSmall);
                // The animation starts only when immediately is set, and then 100 ms later on the
                // main looper. Without that flag, the playing image that was just shown is hidden
                // again and the animation stopped, so the row keeps the playing colors but shows
                // no moving indicator.
                if ( immediately ) {
                    Handler handler = new Handler( context.getMainLooper() );
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animation.start();
                        }
                    }, 100);
                } else {
                    playingView.setVisibility(View.GONE);
                    animation.stop();
                }
            }  else {
                // Playing but not first: transparent background, no indicator, and the _Selected
                // text styles.
                listItem.setBackgroundColor( Color.TRANSPARENT );
                playingView.setVisibility(View.GONE);
                animation.stop();
                nameView.setTextAppearance(context , R.style.MediaBrowserTextMedium_Selected);
                if ( descriptionView != null )
                    descriptionView .setTextAppearance(context , R.style.MediaBrowserTextSmall_Selected);

            }
        } else {
            // Not playing: every part of the indicator goes back to the plain look.
            listItem.setBackgroundColor( Color.TRANSPARENT );
            nameView.setTextAppearance(context , R.style.MediaBrowserTextMedium);
            if ( descriptionView != null )
                descriptionView .setTextAppearance(context , R.style.MediaBrowserTextSmall);
            playingView.setVisibility(View.GONE);
            animation.stop();
        }
    }


}
