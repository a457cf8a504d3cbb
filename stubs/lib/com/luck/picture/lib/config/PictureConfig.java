// Stand-in for PictureSelector's PictureConfig: the selection mode and request code values the app uses.
package com.luck.picture.lib.config;

/**
 * Picker settings.
 */
public final class PictureConfig {

    /** Selection mode allowing several images. */
    public static final int MULTIPLE = 2;

    /** The usual request code of a pick. */
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
