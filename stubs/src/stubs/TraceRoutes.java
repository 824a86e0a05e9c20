// Stand-in for the feedback and crash-report collectors that FeedbackController and ExceptionLogger post
// to (routes /traces/<script>.php). Each form post is kept as a file of decoded "field=value" lines,
// <data>/traces/<script>/<n>.txt, numbered in arrival order.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class TraceRoutes implements HttpHandler {

    private final File dir;

    public TraceRoutes(File dir) {
        this.dir = dir;
    }

    public static void register(StubServer server) {
        server.http.createContext("/traces/", new TraceRoutes(new File(server.dataDir, "traces")));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        int status;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            reply = "POST only\n".getBytes(StandardCharsets.UTF_8);
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            StringBuilder text = new StringBuilder();
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                text.append(URLDecoder.decode(name, "UTF-8")).append('=')
                        .append(URLDecoder.decode(value, "UTF-8")).append('\n');
            }
            String script = new File(exchange.getRequestURI().getPath()).getName().replaceFirst("\\.php$", "");
            File scriptDir = new File(dir, script);
            synchronized (TraceRoutes.class) {
                scriptDir.mkdirs();
                String[] kept = scriptDir.list();
                File out = new File(scriptDir, (kept == null ? 1 : kept.length + 1) + ".txt");
                Files.write(out.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
            }
            status = 200;
            reply = "OK\n".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(reply);
        }
    }
}
