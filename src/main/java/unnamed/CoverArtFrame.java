/*
 * Shared fields of a picture frame, filled by a version-specific parse. Unless the image bytes are
 * loaded, only the image's file position and size are recorded, and the mime type is normalised as
 * it is set.
 */
package unnamed;

public abstract class CoverArtFrame extends FrameBody {

    protected final String urlMarker = "-->";

    protected TextEncoding textEncoding;

    protected int pictureType;
    protected String description;
    protected String mimeType;
    protected String imageUrl;
    protected byte[] imageData;
    protected long imageDataPosition;
    protected int imageDataSize;

    protected CoverArtFrame() {
        textEncoding = TextEncoding.ISO8859_1;
    }

    protected void setMimeType(String m) {
        // Bare formats get a prefix, so "PNG" becomes "image/PNG"; the marker "-->" is kept as is,
        // and subclasses then read the rest of the frame as a URL.
        if (!(m.startsWith("image/") || m.equals(urlMarker))) {
            m = "image/" + m;
        }

        mimeType = m;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public long getImageDataPosition() {
        return imageDataPosition;
    }

    public int getImageDataSize() {
        return imageDataSize;
    }

}
