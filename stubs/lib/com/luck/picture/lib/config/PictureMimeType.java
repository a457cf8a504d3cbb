// Stand-in for PictureSelector's PictureMimeType: the kind of media a pick is for.
package com.luck.picture.lib.config;

/**
 * Media kinds for {@link com.luck.picture.lib.PictureSelector#openGallery} and openCamera.
 */
public final class PictureMimeType {

    private PictureMimeType() {
    }

    /** Images only. */
    public static int ofImage() {
        return 1;
    }
}
