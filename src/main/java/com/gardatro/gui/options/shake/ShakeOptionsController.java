/*
 * Binds ShakeSettingsView's three check boxes and sensitivity slider to the shake fields of
 * Options. The controls are filled from Options before the listeners are attached, so filling them
 * writes nothing back. Each change writes its field at once, while saving and the reset broadcast
 * to the shake listener happen only in onPause. The slider is enabled only while shaking is
 * switched on.
 */
package com.gardatro.gui.options.shake;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.gardatro.AstroPlayerActivity;
import com.gardatro.components.options.Options;
import com.gardatro.hotkeys.shake.BroadShakeCommander;
import com.astroplayerdarfm.R;

import unnamed.OptionsStore;
import unnamed.ShakeSettingsView;

/**
 * Shake sensitivity screen over ShakeSettingsView: the on/off, vibration and play-only boxes and
 * the sensitivity slider edit the shake fields of Options, which are saved when the screen pauses.
 */
public class ShakeOptionsController extends AstroPlayerActivity implements
		CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

	ShakeSettingsView shakeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.SHAKE_SENSITIVITY);
		shakeView = new ShakeSettingsView(this);
		setContentView(shakeView);

		shakeView.getEnableControl().setChecked(Options.shakeEnabled);
		shakeView.getVibrationControl().setChecked(Options.shakeVibration);
		shakeView.getShakeWorksIfPlayOnly().setChecked(Options.shakeWorksIfPlayOnly);
		shakeView.setShakeSensitivity(Options.shakeSensitivity);
		// The slider follows the on/off box, both here and in onCheckedChanged.
		shakeView.setSensitivityControlEnabled(Options.shakeEnabled);

		shakeView.getEnableControl().setOnCheckedChangeListener(this);
		shakeView.getVibrationControl().setOnCheckedChangeListener(this);
		shakeView.getShakeWorksIfPlayOnly().setOnCheckedChangeListener(this);
		shakeView.setOnSensitivityChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		OptionsStore.saveSettingsInBackground(this);
		// The shake listener reads the new settings again.
		Intent reset = new Intent("ShakeManager.ACTION");
		reset.putExtra("COMMAND", BroadShakeCommander.COMMAND_RESET);
		sendBroadcast(reset);
	}

	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (button == shakeView.getEnableControl()) {
			Options.shakeEnabled = isChecked;
			shakeView.setSensitivityControlEnabled(isChecked);
		} else if (button == shakeView.getVibrationControl()) {
			Options.shakeVibration = isChecked;
		} else if (button == shakeView.getShakeWorksIfPlayOnly()) {
			Options.shakeWorksIfPlayOnly = isChecked;
		}
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Read back from the view rather than taken from progress, so ShakeSettingsView keeps the
		// mapping from slider position to sensitivity; this runs on every change, whether from the
		// user or not.
		Options.shakeSensitivity = shakeView.getShakeSensitivity();
	}

	/**
	 * Nothing is needed at the start or end of a drag, since each move already updates Options.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
