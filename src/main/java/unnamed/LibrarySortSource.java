/*
 * Maps each of six sort fields and a direction to the ordered column terms from SortColumns. It
 * accepts the same six fields as MediaSortClauseProvider.
 */
package unnamed;

import java.util.List;

import unnamed.SortSchema.SortField;
import unnamed.SortSchema.SortOrder;

public class LibrarySortSource implements SortColumnSource {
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
		case ALBUM:
			list = SortColumns.albumOrder(order);
			break;
		case GENRE:
			list = SortColumns.genreOrder(order);
			break;
		case DURATION:
			list = SortColumns.durationOrder(order);
			break;
		case ARTIST_ALBUM_TRACK_NUMBER_TITLE:
			list = SortColumns.artistAlbumTrackNumberTitleOrder(order);
			break;
		// Fields outside the six cases, NONE included, throw UnsupportedOperationException.
		default:
			throw new UnsupportedOperationException("Sorting " + type
					+ " is not supported for allPlaylist");
		}
		return list;
	}

	/**
	 * The combined artist, album, disk, track and title ordering is listed first, and the other
	 * five follow.
	 */
	@Override
	public SortField[] getSupportedSortTypes() {
		return new SortField[] { SortField.ARTIST_ALBUM_TRACK_NUMBER_TITLE,
				SortField.TITLE, SortField.ARTIST, SortField.ALBUM,
				SortField.GENRE, SortField.DURATION };
	}
}
