package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.astroplayerdarfm.R;

/**
 * Dialogs shown from outside an activity's own dialog handling.
 */
public class DialogFactory {

    /** The notice shown when the licence check answers "no": the app is not registered. */
    public static Dialog createCallbackDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(DialogUtils.getAppName(activity))
                .setMessage(R.string.BUY_AP_PRO_HINT)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
