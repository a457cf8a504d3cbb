// Stands for Agora's RTM SDK (1.4.x API shape); this stand-in talks to the stub server's chat relay (stubs/server).
package io.agora.rtm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A client of the relay at /rtm/ of the app's backend (scheme, host and port of the system property
 * livepusher.baseUrl, the app's base URL setting). Calls go over HTTP in order on one background
 * thread; once logged in, a poller thread long-polls the client's events. Every callback and event
 * is posted to the main looper, never run inside the call that asked for it.
 */
public class RtmClient {

    private static final Gson GSON = new Gson();

    private final String appId;
    private final RtmClientListener listener;
    private final String relay;
    /** One thread for the calls of all clients, so each client's calls reach the relay in order. */
    private static final ExecutorService calls = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rtm-calls");
        t.setDaemon(true);
        return t;
    });

    private final Handler main = new Handler(Looper.getMainLooper());
    /** Joined (or joining) channels by id, whose listeners get the events. */
    private final Map<String, RtmChannel> channels = new ConcurrentHashMap<>();
    private final Map<Long, ResultCallback<List<RtmChannelMember>>> pendingMembers = new ConcurrentHashMap<>();
    private final AtomicLong nextRequest = new AtomicLong();
    private volatile String session;

    private RtmClient(String appId, RtmClientListener listener) {
        this.appId = appId;
        this.listener = listener;
        URI base = URI.create(System.getProperty("livepusher.baseUrl", "https://api.livesite.example/v1/"));
        this.relay = base.getScheme() + "://" + base.getAuthority() + "/rtm/";
    }

    /**
     * Unlike the Agora SDK, whose createInstance uses the context and throws for an invalid app
     * id, this stub ignores the context and checks nothing here; the app id is first sent to the
     * relay at login, and a login that the relay refuses fails with code 4 or 5.
     */
    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) {
        return new RtmClient(appId, listener);
    }

    /**
     * Logs userId in with the token the backend handed out for it; a newer login of the same user
     * id elsewhere ends this one (state 5).
     */
    public void login(String token, String userId, ResultCallback<Void> callback) {
        calls.execute(() -> {
            try {
                Map<String, Object> body = new HashMap<>();
                body.put("appId", appId);
                body.put("token", token);
                body.put("userId", userId);
                String s = request("login", body).get("session").getAsString();
                session = s;
                Thread poller = new Thread(() -> poll(s), "rtm-poller-" + userId);
                poller.setDaemon(true);
                poller.start();
                post(() -> listener.onConnectionStateChanged(3, 2));
                succeed(callback);
            } catch (RelayException e) {
                fail(callback, e.status == 403 ? 4 : e.status == 401 ? 5 : 1, e.getMessage());
            } catch (IOException e) {
                fail(callback, 1, e.toString());
            }
        });
    }

    public void logout(ResultCallback<Void> callback) {
        String s = session;
        session = null;
        channels.clear();
        calls.execute(() -> {
            try {
                if (s != null) {
                    request("logout", body(s, null));
                }
                post(() -> listener.onConnectionStateChanged(1, 5));
                succeed(callback);
            } catch (IOException e) {
                fail(callback, 1, e.toString());
            }
        });
    }

    /** A channel object for channelId, or null for an empty id. */
    public RtmChannel createChannel(String channelId, RtmChannelListener channelListener) {
        if (channelId == null || channelId.isEmpty()) {
            return null;
        }
        return new RtmChannel(this, channelId, channelListener);
    }

    public RtmMessage createMessage() {
        return new RtmMessage(null);
    }

    /** join, leave or send (with text) for a channel. */
    void channelCall(String op, RtmChannel channel, String text, ResultCallback<Void> callback) {
        if (op.equals("join")) {
            channels.put(channel.getId(), channel);
        } else if (op.equals("leave")) {
            channels.remove(channel.getId(), channel);
        }
        calls.execute(() -> {
            String s = session;
            if (s == null) {
                channels.remove(channel.getId(), channel);
                fail(callback, 102, "not logged in");
                return;
            }
            try {
                Map<String, Object> body = body(s, channel.getId());
                body.put("text", text);
                request(op, body);
                succeed(callback);
            } catch (IOException e) {
                if (op.equals("join")) {
                    channels.remove(channel.getId(), channel);
                }
                fail(callback, 1, e.toString());
            }
        });
    }

    /** Asks for the members; the answer comes as an event, in order with the member events. */
    void members(RtmChannel channel, ResultCallback<List<RtmChannelMember>> callback) {
        long req = nextRequest.incrementAndGet();
        pendingMembers.put(req, callback);
        calls.execute(() -> {
            String s = session;
            try {
                if (s == null) {
                    throw new RelayException(404, "not logged in");
                }
                Map<String, Object> body = body(s, channel.getId());
                body.put("req", req);
                request("members", body);
            } catch (IOException e) {
                pendingMembers.remove(req);
                post(() -> callback.onFailure(new ErrorInfo(s == null ? 102 : 1, e.toString())));
            }
        });
    }

    void forget(RtmChannel channel) {
        channels.remove(channel.getId(), channel);
    }

    private void poll(String s) {
        while (s.equals(session)) {
            try {
                for (JsonElement e : request("poll?session=" + s, null).getAsJsonArray("events")) {
                    dispatch(e.getAsJsonObject());
                }
            } catch (RelayException gone) {
                if (s.equals(session)) {
                    session = null;
                }
                return;
            } catch (IOException e) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException stop) {
                    return;
                }
            }
        }
    }

    private void dispatch(JsonObject ev) {
        String type = ev.get("type").getAsString();
        if (type.equals("state")) {
            session = null;
            channels.clear();
            int state = ev.get("state").getAsInt();
            int reason = ev.get("reason").getAsInt();
            post(() -> listener.onConnectionStateChanged(state, reason));
            return;
        }
        String channelId = ev.get("channel").getAsString();
        if (type.equals("members")) {
            ResultCallback<List<RtmChannelMember>> callback = pendingMembers.remove(ev.get("req").getAsLong());
            List<RtmChannelMember> list = new ArrayList<>();
            for (JsonElement id : ev.getAsJsonArray("members")) {
                list.add(new RtmChannelMember(id.getAsString(), channelId));
            }
            if (callback != null) {
                post(() -> callback.onSuccess(list));
            }
            return;
        }
        RtmChannel channel = channels.get(channelId);
        if (channel == null) {
            return;
        }
        RtmChannelListener l = channel.listener;
        switch (type) {
            case "message": {
                RtmMessage message = new RtmMessage(ev.get("text").getAsString());
                RtmChannelMember from = new RtmChannelMember(ev.get("from").getAsString(), channelId);
                post(() -> l.onMessageReceived(message, from));
                break;
            }
            case "joined": {
                RtmChannelMember member = new RtmChannelMember(ev.get("userId").getAsString(), channelId);
                post(() -> l.onMemberJoined(member));
                break;
            }
            case "left": {
                RtmChannelMember member = new RtmChannelMember(ev.get("userId").getAsString(), channelId);
                post(() -> l.onMemberLeft(member));
                break;
            }
            case "count": {
                int count = ev.get("count").getAsInt();
                post(() -> l.onMemberCountUpdated(count));
                break;
            }
            default:
                break;
        }
    }

    private static Map<String, Object> body(String session, String channel) {
        Map<String, Object> body = new HashMap<>();
        body.put("session", session);
        body.put("channel", channel);
        return body;
    }

    /** POSTs body as JSON to the relay's op (GET when body is null) and reads the JSON answer. */
    private JsonObject request(String op, Map<String, Object> body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(relay + op).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(30000);
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        String text;
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; in != null && (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            text = buf.toString("UTF-8");
        } finally {
            c.disconnect();
        }
        if (status != 200) {
            throw new RelayException(status, text);
        }
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private void post(Runnable r) {
        main.post(r);
    }

    private void succeed(ResultCallback<Void> callback) {
        if (callback != null) {
            post(() -> callback.onSuccess(null));
        }
    }

    private void fail(ResultCallback<?> callback, int code, String description) {
        if (callback != null) {
            post(() -> callback.onFailure(new ErrorInfo(code, description)));
        }
    }

    /** A refusal of the relay (its HTTP status and ErrorBean text). */
    private static class RelayException extends IOException {

        final int status;

        RelayException(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
