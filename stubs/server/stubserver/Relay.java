package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The chat relay behind the io.agora.rtm stand-in, under /rtm/. A client logs in (POST login
 * {appId, token, userId} → {session}), then long-polls GET poll?session=.. for its events while it
 * posts join, leave, members, send and logout ({session, channel, ...}). Every event of a session
 * sits in one queue, so a client sees them in the order the relay made them: a members answer
 * (type "members") comes before member events that happened after it. Events: "message" (channel,
 * from, text), "joined"/"left" (channel, userId) to the other members, "count" (channel, count) to
 * all members, "members" (req, channel, members), "state" (state, reason) when a newer login of the
 * same user ends this session. A session that has not polled for a minute is dropped.
 */
class Relay implements HttpHandler {

    private static final long POLL_WAIT = 20000;
    private static final long IDLE_LIMIT = 60000;

    private final Store store;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Set<Session>> channels = new HashMap<>();

    Relay(Store store) {
        this.store = store;
    }

    static class Session {
        final String id = Store.randomHex(12);
        String userId;
        final ArrayDeque<JsonObject> queue = new ArrayDeque<>();
        final Set<String> joined = new LinkedHashSet<>();
        long lastSeen = System.currentTimeMillis();
        boolean closed;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String op = ex.getRequestURI().getPath().substring("/rtm/".length());
        try {
            if (op.equals("poll")) {
                poll(ex);
                return;
            }
            JsonObject body = Json.object(ex);
            JsonObject reply;
            if (op.equals("login")) {
                reply = login(body);
            } else {
                synchronized (this) {
                    sweep();
                    reply = call(op, body);
                }
            }
            Json.send(ex, 200, reply);
        } catch (Refusal r) {
            Json.send(ex, r.status, Json.error(r.status, r.getMessage()));
        } catch (RuntimeException e) {
            Json.send(ex, 400, Json.error(400, e.toString()));
        }
    }

    /** Checks appId and token against the store first: the API locks the store, then the relay. */
    private JsonObject login(JsonObject body) {
        String userId = Json.str(body, "userId");
        Integer owner;
        synchronized (store) {
            if (!store.appId.equals(Json.str(body, "appId"))) {
                throw new Refusal(403, "invalid appId");
            }
            owner = store.rtmTokens.get(Json.str(body, "token"));
        }
        if (owner == null || !String.valueOf(owner).equals(userId)) {
            throw new Refusal(401, "invalid token");
        }
        synchronized (this) {
            sweep();
            return newSession(userId);
        }
    }

    /** A new session for userId; an earlier one of the same user is ended with state 5 (kicked). */
    private JsonObject newSession(String userId) {
        for (Session old : new ArrayList<>(sessions.values())) {
            if (old.userId.equals(userId) && !old.closed) {
                JsonObject ev = event("state");
                ev.addProperty("state", 5);
                ev.addProperty("reason", 8);
                push(old, ev);
                drop(old);
            }
        }
        Session s = new Session();
        s.userId = userId;
        sessions.put(s.id, s);
        JsonObject reply = new JsonObject();
        reply.addProperty("session", s.id);
        return reply;
    }

    private JsonObject call(String op, JsonObject body) {
        Session s = sessions.get(Json.str(body, "session"));
        if (s == null || s.closed) {
            throw new Refusal(404, "not logged in");
        }
        String channel = Json.str(body, "channel");
        switch (op) {
            case "join":
                if (s.joined.add(channel)) {
                    Set<Session> members = channels.computeIfAbsent(channel, k -> new LinkedHashSet<>());
                    members.add(s);
                    memberEvent(channel, s, "joined");
                }
                break;
            case "leave":
                leave(s, channel);
                break;
            case "members": {
                JsonObject ev = event("members");
                ev.addProperty("req", body.get("req").getAsLong());
                ev.addProperty("channel", channel);
                ev.add("members", Json.GSON.toJsonTree(members(channel)));
                push(s, ev);
                break;
            }
            case "send":
                if (!s.joined.contains(channel)) {
                    throw new Refusal(403, "not in channel");
                }
                deliver(channel, s.userId, Json.str(body, "text"), s.userId);
                break;
            case "logout":
                drop(s);
                sessions.remove(s.id);
                break;
            default:
                throw new Refusal(404, "no such call");
        }
        return new JsonObject();
    }

