package unnamed;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import org.junit.Test;

public class TextEncodingTest {

    /**
     * Reads "Zoë" ended by the encoding's terminator from a frame whose first byte is the ID3
     * encoding byte; the position must land on the byte after the terminator.
     */
    private static void assertReads(int encodingByte, String charset, int zeros) throws Exception {
        byte[] text = "Zo\u00eb".getBytes(Charset.forName(charset));
        ByteBuffer frame = ByteBuffer.allocate(1 + text.length + zeros + 1);
        frame.put((byte) encodingByte).put(text).put(new byte[zeros]).put((byte) 0x7f);
        frame.flip();

        TextEncoding encoding = StringUtils.getEncodingByIndex(frame.get());
        frame.mark();
        assertEquals("Zo\u00eb", StringUtils.readTerminatedString(frame, encoding));
        assertEquals(0x7f, frame.get());
    }

    @Test
    public void id3EncodingByteSelectsCharsetAndTerminator() throws Exception {
        assertReads(0, "ISO-8859-1", 1);
        assertReads(1, "UTF-16", 2);
        assertReads(2, "UTF-16BE", 2);
        assertReads(3, "UTF-8", 1);
    }

    @Test
    public void littleEndianUtf16EndsOnlyAtAWholeZeroUnit() throws Exception {
        ByteBuffer frame = ByteBuffer.wrap(new byte[] {(byte) 0xff, (byte) 0xfe, 'A', 0, 0, 0, 0x7f});
        frame.mark();
        assertEquals("A", StringUtils.readTerminatedString(frame, StringUtils.getEncodingByIndex((byte) 1)));
        assertEquals(0x7f, frame.get());
    }
}
