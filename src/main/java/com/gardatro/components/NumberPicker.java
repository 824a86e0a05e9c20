/*
 * Provides a vertical spinner-style integer picker made of an up RepeatButton, an editable text
 * field and a down RepeatButton. Taps step the value by one, wrapping between minValue and
 * maxValue. Long presses start a Handler loop that keeps stepping every speed milliseconds until
 * the matching stop method clears its flag. Typed text is filtered as it is entered and committed
 * when the field loses focus or a button is tapped. Every committed change goes through
 * notifyChanged with the old and new value, then updateView rewrites the field from value using
 * displayedValues, the formatter or plain digits.
 */
package com.gardatro.components;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astroplayerdarfm.R;

import unnamed.RepeatButton;

public class NumberPicker extends LinearLayout implements 
            View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener {
    
    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public interface ValueFormatter {
        String format(int value);
    }

    /**
     * Zero-pads to at least two digits, e.g. 5 gives "05" and 123 stays "123"; one builder and
     * argument array are reused, so the builder is cleared before each call and the formatter's
     * text is the result.
     */
    public static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() {
        final StringBuilder builder = new StringBuilder();
        final java.util.Formatter formatter = new java.util.Formatter(builder);
        final Object[] args = new Object[1];
        @Override
        public String format(int value) {
            args[0] = value;
            builder.delete(0, builder.length());
            formatter.format("%02d", args);
            return formatter.toString();
        }
    };
	
    private static final char[] DIGITS = new char[] {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
    };

    protected int minValue;
    protected int maxValue;
    /**
     * Current value; setValueInternal keeps it within minValue..maxValue, but setCurrent stores
     * whatever it is given.
     */
    protected int value;
    /**
     * Value before the last committed change, passed to the listener as oldVal.
     */
    protected int previousValue;
    private String[] displayedValues;
    private OnValueChangeListener onChangeListener;
    private ValueFormatter formatter;
    private final Handler handler; 
    private boolean incrementing;
    private boolean decrementing;
    /**
     * Delay in milliseconds between repeated steps while a button is held.
     */
    private long speed = 300;
    private final InputFilter inputFilter;
    private final EditText editText;
    private RepeatButton incrementButton;
    private RepeatButton decrementButton;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        handler = new Handler();
        final DisplayedValuesFilter displayedValuesFilter = new DisplayedValuesFilter();
        inputFilter = new NumericKeyListener();
        incrementButton = new RepeatButton(context);
        this.addView(incrementButton);
        incrementButton.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        incrementButton.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        incrementButton.setBackgroundResource(R.drawable.timepicker_up_btn);
        incrementButton.setOnClickListener(this);
        incrementButton.setOnLongClickListener(this);
        incrementButton.setNumberPicker(this);
        editText = new EditText(context);
        this.addView(editText);
        editText.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        editText.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        editText.setGravity(Gravity.CENTER);
        editText.setSingleLine();
        editText.setTextSize(30.0f);
        editText.setOnFocusChangeListener(this);
        // Only DisplayedValuesFilter is installed; when no displayed values are set it falls back
        // to inputFilter, the digit-only NumericKeyListener.
        editText.setFilters(new InputFilter[] { displayedValuesFilter });
        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setLongClickable(false);
        decrementButton = new RepeatButton(context);
        this.addView(decrementButton);
        decrementButton.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        decrementButton.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        decrementButton.setBackgroundResource(R.drawable.timepicker_down_btn);
        decrementButton.setOnClickListener(this);
        decrementButton.setOnLongClickListener(this);
        decrementButton.setNumberPicker(this);
        // Re-applies a disabled state so the setEnabled override also passes it to the three child
        // views.
        if (!isEnabled()) {
            setEnabled(false);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        incrementButton.setEnabled(enabled);
        decrementButton.setEnabled(enabled);
        editText.setEnabled(enabled);
    }

    public void setOnChangeListener(OnValueChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }
    
    public void setFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
    }

    public void setRange(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        // Resets the value to the new minimum, so setCurrent must be called after setRange, not
        // before.
        this.value = minValue;
        updateView();
    }
    
    public void setCurrent(int current) {
        this.value = current;
        updateView();
    }
    
    public void setSpeed(long speed) {
        this.speed = speed;
    }

    @Override
    public void onClick(View v) {
    	// Commits any typed text first, so a tap steps from what the user entered rather than from
    	// the last committed value.
    	onTextFocusLost(editText);
    	if (!editText.hasFocus()) {
    		editText.requestFocus();
    	}
        if (incrementButton == v) {
            this.setValueInternal(value + 1);
        } else if (decrementButton == v) {
            this.setValueInternal(value - 1);
        }
    }

    private String formatValue(int value) {
        return (formatter != null) ? formatter.format(value) : String.valueOf(value);
    }

    /**
     * Out-of-range values wrap to the opposite end: with range 0..59, stepping up from 59 gives
     * 60, which becomes 0, and stepping down from 0 gives 59.
     */
    protected void setValueInternal(int current) {
        if (current > maxValue) {
            current = minValue;
        } else if (current < minValue) {
            current = maxValue;
        }
        previousValue = this.value;
        this.value = current;
        notifyChanged();
        updateView();
    }

    protected void notifyChanged() {
        if (onChangeListener != null) {
            onChangeListener.onValueChange(this, previousValue, this.value);
        }
    }

    protected void updateView() {   	
        if (displayedValues == null) {
			editText.setText(formatValue(value));
		}
		else {
			// Display entries are indexed from minValue, so with range 1..12 the value 1 shows
			// displayedValues[0].
			editText.setText(displayedValues[value - minValue]);
		}
		
		// Keeps the cursor after the last character so further typing appends.
		editText.setSelection(editText.getText().length());
    }

	private void parseAndSetValue(final CharSequence charSequence) {
		int newValue = parseValue(charSequence.toString());
		// Out-of-range or unchanged entries are dropped without notifying, and updateView then
		// puts back the text of the current value.
		if (newValue >= minValue && newValue <= maxValue &&
		    value != newValue) {
			previousValue = value;
			value = newValue;
			notifyChanged();
		}
		updateView();
	}

	@Override
	public void onFocusChange(final View v, final boolean hasFocus) {
		if (hasFocus == false) {
			onTextFocusLost(v);
		}
	}

	private void onTextFocusLost(View v) {
        final String s = String.valueOf(((TextView) v).getText());
        if ("".equals(s)) {
            // Restore to the old value as we don't allow empty values
            updateView();
        } else {
            // Check the new value and ensure it's in range
        	parseAndSetValue(s);
        }
	}

    @Override
    public boolean onLongClick(final View v) {
        // Clearing focus fires onFocusChange, which commits anything typed before the repeat
        // starts.
        editText.clearFocus();
        if (incrementButton == v) {
            incrementing = true;
            // The first step runs immediately; repeater then reposts itself.
            handler.post(repeater);
        } else if (decrementButton == v) {
            decrementing = true;
            handler.post(repeater);
        }
        return true;
    }

    private final Runnable repeater = new Runnable(){
        public void run() {
            // Increment wins if both flags are set; once the active flag is cleared the runnable
            // stops reposting and the loop ends.
            if (incrementing) {
                setValueInternal(value + 1);
                handler.postDelayed(this, speed);
            } else if (decrementing) {
                setValueInternal(value - 1);
                handler.postDelayed(this, speed);
            }
        }
    };

    public void stopIncrementing() {
        incrementing = false;
    }

    public void stopDecrementing() {
        decrementing = false;
    }

    public RepeatButton getIncrementButton() {
        return incrementButton;
    }

    public RepeatButton getDecrementButton() {
        return decrementButton;
    }
    

    private class DisplayedValuesFilter implements InputFilter {
    	@Override
    	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    		// Builds the text the field would hold after the edit and keeps the edit only if some
    		// displayed value starts with it, ignoring case; with "Jan" and "Feb", typing "j" is
    		// kept and "x" is replaced by nothing. When any values exist, an edit that empties the
    		// field matches them all and is kept.
    		if (displayedValues != null) {
    			final String filteredSource = String.valueOf(source.subSequence(start, end));
    			final String result = new StringBuilder().append(dest.subSequence(0, dstart)).append(
    					filteredSource).append(dest.subSequence(dend, dest.length())).toString();
    			final String lowerResult = String.valueOf(result).toLowerCase();
    			for (String val : displayedValues) {
    				final String valLowerCase = val.toLowerCase();
    				if (valLowerCase.startsWith(lowerResult)) {
    					return filteredSource;
    				}
    			}
    			return "";
    		} else {
    			return inputFilter.filter(source, start, end, dest, dstart, dend);
    		}
    	}
    }

	private int parseValue(final String s) {
		if (displayedValues != null) {
			final int count = displayedValues.length;
			// The first entry whose lowercase form starts with the typed text wins, giving its
			// index plus minValue; if none matches, numeric text is parsed and anything else falls
			// back to minValue.
			for (int i = 0; i < count; ++i) {
				String lowercase = s.toLowerCase();
				if (displayedValues[i].toLowerCase().startsWith(lowercase)) {
					return (i + minValue);
				}
			}

			try {
				return Integer.parseInt(s);
			} catch (NumberFormatException e) {
				return minValue;
			}
		}

		// Without displayed values the text has passed the digit-only filter, so it is expected to
		// be numeric.
		return Integer.parseInt(s);
	}

    class NumericKeyListener extends NumberKeyListener {
        private NumericKeyListener() {
        }

        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_NUMBER;
        }

        @Override
        protected char[] getAcceptedChars() {
            return DIGITS;
        }

        @Override
		public CharSequence filter(CharSequence source,
				int start, int end, Spanned dest, int dstart, int dend) {
            // NumberKeyListener.filter returns null when every character was accepted, so the
            // original slice is used as the kept text.
            CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
            if (filtered == null) {
                filtered = source.subSequence(start, end);
            }

            String result = ""
                    + dest.subSequence(0, dstart)
                    + filtered
                    + dest.subSequence(dend, dest.length());
            // An empty field is allowed while editing; onTextFocusLost restores the value later.
            if ("".equals(result)) {
                return result;
            }
            int newVal = parseValue(result);
            // Only the upper bound is enforced per keystroke, since a partial entry may still be
            // below minValue; with max 59, typing 9 after 5 is kept and typing 0 after 6 is
            // rejected.
            if (newVal > maxValue) {
                return "";
            } else {
                return filtered;
            }
        }
    }
    
    public int getCurrent() {
    	// The text field is neither button, so this call only commits pending typed text and
    	// focuses the field, and the returned value matches what is on screen.
    	onClick(editText);
    	return value;
    }

}
