// Stand-in for PictureSelector's LocalMedia: one picked image, as a local file path.
package com.luck.picture.lib.entity;

/**
 * A picked image; its path names a file on this device.
 */
public class LocalMedia {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
