package unnamed;

import android.content.Context;

import com.gardatro.actions.ActionProcessor;

/**
 * Shake action that dispatches the shake key action.
 * See ActionProcessor.dispatchKeyAction
 */
class KeyShakeAction extends ShakeAction {

     /**
     * Processing detecting of shake.
     */
    @Override
    public void perform(final Context context) {
                // Runs on ShakeSensor's executor thread. Unlike the parent class, it does not post
                // to the main thread.
                ActionProcessor.dispatchKeyAction(context, KeyActions.KeyAction.keyShake, "");
    }
}
