/*
 * Maps six sort fields and a direction to SortColumns term lists. It offers the two track-number
 * orderings that have no album term, and it has no ALBUM case.
 */
package unnamed;

import java.util.List;

import unnamed.SortSchema.SortField;
import unnamed.SortSchema.SortOrder;

public class TrackNumberSortSource implements SortColumnSource {
	@Override
	public List<SortTerm<String, Boolean, SortOrder>> getSortColumns(
			SortField type, SortOrder order) {
		List<SortTerm<String, Boolean, SortOrder>> list;
		switch (type) {
		case TITLE:
			list = SortColumns.titleOrder(order);
			break;
		case ARTIST:
			list = SortColumns.artistOrder(order);
			break;
		case GENRE:
			list = SortColumns.genreOrder(order);
			break;
		case DURATION:
			list = SortColumns.durationOrder(order);
			break;
		case ARTIST_TRACK_NUMBER_TITLE:
			list = SortColumns.artistTrackNumberTitleOrder(order);
			break;
		case TRACK_NUMBER_TITLE:
			list = SortColumns.trackNumberTitleOrder(order);
			break;
		// ALBUM, NONE and any other field outside the six cases throw
		// UnsupportedOperationException.
		default:
			throw new UnsupportedOperationException("Sorting " + type
					+ " is not supported for allPlaylist");
		}
		return list;
	}

	/**
	 * The artist-track ordering comes first, then the plain track ordering, then the four
	 * single-column fields.
	 */
	@Override
	public SortField[] getSupportedSortTypes() {
		return new SortField[] { SortField.ARTIST_TRACK_NUMBER_TITLE,
				SortField.TRACK_NUMBER_TITLE, SortField.TITLE, SortField.ARTIST,
				SortField.GENRE, SortField.DURATION };
	}
}
