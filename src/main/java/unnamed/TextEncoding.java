package unnamed;

/**
 * Text encodings of ID3v2 frames. The order of the constants is the ID3 encoding byte (0 to 3),
 * which StringUtils.getEncodingByIndex maps to values()[byte].
 */
public enum TextEncoding {
	ISO8859_1("ISO-8859-1", 1),
	UTF16("UTF-16", 2),
	UTF16BE("UTF-16BE", 2),
	UTF8("UTF-8", 1);

	private final String charsetName;
	private final int stopZeroCount;

	TextEncoding(String charsetName, int stopZeroCount) {
		this.charsetName = charsetName;
		this.stopZeroCount = stopZeroCount;
	}

	public String getCharsetName() {
		return charsetName;
	}

	/**
	 * @return the number of zero bytes that end a string in this encoding
	 */
	public int getStopZeroCount() {
		return stopZeroCount;
	}
}
