/*
 * Builds a scrollable list with a preamp row followed by one row per band. Each row is a centered
 * frequency label above a slider flanked by -15 dB and 15 dB labels. Three checkboxes are pinned
 * to the bottom, left, center and right. The constructor creates the layouts and the slider array,
 * then buildBands fills them, and only then does setValues load the levels. Every slider runs from
 * 0 to 100, and getValues returns the band progress in order.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.astroplayerdarfm.R;

public class StandardEqualizerView extends EqualizerView
{
	private LinearLayout outerLayout;
	private LinearLayout bandsLayout;
	private ScrollView scrollView;
	private RelativeLayout buttonLayout;
	
	/**
	 * These labels are fixed text; the sliders underneath still run from 0 to 100.
	 */
	private static String lowerLimitLabel = "-15 dB";
	private static String upperLimitLabel = " 15 dB";

	public StandardEqualizerView(Context context, int preampLevel, int[] values, boolean mode1, boolean mode2, boolean mode3)
	{
		super(context);

		equalizerModeName = "Standard equalizer.";
		
		outerLayout = ViewFactory.createLinearLayout(context);
		outerLayout.setOrientation(LinearLayout.VERTICAL);

		scrollView = ViewFactory.createScrollView(context);
		
		bandsLayout = ViewFactory.createLinearLayout(context);
		bandsLayout.setOrientation(LinearLayout.VERTICAL);
		
		buttonLayout = ViewFactory.createRelativeLayout(context);

		// The array must exist before buildBands, which stores each new slider into it.
		bandSliders = new SensitivitySeekBar[EqualizerSettings.getBandCount()];

		buildBands(context, mode1, mode2, mode3);

		// The levels are applied only after buildBands has created every slider.
		setValues(preampLevel, values);
	}

	@Override
	public void setValues(int preampLevel, int[] values)
	{
		if (preampSlider != null)
			preampSlider.setProgress(preampLevel);

		// values must hold at least getBandCount entries, and the count must not exceed the number
		// of sliders built.
		if (bandSliders != null)
			for (int i = 0; i < EqualizerSettings.getBandCount(); i++)
				bandSliders[i].setProgress(values[i]);
	}

	private void buildBands(Context context, boolean mode1, boolean mode2, boolean mode3)
	{
		final int bandCount = EqualizerSettings.getBandCount();
		// The labels always come from the six-band table; with the non-experimental count of 5,
		// the rows read 60 Hz through 3 600 Hz.
		String[] labels = EqualizerSettings.sixBandLabels;

		// The preamp row is added first, so it sits at the top of the list.
		buildPreampRow(context); // adds preamp slider and labels
		
		for (int i = 0; i < bandCount; i++)
		{
			TextView label = new TextView(context);
			label.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			label.setGravity(Gravity.CENTER_HORIZONTAL);
			label.setText(labels[i]);
			
			bandsLayout.addView(label);
			
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView lowerLimit = new TextView(context);
			lowerLimit.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			lowerLimit.setText(lowerLimitLabel);

			TextView upperLimit = new TextView(context);
			upperLimit.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			upperLimit.setText(upperLimitLabel);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Weight 1 lets the slider take all the row width left between the two limit labels.
			layoutParams.weight = 1.0f;
			
			bandSliders[i] = new SensitivitySeekBar(context);
			bandSliders[i].setLayoutParams(layoutParams);
			bandSliders[i].setMax(100);
			
			layout.addView(lowerLimit);
			layout.addView(bandSliders[i]);
			layout.addView(upperLimit);
			
			bandsLayout.addView(layout);
		}

		// bandsLayout sits inside the ScrollView, so rows that do not fit on screen can be
		// scrolled.
		scrollView.addView(bandsLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		outerLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		outerLayout.addView(scrollView);
		
		// These FrameLayout params replace the ones set above; TOP gravity keeps the list at the
		// top while the button row takes the bottom.
		LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
		
		outerLayout.setLayoutParams(layoutParams);

		addView(outerLayout);
		
		ThemeResources resources = ThemeResources.from(context);

		firstCheckBox = ViewFactory.createCheckBox(context);
		firstCheckBox.setButtonDrawable(resources.firstCheckBoxDrawable);
		firstCheckBox.setChecked(mode1);
		// Each checkbox is 150 scaled units square. The first is centered, the second is aligned
		// right and the third is aligned left.
		RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams((int) (150f * ScreenMetrics.getScaleFactor(getContext())), (int) (150f * ScreenMetrics.getScaleFactor(getContext())));
		checkBoxParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonLayout.addView(firstCheckBox, checkBoxParams);

		secondCheckBox = ViewFactory.createCheckBox(context);
		secondCheckBox.setButtonDrawable(resources.secondCheckBoxDrawable);
		secondCheckBox.setChecked(mode2);
		RelativeLayout.LayoutParams checkBoxParams2 = new RelativeLayout.LayoutParams((int) (150f * ScreenMetrics.getScaleFactor(getContext())), (int) (150f * ScreenMetrics.getScaleFactor(getContext())));
		checkBoxParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		buttonLayout.addView(secondCheckBox, checkBoxParams2);

		thirdCheckBox = ViewFactory.createCheckBox(context);
		thirdCheckBox.setButtonDrawable(resources.thirdCheckBoxDrawable);
		thirdCheckBox.setChecked(mode3);
		RelativeLayout.LayoutParams checkBoxParams3 = new RelativeLayout.LayoutParams((int) (150f * ScreenMetrics.getScaleFactor(getContext())), (int) (150f * ScreenMetrics.getScaleFactor(getContext())));
		checkBoxParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		buttonLayout.addView(thirdCheckBox, checkBoxParams3);

		// The button row is added after outerLayout, so it is drawn over the list where the two
		// overlap at the bottom.
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		buttonLayout.setLayoutParams(frameParams);
		
		addView(buttonLayout);
	}

	private void buildPreampRow(Context context)
	{
		// build preamp row
		TextView label = new TextView(context);
		label.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		label.setGravity(Gravity.CENTER_HORIZONTAL);
		label.setText(R.string.PREAMP);
		
		bandsLayout.addView(label);
		
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		TextView lowerLimit = new TextView(context);
		lowerLimit.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		lowerLimit.setText(lowerLimitLabel);

		TextView upperLimit = new TextView(context);
		upperLimit.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		upperLimit.setText(upperLimitLabel);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The 20-pixel bottom margin separates the preamp row from the first band label.
		layoutParams.bottomMargin = 20;

		layoutParams.weight = 1.0f;

		preampSlider = new SensitivitySeekBar(context);
		preampSlider.setLayoutParams(layoutParams);
		preampSlider.setMax(100);

		// add preamp slider
		layout.addView(lowerLimit);
		layout.addView(preampSlider);
		layout.addView(upperLimit);

		bandsLayout.addView(layout);
	}

	@Override
	public int[] getValues()
	{
		// The band count is read again here and must still match the number of sliders built.
		int[] values = new int[EqualizerSettings.getBandCount()];

		for (int i = 0; i < EqualizerSettings.getBandCount(); i++) values[i] = bandSliders[i].getProgress();

		return values;
	}
}
