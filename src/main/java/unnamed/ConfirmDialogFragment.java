/*
 * Shows a confirmation dialog built from five resource ids and forwards both button clicks and
 * cancellation to the hosting activity. newInstance stores the ids in the fragment arguments, and
 * onCreate copies them into fields that createDialog reads, so onCreate must run first. The host
 * activity has to implement DialogInterface.OnClickListener and OnCancelListener; otherwise the
 * casts throw ClassCastException.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class ConfirmDialogFragment extends BaseDialogFragment {
    private int titleRes;
    private int messageRes;
    private int iconRes;
    private int negativeRes;
    private int positiveRes;

    /**
     * The system instantiates fragments through this public no-argument constructor. All ids stay
     * unset until onCreate reads the arguments.
     */
    public ConfirmDialogFragment() {
    }

    private ConfirmDialogFragment(int titleRes, int messageRes, int iconRes, int positiveRes, int negativeRes) {
        Bundle args = new Bundle();
        // Array order is title, message, icon, positive, negative, and onCreate reads them back by
        // these indexes.
        args.putIntArray("res", new int[] {titleRes, messageRes, iconRes, positiveRes, negativeRes});
        setArguments(args);
    }

    public static ConfirmDialogFragment newInstance(int titleRes, int messageRes, int iconRes, int positiveRes, int negativeRes) {
        return new ConfirmDialogFragment(titleRes, messageRes, iconRes, positiveRes, negativeRes);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The resource ids live in the arguments, so a fragment the system re-creates after the
        // process was killed still has them.
        int[] res = getArguments().getIntArray("res");
        titleRes = res[0];
        messageRes = res[1];
        iconRes = res[2];
        positiveRes = res[3];
        negativeRes = res[4];
        // Keeps this fragment instance, with its fields, across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public Dialog createDialog(Bundle bundle) {
        // One listener serves both buttons; the activity tells them apart by whichButton.
        DialogInterface.OnClickListener clickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((DialogInterface.OnClickListener) getActivity())
                                .onClick(dialog, whichButton);
                    }
                };

        Dialog diag = DialogUtils2.newDialogBuilder(getActivity())
                .setTitle(titleRes)
                .setIcon(iconRes)
                .setMessage(messageRes)
                .setPositiveButton(positiveRes, clickListener)
                .setNegativeButton(negativeRes, clickListener).create();

        // Touching outside cancels the dialog, and that cancellation reaches the activity through
        // onCancel.
        diag.setCanceledOnTouchOutside(true);

        return diag;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ((DialogInterface.OnCancelListener) getActivity()).onCancel(dialog);
    }

    @Override
    public void onDestroyView() {
        // For a retained fragment, clearing the dismiss listener keeps the dialog's teardown here
        // from reporting a dismissal back to the fragment.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }

}
