// Stand-in for the app's API server (and for the mail service: it prints links instead of sending
// mail), for local runs and tests. This file holds the HTTP side; the state lives in StubStore.
package stubserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** In-memory API server on 127.0.0.1, seeded from stubs/seed.json (or -Dstub.seed=path). */
public final class ApiStubServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final StubStore store;

    private ApiStubServer(int port) throws IOException {
        store = new StubStore(System.getProperty("stub.seed", "stubs/seed.json"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on the given port (0 = any free port). */
    public static ApiStubServer start(int port) {
        try {
            return new ApiStubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:<port>/" */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The last verification link "mailed" to this address, or null. */
    public String lastVerificationLink(String email) {
        return store.lastVerificationLink(email);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        ApiStubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stub server: " + server.getBaseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = store.route(new Request(ex.getRequestURI().getPath().replaceFirst("^/", ""),
                    parseForm(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders().getFirst("Content-Type"),
                    ex.getRequestHeaders().getFirst("Authorization"), ex.getRequestBody().readAllBytes()));
        } catch (RuntimeException e) {
            reply = Reply.json(500, StubStore.result(false, "Lỗi máy chủ: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    /** Parses "a=1&b=x%20y" (query string or urlencoded body); the first value of a key wins. */
    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8);
            map.putIfAbsent(key, value);
        }
        return map;
    }

    /** The value of key=value or key="value" in a header such as Content-Type or Content-Disposition. */
    static String headerParam(String header, String key) {
        if (header == null) return null;
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=(?:\"([^\"]*)\"|([^;\\s]*))").matcher(header);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    /** One request as the store sees it; path has no leading "/". */
    record Request(String path, Map<String, String> query, String contentType, String authorization, byte[] body) {
        /** The JSON body as an object; empty when missing or not a JSON object. */
        JsonObject json() {
            try {
                JsonElement e = GSON.fromJson(new String(body, UTF_8), JsonElement.class);
                if (e != null && e.isJsonObject()) return e.getAsJsonObject();
            } catch (JsonParseException ignored) {
                // falls through to an empty object
            }
            return new JsonObject();
        }

        Map<String, String> form() {
            return parseForm(new String(body, UTF_8));
        }

        /** The parts of a multipart/form-data body by name (bytes kept as ISO-8859-1 chars while splitting). */
        Map<String, Part> multipart() {
            Map<String, Part> parts = new HashMap<>();
            String boundary = headerParam(contentType, "boundary");
            if (boundary == null) return parts;
            String data = "\r\n" + new String(body, ISO_8859_1);
            String delim = "\r\n--" + boundary;
            for (int pos = data.indexOf(delim), next; pos >= 0 && !data.startsWith("--", pos + delim.length()); pos = next) {
                int start = pos + delim.length();
                int headerEnd = data.indexOf("\r\n\r\n", start);
                next = data.indexOf(delim, start);
                if (headerEnd < 0 || next < 0 || headerEnd > next) break;
                String headers = new String(data.substring(start, headerEnd).getBytes(ISO_8859_1),
                        UTF_8);
                String name = headerParam(headers, "name");
                if (name != null) {
                    parts.putIfAbsent(name, new Part(headerParam(headers, "filename"),
                            data.substring(headerEnd + 4, next).getBytes(ISO_8859_1)));
                }
            }
            return parts;
        }
    }

    /** A multipart part: filename is null for plain fields. */
    record Part(String filename, byte[] data) {
        String text() {
            return new String(data, UTF_8).trim();
        }
    }

    /** An HTTP answer: status, content type and bytes. */
    record Reply(int status, String contentType, byte[] body) {
        static Reply json(int status, JsonObject o) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(UTF_8));
        }
    }
}
