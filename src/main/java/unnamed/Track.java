package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.gardatro.components.options.Options;
import com.astroplayerdarfm.R;

import java.io.File;

/**
 * A track is known by a path, a media ID, or both. compareTo and equals decide by ID first and
 * fall back to the path. Name, folder and duration text are computed on first use and cached.
 */
public class Track implements Comparable {
    private String title;
    private long duration;
    private String durationText;
    private String artist;
    private String album;
    private String displayName;
    private String parentPath;
    private String folderName;
    private String lyrics;
    private String comment;
    private String year;

    public String getAlbum() {
        return album;
    }

    public String getLyrics() {
        return lyrics;
    }

    public String getTrackNumber() {
        // A missing number gives an empty string rather than "null", so formatByPattern drops the
        // %tracknumber% token.
        return trackNumber == null ? "" : String.valueOf(trackNumber);
    }

    private Integer trackNumber;

    long mediaId;
    public String path;
    private boolean selected;

    private int rating;

    public String[] tags;

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(final int playCount) {
        this.playCount = playCount;
    }

    private int playCount;

    public Track(final String path) {
        this.path = path;
    }

    public Track(final long mediaId) {
        this.mediaId = mediaId;
    }

    public String getPath() {
        return path;
    }

    public String getDisplayTitle(final Context context) {
        // The title is used only when both title and artist are set. Otherwise the file or
        // provider display name is shown.
        if (!StringUtils.isEmpty(title) && !StringUtils.isEmpty(artist)) {
            return title;
        }
        return resolveDisplayName(context);
    }

    public int compareTo(final Object another) {
        return compareByIdThenPath((Track) another);
    }

    public String getTitle() {
        return title;
    }

    public long getMediaId() {
        return mediaId;
    }

    public long getDuration() {
        return duration;
    }

    public String getDurationText() {
        // Zero always shows "-:--", even over cached text. Any other value is formatted once and
        // kept until setDuration clears it.
        if (duration == 0) {
            durationText = "-:--";
        }
        if (StringUtils.isEmpty(durationText)) {
            durationText = TimeFormatter.format(duration);
        }
        return durationText;
    }


    public int getDurationMillis() {
        // Duration is held in seconds here, for example 245 gives 245000.
        return (int) (duration * 1000);
    }

    public int compareByIdThenPath(final Track another) {
        // Matching IDs give 0 whatever the paths are, except for 0 and -1. Other tracks are
        // ordered by path, or by ID when a path is missing.
        if (Long.valueOf(mediaId).compareTo(another.mediaId) == 0 && mediaId != 0 && mediaId != -1) {
            return 0;
        } else if (getPath() == null || another.getPath() == null) {
            return Long.valueOf(mediaId).compareTo(another.mediaId);
        } else {
            return getPath().compareTo(another.getPath());
        }
    }

    /**
     * Displays a file name according to the user-specified pattern.
     *
     * @return The formatted track name
     */

    public String formatByPattern() {
        // With no pattern, or with none of artist, album or title set, the file name is shown
        // instead.
        if (StringUtils.isEmpty(Options.pattern) || (
                StringUtils.isEmpty(getArtist()) &&
                        StringUtils.isEmpty(getAlbum()) &&
                        StringUtils.isEmpty(getTitle())
                )) {
            // Use the actual file name if no tags are found.
            if (Options.pattern.contains("%filenameAndExt%")) {
                // The extension is kept only when the pattern asks for %filenameAndExt%.
                return getFileName();
            }
            return stripExtension(getFileName());
        }

        // Now simplify the pattern so that it only has tokens for fields that exist. A missing field's
        // token is dropped together with the text that follows it up to the next token.

        //noinspection UnnecessaryLocalVariable
        String pattern =
                // finally remove track number, if it's missing...
                removeToken(
                        // then remove title, if it's missing...
                        removeToken(
                                // then remove album, if it's missing...
                                removeToken(
                                        // first remove artist, if it's missing...
                                        removeToken(Options.pattern, "%artist%", getArtist()),
                                        "%album%", getAlbum()),
                                "%title%", getTitle()),
                        "%tracknumber%", getTrackNumber());

        // In case there's nothing left...
        if (StringUtils.isEmpty(pattern)) {
            // All tokens were removed, so show the full name with its extension.
            return getFileName();
        } else {
            StringBuffer sb = new StringBuffer(pattern);

            // Drop any literal text after the last token, so "%title%!" becomes "%title%". A
            // pattern with no '%' is emptied, because lastPos is -1.
            final int lastPos = sb.lastIndexOf("%");
            if (lastPos < sb.length() - 1) {
                sb = sb.delete(lastPos + 1, sb.length());
            }
            // Each call replaces only the first occurrence, so a repeated token stays literal
            // after the first one.
            sb = replaceToken(sb, "%artist%", getArtist());
            sb = replaceToken(sb, "%album%", getAlbum());
            sb = replaceToken(sb, "%title%", getTitle());
            sb = replaceToken(sb, "%filename%", stripExtension(getFileName()));
            sb = replaceToken(sb, "%filenameAndExt%", getFileName());
            sb = replaceToken(sb, "%tracknumber%", getTrackNumber());

            return sb.toString();
        }
    }

    /**
     * Replace a token in the pattern string
     */

