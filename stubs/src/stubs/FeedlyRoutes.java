// Stand-in for the Feedly API that FeedlyData and FeedlyActivity call (Options.feedlyUrl points here).
// It reads the RSS 2.0 files it is given, <data>/feedly/*.xml, and the audio files beside them.
// A feed's address is <base>/feedly/feeds/<file>.xml (served as is); an enclosure url that is not
// absolute names a file in <data>/feedly/ and is served from <base>/feedly/media/<file>.
// Routes: /v3/search/feeds (by feed address or by a word of the title or description),
// /v3/streams/contents (a feed's newest items), /v3/auth/auth (web login: redirects to the given
// redirect_uri with a code), /v3/auth/token (code or refresh token -> access token),
// /v3/subscriptions (every feed, for a valid access token; 401 otherwise).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

public class FeedlyRoutes implements HttpHandler {

    private final File dir;
    private final String baseUrl;
    private final Set<String> codes = ConcurrentHashMap.newKeySet();
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();

    public FeedlyRoutes(File dir, String baseUrl) {
        this.dir = dir;
        this.baseUrl = baseUrl;
    }

    public static void register(StubServer server) {
        FeedlyRoutes routes = new FeedlyRoutes(new File(server.dataDir, "feedly"), server.baseUrl());
        server.http.createContext("/v3/", routes);
        server.http.createContext("/feedly/", routes);
    }

