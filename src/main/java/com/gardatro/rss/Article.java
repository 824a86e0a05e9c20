/*
 * Holds one podcast episode from a feed: its ids, title, download URL, download state, file name
 * and times. toString and valueOf form a '>'-separated text that keeps only some fields.
 * writeToParcel and readFromParcel move every field except path, in a fixed order, and clone
 * copies all fields. equals and hashCode identify an article by url and feedUrl, compareTo orders
 * by published time with the newest first, and getLifetime renders that time as an age label.
 */
package com.gardatro.rss;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.astroplayerdarfm.R;

import java.util.StringTokenizer;

import unnamed.StringUtils;

public class Article implements Parcelable, Comparable<Article> {
    public static final int STATE_UNINITIALIZED = 0;
    public static final int STATE_INQUEUE = 1;
    public static final int STATE_DOWNLOADED = 2;
    public static final int STATE_SKIPPED = 3;
    public static final int STATE_REMOVED = 4;
    public static final int STATE_ERROR = 5;

    /**
     * Resource ids indexed by the STATE_ constants, so states[STATE_DOWNLOADED] is the label for
     * state 2; the order must match the constants 0 to 5.
     */
    public static final Integer[] states = new Integer[]{
            R.string.PODCAST_STATE_UNINITIALIZED,
            R.string.PODCAST_STATE_IN_QUEUE,
            R.string.PODCAST_STATE_DOWNLOADED,
            R.string.PODCAST_STATE_SKIPPED,
            R.string.PODCAST_STATE_REMOVED,
            R.string.PODCAST_STATE_ERROR
    };

    private long articleId;
    private long feedId;
    private String title;
    private String url;
    private int state;
    private String filename;
    private boolean isMannualyModified;
    public String description;
    /**
     * errorMessage and path start as empty strings. An article built from a Parcel still has path
     * as "", because field initializers run before readFromParcel and path is never parceled.
     */
    public String errorMessage = "";
    public String path = "";
    private long size;
    @Deprecated private long lastUpdate;
    @Deprecated private String pubDate;
    private long published;
    @Deprecated private long downloadId;
    private String category;
    private String feedUrl;
    private String absolutePath;

    public Article() {
    }

    public Article(String title, String url, long fileSize) {
        super();
        this.title = title;
        this.url = url;
        this.size = fileSize;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append('a').append('>').
                append(feedId).append('>').
                append(articleId).append('>').
                append(title).append('>').
                append(url).append('>').
                append(state == STATE_INQUEUE).append('>').
                append(lastUpdate).append('>').
                append(size).append('>');
        return buf.toString();
    }

    /**
     * Returns true when either the title or the URL matches; both need not match. equals instead
     * compares url and feedUrl.
     */
    public boolean isEqual(Article a) {
        if (title.equals(a.title))
            return true;
        if (url.equals(a.url))
            return true;
        return false;
    }

    public String getSlashedFileName() {
        String slashedFileName;
        int index = url.lastIndexOf('/');
        // A URL with no slash yields an empty name, and so does the '?' cut when the query mark is
        // the first character after the slash.
        if (index > -1)
            slashedFileName = url.substring(index).replace("&", "").replace("=", "");
        else slashedFileName = "";
        int index2 = slashedFileName.lastIndexOf("?");
        if (index2 != -1)
            slashedFileName = slashedFileName.substring(0, index2);

        return slashedFileName;
    }

