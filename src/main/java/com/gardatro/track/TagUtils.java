package com.gardatro.track;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import unnamed.ExceptionLogger;

/**
 * Reads and writes the text tags of an audio file through jaudiotagger. Covers are read by the
 * in-app ID3 reader (MediaUtils2), not here.
 */
public class TagUtils {

    public static enum TagField {
        Title(FieldKey.TITLE),
        Artist(FieldKey.ARTIST),
        Album(FieldKey.ALBUM),
        Genre(FieldKey.GENRE),
        Comment(FieldKey.COMMENT),
        Track(FieldKey.TRACK),
        Year(FieldKey.YEAR),
        Composer(FieldKey.COMPOSER),
        AlbumArtist(FieldKey.ALBUM_ARTIST),
        DiskNumber(FieldKey.DISC_NO),
        BitsPerMinute(FieldKey.BPM),
        Lyrics(FieldKey.LYRICS);

        private final FieldKey key;

        TagField(FieldKey key) {
            this.key = key;
        }
    }

    public static enum AudioInfo {
        /** Whole seconds. */
        Length,
        /** Kbit/s. */
        Bitrate,
        /** Sample rate in Hz. */
        DiscretizationRate
    }

    /**
     * Values in the order of TagScannerService.columns: title, album, artist, genre, track number,
     * lyrics, duration in seconds, disc number, and a last slot for the caller's path. Missing
     * text is "", a missing track number "0". An unreadable file gives an empty array.
     */
    public static String[] readTags(String path) {
        AudioFile audioFile = read(path);
        if (audioFile == null) {
            return new String[0];
        }
        Tag tag = audioFile.getTag();
        AudioHeader header = audioFile.getAudioHeader();
        return new String[] {
                get(tag, FieldKey.TITLE),
                get(tag, FieldKey.ALBUM),
                get(tag, FieldKey.ARTIST),
                get(tag, FieldKey.GENRE),
                String.valueOf(leadingNumber(get(tag, FieldKey.TRACK))),
                get(tag, FieldKey.LYRICS),
                String.valueOf(header != null ? header.getTrackLength() : 0),
                get(tag, FieldKey.DISC_NO),
                path
        };
    }

    /**
     * With full set every field is in the map, "" when the file lacks it; otherwise only the
     * fields the file holds. An unreadable file gives an empty map.
     */
    public static Map<TagField, String> readTags(String path, boolean full) {
        Map<TagField, String> result = new EnumMap<TagField, String>(TagField.class);
        AudioFile audioFile = read(path);
        Tag tag = audioFile != null ? audioFile.getTag() : null;
        for (TagField field : TagField.values()) {
            String value = get(tag, field.key);
            if (full || value.length() > 0) {
                result.put(field, value);
            }
        }
        return result;
    }

    /**
     * Writes the given fields into the file, creating a tag when it has none. An empty value
     * removes the field. Failures are logged and leave the file as it was.
     */
    public static void writeTags(Map<TagField, String> tags, String path) {
        AudioFile audioFile = read(path);
        if (audioFile == null) {
            return;
        }
        try {
            Tag tag = audioFile.getTagOrCreateAndSetDefault();
            for (Map.Entry<TagField, String> entry : tags.entrySet()) {
                String value = entry.getValue();
                if (value == null || value.length() == 0) {
                    tag.deleteField(entry.getKey().key);
                } else {
                    tag.setField(entry.getKey().key, value);
                }
            }
            audioFile.commit();
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
    }

    /**
     * Length, bit rate and sample rate from the audio header; empty for an unreadable file.
     */
    public static Map<AudioInfo, String> readAudioInfo(String path) {
        Map<AudioInfo, String> result = new EnumMap<AudioInfo, String>(AudioInfo.class);
        AudioFile audioFile = read(path);
        AudioHeader header = audioFile != null ? audioFile.getAudioHeader() : null;
        if (header != null) {
            result.put(AudioInfo.Length, String.valueOf(header.getTrackLength()));
            result.put(AudioInfo.Bitrate, header.getBitRate());
            result.put(AudioInfo.DiscretizationRate, header.getSampleRate());
        }
        return result;
    }

    private static AudioFile read(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile() || file.length() == 0) {
            return null;
        }
        try {
            return AudioFileIO.read(file);
        } catch (Exception e) {
            ExceptionLogger.logException(e);
            return null;
        }
    }

    private static String get(Tag tag, FieldKey key) {
        if (tag == null) {
            return "";
        }
        try {
            String value = tag.getFirst(key);
            return value != null ? value.trim() : "";
        } catch (Exception e) {
            // A key the format does not know.
            return "";
        }
    }

    /** "3/12" gives 3; no leading digits give 0. */
    private static int leadingNumber(String value) {
        int end = 0;
        while (end < value.length() && end < 9 && Character.isDigit(value.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(value.substring(0, end));
    }
}
