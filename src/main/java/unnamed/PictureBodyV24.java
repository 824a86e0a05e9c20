/*
 * Parses a version 2.4 picture frame: an encoding byte, a Latin-1 mime type, a picture type byte,
 * a description in the frame's encoding, then image data or a URL. A short buffer ends parsing
 * through the caught underflow, keeping the fields read so far.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PictureBodyV24 extends CoverArtFrame {

    @Override
    public void parse(ByteBuffer buffer, long dataPosition, LoadMode loadMode) {
        // Steps over the four-byte data length field that precedes the body when that flag is set;
        // if the skip leaves the position at the buffer's end, parsing starts again from zero.
        if (hasDataLengthIndicator)
            buffer.position(buffer.position() + 4);

        if (buffer.position() >= buffer.capacity())
            buffer.rewind();

        try {
            textEncoding = StringUtils.getEncodingByIndex(buffer.get());

            buffer.mark();

            try {
                setMimeType(StringUtils.readTerminatedString(buffer, TextEncoding.ISO8859_1));
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.logException(e);
            }

            pictureType = buffer.get();

            buffer.mark();

            try {
                description = StringUtils.readTerminatedString(buffer, textEncoding);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.logException(e);
            }

            imageDataPosition = (buffer.position() + dataPosition);
            imageDataSize = (buffer.limit() - buffer.position());
            if (mimeType.equals(urlMarker)) {
                byte[] bytes = new byte[imageDataSize];
                buffer.get(bytes);
                imageUrl = new String(bytes);
            } else if (loadMode == LoadMode.LOAD_ALL || unsynchronised && loadMode == LoadMode.LOAD_HEAVY_DATA_IF_UNSYN) {
                imageData = new byte[imageDataSize];
                buffer.get(imageData);
            }

        } catch (BufferUnderflowException e) {
            ExceptionLogger.logException(e);
        }
    }
}
