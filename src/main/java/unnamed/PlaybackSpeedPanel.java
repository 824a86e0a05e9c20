/*
 * Builds a scrollable panel of playback-speed controls. It holds an advanced-mode check box, a
 * label and seek bar for the current speed, an increment link with a max-speed button, a
 * Slower/Normal/Faster row, three rows of fixed preset buttons and a pitch-correction check box.
 * The constructor creates every widget in initViews and only then arranges them in buildLayout and
 * getSpeedControl, which add the fields to parents. The panel has no speed logic of its own:
 * callers get widgets through the getters to attach listeners and set texts, and switch them on or
 * off with setPlaySpeedEnabled.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gardatro.Strings;
import com.gardatro.components.options.Options;
import com.astroplayerdarfm.R;

public class PlaybackSpeedPanel extends LinearLayout{

	private Context context;

	private CheckBox experimentalModeCheckBox;
	private CheckBox usePitchCorrectionCheckBox;

	// speed

	/**
	 * Indicates the player current speed
	 */
	private TextView textSpeed;
	/**
	 * Indicates the player current speed by means of a seek bar
	 */
	private SeekBar seekPlaySpeed;

	private Button buttonSlower;
	private Button buttonNormal;
	private Button buttonFaster;

	// buttons
	private Button button080;
	private Button button090;

	private Button button110;
	private Button button120;
	private Button button130;
	private Button button140;

	private Button button150;
	private Button button175;
	private Button button200;

	private Button changeMaxSpeed;

	/**
	 * Created with empty text in initViews; callers fill it through getMaxSpeed.
	 */
	private TextView maxSpeed;
	/**
	 * Assigned in getSpeedControl rather than initViews, and its text is fixed at build time from
	 * Options.playbackSpeedIncrement.
	 */
	private TextView incrementRow;

	public TextView getMaxSpeed() {
		return maxSpeed;
	}


	public PlaybackSpeedPanel(Context context) {
		super(context);
		this.context = context;
		// initViews must run first, because buildLayout adds the fields to parents and reads their
		// layout params, which would fail on null fields.
		initViews();
		buildLayout();
	}


	/**
	 * Stacks the rows in one RelativeLayout, each placed BELOW the previous one by id: label,
	 * current speed, seek bar, step and max-speed labels, increment row, spacer, base buttons,
	 * then the low, mid and high preset rows. Each child is added before its params are cast,
	 * because addView turns the params into the parent's own LayoutParams type.
	 */
	private ViewGroup getSpeedControl() {
		RelativeLayout speedControlLayout = ViewFactory.createRelativeLayout(context);

		// PLAYBACK_SPEED label
		LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lParam.topMargin = 6;
		// The label gets a trailing colon and space, and textSpeed is placed RIGHT_OF it so the
		// two read as one line.
		TextView tv = ViewFactory.createTextViewWithText(context, context.getString(R.string.PLAYBACK_SPEED) + ": ");
		tv.setLayoutParams(lParam);

		speedControlLayout.addView(tv);

		// PLAYBACK_SPEED currentSpeed
		speedControlLayout.addView(textSpeed);
		((RelativeLayout.LayoutParams)textSpeed.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, tv.getId());


		// Seek bar
		speedControlLayout.addView(seekPlaySpeed);
		RelativeLayout.LayoutParams speedSeekBarParams = (RelativeLayout.LayoutParams)(seekPlaySpeed.getLayoutParams());
		speedSeekBarParams.addRule(RelativeLayout.BELOW, tv.getId());
		// The width is widened on the params object the view already holds, so no further
		// setLayoutParams call is needed before the first layout pass.
		speedSeekBarParams.width = LayoutParams.FILL_PARENT;

		// Shows the seek bar step value once, at build time; it does not follow later changes.
		tv = ViewFactory.createTextViewWithText(context, String.valueOf(PlaybackSettings.getSpeedStep()));
		speedControlLayout.addView(tv);
		((RelativeLayout.LayoutParams)tv.getLayoutParams()).addRule(RelativeLayout.BELOW, seekPlaySpeed.getId());

		// max speed
		speedControlLayout.addView(maxSpeed);
		RelativeLayout.LayoutParams maxSpeedParams = (RelativeLayout.LayoutParams)(maxSpeed.getLayoutParams());
		maxSpeedParams.addRule(RelativeLayout.BELOW, seekPlaySpeed.getId());
		// Aligning with the seek bar's right edge puts the max-speed label opposite the step label
		// on the same line under the bar.
		maxSpeedParams.addRule(RelativeLayout.ALIGN_RIGHT, seekPlaySpeed.getId());

		// increment row
		LinearLayout layout = ViewFactory.createLinearLayout(context);
		// The anchor tag gives the increment text link styling. The value is read from
		// Options.playbackSpeedIncrement only here, so after a change the caller has to reset the
		// text through getIncrementRow.
		incrementRow = ViewFactory.createTextViewWithSpanned(context, Html.fromHtml("<a href>" + context.getString(R.string.INCREMENT) + " = " + Options.playbackSpeedIncrement + "</a>"));
		incrementRow.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
		incrementRow.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(incrementRow);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)incrementRow.getLayoutParams();
		linearParams .width = LayoutParams.FILL_PARENT;
		// Weights 0.33 and 0.66 split this row between the increment text and the max-speed
		// button.
		linearParams .weight = 0.33f;

		layout.addView(changeMaxSpeed);
		linearParams = (LinearLayout.LayoutParams)changeMaxSpeed.getLayoutParams();
		linearParams .width = LayoutParams.FILL_PARENT;
		linearParams .weight = 0.66f;

		speedControlLayout.addView(layout);
		RelativeLayout.LayoutParams menuLayoutParams = (RelativeLayout.LayoutParams)(layout.getLayoutParams());
		// Placed below maxSpeed, so it sits under both the step label and the max-speed label.
		menuLayoutParams.addRule(RelativeLayout.BELOW, maxSpeed.getId());
		menuLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, seekPlaySpeed.getId());
		menuLayoutParams.width = LayoutParams.FILL_PARENT;
		menuLayoutParams.topMargin = 5;
		// end - 1st row

		// spacer row
		LinearLayout spacerRow = ViewFactory.createLinearLayout(context);
		tv = ViewFactory.createTextViewWithText(context, " ");
		spacerRow.addView(tv);
		linearParams = (LinearLayout.LayoutParams)tv.getLayoutParams();
		linearParams .width = LayoutParams.FILL_PARENT;

		speedControlLayout.addView(spacerRow);
		menuLayoutParams = (RelativeLayout.LayoutParams)(spacerRow.getLayoutParams());
		menuLayoutParams.addRule(RelativeLayout.BELOW, layout.getId());
		menuLayoutParams.width = LayoutParams.FILL_PARENT;
		// LayoutParams sizes are raw pixels, so the spacer is 11 pixels tall; the single-space
		// text only keeps the row from being empty.
		menuLayoutParams.height = 11;
		// end - spacer row

		// base row
		// [     Slower     ] [     Normal     ] [     Faster     ]
		LinearLayout baseSpeedButtonRow = ViewFactory.createLinearLayout(context);
		baseSpeedButtonRow.addView(buttonSlower);
		linearParams = (LinearLayout.LayoutParams)buttonSlower.getLayoutParams();
		linearParams .width = LayoutParams.FILL_PARENT;
		linearParams .weight = 0.33f;
		baseSpeedButtonRow.addView(buttonNormal);
		linearParams = (LinearLayout.LayoutParams)buttonNormal.getLayoutParams();
		linearParams .width = LayoutParams.FILL_PARENT;
		linearParams .weight = 0.33f;
		baseSpeedButtonRow.addView(buttonFaster);
		linearParams = (LinearLayout.LayoutParams)buttonFaster.getLayoutParams();
		linearParams .width = LayoutParams.FILL_PARENT;
		linearParams .weight = 0.33f;

		speedControlLayout.addView(baseSpeedButtonRow);
		menuLayoutParams = (RelativeLayout.LayoutParams)(baseSpeedButtonRow.getLayoutParams());
		menuLayoutParams.addRule(RelativeLayout.BELOW, spacerRow.getId());
		menuLayoutParams.width = LayoutParams.FILL_PARENT;
		// end - base row buttons

		// -------------------
		// below slower buttons
		LinearLayout lowRow = ViewFactory.createLinearLayout(context);
		lowRow.addView(button080);
		linearParams = (LinearLayout.LayoutParams)button080.getLayoutParams();
		linearParams .width = LayoutParams.FILL_PARENT;
		linearParams .weight = 0.33f;

		lowRow.addView(button090);
		linearParams = (LinearLayout.LayoutParams)button090.getLayoutParams();
		linearParams .width = LayoutParams.FILL_PARENT;
		linearParams .weight = 0.33f;

		lowRow.addView(button110);
		linearParams = (LinearLayout.LayoutParams)button110.getLayoutParams();
		linearParams .width = LayoutParams.FILL_PARENT;
		linearParams .weight = 0.33f;

		speedControlLayout.addView(lowRow);
		menuLayoutParams = (RelativeLayout.LayoutParams)(lowRow.getLayoutParams());
		menuLayoutParams.addRule(RelativeLayout.BELOW, baseSpeedButtonRow.getId());
		menuLayoutParams.width = LayoutParams.FILL_PARENT;
		// -------------------
		// end - below slower buttons

		// --------------------
		// below normal buttons
		LinearLayout midRow = ViewFactory.createLinearLayout(context);
		midRow.addView(button120);
		linearParams = (LinearLayout.LayoutParams)button120.getLayoutParams();
		linearParams .width = LayoutParams.FILL_PARENT;
		linearParams .weight = 0.33f;

		midRow.addView(button130);
		linearParams = (LinearLayout.LayoutParams)button130.getLayoutParams();
		linearParams .width = LayoutParams.FILL_PARENT;
		linearParams .weight = 0.33f;

		midRow.addView(button140);
		linearParams = (LinearLayout.LayoutParams)button140.getLayoutParams();
		linearParams .width = LayoutParams.FILL_PARENT;
		linearParams .weight = 0.33f;

		speedControlLayout.addView(midRow);
		menuLayoutParams = (RelativeLayout.LayoutParams)(midRow.getLayoutParams());
		menuLayoutParams.addRule(RelativeLayout.BELOW, lowRow.getId());
		menuLayoutParams.width = LayoutParams.FILL_PARENT;
		// --------------------
		// end - below normal buttons

		//
		// below faster buttons
		LinearLayout highRow = ViewFactory.createLinearLayout(context);
		highRow.addView(button150);
		linearParams = (LinearLayout.LayoutParams)button150.getLayoutParams();
		linearParams .width = LayoutParams.FILL_PARENT;
		linearParams .weight = 0.33f;

		highRow.addView(button175);
		linearParams = (LinearLayout.LayoutParams)button175.getLayoutParams();
		linearParams .width = LayoutParams.FILL_PARENT;
		linearParams .weight = 0.33f;

		highRow.addView(button200);
		linearParams = (LinearLayout.LayoutParams)button200.getLayoutParams();
		linearParams .width = LayoutParams.FILL_PARENT;
		linearParams .weight = 0.33f;

		speedControlLayout.addView(highRow);
		menuLayoutParams = (RelativeLayout.LayoutParams)(highRow.getLayoutParams());
		menuLayoutParams.addRule(RelativeLayout.BELOW, midRow.getId());
		menuLayoutParams.width = LayoutParams.FILL_PARENT;
		// end - below faster buttons

		return speedControlLayout;
	}

	/**
	 * Creates every widget with ViewFactory. The preset buttons get literal labels, while
	 * changeMaxSpeed and maxSpeed start empty for callers to fill.
	 */
	private void initViews() {
		experimentalModeCheckBox = ViewFactory.createCheckBoxFromRes(context, R.string.ACTIVATE_ADVANCED_PLAYER_MODE);
		usePitchCorrectionCheckBox = ViewFactory.createCheckBoxWithText(context, Strings.getResource(context.getString(R.string.PLAYBACK_SPEED_USE_PITCH_CORRECTION)));

		textSpeed = ViewFactory.createTextView(context);
		seekPlaySpeed = ViewFactory.createSeekBar(context);

		buttonSlower = ViewFactory.createButtonFromRes(R.string.PLAYBACK_SPEED_SLOWER, context);
		buttonNormal = ViewFactory.createButtonFromRes(R.string.PLAYBACK_SPEED_NORMAL, context);
		buttonFaster = ViewFactory.createButtonFromRes(R.string.PLAYBACK_SPEED_FASTER, context);
		button080 = ViewFactory.createButtonWithText("0.80x", context);
		button090 = ViewFactory.createButtonWithText("0.90x", context);
		button110 = ViewFactory.createButtonWithText("1.10x", context);
		button120 = ViewFactory.createButtonWithText("1.20x", context);
		button130 = ViewFactory.createButtonWithText("1.30x", context);
		button140 = ViewFactory.createButtonWithText("1.40x", context);
		button150 = ViewFactory.createButtonWithText("1.50x", context);
		button175 = ViewFactory.createButtonWithText("1.75x", context);
		button200 = ViewFactory.createButtonWithText("2.00x", context);

		changeMaxSpeed = ViewFactory.createButtonWithText("", context);
		maxSpeed = ViewFactory.createTextViewWithText(context, "");
	}

	/**
	 * Builds the components layout
	 */
	private void buildLayout(){
		// A vertical column (advanced-mode row, speed controls, pitch-correction box) is wrapped
		// in a ScrollView so the panel can scroll when it is taller than its space.
		LinearLayout dialogSpeedLayout = new LinearLayout(context);
		LayoutParams rootLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 
		dialogSpeedLayout.setLayoutParams(rootLP);
		dialogSpeedLayout.setOrientation(LinearLayout.VERTICAL);

		ScrollView speedScrollView = new ScrollView(context);
		// rootLP is the same object already set on dialogSpeedLayout, so this FILL_PARENT width
		// applies to both views, not only to the scroll view.
		rootLP.width = LayoutParams.FILL_PARENT;
		speedScrollView.setLayoutParams(rootLP);

		RelativeLayout layoutCheckBox = new RelativeLayout(context);
		layoutCheckBox.addView(experimentalModeCheckBox);
		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)experimentalModeCheckBox.getLayoutParams();
		relativeParams.addRule(RelativeLayout.ALIGN_LEFT);
		relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// ALIGN_PARENT_RIGHT puts the box at the right edge of its row, centred vertically.
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		dialogSpeedLayout.addView(layoutCheckBox);

		// INVISIBLE rather than GONE, so the row keeps its space and the controls below do not
		// shift.
		if (AppConfig.isDarVersion())
			layoutCheckBox.setVisibility(View.INVISIBLE);

		dialogSpeedLayout.addView(getSpeedControl());

		dialogSpeedLayout.addView(usePitchCorrectionCheckBox);

		speedScrollView.addView(dialogSpeedLayout);
		addView(speedScrollView);
	}

	public SeekBar getSeekPlaySpeed() {
		return seekPlaySpeed;
	}

	/**
	 * Enables or disables every speed control at once. The seek bar goes through
	 * setSeekPlaySpeedEnabled so that it also depends on the advanced-mode box, and the
	 * advanced-mode box itself is left unchanged.
	 */
	public void setPlaySpeedEnabled(boolean enabled){
		buttonSlower.setEnabled(enabled);
		buttonNormal.setEnabled(enabled);
		buttonFaster.setEnabled(enabled);
		button080.setEnabled(enabled);
		button090.setEnabled(enabled);
		button110.setEnabled(enabled);
		button120.setEnabled(enabled);
		button130.setEnabled(enabled);
		button140.setEnabled(enabled);
		button150.setEnabled(enabled);
		button175.setEnabled(enabled);
		button200.setEnabled(enabled);
		usePitchCorrectionCheckBox.setEnabled(enabled);
		changeMaxSpeed.setEnabled(enabled);
		incrementRow.setEnabled(enabled);

		setSeekPlaySpeedEnabled(enabled);
	}

	public void setSeekPlaySpeedEnabled(boolean enabled) {
		// Combines the request with the box state, so the bar is enabled only when both are true:
		// enabled=true with the box unchecked gives false. The result is worked out only when this
		// method is called, so checking or unchecking the box alone does not update the bar.
		enabled = experimentalModeCheckBox.isChecked() & enabled;
		seekPlaySpeed.setEnabled(enabled);
		// Focusability follows the enabled state, so a disabled bar cannot be reached by key
		// navigation.
		seekPlaySpeed.setFocusable(enabled);
	}

	public TextView getTextSpeed() {
		return textSpeed;
	}

	public CheckBox getUsePitchCorrectionCheckBox() {
		return usePitchCorrectionCheckBox;
	}

	public CheckBox getExperimentalModeCheckBox() {
		return experimentalModeCheckBox;
	}

	public TextView getIncrementRow() {
		return incrementRow;
	}

	public Button getButtonSlower() {
		return buttonSlower;
	}

	public Button getButtonNormal() {
		return buttonNormal;
	}

	public Button getButtonFaster() {
		return buttonFaster;
	}

	public Button getButton080() {
		return button080;
	}

	public Button getButton090() {
		return button090;
	}

	public Button getButton110() {
		return button110;
	}

	public Button getButton120() {
		return button120;
	}

	public Button getButton130() {
		return button130;
	}

	public Button getButton140() {
		return button140;
	}

	public Button getButton150() {
		return button150;
	}

	public Button getButton175() {
		return button175;
	}

	public Button getButton200() {
		return button200;
	}

	public Button getChangeMaxSpeed() {
		return changeMaxSpeed;
	}

}
