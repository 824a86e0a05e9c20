/*
 * Reads ID3 tags from an audio file. The first 10 bytes pick an ID3v2 tag class by version byte,
 * and the last 128 bytes are parsed as an ID3v1 tag when the file is longer than that. A v2 tag
 * with positive size reads its frames and merges the v1 frames into them. A file with only v1 data
 * gets an Id3v22Tag built from those frames. getTag returns the result, which is null if no header
 * matched and the file is 128 bytes or shorter.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class Id3Reader {

    private AudioTags tag;
    private LoadMode loadMode;

    /**
     * A null file throws NullPointerException before any I/O. The load mode is stored first
     * because parseFile hands it to read.
     */
    public Id3Reader(File file, LoadMode loadMode) throws IOException {
        this.loadMode = loadMode;
        if (file != null) {
            parseFile(file);
        } else {
            throw new NullPointerException();
        }
    }

    private void parseFile(File file) throws IOException {
        RandomAccessFile raf = null;
        Id3v1Tag id3v1Tag = null;
        try {
            raf = new RandomAccessFile(file, "r");
            byte[] b = new byte[10];
            raf.read(b);
            tag = createTag(ByteBuffer.wrap(b));
            // an ID3v1 tag occupies the last 128 bytes of the file
            if (raf.length() > 128L) {
                b = new byte[128];
                raf.seek(raf.length() - 128L);
                raf.read(b);
                id3v1Tag = new Id3v1Tag();
                id3v1Tag.parse(ByteBuffer.wrap(b));
            }
            if (tag != null && tag.getSize() > 0) {
                // The v1 read left the file pointer at the end, so it is moved back to just past
                // the 10-byte header, where the tag body starts.
                raf.seek(10L);
                if (id3v1Tag != null) {
                    // External frames are set before read so that mergeExternalFrames, called
                    // after read, has them.
                    tag.setExternalFrames(id3v1Tag.getFrameMap());
                }
                tag.read(raf, loadMode);
                tag.mergeExternalFrames();
            } else if (id3v1Tag != null) {
                tag = new Id3v22Tag();
                tag.setExternalFrames(id3v1Tag.getFrameMap());
                tag.mergeExternalFrames();
            }
        } finally {
            if (raf != null) {
                try {
                    // A failure on close is swallowed, so it never replaces an exception thrown in
                    // the try block.
                    raf.close();
                } catch (Exception e) {

                }
            }
        }
    }

    private AudioTags createTag(ByteBuffer byteBuffer) {
        AudioTags tag = null;
        if (byteBuffer != null) {
            byte[] b = new byte[3];
            byteBuffer.get(b);
            if (Arrays.equals(b, AudioTags.ID3_HEADER_BYTES)) {
                byte versionByte = byteBuffer.get();
                // Steps back one byte so the tag constructor sees the buffer at the version byte.
                // For example, the position goes 3, then 4 after get, then back to 3. A version
                // other than 2, 3 or 4 leaves the tag null.
                byteBuffer.position(byteBuffer.position() - 1);
                switch (versionByte) {
                    case 2:
                        tag = new Id3v22Tag(byteBuffer);
                        break;
                    case 3:
                        tag = new Id3v23Tag(byteBuffer);
                        break;
                    case 4:
                        tag = new Id3v24Tag(byteBuffer);
                        break;
                }
            }
        }
        return tag;
    }

    public AudioTags getTag() {
        return tag;
    }
}
