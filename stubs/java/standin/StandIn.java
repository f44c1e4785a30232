/*
 * Stand-in for the app's REST backend, for tests and local runs only: an HTTP server on this
 * machine that answers the routes the app calls, keeps its data in memory and seeds it from
 * standin-seed.json. Start it with: mvn -B -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=standin.StandIn -Dexec.args=8080
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandIn {

    /** A handled request: its path parameters, JSON body and the logged-in user's id. */
    public static class Request {
        public final String method;
        public final String[] params;
        public final JsonObject body;
        public final byte[] rawBody;
        public final String contentType;
        public int userId;

        Request(String method, String[] params, byte[] rawBody, String contentType) {
            this.method = method;
            this.params = params;
            this.rawBody = rawBody;
            this.contentType = contentType == null ? "" : contentType;
            JsonObject json = new JsonObject();
            if (!this.contentType.startsWith("multipart/") && rawBody.length > 0) {
                try {
                    JsonElement parsed = JsonParser.parseString(new String(rawBody, StandardCharsets.UTF_8));
                    if (parsed.isJsonObject()) {
                        json = parsed.getAsJsonObject();
                    }
                } catch (RuntimeException ignored) {
                    // not JSON: the handler sees an empty body
                }
            }
            this.body = json;
        }

        /** The parts of a multipart/form-data body by name. */
        public java.util.Map<String, Part> parts() {
            java.util.Map<String, Part> parts = new java.util.HashMap<>();
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
            if (!b.find()) {
                return parts;
            }
            String body = new String(rawBody, StandardCharsets.ISO_8859_1);
            for (String section : body.split("--" + Pattern.quote(b.group(1)))) {
                int split = section.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = section.substring(0, split);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!name.find()) {
                    continue;
                }
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                Matcher type = Pattern.compile("Content-Type: (\\S+)").matcher(head);
                String content = section.substring(split + 4, section.length() - 2);
                parts.put(name.group(1), new Part(name.group(1), file.find() ? file.group(1) : null,
                        type.find() ? type.group(1) : "text/plain", content.getBytes(StandardCharsets.ISO_8859_1)));
            }
            return parts;
        }

        public int intParam(int index) {
            return Integer.parseInt(params[index]);
        }

        public String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }
    }

    /** One part of a multipart/form-data body. */
    public static class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Part(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** An answer: HTTP status, content type and body. */
    public static class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    public interface Handler {
        Response handle(Request request);
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final boolean open;
        final Handler handler;

        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(pattern);
            this.open = open;
            this.handler = handler;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final Store store;
    private final List<Route> routes = new ArrayList<>();
    private HttpServer server;

    public StandIn(Store store) {
        this.store = store;
        new AccountRoutes(this).register();
        new HorseRoutes(this).register();
        new BreederRoutes(this).register();
    }

    /** Starts a stand-in with fresh seed data on the port (0 picks a free one). */
    public static StandIn start(int port) throws IOException {
        StandIn standIn = new StandIn(Store.seeded());
        standIn.listen(port);
        return standIn;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandIn standIn = start(port);
        System.out.println("Backend stand-in listening on " + standIn.baseUrl());
    }

    public void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL the app's settings point at, with a trailing slash. */
    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    /** A route that wants the token; the pattern is matched against the path without its slash. */
    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, false, handler));
    }

    /** A route that answers without a token. */
    public void openRoute(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, true, handler));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        try {
            response = answer(exchange);
        } catch (RuntimeException e) {
            e.printStackTrace();
            response = error(500, "stand-in failure: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private Response answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        String method = exchange.getRequestMethod();
        byte[] raw;
        try (InputStream in = exchange.getRequestBody()) {
            raw = in.readAllBytes();
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Integer userId = store.userIdForToken(exchange.getRequestHeaders().getFirst("GSDAuthorization"));
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) {
                continue;
            }
            if (!route.open && userId == null) {
                return error(401, "Missing or invalid token");
            }
            pathKnown = true;
            if (!route.method.equals(method)) {
                continue;
            }
            String[] params = new String[m.groupCount()];
            for (int i = 0; i < params.length; i++) {
                params[i] = m.group(i + 1);
            }
            Request request = new Request(method, params, raw, contentType);
            request.userId = userId == null ? 0 : userId;
            synchronized (store) {
                return route.handler.handle(request);
            }
        }
        if (userId == null) {
            return error(401, "Missing or invalid token");
        }
        return pathKnown ? error(405, "Method not allowed") : error(404, "Unknown route " + path);
    }

    /** The envelope with success true and the payload fields. */
    public Response ok(JsonObject payload) {
        JsonObject envelope = envelope(true, 200, "", "");
        for (String key : payload.keySet()) {
            envelope.add(key, payload.get(key));
        }
        return json(200, envelope);
    }

    public Response ok() {
        return ok(new JsonObject());
    }

    /** A 200 answer with success false: the request was understood but refused. */
    public Response refused(String msg) {
        return json(200, envelope(false, 200, msg, msg));
    }

    /** An HTTP error with the envelope. */
    public Response error(int status, String msg) {
        return json(status, envelope(false, status, msg, msg));
    }

    public Response html(String page) {
        return new Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    public Response bytes(String contentType, byte[] data) {
        return new Response(200, contentType, data);
    }

    private JsonObject envelope(boolean success, int status, String msg, String error) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", success);
        envelope.addProperty("status", status);
        envelope.addProperty("msg", msg);
        envelope.addProperty("error", error);
        envelope.addProperty("app_version", store.appVersion);
        return envelope;
    }

    private Response json(int status, JsonObject body) {
        return new Response(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }
}
