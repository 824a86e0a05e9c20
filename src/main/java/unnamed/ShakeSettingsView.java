/*
 * Settings panel for shake control with these parts: an enable checkbox; a bold description and
 * instructions; a sensitivity slider with High and Low labels; and two more checkboxes. The
 * constructor creates every view and then arranges them vertically, nesting everything after the
 * enable box in a centered container. The slider runs from 0 to 100 and is exposed to callers as a
 * sensitivity from 0.0 to 1.0. The checkboxes are returned directly, so callers read their state
 * and attach listeners themselves.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gardatro.Strings;
import com.astroplayerdarfm.R;

public class ShakeSettingsView extends LinearLayout
{

    private CheckBox enableBox;
    private TextView descriptionText;
    private TextView instructionText;

    private TextView highLabel;
    private TextView lowLabel;
    private SeekBar sensitivityBar;

    private CheckBox vibrationBox;

    private CheckBox worksIfPlayOnlyBox;


    private Context context;

    public ShakeSettingsView(Context context)
    {
        super(context);
        this.context = context;
        initViews();
        layoutViews();
    }

    private void initViews()
    {
        enableBox = ViewFactory.createCheckBox(context);
        // Unlike the other labels, this text passes through Strings.getResource first, so it is
        // set as a string rather than a resource id.
        enableBox.setText(Strings.getResource(context.getString(R.string.ENABLE_SHAKE)));

        descriptionText = ViewFactory.createTextView(context);
        descriptionText.setText(R.string.SHAKE_PREF_DESC);
        descriptionText.setTypeface(Typeface.DEFAULT_BOLD);
        descriptionText.setTextColor(Color.WHITE);

        instructionText = ViewFactory.createTextView(context);
        instructionText.setText(R.string.SHAKE_PREF_INSTR);

        highLabel = ViewFactory.createTextView(context);
        highLabel.setText(R.string.HIGH);
        lowLabel = ViewFactory.createTextView(context);
        lowLabel.setText(R.string.LOW);

        sensitivityBar = new SeekBar(context);
        // The range 0 to 100 matches the factor of 100 used by getShakeSensitivity and
        // setShakeSensitivity.
        sensitivityBar.setMax(100);
        sensitivityBar.setIndeterminate(false);

        vibrationBox = ViewFactory.createCheckBox(context);
        vibrationBox.setText(R.string.SHAKE_IS_VIBRA);

        worksIfPlayOnlyBox = ViewFactory.createCheckBox(context);
        worksIfPlayOnlyBox.setText(R.string.SHAKE_WORKS_IF_PLAY_ONLY);
    }

    private void layoutViews()
    {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.TOP);

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The enable box spans the width with a 10px top margin. p is reassigned to fresh objects
        // below, so each view keeps the params it was added with.
        p.setMargins(0, 10, 0, 0);
        addView(enableBox, p);

        LinearLayout contents = ViewFactory.createLinearLayout(context);
        contents.setOrientation(LinearLayout.VERTICAL);
        contents.setGravity(Gravity.CENTER);
        // One params object is shared by the two texts: horizontally centered, 3px side margins
        // and a 10px bottom gap.
        p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.CENTER_HORIZONTAL;
        p.setMargins(3, 0, 3, 10);
        contents.addView(descriptionText, p);
        contents.addView(instructionText, p);

        LinearLayout labels = ViewFactory.createLinearLayout(context);
        labels.setOrientation(LinearLayout.HORIZONTAL);
        p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.RIGHT;
        // Equal weights of 5 on both labels give each the same share of the row's spare width.
        p.weight = 5.0f;
        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p2.gravity = Gravity.LEFT;
        p2.weight = 5.0f;
        // High is added first, so it sits at the left end of the row, before Low.
        labels.addView(highLabel, p);
        labels.addView(lowLabel, p2);
        contents.addView(labels);

        contents.addView(sensitivityBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 25px top gap separates the vibration box from the slider; the last box follows 7px
        // below it.
        p.setMargins(0, 25, 0, 0);
        contents.addView(vibrationBox, p);

        p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.setMargins(0, 7, 0, 0);
        contents.addView(worksIfPlayOnlyBox, p);

        // contents fills the rest of the panel below the enable box.
        addView(contents, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void setOnSensitivityChangeListener(SeekBar.OnSeekBarChangeListener l)
    {
        sensitivityBar.setOnSeekBarChangeListener(l);
    }

    public float getShakeSensitivity()
    {
        // Maps progress to a fraction: 75 gives 0.75, 0 gives 0.0 and 100 gives 1.0.
        return sensitivityBar.getProgress() / 100.f;
    }

    public void setShakeSensitivity(float v)
    {
        // The inverse mapping truncates, so 0.756 becomes 75. SeekBar clamps anything outside 0 to
        // 100, so 1.5 shows as 100.
        sensitivityBar.setProgress((int) (100 * v));
    }

    public void setSensitivityControlEnabled(boolean isEnabled)
    {
        // Disabling only blocks user input; the current progress is still returned by
        // getShakeSensitivity.
        sensitivityBar.setEnabled(isEnabled);
    }

    /**
     * The checkbox is handed out as is, so callers read and change its state directly; this class
     * keeps no copy of it.
     */
    public CheckBox getVibrationControl()
    {
        return vibrationBox;
    }

    public CheckBox getEnableControl()
    {
        return enableBox;
    }

    public CheckBox getShakeWorksIfPlayOnly()
    {
        return worksIfPlayOnlyBox;
    }
}
