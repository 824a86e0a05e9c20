package unnamed;

import android.content.Context;

import com.astroplayerdarfm.R;

/**
 * Default action when shake detected. Shows a message to the user
 * on the main thread.
 *
 * Used by {@link ShakeSensor}
 */
class ShakeAction {

    /**
     * Processing detecting of shake.
     */
    public void perform(final Context context) {
        // perform is run on an executor thread by ShakeSensor, so the toast is posted to the
        // handler instead of shown directly.
        final MainHandler mainHandler = new MainHandler();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DialogUtils2.showToast(R.string.HAS_SHAKE, context);
            }
        });
    }
}
