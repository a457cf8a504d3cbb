// Stands for Agora's RTM SDK (1.4.x API shape); this stand-in talks to the stub server's chat relay (stubs/server).
package io.agora.rtm;

import java.util.List;

/**
 * Channel events, delivered on the main thread: messages of the other members (never one's own),
 * members joining and leaving (to the others), and the member count (to all, after every join and
 * leave). Attribute, image and file events never happen.
 */
public interface RtmChannelListener {

    void onMemberCountUpdated(int memberCount);

    void onAttributesUpdated(List<RtmChannelAttribute> attributeList);

    void onMessageReceived(RtmMessage message, RtmChannelMember fromMember);

    void onImageMessageReceived(RtmImageMessage message, RtmChannelMember fromMember);

    void onFileMessageReceived(RtmFileMessage message, RtmChannelMember fromMember);

    void onMemberJoined(RtmChannelMember member);

    void onMemberLeft(RtmChannelMember member);
}