    /**
     * Parses the text written by toString. Ids are read as int, so a value outside int range
     * throws NumberFormatException, and fewer than eight tokens throw NoSuchElementException. A
     * true flag restores STATE_INQUEUE; anything else becomes STATE_SKIPPED, so no other state
     * comes back.
     */
    public static Article valueOf(String str) {
        Article article = new Article();
        StringTokenizer tokens = new StringTokenizer(str, ">");
        tokens.nextToken(); // skip the leading 'a' marker
        article.feedId = Integer.valueOf(tokens.nextToken()).intValue();
        article.articleId = Integer.valueOf(tokens.nextToken()).intValue();
        article.title = tokens.nextToken();
        article.url = tokens.nextToken();
        if (Boolean.valueOf(tokens.nextToken())) {
            article.state = STATE_INQUEUE;
        } else {
            article.state = STATE_SKIPPED;
        }
        article.lastUpdate = Long.valueOf(tokens.nextToken()).longValue();
        article.size = Long.valueOf(tokens.nextToken()).longValue();
        return article;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setArticleId(long articleId) {
        this.articleId = articleId;
    }

    public long getArticleId() {
        return articleId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public long getFeedId() {
        return feedId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public void setPublished(long published) {
        this.published = published;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public long getPublished() {
        return published;
    }

    /**
     * Turns the time since published into an hour, day, week or month label, picking a resource
     * variant by the count. A published value of 0 means no time is known and gives an empty
     * string.
     */
    public String getLifetime(Context context) {
        if (published == 0)
            return "";

        long now = System.currentTimeMillis();
        // Integer division truncates, so 90 minutes counts as 1 hour and 47 hours later counts as
        // 1 day.
        long diffHours = (now - published) / (1000 * 60 * 60);
        // A publish time in the future, or less than an hour ago, gives "0" followed by
        // HOURS_AGO_3.
        if (diffHours <= 0)
            return "0" + context.getString(R.string.HOURS_AGO_3);
        else if (diffHours < 24)
            switch ((int) diffHours % 20) {
                // The remainder by 20 makes 21 behave like 1 and 22 to 23 like 2 to 3. So 1 and 21
                // use HOURS_AGO_1, 2 to 4 and 22 to 23 use HOURS_AGO_2, and 5 to 20 use
                // HOURS_AGO_3.
                case 1:
                    return diffHours + context.getString(R.string.HOURS_AGO_1);
                case 2:
                case 3:
                case 4:
                    return diffHours + context.getString(R.string.HOURS_AGO_2);
                default:
                    return diffHours + context.getString(R.string.HOURS_AGO_3);
            }
        else {
            // Reached only after at least 24 hours, so diffDays is at least 1: 1 uses DAYS_AGO_1,
            // 2 to 4 use DAYS_AGO_2, and 5 or 6 use DAYS_AGO_3.
            long diffDays = diffHours / 24;
            if (diffDays < 7)
                switch ((int) diffDays) {
                    case 1:
                        return diffDays + context.getString(R.string.DAYS_AGO_1);
                    case 2:
                    case 3:
                    case 4:
                        return diffDays + context.getString(R.string.DAYS_AGO_2);
                    default:
                        return diffDays + context.getString(R.string.DAYS_AGO_3);
                }
            else {
                // 7 to 34 days give 1 to 4 weeks: one week uses WEEKS_AGO_1, and two to four use
                // WEEKS_AGO_2. From 35 days on the count is 5 or more, so it falls through to
                // MONTH_AGO.
                long diffWeek = diffDays / 7;
                if (diffWeek < 5)
                    switch ((int) diffWeek) {
                        case 1:
                            return diffWeek + context.getString(R.string.WEEKS_AGO_1);
                        default:
                            return diffWeek + context.getString(R.string.WEEKS_AGO_2);
                    }
            }
        }
        return context.getString(R.string.MONTH_AGO);
    }

    /**
     * A blank stored filename falls back to the name derived from the URL, which keeps its leading
     * slash.
     */
    public String getFileName() {
        if (StringUtils.isBlank(filename))
            return getSlashedFileName();
        return filename;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * A blank description is replaced by a localized placeholder on read; the field itself is left
     * unchanged.
     */
    public String getDescription(Context context) {
        return StringUtils.isBlank(description) ? context.getString(R.string.NO_DESCRIPTION) : description;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets the platform rebuild articles and arrays of them from a Parcel; the two helper methods
     * only forward to the constructor and to array allocation.
     */
    public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {

        public Article parseParcel(Parcel in) {
            return new Article(in);
        }

        @Override
        public Article createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        public Article[] newArticleArray(int size) {
            return new Article[size];
        }

        @Override
        public Article[] newArray(int size) {
            return newArticleArray(size);
        }
    };

    public Article(Parcel in) {
        readFromParcel(in);
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }

    /**
     * The write order must match readFromParcel exactly, so adding a field means changing both.
     * isMannualyModified goes through writeValue and is therefore stored as a boxed Boolean.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(articleId);
        dest.writeLong(feedId);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeInt(state);
        dest.writeValue(isMannualyModified);
        dest.writeLong(lastUpdate);
        dest.writeLong(size);
        dest.writeString(description);
        dest.writeString(pubDate);
        dest.writeString(category);
        dest.writeString(filename);
        dest.writeString(errorMessage);
        dest.writeLong(published);
        dest.writeLong(downloadId);
        dest.writeString(feedUrl);
        dest.writeString(absolutePath);
    }

    private void readFromParcel(Parcel in) {
        articleId = in.readLong();
        feedId = in.readLong();
        title = in.readString();
        url = in.readString();
        state = in.readInt();
        // readValue returns the boxed Boolean that writeValue stored, and the cast unboxes it into
        // the primitive field.
        isMannualyModified = (Boolean) in.readValue(getClass().getClassLoader());
        lastUpdate = in.readLong();
        size = in.readLong();
        description = in.readString();
        pubDate = in.readString();
        category = in.readString();
        filename = in.readString();
        errorMessage = in.readString();
        published = in.readLong();
        downloadId = in.readLong();
        feedUrl = in.readString();
        absolutePath = in.readString();
    }

    /**
     * The comparison on published is reversed, so sorting puts the newest article first. Equal
     * times compare as 0 even when equals reports the articles as different.
     */
    @Override
    public int compareTo(Article data) {
        if (published < data.getPublished())
            return 1;
        return (published == data.getPublished()) ? 0 : -1;
    }

    /**
     * Identity is the pair url and feedUrl, each compared null-safely; title, ids and state are
     * ignored. hashCode uses the same two fields, so equal articles hash alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Article article = (Article) o;

        if (feedUrl != null ? !feedUrl.equals(article.feedUrl) : article.feedUrl != null) return false;
        if (url != null ? !url.equals(article.url) : article.url != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (feedUrl != null ? feedUrl.hashCode() : 0);
        return result;
    }

    /**
     * Builds a new Article field by field instead of calling super.clone(). It copies path as
     * well, unlike the parcel form; string fields are shared between the two objects.
     */
    @SuppressWarnings("MethodDoesntCallSuperMethod")
    @Override
    protected Article clone() {
        Article article = new Article();
        article.articleId = articleId;
        article.feedId = feedId;
        article.title = title;
        article.url = url;
        article.state = state;
        article.isMannualyModified = isMannualyModified;
        article.lastUpdate = lastUpdate;
        article.size = size;
        article.description = description;
        article.pubDate = pubDate;
        article.category = category;
        article.filename = filename;
        article.errorMessage = errorMessage;
        article.path = path;
        article.published = published;
        article.downloadId = downloadId;
        article.feedUrl = feedUrl;
        article.absolutePath = absolutePath;

        return article;
    }
}
