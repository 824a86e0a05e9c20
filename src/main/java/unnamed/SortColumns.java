/*
 * Builds the ordered column lists behind each sort field. Each term holds a column name, a flag
 * that SelectStatement.buildOrderBy turns into a lower() wrapper, and the direction. Every list
 * applies the same direction to all its terms and ends with ID, so rows equal on the earlier
 * columns still get a fixed order. Each call returns a new ArrayList, so one caller changing its
 * list does not affect another's.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import unnamed.SortSchema.SortOrder;

public class SortColumns {
	/**
	 * With a descending order, both TITLE_LOWER and ID descend, so equal titles list the larger ID
	 * first.
	 */
	public static List<SortTerm<String, Boolean, SortOrder>> titleOrder(
			SortOrder order) {
		List<SortTerm<String, Boolean, SortOrder>> list
				= new ArrayList<SortTerm<String, Boolean, SortOrder>>();
		list.add(new SortTerm<String, Boolean, SortOrder>(
				"TITLE_LOWER", true, order));
		list.add(new SortTerm<String, Boolean, SortOrder>(
				"ID", false, order));
		return list;
	}
	
	/**
	 * DURATION and ID are both unflagged, so they are compared as stored, without lower().
	 */
	public static List<SortTerm<String, Boolean, SortOrder>> durationOrder(SortOrder order) {
		List<SortTerm<String, Boolean, SortOrder>> list
				= new ArrayList<SortTerm<String, Boolean, SortOrder>>();
		list.add(new SortTerm<String, Boolean, SortOrder>("DURATION", false, order));
		list.add(new SortTerm<String, Boolean, SortOrder>("ID", false, order));
		return list;
	}
	
	/**
	 * The artist column is compared case-insensitively, and equal artists fall back to ID.
	 */
	public static List<SortTerm<String, Boolean, SortOrder>> artistOrder(SortOrder order) {
		List<SortTerm<String, Boolean, SortOrder>> list
				= new ArrayList<SortTerm<String, Boolean, SortOrder>>(); 
		list.add(new SortTerm<String, Boolean, SortOrder>("ARTIST_LOWER", true, order));
		list.add(new SortTerm<String, Boolean, SortOrder>("ID", false, order));
		return list;
	}
	
	public static List<SortTerm<String, Boolean, SortOrder>> albumOrder(SortOrder order) {
		List<SortTerm<String, Boolean, SortOrder>> list
				= new ArrayList<SortTerm<String, Boolean, SortOrder>>(); 
		list.add(new SortTerm<String, Boolean, SortOrder>("ALBUM_LOWER", true, order));
		list.add(new SortTerm<String, Boolean, SortOrder>("ID", false, order));
		return list;
	}
	
	/**
	 * The genre column is flagged like artist and album, so it is wrapped in lower() when
	 * rendered.
	 */
	public static List<SortTerm<String, Boolean, SortOrder>> genreOrder(SortOrder order) {
		List<SortTerm<String, Boolean, SortOrder>> list
				= new ArrayList<SortTerm<String, Boolean, SortOrder>>(); 
		list.add(new SortTerm<String, Boolean, SortOrder>("GENRE_LOWER", true, order));
		list.add(new SortTerm<String, Boolean, SortOrder>("ID", false, order));
		return list;
	}	

	/**
	 * Sorts by artist, then album within the artist, then DISK_NUMBER before TRACK_NUMBER_INT.
	 * Track numbers are therefore compared only within the same disk number, and title and ID come
	 * last.
	 */
	public static List<SortTerm<String, Boolean, SortOrder>> artistAlbumTrackNumberTitleOrder(SortOrder order) {
		List<SortTerm<String, Boolean, SortOrder>> list
				= new ArrayList<SortTerm<String, Boolean, SortOrder>>();
		list.add(new SortTerm<String, Boolean, SortOrder>("ARTIST_LOWER", true, order));
		list.add(new SortTerm<String, Boolean, SortOrder>("ALBUM_LOWER", true, order));
		list.add(new SortTerm<String, Boolean, SortOrder>("DISK_NUMBER", false, order));
		list.add(new SortTerm<String, Boolean, SortOrder>("TRACK_NUMBER_INT", false, order));
		list.add(new SortTerm<String, Boolean, SortOrder>("TITLE_LOWER", true, order));
		list.add(new SortTerm<String, Boolean, SortOrder>("ID", false, order));
		return list;
	}
	
	/**
	 * Produces the same six terms in the same order as artistAlbumTrackNumberTitleOrder;
	 * ArtistAlbumSortSource calls this one.
	 */
	public static List<SortTerm<String, Boolean, SortOrder>> artistAlbumTrackNumberTitleOrderAlt(SortOrder order) {
		List<SortTerm<String, Boolean, SortOrder>> list
				= new ArrayList<SortTerm<String, Boolean, SortOrder>>();
		list.add(new SortTerm<String, Boolean, SortOrder>("ARTIST_LOWER", true, order));
		list.add(new SortTerm<String, Boolean, SortOrder>("ALBUM_LOWER", true, order));
		list.add(new SortTerm<String, Boolean, SortOrder>("DISK_NUMBER", false, order));
		list.add(new SortTerm<String, Boolean, SortOrder>("TRACK_NUMBER_INT", false, order));
		list.add(new SortTerm<String, Boolean, SortOrder>("TITLE_LOWER", true, order));
		list.add(new SortTerm<String, Boolean, SortOrder>("ID", false, order));
		return list;
	}

	/**
	 * This is the artist-album list without its leading artist term: album, disk number, track
	 * number, title, then ID.
	 */
	public static List<SortTerm<String, Boolean, SortOrder>> albumTrackNumberTitleOrder(SortOrder order) {
		List<SortTerm<String, Boolean, SortOrder>> list
				= new ArrayList<SortTerm<String, Boolean, SortOrder>>();
		list.add(new SortTerm<String, Boolean, SortOrder>("ALBUM_LOWER", true, order));
		list.add(new SortTerm<String, Boolean, SortOrder>("DISK_NUMBER", false, order));
		list.add(new SortTerm<String, Boolean, SortOrder>("TRACK_NUMBER_INT", false, order));
		list.add(new SortTerm<String, Boolean, SortOrder>("TITLE_LOWER", true, order));
		list.add(new SortTerm<String, Boolean, SortOrder>("ID", false, order));
		return list;
	}
	
	/**
	 * Artist replaces album at the head, so one artist's tracks from different albums are
	 * interleaved. Track 1 of each album comes before any track 2 when the disk numbers match.
	 */
	public static List<SortTerm<String, Boolean, SortOrder>> artistTrackNumberTitleOrder(SortOrder order) {
		List<SortTerm<String, Boolean, SortOrder>> list
				= new ArrayList<SortTerm<String, Boolean, SortOrder>>();
		list.add(new SortTerm<String, Boolean, SortOrder>("ARTIST_LOWER", true, order));
		list.add(new SortTerm<String, Boolean, SortOrder>("DISK_NUMBER", false, order));
		list.add(new SortTerm<String, Boolean, SortOrder>("TRACK_NUMBER_INT", false, order));
		list.add(new SortTerm<String, Boolean, SortOrder>("TITLE_LOWER", true, order));
		list.add(new SortTerm<String, Boolean, SortOrder>("ID", false, order));
		return list;
	}

	/**
	 * The list starts at disk number, so every track 1 on a disk sorts together before any track
	 * 2, with ties broken by title and then ID.
	 */
	public static List<SortTerm<String, Boolean, SortOrder>> trackNumberTitleOrder(SortOrder order) {
		List<SortTerm<String, Boolean, SortOrder>> list
				= new ArrayList<SortTerm<String, Boolean, SortOrder>>();
		list.add(new SortTerm<String, Boolean, SortOrder>("DISK_NUMBER", false, order));
		list.add(new SortTerm<String, Boolean, SortOrder>("TRACK_NUMBER_INT", false, order));
		list.add(new SortTerm<String, Boolean, SortOrder>("TITLE_LOWER", true, order));
		list.add(new SortTerm<String, Boolean, SortOrder>("ID", false, order));
		return list;
	}
}
