/*
 * Holds one playlist entry keyed by its track id, with cached display data (name, duration text,
 * cover flag, rating, play count, track number) that can pass between processes as a Parcelable.
 * Equality, hashing and ordering look only at trackId, so entries for the same track at different
 * positions are equal. Rating and play count are written back to the track's T_MEDIA row by a task
 * handed to DatabaseManager. toString fills the display fields from TrackRepository when they are
 * missing, and replacing the queue positions notifies any registered listener.
 */
package com.gardatro.playback.idl;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import unnamed.DatabaseManager;
import unnamed.DatabaseTask;
import unnamed.Track;
import unnamed.TrackRepository;

/**
 * Class for representing playlist item.
 */
public class PlaylistItem implements Parcelable, Comparable {
	public static final int RATING_UNLIKE = 0;
	public static final int RATING_LIKE = 100;

	public static final Parcelable.Creator<PlaylistItem> CREATOR = new Parcelable.Creator<PlaylistItem>() {
		@Override
		public PlaylistItem createFromParcel(Parcel in) {
			return new PlaylistItem(in);
		}

		@Override
		public PlaylistItem[] newArray(int size) {
			return new PlaylistItem[size];
		}
	};
	public final long trackId;
	private int rating = RATING_UNLIKE;
	private int playcnt = 0;
	public int position;
	public long duration;
	public String visualName;
	private String sduration;
	public Boolean hasCoverArt = null;
	/**
	 * Shared by every savetoDB task and cleared at the start of each update, so a column put by an
	 * earlier save is not written again.
	 */
	final ContentValues contentValues = new ContentValues();
	private int trackNumber;
	private PlaylistItemChanged listener = null;
	/**
	 * Replaced as a whole by updateQueueIndex and never edited in place here.
	 */
	private List<Integer> queuePositions = new LinkedList<Integer>();

	/**
	 * Playlist item constructor
	 *
	 * @param aId pointer to T_MEDIA table
	 * @param aPosition position in the playlist
	 */
	public PlaylistItem(long aId, int aPosition) {
		trackId = aId;
		setPosition(aPosition);
	}

	public PlaylistItem(long aId, int aPosition, long aDuration, String visualName,
	                     String sduration, Boolean hasCoverArt, int rating, int aTrackNumber) {
		trackId = aId;
		setPosition(aPosition);
		duration = aDuration;
		this.visualName = visualName;
		this.sduration = sduration;
		this.hasCoverArt = hasCoverArt;
		setRating(rating);
		trackNumber = aTrackNumber;
	}

	/**
	 * Leaves every other field at its default (position 0, rating unlike, play count 0); a null
	 * Long throws NullPointerException on unboxing.
	 */
	public PlaylistItem(final Long aId) {
		trackId = aId;
	}

	@Override
	public int hashCode() {
		// The cast keeps only the low 32 bits, so different ids can collide, but equal ids always
		// hash alike, which is all equals needs.
		return (int) trackId;
	}

	@Override
	public boolean equals(Object o) {
		return !(o == null || !(o instanceof PlaylistItem)) && trackId == ((PlaylistItem) o).trackId;
	}

	/**
	 * Anything that is not a PlaylistItem throws ClassCastException; ids 3 and 7 give -1, and 7
	 * and 3 give 1.
	 */
	public int compareTo(Object another) {
		final long anotherId = ((PlaylistItem) another).trackId;
		if (trackId > anotherId)
			return 1;
		else if (trackId == anotherId)
			return 0;
		return -1;
	}

	// create dummy list with ids only
	public static List<PlaylistItem> createList(List<Long> ids) {
		List<PlaylistItem> retVal = null;
		if (ids != null) {
			retVal = new ArrayList<PlaylistItem>(ids.size());
			for (Long id: ids)
				retVal.add(new PlaylistItem(id));
		}
		return retVal;
	}

