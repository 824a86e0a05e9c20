package unnamed;

import com.gardatro.tagger.exceptions.ParseException;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Map;

public class Id3v22Tag extends AudioTags {

	/**
	 * Reset and reused for every frame.
	 */
	StringBuffer frameId = new StringBuffer();

  public Id3v22Tag() {
    majorVersion = 2;
  }

  public Id3v22Tag(ByteBuffer in) {
    super(in);
  }

  @Override
  public void read(RandomAccessFile in, LoadMode loadMode) {

    byte[] idBytes = new byte[3];

    Map frameRegistry = FrameIdMaps.getV22Map();

    try {
      // size is compared with the file pointer, so it acts as an end offset here. A new frame
      // is read only while more than three bytes remain.
      long framesLimit = size - 3;
      while (in.getFilePointer() < framesLimit) {

        //# Read identifier
        in.read(idBytes);

        frameId.setLength(0);
        frameId.append((char) idBytes[0]).append((char) idBytes[1]).append((char) idBytes[2]);

        // An unrecognisable id ends parsing of the remaining frames.
        if(!isValidFrameId(frameId)) {
	        // If invalid frame id, abandon rest of parsing
	        break;
        }

        //# Read frame size
        byte[] frameSize = new byte[3];
        in.read(frameSize);

        int frameLen = SyncSafeUtils.decodeBigEndianInt(frameSize);

        // abandon reading frames on an invalid frame size
        if(frameLen < 0 || frameLen > size - in.getFilePointer()) {
	        break;
        }

        String frameIdStr = frameId.toString();
        if (frameRegistry.containsKey(frameIdStr)) {
	        try {
            Id3v22Frame v22Frame = (Id3v22Frame)frameRegistry.get(frameIdStr);
            FrameBody frameBody = (FrameBody) v22Frame.getBodyClass().newInstance();
            frameBody.setIdentifier(frameIdStr);

              // v22 frame size is 3 bytes
              byte[] bytes = new byte[frameLen];
              // Taken before the read so the body knows where its payload starts in the file.
              long startFrameFilePointer = in.getFilePointer();
              in.read(bytes);
              frameBody.parse(ByteBuffer.wrap(bytes), startFrameFilePointer, loadMode);

            addFrame(v22Frame.getFrameId(), frameBody);
          } catch (ParseException e) {
			      ExceptionLogger.logException(e);
          } catch (IllegalAccessException e) {
	          ExceptionLogger.logException(e);
          } catch (InstantiationException e) {
	          ExceptionLogger.logException(e);
	        } catch (BufferUnderflowException e) {
		        ExceptionLogger.logException(e);
	        }
        } else {
            // Frames without a registered id are skipped by their declared size.
            in.skipBytes(frameLen);
        }
      }
    } catch (IOException e) {
			ExceptionLogger.logException(e);
    }
  }
}
