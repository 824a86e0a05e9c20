/*
 * Reads a fixed-layout tag from a buffer and exposes its fields as frame bodies. parse checks
 * three marker bytes and, if they match, reads three 30-byte ISO-8859-1 fields into title, artist
 * and album, trimming each one. getFrameMap then wraps each field that was read in a TextFrameBody
 * under its FrameId.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;

/**
 * Reads the title, artist and album of an ID3v1 tag.
 */
public class Id3v1Tag {

	/** Title of audio file. */
	private String title;

	/** Artist of audio file. */
	private String artist;

	/** Album of audio file. */
	private String album;

  public Id3v1Tag() {
  }

  private final int fieldLength = 30;
  private final int fieldCount = 4;

	final private byte[] magic = { 0x54, 0x41, 0x47 };

  /**
   * This consumes the three marker bytes even when they do not match, and 93 bytes in all on a
   * match, so the buffer must have that many remaining. A decoding failure is logged and the
   * method still returns true, leaving any unread fields null.
   */
  public boolean parse(ByteBuffer in) {

    byte[] magic = new byte[this.magic.length];
    in.get(magic);

    if(Arrays.equals(magic, this.magic)) {
      try {
        title = StringUtils.readFixedString(in, fieldLength, TextEncoding.ISO8859_1).trim();
        artist = StringUtils.readFixedString(in, fieldLength, TextEncoding.ISO8859_1).trim();
        album = StringUtils.readFixedString(in, fieldLength, TextEncoding.ISO8859_1).trim();
      } catch (UnsupportedEncodingException e) {
			  ExceptionLogger.logException(e);
      }

      return true;
    }

    return false;
  }

  /**
   * Null fields get no key, so a tag that was never parsed yields an empty map. Each key that is
   * present maps to a one-element list.
   */
  public EnumMap<FrameId, List<FrameBody>> getFrameMap() {

    EnumMap<FrameId, List<FrameBody>> frames = new EnumMap<FrameId, List<FrameBody>>(FrameId.class);

	  if (title != null) {
		  List<FrameBody> fTitle = new ArrayList<FrameBody>();
		  fTitle.add(new TextFrameBody(FrameId.TITLE.name(), title, TextEncoding.ISO8859_1));
      frames.put(FrameId.TITLE, fTitle);
    }

	  if (artist != null) {
		  List<FrameBody> fArtist = new ArrayList<FrameBody>();
		  fArtist.add(new TextFrameBody(FrameId.ARTIST.name(), artist, TextEncoding.ISO8859_1));
      frames.put(FrameId.ARTIST, fArtist);
    }

	  if (album != null) {
		  List<FrameBody> fAlbum = new ArrayList<FrameBody>();
		  fAlbum.add(new TextFrameBody(FrameId.ALBUM.name(), album, TextEncoding.ISO8859_1));
      frames.put(FrameId.ALBUM, fAlbum);
    }

    return frames;
  }
}
