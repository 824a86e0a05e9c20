/*
 * Builds one list row as a vertical stack: a bold title, an info row with a status text and a
 * right-hand lifetime text, a one-line scrolling description, and an indeterminate progress bar
 * that stays hidden until needed. The constructor creates the child views first and lays them out
 * second, because the layout step reads params the views only get once added. Feed rows and
 * article rows both go through the six-argument updateView, which fills the texts and swaps the
 * details for the spinner when asked. The article path then colours the status by state. The
 * loading flag carries the last spin value from one call to the next, so visibilities change only
 * when the mode flips.
 */
package com.gardatro.gui.rss;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardatro.rss.Article;
import com.gardatro.rss.Feed;
import com.astroplayerdarfm.R;

import unnamed.StringUtils;

public class SubscriptionListItem extends LinearLayout {

	TextView titleView;
    TextView descriptionView;
    TextView statusView;
    LinearLayout infoRow;
    TextView lifetimeView;
    ProgressBar progressBar;

    /**
     * True while the spinner replaces the info row and description; updateView compares it with
     * the new spin value so visibilities are touched only when the mode changes.
     */
    boolean loading;
    /**
     * Holds the last value updateView received as image, which both public update methods fill
     * with the row position.
     */
    int state;

    public SubscriptionListItem(Context ctx) {
        this(ctx, false);
    }

    /**
     * setupComponents must run first because buildLayout adds the views it creates and then reads
     * their layout params.
     */
    public SubscriptionListItem(Context ctx, boolean withProgressSpinner) {
        super(ctx);
        setupComponents();
        buildLayout();
    }

    private void buildLayout() {
        // setup ourselves
        setOrientation(LinearLayout.VERTICAL);
        infoRow.setOrientation(LinearLayout.HORIZONTAL);
        // Adding a child assigns it default LinearLayout params, which is why getLayoutParams
        // below returns a usable object instead of null.
        infoRow.addView(statusView);
        infoRow.addView(lifetimeView);
        LinearLayout.LayoutParams statusParams =
            (LinearLayout.LayoutParams)statusView.getLayoutParams();
        // Full width with weight 1 lets the status take whatever space the lifetime text leaves,
        // pushing the lifetime to the right edge.
        statusParams.width = LinearLayout.LayoutParams.FILL_PARENT;
        statusParams.gravity = Gravity.LEFT;
        statusParams.weight = 1.0f;
        statusView.setLayoutParams(statusParams);
        statusView.setSingleLine(true);
        LinearLayout.LayoutParams lifetimeParams =
            (LinearLayout.LayoutParams)lifetimeView.getLayoutParams();
        // The params object is the one the view holds, so editing it in place applies without a
        // setLayoutParams call.
        lifetimeParams.gravity = Gravity.RIGHT;
        // One params instance is shared by the title, info row and description, so a later change
        // to it affects all three; margins are 3 pixels on each side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(3,0,3,0);
        titleView.setLayoutParams(layoutParams);
        addView(titleView);
        infoRow.setLayoutParams(layoutParams);
        addView(infoRow);
        descriptionView.setLayoutParams(layoutParams);
        addView(descriptionView);
        // The bar must be added before its params are read, for the same reason as the status
        // view; these settings take effect once it is shown.
        addView(progressBar);
        LinearLayout.LayoutParams progressBarParams =
            (LinearLayout.LayoutParams)progressBar.getLayoutParams();
        progressBarParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        progressBarParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        progressBarParams.setMargins(3,0,3,0);
        progressBarParams.gravity = Gravity.CENTER;
    }

    private void setupComponents() {
        titleView = new TextView(getContext());
        titleView.setTextAppearance(getContext(),R.style.VegaPreferenceTextMediumStyle);        
        titleView.setTypeface(Typeface.DEFAULT_BOLD);

        descriptionView = new TextView(getContext());
        descriptionView.setTextAppearance(getContext(),R.style.VegaTextViewStyle);
        // getTextSize returns pixels, so setting the size in pixels keeps the unit consistent: a
        // style size of 20 px becomes 16 px.
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionView.getTextSize() * 0.80f);
        descriptionView.setSingleLine(true);
        // Marquee ellipsizing relies on the single-line mode set above; long text is cut with a
        // 100 px fading edge instead of wrapping.
        descriptionView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        descriptionView.setFadingEdgeLength(100);
        descriptionView.setHorizontalFadingEdgeEnabled(true);

