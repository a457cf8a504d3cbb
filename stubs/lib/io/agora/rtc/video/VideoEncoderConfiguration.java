// Stand-in for the Agora RTC SDK's VideoEncoderConfiguration: the size, frame rate, bitrate and orientation an
// engine would encode with; nothing is encoded.
package io.agora.rtc.video;

/**
 * Encoder settings kept by {@link io.agora.rtc.RtcEngine#setVideoEncoderConfiguration}.
 */
public class VideoEncoderConfiguration {

    /** A video size in pixels. */
    public static class VideoDimensions {
        public int width;
        public int height;

        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static final VideoDimensions VD_640x360 = new VideoDimensions(640, 360);

    /** Frames per second. */
    public enum FRAME_RATE {
        FRAME_RATE_FPS_15
    }

    /** How the video follows the device's orientation. */
    public enum ORIENTATION_MODE {
        ORIENTATION_MODE_ADAPTIVE,
        ORIENTATION_MODE_FIXED_PORTRAIT
    }

    public VideoDimensions dimensions;
    public FRAME_RATE frameRate;
    /** 0 lets the engine choose the bitrate. */
    public int bitrate;
    public ORIENTATION_MODE orientationMode;

    /** 640x360 at 15 fps, engine-chosen bitrate, adaptive orientation. */
    public VideoEncoderConfiguration() {
        this(VD_640x360, FRAME_RATE.FRAME_RATE_FPS_15, 0, ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE);
    }

    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate,
                                     ORIENTATION_MODE orientationMode) {
        this.dimensions = dimensions;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.orientationMode = orientationMode;
    }
}
