package com.gardatro.gui.rss;

import com.gardatro.rss.Article;
import com.gardatro.rss.Feed;

import java.util.ArrayList;

/**
 * A source of feeds and their articles (the recordings service is read through DarFmFeedParser).
 */
public interface FeedParser {

    Feed[] NO_FEEDS = new Feed[0];

    /** @return 0 when ready, 201 when not signed in, 666 when the service is not used */
    int init();

    /** @return 0 with a session, 201 without one */
    int getState();

    void reset();

    Feed[] getFeeds();

    ArrayList<Article> getArticlesForFeed(Feed feed);

    String getLastError();
}
