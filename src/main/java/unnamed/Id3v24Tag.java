/*
 * Reads version 2.4 frames, where frame sizes are normally syncsafe. The size bytes are decoded
 * both ways; when Unsynchronizer.isUnsynchronized flags the frame data, the plain big-endian size
 * is used instead if it is in range and fits in the file. As in version 2.3, known ids get a body
 * that parses a buffer of the frame and is stored through addFrame. The loop ends on an invalid id
 * or a negative size.
 */
package unnamed;

import com.gardatro.tagger.exceptions.ParseException;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Map;

public class Id3v24Tag extends Id3v23Tag {

    private boolean footerPresent;

    public Id3v24Tag(ByteBuffer buf) {
        super(buf);
        footerPresent = (flags & (1 << 4)) != 0;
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


        finalOffset = size;

        try {

            // Same bound as the version 2.3 loop: the absolute pointer is compared against size −
            // 4.
            while (mp3file.getFilePointer() < finalOffset - 4) {
                mp3file.read(headerBytes);
                frameIdBuffer.setLength(0);
                frameIdBuffer.append((char) headerBytes[0])
                        .append((char) headerBytes[1])
                        .append((char) headerBytes[2])
                        .append((char) headerBytes[3]);

                if (!isValidFrameId(frameIdBuffer))
                    break;

                mp3file.read(headerBytes);
                // Syncsafe bytes carry seven bits each, so the size bytes 00 00 01 00 give 128
                // here, while the big-endian reading below gives 256.
                frameSize = SyncSafeUtils.decodeSyncSafe(headerBytes);
                // the same size bytes read as a plain big-endian integer
                int realFrameSize = SyncSafeUtils.decodeBigEndianInt(headerBytes);

                if (frameSize < 0)
                    break;

                mp3file.read(flagBytes);

                String frameId = frameIdBuffer.toString();
                // Stays −1 until the frame data is read, which tells the step at the end of the
                // loop whether it can seek to a known end or must skip from the current pointer.
                long frameEnd = -1;

                if (v24FrameMap.containsKey(frameId)) {
                    ByteBuffer frameBuffer;
                    try {
                        Id3v24Frame frameType = v24FrameMap.get(frameId);
                        FrameBody frameBody = (FrameBody) frameType.getBodyClass().newInstance();
                        frameBody.setIdentifier(frameId);
                        frameBody.setStatusFlags(flagBytes[0]);
                        frameBody.setEncodingFlags(flagBytes[1]);
                        long dataPosition;
                        if (frameSize > 268435455) {
                            // oversized frame: skip its data without parsing
                            mp3file.skipBytes(frameSize);
                            continue;
                        }

                        FileChannel chan = mp3file.getChannel();
                        frameBuffer = ByteBuffer.allocate(frameSize);
                        dataPosition = mp3file.getFilePointer();
                        frameEnd = dataPosition + frameSize;
                        chan.read(frameBuffer);

                        // Frames of four bytes or fewer are never re-read with the other size.
                        if (frameSize > 4) {
                            frameBuffer.rewind();
                            // Re-reading with the big-endian size is allowed only when that size
                            // is non-negative, at most 2^28 − 1, and no larger than the bytes left
                            // in the file after the data start.
                            if (Unsynchronizer.isUnsynchronized(frameBuffer)
                                    && realFrameSize >= 0
                                    && realFrameSize <= 268435455
                                    && realFrameSize <= mp3file.length() - dataPosition) {
                                frameSize = realFrameSize;
                                frameEnd = dataPosition + frameSize;
                                // Moves the channel back to the data start so the second read
                                // begins at the same byte; frameEnd was updated just above, so the
                                // loop still lands after the frame.
                                chan.position(dataPosition);
                                frameBuffer = ByteBuffer.allocate(frameSize);
                                chan.read(frameBuffer);
                            }
                        }

                        // Here the frame's own unsynchronisation flag, not the tag header flag,
                        // decides whether picture data goes through the unsynchroniser.
                        if (frameBody.isUnsynchronised() && frameType == Id3v24Frame.APIC) {
                            frameBuffer = Unsynchronizer.unsynchronizeBuffer(frameBuffer.slice());
                        }

                        // Both read paths leave the position at the end of the data, so it is
                        // reset before the body parses.
                        frameBuffer.rewind();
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
                        // An OutOfMemoryError from a large allocation is logged with the file
                        // length, and the loop then moves on to the next frame.
                        ExceptionLogger.logException(e, true, "id3v4 tag failed with OOM, file length: " + mp3file.length());
                    }
                }

                // With frameEnd still −1 (an unknown id, or a failure before the data was read),
                // the pointer sits right after the flag bytes, so skipping frameSize bytes reaches
                // the next header.
                if (frameEnd >= 0)
                    mp3file.seek(frameEnd);
                else
                    mp3file.skipBytes(frameSize);
            }
        } catch (IOException e) {
            ExceptionLogger.logException(e);
        }
    }

}
