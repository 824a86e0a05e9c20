/*
 * Keeps two feed lists, podcast and DARfm, in one shared instance and moves them across Android
 * parcels. Each setter swaps its list's contents under that list's own lock, calling the unindex
 * hook on the old feeds and the index hook on the new ones. Writing and reading must follow the
 * same order, DARfm list first and podcast list second, or the lists come back swapped.
 */
package com.gardatro.rss;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import unnamed.AppConfig;

public class RSSMap implements Parcelable {

	public static final String podcastFilePath = AppConfig.appDir + "/rss2Podcast.txt";
	public static final String darfmFilePath = AppConfig.appDir + "/rss2DARfm.txt";

	private static final RSSMap instance = new RSSMap();

	public static Parcelable.Creator<RSSMap> CREATOR = new Parcelable.Creator<RSSMap>() {
        public RSSMap createFromParcel(Parcel in) {
            return new RSSMap(in);
        }
        public RSSMap[] newArray(int size) {
            return new RSSMap[size];
        }
    };

	// No indexing is performed
	private static void indexFeed(Feed feed) {
	}

	private static int unindexFeed(Feed feed) {

		int removed = 0;
		
		return removed;
	}


	

	private final ArrayList<Feed> podcastFeeds = new ArrayList<Feed>();
	private final ArrayList<Feed> darfmFeeds = new ArrayList<Feed>();
	
	/**
	 * The given list's elements are copied in, not the list itself, so later changes to the
	 * caller's list do not reach this map. A null argument clears the list before addAll throws.
	 */
	public void setPodcastFeeds(ArrayList<Feed> podcastFeeds) {
		
		synchronized (this.podcastFeeds) {
			for (Feed feed : this.podcastFeeds) {
				unindexFeed(feed);			
			}
			
			this.podcastFeeds.clear();
			this.podcastFeeds.addAll(podcastFeeds);
			
			for (Feed feed : podcastFeeds) {
				indexFeed(feed);			
			}
		}
	}

	public void setDarfmFeeds (ArrayList<Feed> darfmFeeds) {
		
		synchronized (this.darfmFeeds) {
			
			for (Feed feed : this.darfmFeeds) {
				unindexFeed(feed);			
			}
			
			this.darfmFeeds.clear();
			this.darfmFeeds.addAll(darfmFeeds);
			
			for (Feed feed : darfmFeeds) {
				indexFeed(feed);			
			}
		}
	}

	private volatile boolean podcastLoaded = false;
	private volatile boolean darfmLoaded = false;

	public RSSMap(Parcel in) {
		readFromParcel(in);
	}

	private RSSMap () {}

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
		// Each list is locked on its own, so the two written lists may come from different
		// moments.
		synchronized (this.darfmFeeds) {
			out.writeList(this.darfmFeeds);
		}
		synchronized (this.podcastFeeds) {
			out.writeList(this.podcastFeeds);
		}

	}

	private void readFromParcel(final Parcel in) {
		// Reading through the setters reuses their locking; the order must match writeToParcel.
		this.setDarfmFeeds((ArrayList<Feed>) in.readArrayList(this.getClass().getClassLoader()));
		this.setPodcastFeeds((ArrayList<Feed>) in.readArrayList(this.getClass().getClassLoader()));
	}
}
