/*
 * Maps a requested sort field and direction to the column terms that SortColumns builds for it. It
 * covers only the five fields that getSupportedSortTypes reports.
 */
package unnamed;

import java.util.List;

import unnamed.SortSchema.SortField;
import unnamed.SortSchema.SortOrder;

public class AlbumSortSource implements SortColumnSource {
	@Override
	public List<SortTerm<String, Boolean, SortOrder>> getSortColumns(
			SortField type, SortOrder order) {
		List<SortTerm<String, Boolean, SortOrder>> list;
		switch (type) {
		case TITLE:
			list = SortColumns.titleOrder(order);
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
		case ALBUM_TRACK_NUMBER_TITLE:
			list = SortColumns.albumTrackNumberTitleOrder(order);
			break;
		// Any other field, such as NONE or ARTIST, ends here with an UnsupportedOperationException
		// instead of a list.
		default:
			throw new UnsupportedOperationException("Sorting " + type
					+ " is not supported for allPlaylist");
		}
		return list;
	}

	/**
	 * The combined album, disk, track and title ordering is listed first, before the four
	 * single-column fields.
	 */
	@Override
	public SortField[] getSupportedSortTypes() {
		return new SortField[] { SortField.ALBUM_TRACK_NUMBER_TITLE,
				SortField.TITLE, SortField.ALBUM, SortField.GENRE,
				SortField.DURATION };
	}
}
