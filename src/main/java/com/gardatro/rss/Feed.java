package com.gardatro.rss;

import android.os.Parcel;
import android.os.Parcelable;

import com.gardatro.components.options.Options;
import com.gardatro.gui.rss.FeedParserFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.StringUtils;

/*
 * This is the Feed DTO. It contains all the attribute specific to a feed,
 * beside the articles collection, which contains all the information about
 * the every article inside the feed.
 */
public class Feed implements Parcelable, Comparable<Feed> {

	// Fixed pool used for the article downloads
	
	private static final ExecutorService downloadPool = Executors.newFixedThreadPool(5);
	
	// Parcelable
	
	public static Parcelable.Creator<Feed> CREATOR = new Parcelable.Creator<Feed>() {
        public Feed createFromParcel(Parcel in) {
            return new Feed(in);
        }
        public Feed[] newArray(int size) {
            return new Feed[size];
        }
    };

	// The articles in the feed
	
	private final ArrayList<Article> articles = new ArrayList<Article>(0);

    // Number of downloaded articles, used to tell whether the state has changed
	
	public int downloadedArticles = downloadedArticles();
	
	public boolean podcastStateChanged = false;

	public final AtomicBoolean downloadArticlesSuccess = new AtomicBoolean(true);

	/**
	 * The downloadedArticles field initializer calls this during construction. The articles list
	 * must stay declared above that field, or the loop would run on a null list. At that point the
	 * list is empty, so the count starts at 0.
	 */
	public int downloadedArticles() {

		int downloaded = 0;

		for (final Article article : articles) {
			if (article.getState() == Article.STATE_DOWNLOADED) {
				downloaded++;
			}
		}

		return downloaded;
	}

	/**
	 * Reports true only on the call that sees the count differ, then caches the new count. Later
	 * calls return false even though podcastStateChanged stays true. That flag is cleared only
	 * through setPodcastStateChanged.
	 */
	public boolean isPodcastStateChanged() {
		
		boolean changed = false;
		
		if (this.downloadedArticles != this.downloadedArticles()) {
			
			this.downloadedArticles = this.downloadedArticles();
			
			this.podcastStateChanged = true;
			
			changed = true;
		}
		
		return changed;
	}

