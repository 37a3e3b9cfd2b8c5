// Part of the backend stand-in (stubs/backend): a small working replacement for the app's
// backend, for the tests and the start command.
package com.talranor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The socket.io endpoint at {@code /socket.io/} on the stand-in's own HTTP server, enough for
 * socket.io-client 1.0.0: Engine.IO v3 long-polling only (the handshake offers no upgrades), text
 * payloads {@code <length>:<packet>}, open {@code 0{…}}, the namespace connect {@code 40}, events
 * {@code 42[…]}, ping {@code 2} and pong {@code 3}.
 * <p>
 * A client that sends {@code register-socket-client} with {@code userauth} (the user's
 * app_authorization_access_token) and {@code device_key} is registered as that user until
 * {@code disconnect-socket-client} or it closes. {@link #emit} sends {@code get-socket-data} to
 * registered clients: {@link #profileChanged} to a user's other devices, {@link #contentChanged}
 * and {@link #appDetailsChanged} to everyone. Emit while holding the state's lock or not; this
 * class takes its own lock only after the state's.
 */
public class SocketIo implements HttpHandler {

    public static final String PATH = "/socket.io/";
    private static final long PING_INTERVAL = 25000;
    private static final long PING_TIMEOUT = 20000;
    /** How long a poll waits for packets before it answers noop (OkHttp reads for 10 s at most). */
    private static final long POLL_MS = 5000;

    /** One connected client: the packets for its next poll, and whom it registered as. */
    private static class Client {
        final List<String> outbox = new ArrayList<String>();
        String userId;
        String deviceKey = "";
    }

    private final BackendState state;
    private final Map<String, Client> clients = new LinkedHashMap<String, Client>();
    private final SecureRandom random = new SecureRandom();

    SocketIo(BackendState state) {
        this.state = state;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = new LinkedHashMap<String, String>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            if (!"3".equals(query.get("EIO")) || !"polling".equals(query.get("transport"))) {
                send(exchange, 400, "application/json", "{\"code\":0,\"message\":\"Transport unknown\"}");
                return;
            }
            String sid = query.get("sid");
            if (sid == null) {
                send(exchange, 200, "text/plain; charset=UTF-8", handshake());
                return;
            }
            Client client;
            synchronized (clients) {
                client = clients.get(sid);
            }
            if (client == null) {
                send(exchange, 400, "application/json", "{\"code\":1,\"message\":\"Session ID unknown\"}");
            } else if ("POST".equals(exchange.getRequestMethod())) {
                receive(sid, client, readAll(exchange.getRequestBody()));
                send(exchange, 200, "text/html", "ok");
            } else {
                send(exchange, 200, "text/plain; charset=UTF-8", poll(sid, client));
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Sends {@code get-socket-data} with that data to the registered clients of the user (all
     * registered clients when userId is null), except those of the device exceptDeviceKey.
     *
     * @return how many clients it went to
     */
    public int emit(String userId, String exceptDeviceKey, JsonObject data) {
        JsonArray event = new JsonArray();
        event.add("get-socket-data");
        event.add(data);
        int sent = 0;
        synchronized (clients) {
            for (Client c : clients.values()) {
                if (c.userId != null && (userId == null || userId.equals(c.userId))
                        && (exceptDeviceKey == null || !exceptDeviceKey.equals(c.deviceKey))) {
                    c.outbox.add("42" + event.toString());
                    sent++;
                }
            }
            clients.notifyAll();
        }
        return sent;
    }

    /**
     * The user's profile changed on device fromDeviceKey: tells the user's other devices.
     */
    public int profileChanged(Account account, String fromDeviceKey) {
        JsonObject data = new JsonObject();
        data.addProperty("type", "profile_update");
        data.addProperty("user_id", account.id);
        return emit(account.id, fromDeviceKey, data);
    }

    /**
     * A chapter (an object of the seed's "chapters") was added, changed or removed: tells everyone.
     *
     * @param eventType for example "chapter-count" when the number of chapters changed
     */
    public int contentChanged(JsonObject chapter, String eventType) {
        JsonObject data = new JsonObject();
        data.addProperty("type", "content");
        data.addProperty("event_type", eventType);
        data.addProperty("course_id", Call.str(chapter, "course_id"));
        data.addProperty("section_id", Call.str(chapter, "section_id"));
        data.addProperty("chapter_id", Call.str(chapter, "chapter_video_id"));
        data.addProperty("is_section_hide", "0");
        return emit(null, null, data);
    }

    /**
     * The app details (the seed's "app_details") changed: tells everyone to reload them.
     */
    public int appDetailsChanged() {
        JsonObject data = new JsonObject();
        data.addProperty("type", "app_details");
        return emit(null, null, data);
    }

    /**
     * @return how many connected clients are registered as that user
     */
    public int clientsOf(String userId) {
        int n = 0;
        synchronized (clients) {
            for (Client c : clients.values()) {
                if (userId.equals(c.userId)) {
                    n++;
                }
            }
        }
        return n;
    }

    private String handshake() {
        byte[] bytes = new byte[10];
        random.nextBytes(bytes);
        StringBuilder sid = new StringBuilder();
        for (byte b : bytes) {
            sid.append(String.format(Locale.ENGLISH, "%02x", b & 0xff));
        }
        Client client = new Client();
        // the server's connect to the namespace "/" goes with the first poll
        client.outbox.add("40");
        synchronized (clients) {
            clients.put(sid.toString(), client);
        }
        return encode("0{\"sid\":\"" + sid + "\",\"upgrades\":[],\"pingInterval\":" + PING_INTERVAL
                + ",\"pingTimeout\":" + PING_TIMEOUT + "}");
    }

    /**
     * @return the client's waiting packets, once there are some or after {@link #POLL_MS}
     */
    private String poll(String sid, Client client) {
        List<String> packets = new ArrayList<String>();
        synchronized (clients) {
            long end = System.currentTimeMillis() + POLL_MS;
            long left;
            while (client.outbox.isEmpty() && clients.get(sid) == client
                    && (left = end - System.currentTimeMillis()) > 0) {
                try {
                    clients.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            packets.addAll(client.outbox);
            client.outbox.clear();
            if (clients.get(sid) != client) {
                packets.add("1");
            }
        }
        if (packets.isEmpty()) {
            packets.add("6");
        }
        return encode(packets.toArray(new String[0]));
    }

    /**
     * Handles the packets of a payload the client posted.
     */
    private void receive(String sid, Client client, String payload) {
        int i = 0;
        while (i < payload.length()) {
            int colon = payload.indexOf(':', i);
            if (colon < 0) {
                break;
            }
            int length = Integer.parseInt(payload.substring(i, colon));
            String packet = payload.substring(colon + 1, colon + 1 + length);
            i = colon + 1 + length;
            if (packet.startsWith("1") || packet.startsWith("41")) {
                synchronized (clients) {
                    clients.remove(sid);
                    clients.notifyAll();
                }
            } else if (packet.startsWith("2")) {
                synchronized (clients) {
                    client.outbox.add("3" + packet.substring(1));
                    clients.notifyAll();
                }
            } else if (packet.startsWith("42") && packet.indexOf('[') > 0) {
                JsonArray event = new JsonParser().parse(packet.substring(packet.indexOf('['))).getAsJsonArray();
                String name = event.get(0).getAsString();
                JsonElement data = event.size() > 1 ? event.get(1) : null;
                JsonObject details = data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
                if ("register-socket-client".equals(name)) {
                    register(client, Call.str(details, "userauth"), Call.str(details, "device_key"));
                } else if ("disconnect-socket-client".equals(name)) {
                    synchronized (clients) {
                        client.userId = null;
                    }
                }
            }
        }
    }

    private void register(Client client, String userAuth, String deviceKey) {
        String userId = null;
        synchronized (state) {
            for (BackendState.SignIn signIn : state.signIns.values()) {
                if (!userAuth.isEmpty() && signIn.appToken.equals(userAuth)) {
                    userId = signIn.account.id;
                }
            }
        }
        synchronized (clients) {
            client.userId = userId;
            client.deviceKey = deviceKey;
        }
    }

    private static String encode(String... packets) {
        StringBuilder payload = new StringBuilder();
        for (String packet : packets) {
            payload.append(packet.length()).append(':').append(packet);
        }
        return payload.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
