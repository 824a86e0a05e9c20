/*
 * Lets the user search feedly for podcast feeds and add one to local storage. The check button
 * runs commit, which requires a network connection and a non-blank query. FeedSearchTask then
 * searches off the main thread and fills the result list. Tapping a result starts FeedFetchTask,
 * which reloads that feed with up to 100 items. A feed with articles goes through addFeed, and the
 * activity then closes.
 */
package com.gardatro.gui.rss.podcasts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.gardatro.AstroPlayerActivity;
import com.gardatro.gui.rss.feedly.FeedlyData;
import com.gardatro.rss.Feed;
import com.astroplayerdarfm.R;

import java.util.List;

import unnamed.AppConfig;
import unnamed.ArticleDao;
import unnamed.CommitListener;
import unnamed.DialogUtils2;
import unnamed.FeedDAO;
import unnamed.FileUtils;
import unnamed.PodcastSearchView;
import unnamed.StringUtils;

public class AddPodcastActivity extends AstroPlayerActivity implements OnClickListener, OnFocusChangeListener, OnItemClickListener,
		CommitListener {
	public final static String mostRecentFilePath = AppConfig.appDir + "/PodcastMostRecent.txt";
	private FeedlyData feedlyData;
	private List<Feed> searchResults = null;
	private PodcastSearchView searchComponent;
	/**
	 * Set in onCreate; FeedFetchTask posts its toasts to this instance.
	 */
	private static AddPodcastActivity activeInstance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AddPodcastActivity.activeInstance = this;
		this.feedlyData = new FeedlyData();
		searchComponent = new PodcastSearchView(this);
		setContentView(searchComponent);
		searchComponent.setup(AddPodcastActivity.mostRecentFilePath);
		searchComponent.setButtonListener(this);
		searchComponent.setListViewListener(this);
		searchComponent.getUrlInputComponent().getTextView().setOnFocusChangeListener(this);
		setTitle(R.string.PODCAST_TITLE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// Keeps the soft keyboard open while the query field has focus.
			getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(searchComponent.getCheckButton())) {
			commit();
		}
	}

	@Override
	public void commit() {
		if (!FileUtils.isNetworkConnected(this)) {
			DialogUtils2.postToast(R.string.MESSAGE_NO_CONNECTION, this);
			return;
		}
		if (StringUtils.isBlank(searchComponent.getSelectedUrl())) {
			DialogUtils2.postToast(R.string.MESSAGE_EMPTY_SEARCH_QUERY, this);
			return;
		}

		FeedSearchTask task = new FeedSearchTask(this);
		task.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
		// searchResults is assigned only from a non-null search result, so pos indexes the list
		// currently shown.
		Feed feed = searchResults.get(pos);
		FeedFetchTask task = new FeedFetchTask(this);
		task.execute(new Feed[]{feed});
	}

	/**
	 * A feed whose path (its folder, made from the title) is already stored is not inserted again.
	 * Paths and article states are set up before the feed row and its articles are written.
	 */
	private void addFeed(Feed feed) {
		feed.initPath();
		feed.initArticlesState();
		if (FeedDAO.getFeedByPath(getApplicationContext(), feed.getPath()) != null) {
			DialogUtils2.postToast(R.string.MSG_FEED_ALREADY_ADDED, this);
		} else {
			FeedDAO.insertFeed(getApplicationContext(), feed);
			ArticleDao.insertArticles(getApplicationContext(), feed.getArticles());
			DialogUtils2.postToast(R.string.PODCAST_ADDED, this);
		}
	}

	/**
	 * doInBackground runs runSearch on a worker thread, and onPostExecute casts its result back to
	 * a list of feeds.
	 */
	class FeedSearchTask extends AsyncTask {
		private final Context context;
		private ProgressDialog progressDialog;

		public FeedSearchTask(Context context) {
			this.context = context;
			progressDialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Replaces the dialog built in the constructor; only this one is shown and later
			// dismissed.
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(getApplicationContext().getString(R.string.LOADING_TITLE));
			progressDialog.setMessage(getApplicationContext().getString(R.string.PODCASTS_SEARCH_DIALOG_TEXT));
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		@Override
		protected List<Feed> doInBackground(Object... objs) {
			return runSearch(objs);
		}

		@Override
		protected void onPostExecute(Object obj) {
			showResults((List<Feed>) obj);
		}

		protected List<Feed> runSearch(Object... objs) {
			// The query goes into the input component's history before searching, even if the
			// search then fails.
			searchComponent.getUrlInputComponent().addUrl(searchComponent.getSelectedUrl());
			return feedlyData.searchFeeds(searchComponent.getSelectedUrl());
		}

		protected void showResults(List<Feed> results) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A null result, from a blank query or a parse error, keeps the previous list on
			// screen.
			if (results != null) {
				searchResults = results;
				searchComponent.setupList(searchResults);
			}
		}
	}

	class FeedFetchTask extends AsyncTask {
		private final Context context;
		private ProgressDialog progressDialog;

		public FeedFetchTask(Context context) {
			this.context = context;
			progressDialog = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(getApplicationContext().getString(R.string.LOADING_TITLE));
			progressDialog.setMessage(getApplicationContext().getString(R.string.PODCASTS_ADDITION_DIALOG_TEXT));
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		@Override
		protected Feed doInBackground(Object... objs) {
			return fetchFeed((Feed[]) objs);
		}

		protected Feed fetchFeed(Feed... objs) {
			// Only the tapped result's URL is used. The feed is fetched again through getFeed with
			// up to 100 items, because the search probe kept just one.
			return objs[0] != null ? feedlyData.getFeed(objs[0].getUrl()) : null;
		}

		@Override
		protected void onPostExecute(Object obj) {
			handleFetchedFeed((Feed) obj);
		}

		protected void handleFetchedFeed(Feed feed) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// getFeed gives null after a failed request or a JSON error.
			if (feed == null) {
				DialogUtils2.postToast(R.string.MESSAGE_NO_CONNECTION, AddPodcastActivity.activeInstance);
			} else if (feed.getArticlesCount() == 0) {
				DialogUtils2.postToast(R.string.WARNING_ARTICLES_MISSING, AddPodcastActivity.activeInstance);
			} else {
				addFeed(feed);
				// Closes only after a feed with articles was handled, whether it was newly added
				// or already stored.
				AddPodcastActivity.this.finish();
			}
		}
	}
}
