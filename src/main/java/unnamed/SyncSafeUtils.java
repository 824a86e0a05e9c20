/*
 * Decodes four-byte sync-safe integers (seven bits per byte, first byte most significant) and
 * big-endian two's-complement integers from byte arrays.
 */
package unnamed;

import java.math.BigInteger;
import java.nio.ByteBuffer;

public class SyncSafeUtils {

	public static int readSyncSafeInt(ByteBuffer buffer) {
		byte [] b = new byte[4];
		buffer.get(b);
		return decodeSyncSafe(b);
	}
	
	public static int decodeSyncSafe(byte[] b) {
		int length = 0;
		length += (b[0] << 21);
		length += (b[1] << 14);
		length += (b[2] << 7);
		length += b[3];
		return length;
	}
	
	public static int decodeBigEndianInt(byte[] b) {
		return new BigInteger(b).intValue();
	}
}
