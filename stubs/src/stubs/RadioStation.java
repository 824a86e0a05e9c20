// Stand-in for an internet radio station (SHOUTcast protocol) as ShoutcastConnection reads it: a raw
// socket on loopback answers any request with "ICY 200 OK" headers and then streams
// <dir>/stream.mp3 three times over, with an ICY metadata block after every icy-metaint audio bytes
// carrying StreamTitle='<first line of <dir>/title.txt>'. Run by tests next to StubServer.
package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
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

    static final int META_INTERVAL = 4096;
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
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve(Socket client) throws IOException {
        BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
        boolean withMeta = false;
        for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
            withMeta |= line.toLowerCase().replace(" ", "").equals("icy-metadata:1");
        }
        byte[] audio = Files.readAllBytes(new File(dir, "stream.mp3").toPath());
        File titleFile = new File(dir, "title.txt");
        String title = titleFile.isFile() ? Files.readAllLines(titleFile.toPath(), StandardCharsets.UTF_8).get(0) : "";
        byte[] meta = metadata(title);

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("ICY 200 OK\r\nicy-name:stand-in station\r\ncontent-type:audio/mpeg\r\n"
                + (withMeta ? "icy-metaint:" + META_INTERVAL + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        int sinceMeta = 0;
        for (int round = 0; round < 3; round++) {
            for (byte b : audio) {
                body.write(b);
                if (withMeta && ++sinceMeta == META_INTERVAL) {
                    body.write(meta, 0, meta.length);
                    sinceMeta = 0;
                }
            }
        }
        OutputStream out = client.getOutputStream();
        body.writeTo(out);
        out.flush();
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
