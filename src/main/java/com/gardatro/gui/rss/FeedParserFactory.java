package com.gardatro.gui.rss;

import unnamed.DarFmFeedParser;

public class FeedParserFactory {

    private static final FeedParser mp3TunesFeedParser = new DarFmFeedParser();

    /** The one shared parser of the recordings service (all its state is static). */
    public static FeedParser getMp3TunesFeedParser() {
        return mp3TunesFeedParser;
    }
}
