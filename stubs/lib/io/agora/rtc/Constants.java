// Stand-in for the Agora RTC SDK's Constants: the render and mirror mode values the app passes to a VideoCanvas.
package io.agora.rtc;

/**
 * Render and mirror mode values for {@link io.agora.rtc.video.VideoCanvas}.
 */
public class Constants {

    /** Fills the view, cropping the video. */
    public static final int RENDER_MODE_HIDDEN = 1;

    /** Mirrors the local front camera only. */
    public static final int VIDEO_MIRROR_MODE_AUTO = 0;
}
