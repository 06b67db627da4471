// Stand-in for the app's backend and the outside services it calls (places autocomplete, venue search, Facebook
// pictures): one small server on 127.0.0.1:80 and :443, which every host name in the code reaches through the tests'
// hosts file (src/test/hosts). It computes its answers from the requests, its state and the seed data in data.json beside it.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** One request: method, path, query and form parameters (repeatable), headers, the path's regex groups. */
    public static final class Req {
        public final String method, path;
        public final Map<String, List<String>> params = new LinkedHashMap<>();
        public final Headers headers;
        public final byte[] body;
        public Matcher match;

        Req(HttpExchange ex) throws Exception {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            headers = ex.getRequestHeaders();
            body = ex.getRequestBody().readAllBytes();
            parse(ex.getRequestURI().getRawQuery());
            // the app may set Content-Type itself besides the request body's own, so each value is looked at
            for (String type : headers.getOrDefault("Content-Type", new ArrayList<>())) {
                if (type.contains("application/x-www-form-urlencoded")) {
                    parse(new String(body, StandardCharsets.UTF_8));
                    break;
                }
            }
        }

        private void parse(String s) throws Exception {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        public String param(String name) {
            List<String> v = params.get(name);
            return v == null ? null : v.get(0);
        }

        public List<String> all(String name) {
            return params.getOrDefault(name, new ArrayList<>());
        }

        public String group(int i) {
            return match.group(i);
        }
    }

    /** One answer; gzip for the screens that read only gzip-encoded bodies. */
    public static final class Res {
        final int status;
        final byte[] body;
        final String type;
        boolean gzip;

        public Res(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        public static Res json(JsonElement json) {
            return new Res(200, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        public static Res error(int status, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("error", message);
            return new Res(status, o.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        public Res gzipped() {
            gzip = true;
            return this;
        }
    }

    public interface Handler {
        Res handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    public static final String DATA = "stubs/server/standin/data.json";

    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private HttpsServer https;

    /** Seed data; the areas change their own copies of it as requests come. */
    public final JsonObject data;
    /** Users by their euatleta hash; each is the "user" object GET /me answers, plus its own lists. */
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** Every request seen, "METHOD path?query", for tests that check what reached the server. */
    public final List<String> log = new CopyOnWriteArrayList<>();

    public StandInServer() throws Exception {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("events")) {
            JsonObject event = e.getAsJsonObject();
            event.addProperty("date", LocalDate.now().plusDays(event.get("days_from_today").getAsInt())
                    + "T" + event.get("time").getAsString());
        }
        // thumbnails, pictures and Facebook profile pictures: a plain square, its colour taken from the path
        route("GET", "/img/.+|/[^/]+/picture", r -> {
            // On the Facebook picture path this answers a 32x32 square coloured from the path's
            // hash, where Facebook gives the profile's own photo.
            BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(r.path.hashCode() | 0x404040));
            g.fillRect(0, 0, 32, 32);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new Res(200, png.toByteArray(), "image/png");
        });
        Catalogue.register(this);
        Accounts.register(this);
        Autocomplete.register(this);
        Suggestions.register(this);
        Diary.register(this);
        Activities.register(this);
        Places.register(this);
        Venues.register(this);
        Events.register(this);
    }

    public void route(String method, String regex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(regex), handler));
    }

    /** The user named by the X-EUATLETA-ID header, or null. */
    public JsonObject user(Req r) {
        String hash = r.headers.getFirst("X-EUATLETA-ID");
        return hash == null ? null : users.get(hash);
    }

    /** Listens on :80 and :443 of the address the hosts file gives the code's hosts, with the build's key pair. */
    public StandInServer start() throws Exception {
        InetAddress address = InetAddress.getByName("api.euatleta.example");
        http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", this::serve);
        http.start();
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::serve);
        https.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private void serve(HttpExchange ex) {
        Res res;
        try {
            Req req = new Req(ex);
            String query = ex.getRequestURI().getRawQuery();
            synchronized (this) {
                res = Res.error(404, "no route");
                for (Route route : routes) {
                    Matcher m = route.path.matcher(req.path);
                    if (route.method.equals(req.method) && m.matches()) {
                        req.match = m;
                        res = route.handler.handle(req);
                        break;
                    }
                }
                // logged once handled, so a test that sees the request also sees what it changed
                log.add(req.method + " " + req.path + (query == null ? "" : "?" + query));
            }
        } catch (Exception e) {
            res = Res.error(500, String.valueOf(e));
        }
        try {
            byte[] body = res.body;
            if (res.gzip) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
                    gz.write(body);
                }
                body = out.toByteArray();
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            ex.getResponseHeaders().set("Content-Type", res.type);
            ex.sendResponseHeaders(res.status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            ex.close();
        }
    }

    /** The array under key in o, made empty the first time. */
    public static JsonArray list(JsonObject o, String key) {
        if (!o.has(key)) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }
}
