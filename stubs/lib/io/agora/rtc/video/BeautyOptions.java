// Stand-in for the Agora RTC SDK's BeautyOptions: the levels of the beauty filter; nothing is filtered.
package io.agora.rtc.video;

/**
 * Levels of the beauty filter that {@link io.agora.rtc.RtcEngine#setBeautyEffectOptions} keeps.
 */
public class BeautyOptions {

    public int lighteningContrastLevel;
    public float lighteningLevel;
    public float smoothnessLevel;
    public float rednessLevel;

    public BeautyOptions(int lighteningContrastLevel, float lighteningLevel, float smoothnessLevel, float rednessLevel) {
        this.lighteningContrastLevel = lighteningContrastLevel;
        this.lighteningLevel = lighteningLevel;
        this.smoothnessLevel = smoothnessLevel;
        this.rednessLevel = rednessLevel;
    }
}
