// Stand-in for the scrobbling service that InternalScrobbler talks to with the Audioscrobbler 1.2.1
// protocol (Options.scrobblingServerUrl points at <base>/scrobbler, or at <base> itself as the start
// points it). Accounts are the lines
// "user password-md5" of <data>/scrobbler/users.txt. The handshake checks the token
// md5(password-md5 + t) and hands out a session; now-playing and submissions need that session,
// and each submitted track is appended as "artist<TAB>title<TAB>album<TAB>start" to
// <data>/scrobbler/<user>.txt.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ScrobbleRoutes implements HttpHandler {

    private final File dir;
    /** session id to user */
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

    public ScrobbleRoutes(File dir) {
        this.dir = dir;
    }

    public static void register(StubServer server) {
        ScrobbleRoutes routes = new ScrobbleRoutes(new File(server.dataDir, "scrobbler"));
        server.http.createContext("/scrobbler/", routes);
        // the handshake also where the start points the app's address (the bare base URL, taken as
        // "<address>/?hs=true..."); the other stand-ins' longer paths still reach their own routes
        server.http.createContext("/", routes);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String reply;
        if (path.endsWith("/np")) {
            reply = sessions.containsKey(String.valueOf(params.get("s"))) ? "OK\n" : "BADSESSION\n";
        } else if (path.endsWith("/submit")) {
            reply = submit(params);
        } else if ("true".equals(params.get("hs"))) {
            reply = handshake(params, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/scrobbler");
        } else {
            reply = "FAILED unknown request\n";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String handshake(Map<String, String> params, String base) throws IOException {
        String user = params.get("u");
        String passwordMd5 = password(user);
        String time = params.get("t");
        // t is checked only as part of the token, never against the clock, and the client id and
        // version are ignored, unlike the 1.2.1 protocol, which answers BADTIME to a stale
        // timestamp and BANNED to a blocked client.
        if (passwordMd5 == null || time == null || !md5(passwordMd5 + time).equals(params.get("a"))) {
            return "BADAUTH\n";
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, user);
        return "OK\n" + session + "\n" + base + "/np\n" + base + "/submit\n";
    }

    private String submit(Map<String, String> params) throws IOException {
        String user = sessions.get(String.valueOf(params.get("s")));
        if (user == null) {
            return "BADSESSION\n";
        }
        StringBuilder lines = new StringBuilder();
        // Only a, t, b and i are kept for each index, while the other submission fields the
        // protocol defines, such as source and length, are neither read nor checked.
        for (int i = 0; i < 50; i++) {
            String artist = params.get("a[" + i + "]");
            if (artist == null) continue;
            lines.append(artist).append('\t').append(params.get("t[" + i + "]")).append('\t')
                    .append(params.get("b[" + i + "]")).append('\t').append(params.get("i[" + i + "]")).append('\n');
        }
        if (lines.length() == 0) {
            return "FAILED no tracks\n";
        }
        synchronized (ScrobbleRoutes.class) {
            Files.write(new File(dir, user + ".txt").toPath(), lines.toString().getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        return "OK\n";
    }

    private String password(String user) throws IOException {
        File users = new File(dir, "users.txt");
        if (user == null || !users.isFile()) return null;
        for (String line : Files.readAllLines(users.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 2 && parts[0].equals(user)) return parts[1];
        }
        return null;
    }

    private static Map<String, String> parse(String text) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (text == null) return map;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
