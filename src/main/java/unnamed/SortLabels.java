/*
 * Turns SortField values into localized display strings from the app's resources. It also finds a
 * field's position in an array of fields, so a label list and a selected index can be built from
 * the same array.
 */
package unnamed;

import android.content.Context;

import com.astroplayerdarfm.R;

import unnamed.SortSchema.SortField;

public class SortLabels {
    public static String getSortLabel(Context ctx, SortField sortField) {
        switch (sortField) {
            case TITLE:
                return ctx.getString(R.string.TITLE);
            case ARTIST:
                return ctx.getString(R.string.ARTIST);
            case ALBUM:
                return ctx.getString(R.string.ALBUM);
            case GENRE:
                return ctx.getString(R.string.GENRE);
            case DURATION:
                return ctx.getString(R.string.DURATION);
            case ALBUM_TRACK_NUMBER_TITLE:
                return ctx.getString(R.string.ALBUM_TRACK_NUMBER_TITLE);
            case ARTIST_ALBUM_TRACK_NUMBER_TITLE:
                return ctx.getString(R.string.ARTIST_ALBUM_TRACK_NUMBER_TITLE);
            case ARTIST_TRACK_NUMBER_TITLE:
                return ctx.getString(R.string.ARTIST_TACK_NUMBER_TITLE);
            case TRACK_NUMBER_TITLE:
                return ctx.getString(R.string.TRACK_NUMBER_TITLE);
            default:
                // NONE, and any field without a resource case, throw IllegalArgumentException.
                throw new IllegalArgumentException("This type (" + sortField + ") of sort is not supported now");
        }
    }

    /**
     * Labels come out in the same order as sortTypes, so index i of the result names sortTypes[i].
     */
    public static CharSequence[] getSortLabels(Context context, SortField[] sortTypes) {
        String[] labels = new String[sortTypes.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = getSortLabel(context, sortTypes[i]);
        }
        return labels;
    }

    /**
     * Scans the whole array and keeps the last match, returning -1 when sortField is null or
     * absent.
     */
    public static int indexOfSortType(SortField[] sortFields, SortField sortField) {
        int selected = -1;
        for (int i = 0; i < sortFields.length; i++) {
            if (sortField != null && sortField.equals(sortFields[i])) {
                selected = i;
            }
        }
        return selected;
    }
}
