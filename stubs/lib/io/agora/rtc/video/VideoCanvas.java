// Stand-in for the Agora RTC SDK's VideoCanvas: the view a local or remote video would be drawn into, and how.
package io.agora.rtc.video;

import android.view.View;

/**
 * Binds a view to a video stream: uid 0 is the local camera, any other uid a remote user.
 */
public class VideoCanvas {

    /** Fills the view, cropping the video. */
    public static final int RENDER_MODE_HIDDEN = 1;

    /** Fits the whole video into the view. */
    public static final int RENDER_MODE_FIT = 2;

    public View view;
    public int renderMode;
    public int uid;
    public int mirrorMode;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
