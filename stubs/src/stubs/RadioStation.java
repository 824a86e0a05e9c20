// Stand-in for an internet radio station (SHOUTcast protocol) as ShoutcastConnection reads it: a raw
// socket on loopback answers a request for its mount point /stream with "ICY 200 OK" headers (any other path
// gets 404, as a server with mount points answers) and then streams
// <dir>/stream.mp3 three times over at about its bit rate, with an ICY metadata block after every icy-metaint audio bytes
// carrying StreamTitle='<first line of <dir>/title.txt>'. Run by tests next to StubServer.
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class RadioStation {

    static final int META_INTERVAL = 1024;
    /** bytes a second, about the bit rate of the test stream, so the station sends in real time */
    static final int BYTES_PER_SECOND = 2048;
    private final File dir;
    private final ServerSocket socket;

    public RadioStation(File dir) throws IOException {
        this.dir = dir;
        socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(new Runnable() {
            public void run() {
                while (!socket.isClosed()) {
                    try (Socket client = socket.accept()) {
                        serve(client);
                    } catch (IOException e) {
                        // a listener that hangs up mid-stream ends only its own connection
                    }
                }
            }
        }, "radio stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/stream";
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve(Socket client) throws IOException {
        BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
        boolean withMeta = false;
        String requestLine = request.readLine();
        for (String line = requestLine; line != null && !line.isEmpty(); line = request.readLine()) {
            withMeta |= line.toLowerCase().replace(" ", "").equals("icy-metadata:1");
        }
        if (requestLine == null || !requestLine.startsWith("GET /stream ")) {
            client.getOutputStream().write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            return;
        }
        byte[] audio = Files.readAllBytes(new File(dir, "stream.mp3").toPath());
        File titleFile = new File(dir, "title.txt");
        String title = titleFile.isFile() ? Files.readAllLines(titleFile.toPath(), StandardCharsets.UTF_8).get(0) : "";
        byte[] meta = metadata(title);

        OutputStream out = client.getOutputStream();
        // a plain HTTP client (the radio screen's stream probe) gets an HTTP status line, as Icecast sends
        out.write(((withMeta ? "ICY 200 OK" : "HTTP/1.0 200 OK") + "\r\nicy-name:stand-in station\r\ncontent-type:audio/mpeg\r\n"
                + (withMeta ? "icy-metaint:" + META_INTERVAL + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        int sinceMeta = 0;
        int sent = 0;
        for (int round = 0; round < 3; round++) {
            for (byte b : audio) {
                out.write(b);
                sent++;
                if (withMeta && ++sinceMeta == META_INTERVAL) {
                    out.write(meta, 0, meta.length);
                    sinceMeta = 0;
                }
                if (sent % 256 == 0) {
                    out.flush();
                    pause(256 * 1000L / BYTES_PER_SECOND);
                }
            }
        }
        out.flush();
    }

    private static void pause(long millis) throws IOException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** One length byte (in 16-byte units), then the text padded with zeros. */
    private static byte[] metadata(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = (text.length + 15) / 16;
        byte[] meta = new byte[1 + blocks * 16];
        meta[0] = (byte) blocks;
        System.arraycopy(text, 0, meta, 1, text.length);
        return meta;
    }
}
