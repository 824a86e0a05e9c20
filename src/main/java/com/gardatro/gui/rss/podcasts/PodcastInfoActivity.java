/*
 * Shows a bold header and an HTML body, both taken from intent extras, stacked vertically inside a
 * scroll view. onCreate reads the extras before buildLayout runs, and buildLayout relies on those
 * values.
 */
package com.gardatro.gui.rss.podcasts;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardatro.AstroPlayerActionBarActivity;
import com.astroplayerdarfm.R;

public class PodcastInfoActivity extends AstroPlayerActionBarActivity {
	public static String EXTRA_HEADER = "header";
	public static String EXTRA_BODY = "body";
	public static String EXTRA_ID = "id";
	public static String EXTRA_DAR = "dar";
	private int podcastId = -1;
	private boolean isDar = false;
	private String headerText = "";
	private String bodyText = "";
	private TextView headerView;
	private TextView bodyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle extras = this.getIntent().getExtras();
		// Without extras the fields keep their defaults. With extras, a missing id reads as 0
		// rather than -1, and a missing string reads as null.
		if (extras != null) {
			isDar = extras.getBoolean(PodcastInfoActivity.EXTRA_DAR);
			podcastId = extras.getInt(PodcastInfoActivity.EXTRA_ID);
			bodyText = extras.getString(PodcastInfoActivity.EXTRA_BODY);
			headerText = extras.getString(PodcastInfoActivity.EXTRA_HEADER);
		}
		buildLayout();
	}

	public void buildLayout() {
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		headerView = new TextView(this);
		bodyView = new TextView(this);

		mainLayout.addView(headerView);
		mainLayout.addView(bodyView);

		ScrollView scrollViewLayout = new ScrollView(this);
		scrollViewLayout.addView(mainLayout);

		// A null header or body leaves that TextView empty, but it stays in the layout.
		if (headerText != null) {
			headerView.setText(headerText);
			headerView.setTextAppearance(this, R.style.VegaPreferenceTextMediumStyle);
			headerView.setTypeface(Typeface.DEFAULT_BOLD);
		}

		if (bodyText != null) {
			// No image getter or tag handler is supplied; LinkMovementMethod makes the body's
			// links clickable.
			bodyView.setText(Html.fromHtml(bodyText, null, null));
			bodyView.setMovementMethod(LinkMovementMethod.getInstance());
		}

		setContentView(scrollViewLayout);
	}

}
