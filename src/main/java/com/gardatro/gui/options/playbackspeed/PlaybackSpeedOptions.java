/*
 * Edits the playback speed, the maximum speed, the step increment, and the advanced mode and pitch
 * correction flags, keeping the Options fields, the player service and the screen in step. Every
 * speed change, whether from the slider, a button or a held button, goes through applySpeed to
 * setPlaybackSpeed. That method clamps, stores, forwards and saves the value and reports whether
 * it changed. Preset, normal and faster clicks may first flip the maximum between 2.5 and 6.0 so
 * the target is not clamped. Holding the faster or slower button repeats its click on a Handler
 * until the touch ends.
 */
package com.gardatro.gui.options.playbackspeed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;

import com.gardatro.AstroPlayerActionBarActivity;
import com.gardatro.components.options.Options;
import com.gardatro.gui.options.general.GeneralController;
import com.gardatro.gui.options.menuplaybackspeedconfiguration.MenuPlaybackSpeedConfigurationController;
import com.astroplayerdarfm.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

import unnamed.AppConfig;
import unnamed.DialogUtils;
import unnamed.DialogUtils2;
import unnamed.OptionsMenus;
import unnamed.OptionsStore;
import unnamed.PlaybackSettings;
import unnamed.PlaybackSpeedPanel;
import unnamed.PlayerServiceClient;

/**
 * Options screen for the playback speed and the advanced player mode.
 */
