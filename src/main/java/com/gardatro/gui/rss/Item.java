package com.gardatro.gui.rss;

import com.gardatro.rss.Article;

/**
 * One episode download followed by an ItemGroup: its article, file and progress.
 */
public class Item {
    public Article a;
    public boolean downloadHandled;
    public String fileName;
    public long curSize;
    public long size;
    public boolean completed;
    public String articleUrl;
}
