/*
 * Shows a bar with a sound button and a like button that hides itself after a pause. show() sets
 * the like icon from controller.refreshPosition(), fades the bar in if it was gone, and restarts
 * the hide timer held in hideHandler; each click calls show() again, so the bar stays up while
 * used. A like click flips the liked state through the controller, a sound click flashes its
 * pressed icon for 200 ms, and every accepted click then passes the view to ActionProcessor on a
 * new thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.gardatro.actions.ActionProcessor;

public class LikeSoundBar extends LinearLayout implements
        View.OnClickListener, View.OnTouchListener {

    private ImageButton likeButton, soundButton;
    private final AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
    private final AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);
    private PlayerViewController controller;

    /**
     * Static, so the icon ids loaded by the most recently built bar apply to every instance.
     */
    private static int likedIconRes, likeIconRes;
    private static int soundPressedIconRes, soundIconRes;

    private Context context;

    /**
     * Message 1 restarts a 3 second countdown by dropping any pending 0 and posting a new one;
     * message 0 hides the bar with the fade-out.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    hide(1);
                    break;
                case 1:
                    removeMessages(0);
                    sendEmptyMessageDelayed(0, 3000);
                    break;
            }
        }
    };

    public LikeSoundBar(Context context, PlayerViewController playerView) {
        super(context);
        fadeInAnimation.setDuration(500);
        fadeOutAnimation.setDuration(500);

        this.context = context;

        ThemeResources themeResources = ThemeResources.getInstance(this.context);

        likedIconRes = themeResources.likedIconRes;
        likeIconRes = themeResources.likeIconRes;
        soundPressedIconRes = themeResources.soundPressedIconRes;
        soundIconRes = themeResources.soundIconRes;

        this.controller = playerView;

        buildLayout();
        bindClickListeners();
    }

    private void buildLayout() {

        // The colours have no alpha byte, so the gradient is fully transparent; one drawable is
        // shared by both buttons.
        int colors[] = new int[]{0xffffff, 0xffffff, 0xffffff, 0xffffff};
        GradientDrawable backgroundDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, colors);

        //Set an orientation
        this.setOrientation(LinearLayout.HORIZONTAL);

        //Show sound button
        soundButton = ViewFactory.createImageButton(this.context);
        soundButton.setImageResource(soundIconRes);
        soundButton.setBackgroundDrawable(backgroundDrawable);

        LinearLayout.LayoutParams soundButtonParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0F);

        soundButtonParams.setMargins(0, 0, 0, 0);
        this.addView(soundButton, soundButtonParams);

        //Show like button
        likeButton = ViewFactory.createImageButton(this.context);
        likeButton.setImageResource(likeIconRes);
        likeButton.setBackgroundDrawable(backgroundDrawable);

        LinearLayout.LayoutParams likeButtonParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0F);

        // A negative left margin, scaled by the screen factor, pulls the like button back into the
        // sound button's space.
        likeButtonParams.setMargins((int) (-25 * ScreenMetrics.getScaleFactor(this.context)), 0, 0, 0);

        this.addView(likeButton, likeButtonParams);

        // The bar starts hidden; show() makes it visible.
        setVisibility(GONE);
    }

    private void bindClickListeners() {
        if (likeButton != null) {
            // Each button carries its ButtonNames tag along with the view handed to
            // ActionProcessor.
            likeButton.setTag(ButtonNames.ExtendedButton.buttonSetLike);
            likeButton.setOnClickListener(this);
        }

        if (soundButton != null) {
            soundButton.setTag(ButtonNames.ExtendedButton.buttonSoundControl);
            soundButton.setOnClickListener(this);
        }
    }

    public void show() {

        if (controller.refreshPosition()) {
            likeButton.setImageResource(likedIconRes);
        } else {
            likeButton.setImageResource(likeIconRes);
        }

        // The fade-in plays only when coming from GONE; a repeated show just refreshes the icon
        // and restarts the timer.
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
            clearAnimation();
            startAnimation(fadeInAnimation);
        }

        setFocusableInTouchMode(true);
        hideHandler.removeMessages(0);
        hideHandler.removeMessages(1);
        hideHandler.sendEmptyMessage(1);
    }

    /**
     * Level 1 plays the fade-out; any other level hides at once, and an already hidden bar is left
     * alone.
     */
    public void hide(int layoutLevel) {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            if (layoutLevel == 1) {
                clearAnimation();
                startAnimation(fadeOutAnimation);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onClick(final View view) {

        // Like clicks are ignored while the current track id is -1.
        if (view == likeButton
                && PlayerServiceClient.getCurrentTrack() == -1) {
            return;
        }

        show();

        if (view == soundButton) {
            soundButton.setImageResource(soundPressedIconRes);

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    soundButton.setImageResource(soundIconRes);
                }
            };

            // The pressed icon reverts after 200 ms through a Handler on the clicking thread's
            // looper.
            Handler handler = new Handler();
            handler.postDelayed(runnable, 200);
        }
        if (view == likeButton) {
            // refreshPosition() returning true is read as currently liked, so the click unlikes;
            // otherwise it likes.
            if (controller.refreshPosition()) {
                likeButton.setImageResource(likeIconRes);
                controller.setLiked(false);
                controller.hideLikeButton();
            } else {
                likeButton.setImageResource(likedIconRes);
                controller.setLiked(true);
                controller.updateLikeButton();
            }
        }

        // We shall dispatch action after everything has been updated
        new Thread(new Runnable() {
            @Override
            public void run() {
                ActionProcessor.dispatchViewAction(context, view, "");
            }
        }).start();
    }
}
