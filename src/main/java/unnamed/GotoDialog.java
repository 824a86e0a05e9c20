/*
 * Dialog that lets the user pick hours, minutes and seconds and, when OK is tapped, sends that
 * position to the player as a total number of seconds. The pickers and the button are created once
 * in the constructor. onCreate only arranges them into three labelled columns above the button.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardatro.components.NumberPicker;
import com.astroplayerdarfm.R;

public class GotoDialog extends Dialog implements View.OnClickListener {

    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private NumberPicker secondPicker;

    private Button okButton;

    public GotoDialog(Context context) {
        super(context);

        hourPicker = ViewFactory.createNumberPickerWithRange(getContext(), 0, 24);
        minutePicker = ViewFactory.createNumberPickerWithRange(getContext(), 0, 60);
        secondPicker = ViewFactory.createNumberPickerWithRange(getContext(), 0, 60);
        okButton = ViewFactory.createButton(getContext());
        okButton.setText(R.string.OK);
        // The dialog is its own click listener, so tapping OK runs onClick below.
        okButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        setTitle(R.string.GOTO);
        LinearLayout hms = new LinearLayout(getContext());
        hms.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout hourll = new LinearLayout(getContext());
        hourll.setOrientation(LinearLayout.VERTICAL);
        TextView hourLabel = new TextView(getContext());
        hourLabel.setText(R.string.HOUR_FORMAT);
        hourLabel.setGravity(Gravity.CENTER);
        hourll.addView(hourLabel);
        hourll.addView(hourPicker);

        LinearLayout minll = new LinearLayout(getContext());
        minll.setOrientation(LinearLayout.VERTICAL);
        TextView minLabel = new TextView(getContext());
        minLabel.setText(R.string.MINUTE_FORMAT);
        minLabel.setGravity(Gravity.CENTER);
        minll.addView(minLabel);
        minll.addView(minutePicker);

        LinearLayout secll = new LinearLayout(getContext());
        secll.setOrientation(LinearLayout.VERTICAL);
        TextView secLabel = new TextView(getContext());
        secLabel.setText(R.string.SECOND_FORMAT);
        secLabel.setGravity(Gravity.CENTER);
        secll.addView(secLabel);
        secll.addView(secondPicker);
        hms.addView(hourll);
        hms.addView(minll);
        hms.addView(secll);

        ll.addView(hms);

        ll.addView(okButton);

        // The content view is built and set before super.onCreate runs.
        setContentView(ll);
        super.onCreate(savedInstanceState);
    }

    public int getTotalSeconds() {
        // Adds up the three pickers in seconds, e.g. 1 h, 2 min and 3 s give 3600 + 120 + 3 =
        // 3723.
        return hourPicker.getCurrent() * 60 * 60 + minutePicker.getCurrent() * 60 + secondPicker.getCurrent();

    }


    @Override
    public void onClick(View view) {
        PlayerServiceClient.goTo(getTotalSeconds());
        // hide() rather than dismiss() keeps the dialog object and its picker values for the next
        // show().
        hide();
    }
}
