/*
 * Builds a scrollable column with a preamp slider and one slider per band between "low" and "high"
 * labels, plus a bottom row holding a single checkbox. Every slider runs from 0 to 100 and is
 * filled from the given levels during construction, and getValues reads them back in band order.
 * The number of sliders is fixed by EqualizerSettings.getBandCount when the view is built. If that
 * count changes later, setValues leaves the bands untouched and getValues reads by the new count.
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

public class ExperimentalEqualizerView extends EqualizerView 
{
	public ExperimentalEqualizerView(Context context, int preampLevel, int[] values, boolean mode1)
	{
		super(context);

		equalizerModeName = "Experimental equalizer.";
		
		buildLayout(context, preampLevel, values, mode1);
	}

	@Override
	public void setValues(int preampLevel, int[] values)
	{
		if (preampSlider != null)
			preampSlider.setProgress(preampLevel);

		// Bands are updated only while the slider count still equals the current band count, and
		// values must hold at least that many entries.
		if (bandSliders != null)
			if (bandSliders.length == EqualizerSettings.getBandCount())
				for (int i = 0; i < EqualizerSettings.getBandCount(); i++)
					bandSliders[i].setProgress(values[i]);
	}

	private void buildLayout(Context context, int preampLevel, int[] values, boolean mode1)
	{
		LinearLayout outerLayout = ViewFactory.createLinearLayout(context);
		outerLayout.setOrientation(LinearLayout.VERTICAL);

		ScrollView scrollView = ViewFactory.createScrollView(context);
		LinearLayout equalizerViewNestedLayout = new LinearLayout(context);
		equalizerViewNestedLayout.setOrientation(LinearLayout.VERTICAL);
		
		RelativeLayout buttonLayout = ViewFactory.createRelativeLayout(context);

		preampSlider = new SensitivitySeekBar(context);
		ViewFactory.assignUniqueId(preampSlider);
		preampSlider.setMax(100);

		LinearLayout bandsViewLayout = ViewFactory.createLinearLayout(context);
		bandsViewLayout.setOrientation(LinearLayout.VERTICAL);
		bandSliders = new SensitivitySeekBar[EqualizerSettings.getBandCount()];

		for (int i = 0; i < EqualizerSettings.getBandCount(); i++)
		{
			// Each band slider gets equal weight and 5-pixel margins above and below, so the
			// sliders share the column evenly.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1.0f;
			layoutParams.setMargins(0, 5, 0, 5);

			bandSliders[i] = new SensitivitySeekBar(context);
			bandSliders[i].setLayoutParams(layoutParams);
			ViewFactory.assignUniqueId(bandSliders[i]);
			bandSliders[i].setMax(100);
			bandsViewLayout.addView(bandSliders[i]);
		}

		// This call comes after every slider exists, because setValues writes straight into them.
		setValues(preampLevel, values);

		LinearLayout layout = ViewFactory.createLinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView label1 = new TextView(context); 
		label1.setTextAppearance(context, android.R.style.TextAppearance_Large); 
		label1.setText(R.string.PREAMP);
		ViewFactory.assignUniqueId(label1);
		equalizerViewNestedLayout.addView(label1);
		equalizerViewNestedLayout.addView(preampSlider);

		TextView label2 = new TextView(context); 
		label2.setTextAppearance(context, android.R.style.TextAppearance_Large);
		label2.setText(R.string.LOW_PM); 
		ViewFactory.assignUniqueId(label2);
		equalizerViewNestedLayout.addView(label2);
		equalizerViewNestedLayout.addView(bandsViewLayout);

		TextView label3 = new TextView(context); 
		label3.setTextAppearance(context, android.R.style.TextAppearance_Large);
		label3.setText(R.string.HIGH_PM);
		ViewFactory.assignUniqueId(label3);
		equalizerViewNestedLayout.addView(label3);
		ThemeResources resources = ThemeResources.from(context);

		firstCheckBox = ViewFactory.createCheckBox(context);
		firstCheckBox.setButtonDrawable(resources.firstCheckBoxDrawable);
		firstCheckBox.setChecked(mode1);
		// The checkbox is 150 units square, multiplied by the screen scale factor; a factor of 2
		// gives 300 by 300 pixels.
		RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams((int) (150f * ScreenMetrics.getScaleFactor(getContext())), (int) (150f * ScreenMetrics.getScaleFactor(getContext())));
		checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		buttonLayout.addView(firstCheckBox, checkBoxParams);

		scrollView.addView(equalizerViewNestedLayout, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		outerLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		outerLayout.addView(scrollView);
		// The height is the display height minus 200 scaled units, which leaves room for the
		// button row at the bottom; for example, 1920 pixels with a factor of 1.5 gives 1620.
		// These params replace the ones set just above.
		outerLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ActivityNavigator.getDisplayMetrics(context).heightPixels - (int) (200f * ScreenMetrics.getScaleFactor(getContext())), Gravity.TOP));

		addView(outerLayout);

		// BOTTOM gravity pins the button row to the frame's lower edge. It is added after
		// outerLayout, so it is drawn above it where the two overlap.
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		buttonLayout.setLayoutParams(frameParams);
		
		addView(buttonLayout);
	}

	@Override
	public int[] getValues()
	{
		// The length comes from the current band count, which must still match bandSliders.
		int[] values = new int[EqualizerSettings.getBandCount()];

		for (int i = 0; i < EqualizerSettings.getBandCount(); i++) values[i] = bandSliders[i].getProgress();

		return values;
	}
}