    private void poll(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        String id = query == null ? "" : query.replaceFirst("^.*session=([^&]*).*$", "$1");
        List<JsonObject> out = new ArrayList<>();
        synchronized (this) {
            Session s = sessions.get(id);
            if (s == null) {
                throw new Refusal(404, "not logged in");
            }
            s.lastSeen = System.currentTimeMillis();
            long end = s.lastSeen + POLL_WAIT;
            long left;
            while (s.queue.isEmpty() && !s.closed && (left = end - System.currentTimeMillis()) > 0) {
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
            out.addAll(s.queue);
            s.queue.clear();
            s.lastSeen = System.currentTimeMillis();
            if (s.closed) {
                sessions.remove(s.id);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("events", Json.GSON.toJsonTree(out));
        Json.send(ex, 200, reply);
    }

    /** The user ids joined to a channel, in joining order. */
    synchronized List<String> members(String channel) {
        List<String> ids = new ArrayList<>();
        for (Session m : channels.getOrDefault(channel, Set.of())) {
            ids.add(m.userId);
        }
        return ids;
    }

    /**
     * Sends a channel message from the server to every member of the channel except the sessions of
     * user except (null = none); fromUserId is what receivers see as the sender.
     */
    synchronized void broadcast(String channel, String fromUserId, String text, String except) {
        deliver(channel, fromUserId, text, except);
    }

    private void deliver(String channel, String from, String text, String except) {
        for (Session m : channels.getOrDefault(channel, Set.of())) {
            if (!m.userId.equals(except)) {
                JsonObject ev = event("message");
                ev.addProperty("channel", channel);
                ev.addProperty("from", from);
                ev.addProperty("text", text);
                push(m, ev);
            }
        }
    }

    private void leave(Session s, String channel) {
        if (s.joined.remove(channel)) {
            Set<Session> members = channels.get(channel);
            members.remove(s);
            memberEvent(channel, s, "left");
            if (members.isEmpty()) {
                channels.remove(channel);
            }
        }
    }

    private void memberEvent(String channel, Session who, String type) {
        Set<Session> members = channels.getOrDefault(channel, Set.of());
        for (Session m : members) {
            if (m != who) {
                JsonObject ev = event(type);
                ev.addProperty("channel", channel);
                ev.addProperty("userId", who.userId);
                push(m, ev);
            }
        }
        for (Session m : members) {
            JsonObject ev = event("count");
            ev.addProperty("channel", channel);
            ev.addProperty("count", members.size());
            push(m, ev);
        }
    }

    /** Ends a session: it leaves its channels; its last events stay for its next poll. */
    private void drop(Session s) {
        for (String channel : new ArrayList<>(s.joined)) {
            leave(s, channel);
        }
        s.closed = true;
        notifyAll();
    }

    private void sweep() {
        long now = System.currentTimeMillis();
        for (Session s : new ArrayList<>(sessions.values())) {
            if (now - s.lastSeen > IDLE_LIMIT) {
                drop(s);
                sessions.remove(s.id);
            }
        }
    }

    private void push(Session s, JsonObject ev) {
        s.queue.add(ev);
        notifyAll();
    }

    private static JsonObject event(String type) {
        JsonObject ev = new JsonObject();
        ev.addProperty("type", type);
        return ev;
    }

    /** Stops every waiting poll, for shutdown. */
    synchronized void close() {
        for (Session s : new ArrayList<>(sessions.values())) {
            drop(s);
        }
    }
}
