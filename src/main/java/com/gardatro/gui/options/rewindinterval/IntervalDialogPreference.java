package com.gardatro.gui.options.rewindinterval;

import android.content.Context;
import android.preference.DialogPreference;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A preference whose dialog takes a whole number (an interval, a count) followed by its unit.
 * The change listener gets the entered number as an Integer; while it runs, getIntValue() already
 * returns that number (null when the entry is not a number). A refused change keeps the old value,
 * and so does a number under the minimum.
 */
public class IntervalDialogPreference extends DialogPreference {

    private Integer value = 0;
    private int minValue = 0;
    private String unit = "";
    private EditText editText;

    public IntervalDialogPreference(Context context) {
        this(context, null);
    }

    public IntervalDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.dialogPreferenceStyle);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setIntValue(int value) {
        setValue(value);
    }

    public Integer getIntValue() {
        return value;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    @Override
    protected View onCreateDialogView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        editText = new EditText(getContext());
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText(value == null ? "" : String.valueOf(value));
        layout.addView(editText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView unitView = new TextView(getContext());
        unitView.setText(unit);
        layout.addView(unitView);
        return layout;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (!positiveResult || editText == null) {
            return;
        }
        Integer entered;
        try {
            entered = Integer.valueOf(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            entered = null;
        }
        if (entered != null && entered < minValue) {
            return;
        }
        Integer previous = value;
        value = entered;
        if (!callChangeListener(entered) || entered == null) {
            value = previous;
        }
    }
}
