/*
 * Holds the header fields and parsed frames of one tag, and lets subclasses fill them by reading
 * frames from a file. The constructor takes the header values from a buffer, and subclasses call
 * addFrame as frames are read. Frames supplied from outside through setExternalFrames are kept
 * only for ids the file did not provide, once mergeExternalFrames copies them in.
 */
package unnamed;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.regex.Pattern;

public abstract class AudioTags {

    public static final byte[] ID3_HEADER_BYTES = {73, 68, 51};

    protected byte majorVersion;
    protected byte revision;
    protected byte flags;
    protected boolean unsynchronised;
    protected int size;
    /**
     * Each id maps to its frames in read order; getFrame returns the first of them, or null when
     * the id has none.
     */
    private EnumMap<FrameId, List<FrameBody>> frames = new EnumMap<FrameId, List<FrameBody>>(FrameId.class);
    protected EnumMap<FrameId, List<FrameBody>> externalFrames;

    /**
     * Matches exactly three or four characters from A to Z, digits and underscore, so "TIT2" and
     * "TT2" pass while "tit2" fails.
     */
    private Pattern frameIdPattern = Pattern.compile("[A-Z_0-9]{3}|[A-Z_0-9]{4}");

    public AudioTags() {
    }

    public AudioTags(ByteBuffer buf) {
        this();
        majorVersion = buf.get();
        revision = buf.get();
        flags = buf.get();
        // Bit 7 of the flags byte marks the whole tag as unsynchronised; subclasses test further
        // bits of the same byte.
        unsynchronised = (flags & (1 << 7)) != 0;

        size = SyncSafeUtils.readSyncSafeInt(buf);
    }

    public int getSize() {
        return size;
    }

    public void setExternalFrames(EnumMap<FrameId, List<FrameBody>> externalFrames) {
        this.externalFrames = externalFrames;
    }

    protected void addFrame(FrameId frameId, FrameBody frame) {
        List<FrameBody> frameList = frames.get(frameId);
        if (frameList == null) {
            frameList = new ArrayList<FrameBody>();
            // Only the first frame of an id removes the external entry, so a frame read from the
            // file always wins over a supplied one when merging.
            if (externalFrames != null && externalFrames.containsKey(frameId)) {
                externalFrames.remove(frameId);
            }
        }

        frameList.add(frame);
        frames.put(frameId, frameList);
    }

    public void mergeExternalFrames() {
        if (externalFrames != null) {
            // putAll replaces any list already stored under the same id, and the supplied map is
            // then emptied.
            frames.putAll(externalFrames);
            externalFrames.clear();
        }
    }

    public FrameBody getFrame(FrameId frameId) {
        List<FrameBody> frameList = frames.get(frameId);
        if (frameList != null && frameList.size() > 0)
            return frameList.get(0);
        else
            return null;
    }

    protected boolean isValidFrameId(StringBuffer id) {
        return frameIdPattern.matcher(id).matches();
    }

    public abstract void read(RandomAccessFile mp3file, LoadMode loadMode);
}
