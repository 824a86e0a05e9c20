/*
 * Builds the standard equalizer screen: a scrollable column with a dB label row, a preamp slider
 * and one slider per band, and below it three image checkboxes pinned to the bottom. The
 * constructor creates the containers and allocates bandSliders from
 * EqualizerSettings.getBandCount(). It then lets buildControls fill them and pushes the initial
 * levels through setValues. setValues and getValues both read the same slider array by index, from
 * 0 up to getBandCount(), and every slider runs from 0 to 100.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.astroplayerdarfm.R;

public class EqualizerView2 extends EqualizerView {
	private ScrollView scrollView;
	private LinearLayout bandsLayout;
	private LinearLayout container;
	private int labelWidth = 100;
	private RelativeLayout checkboxLayout;

	public EqualizerView2(Context context, int preampLevel, int[] bandLevels, boolean checked1, boolean checked2, boolean checked3) {
		super(context);
		equalizerModeName = "Standard equalizer.";
		
		container = ViewFactory.createLinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		
		scrollView = ViewFactory.createScrollView(context);
		bandsLayout = ViewFactory.createLinearLayout(context);
		bandsLayout.setOrientation(LinearLayout.VERTICAL);
		
		checkboxLayout = ViewFactory.createRelativeLayout(context);
		// The array must exist before buildControls, because its loop stores each new slider into
		// it by index.
		bandSliders = new SensitivitySeekBar[EqualizerSettings
				.getBandCount()];
		buildControls(context, checked1, checked2, checked3);

		setValues(preampLevel, bandLevels);
	}

	/**
	 * Sets displayed equalizer level values.
	 */
	@Override
	public void setValues(int preampLevel, int[] bandLevels) {
		if (preampSlider != null) {
			preampSlider.setProgress(preampLevel);
		}
		if (bandSliders != null) {
			// bandLevels must hold at least getBandCount() values, since entry i goes to band
			// slider i; the preamp level arrives separately and is never taken from this array.
			for (int i = 0; i < EqualizerSettings.getBandCount(); i++) {
				bandSliders[i].setProgress(bandLevels[i]);
			}
		}
	}

	private LinearLayout createLabelRow(Context context) {
		LinearLayout labelRow = ViewFactory.createLinearLayout(context);
		labelRow.setOrientation(LinearLayout.HORIZONTAL);
		TextView minLabel = new TextView(context);
		minLabel.setText("-15 dB");
		// addView has to come before getLayoutParams: the new TextView has no params until the
		// LinearLayout assigns its default ones, which is why the cast below succeeds.
		labelRow.addView(minLabel);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) minLabel.getLayoutParams();
		// Gravity 0x3 is Gravity.LEFT, and weight 1 gives this label the spare width, pushing the
		// +15 dB label to the right end; the left margin equals the band label width, so the text
		// starts where the sliders start.
		layoutParams.gravity = 0x3;
		layoutParams.weight = 1.0F;
		layoutParams.leftMargin = labelWidth;
		
		TextView maxLabel = new TextView(context);
		maxLabel.setPadding(0, 0, 15, 0);
		maxLabel.setText("+15 dB");
		labelRow.addView(maxLabel);
		layoutParams = (LinearLayout.LayoutParams) maxLabel.getLayoutParams();
		layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		// Gravity 0x5 is Gravity.RIGHT.
		layoutParams.gravity = 0x5;
		return labelRow;
	}

	private void buildControls(Context context, boolean isEnable, boolean isBassBoos, boolean isVirt) {
		final int bandCount = EqualizerSettings.getBandCount();
		// Any count other than 10 takes the eighteen-label set, and that array must hold at least
		// bandCount entries or bandLabels[i] below fails.
		String[] bandLabels = EqualizerSettings.tenBandLabels;
		if (bandCount != 10) {
			bandLabels = EqualizerSettings.eighteenBandLabels;
		}
		// Child order in bandsLayout is the on-screen order: the dB label row first, then the
		// preamp row, then one row per band.
		View labelRow = createLabelRow(context);
		bandsLayout.addView(labelRow);
		labelRow.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
				
		
		buildPreampRow(context);

		for (int i = 0; i < bandCount; i++) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);

			// Label for this band
			TextView bandLabelView = new TextView(context);
			// A fixed width of labelWidth gives every band label the same size, so all band
			// sliders start at the same horizontal position.
			bandLabelView.setWidth(labelWidth);
			
			bandLabelView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			bandLabelView.setGravity(Gravity.RIGHT);

			bandLabelView.setPadding(0, 0, 5, 0);
			bandLabelView.setText(bandLabels[i]);

			LinearLayout.LayoutParams seekBarLayoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			seekBarLayoutParams.weight = 1;
			// set margins
			seekBarLayoutParams.setMargins(0, 10, 15, 10);
			bandSliders[i] = new SensitivitySeekBar(context);
			bandSliders[i].setLayoutParams(seekBarLayoutParams);
			bandSliders[i].setMax(100);
			row.addView(bandLabelView);
			row.addView(bandSliders[i]);
			bandsLayout.addView(row);
		}
		
		scrollView.addView(bandsLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    container.addView(scrollView);
		// The height is the display height minus 300 scaled units, which leaves room for the
		// checkbox row; e.g. a 1920-pixel display with scale factor 2 gives 1920 − 600 = 1320
		// pixels.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ActivityNavigator.getDisplayMetrics(context).heightPixels - (int) (300 * ScreenMetrics.getScaleFactor(getContext())), Gravity.TOP);
	    container.setLayoutParams(layoutParams);  
	    addView(container);
	    
		firstCheckBox = ViewFactory.createCheckBox(context);
		firstCheckBox.setButtonDrawable(R.drawable.des_vega_enable_box);
		firstCheckBox.setChecked(isEnable);
		// Each checkbox is a square of 150 scaled units and all three share the same ALIGN_BOTTOM
		// anchor id; the horizontal rules put the first in the centre, the second on the right and
		// the third on the left.
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams((int) (150 * ScreenMetrics.getScaleFactor(getContext())),  (int) (150 * ScreenMetrics.getScaleFactor(getContext())));
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp1.addRule(RelativeLayout.ALIGN_BOTTOM, 11001122);
		checkboxLayout.addView(firstCheckBox, lp1);
	
		secondCheckBox = ViewFactory.createCheckBox(context);
		secondCheckBox.setButtonDrawable(R.drawable.des_vega_bass_boos_box);
		secondCheckBox.setChecked(isBassBoos);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams((int) (150 * ScreenMetrics.getScaleFactor(getContext())),  (int) (150 * ScreenMetrics.getScaleFactor(getContext())));
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp2.addRule(RelativeLayout.ALIGN_BOTTOM, 11001122);
		checkboxLayout.addView(secondCheckBox, lp2);
	
		thirdCheckBox = ViewFactory.createCheckBox(context);
		thirdCheckBox.setButtonDrawable(R.drawable.des_vega_virtualizer_box);
		thirdCheckBox.setChecked(isVirt);
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams((int) (150 * ScreenMetrics.getScaleFactor(getContext())),  (int) (150 * ScreenMetrics.getScaleFactor(getContext())));
		lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp3.addRule(RelativeLayout.ALIGN_BOTTOM, 11001122);
		checkboxLayout.addView(thirdCheckBox, lp3);
		
	    // Gravity.BOTTOM pins the checkbox row to the bottom, while the scroll container is pinned
	    // to the top.
	    layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);  
		checkboxLayout.setLayoutParams(layoutParams);  
		addView(checkboxLayout);
	}

	/**
	 * Creates a seekbar and label for controlling the preamp level.
	 * 
	 * @param context
	 */
	private void buildPreampRow(Context context) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);

		// Label for the preamp row
		TextView bandLabelView = new TextView(context);

		bandLabelView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		bandLabelView.setGravity(Gravity.RIGHT);
		bandLabelView.setPadding(0, 0, 5, 0);
		// A single line keeps the preamp label from wrapping, since unlike the band labels it has
		// no fixed width.
		bandLabelView.setSingleLine(true);
		bandLabelView.setText(R.string.PREAMP);

		LinearLayout.LayoutParams seekBarLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		seekBarLayoutParams.weight = 1;
		// set margins
		seekBarLayoutParams.setMargins(0, 0, 15, 15);
		preampSlider = new SensitivitySeekBar(context);
		preampSlider.setLayoutParams(seekBarLayoutParams);
		preampSlider.setMax(100);
		row.addView(bandLabelView);
		row.addView(preampSlider);
		row.setPadding(0, 10, 0, 30);
		bandsLayout.addView(row);
	}

	@Override
	public int[] getValues() {
		// Only band levels are returned and the preamp value is left out; the length comes from
		// getBandCount(), so the array has the shape setValues expects.
		int[] ret = new int[EqualizerSettings.getBandCount()];
		for (int i = 0; i < EqualizerSettings.getBandCount(); i++) {
			ret[i] = bandSliders[i].getProgress();
		}
		return ret;
	}

}
