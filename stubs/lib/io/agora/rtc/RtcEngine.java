// Stand-in for the Agora RTC video engine (a camera, a microphone and a renderer): keeps each engine's state and
// calls its handler back as an engine would; engines that join the same channel name in one JVM see each other
// join, leave and turn their video on or off. Sends no media and renders nothing.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One video engine. Every callback is posted to the main looper, so it arrives after the call
 * that caused it has returned.
 */
public class RtcEngine {

    /** Remote video states passed to onRemoteVideoStateChanged. */
    private static final int VIDEO_STATE_STOPPED = 0;
    private static final int VIDEO_STATE_DECODING = 2;

    /** Reasons passed to onRemoteVideoStateChanged. */
    private static final int VIDEO_REASON_INTERNAL = 0;
    private static final int VIDEO_REASON_REMOTE_MUTED = 5;
    private static final int VIDEO_REASON_REMOTE_UNMUTED = 6;
    private static final int VIDEO_REASON_REMOTE_OFFLINE = 7;

    /** Reason passed to onUserOffline when the user left on its own. */
    private static final int USER_OFFLINE_QUIT = 0;

    /** Engines not yet destroyed, oldest first. */
    private static final List<RtcEngine> ENGINES = new ArrayList<>();

    /** Engines in each channel, by channel name. */
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();

    private final IRtcEngineEventHandler mHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private String mChannel;
    private int mUid;
    private boolean mVideoEnabled;
    private boolean mAudioEnabled = true;
    private boolean mBeautyEnabled;
    private BeautyOptions mBeautyOptions;
    private VideoEncoderConfiguration mEncoderConfiguration;
    private VideoCanvas mLocalCanvas;
    private final Map<Integer, VideoCanvas> mRemoteCanvases = new HashMap<>();

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    /** Creates an engine whose events go to {@code handler}. Video starts disabled, audio enabled. */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        RtcEngine engine = new RtcEngine(handler);
        synchronized (CHANNELS) {
            ENGINES.add(engine);
        }
        return engine;
    }

    /**
     * Releases the process's engine (the oldest one not yet destroyed, as the SDK keeps one
     * engine per process), leaving its channel first. The engine object stays usable; does
     * nothing when there is no engine.
     */
    public static void destroy() {
        RtcEngine engine;
        synchronized (CHANNELS) {
            if (ENGINES.isEmpty()) {
                return;
            }
            engine = ENGINES.remove(0);
        }
        engine.leaveChannel();
    }

    /** A view for a video; nothing is ever drawn into it. */
    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * Joins {@code channelName} as {@code uid}: this engine gets onJoinChannelSuccess, then
     * onUserJoined (and onRemoteVideoStateChanged state 2 if its video is on) for each engine
     * already there; each of those gets the same about this one. Ignored while in a channel.
     */
    public void joinChannel(String token, String channelName, String optionalInfo, int uid) {
        List<RtcEngine> others;
        synchronized (CHANNELS) {
            if (mChannel != null) {
                return;
            }
            mChannel = channelName;
            mUid = uid;
            List<RtcEngine> members = CHANNELS.get(channelName);
            if (members == null) {
                members = new ArrayList<>();
                CHANNELS.put(channelName, members);
            }
            others = new ArrayList<>(members);
            members.add(this);
        }
        post(() -> mHandler.onJoinChannelSuccess(channelName, uid, 0));
        for (RtcEngine other : others) {
            announceArrival(other, this);
            announceArrival(this, other);
        }
    }

    /** Leaves the channel: the others get onRemoteVideoStateChanged state 0 if video was on, and onUserOffline. */
    public void leaveChannel() {
        List<RtcEngine> others;
        synchronized (CHANNELS) {
            if (mChannel == null) {
                return;
            }
            List<RtcEngine> members = CHANNELS.get(mChannel);
            members.remove(this);
            if (members.isEmpty()) {
                CHANNELS.remove(mChannel);
            }
            others = new ArrayList<>(members);
            mChannel = null;
        }
        int uid = mUid;
        boolean video = mVideoEnabled;
        for (RtcEngine other : others) {
            if (video) {
                other.post(() -> other.mHandler.onRemoteVideoStateChanged(uid, VIDEO_STATE_STOPPED,
                        VIDEO_REASON_REMOTE_OFFLINE, 0));
            }
            other.post(() -> other.mHandler.onUserOffline(uid, USER_OFFLINE_QUIT));
        }
    }

    /** Turns the video on; the others in the channel get onRemoteVideoStateChanged state 2. */
    public void enableVideo() {
        setVideoEnabled(true);
    }

    /** Turns the video off; the others in the channel get onRemoteVideoStateChanged state 0. */
    public void disableVideo() {
        setVideoEnabled(false);
    }

    public void enableAudio() {
        mAudioEnabled = true;
    }

    public void disableAudio() {
        mAudioEnabled = false;
    }

    /** There is no camera to switch. */
    public void switchCamera() {
    }

    public void setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        mBeautyEnabled = enabled;
        mBeautyOptions = options;
    }

    public void setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
        mEncoderConfiguration = configuration;
    }

    /** Keeps the canvas the local camera would be drawn into. */
    public void setupLocalVideo(VideoCanvas canvas) {
        mLocalCanvas = canvas;
    }

    /** Keeps the canvas the video of {@code canvas.uid} would be drawn into. */
    public void setupRemoteVideo(VideoCanvas canvas) {
        mRemoteCanvases.put(canvas.uid, canvas);
    }

    public boolean isVideoEnabled() {
        return mVideoEnabled;
    }

    public boolean isAudioEnabled() {
        return mAudioEnabled;
    }

    public boolean isBeautyEnabled() {
        return mBeautyEnabled;
    }

    /** The canvas set up for {@code uid}, or null. */
    public VideoCanvas getRemoteCanvas(int uid) {
        return mRemoteCanvases.get(uid);
    }

    private void setVideoEnabled(boolean enabled) {
        List<RtcEngine> others;
        synchronized (CHANNELS) {
            if (mVideoEnabled == enabled) {
                return;
            }
            mVideoEnabled = enabled;
            if (mChannel == null) {
                return;
            }
            others = new ArrayList<>(CHANNELS.get(mChannel));
            others.remove(this);
        }
        int uid = mUid;
        int state = enabled ? VIDEO_STATE_DECODING : VIDEO_STATE_STOPPED;
        int reason = enabled ? VIDEO_REASON_REMOTE_UNMUTED : VIDEO_REASON_REMOTE_MUTED;
        for (RtcEngine other : others) {
            other.post(() -> other.mHandler.onRemoteVideoStateChanged(uid, state, reason, 0));
        }
    }

    /** Tells {@code receiver} that {@code arrived} is in its channel. */
    private static void announceArrival(RtcEngine receiver, RtcEngine arrived) {
        int uid = arrived.mUid;
        boolean video = arrived.mVideoEnabled;
        receiver.post(() -> receiver.mHandler.onUserJoined(uid, 0));
        if (video) {
            receiver.post(() -> receiver.mHandler.onRemoteVideoStateChanged(uid, VIDEO_STATE_DECODING,
                    VIDEO_REASON_INTERNAL, 0));
        }
    }

    private void post(Runnable callback) {
        mMainHandler.post(callback);
    }
}
