/*
 * Shows the episode list of one feed as a single fragment, with the title, feed id and feed path
 * taken from intent extras. Up navigation goes back to the podcast tab of DarfmTabActivity when
 * the intent carries a parentTag extra.
 */
package com.gardatro.darfm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;

import com.gardatro.AstroPlayerActionBarActivity;
import com.astroplayerdarfm.R;

import unnamed.EpisodeListFragment;
import unnamed.MediaUtils;

public class DarfmEpisodeListActivity extends AstroPlayerActionBarActivity {

	private long feedId;
	private String feedPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_layout);
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.icondarfmnew);

		if (this.getIntent().hasExtra("title")) {
			String title = this.getIntent().getStringExtra("title");
			// An empty or null title falls back to the unknown-tag string before the encoding is
			// fixed.
			title = TextUtils.isEmpty(title) ? getString(R.string.UNKNOWN_TAG_IN_MEDIABROWSER) : title;
			actionBar.setTitle(MediaUtils.fixEncoding(title));
		}

		if (this.getIntent().hasExtra("feed_id")) {
			// feedId stays 0 when the extra is absent; -1 is only the getLongExtra default.
			feedId = this.getIntent().getLongExtra("feed_id", -1);
		}

		if (this.getIntent().hasExtra("feed_path")) {
			feedPath = this.getIntent().getStringExtra("feed_path");
		}

		final FragmentManager fm = this.getSupportFragmentManager();
		final Fragment fragment = fm.findFragmentById(R.id.fragment_content);

		// The fragment is added only when the container is empty, so after recreation the restored
		// fragment is reused and not duplicated; feedId and feedPath are passed only to a new one.
		if (fragment == null) {
			final EpisodeListFragment f = new EpisodeListFragment();
			f.setFeedId(feedId);
			f.setFeedPath(feedPath);
			fm.beginTransaction().add(R.id.fragment_content, f).commit();
		}

	}

	@Override
	public Intent getSupportParentActivityIntent() {
		Intent intent = super.getSupportParentActivityIntent();
		if (this.getIntent().hasExtra("parentTag")) {
			// CLEAR_TOP closes the activities above an existing DarfmTabActivity in the task.
			// Index 1 matches the order of the tabs added in DarfmTabActivity.
			intent = new Intent(this, DarfmTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("parentTag", this.getIntent().getStringExtra("parentTag"));
			intent.putExtra("selectedTabIndex", 1); //switch to podcast tab
		}
		return intent;
	}

}
