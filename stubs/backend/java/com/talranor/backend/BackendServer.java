// Part of the backend stand-in (stubs/backend): a small working replacement for the app's
// backend, for the tests and the start command.
package com.talranor.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The backend stand-in: a small HTTP server (JDK com.sun.net.httpserver) that answers the app's
 * requests from a {@link BackendState} in memory, seeded from data.json, and serves the
 * placeholder media of {@code media/} beside it at {@code /media/<name>}.
 * <p>
 * Endpoints live under {@code /v2.0/app/appuser/<name>}; a few (the maintenance report
 * {@code /get_message}) at the root. Each has an {@link Access}: before sign-in the app sends
 * {@code App-Authorization: YOUR_APP_AUTH_KEY}, after it the user's
 * {@code app_authorization_access_token} and {@code User-Authorization: user_access_token}.
 * A request that fails its check gets {@code {"valid":false,"message":…,"force_logout":1}}.
 * App-level answers use HTTP 200 (the app reads {@code valid}); only an unknown path (404),
 * a body that is not JSON (400) or, while data.json's {@code maintenance.is_maintenance} is "1",
 * every endpoint under the prefix (503, so the app reports it to {@code /get_message}) gets
 * another status.
 * <p>
 * "{base}" in any reply text becomes {@code http://<the Host the request named>} (else
 * {@link #getBaseUrl()}), so media URLs point at this server.
 * <p>
 * Tests: {@code BackendServer b = new BackendServer(); b.start(0);
 * System.setProperty("api.base.url", b.getBaseUrl()); … b.stop();}. Start command: {@link #main}.
 * An area adds its endpoints with {@link #route} (see {@link StartEndpoints#register}).
 */
public class BackendServer {

    /** Who may call an endpoint. */
    public enum Access {
        /** Anyone; the endpoint checks what it needs. */
        OPEN,
        /** The app key, or a known user token pair (then {@link Call#user} is set). */
        APP,
        /** A known user token pair. */
        USER
    }

    public static final String API_PREFIX = "/v2.0/app/appuser/";
    public static final String MEDIA_PREFIX = "/media/";

    private static final Map<String, String> MEDIA_TYPES = new HashMap<String, String>();

    static {
        MEDIA_TYPES.put("png", "image/png");
        MEDIA_TYPES.put("jpg", "image/jpeg");
        MEDIA_TYPES.put("jpeg", "image/jpeg");
        MEDIA_TYPES.put("gif", "image/gif");
        MEDIA_TYPES.put("mp3", "audio/mpeg");
        MEDIA_TYPES.put("mp4", "video/mp4");
        MEDIA_TYPES.put("pdf", "application/pdf");
        MEDIA_TYPES.put("html", "text/html; charset=utf-8");
    }

    private static class Route {
        final String name;
        final Access access;
        final Endpoint endpoint;

        Route(String name, Access access, Endpoint endpoint) {
            this.name = name;
            this.access = access;
            this.endpoint = endpoint;
        }
    }

    private final BackendState state;
    private final File mediaDir;
    private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final boolean log = Boolean.getBoolean("backend.log");
    private HttpServer server;
    private ExecutorService executor;

    /**
     * Seeds from the file named by the system property {@code backend.data}, default
     * {@code stubs/backend/data.json} (relative to the working directory, the project root).
     */
    public BackendServer() throws IOException {
        this(new File(System.getProperty("backend.data", "stubs/backend/data.json")));
    }

    /**
     * Seeds from that data file; media come from the {@code media} directory beside it.
     */
    public BackendServer(File dataFile) throws IOException {
        this.state = BackendState.load(dataFile);
        this.mediaDir = new File(dataFile.getAbsoluteFile().getParentFile(), "media");
        StartEndpoints.register(this);
        BrowserEndpoints.register(this);
        AttachmentEndpoints.register(this);
        ChapterDetailEndpoints.register(this);
        SocialEndpoints.register(this);
        ReportEndpoints.register(this);
        SectionEndpoints.register(this);
        ProfileEndpoints.register(this);
        SearchNotesEndpoints.register(this);
        QuizEndpoints.register(this);
        RedeemEndpoints.register(this);
        SettingsEndpoints.register(this);
        ListsEndpoints.register(this);
        CourseEndpoints.register(this);
        HomeEndpoints.register(this);
        UpkeepEndpoints.register(this);
        IntroEndpoints.register(this);
        MediaEndpoints.register(this);
    }

    /**
     * Adds an endpoint. A name without a leading "/" is under {@link #API_PREFIX} ("login",
     * "notes/get"); one with it is at the root ("/get_message"). Path segments after the name
     * reach the endpoint as {@link Call#pathParams}.
     */
    public void route(String name, Access access, Endpoint endpoint) {
        String path = name.startsWith("/") ? name : API_PREFIX + name;
        routes.put(path, new Route(name, access, endpoint));
    }

    /**
     * Starts on 127.0.0.1 (the system property {@code backend.host} may name another address).
     *
     * @param port the port, or 0 for a free one
     */
    public synchronized void start(int port) throws IOException {
        String host = System.getProperty("backend.host", "127.0.0.1");
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendJson(exchange, 500, "{\"valid\":false,\"message\":\"Server error\"}");
                } finally {
                    exchange.close();
                }
            }
        });
        server.createContext(SocketIo.PATH, state.sockets);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * @return {@code http://127.0.0.1:<port>}, the value for {@code api.base.url}
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /**
     * @return the state; lock it (synchronized) while reading it beside a running app
     */
    public BackendState getState() {
        return state;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(MEDIA_PREFIX)) {
            serveMedia(exchange, path.substring(MEDIA_PREFIX.length()));
            return;
        }
        List<String> params = new ArrayList<String>();
        Route route = null;
        String lookup = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
        while (route == null) {
            route = routes.get(lookup);
            int slash = lookup.lastIndexOf('/');
            if (route != null || slash <= 0) {
                break;
            }
            params.add(0, lookup.substring(slash + 1));
            lookup = lookup.substring(0, slash);
        }
        if (route == null) {
            logLine(exchange, 404);
            sendJson(exchange, 404, "{\"valid\":false,\"message\":\"Unknown endpoint " + path.replace("\"", "") + "\"}");
            return;
        }
        JsonObject body = new JsonObject();
        String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (!text.isEmpty()) {
            try {
                JsonElement parsed = new JsonParser().parse(text);
                if (!parsed.isJsonObject()) {
                    throw new JsonSyntaxException("not an object");
                }
                body = parsed.getAsJsonObject();
            } catch (JsonSyntaxException e) {
                logLine(exchange, 400);
                sendJson(exchange, 400, "{\"valid\":false,\"message\":\"The request body is not a JSON object.\"}");
                return;
            }
        }
        Map<String, String> headers = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            headers.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
        }
        Call call = new Call(exchange.getRequestMethod(), route.name, params,
                parseQuery(exchange.getRequestURI().getRawQuery()), body, headers, state);
        JsonObject reply;
        int status = 200;
        synchronized (state) {
            state.requestLog.add(call.method + " " + route.name);
            reply = checkAccess(call, route.access);
            if (reply == null && !route.name.startsWith("/")
                    && "1".equals(Call.str(state.object("maintenance"), "is_maintenance"))) {
                status = 503;
                reply = Call.invalid(Call.str(state.object("maintenance"), "app_message"));
            }
            if (reply == null) {
                try {
                    reply = route.endpoint.answer(call);
                } catch (Exception e) {
                    throw new IOException("endpoint " + route.name + " failed", e);
                }
            }
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = host != null && !host.isEmpty() ? "http://" + host : getBaseUrl();
        if (call.redirect != null) {
            logLine(exchange, 302);
            exchange.getResponseHeaders().set("Location", call.redirect.replace("{base}", base));
            exchange.sendResponseHeaders(302, -1);
            return;
        }
        logLine(exchange, status);
        sendJson(exchange, status, gson.toJson(reply).replace("{base}", base));
    }

    /**
     * @return null when the call may go on (then user and signIn are set where a token pair
     *     came), else the reply that refuses it
     */
    private JsonObject checkAccess(Call call, Access access) {
        String app = call.header("App-Authorization");
        String userToken = call.header("User-Authorization");
        BackendState.SignIn signIn = userToken.isEmpty() ? null : state.findSignIn(app, userToken);
        if (signIn != null) {
            call.signIn = signIn;
            call.user = signIn.account;
        }
        if (access == Access.OPEN || signIn != null || (access == Access.APP && state.isAppKey(app))) {
            return null;
        }
        JsonObject reply = Call.invalid(access == Access.USER
                ? "Your session has ended. Please sign in again."
                : "This app is not allowed to use the service.");
        reply.addProperty("force_logout", 1);
        return reply;
    }

    private void serveMedia(HttpExchange exchange, String name) throws IOException {
        File file = new File(mediaDir, name);
        byte[] upload;
        synchronized (state) {
            upload = state.uploads.get(name);
        }
        if (upload == null && (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !file.isFile())) {
            logLine(exchange, 404);
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ENGLISH);
        String type = MEDIA_TYPES.get(ext);
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        byte[] bytes = upload != null ? upload : Files.readAllBytes(file.toPath());
        logLine(exchange, 200);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, String> query = new LinkedHashMap<String, String>();
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private void logLine(HttpExchange exchange, int status) {
        if (log) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        }
    }

    /**
     * The start command: serves on the port of the system property {@code backend.port}
     * (default 8089) until the process ends, logging each request.
     */
    public static void main(String[] args) throws Exception {
        if (System.getProperty("backend.log") == null) {
            System.setProperty("backend.log", "true");
        }
        BackendServer backend = new BackendServer();
        backend.start(Integer.getInteger("backend.port", 8089));
        System.out.println("Backend stand-in at " + backend.getBaseUrl()
                + " (set api.base.url to it; sign in as learner@example.com / Password1)");
        Thread.currentThread().join();
    }
}
