// Stand-in server for the outside web services the app talks to (see README, "Stand-ins"). It listens on
// loopback only; each route does its work from the files it is given. Tests and the start command
// start it in-process; `javac -d /tmp/stubs stubs/src/stubs/*.java && java -cp /tmp/stubs stubs.StubServer`
// runs it alone (port and data folder as arguments, 8765 and stubs/data by default).
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class StubServer {

    public final HttpServer http;
    public final File dataDir;

    public StubServer(int port, File dataDir) throws Exception {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Each stand-in registers its routes here.
        TraceRoutes.register(this);
        DarFmRoutes.register(this);
        FeedlyRoutes.register(this);
        ScrobbleRoutes.register(this);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File data = new File(args.length > 1 ? args[1] : "stubs/data");
        StubServer server = new StubServer(port, data);
        System.out.println("stand-in server at " + server.baseUrl() + ", data in " + data);
    }
}