	// extract list of ids
	public static List<Long> uncreateList(List<PlaylistItem> items) {
		List<Long> retVal = new ArrayList<Long>(items.size());
		for (int i=0; i<items.size(); ++i)
			retVal.add(items.get(i).trackId);
		return retVal;
	}

	public int getRating() {
		return rating;
	}

	public String getVisualName() {
		return visualName;
	}

	public int getTrackNumber() {
		return trackNumber;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public int getPlaycnt() {
		return playcnt;
	}

	public void setPlaycnt(int playcnt) {
		this.playcnt = playcnt;
	}

	public void incPlaycnt() {
		// A negative count turns off both counting and saving; for example, 3 becomes 4 and only
		// PLAYCNT is written, leaving the rating alone.
		if (playcnt >= 0) {
			playcnt++;
			savetoDB(false, true);
		}
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void savetoDB(final boolean save_rating, final boolean save_playcnt) {
		DatabaseManager.peekInstance().execute(new DatabaseTask() {

			@Override
			public Object run(SQLiteDatabase db) {

				db.beginTransaction();

				try {
					// update track info
					if (trackId >= 0) {
						Log.v("ASTROPLAYER", "TrackInfo updated");

						contentValues.clear();
						if (save_rating)
							contentValues.put("RATING", getRating());
						if (save_playcnt)
							contentValues.put("PLAYCNT", getPlaycnt());

						String whereClause;
						whereClause = "ID = " + String.valueOf(trackId);
						db.update("T_MEDIA", contentValues, whereClause, null);
					}
					// Without this mark, endTransaction in the finally block rolls the update
					// back.
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				
				return null;
			}
		}, false);
	}

	public String getDuration() {
		return sduration;
	}

	public void updateFrom(final Track track) {
		sduration = track.getDurationText();
		duration = track.getDuration();
		visualName = track.formatByPattern();
		setRating(track.getRating());
	}

	public PlaylistItem(Parcel in) {
		// trackId is final, so it is read first through the one-argument constructor before
		// readFromParcel reads the rest.
		this(in.readLong());
		readFromParcel(in);
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * This order is the wire format, and readFromParcel must read the same fields in the same
	 * order; writeValue lets a null hasCoverArt survive the trip.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(trackId);
		out.writeInt(position);
		out.writeLong(duration);
		out.writeString(visualName);
		out.writeString(sduration);
		out.writeValue(hasCoverArt);
		out.writeInt(rating);
		out.writeInt(playcnt);
		out.writeInt(trackNumber);
	}

	private void readFromParcel(Parcel in) {
		setPosition(in.readInt());
		duration = in.readLong();
		visualName = in.readString();
		sduration = in.readString();
		hasCoverArt = (Boolean) in.readValue(getClass().getClassLoader());
		setRating(in.readInt());
		setPlaycnt(in.readInt());
		trackNumber = in.readInt();
	}

	public long getTrackId() {
		return trackId;
	}

	@Override
	public String toString() {
		// Returns null if the name is still unset and the repository has no track for this id.
		if (visualName == null) {
			final Track track = TrackRepository.getInstance().getTrack(trackId);
			if (track != null) {
				updateFrom(track);
			}
		}
		return visualName;
	}

	public interface PlaylistItemChanged {
		/**
		 * Notifies listener that playlist item has changed
		 *
		 * @param item changed item
		 */
		void onPlaylistItemChanged(PlaylistItem item);
	}

	public void setListener(PlaylistItemChanged listener) {
		this.listener = listener;
	}

	public List<Integer> getQueuePositions() {
		return queuePositions;
	}

	public void updateQueueIndex(List<Integer> queuePositions) {
		// Keeps the caller's list itself, so later changes to it show through getQueuePositions;
		// the listener is told after the swap.
		this.queuePositions = queuePositions;
		firePlaylistItemChanged();
	}

	private void firePlaylistItemChanged() {
		if (listener != null) {
			listener.onPlaylistItemChanged(this);
		}
	}

}
