/*
 * Parses a version 2.2 picture frame, where a three-character image format stands in for the mime
 * type. It records where the image bytes sit in the file and copies them only when everything is
 * to be loaded.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class PictureBodyV22 extends CoverArtFrame {
    @Override
    public void parse(ByteBuffer buffer, long dataPosition, LoadMode loadMode) {
        textEncoding = StringUtils.getEncodingByIndex(buffer.get());
        byte b[] = new byte[3];
        buffer.get(b);
        setMimeType(new String(b));

        if (buffer.limit() > 3) {

            pictureType = buffer.get();

            buffer.mark();

            try {
                description = StringUtils.readTerminatedString(buffer, textEncoding);
            } catch (UnsupportedEncodingException e) {
                ExceptionLogger.logException(e);
            }

            // Adds the buffer offset to the file offset of the frame data: with the data at 1000
            // and the description ending at buffer position 20 in a 5020-byte buffer, the image
            // starts at 1020 and is 5000 bytes long.
            imageDataPosition = (buffer.position() + dataPosition);
            imageDataSize = (buffer.limit() - buffer.position());
            if (mimeType.equals(urlMarker)) {
                byte[] bytes = new byte[imageDataSize];
                buffer.get(bytes);
                imageUrl = new String(bytes);
            } else if (loadMode == LoadMode.LOAD_ALL) {
                imageData = new byte[imageDataSize];
                buffer.get(imageData);
            }
        }
    }
}
