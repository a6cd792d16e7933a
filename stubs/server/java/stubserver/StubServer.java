/*
 * Replacement for the app's own platform server, which can't be had. One small HTTP server
 * (the JDK's com.sun.net.httpserver) on 127.0.0.1 that keeps its data in memory, seeded from
 * the JSON files in stubs/server/data/stubdata/, and computes every answer from that data and
 * the request. Each area of the app registers its endpoints in an Api class of its own.
 *
 * Start: mvn -B -q test-compile exec:java -Dexec.mainClass=stubserver.StubServer -Dexec.classpathScope=test
 * The port is the one in the app's settings (src/main/assets/parameter.properties, "server").
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

    /** One request: its path, query and form parameters; answers with a status and a body. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
            parse(query);
            if (body != null && !body.startsWith("<") && !body.startsWith("{")) {
                parse(body);
            }
        }

        private void parse(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    /** A reply other than 200 with JSON. */
    public static class Reply {
        final int status;
        final String type;
        final String body;

        public Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final Map<String, Handler> routes = new HashMap<>();
    public final Data data = new Data();
    private HttpServer server;

    /** Each area's endpoints: an Api class with register(StubServer). */
    public StubServer() {
        new NewsApi().register(this);
        new ShellApi().register(this);
        new PersonalApi().register(this);
        new AccountsApi().register(this);
        new TvApi().register(this);
        new ReadingApi().register(this);
        new WeliveApi().register(this);
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        try {
            String path = exchange.getRequestURI().getPath();
            Handler handler = routes.get(path);
            if (handler == null) {
                status = 404;
                body = "{\"code\":0,\"msg\":\"not found\"}";
            } else {
                String requestBody = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                Request request = new Request(exchange.getRequestMethod(), path,
                        exchange.getRequestURI().getRawQuery(), requestBody);
                Object answer;
                synchronized (data) {
                    answer = handler.handle(request);
                }
                if (answer instanceof Reply) {
                    Reply reply = (Reply) answer;
                    status = reply.status;
                    type = reply.type;
                    body = reply.body;
                } else {
                    body = String.valueOf(answer);
                }
            }
        } catch (Exception e) {
            status = 500;
            body = "{\"code\":0,\"msg\":\"" + e + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The port of the app's "server" setting (or of the system property quanzhou.server, as the app reads it). */
    public static int appPort() throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/parameter.properties")) {
            settings.load(in);
        }
        String server = System.getProperty("quanzhou.server", settings.getProperty("server"));
        return Integer.parseInt(server.substring(server.lastIndexOf(':') + 1).trim());
    }

    public static JSONObject ok() throws Exception {
        return new JSONObject().put("code", 1);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : appPort();
        new StubServer().start(port);
        System.out.println("replacement server on 127.0.0.1:" + port);
    }
}
