/*
 * Implements AnimatorWrapper.AnimatorImpl on top of one private ValueAnimator. Each method
 * forwards to that animator, and the two callback setters register adapter listeners that relay
 * its events.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.view.animation.Interpolator;

@TargetApi(12)
class ValueAnimatorImpl extends AnimatorWrapper.AnimatorImpl {
	
	private final ValueAnimator animator = new ValueAnimator(); 
	
	@Override
	public void start() {
		animator.start();
	}

	@Override
	public boolean isRunning() {
		return animator.isRunning();
	}

	@Override
	public void setInterpolator(final Interpolator interpolator) {
		animator.setInterpolator(interpolator);
	}

	@Override
	public void setStartListener(final StartCallback callback) {
		// Registered as an animator listener, so callback.onStart runs once when the animation starts.
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(final Animator animation) {
				callback.onStart();
			}
		});
	}

	@Override
	public void setListener(final AnimatorCallbacks callbacks) {
		// addListener adds to the listeners already registered and does not replace them, so
		// calling a setter twice makes the callbacks fire twice.
		animator.addListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationStart(final Animator animation) {
				callbacks.onStart();
			}

			@Override
			public void onAnimationEnd(final Animator animation) {
				callbacks.onEnd();	
			}

			@Override
			public void onAnimationCancel(final Animator animation) {
				callbacks.onCancel();
			}
			
		});
		
	}

	@Override
	public void setValues(final int from, final int to) {
		animator.setIntValues(from, to);
	}

	@Override
	public int getAnimatedIntValue() {
		// The cast holds only after setValues, when the animated value is an Integer; after
		// setFloatValues it is a Float.
		return (Integer) animator.getAnimatedValue();
	}

	@Override
	public void setFloatValues(final float from, final float to) {
		animator.setFloatValues(from, to);
	}

	@Override
	public float getAnimatedValue() {
		// Needs setFloatValues to have set the values, for the same reason as the int getter.
		return (Float) animator.getAnimatedValue();
	}

	@Override
	public void setDuration(final long ms) {
		animator.setDuration(ms);
	}

	@Override
	public void cancel() {
		// ValueAnimator.cancel reports onCancel and then onEnd to the listeners, whereas end jumps
		// to the final value and reports only onEnd.
		animator.cancel();
	}

	@Override
	public float getAnimatedFraction() {
		return animator.getAnimatedFraction();
	}

	@Override
	public void end() {
		animator.end();
	}
}
