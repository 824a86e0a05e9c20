/*
 * Swaps two views with a horizontal squeeze: the outgoing view scales its width to zero while the
 * incoming view grows from zero after a 150 ms offset. Visibility changes are posted to handlers
 * timed for each animation's end, so the final states land after the animations.
 * getTransitionDuration builds the same pair of animations to report whichever ends later.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Displays two items with animation.
 */
public class ViewTransitions
{
    /**
     * Either view may be null. The first view takes firstVisibility now and becomes invisible when
     * anim1 ends; the second is hidden now and takes secondVisibility only when anim2 ends.
     */
    public static void applyTransition(final View first, final View second,
                                       Animation anim1, Animation anim2, final int firstVisibility, final int secondVisibility)
    {
        if (first != null)
            first.setVisibility(firstVisibility);

        if (second != null)
            second.setVisibility(View.INVISIBLE);

        (new Handler()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // the first view is hidden once its animation has finished
                if (first != null)
                    first.setVisibility(View.INVISIBLE);
            }
        }, anim1.getStartOffset() + anim1.getDuration());

        (new Handler()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // the second view gets its final visibility once its animation has finished
                if (second != null)
                    second.setVisibility(secondVisibility);
            }
        }, anim2.getStartOffset() + anim2.getDuration());

        // only views which end up visible are animated
        if (first != null && firstVisibility == View.VISIBLE)
            first.startAnimation(anim1);

        if (second != null && secondVisibility == View.VISIBLE)
            second.startAnimation(anim2);
    }

    public static void switchViews(View first, View second, boolean forward)
    {
        switchViews(first, second, forward, View.VISIBLE);
    }

    /**
     * Going back swaps the roles: second is the view shown and then hidden, while first becomes
     * the incoming view and ends with initialVisibility.
     */
    public static void switchViews(View first, View second, boolean forward, int initialVisibility)
    {
        Animation anim1 = createHideAnimation();
        Animation anim2 = createShowAnimation();

        anim2.setStartOffset(150);
        if (forward)
            applyTransition(first, second, anim1, anim2, initialVisibility, View.VISIBLE);
        else
            applyTransition(second, first, anim1, anim2, View.VISIBLE, initialVisibility);
    }

    /**
     * @return
     *   Overall duration of View animation
     */
    public static long getTransitionDuration()
    {
        Animation anim1 = createHideAnimation();
        Animation anim2 = createShowAnimation();
        anim2.setStartOffset(150);

        long endFirst = anim1.getStartOffset() + anim1.getDuration();
        long endSecond = anim2.getStartOffset() + anim2.getDuration();
        // Example: the hide ends at 0 + 150 and the show at 150 + 150, so this returns 300 ms.
        return endFirst <= endSecond ? endSecond : endFirst;
    }

    private static Animation createHideAnimation()
    {
        // Scales X from 1 to 0 and keeps Y at 1, pivoting on the view's centre.
        Animation result = new ScaleAnimation(1, 0, 1, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        result.setDuration(150);
        return result;
    }

    private static Animation createShowAnimation()
    {
        Animation result = new ScaleAnimation(0, 1, 1, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        result.setDuration(150);
        return result;
    }
}
