/*
 * Base frame for the equalizer screens. Subclasses create preampSlider, bandSliders and the
 * checkboxes, and convert slider progress to and from level arrays through setValues and
 * getValues. getPreamp reads preampSlider directly, so it needs a subclass to have created that
 * slider first.
 */
package unnamed;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.FrameLayout;

public abstract class EqualizerView extends FrameLayout
{
	protected String equalizerModeName;

	public EqualizerView(Context context)
	{
		super(context);
	}

	public String getEqualizerModeName() { return equalizerModeName; }

	public int getPreamp() { return preampSlider.getProgress(); }

	public abstract void setValues(int preampLevel, int[] values);

	public abstract int[] getValues();

	public SensitivitySeekBar preampSlider;

	public SensitivitySeekBar[] bandSliders;

	public CheckBox firstCheckBox;
	public CheckBox secondCheckBox;
	public CheckBox thirdCheckBox;
}
