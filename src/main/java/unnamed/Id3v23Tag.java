/*
 * Reads the frames of a version 2.3 tag from a file whose pointer sits just after the tag header.
 * Each frame header gives a four-character id, a plain big-endian size and two flag bytes. For
 * known ids a body is created from the shared frame map; the body parses a buffer of the frame's
 * bytes and is stored through addFrame. Unknown ids and frames that fail to parse are stepped
 * over, and an invalid id or a negative size ends the loop.
 */
package unnamed;

import com.gardatro.tagger.exceptions.ParseException;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Map;

public class Id3v23Tag extends AudioTags {

    protected boolean hasExtendedHeader;

    /**
     * Reused for every frame header, so one instance must not read two files at once.
     */
    StringBuffer frameIdBuffer = new StringBuffer();

    public Id3v23Tag(ByteBuffer buf) {
        super(buf);
        hasExtendedHeader = (flags & (1 << 6)) != 0;
    }

    /**
     * The pointer must be at the extended header; its first four bytes give the count of bytes
     * skipped after them.
     */
    protected void skipExtendedHeader(RandomAccessFile mp3file) throws ParseException {
        int extendedHeaderSize;
        try {
            extendedHeaderSize = mp3file.readInt();
            mp3file.skipBytes(extendedHeaderSize);
        } catch (IOException e) {
            ExceptionLogger.logException(e);
            throw new ParseException(e);
        }
    }

    @Override
    public void read(RandomAccessFile mp3file, LoadMode loadMode) {
        byte[] headerBytes = new byte[4];
        byte[] flagBytes = new byte[2];

        int frameSize;

        long finalOffset;

        if (hasExtendedHeader) {
            try {
                skipExtendedHeader(mp3file);
            } catch (ParseException e) {
                ExceptionLogger.logException(e);
                return;
            }
        }

        Map<String, Id3v24Frame> v24FrameMap = FrameIdMaps.getV24Map();

        // The loop compares the absolute file pointer with size − 4 and stops once the pointer
        // reaches that point.
        finalOffset = size;

        try {

            while (mp3file.getFilePointer() < finalOffset - 4) {
                mp3file.read(headerBytes);
                frameIdBuffer.setLength(0);
                frameIdBuffer.append((char) headerBytes[0])
                        .append((char) headerBytes[1])
                        .append((char) headerBytes[2])
                        .append((char) headerBytes[3]);

                // Padding or other bytes after the last frame fail the id pattern, which ends the
                // read.
                if (!isValidFrameId(frameIdBuffer))
                    break;

                frameSize = mp3file.readInt();

                if (frameSize < 0)
                    break;

                mp3file.read(flagBytes);
                String frameId = frameIdBuffer.toString();
                long frameStart = mp3file.getFilePointer();

                if (v24FrameMap.containsKey(frameId)) {
                    try {
                        Id3v24Frame frameType = v24FrameMap.get(frameId);
                        // A fresh body is built per frame from the class registered for this id,
                        // so that class needs an accessible no-argument constructor or the frame
                        // is skipped.
                        FrameBody frameBody = (FrameBody) frameType.getBodyClass().newInstance();
                        frameBody.setIdentifier(frameId);
                        frameBody.setStatusFlags(flagBytes[0]);
                        frameBody.setEncodingFlags(flagBytes[1]);
                        // Absolute offset of the frame data, passed to the body so it can record
                        // where large data such as image bytes lies in the file.
                        long dataPosition = mp3file.getFilePointer();
                        ByteBuffer frameBuffer;
                        if (frameSize > 268435455) {
                            // oversized frame: skip its data without parsing
                            mp3file.skipBytes(frameSize);
                            continue;
                        }

                        // Whole-tag unsynchronisation is undone here only for picture frames, and
                        // bit 1 is set in the encoding flags before they are handed to the body
                        // again, so the body sees the frame as unsynchronised.
                        if (unsynchronised && frameType == Id3v24Frame.APIC) {
                            frameBuffer = Unsynchronizer.readUnsynchronized(mp3file, frameSize);
                            flagBytes[1] |= (1 << 1);
                            frameBody.setEncodingFlags(flagBytes[1]);
                        } else {
                            FileChannel chan = mp3file.getChannel();
                            frameBuffer = ByteBuffer.allocate(frameSize);
                            // Reading through the channel advances the file pointer by the bytes
                            // read, which leaves it at the next frame header for the continue
                            // below.
                            chan.read(frameBuffer);
                            frameBuffer.rewind();
                        }

                        frameBody.parse(frameBuffer, dataPosition, loadMode);
                        addFrame(frameType.getFrameId(), frameBody);

                        continue;
                    } catch (ParseException e) {
                        ExceptionLogger.logException(e);
                    } catch (IllegalAccessException e) {
                        ExceptionLogger.logException(e);
                    } catch (InstantiationException e) {
                        ExceptionLogger.logException(e);
                    } catch (BufferUnderflowException e) {
                        ExceptionLogger.logException(e);
                    } catch (OutOfMemoryError e) {
                        ExceptionLogger.logException(e);
                    }
                }

                // Reached for unknown ids and for any frame whose parse threw; seeking from the
                // saved start keeps the loop aligned even if parsing stopped partway.
                mp3file.seek(frameStart + frameSize);
            }
        } catch (IOException e) {
            ExceptionLogger.logException(e);
        }
    }
}
