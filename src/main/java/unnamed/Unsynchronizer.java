package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class Unsynchronizer {

  /**
   * Removes the zero bytes inserted after 0xFF bytes by unsynchronisation.
   */
  public static byte[] unsynchronize(byte[] in) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 0; i < in.length; i++) {
      out.write(in[i]);

      // After 0xFF, the next byte is consumed and dropped only if it is 0: FF 00 E0 becomes FF E0.
      // A trailing 0xFF is kept.
      if ((in[i] & 0xFF) == 0xFF && i + 1 < in.length) {
        i++;

        byte next = in[i];
        if (next != 0) {
          out.write(next);
        }
      }
    }

    return out.toByteArray();
  }

  public static ByteBuffer unsynchronizeBuffer(ByteBuffer in) {
    // array() takes the whole backing array, ignoring position and limit, and needs an
    // array-backed buffer.
    byte[] b = in.array();
    return ByteBuffer.wrap(unsynchronize(b));
  }

  /**
   * Reads dataLength bytes from an unsynchronized stream and returns a decoded
   * ByteBuffer with the decoded content.
   *
   * @param dataLength length of the unsynchronized stream
   * @return a ByteBuffer of the unsynchronized stream decoded
   */
  public static ByteBuffer readUnsynchronized(RandomAccessFile in, int dataLength) throws IOException {

    int total = 0;

    ByteArrayOutputStream out = new ByteArrayOutputStream();

    // total counts decoded bytes, so reading continues until dataLength decoded bytes are
    // collected. For example, ten bytes holding one FF 00 pair decode to nine, and the next pass
    // reads one more byte. The count returned by read is not checked.
    boolean lastWasFF = false;
    while (total < dataLength) {

      byte[] in_array = new byte[dataLength - total];
      in.read(in_array);

      byte[] unsync = Unsynchronizer.unsynchronize(in_array);
      // A zero byte that follows a 0xFF ending the previous pass is dropped here.
      int skip = (lastWasFF && unsync.length > 0 && unsync[0] == 0) ? 1 : 0;
      lastWasFF = (in_array[in_array.length - 1] & 0xFF) == 0xFF;
      total += unsync.length - skip;
      out.write(unsync, skip, unsync.length - skip);
    }

    byte[] out_array = out.toByteArray();
    ByteBuffer outBuf = ByteBuffer.wrap(out_array);
    return outBuf;
  }

  /**
   * Checks whether unsynchronization took place: each of the first 4 bytes must start with bit 0.
   */
  public static boolean isUnsynchronized(ByteBuffer buffer) {
    // Reads bytes 0 to 3 by absolute index, so the position is unchanged; the buffer needs at
    // least four bytes.
    boolean needUnsync = false;
    for (int j = 0; j < 4; j++) {
      byte b = buffer.get(j);

      // a byte must start with 0, so if not, unsynchronization must have taken place
      if ( (b & 0x80) > 0) {
        needUnsync = true;
        break;
      }
    }
    return needUnsync;
  }
}
