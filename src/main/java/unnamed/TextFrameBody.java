/*
 * Holds one text frame, either built directly from an id, text and encoding, or filled by parse
 * from an encoding byte followed by a terminated string; an empty buffer leaves both fields
 * unchanged.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class TextFrameBody extends FrameBody {

    private TextEncoding textEncoding;
    private String text;

    public TextFrameBody() {
    }

    public TextFrameBody(String identifier, String text, TextEncoding encoding) {
        super(identifier);
        textEncoding = encoding;
        this.text = text;
    }

    @Override
    public void parse(ByteBuffer buffer, long dataPosition, LoadMode loadMode) {
        if (buffer.position() < buffer.limit()) {
            // The first byte picks the encoding, which readTerminatedString then uses to decode
            // the text.
            textEncoding = StringUtils.getEncodingByIndex(buffer.get());
            buffer.mark();
            try {
                text = StringUtils.readTerminatedString(buffer, textEncoding);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.logException(e);
            }
        }
    }

}
