/*
 * Turns a sort field and direction into a finished ORDER BY body rather than a term list. It picks
 * the SortColumns list and renders it with SelectStatement.buildOrderBy, qualifying
 * case-insensitive columns with T_MEDIA.
 */
package unnamed;

import unnamed.SortSchema.SortField;
import unnamed.SortSchema.SortOrder;

public class MediaSortClauseProvider implements SortOptions {
	@Override
	public SortField[] getSupportedSortTypes() {
		return new SortField[] { SortField.ARTIST_ALBUM_TRACK_NUMBER_TITLE,
				SortField.TITLE, SortField.ARTIST, SortField.ALBUM,
				SortField.GENRE, SortField.DURATION };
	}
	
	public String buildOrderByClause(SortField type, SortOrder order) {
		String clause;
		switch (type) {
		case TITLE:
			// For TITLE this gives lower(T_MEDIA.TITLE_LOWER) and then ID, each followed by the
			// order's string form. ID stays unqualified because its flag is false.
			clause = SelectStatement.buildOrderBy(SortColumns.titleOrder(order), "T_MEDIA");
			break;
		case ARTIST:
			clause = SelectStatement.buildOrderBy(SortColumns.artistOrder(order), "T_MEDIA");
			break;
		case ALBUM:
			clause = SelectStatement.buildOrderBy(SortColumns.albumOrder(order), "T_MEDIA");
			break;
		case GENRE:
			clause = SelectStatement.buildOrderBy(SortColumns.genreOrder(order), "T_MEDIA");
			break;
		case DURATION:
			clause = SelectStatement.buildOrderBy(SortColumns.durationOrder(order), "T_MEDIA");
			break;
		case ARTIST_ALBUM_TRACK_NUMBER_TITLE:
			clause = SelectStatement.buildOrderBy(SortColumns.artistAlbumTrackNumberTitleOrder(order), "T_MEDIA");
			break;			
		default:
			throw new UnsupportedOperationException("Sorting " + type
					+ " is not supported for allPlaylist");
		}
		return clause;
	}
}