    /** One RSS file read: its address, title, description and items. */
    private static class RssFeed {
        String url;
        String title = "";
        String description = "";
        final List<String[]> items = new ArrayList<String[]>(); // title, published ms, summary, href, type, length
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = DarFmRoutes.parseQuery(exchange.getRequestURI().getRawQuery());
        try {
            if (path.equals("/v3/search/feeds")) {
                DarFmRoutes.sendJson(exchange, search(query.get("q"), intOr(query.get("n"), 20)));
            } else if (path.equals("/v3/streams/contents")) {
                String streamId = query.get("streamId");
                // Only stream ids that start with feed/ are looked up, and any other id gets a
                // 404, unlike Feedly, which also takes user category and tag stream ids.
                RssFeed feed = streamId != null && streamId.startsWith("feed/") ? findFeed(streamId.substring(5)) : null;
                if (feed == null) {
                    DarFmRoutes.send(exchange, 404, "application/json", "{\"errorCode\":404,\"errorMessage\":\"stream not found\"}".getBytes(StandardCharsets.UTF_8));
                } else {
                    DarFmRoutes.sendJson(exchange, stream(feed, intOr(query.get("count"), 20)));
                }
            } else if (path.equals("/v3/auth/auth")) {
                // Neither client_id nor redirect_uri is checked, and state goes back empty
                // whatever the caller sent, unlike Feedly, which validates the client and returns
                // the state it was given.
                String code = UUID.randomUUID().toString();
                codes.add(code);
                String redirect = query.get("redirect_uri");
                exchange.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?")
                        + "code=" + URLEncoder.encode(code, "UTF-8") + "&state=");
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
            } else if (path.equals("/v3/auth/token") && "POST".equals(exchange.getRequestMethod())) {
                exchange.getRequestBody().readAllBytes();
                // client_id and client_secret are never checked here, so any caller holding a
                // valid code or refresh token gets tokens, unlike Feedly, which rejects unknown
                // client credentials.
                boolean granted = "authorization_code".equals(query.get("grant_type")) ? codes.remove(String.valueOf(query.get("code")))
                        : "refresh_token".equals(query.get("grant_type")) && refreshTokens.contains(String.valueOf(query.get("refresh_token")));
                if (!granted) {
                    DarFmRoutes.send(exchange, 401, "application/json", "{\"errorCode\":401,\"errorMessage\":\"invalid grant\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String access = UUID.randomUUID().toString();
                String refresh = query.containsKey("refresh_token") ? query.get("refresh_token") : UUID.randomUUID().toString();
                // Access and refresh tokens stay valid for the life of this handler, although the
                // reply gives expires_in 3600, whereas Feedly access tokens lapse after their
                // lifetime.
                accessTokens.add(access);
                refreshTokens.add(refresh);
                DarFmRoutes.sendJson(exchange, "{\"access_token\":" + DarFmRoutes.quote(access)
                        + ",\"refresh_token\":" + DarFmRoutes.quote(refresh)
                        + ",\"expires_in\":\"3600\",\"id\":\"user\",\"token_type\":\"Bearer\"}");
            } else if (path.equals("/v3/subscriptions")) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                if (auth == null || !auth.startsWith("OAuth ") || !accessTokens.contains(auth.substring(6).trim())) {
                    DarFmRoutes.send(exchange, 401, "application/json", "{\"errorCode\":401,\"errorMessage\":\"token expired\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                StringBuilder json = new StringBuilder("[");
                // The list is the same for every valid token rather than the token holder's own
                // subscriptions as in Feedly.
                for (RssFeed feed : feeds()) {
                    if (json.length() > 1) json.append(',');
                    json.append("{\"id\":").append(DarFmRoutes.quote("feed/" + feed.url))
                            .append(",\"title\":").append(DarFmRoutes.quote(feed.title)).append('}');
                }
                DarFmRoutes.sendJson(exchange, json.append(']').toString());
            } else if (path.startsWith("/feedly/feeds/") || path.startsWith("/feedly/media/")) {
                File file = new File(dir, new File(path).getName());
                if (!file.isFile()) {
                    DarFmRoutes.send(exchange, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/feedly/feeds/")) {
                    DarFmRoutes.send(exchange, 200, "application/rss+xml", Files.readAllBytes(file.toPath()));
                } else {
                    DarFmRoutes.sendFile(exchange, file);
                }
            } else {
                DarFmRoutes.send(exchange, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            DarFmRoutes.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String search(String q, int n) throws Exception {
        String term = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
        StringBuilder json = new StringBuilder("{\"results\":[");
        int found = 0;
        for (RssFeed feed : feeds()) {
            // A feed matches only by case-insensitive equality with its address or by a substring
            // of its title or description, and matches come in file-name order, unlike Feedly,
            // which orders results by relevance.
            boolean match = !term.isEmpty() && (feed.url.toLowerCase(Locale.ROOT).equals(term)
                    || feed.title.toLowerCase(Locale.ROOT).contains(term)
                    || feed.description.toLowerCase(Locale.ROOT).contains(term));
            if (match && found < n) {
                if (found++ > 0) json.append(',');
                json.append("{\"feedId\":").append(DarFmRoutes.quote("feed/" + feed.url))
                        .append(",\"title\":").append(DarFmRoutes.quote(feed.title))
                        .append(",\"description\":").append(DarFmRoutes.quote(feed.description)).append('}');
            }
        }
        return json.append("]}").toString();
    }

    private String stream(RssFeed feed, int count) {
        List<String[]> items = new ArrayList<String[]>(feed.items);
        items.sort((a, b) -> Long.compare(Long.parseLong(b[1]), Long.parseLong(a[1])));
        StringBuilder json = new StringBuilder("{\"id\":").append(DarFmRoutes.quote("feed/" + feed.url))
                .append(",\"title\":").append(DarFmRoutes.quote(feed.title)).append(",\"items\":[");
        // Items past count are dropped and no continuation id is sent, so older items cannot be
        // paged as Feedly allows.
        for (int i = 0; i < items.size() && i < count; i++) {
            String[] item = items.get(i);
            if (i > 0) json.append(',');
            json.append("{\"title\":").append(DarFmRoutes.quote(item[0]))
                    .append(",\"published\":").append(item[1])
                    .append(",\"summary\":{\"content\":").append(DarFmRoutes.quote(item[2])).append('}');
            if (item[3] != null) {
                json.append(",\"enclosure\":[{\"href\":").append(DarFmRoutes.quote(item[3]))
                        .append(",\"type\":").append(DarFmRoutes.quote(item[4]))
                        .append(",\"length\":").append(DarFmRoutes.quote(item[5])).append("}]");
            }
            json.append('}');
        }
        return json.append("]}").toString();
    }

    private RssFeed findFeed(String url) throws Exception {
        for (RssFeed feed : feeds()) {
            if (feed.url.equals(url)) return feed;
        }
        return null;
    }

    private List<RssFeed> feeds() throws Exception {
        List<RssFeed> feeds = new ArrayList<RssFeed>();
        File[] files = dir.listFiles((d, name) -> name.endsWith(".xml"));
        if (files == null) return feeds;
        Arrays.sort(files);
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        for (File file : files) {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            Element channel = (Element) doc.getElementsByTagName("channel").item(0);
            if (channel == null) continue;
            RssFeed feed = new RssFeed();
            feed.url = baseUrl + "/feedly/feeds/" + file.getName();
            feed.title = childText(channel, "title");
            feed.description = childText(channel, "description");
            NodeList items = channel.getElementsByTagName("item");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                String pubDate = childText(item, "pubDate");
                long published = pubDate.isEmpty() ? file.lastModified() : rfc822.parse(pubDate.trim()).getTime();
                Element enclosure = (Element) item.getElementsByTagName("enclosure").item(0);
                String href = null, type = null, length = null;
                if (enclosure != null) {
                    href = enclosure.getAttribute("url");
                    if (!href.matches("(?i)https?://.*")) {
                        File media = new File(dir, href);
                        href = baseUrl + "/feedly/media/" + URLEncoder.encode(href, "UTF-8").replace("+", "%20");
                        length = media.isFile() ? String.valueOf(media.length()) : enclosure.getAttribute("length");
                    } else {
                        length = enclosure.getAttribute("length");
                    }
                    type = enclosure.getAttribute("type");
                }
                feed.items.add(new String[]{childText(item, "title"), String.valueOf(published),
                        childText(item, "description"), href, type, length});
            }
            feeds.add(feed);
        }
        return feeds;
    }

    private static String childText(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
                return n.getTextContent().trim();
            }
        }
        return "";
    }

    private static int intOr(String value, int def) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