    private StringBuffer replaceToken(StringBuffer sb, final String searchFor, String replaceWith) {
        if (StringUtils.isEmpty(sb)) {
            return sb;
        }

        final int from = sb.indexOf(searchFor);
        final int to = from + searchFor.length();
        final int length = sb.length();

        // The replacement is skipped when the token is absent.
        if (from != -1 && to <= length) {
            sb = sb.replace(from, to, replaceWith);
        }

        return sb;
    }


    private String stripExtension(String fileName) {

        if (fileName != null) {
            final int pos = fileName.lastIndexOf('.');

            // pos > 0 keeps a leading-dot name like ".hidden" whole. "a.b.mp3" becomes "a.b".
            if (pos > 0) {
                fileName = fileName.substring(0, pos);
            }
        }
        return fileName;
    }

    /**
     * Returns a pattern with removed token because of empty value. The token is removed together
     * with the text after it up to the next "%".
     */

    private String removeToken(final String pattern, final String token, final String value) {
        // Only the first occurrence is removed. For example, "%artist% - %title%" with no artist
        // becomes "%title%".
        if (StringUtils.isEmpty(value)) {
            // Remove the field to the closest "%"
            final int fieldStart = pattern.indexOf(token);
            if (fieldStart != -1) {
                // The search starts after the token, so the token's own closing '%' is not
                // matched.
                final int nextFieldStart = pattern.indexOf("%", fieldStart + token.length());
                if (nextFieldStart == -1) {
                    return pattern.substring(0, fieldStart);
                } else {
                    return pattern.substring(0, fieldStart) + pattern.substring(nextFieldStart);
                }
            }
        }
        return pattern;
    }


    public String getFileName() {
        return resolveDisplayName(null);
    }


    private String resolveDisplayName(final Context context) {
        // Resolved once and cached. A null result falls back to the error text when a context is
        // given; without one it stays null and is resolved again on the next call.
        if (displayName == null) {
            if (path.startsWith("content://")) {
                readDisplayNameFromProvider(context);
            } else {
                final File file = new File(path);
                // For a plain path, this is the last path segment.
                displayName = file.getName();
            }
            if (displayName == null && context != null) {
                displayName = context.getString(R.string.CANNOT_OPEN_FILE);
            }
        }
        return displayName;
    }

    public String getFolderName() {
        if (folderName == null) {
            final String parentPath = getParentPath();
            // Cached after the first successful lookup.
            folderName = CoverArt.findLongPathSegment(parentPath);
        }
        return folderName;
    }

    public String getParentPath() {
        if (parentPath == null) {
            final File srcFile = new File(path);
            // File.getParent gives null for a path with no separator. Null is not cached, so it is
            // recomputed on each call.
            parentPath = srcFile.getParent();
        }
        return parentPath;
    }


    private void readDisplayNameFromProvider(final Context context) {
        try {
            ContentResolver resolver;
            // With no context or resolver, displayName stays null and resolveDisplayName applies
            // its fallback.
            if (context != null && (resolver = context.getContentResolver()) != null) {
                Cursor cursor = null;
                try {
                    // A failed query is logged and leaves the cursor null, so the name stays
                    // unresolved.
                    cursor = resolver.query(Uri.parse(path), null, null, null, null);
                } catch (final Exception e) {
                    ExceptionLogger.logException(e);
                }

                try {
                    if (cursor != null && (cursor.getCount() > 0)) {
                        cursor.moveToFirst();

                        final int column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        // getColumnIndex returns -1 when the provider has no display-name column. Only
                        // the first row is read.
                        if (column >= 0 && cursor.getColumnCount() > 0) {
                            displayName = cursor.getString(column);
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (final SecurityException se) {
            // This can be thrown only inside the context check, so context is non-null here.
            displayName = context.getString(R.string.CANNOT_OPEN_FILE);
        }
    }

    @Override
    public boolean equals(final Object o) {
        boolean equal = false;

        if (o instanceof Track) {
            // when mediaID is valid we must compare 
            // items by their media IDs instead of path 
            if (Long.valueOf(mediaId).equals(((Track) o).mediaId) && mediaId != 0 && mediaId != -1) {
                equal = true;
            } else {
                // Compare paths, if IDs are not known. Also the last resort for
                // equality is the path (e.g. two files in different paths 
                // can both have ID = -1 so we must compare by paths)

                equal = getPath().equals(((Track) o).getPath());
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Equality may hold by ID or by path, so no single field hashes consistently with equals.
        return 0;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setDuration(final long duration) {
        this.duration = duration;
        // Clear the cached text so the next getDurationText reformats it.
        durationText = null;
    }

    public void setMediaId(final long mediaId) {
        this.mediaId = mediaId;
    }

    public void setAlbum(final String album) {
        this.album = album;
    }

    public void setArtist(final String artist) {
        this.artist = artist;
    }

    public void setLyrics(final String lyrics) {
        this.lyrics = lyrics;
    }

    public void setTrackNumber(final Integer trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setComment(final String comment) {
        this.comment = comment;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public String getArtist() {
        return artist;
    }

    public void setRating(final int rating) {
        this.rating = rating;
    }

    public int getRating() {
        return rating;
    }

    public String[] getTags() {
        // Never returns null. A missing array gives a fresh empty one on each call.
        return tags == null ? new String[0] : tags;
    }

    public void setTags(final String[] tags) {
        this.tags = tags;
    }


    public void setYear(final String year) {
        this.year = year;
    }
}
