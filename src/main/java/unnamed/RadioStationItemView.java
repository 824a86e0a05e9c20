/*
 * List row for one radio station: a bold title above a smaller, single-line subtitle set to
 * marquee when too long. The constructor builds both text views and then stacks them vertically.
 * bind fills them from a RadioStation and records the row's list position.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardatro.gui.radio.RadioStation;
import com.astroplayerdarfm.R;

public class RadioStationItemView extends LinearLayout
{
    TextView titleView;
    TextView subtitleView;

    int position;

	public RadioStationItemView(Context context)
	{
		super(context);
        createViews();
        layoutViews();
	}

    private void createViews()
    {
        titleView = new TextView(getContext());
        titleView.setTextAppearance(getContext(), R.style.VegaPreferenceTextMediumStyle);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);

        subtitleView = new TextView(getContext());
        subtitleView.setTextAppearance(getContext(), R.style.VegaTextViewStyle);
        // Reads the size just applied by the style and scales it to 80%, so 20px becomes 16px.
        // This must follow setTextAppearance, or the default size would be scaled instead.
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleView.getTextSize() * 0.8f);

        subtitleView.setSingleLine(true);
        // Marquee ellipsizing relies on the single-line mode set just above.
        subtitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        subtitleView.setFadingEdgeLength(100);
        subtitleView.setHorizontalFadingEdgeEnabled(true);
    }

    private void layoutViews()
    {
        setOrientation(VERTICAL);
        // One params object is shared by both children: full width, content height and 3px side
        // margins.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        p.setMargins(3, 0, 3, 0);
        titleView.setLayoutParams(p);
        addView(titleView);

        subtitleView.setLayoutParams(p);
        addView(subtitleView);
    }

    public void bind(RadioStation e, int position)
	{
        // The station's name goes to the title and its radio station name to the subtitle.
        setContent(e.getName(), e.getRadioStationName(), position);
    }
	
	private void setContent(String title, String subtitle, int position) {
		this.position = position;
        titleView.setText(title);
        subtitleView.setText(subtitle);
    }
}
