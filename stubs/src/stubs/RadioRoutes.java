// Stand-in for an internet radio station as ShoutcastConnection reads it (it always asks for "/" and
// sends Icy-MetaData: 1). Serves <data>/radio/stream.mp3 three times over as audio/mpeg, with an
// ICY metadata block after every icy-metaint audio bytes carrying
// StreamTitle='<first line of <data>/radio/title.txt>'.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class RadioRoutes implements HttpHandler {

    static final int META_INTERVAL = 4096;
    private final File dir;

    public RadioRoutes(File dir) {
        this.dir = dir;
    }

    public static void register(StubServer server) {
        server.http.createContext("/", new RadioRoutes(new File(server.dataDir, "radio")));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File mp3 = new File(dir, "stream.mp3");
        if (!"/".equals(exchange.getRequestURI().getPath()) || !mp3.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] audio = Files.readAllBytes(mp3.toPath());
        File titleFile = new File(dir, "title.txt");
        String title = titleFile.isFile() ? Files.readAllLines(titleFile.toPath(), StandardCharsets.UTF_8).get(0) : "";
        boolean withMeta = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        byte[] meta = metadata(title);

        ByteArrayOutputStream body = new ByteArrayOutputStream();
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
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        if (withMeta) exchange.getResponseHeaders().set("icy-metaint", String.valueOf(META_INTERVAL));
        exchange.getResponseHeaders().set("icy-name", "stand-in station");
        exchange.sendResponseHeaders(200, body.size());
        try (OutputStream os = exchange.getResponseBody()) {
            body.writeTo(os);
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
