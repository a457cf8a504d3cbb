// Stands for Agora's RTM SDK (1.4.x API shape); this stand-in talks to the stub server's chat relay (stubs/server).
package io.agora.rtm;

import java.util.List;

/**
 * A channel of an RtmClient, made by createChannel. Its listener hears the channel's events from
 * join until leave. Callbacks may be null.
 */
public class RtmChannel {

    private final RtmClient client;
    private final String id;
    final RtmChannelListener listener;

    RtmChannel(RtmClient client, String id, RtmChannelListener listener) {
        this.client = client;
        this.id = id;
        this.listener = listener;
    }

    public String getId() {
        return id;
    }

    public void join(ResultCallback<Void> callback) {
        client.channelCall("join", this, null, callback);
    }

    public void leave(ResultCallback<Void> callback) {
        client.channelCall("leave", this, null, callback);
    }

    /**
     * The user ids joined now. The answer comes before any member event that happens after it.
     */
    public void getMembers(ResultCallback<List<RtmChannelMember>> callback) {
        client.members(this, callback);
    }

    /**
     * Delivers the text to every other member of the channel; the sender gets no copy.
     */
    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        client.channelCall("send", this, message.getText(), callback);
    }

    /**
     * Stops this object's events; call it after leave.
     */
    public void release() {
        client.forget(this);
    }
}
