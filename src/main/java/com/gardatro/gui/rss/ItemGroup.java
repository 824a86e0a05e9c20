/*
 * Holds download items for one feed and works out progress from their sizes. A caller builds a
 * group from a feed and items, then calls updateInfo with the item now downloading to recompute
 * totalPercent, itemPercent and the info text. Per-item completion is set by article URL and read
 * back with isDownloadCompleted. Groups are equal only when their ids match.
 */
package com.gardatro.gui.rss;

import android.util.Log;

import com.gardatro.rss.Article;
import com.gardatro.rss.Feed;

import java.util.Collection;
import java.util.LinkedList;

import unnamed.StringUtils;

/**
 * Structure that holds item information and progress state  
 *
 */
@Deprecated
public class ItemGroup {

    long downloadId;
    long id;
    Feed feed;
    LinkedList<Item> items;
    /**
     * Seeded with the clock when the class loads; each new group takes the next value as its id.
     */
    static long idCounter = System.currentTimeMillis();
    int totalPercent;
    int itemPercent;
    String info;
    
    public ItemGroup(Feed feed, Collection<Item> items) {
        this.id = idCounter++;
        // Items go into a new list, so later changes to the passed collection do not reach the
        // group.
        this.items = new LinkedList<Item>();
        this.items.addAll(items);
        this.feed = feed;
    }
    
    /** recalculates the total progress */
    public void updateInfo(Item curItem) {
        long totalSize = 0;
        long totalCurSize = 0;
        int itemCount = 0;
        for(Item item : items) {
            int state = item.a.getState();
            // Only uninitialized or queued items, and downloaded items whose downloadHandled is
            // set, are counted. A downloaded item not yet handled is left out.
            if(
                    (state == Article.STATE_UNINITIALIZED || state == Article.STATE_INQUEUE || state == Article.STATE_DOWNLOADED) &&
                    !(state == Article.STATE_DOWNLOADED && item.downloadHandled == false)
             ) {
                if(curItem != null) 
                    if(item.fileName.equals(curItem.fileName)) {
                        item.curSize = curItem.curSize;
                        item = curItem;
                    }
                long size = item.size;
                if(size < 0) {
                    Log.e("ASTROPLAYER", "ItemGroup.updateInfo: size " + size + " for " + item.fileName);
                    size = 0;
                }
                long curSize = item.curSize;
                if(curSize < 0) {
                    Log.e("ASTROPLAYER", "ItemGroup.updateInfo: curSize " + curSize + " for " + item.fileName);
                    curSize = 0;
                }
                // Caps progress at 100 percent per item. For example, size 100 and curSize 150
                // count as 100/100.
                if(size < curSize) {
                    Log.e("ASTROPLAYER", "ItemGroup.updateInfo: size " + size + ", curSize " + curSize + " for " + item.fileName);
                    curSize = size;
                }
                
                
                totalSize += size;
                itemCount++;
                totalCurSize += curSize;
            }
        }
        
        // An empty total reports 100. Example: sizes 100 and 300 with curSizes 50 and 150 give
        // 200*100/400 = 50.
        this.totalPercent = (int)( totalSize == 0 ? 100 : (totalCurSize * 100) / totalSize );
        // With no current item, or one of size zero, this is 100.
        this.itemPercent = (int) ( curItem != null && curItem.size != 0 ? (curItem.curSize * 100) / curItem.size : 100 );
        if(this.itemPercent > 100) {
            Log.e("ASTROPLAYER", "ItemGroup.updateInfo: curItem.size " + curItem.size + ", curItem.curSize " + curItem.curSize + " for " + curItem.fileName);
            this.itemPercent = 100;
        }
        StringBuilder sb = new StringBuilder();
        sb
            .append(itemCount)
            .append(itemCount > 1 ? " items (" : " item (")
            .append(StringUtils.formatMegabytes(totalCurSize))
            .append('/')
            .append(StringUtils.formatMegabytes(totalSize))
            .append(')');
        this.info = sb.toString();
    }
    
    @Override
    public boolean equals(Object o) {
        if(!(o instanceof ItemGroup)) {
            return false;
        }
        else {
            ItemGroup objItemGroup = (ItemGroup)o;          
            // Matches hashCode below. Changing the id with setId while the group is in a
            // hash-based collection leaves it in the wrong bucket.
            return id == objItemGroup.id;
        }
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
    
    public boolean isDownloadCompleted() {
        // Starts as true, so an empty group counts as completed.
        boolean result = true;
        for(Item item : items) {
            result = result && (item.completed ? true : false);
        }
        return result;
    }
    
    public void setDownloadCompleted(String articleUrl) {
        // Marks every item whose articleUrl matches, not just the first one.
        for(Item item : items) {
            if(item.articleUrl.equals(articleUrl))
                item.completed = true;
        }
    }
    public void addItem(Item item) {
        this.items.add(item);
    }
    
    public void removeItem(Item item) {
        this.items.remove(item);
    }
    
    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }
    
    public long getDownloadId() {
        return this.downloadId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public LinkedList<Item> getItems() {
        // Returns the group's own list, so the caller's edits change the group.
        return items;
    }

    public Feed getFeed() {
        return feed;
    }
    
}
