/*
 * Builds one tab as a vertical layout holding a caption and, once an icon is set, an icon placed
 * before it. The selected state drives its look: a state-list background and a colour list switch
 * appearance, and setSelected also changes the caption size and applies the selected or unselected
 * width passed to setWidths.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astroplayerdarfm.R;

public class TabView extends LinearLayout
{
    private int position;
    private TextView captionView;
    private ImageView iconView;
    /**
     * Two state sets shared by the background and the caption colours: index 0 matches selected,
     * index 1 matches not selected.
     */
    private int[][] stateColors = new int[][] {new int[] {android.R.attr.state_selected}, new int[] {-android.R.attr.state_selected}};
    private int selectedWidth;
    private int unselectedWidth;
    /**
     * Height before scaling; with a scale factor of 1.5, 60 becomes 90 pixels.
     */
    private int baseHeight = 60;

    public TabView(Context context, int position)
    {
        super(context);
        this.position = position;

        // default orientation for this component
        setOrientation(LinearLayout.VERTICAL);
        setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        setVerticalGravity(Gravity.CENTER_VERTICAL);
        StateListDrawable backgroundSelector = new StateListDrawable();
        backgroundSelector.addState(stateColors[0], getResources().getDrawable(R.drawable.tabcaption_selected));
        backgroundSelector.addState(stateColors[1], getResources().getDrawable(R.drawable.tabcaption_normal));
        this.setBackgroundDrawable(backgroundSelector);

        // default value for layout parameters
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                (int)(ScreenMetrics.getScaleFactor(context) * baseHeight));
        // Layout params are set here because updateWidth writes into getLayoutParams() and expects
        // them to exist.
        setLayoutParams(layoutParams);

        captionView = new TextView(context);
        captionView.setGravity(Gravity.LEFT);
        captionView.setPadding(8, 0, 0, 0);
        ColorStateList colorList = new ColorStateList(stateColors, new int[] {Color.WHITE, Color.LTGRAY});
        captionView.setTextColor(colorList);
        captionView.setTypeface(Typeface.SANS_SERIF);

        addView(captionView);
    }

    @Override
    public void setSelected(boolean selected)
    {
        super.setSelected(selected);
        // Runs after super.setSelected, so isSelected already reports the new state when the width
        // is chosen.
        updateWidth();
        if (selected)
            captionView.setTextSize(21f);
        else
            captionView.setTextSize(16f);
    }

    public void setWidths(int unselected, int selected)
    {
        unselectedWidth = unselected;
        selectedWidth = selected;
        updateWidth();
    }

    private void updateWidth()
    {
        // Before setWidths is called, both widths are 0.
        if (isSelected())
            getLayoutParams().width = selectedWidth;
        else
            getLayoutParams().width = unselectedWidth;
    }

    public void setCaption (String caption)
    {
        captionView.setText(caption);
    }

    public void setIconResource(int res)
    {
        // the icon view is created only once, in front of the caption
        if (iconView == null)
        {
            iconView = new ImageView(getContext());
            addView(iconView, 0);
        }
        iconView.setImageDrawable(getResources().getDrawable(res));
    }

    public int getPosition()
    {
        return position;
    }
}
