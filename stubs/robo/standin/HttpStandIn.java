// Stand-in: the servers that the client reaches over HTTP(S) (sign-in, the game's web API, its
// resource server, the shop pages and the receipt check). One small HTTP server on 127.0.0.1 and a
// free port; the phone's network (a URL stream handler for http and https, installed once per JVM)
// sends every http and https URL of the code to it as "/HOST/PATH?QUERY", keeping method and body,
// and the handlers of SignInServer, WebServer and ResourceServer answer by path; the listing shows
// the host with it. URLs to 127.0.0.1 or localhost go straight to their own port.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HttpStandIn {
    /** The system property that holds the stand-in's port, read at each request. */
    static final String PORT = "standin.http.port";
    private static HttpServer server;

    private HttpStandIn() {}

    /** One request as the handlers see it. */
    public static final class Request {
        public final String method, host, path, query;
        public final byte[] body;

        Request(String method, String host, String path, String query, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** The form fields of the query, the "&name=value" tail of the path, then the body. */
        public Map<String, String> form() {
            Map<String, String> fields = new LinkedHashMap<>();
            String path = this.path.contains("&") ? this.path.substring(this.path.indexOf('&') + 1) : "";
            for (String part : new String[] {query, path, new String(body, StandardCharsets.UTF_8)}) {
                if (part == null || part.isEmpty()) continue;
                for (String pair : part.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq < 0) continue;
                    String value = pair.substring(eq + 1);
                    // The web API's queries and the sign-in's mails and passwords are encoded.
                    if (value.contains("%")) value = URLDecoder.decode(value, StandardCharsets.UTF_8);
                    fields.put(pair.substring(0, eq), value);
                }
            }
            return fields;
        }

        /** The path without the "&..." fields that some callers append to it. */
        public String route() {
            return path.contains("&") ? path.substring(0, path.indexOf('&')) : path;
        }
    }

    /** An answer: status, content type and body. */
    public static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Answer text(String text) {
            return new Answer(200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Answer json(String json) {
            return new Answer(200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Answer html(String html) {
            return new Answer(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Answer bytes(byte[] bytes) {
            return new Answer(200, "application/octet-stream", bytes);
        }

        public static Answer notFound() {
            return new Answer(404, "text/plain", new byte[0]);
        }
    }

    /** Starts the server (once per sandbox) and points the phone's network at it. */
    public static synchronized void start() {
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric Build/AP3A)");
        }
        installNetwork();
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("the HTTP stand-in can't start", e);
        }
        server.createContext("/", HttpStandIn::exchange);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "http stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        System.setProperty(PORT, Integer.toString(server.getAddress().getPort()));
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        System.clearProperty(PORT);
    }

    private static void exchange(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawPath();
        int slash = raw.indexOf('/', 1);
        String host = slash < 0 ? raw.substring(1) : raw.substring(1, slash);
        String path = slash < 0 ? "/" : raw.substring(slash);
        byte[] body = exchange.getRequestBody().readAllBytes();
        Request request = new Request(exchange.getRequestMethod(), host, path, exchange.getRequestURI().getRawQuery(), body);
        Answer answer;
        try {
            answer = answer(request);
        } catch (RuntimeException e) {
            answer = new Answer(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        String query = request.query == null ? "" : "?" + request.query;
        Listing.event("http", request.method + " " + host + path + query + " -> " + answer.status + ", " + shortly(answer));
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private static Answer answer(Request request) {
        Answer answer = SignInServer.answer(request);
        if (answer == null) answer = WebServer.answer(request);
        if (answer == null) answer = ResourceServer.answer(request);
        return answer == null ? Answer.notFound() : answer;
    }

    private static String shortly(Answer answer) {
        if (answer.body.length == 0) return "empty";
        if (!answer.type.startsWith("text") && !answer.type.startsWith("application/json")) return answer.body.length + " bytes";
        String text = new String(answer.body, StandardCharsets.UTF_8).replaceAll("\\s+", " ").trim();
        return text.length() > 100 ? text.substring(0, 100) + "..." : text;
    }

    // ---- the phone's network ----

    private static void installNetwork() {
        if (System.getProperty("standin.http.network") != null) return;
        System.setProperty("standin.http.network", "installed");
        URL.setURLStreamHandlerFactory(protocol -> protocol.equals("http") || protocol.equals("https") ? new Handler() : null);
    }

    private static final class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) {
            return new Connection(url);
        }

        @Override
        protected int getDefaultPort() {
            // Port 80 is the default for https URLs too here, where the platform's https handler
            // defaults to 443; target() sends every URL over plain http anyway.
            return 80;
        }
    }

    /** An HttpURLConnection that does its exchange with java.net.http, so nothing comes back here. */
    private static final class Connection extends HttpURLConnection {
        private static final HttpClient client = HttpClient.newBuilder()
                .proxy(HttpClient.Builder.NO_PROXY).version(HttpClient.Version.HTTP_1_1).build();
        private static final java.util.Set<String> RESTRICTED = java.util.Set.of("connection", "content-length", "expect", "host", "upgrade");
        private ByteArrayOutputStream output;
        private HttpResponse<byte[]> response;

        Connection(URL url) {
            super(url);
        }

        private URI target() throws IOException {
            String host = url.getHost();
            String query = url.getQuery() == null ? "" : "?" + url.getQuery();
            if (host.equals("127.0.0.1") || host.equals("localhost")) {
                return URI.create("http://" + host + ":" + (url.getPort() < 0 ? 80 : url.getPort()) + url.getPath() + query);
            }
            String port = System.getProperty(PORT);
            if (port == null) throw new IOException("no server answers " + host + " (the HTTP stand-in is not started)");
            return URI.create("http://127.0.0.1:" + port + "/" + host + (url.getPath().isEmpty() ? "/" : url.getPath()) + query);
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            if (response != null) throw new IOException("the request was sent already");
            if (output == null) output = new ByteArrayOutputStream();
            return output;
        }

        @Override
        public void connect() throws IOException {
            // connect only marks the connection as connected and sends nothing, where a real
            // HttpURLConnection opens the connection here; the request goes out in send(), at the
            // first ask for the response code, a stream or a header.
            connected = true;
        }

        private void send() throws IOException {
            if (response != null) return;
            String method = getRequestMethod();
            if (method.equals("GET") && getDoOutput()) method = "POST";
            HttpRequest.Builder request = HttpRequest.newBuilder(target());
            if (getReadTimeout() > 0) request.timeout(Duration.ofMillis(getReadTimeout()));
            connected = false; // the headers can be read only while not connected
            Map<String, List<String>> headers = getRequestProperties();
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                // Those that the client sets itself are left out, as a phone's connection leaves them.
                if (header.getKey() == null || RESTRICTED.contains(header.getKey().toLowerCase(java.util.Locale.ROOT))) continue;
                for (String value : header.getValue()) request.header(header.getKey(), value);
            }
            byte[] body = output == null ? new byte[0] : output.toByteArray();
            request.method(method, body.length == 0 && !method.equals("POST") ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
            connected = true;
            try {
                response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
            responseCode = response.statusCode();
        }

        @Override
        public int getResponseCode() throws IOException {
            send();
            return responseCode;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            send();
            if (responseCode >= 400) throw new FileNotFoundException(url + ": " + responseCode);
            return new ByteArrayInputStream(response.body());
        }

        @Override
        public InputStream getErrorStream() {
            return response != null && responseCode >= 400 ? new ByteArrayInputStream(response.body()) : null;
        }

        @Override
        public String getHeaderField(String name) {
            try {
                send();
            } catch (IOException e) {
                return null;
            }
            return name == null ? null : response.headers().firstValue(name).orElse(null);
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            try {
                send();
            } catch (IOException e) {
                return Map.of();
            }
            return response.headers().map();
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
