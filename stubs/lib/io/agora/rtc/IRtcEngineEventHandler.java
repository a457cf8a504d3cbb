// Stand-in for the Agora RTC SDK's event handler: the callbacks RtcEngine delivers, each empty until overridden.
package io.agora.rtc;

/**
 * Receives the events of one {@link RtcEngine}, always on the main thread. Every method does
 * nothing here; subclasses override the ones they need.
 */
public abstract class IRtcEngineEventHandler {

    /** The engine joined {@code channel} as {@code uid}. */
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    /** Another engine joined the channel as {@code uid}. */
    public void onUserJoined(int uid, int elapsed) {
    }

    /** The engine {@code uid} left the channel; reason 0 means it quit. */
    public void onUserOffline(int uid, int reason) {
    }

    /**
     * The video of the remote {@code uid} changed: state 2 means it is being received, 0 that it
     * stopped (video disabled or user gone).
     */
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
    }
}
