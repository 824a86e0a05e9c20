/*
 * Resolves a sort field and direction into SortColumns terms for five fields. The combined field
 * uses artistAlbumTrackNumberTitleOrderAlt, which builds the same six terms as
 * artistAlbumTrackNumberTitleOrder.
 */
package unnamed;

import java.util.List;

import unnamed.SortSchema.SortField;
import unnamed.SortSchema.SortOrder;

public class ArtistAlbumSortSource implements SortColumnSource {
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
		case DURATION:
			list = SortColumns.durationOrder(order);
			break;
		case ARTIST_ALBUM_TRACK_NUMBER_TITLE:
			list = SortColumns.artistAlbumTrackNumberTitleOrderAlt(order);
			break;
		// GENRE, NONE and every other field outside the five cases throw
		// UnsupportedOperationException.
		default:
			throw new UnsupportedOperationException("Sorting " + type
					+ " is not supported for allPlaylist");
		}
		return list;
	}

	/**
	 * These are the same five fields the switch accepts, with the combined ordering first.
	 */
	@Override
	public SortField[] getSupportedSortTypes() {
		return new SortField[] { SortField.ARTIST_ALBUM_TRACK_NUMBER_TITLE,
				SortField.TITLE, SortField.ARTIST, SortField.ALBUM,
				SortField.DURATION };
	}
}
