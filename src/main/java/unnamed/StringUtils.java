/*
 * String helpers for emptiness checks, date and size formatting, joining, file-name handling and
 * comparison. The readFixedString and readTerminatedString methods pull text out of a ByteBuffer
 * using a TextEncoding's charset and stop-zero count. capitalize and decapitalize share one
 * builder, and they lock on it during each use.
 */
package unnamed;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {
	/**
	 * Formats dates with the default pattern of the default locale, and it is used by the
	 * one-argument formatDate.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat();
	/**
	 * Used by join whenever a null separator is passed.
	 */
	public static String defaultSeparator = "";

	// Shared builder; every use synchronizes on it.
	static final StringBuilder sharedBuilder = new StringBuilder();

	/**
	 * Check if is blank.
	 * 
	 * @param str
	 */
	public static boolean isBlank(String str) {
		int strLen;
		// Null, empty and all-whitespace strings count as blank.
		if (str == null || (strLen = str.length()) == 0) {
			return true;
		}
		for (int i = 0; i < strLen; i++) {
			if ((Character.isWhitespace(str.charAt(i)) == false)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Check if is empty.
	 * 
	 * @param s
	 */
	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Format a date.
	 * 
	 * @param time
	 * @return
	 */
	public static String formatDate(long time) {
		return formatDate(time, dateFormat);
	}

	/**
	 * Format a date.
	 * 
	 * @param time
	 * @param dateFormat
	 * @return
	 */
	public static String formatDate(long time, DateFormat dateFormat) {
		return dateFormat.format(new Date(time));
	}

	/**
	 * Read a number of bytes as a Fixed String and returns it.
	 * 
	 * @param buffer
	 * @param size
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String readFixedString(ByteBuffer buffer, int size,
			TextEncoding textEncoding) throws UnsupportedEncodingException {
		// With fewer than size bytes left, this returns "" and consumes nothing.
		if (buffer.limit() - buffer.position() < size) {
			return "";
		}
		byte[] bytes = new byte[size];
		buffer.get(bytes);
		return new String(bytes, textEncoding.getCharsetName());
	}
	
	/**
	 * Reads a string from the buffer's mark until a zero terminator or the end.
	 * 
	 * @param byteBuffer
	 * @param textEncoding
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String readTerminatedString(ByteBuffer byteBuffer, 
			TextEncoding textEncoding) throws UnsupportedEncodingException {
		// Precondition: the caller must have marked the buffer at the string's start, because
		// reset below jumps back to that mark.
		boolean isFound = false;
	
		// non-utf16 are single-byte
		boolean isSingleByte = (textEncoding == TextEncoding.UTF16
				|| textEncoding == TextEncoding.UTF16BE) ? false : true;
	
		while (!isFound && byteBuffer.hasRemaining()) {
			byte b = byteBuffer.get();
			if (!isSingleByte) {
				// For UTF-16 the buffer is read in two-byte units, and a unit ends the string only
				// if both of its bytes are zero.
				b |= byteBuffer.hasRemaining() ? byteBuffer.get() : 1;
			}
			// A lone trailing byte in UTF-16 is ORed with 1, so it never counts as a terminator.
			if (b == 0) {
				isFound = true;
			}
		}
	
		if (!isFound && byteBuffer.hasRemaining()) {
			return "";
		}
	
		// read string now
		int currentPosition = byteBuffer.position();
		((Buffer) byteBuffer).reset();
	
		// Bytes consumed since the mark. With the mark at 0 and a single-byte terminator at index
		// 2, the position is 3 and the length is 3 before the encoding's stop-zero count is
		// subtracted.
		int length = currentPosition - byteBuffer.position();
	
		if (isFound) {
			length -= textEncoding.getStopZeroCount();
		}
	
		byte[] bytes = new byte[length];
		// The position is then restored to just past the terminator, so the next read continues
		// after this string.
		byteBuffer.get(bytes);
		((Buffer) byteBuffer).position(currentPosition);
	
		return new String(bytes, textEncoding.getCharsetName());
	}

	/**
	 * Fast joiner.
	 * 
	 * @param parts
	 * @return
	 */
	public static String join(Object[] parts, String separator) {
		if (parts == null) {
			return null;
		}
		if (separator == null) {
			separator = defaultSeparator;
		}
		int arraySize = parts.length;
		// Capacity estimate: (first part's length + separator length) × count, with 16 used for a
		// null first part. For {"ab","c","d"} and "," this gives (2+1)*3 = 9.
		int bufSize = (arraySize == 0 ? 0 : ((parts[0] == null ? 16 : parts[0]
				.toString().length()) + separator.length()) * arraySize);
		StringBuffer buf = new StringBuffer(bufSize);
		for (int i = 0; i < arraySize; i++) {
			if (i > 0) {
				buf.append(separator);
			}
			// A null part adds nothing, but its separator is still written.
			if (parts[i] != null) {
				buf.append(parts[i]);
			}
		}
		return buf.toString();
	}
	
	/**
	 * Get encoding by index. 
	 * 
	 * @param index
	 * @return
	 */
	public static TextEncoding getEncodingByIndex(int index) {
		TextEncoding[] tEncodings = TextEncoding.values();
		// An out-of-range index falls back to the first TextEncoding constant.
		if (index >= 0 && index < tEncodings.length) {
			return tEncodings[index];
		}
		return tEncodings[0];
	}
	
	public static String decapitalize(String str) {
		if (str.length() > 0) {
			synchronized (sharedBuilder) {
				sharedBuilder.append(Character.toLowerCase(str.charAt(0)))
							 .append(str.substring(1));
				String result = sharedBuilder.toString();
				// The builder is emptied before the lock is released, so the next caller starts
				// from nothing.
				sharedBuilder.setLength(0);
				return result;
			}
		}
		return str;
	}	
	
	public static String capitalize(String str) {
		if (str.length() > 0) {
			synchronized (sharedBuilder) {
				sharedBuilder.append(Character.toUpperCase(str.charAt(0)))
							 .append(str.substring(1));
				String result = sharedBuilder.toString();
				sharedBuilder.setLength(0);
				return result;
			}
		}
		return str;
	}
	
    public static String formatMegabytes(long bytes) {
        long megaBytes = (bytes >= 0) ? bytes >> 20 : 0;
        // Hundredths of a megabyte, truncated. 1572864 bytes gives 1 MB and (524288*100)/1048576 =
        // 50, so the result is "1.50Mb".
        long remainder = (((bytes - (megaBytes << 20)) * 100) / 1048576);
        
        StringBuilder builder = new StringBuilder();
        builder.append(megaBytes).append('.');
        if (remainder < 10) {
        	builder.append(0);
        }
        builder.append(remainder).append("Mb");
        return builder.toString();
    }
    
    /**
     * Trailing separators are stripped and the search repeated: "/a/b/" yields "" first, then "b".
     * A path without a separator, or "/", is returned whole.
     */
    public static String getFileNameFromPath(String path) {
    	String fileName = null;
    	while (true) {
    		int ind = path.lastIndexOf(File.separator);
    		if (ind != -1) { 
    			fileName = path.substring(ind + 1);
    		}
    		if (fileName == null || fileName.length() <= 0) {
    			if (ind > 0) {
            		path = path.substring(0, ind);
        		} else {
        			fileName = path;
        			break;
        		}
    		} else {
    			break;
    		}
    	};
    	return fileName;
    }
    
    /**
     * Null sorts before any non-null string, and two nulls are equal.
     */
    public static int compareNullable(String first, String second) {
    	if (first != null) {
    		if (second == null) {
    			return 1;
    		}
    		return first.compareTo(second);
    	} else if (second != null) {
    		return -1;
    	}
    	return 0;
    }
    
    public static String stripNonWordChars(String name) {
    	// \W without Unicode flags removes everything except ASCII letters, digits and underscore,
    	// so accented letters are dropped too.
    	return name.replaceAll("\\W", "");
    }
    
	public static String sanitizeFileName(String fileName) {
		return fileName.replaceAll(":", "").replaceAll("\\/", "")
				.replaceAll("<", "").replaceAll(">", "").replaceAll("\\|", "")
				.replaceAll("\\?", "").replaceAll("\\*", "")
				.replaceAll("\\+", "").replaceAll(",", "").replaceAll(";", "")
				.replaceAll("=", "").replaceAll("]", "").replaceAll("\\[", "");
	}
	
	public static String quote(String fileName) {
		return "\"" + fileName + "\"";
	}
	
	public static boolean equalsNullSafe(String one, String two) {
		if (one == null && two == null) {
			return true;
		} else if (one == null || two == null) {
			return false;
		}
		return one.equals(two);
	}
	
	/**
	 * Get the common prefix.
	 * 
	 * @param s
	 * @return
	 */
	public static String commonPrefix(String[] s) {
		// Example: {"abc","abd"} mismatches at index 2 and returns "ab". When every string starts
		// with all of s[0], s[0] itself is returned.
		if (s.length == 0) {
			return "";
		}
		for (int i = 0; i < s[0].length(); i++) {
			char c = s[0].charAt(i);
			for (int j = 1; j < s.length; j++) {
				if ((i >= s[j].length()) || (s[j].charAt(i) != c)) {
					return s[j].substring(0, i);
				}
			}
		}
		return s[0];
	}
}
