// Stand-in for the SoftiMap family server that the app talks to (POST <apiUrl><reply_path>,
// GET /v1/notifications/pending/{since}, WebSocket <apiUrl>/v1/realtime). It is not available,
// so this is a small working replacement on loopback built on OkHttp's MockWebServer.
package stubs.server;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer implements AutoCloseable {

    /** One stored message, as posted by a member. */
    public static final class Message {
        public final String id;
        public final String memberId;
        public final String familyId;
        public final String path;
        public final String text;
        public final String kind;
        public final String conv;
        public final long ts;
        final Map<String, Object> notify;

        Message(String id, Member from, String path, String text, String kind, String conv, long ts) {
            this.id = id;
            this.memberId = from.id;
            this.familyId = from.familyId;
            this.path = path;
            this.text = text;
            this.kind = kind;
            this.conv = conv;
            this.ts = ts;
            // A message in the family's own conversation is a group message; any other conv is direct.
            boolean group = conv.equals(from.familyId);
            this.notify = mapOf("display", "messaging", "type", "chat", "conv", conv,
                    "text", text, "sender", from.name, "sender_id", from.id,
                    "title", group ? "Family" : from.name, "is_group", group ? "1" : "0",
                    "reply_path", path, "reply_conv", conv, "ts", Long.toString(ts));
        }

        Map<String, Object> toJson() {
            return mapOf("id", id, "from", mapOf("id", memberId, "name", notify.get("sender")),
                    "familyId", familyId, "path", path, "text", text, "kind", kind, "conv", conv, "ts", ts);
        }
    }

    private static final class Member {
        final String token, id, familyId, name;

        Member(String token, String id, String familyId, String name) {
            this.token = token;
            this.id = id;
            this.familyId = familyId;
            this.name = name;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Member> members = new LinkedHashMap<>();   // by token
    private final Map<WebSocket, Member> sockets = new LinkedHashMap<>(); // authenticated sockets
    private final List<Message> messages = new ArrayList<>();
    private final List<String> auths = new ArrayList<>(); // familyId ("" for none) of each auth frame
    private final AtomicLong ids = new AtomicLong();
    private long lastTs;

    public synchronized void addMember(String token, String memberId, String familyId) {
        addMember(token, memberId, familyId, memberId);
    }

    public synchronized void addMember(String token, String memberId, String familyId, String name) {
        members.put(token, new Member(token, memberId, familyId, name));
    }

    public void start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** The http base URL (no trailing slash) to store as the app's api URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /** Every message stored so far, oldest first. */
    public synchronized List<Message> messages() {
        return new ArrayList<>(messages);
    }

    /** Raises an SOS from the given member; the family's sockets get SOS_CREATED. Returns its id. */
    public synchronized String raiseSos(String memberId, String title, String body) {
        Member actor = members.values().stream().filter(m -> m.id.equals(memberId)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown member " + memberId));
        String alertId = "sos" + ids.incrementAndGet();
        broadcast(actor.familyId, "SOS_CREATED",
                mapOf("alert", mapOf("id", alertId, "actor", memberId, "title", title, "body", body)));
        return alertId;
    }

    /** The familyId ("" for none) of every auth frame received, oldest first. */
    public synchronized List<String> auths() {
        return new ArrayList<>(auths);
    }

    /** How many authenticated sockets the member has open. */
    public synchronized long open(String memberId) {
        return sockets.values().stream().filter(m -> m.id.equals(memberId)).count();
    }

    /** Closes the member's authenticated sockets from the server side, as a restart would. */
    public synchronized void drop(String memberId) {
        sockets.forEach((ws, m) -> { if (m.id.equals(memberId)) ws.close(1001, "dropped"); });
    }

    @Override
    public void close() throws IOException {
        synchronized (this) {
            sockets.keySet().forEach(ws -> ws.close(1001, "server closing"));
            sockets.clear();
        }
        server.shutdown();
    }

    private synchronized MockResponse handle(RecordedRequest request) {
        String path = request.getPath() == null ? "" : request.getPath().replaceFirst("\\?.*", "");
        if (path.equals("/v1/realtime")) {
            return new MockResponse().withWebSocketUpgrade(new RealtimeListener());
        }
        String auth = request.getHeader("Authorization");
        Member caller = auth != null && auth.startsWith("Bearer ") ? members.get(auth.substring(7).trim()) : null;
        String pending = "/v1/notifications/pending/";
        if ("GET".equals(request.getMethod()) && path.startsWith(pending)) {
            if (caller == null) return error(401, "unauthorized");
            long since;
            try {
                since = Long.parseLong(path.substring(pending.length()));
            } catch (NumberFormatException e) {
                return error(400, "bad since");
            }
            List<Object> items = new ArrayList<>();
            for (Message m : messages) {
                if (m.ts > since && m.familyId.equals(caller.familyId) && !m.memberId.equals(caller.id)) {
                    items.add(mapOf("id", m.id, "data", m.notify));
                }
            }
            return json(200, mapOf("items", items, "now_ms", Math.max(lastTs, System.currentTimeMillis())));
        }
        if ("POST".equals(request.getMethod()) && path.contains("/v1/")) {
            if (caller == null) return error(401, "unauthorized");
            JSONObject body;
            try {
                body = new JSONObject(request.getBody().readUtf8());
            } catch (JSONException e) {
                return error(400, "bad json");
            }
            String text = body.optString("text");
            if (text.isEmpty()) return error(400, "text required");
            String conv = body.optString("conv");
            lastTs = Math.max(System.currentTimeMillis(), lastTs + 1); // strictly increasing
            Message m = new Message("m" + ids.incrementAndGet(), caller, path, text,
                    body.optString("kind", "text"), conv.isEmpty() ? caller.familyId : conv, lastTs);
            messages.add(m);
            broadcast(caller.familyId, "MESSAGE_CREATED", mapOf("message", m.toJson(), "notify", m.notify));
            return json(201, m.toJson());
        }
        return error(404, "not found");
    }

    /** Sends an event to every authenticated socket of every member of the family. */
    private synchronized void broadcast(String familyId, String eventType, Map<String, Object> payload) {
        String frame = new JSONObject(mapOf("type", "event", "eventType", eventType,
                "eventId", "ev" + ids.incrementAndGet(), "payload", payload)).toString();
        sockets.forEach((ws, m) -> {
            if (m.familyId.equals(familyId)) ws.send(frame);
        });
    }

    private final class RealtimeListener extends WebSocketListener {
        @Override
        public void onMessage(WebSocket ws, String text) {
            synchronized (StubServer.this) {
                JSONObject msg;
                try {
                    msg = new JSONObject(text);
                } catch (JSONException e) {
                    ws.send(frame("type", "error", "code", "bad_request"));
                    return;
                }
                if (!"auth".equals(msg.optString("type"))) return;
                Member m = members.get(msg.optString("token"));
                String family = msg.optString("familyId");
                auths.add(family);
                if (m == null) {
                    ws.send(frame("type", "error", "code", "unauthorized"));
                } else if (!family.isEmpty() && !family.equals(m.familyId)) {
                    ws.send(frame("type", "error", "code", "forbidden"));
                } else {
                    sockets.put(ws, m);
                    ws.send(frame("type", "ready", "memberId", m.id));
                }
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            forget(ws);
            ws.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            forget(ws);
        }
    }

    private synchronized void forget(WebSocket ws) {
        sockets.remove(ws);
    }

    private static MockResponse json(int code, Map<String, Object> body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(new JSONObject(body).toString());
    }

    private static MockResponse error(int code, String error) {
        return json(code, mapOf("error", error));
    }

    private static String frame(Object... kv) {
        return new JSONObject(mapOf(kv)).toString();
    }

    private static Map<String, Object> mapOf(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }
}