        infoRow = new LinearLayout(getContext());
        statusView = new TextView(getContext());
        statusView.setTextAppearance(getContext(),R.style.VegaTextViewStyle);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, statusView.getTextSize() * 0.80f);
        statusView.setSingleLine(true);

        lifetimeView = new TextView(getContext());
        lifetimeView.setTextAppearance(getContext(),R.style.VegaTextViewStyle);
        lifetimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lifetimeView.getTextSize() * 0.80f);
        lifetimeView.setSingleLine(true);

        progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * A feed whose last update is 0 has never been fetched, so its row shows the spinner instead
     * of the status and date; the title is set to white after every update.
     */
    public void updateFeedView(Feed feed, int position) {
        updateView(feed.getTitle(),
            getContext().getString(R.string.LAST_UPDATE) + ": " +
            StringUtils.formatDate(feed.getLastUpdate()),
            null,
            null,
            feed.getLastUpdate() == 0,
            position);
        titleView.setTextColor(Color.WHITE);
    }

    /**
     * The status text is the string resource Article.states maps the article state to; article
     * rows never spin, and the extra state argument routes through the colouring overload.
     */
    public void updateArticleView(Article article, int position) {
        updateView(article.getTitle(),
            !Article.states[article.getState()].equals(R.string.PODCAST_STATE_ERROR) ?
            getContext().getString(Article.states[article.getState()]) :
            getContext().getString(
                Article.states[article.getState()]),
            article.getLifetime(getContext()),
            article.getDescription(getContext()),
            false,
            position,
            article.getState());
    }

    /**
     * Fills the row through the base overload first, so the colour chosen here is applied on top
     * and is the last one set on the status view.
     */
    private void updateView(String title, String status, String lifetime,
        String description, boolean spin, int image, int state) {
        updateView(title, status, lifetime, description, spin, image);
        // status text color depends on the article state
        switch (state) {
        case Article.STATE_REMOVED:
            statusView.setTextColor(Color.WHITE);
            break;
        case Article.STATE_DOWNLOADED:
            statusView.setTextColor(Color.GREEN);
            break;
        case Article.STATE_INQUEUE:
            statusView.setTextColor(Color.LTGRAY);
            break;
        case Article.STATE_ERROR:
            statusView.setTextColor(Color.RED);
            break;
        default:
            statusView.setTextColor(Color.GRAY);
        }
    }

    private void updateView(String title, String status, String lifetime,
        String description, boolean spin, int image) {
        state = image;

        titleView.setText(title);

        // Details are made visible again only when the row was spinning before; otherwise each
        // field's visibility is set individually below.
        if (!spin) {
            if (loading != spin) {
                infoRow.setVisibility(View.VISIBLE);
                descriptionView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
            statusView.setText(status);
            // An empty status or lifetime hides its view, so a row without a lifetime lets the
            // status fill the info row.
            statusView.setVisibility(StringUtils.isEmpty(status) ?
                View.GONE : View.VISIBLE);
            lifetimeView.setText(lifetime);
            lifetimeView.setVisibility(StringUtils.isEmpty(lifetime) ?
                View.GONE : View.VISIBLE);
            if (description == null)
                descriptionView.setText(R.string.NO_DESCRIPTION);
            else {
                // Tags are removed with a non-greedy match and line breaks then become spaces:
                // "<b>Hi</b>\nthere" turns into "Hi there".
                String text = description.replaceAll("\\<.*?>", "");
                text = text.replace("\n", " ").trim();
                descriptionView.setText(text);
            }
            descriptionView.setVisibility(StringUtils.isEmpty(description) ?
                View.GONE : View.VISIBLE);
        }
        else if (loading != spin) {
            infoRow.setVisibility(View.GONE);
            descriptionView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        // Recorded last so the next call can tell whether the mode changed.
        loading = spin;
    }

}
