/*
 * Speaks the Shoutcast/ICY protocol over a raw socket. connect sends an HTTP/1.0 GET that asks for
 * in-stream metadata, then reads the response headers up to the blank line and checks the content
 * type and icy-metaint. run then reads the body as repeating blocks: metaInterval audio bytes, one
 * length byte, and that many 16-byte units of metadata. Audio is passed on in chunks, and titles
 * are parsed into artist and title. While paused, the read loop waits on metaLock.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.net.URL;

public class ShoutcastConnection extends RadioConnection {

    private int metaInterval;
    /**
     * Starts paused, so run waits on metaLock until onStart.
     */
    private boolean paused = true;
    private static final String[] contentTypes = {"mpg", "mpeg"};
    /**
     * Upper bound on one audio chunk passed to the listener.
     */
    private static final int READ_CHUNK_SIZE = 16384;
    private Signal metaLock = new Signal();

    public ShoutcastConnection(String url) {
        super(url);
    }

    @Override
    protected void cleanup() {
        // Wakes a read loop that may be waiting on metaLock. Its next read then fails on the
        // closed socket, or the running check ends the loop.
        if (paused) {
            onStart();
        }
        closeConnection();
    }

    @Override
    public void connect() throws IOException {

        // IOExceptions from any step reach the caller. A response without an MPEG content type
        // also becomes an IOException. STATE_READY is sent only after the headers pass the check.
        openConnection();

        String reqString = buildRequest();
        writeBytes(reqString.getBytes());

        String headers = readHeaders();
        if (!parseHeaders(headers)) {
            throw new IOException("bad cast response");
        }
        notifyEvent(STATE_READY);
    }

    @Override
    public void run() {
        // The buffer holds the smaller of the interval and 16384 bytes. With icy-metaint 8192, one
        // read covers a whole audio block; with 32768, each block takes two 16384-byte reads.
        byte[] buffer = new byte[metaInterval > 0 ? Math.min(metaInterval, READ_CHUNK_SIZE) : READ_CHUNK_SIZE];
        while (isRunning()) {

            // Checked once per block, so a pause takes effect only after the current audio block
            // and its metadata have been read.
            if (paused) metaLock.await();
            try {
                // Without icy-metaint the stream carries audio only.
                if (metaInterval == 0) {
                    readFully(buffer);
                    notifyAudioData(buffer);
                    continue;
                }
                int remaining = metaInterval;
                while (remaining > 0) {
                    // The shorter last part of a block gets its own array: with an interval of
                    // 20000 the reads are 16384 and then 3616 bytes.
                    byte[] chunk = remaining >= buffer.length ? buffer : new byte[remaining];
                    readFully(chunk);
                    notifyAudioData(chunk);
                    remaining -= chunk.length;
                }

                // The byte gives the metadata size in 16-byte units, and 0 means none this time: a
                // byte of 3 means 48 bytes follow.
                int metaLength = 16 * readByte();
                if (metaLength > 0) {
                    byte[] bytes = new byte[metaLength];
                    readFully(bytes);
                    String[] trackInfo = parseStreamTitle(new String(bytes));
                    // The stream supplies only artist and title; the album is always reported as
                    // Unknown.
                    notifyTrackInfo(trackInfo[0], trackInfo[1], "Unknown");
                }

            } catch (IOException e) {
                ExceptionLogger.logException(e);
                // End of stream asks the listener to reconnect, and a socket error asks it to
                // stop. Either way this loop ends, and any other IOException ends it without an
                // event.
                if (e instanceof EOFException)
                    notifyEvent(RadioConnection.STATE_RECONNECT);
                if (e instanceof SocketException)
                    notifyEvent(RadioConnection.STATE_STOP);
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        paused = true;
    }

    @Override
    protected void onStart() {
        paused = false;
        metaLock.signal();
    }

    private String buildRequest() throws IOException {
        // Requests the stream URL's own path and query, or the root when it has none.
        String file = new URL(url).getFile();
        StringBuilder builder = new StringBuilder();
        builder.append("GET ").append(file.isEmpty() ? "/" : file).append(" HTTP/1.0\r\n");
        builder.append("Accept: audio/mpeg\r\n");
        builder.append("Icy-MetaData: 1\r\n");
        builder.append("\r\n");
        return builder.toString();
    }

    private String readHeaders() throws IOException {
        StringBuilder builder = new StringBuilder();
        String line = " ";
        // Collects lines until the first empty one, which ends the headers. The status line is
        // collected too, but parseHeaders skips it when it has no colon.
        while (line.length() != 0) {
            line = readLine();
            builder.append(line).append("\n");
        }
        return builder.toString();
    }

    private boolean parseHeaders(String headers) {
        boolean hasContent = false;
        if (headers != null) {
            for (String header : headers.split("\n")) {
                // Splits at the first colon only, so values that contain colons stay whole. The
                // value keeps its leading space, hence the trim. A non-numeric icy-metaint throws
                // NumberFormatException out of connect.
                String[] nameValue = header.split(":", 2);
                if (nameValue.length > 1) {
                    String name = nameValue[0];
                    String value = nameValue[1];
                    if (name.equalsIgnoreCase("content-type")) {
                        hasContent = isAudioContentType(value);
                    } else if (name.equalsIgnoreCase("icy-metaint")) {
                        metaInterval = Integer.parseInt(value.trim());
                    }
                }
            }
        }
        // Without icy-metaint the interval stays 0, which run treats as audio only. A later
        // content-type header overrides an earlier one.
        return hasContent && metaInterval >= 0;
    }

    private boolean isAudioContentType(String contentType) {
        boolean result = false;
        if (contentType != null)
            for (String type : contentTypes) {
                // A substring match, so both audio/mpeg and audio/mpg pass.
                if (contentType.contains(type)) {
                    result = true;
                    break;
                }
            }
        return result;
    }

    /**
     * Takes the text between the first two single quotes and splits it on hyphens.
     * StreamTitle='Artist - Song'; gives "Artist " and " Song" untrimmed, and 'A-B-C' gives A and
     * B. Missing quotes leave all three as Unknown; a missing hyphen leaves only the title
     * Unknown.
     */
    private String[] parseStreamTitle(String strTitle) {
        String[] res = new String[]{"Unknown", "Unknown", "Unknown"};
        try {
            int start = strTitle.indexOf("'");
            int end = strTitle.indexOf("'", start + 1);
            String stream = strTitle.substring(start + 1, end);
            res[0] = stream.split("-")[0];
            res[1] = stream.split("-")[1];
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
        return res;
    }
}
