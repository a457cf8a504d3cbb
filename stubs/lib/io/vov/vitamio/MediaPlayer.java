// Stand-in for the Vitamio media player: only its completion callback type; it plays nothing.
package io.vov.vitamio;

/**
 * The player behind a {@link io.vov.vitamio.widget.VideoView}.
 */
public class MediaPlayer {

    /** Called when playback reaches the end of the media. */
    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }
}