	/**
	 * 
	 * Sometimes the articles are not necessary and can be removed
	 * from the feed copy making that lighter.
	 * 
	 * @return A copy of that feed object, but with no articles/items in it
	 * <br><br> <b>Pattern:</b><b><i> Prototype </i></b><br>
	 */
	public Feed getCopyWithoutArticles() {
		// The copy gets the same feedId and url, so it is equal to this feed and has the same
		// hash. Title goes through setTitle again, which re-derives localPath. Language and
		// totalSize are not copied.
		final Feed feed = new Feed();

		feed.setFeedId(this.getFeedId());
		feed.setTitle(this.getTitle());
		feed.setUrl(this.getUrl());
		// Reading getPath() here builds the source's path if it is blank, so the copy always
		// receives a non-blank path ending in "/".
		feed.setPath(this.getPath());
		feed.setCopyright(this.getCopyright());
		feed.setDescription(this.getDescription());
		feed.setGenerator(this.getGenerator());
		feed.setImageTitle(this.getImageTitle());
		feed.setImageUrl(this.getImageUrl());
		feed.setLastUpdate(this.getLastUpdate());
		feed.setMp3tunesFeed(this.isMp3tunesFeed());
		feed.setGoogleReaderFeed(this.isGoogleReaderFeed());
		feed.setMp3tunePlaylistID(this.getMp3tunePlaylistID());
		feed.setDownloadEpisodes(this.getDownloadEpisodes());
		// The copy keeps the cached count but has no articles, so its downloadedArticles() is 0.
		// The first isPodcastStateChanged() on the copy reports a change whenever this count is
		// above 0.
		feed.setDownloadedArticles(this.getDownloadedArticles());
		feed.setPodcastStateChanged(this.getPodcastStateChanged());
		feed.setDownloadId(this.getDownloadId());

		return feed;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Only url is hashed, matching equals. Changing url with setUrl while the feed is in a
		// hash-based collection makes it unreachable there.
		final int prime = 31;
		int result = 1;
		result = prime * result + (this.url == null ? 0 : this.url.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object o) {
		
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		// Exact class match, so an instance of a subclass never equals a Feed.
		if (this.getClass() != o.getClass()) {
			return false;
		}
		final Feed other = (Feed) o;

		if (this.url == null) {
			if (other.url != null) {
				return false;
			}
		} else if (!this.url.equals(other.url)) {
			return false;
		}

		return true;
	}

	/**
	 * Starts an async task to get the articles in the feed.
	 * 
	 * @see #downloadArticles()
	 */
	public void asyncGetArticles() {
		
		// The pool is static, so at most five downloads run at once across all feeds and the rest
		// wait in its queue. downloadArticles is synchronized on the feed, so two tasks for the
		// same feed run one after the other.
		downloadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				Feed.this.downloadArticles();
			}
		});
		
	}

	// properties that are saved
	
	private String localPath;
	private String path;
	private String mp3tunePlaylistID;
	
	// Whether it is a mp3tunes feed or a Google Reader feed
	
	private boolean isMp3tune = false;
	@Deprecated
	private boolean isGoogleReaderFeed = false;

	// attributes from the channel
	
	private int totalSize;
	private boolean downloadEpisodes = true;
	private String title = "";
	private String description;
	private String url = "";
	private long lastUpdate;

	private String copyright;
	private String generator;
	private String language;

	private String imageTitle;
	private String imageUrl;

	// Id of the download associated with this feed
	private long downloadId;
	
	/**
	 * Creates an empty feed.
	 */
	public Feed() {
		
	}

	/**
	 * The folder is chosen by isMp3tune, so the flag must be set before the first getPath(). Once
	 * the path is non-blank it is never rebuilt. Example: folder "/sdcard/Podcasts" and local path
	 * "MyShow" give "/sdcard/Podcasts/MyShow/".
	 */
	@SuppressWarnings("static-access")
	public void initPath() {

		if (this.isMp3tune) {

			this.setPath(Options.DARFMDownloadFolder + File.separator
					+ this.getLocalPath() + File.separator);
		} else {

			this.setPath(Options.podcastDownloadFolder + File.separator
					+ this.getLocalPath() + File.separator);
		}
	}

	/**
	 * 
	 * Creates a parcelable object based on the object.
	 * The order of the attributes MUST always match the
	 * writeToParcel.
	 * 
	 * <br><br> <b>Pattern:</b><b><i> Parcelable </i></b><br>
	 * 
	 * @param in the parcelable object.
	 */
	public Feed(final Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Creates a feed object.
	 * 
	 * @param title The feed title.
	 * @param url The feed url.
	 * @param path The download path.
	 */
	public Feed(final String title, final String url, final String path) {
		// These assignments skip setTitle and setPath: no "DAR" removal, no trim, no trailing "/".
		// title and url must be non-null, because isValidFeed and compareToName dereference them.
		this.title = title;
		this.url = url;
		this.path = path;
	}

	/**
	 * This method will insert a new article into
	 * the articles list and will abort if it is
	 * null or doesn't have a URL. An article without
	 * a title gets one taken from its URL.
	 * 
	 * @param article
	 *            The article that is going to be inserted into the feed.
	 */
	public void addArticle(final Article article) {
		if (article == null || article.getUrl() == null) {
			return;
		}

		if (article.getTitle() == null) {
			final int slash = article.getUrl().lastIndexOf('/');
			if (slash > 0) {
				article.setTitle(article.getUrl().substring(slash + 1));
			} else {
				article.setTitle("");
			}
		}

		// Ids are stamped at insertion time, so setFeedId must come before adding articles.
		// articleId is the list size before the add, giving 0, 1, 2 in order.
		article.setFeedId(this.getFeedId());
		article.setArticleId(this.getArticlesCount());
		this.articles.add(article);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append('f').append('>')
		.append(this.getFeedId()).append('>')
		.append(this.getTitle()).append('>')
		.append(this.getUrl()).append('>')
		.append(this.path).append('>')
		.append(this.getLastUpdate()).append('>');
		return buffer.toString();
	}

	/**
	 * The total number of articles currently associated with this feed.
	 * 
	 * Note: this may not be the total number of articles if the feed is temporarily 
	 * stored until new articles are loaded and does not correlated to the number of downloaded episodes.
	 * 
	 * @return The total number of articles in this feed.
	 */
	public int getArticlesCount() {
		return this.articles.size();
	}

	/**
	 * Sets the total size of all the articles in this feed.
	 * 
	 * @param totalSize The total size of all articles in bytes.
	 */
	public void setTotalSize(final int totalSize) {
		this.totalSize = totalSize;
	}

	/**
	 *  Gets the total size of all the download articles in this feed in bytes.
	 * 
	 */
	public int getTotalSize() {
		return this.totalSize;
	}

	/**
	 * 
	 * It will set the articles state based on the max
	 * update option. It can be update the first items or
	 * download all.
	 * 
	 */
	@SuppressWarnings("static-access")
	public void initArticlesState() {

		// Only the first Options.updateSubscriptionCount articles in list order get state 1, and
		// only while downloadEpisodes is true. All others get state 3. With a count of 3 and five
		// articles the states are 1,1,1,3,3. A count of 0 or less gives all 3.
		for (int i = 0; i < this.getArticlesCount(); i++) {

			this.getArticle(i)
			.setState(
					i < Options.updateSubscriptionCount
					&& this.getDownloadEpisodes() 
					? Article.STATE_INQUEUE 
							: Article.STATE_SKIPPED);
		}
	}

	/**
	 * 
	 * Sets every article to the state for pending
	 * download, with no restriction on how many files
	 * the user have configured.
	 * 
	 */
	public void initDarfmArticlesState() {

		for (int i = 0; i < this.getArticlesCount(); i++) {
			this.getArticle(i).setState(Article.STATE_INQUEUE);
		}
	}

	/**
	 * 
	 * Sets the feed title. Any "DAR" text is removed
	 * and the result is trimmed; null becomes an empty title.
	 * 
	 * @param title
	 *            The feed title.
	 */
	public void setTitle(final String title) {
		// Every occurrence is removed, even inside words: "DARfm News" becomes "fm News".
		// localPath follows the new title, but an already built path does not.
		this.title = title == null ? "" : title.replace("DAR", "").trim();
		this.initLocalPath();
	}

	/**
	 * 
	 * Gets the feed title.
	 * 
	 * @return The feed title.
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * 
	 * Sets the feed description.
	 * 
	 * @param description
	 *            The feed description.
	 */
	public void setDescription(final String description) {
		this.description = description;
	}

	/**
	 * 
	 * Gets the feed description.
	 * 
	 * @return The feed description
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * 
	 * Sets the feed articles list.
	 * 
	 * @param articles
	 *            The feed articles list.
	 */
	public void setArticles(final ArrayList<Article> articles) {

		// The list is cleared before the copy, so passing this feed's own getArticles() list
		// leaves it empty. A null argument throws only after the clear. Articles added here keep
		// their own feedId and articleId.
		synchronized (this.articles) {
			this.articles.clear();
			this.articles.addAll(articles);
		}
	}

	/**
	 * 
	 * Appends the given articles to the feed articles list.
	 * 
	 * @param articles
	 *            The articles to append.
	 */
	public void addArticles(final Collection<Article> articles) {

		// Unlike addArticle, no ids are assigned and no titles are filled in.
		synchronized (this.articles) {
			this.articles.addAll(articles);
		}
	}

	/**
	 * 
	 * Gets the feed articles list.
	 * 
	 * @return The articles list.
	 */
	public List<Article> getArticles() {
		// This is the live list. Callers iterating it should lock on it, as setArticles and
		// addArticles do.
		return this.articles;
	}

	/**
	 * Get a article in the position passed.
	 * 
	 * @param position
	 *            The position to retrieve the article.
	 * 
	 * @return The article inside that position.
	 */
	public Article getArticle(final int position) {
		return this.articles.get(position);
	}

	/**
	 * 
	 * Check if the feed is to be updated or not.
	 * 
	 * @return true, if is update policy. False, otherwise.
	 */
	public boolean getUpdatePolicyLabel() {
		return this.downloadEpisodes;
	}

	/**
	 * Sets a feed id that will be used to uniquely identify
	 * the feed.
	 * 
	 * @param feedId
	 *            The feed identification number.
	 */
	public void setFeedId(final long feedId) {
		this.feedId = feedId;
	}

	/**
	 * Gets the feed identification number;
	 * 
	 * @return A feed identification.
	 */
	public long getFeedId() {
		return this.feedId;
	}

	// the identification number assigned to the feed
	
	private long feedId;

	/**
	 * 
	 * Sets the feed URL.
	 * 
	 * @param url
	 *            The feed URL.
	 */
	public void setUrl(final String url) {
		this.url = url;
	}

	/**
	 * Gets the feed URL.
	 * 
	 * @return The feed URL.
	 */
	public String getUrl() {
		return this.url;
	}

	/**
	 * 
	 * Sets the lastest update as a miliseconds value.
	 * 
	 * @param lastUpdate
	 *            The latest update in miliseconds.
	 */
	public void setLastUpdate(final long lastUpdate) {

		this.lastUpdate = lastUpdate;
	}

	/**
	 * 
	 * Sets the last update from a simple date.
	 * 
	 * @param lastUpdate
	 *            The last update date.
	 */
	public void setLastUpdate(final Date lastUpdate) {

		// A null date throws.
		this.lastUpdate = lastUpdate.getTime();
	}

	/**
	 * 
	 * Sets the download id for identifying purposes
	 * 
	 * @param downloadId
	 *            The download identifier.
	 */
	public void setDownloadId(final long downloadId) {
		this.downloadId = downloadId;
	}

	/**
	 * 
	 * Get the download Id.
	 * 
	 * @return The download id.
	 */
	public long getDownloadId() {
		return this.downloadId;
	}

	/**
	 * 
	 * Gets the latest update in miliseconds.
	 * 
	 * @return The latest update in miliseconds.
	 */
	public long getLastUpdate() {
		return this.lastUpdate;
	}

	/**
	 * Sets the feed publications copyright.
	 * 
	 * @param copyright
	 *            The feed publications copyright.
	 */
	public void setCopyright(final String copyright) {
		this.copyright = copyright;
	}

	/**
	 * 
	 * Gets the feed publications copyright.
	 * 
	 * @return The feed publications copyright
	 */
	public String getCopyright() {
		return this.copyright;
	}

	/**
	 * 
	 * Sets the feed generator tool.
	 * 
	 * @param generator
	 *            The feed generator tool.
	 */
	public void setGenerator(final String generator) {
		this.generator = generator;
	}

	/**
	 * Gets the feed generator tool.
	 * 
	 * @return The feed generator tool.
	 */
	public String getGenerator() {
		return this.generator;
	}

	/**
	 * 
	 * Sets the feed language tag.
	 * 
	 * @param language
	 *            The feed language
	 */
	public void setLanguage(final String language) {
		this.language = language;
	}

	/**
	 * Gets the feed language.
	 * 
	 * @return The feed language tag
	 */
	public String getLanguage() {
		return this.language;
	}

	/**
	 * Sets the feed image title if if exists in the document.
	 * 
	 * @param title
	 *            The image title.
	 */
	public void setImageTitle(final String title) {
		this.imageTitle = title;
	}

	/**
	 * Gets the feed image title if exists in the document.
	 * 
	 * @return The image title.
	 */
	public String getImageTitle() {
		return this.imageTitle;
	}

	/**
	 * Sets the feed image URL.
	 * 
	 * @param url
	 *            The image URL
	 */
	public void setImageUrl(final String url) {
		this.imageUrl = url;
	}

	/**
	 * Gets the feed image URL.
	 * 
	 * @return The image URL
	 */
	public String getImageUrl() {
		return this.imageUrl;
	}

	/**
	 * 
	 * Get the policy if the feed needs to be downloaded or not
	 * 
	 * @return true or false
	 */
	public boolean getDownloadEpisodes() {
		return this.downloadEpisodes;
	}

	/**
	 * 
	 * Set the policy if the feed needs to be downloaded or not
	 *
	 */
	public void setDownloadEpisodes(final boolean downloadEpisodes) {
		this.downloadEpisodes = downloadEpisodes;
	}

	/**
	 * 
	 * Sets the path where the podcast files will be
	 * saved.
	 * 
	 * @param path
	 *            The podcast download path.
	 */
	public void setPath(final String path) {
		// A null path throws. Only "/" is checked, so "a/b" becomes "a/b/".
		if (path.endsWith("/")) {
			this.path = path;
		} else {
			this.path = path + "/";
		}
	}

	/**
	 * 
	 * Gets the path where the feed files will be
	 * saved, initializing it first if it is blank.
	 * 
	 * @return The download path.
	 */
	public String getPath() {
		// Blank includes null. The path is built only once, so later title or isMp3tune changes do
		// not move it.
		if (StringUtils.isBlank(this.path)) {
			this.initPath();
		}
		return this.path;
	}

	/**
	 * 
	 * Set whether the feed is a Mp3tunes feed
	 * 
	 */
	public void setMp3tunesFeed(final boolean isMp3tunesFeed) {
		this.isMp3tune = isMp3tunesFeed;
	}

	/**
	 * Set whether the feed is a Google Reader feed.
	 * 
	 */
	@Deprecated
	public void setGoogleReaderFeed(final boolean isReaderFeed) {
		this.isGoogleReaderFeed = isReaderFeed;
	}

	/**
	 * Get whether or not this feed came from mp3tunes.
	 * 
	 * @return true if from mp3tunes.
	 */
	public boolean isMp3tunesFeed() {
		return this.isMp3tune;
	}

	/**
	 * Get whether or not this feed is a Google Reader feed.
	 */
	@Deprecated
	public boolean isGoogleReaderFeed() {
		return this.isGoogleReaderFeed;
	}

	/**
	 * Checks if a feed it's valid only checking if the name
	 * is not empty and the url as well. Every other information
	 * can be ignored if exists to consider the feed valid.
	 * 
	 * @return True if it's valid of false otherwise
	 */
	public boolean isValidFeed() {
		// Only empty strings are rejected, so whitespace-only values pass. A null title or url
		// from the three-argument constructor or a parcel throws here.
		return !this.title.equals("") && !this.url.equals("");
	}

	/**
	 * 
	 * Gets the id of the playlist that contains all the
	 * feed items.
	 * 
	 * @return A playlist identification, or an empty string if blank.
	 */
	public String getMp3tunePlaylistID() {
		return StringUtils.isBlank(this.mp3tunePlaylistID) ? "" : this.mp3tunePlaylistID;
	}

	/**
	 * Sets the id of the playlist that contains all the
	 * feed items.
	 * 
	 * @param mp3tunePlaylistID The playlist id.
	 */
	public void setMp3tunePlaylistID(final String mp3tunePlaylistID) {
		this.mp3tunePlaylistID = mp3tunePlaylistID;
	}

	/**
	 * Gets the stored number of downloaded articles.
	 * 
	 * @return downloaded articles
	 */
	public int getDownloadedArticles() {
		return this.downloadedArticles;
	}

	/**
	 * Set the number of downloaded articles
	 * 
	 * @param downloadedArticles
	 *            this number of downloaded articles will be recorded and compared
	 *            to detect state changes
	 */
	public void setDownloadedArticles(final int downloadedArticles) {
		this.downloadedArticles = downloadedArticles;
	}

	/**
	 * Get whether the State has been changed
	 */
	public boolean getPodcastStateChanged() {
		return this.podcastStateChanged;
	}

	/**
	 * Set whether the State has been changed
	 * 
	 * @param stateChanged
	 *            whether the State has been changed
	 */
	public void setPodcastStateChanged(final boolean stateChanged) {
		this.podcastStateChanged = stateChanged;
	}
	
	/**
	 * This lock belongs to each feed and only serializes mp3tunes parser calls for it. Storing the
	 * result happens outside the lock.
	 */
	private final Object ARTICLES_DOWNLOAD_LOCKER = new Object();
	
	/**
	 * 
	 * Updates a specific feed metadata from mp3tune.
	 * 
	 * @return boolean Whether articles downloaded successfully or not
	 */
	public boolean downloadArticlesMp3tune() {
		final ArrayList<Article> articles;
		synchronized (ARTICLES_DOWNLOAD_LOCKER) {
			articles = FeedParserFactory.getMp3TunesFeedParser().getArticlesForFeed(this);
		}
		// A null or empty result leaves the current articles untouched.
		if (articles != null && articles.size() > 0) {
			setArticles(articles);
			setLastUpdate(getLastUpdate());
		}
		return this.downloadArticlesSuccess.get();

	}

	public synchronized void downloadArticles() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(final Parcel out, final int flags) {

		// long
		out.writeLong(this.feedId);
		// Strings
		out.writeString(this.title);
		// Each write has a matching read at the same position in readFromParcel. Adding, removing
		// or reordering one on either side shifts every later field. localPath is not written; it
		// is rebuilt on read.
		out.writeString(this.description);
		out.writeString(this.url);
		out.writeString(this.path);
		out.writeLong(this.lastUpdate);
		// Object
		out.writeList(this.articles);

		out.writeString(this.imageTitle);
		out.writeString(this.imageUrl);
		out.writeString(this.language);
		out.writeString(this.generator);

		// Booleans go through writeValue, so the reads cast to Boolean and unbox. The value is
		// never null because it comes from a primitive.
		out.writeValue(Boolean.valueOf(this.downloadEpisodes));
		out.writeString(this.copyright);

		// Boolean
		out.writeValue(Boolean.valueOf(this.isMp3tune));
		out.writeValue(Boolean.valueOf(this.isGoogleReaderFeed));
		out.writeString(this.mp3tunePlaylistID);

		// Int
		out.writeInt(this.totalSize);
		out.writeInt(this.downloadedArticles);

		// Boolean
		out.writeValue(Boolean.valueOf(this.podcastStateChanged));
		// long
		out.writeLong(this.downloadId);

	}

	private void readFromParcel(final Parcel in) {
		this.feedId = in.readLong();
		this.title = in.readString();
		this.description = in.readString();
		this.url = in.readString();
		this.path = in.readString();
		this.lastUpdate = in.readLong();

		@SuppressWarnings("unchecked")
		final ArrayList<Article> articles = in.readArrayList(this.getClass().getClassLoader());
		// The list is copied into this feed's own final list. Article ids are kept as parcelled,
		// not renumbered.
		this.setArticles(articles);

		this.imageTitle = in.readString();
		this.imageUrl = in.readString();
		this.language = in.readString();
		this.generator = in.readString();
		this.downloadEpisodes = (Boolean) in.readValue(this.getClass().getClassLoader());
		this.copyright = in.readString();

		this.isMp3tune = (Boolean) in.readValue(this.getClass().getClassLoader());
		this.isGoogleReaderFeed = (Boolean) in.readValue(this.getClass().getClassLoader());
		this.mp3tunePlaylistID = in.readString();
		this.totalSize = in.readInt();
		this.downloadedArticles = in.readInt();
		this.podcastStateChanged = (Boolean) in.readValue(this.getClass().getClassLoader());
		this.downloadId = in.readLong();

		//Init local path
		this.initLocalPath();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(final Feed other) {
		// Newest first: a larger lastUpdate sorts earlier, so 200 against 100 gives -1. Equal
		// times give 0 even when urls differ, so this ordering disagrees with equals. A sorted set
		// would keep only one of two such feeds.
		return (this.lastUpdate < other.lastUpdate) ? 1
				: ((this.lastUpdate == other.lastUpdate) ? 0 : -1);
	}

	/**
	 * Compare the feeds alphabetically by their name.
	 * 
	 * @param other The other feed against which this feed will be ordered alphabetically.
	 * 
	 * @return the result of comparing the titles
	 */
	public int compareToName(final Feed other) {
		// The comparison is case-sensitive by UTF-16 code unit, so "b" sorts after "Z".
		return this.title.compareTo(other.title);
	}

	/**
	 * The copy is built field by field rather than through Object.clone. addArticle renumbers the
	 * cloned articles by position and drops any with a null url, so the clone can hold fewer
	 * articles.
	 */
	@Override
	public Feed clone() {
		final Feed newFeed = this.getCopyWithoutArticles();
		for (int i = 0; i < this.getArticlesCount(); i++) {
			final Article article = this.getArticle(i);
			newFeed.addArticle((Article) article.clone());
		}
		return newFeed;
	}

	// Derives the local folder name from the title
	private void initLocalPath() {
		this.localPath = StringUtils.stripNonWordChars(this.title);
	}
	
	private String getLocalPath() {
		
		// Only an empty value triggers a rebuild, so a title that yields an empty result is
		// re-derived on every call.
		if (StringUtils.isEmpty(this.localPath)) {
			this.initLocalPath();
		}
		
		return this.localPath;		
	}

}
