/*
 * 24-hour time picker that opens on the current sleep timer as hours and minutes. The start value
 * comes from PlayerServiceClient, or from Options.sleepTime when that returns -1.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.Log;
import android.widget.TimePicker;

import com.gardatro.components.options.Options;
import com.astroplayerdarfm.R;

public class SleepTimerDialog extends TimePickerDialog {

	public SleepTimerDialog(Context context, OnTimeSetListener callBack) {
		super(context, callBack, 0, 0, true);
		int serviceTime = PlayerServiceClient.getSleepTime();
		if (serviceTime == -1) {
			serviceTime = Options.sleepTime;
		}
		// The value counts total minutes, so 95 becomes hour 1 and minute 35.
		int hours = serviceTime / 60;
		int minutes = serviceTime % 60;
		updateTime(hours, minutes);		
		Log.v("ASTROPLAYER", "AstroTimePickerDialog: service time: " + hours + ":" + minutes);
		setTitle(context.getString(R.string.SLEEP_TIMER));
		setMessage(context.getString(R.string.SLEEP_TIMER_COMMENT));
	}

	@Override
	public void onTimeChanged(TimePicker picker, int hourOfDay, int minute) {
		// Changes are only logged; the chosen time reaches the caller through the
		// OnTimeSetListener given to the constructor.
		Log.v("ASTROPLAYER", "AstroTimePickerDialog: hour - " + hourOfDay + ", minute - " + minute);
	}

}
