/*
 * Image button used as a NumberPicker's increment or decrement control. It tells the picker to
 * stop repeating when a press ends: touch or trackball UP or CANCEL, or release of DPAD center or
 * Enter. Each event is still passed to super, so normal button behaviour stays. setNumberPicker
 * must be called before any such event.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.gardatro.components.NumberPicker;

public class RepeatButton extends ImageButton {

	private NumberPicker numberPicker;

	public RepeatButton(Context context) {
		super(context);
	}

	public void setNumberPicker(NumberPicker numberPicker) {
		this.numberPicker = numberPicker;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		handleMotionEnd(event);
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		handleMotionEnd(event);
		return super.onTrackballEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
			stepPicker();
		return super.onKeyUp(keyCode, event);
	}

	private void handleMotionEnd(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
			stepPicker();
		}
	}

	private void stepPicker() {
		// Identity comparison picks which repeat to stop. A button that is neither of the picker's
		// buttons does nothing.
		if (numberPicker.getIncrementButton() == this) {
			numberPicker.stopIncrementing();
		} else if (numberPicker.getDecrementButton() == this) {
			numberPicker.stopDecrementing();
		}
	}
}
