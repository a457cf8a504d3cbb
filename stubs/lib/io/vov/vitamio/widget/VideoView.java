// Stand-in for the Vitamio VideoView: a view that keeps the path it was given and whether it is playing; it decodes
// and shows nothing, and a stream never completes.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

/**
 * A video surface that can be declared in a layout.
 */
public class VideoView extends SurfaceView {

    private String mPath;
    private boolean mPlaying;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the file or URL to play; stops what was playing. */
    public void setVideoPath(String path) {
        mPath = path;
        mPlaying = false;
    }

    /** Starts playing the path set, if any. */
    public void start() {
        mPlaying = mPath != null;
    }

    public void pause() {
        mPlaying = false;
    }

    /** Nothing plays, so there is no position to move. */
    public void seekTo(long msec) {
    }

    /** Nothing plays to an end, so {@code l} is never called. */
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
    }

    /** The path last set, or null. */
    public String getVideoPath() {
        return mPath;
    }

    public boolean isPlaying() {
        return mPlaying;
    }
}
