/*
 * Exposes a public animation API that forwards each call to a package-private AnimatorImpl backend
 * fixed at construction. Listener objects are adapted into the backend's own callback types, so
 * every callback hands the listener this wrapper rather than the backend; passing null forwards
 * null to the backend. AnimationListenerAdapter gives empty implementations of all three
 * callbacks, and WrapperSource lets an object expose the wrapper it drives.
 */
package unnamed;

import android.view.animation.Interpolator;

public class AnimatorWrapper {

    public interface WrapperSource {
        public AnimatorWrapper getWrapper();
    }

    /**
     * Final and set once; every operation on the wrapper is carried out by this backend.
     */
    private final AnimatorImpl animator;

    /**
     * Package-private, so only code in this package can pair a wrapper with a backend.
     */
    AnimatorWrapper(AnimatorImpl animator) {
        this.animator = animator;
    }

    /**
     * Public start-only listener; AnimationListener below is package-private and also reports
     * cancel and end.
     */
    public static interface StartListener {
        void onStart(AnimatorWrapper animator);
    }

    static interface AnimationListener {

        void onCancel(AnimatorWrapper animator);

        void onEnd(AnimatorWrapper animator);

        void onStart(AnimatorWrapper animator);
    }
    
    /**
     * Backend contract the wrapper delegates to; its callbacks take no arguments, and the wrapper
     * supplies itself when forwarding them.
     */
    static abstract class AnimatorImpl {

        /**
         * Callbacks for the start, cancel and end of an animation.
         */
        interface AnimatorCallbacks {
            void onStart();

            void onCancel();

            void onEnd();
        }

        /**
         * Callback for the start of an animation.
         */
        interface StartCallback {
            void onStart();
        }

        abstract void setValues(int initialValue, int finalValue);

        abstract int getAnimatedIntValue();

        abstract void setFloatValues(float v0, float v1);

        abstract float getAnimatedValue();

        abstract void start();

        abstract boolean isRunning();

        abstract void setInterpolator(Interpolator value);

        abstract void cancel();

        abstract void setDuration(long duration);

        abstract float getAnimatedFraction();

        abstract void end();

        abstract void setListener(AnimatorCallbacks callbacks);

        abstract void setStartListener(StartCallback startListener);
    }

    public void start() {
        animator.start();
    }

    public boolean isRunning() {
        boolean isRunning = animator.isRunning();
        return isRunning;
    }

    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    /**
     * Each call installs a new adapter that captures listener and AnimatorWrapper.this, so the
     * listener receives the wrapper when the backend reports a start.
     */
    public void setStartListener(final StartListener listener) {
        if (listener != null) {
            animator.setStartListener(new AnimatorImpl.StartCallback() {
                @Override
                public void onStart() {
                    listener.onStart(AnimatorWrapper.this);
                }
            });
        } else {
            animator.setStartListener((AnimatorImpl.StartCallback) null);
        }
    }

    /**
     * Routes onStart, onEnd and onCancel from the backend to the matching method of listener, each
     * time passing this wrapper.
     */
    public void setListener(final AnimationListener listener) {
        if (listener != null) {
            animator.setListener(new AnimatorImpl.AnimatorCallbacks() {

                @Override
                public void onStart() {
                    listener.onStart(AnimatorWrapper.this);
                }

                @Override
                public void onEnd() {
                    listener.onEnd(AnimatorWrapper.this);
                }

                @Override
                public void onCancel() {
                    listener.onCancel(AnimatorWrapper.this);
                }
            });
        } else {
            animator.setListener((AnimatorImpl.AnimatorCallbacks) null);
        }
    }

    public void setValues(int first, int last) {
        animator.setValues(first, last);
    }

    public int getAnimatedIntValue() {
        return animator.getAnimatedIntValue();
    }

    public void setFloatValues(float first, float last) {
        animator.setFloatValues(first, last);
    }

    public float getAnimatedValue() {
        return animator.getAnimatedValue();
    }

    public void setDuration(long millis) {
        animator.setDuration(millis);
    }

    public void cancel() {
        animator.cancel();
    }

    public float getAnimatedFraction() {
        return animator.getAnimatedFraction();
    }

    public void end() {
        animator.end();
    }

    /**
     * No-op implementation of AnimationListener, so a subclass overrides only the callbacks it
     * needs.
     */
    static class AnimationListenerAdapter implements AnimationListener {

        @Override
        public void onStart(AnimatorWrapper animator) {
        }

        @Override
        public void onEnd(AnimatorWrapper animator) {
        }

        @Override
        public void onCancel(AnimatorWrapper animator) {
        }
    }
}