public class PlaybackSpeedOptions extends AstroPlayerActionBarActivity implements View.OnClickListener, View.OnLongClickListener,
		View.OnTouchListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * These widgets are populated on the create, we need this reference over and over.
	 */
	private PlaybackSpeedPanel	speedView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.PLAYBACK_SPEED);
		// Inserts the speed button panel onto the options view.
		speedView = new PlaybackSpeedPanel(this);
		setContentView(speedView);
		// The slider maximum is set before populateControls sets its progress, since a SeekBar
		// clamps progress to its current maximum.
		updateSpeedRange();
		populateControls();
		initMaxSpeedLabel();
		// Controls are filled before listeners are attached, so setting their initial state
		// triggers no saves or service calls.
		bindListeners();
		if(AppConfig.isDarVersion()){
			getSupportActionBar().setIcon(R.drawable.icondarfmnew);
		}
	}

	/**
	 * Assign the menu items programmatically
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Called each time the menu is shown, so it is cleared first to avoid adding the items
		// twice.
		menu.clear();
		OptionsMenus.addMenuItem(menu, R.string.ADVANCED_PLAYER_INFORMATION, 1, R.drawable.ic_action_about, 2);
		OptionsMenus.addMenuItem(menu, R.string.OPTIONS, 0, R.drawable.ic_action_settings, 1);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem i) {
		switch (i.getItemId()) {
		case 0:
			startActivity(new Intent(this, MenuPlaybackSpeedConfigurationController.class));
			break;
		case 1:
			Dialog speedInfo = DialogUtils2.createInfoDialog(speedView.getContext(), getString(R.string.ADVANCED_PLAYER),
					getString(R.string.USE_ADVANCED_MODE_COMMENT));
			DialogUtils.showDialog(speedInfo);
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	/**
	 * Handles the "return" key -> General
	 */
	public Intent getSupportParentActivityIntent() {
		Intent result = new Intent(this, GeneralController.class);
		result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return result;
	}

	/**
	 * Update the max range that the slider can reach
	 */
	private void updateSpeedRange() {
		speedView.getMaxSpeed().setText(String.valueOf(PlaybackSettings.getMaxSpeed()));
		// The slider is offset by speedScale: slider position 0 stands for speedToProgress value
		// speedScale. The same offset is subtracted or added everywhere the slider and the speed
		// are converted.
		speedView.getSeekPlaySpeed().setMax(PlaybackSettings.progressMax - PlaybackSettings.speedScale);
	}

	/**
	 * Update the control widget with the state of the application variables from the local Options form
	 */
	private void populateControls() {
		speedView.getExperimentalModeCheckBox().setChecked(Options.useExperimentalPlayerMode);
		speedView.getTextSpeed().setText(String.valueOf(Options.playbackSpeed));
		speedView.getSeekPlaySpeed().setProgress(PlaybackSettings.speedToProgress(Options.playbackSpeed) - PlaybackSettings.speedScale);
		speedView.setPlaySpeedEnabled(Options.useExperimentalPlayerMode);
		speedView.getUsePitchCorrectionCheckBox().setChecked(Options.usePitchCorrection);
	}

	/** Register the listeners for the buttons, so the user can interact with the application. */
	private void bindListeners() {
		speedView.getSeekPlaySpeed().setOnSeekBarChangeListener(this);
		speedView.getUsePitchCorrectionCheckBox().setOnCheckedChangeListener(this);
		speedView.getExperimentalModeCheckBox().setOnCheckedChangeListener(this);
		speedView.getButtonSlower().setOnClickListener(this);
		speedView.getButtonNormal().setOnClickListener(this);
		speedView.getButtonFaster().setOnClickListener(this);
		speedView.getButton080().setOnClickListener(this);
		speedView.getButton090().setOnClickListener(this);
		speedView.getButton110().setOnClickListener(this);
		speedView.getButton120().setOnClickListener(this);
		speedView.getButton130().setOnClickListener(this);
		speedView.getButton140().setOnClickListener(this);
		speedView.getButton150().setOnClickListener(this);
		speedView.getButton175().setOnClickListener(this);
		speedView.getButton200().setOnClickListener(this);
		speedView.getIncrementRow().setOnClickListener(this);
		speedView.getChangeMaxSpeed().setOnClickListener(this);
		speedView.getButtonSlower().setOnLongClickListener(this);
		speedView.getButtonSlower().setOnTouchListener(this);
		speedView.getButtonFaster().setOnLongClickListener(this);
		speedView.getButtonFaster().setOnTouchListener(this);
	}

	/**
	 * Handles the advanced mode and pitch correction check boxes.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == speedView.getExperimentalModeCheckBox()) {
			speedView.setPlaySpeedEnabled(isChecked);
			// Acts only on a real change. The player service is switched and then its current
			// track is reset.
			if (Options.useExperimentalPlayerMode != isChecked) {
				Options.useExperimentalPlayerMode = isChecked;
				// Updates the playing track...
				PlayerServiceClient.setExperimentalMode(Options.useExperimentalPlayerMode);
				PlayerServiceClient.resetCurrentTrack();
				if (Options.useExperimentalPlayerMode) {
					DialogUtils2.postToast(R.string.ADVANCED_MODE_ENABLED, this);
				} else {
					// Turning advanced mode off also clears the equalizer flag.
					Options.isEqualizerEnabled = false;
					DialogUtils2.postToast(R.string.ADVANCED_MODE_DISABLED, this);
				}
				// Saves the settings...
				OptionsStore.saveSettingsInBackground(this);
			}
		} else if (buttonView == speedView.getUsePitchCorrectionCheckBox()) {
			Options.usePitchCorrection = isChecked;
			// Pitch correction is saved synchronously, unlike most changes here, before the
			// current track is reset.
			OptionsStore.saveSettings(this);
			PlayerServiceClient.resetCurrentTrack();
		}
	}

	/**
	 * Resets the playback speed to normal.
	 */
	public static boolean resetPlaybackSpeed(Context context) {
		return setPlaybackSpeed(context, 1);
	}

	/**
	 * Sets the playback speed, clamped to the allowed range, and saves it.
	 */
	public static boolean setPlaybackSpeed(Context context, float speed) {
		boolean changed = false;
		// Clamps to the range from getSpeedStep to getMaxSpeed: with a 2.5 maximum, 3.0 becomes
		// 2.5. When the clamped value equals the stored speed, nothing is sent or saved and false
		// is returned.
		if (speed < PlaybackSettings.getSpeedStep()) {
			speed = PlaybackSettings.getSpeedStep();
		} else if (speed > PlaybackSettings.getMaxSpeed()) {
			speed = PlaybackSettings.getMaxSpeed();
		}
		if (Options.playbackSpeed != speed) {
			changed = true;
			Options.playbackSpeed = speed;
			PlayerServiceClient.setSpeed(speed);
			OptionsStore.saveSettingsInBackground(context);
		}
		return changed;
	}

	private void autoToggleMaxSpeed(final float target) {
		// Flips the maximum only when the target lies on the other side of 2.5: above 2.5 with a
		// 2.5 maximum, or below 2.5 with a 6.0 maximum. A target of exactly 2.5 never flips it.
		// For example, Faster from 2.45 with increment 0.1 targets 2.55 and raises the maximum to
		// 6.0, so the clamp keeps 2.55. The 2.0 preset with a 6.0 maximum lowers it to 2.5.
		if ((target > 2.5f && Options.playbackMaxSpeed == 2.5f) || (target < 2.5f && Options.playbackMaxSpeed == 6.0f)) {
			languageToggleMaxSpeed();
		}
	}

	/**
	 * Toggles the max speed and updates the UI
	 */
	private void languageToggleMaxSpeed() {
		toggleMaxSpeed();
		// The toast only appears when the new maximum is above 3, which here means after switching
		// to 6.0.
		warnResourceHungry();
		speedView.getMaxSpeed().setText(String.valueOf(PlaybackSettings.getMaxSpeed()));
		// After the maximum changes, the slider is repositioned for the current speed; the stored
		// speed itself is not changed here.
		speedView.getSeekPlaySpeed().setProgress(PlaybackSettings.speedToProgress(Options.playbackSpeed) - PlaybackSettings.speedScale);
	}

	private void applySpeed(final Context context, final float newSpeed) {
		// Widgets are refreshed only when the speed changed, and they show the clamped stored
		// value rather than newSpeed.
		if (setPlaybackSpeed(context, newSpeed)) {
			speedView.getTextSpeed().setText(String.valueOf(Options.playbackSpeed));
			speedView.getSeekPlaySpeed().setProgress(PlaybackSettings.speedToProgress(Options.playbackSpeed) - PlaybackSettings.speedScale);
		}
	}

	/**
	 * Updates the playback speed with whatever slider position the user selects
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags apply a speed. The setProgress calls made by applySpeed also fire this
		// callback, but with fromUser false, which keeps them from looping back.
		if (fromUser) {
			applySpeed(this, roundSpeed(PlaybackSettings.progressToSpeed(progress + PlaybackSettings.speedScale)));
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		// ignored
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		// ignored
	}

	/**
	 * Checks every button click
	 */
	public void onClick(View v) {
		// -1 means there is no speed to apply
		float targetSpeed = -1F;
		if (v == speedView.getButtonSlower()) {
			// Slower does not call autoToggleMaxSpeed, so the maximum stays as it is while
			// stepping down.
			targetSpeed = roundSpeed(Options.playbackSpeed - Options.playbackSpeedIncrement);
		} else if (v == speedView.getButtonNormal()) {
			autoToggleMaxSpeed(1);
			targetSpeed = 1;
		} else if (v == speedView.getButtonFaster()) {
			float target = Options.playbackSpeed + Options.playbackSpeedIncrement;
			// The unrounded sum is checked against 2.5 before it is rounded to two decimals.
			autoToggleMaxSpeed(target);
			targetSpeed = roundSpeed(target);
		} else if (v == speedView.getButton080()) {
			autoToggleMaxSpeed(.80f);
			targetSpeed = .80f;
		} else if (v == speedView.getButton090()) {
			autoToggleMaxSpeed(.90f);
			targetSpeed = .90f;
		} else if (v == speedView.getButton110()) {
			autoToggleMaxSpeed(1.1f);
			targetSpeed = 1.1f;
		} else if (v == speedView.getButton120()) {
			autoToggleMaxSpeed(1.2f);
			targetSpeed = 1.2f;
		} else if (v == speedView.getButton130()) {
			autoToggleMaxSpeed(1.3f);
			targetSpeed = 1.3f;
		} else if (v == speedView.getButton140()) {
			autoToggleMaxSpeed(1.4f);
			targetSpeed = 1.4f;
		} else if (v == speedView.getButton150()) {
			autoToggleMaxSpeed(1.5f);
			targetSpeed = 1.5f;
		} else if (v == speedView.getButton175()) {
			autoToggleMaxSpeed(1.75f);
			targetSpeed = 1.75f;
		} else if (v == speedView.getButton200()) {
			autoToggleMaxSpeed(2f);
			targetSpeed = 2f;
		} else if (v == speedView.getChangeMaxSpeed()) {
			languageToggleMaxSpeed();
		} else if (v == speedView.getIncrementRow()) {
			final EditText editText = new EditText(this);
			editText.setSingleLine();
			editText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			Dialog dialogData = DialogUtils2.createViewDialog(speedView.getContext(), getString(R.string.CHOOSE_INCREMENT), editText,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialoginterface, int i) {
							try {
								Float increment = Float.parseFloat(editText.getText().toString());
								// Accepted increments run from 0.01 to 1 inclusive. Any value
								// outside that range, or text that is not a number, only shows a
								// toast and keeps the old increment.
								if (increment > 1f || increment < .01f) {
									DialogUtils2.postToast(R.string.INCREMENT_ERROR, editText.getContext());
								} else {
									Options.playbackSpeedIncrement = increment;
									// The increment row's label is rebuilt from the new value in
									// link style, then the settings are saved synchronously.
									speedView.getIncrementRow().setText(
											Html.fromHtml("<a href>" + getString(R.string.INCREMENT) + " = "
													+ Options.playbackSpeedIncrement + "</a>"));
									OptionsStore.saveSettings(PlaybackSpeedOptions.this);
								}
							} catch (NumberFormatException e) {
								DialogUtils2.postToast(R.string.INCREMENT_ERROR, editText.getContext());
							}
						}
					});
			DialogUtils.showDialog(dialogData);
		}
		if (targetSpeed != -1F) {
			applySpeed(this, targetSpeed);
		}
	}

	private static float roundSpeed(float targetSpeed) {
		// new BigDecimal(float) holds the exact binary value, which is then rounded half up to two
		// decimals: a float sum that lands just below 1.05 becomes 1.05.
		return new BigDecimal(targetSpeed).setScale(2, RoundingMode.HALF_UP).floatValue();
	}

	/**
	 * When we hold for the long click, this is the method that's called in the handler later on.
	 */
	class ClickRepeater implements Runnable {
		/**
		 * Runs while a hold flag is set, performing one step and posting a fresh repeater every
		 * repeatDelayMs. Once onTouch clears the flag, the next run does nothing and the chain
		 * ends. Faster is checked first if both flags are set.
		 */
		public void run() {
			if (fasterHeld) {
				stepFaster();
				handler.postDelayed(new ClickRepeater(), repeatDelayMs);
			} else if (slowerHeld) {
				stepSlower();
				handler.postDelayed(new ClickRepeater(), repeatDelayMs);
			}
		}
	}

	public boolean onLongClick(View v) {
		if (v == speedView.getButtonFaster()) {
			fasterHeld = true;
			// The first step is posted at once rather than after the delay.
			handler.post(new ClickRepeater());
		} else if (v == speedView.getButtonSlower()) {
			slowerHeld = true;
			handler.post(new ClickRepeater());
		}
		return false;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (v == speedView.getButtonFaster()) {
			// Release or cancel clears the hold flag; the repeater already posted then finds it
			// cleared and posts no more.
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				if (fasterHeld) {
					fasterHeld = false;
				}
			}
		} else if (v == speedView.getButtonSlower()) {
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				if (slowerHeld) {
					slowerHeld = false;
				}
			}
		}
		// Returning false leaves the button's normal touch handling, including click and long
		// click detection, in place.
		return false;
	}

	private void initMaxSpeedLabel() {
		// The label names the other choice: with a maximum above 2.5 it offers 2.5, otherwise 6.0.
		if (Options.playbackMaxSpeed > 2.5f) {
			speedView.getChangeMaxSpeed().setText("2.5 <<");
		} else {
			speedView.getChangeMaxSpeed().setText(">> 6.0");
		}
	}

	private void toggleMaxSpeed() {
		// Any maximum above 2.5 becomes 2.5, anything else becomes 6.0, and the label is flipped
		// to match.
		if (Options.playbackMaxSpeed > 2.5f) {
			Options.playbackMaxSpeed = 2.5f;
			speedView.getChangeMaxSpeed().setText(">> 6.0");
		} else {
			Options.playbackMaxSpeed = 6.0f;
			speedView.getChangeMaxSpeed().setText("2.5 <<");
		}
	}

	private void warnResourceHungry() {
		if (Options.playbackMaxSpeed > 3f) {
			DialogUtils2.postToast(R.string.RESOURCE_HUNGRY, this);
		}
	}

	public void stepSlower() {
		// Goes through performClick so a held step follows the same path as a tap, including
		// rounding and clamping.
		speedView.getButtonSlower().performClick();
	}

	public void stepFaster() {
		speedView.getButtonFaster().performClick();
	}

	/**
	 * Created when the activity is constructed, so it posts to that thread's looper.
	 */
	private Handler	handler			= new Handler();
	private boolean	fasterHeld		= false;
	private boolean	slowerHeld		= false;
	/**
	 * Delay in milliseconds between repeated steps while a button is held.
	 */
	private int		repeatDelayMs	= 300;
}
