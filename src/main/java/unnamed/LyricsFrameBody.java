/*
 * Parses a lyrics frame: an encoding byte, a three-byte language code, a terminated description,
 * then the lyrics up to the final terminator. An empty buffer leaves every field null.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class LyricsFrameBody extends FrameBody {

  private TextEncoding textEncoding;
  private String language;
  private String description;
  private String lyrics;

  @Override
  public void parse(ByteBuffer buffer, long dataPosition, LoadMode loadMode) {
    if (buffer.position() < buffer.limit()) {
      textEncoding = StringUtils.getEncodingByIndex(buffer.get());
      byte bytes[] = new byte[3];
      buffer.get(bytes);
      language = new String(bytes);
      buffer.mark();
      try {
        description = StringUtils.readTerminatedString(buffer, textEncoding);
      } catch (UnsupportedEncodingException e) {
        ExceptionLogger.logException(e);
      }

      // Leaves out the trailing terminator, whose byte count depends on the encoding; zero or less
      // means there are no lyrics, which gives an empty string.
      int lyricsLength = buffer.limit() - buffer.position() - textEncoding.getStopZeroCount();
      if (lyricsLength > 0) {
        byte[] bs = new byte[buffer.limit() - buffer.position() - textEncoding.getStopZeroCount()];
        try {
          buffer.get(bs);
          lyrics = new String(bs, textEncoding.getCharsetName());
          if (lyrics.contains("\r")) {
            // Each carriage return, together with an adjacent line feed on either side, becomes
            // one line feed, so "a\r\nb" and "a\rb" both read as "a\nb".
            lyrics = lyrics.replaceAll("\n?\r\n?", "\n");
          }
        } catch (UnsupportedEncodingException e) {
          ExceptionLogger.logException(e);
        } catch (BufferUnderflowException e) {
          ExceptionLogger.logException(e);
        }
      } else {
        lyrics = "";
      }
    }
  }
}
