/*
 * Builds a vertical list row with a title line, then the description, then the URL in a smaller
 * bold font. A blank description is replaced by the NO_DESCRIPTION string. The constructor must
 * create the views, lay them out and only then bind, because layoutViews and bind use the fields
 * that setupComponents fills. bind can be called again to reuse the row for another item.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.astroplayerdarfm.R;

public class FeedItemView extends LinearLayout {

    TextView descriptionView;
    TextView urlView;
    TextView titleView;
    LinearLayout rowLayout;

    public FeedItemView(final Context context, final String title, final String description, final String url) {
        super(context);

        setupComponents(context);
        layoutViews();
        bind(title, description, url);
    }

    /**
     * The same params object, full width with 3-pixel side margins, is used for the row, the
     * description and the URL.
     */
    private void layoutViews() {
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params =
		    new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(3, 0, 3, 0);

        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0, 0, 3, 0);
        titleParams.gravity = Gravity.LEFT;
        // Weight 1 lets the title take the row's spare width.
        titleParams.weight = 1;
        titleView.setLayoutParams(titleParams);

        rowLayout.addView(titleView);

        LayoutParams deleteIconParams =
		    new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                             ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteIconParams.setMargins(3, 0, 0, 0);
        deleteIconParams.gravity = Gravity.RIGHT;

        rowLayout.setLayoutParams(params);
        addView(rowLayout);

        descriptionView.setLayoutParams(params);
        addView(descriptionView);

        urlView.setLayoutParams(params);
        addView(urlView);
    }


    private void setupComponents(final Context context) {
        descriptionView = new TextView(context);
        descriptionView.setTextAppearance(getContext(), R.style.VegaTextViewStyle);
        descriptionView.setTypeface(Typeface.DEFAULT);

        urlView = new TextView(context);
        urlView.setTextAppearance(getContext(), R.style.VegaTextViewStyle);
        urlView.setTypeface(Typeface.DEFAULT_BOLD);
        // getTextSize returns pixels, so the 80% size is set in pixels to avoid scaling it a
        // second time by screen density.
        urlView.setTextSize(TypedValue.COMPLEX_UNIT_PX, urlView.getTextSize() * 0.8f);

        rowLayout = new LinearLayout(context);

        titleView = new TextView(context);
        titleView.setTextAppearance(getContext(), R.style.VegaPreferenceTextMediumStyle);
    }

    public void bind(final String title, final String description, final String url) {
        descriptionView.setText(StringUtils.isBlank(description) ? getContext().getString(R.string.NO_DESCRIPTION) : description);
        titleView.setText(title);
        urlView.setText(url);
    }
}
