// Stands for Agora's RTM SDK (1.4.x API shape); this stand-in talks to the stub server's chat relay (stubs/server).
package io.agora.rtm;

import java.util.Map;

/**
 * Client events, delivered on the main thread. The relay reports onConnectionStateChanged: 3
 * (connected, reason 2) after login, 5 (aborted, reason 8) when a newer login of the same user id
 * ends this one, 1 (disconnected, reason 5) after logout. The other events never happen.
 */
public interface RtmClientListener {

    void onConnectionStateChanged(int state, int reason);

    void onMessageReceived(RtmMessage message, String peerId);

    void onImageMessageReceivedFromPeer(RtmImageMessage message, String peerId);

    void onFileMessageReceivedFromPeer(RtmFileMessage message, String peerId);

    void onMediaUploadingProgress(RtmMediaOperationProgress progress, long requestId);

    void onMediaDownloadingProgress(RtmMediaOperationProgress progress, long requestId);

    void onTokenExpired();

    void onPeersOnlineStatusChanged(Map<String, Integer> peersStatus);
}
