// Stand-in for the PictureSelector image picker: hands the pick over to the system's gallery and camera apps and
// turns their result into local image files.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts a pick from an activity; the activity gets the result in onActivityResult and reads it
 * with {@link #obtainMultipleResult}.
 */
public final class PictureSelector {

    /** The application context of the last {@link #create}, used to copy picked images. */
    static Context sAppContext;
    /** Where the pending camera pick writes its photo, or null when the pending pick is a gallery one. */
    static File sCameraFile;
    /** How many images the pending pick may return. */
    static int sMaxSelectNum;

    private final Activity mActivity;

    private PictureSelector(Activity activity) {
        mActivity = activity;
    }

    public static PictureSelector create(Activity activity) {
        sAppContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    /** A pick from the system's gallery; only images are offered, whatever {@code chooseMode}. */
    public PictureSelectionModel openGallery(int chooseMode) {
        return new PictureSelectionModel(mActivity, false);
    }

    /** A photo taken with the system's camera app; {@code chooseMode} is ignored. */
    public PictureSelectionModel openCamera(int chooseMode) {
        return new PictureSelectionModel(mActivity, true);
    }

    /**
     * The images of the pending pick's result {@code data} (null gives none): for a camera pick the
     * photo it wrote, for a gallery pick a copy of each chosen image in the cache dir.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        File cameraFile = sCameraFile;
        sCameraFile = null;
        if (cameraFile != null) {
            if (cameraFile.length() > 0) {
                result.add(media(cameraFile));
            }
            return result;
        }
        if (data == null || sAppContext == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            if (result.size() == sMaxSelectNum) {
                break;
            }
            File copy = copyToCache(uri);
            if (copy != null) {
                result.add(media(copy));
            }
        }
        return result;
    }

    private static LocalMedia media(File file) {
        LocalMedia media = new LocalMedia();
        media.setPath(file.getAbsolutePath());
        return media;
    }

    /** Copies the image at {@code uri} into a new file in the cache dir; null if it cannot be read. */
    private static File copyToCache(Uri uri) {
        ContentResolver resolver = sAppContext.getContentResolver();
        String type = resolver.getType(uri);
        String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File dir = new File(sAppContext.getCacheDir(), "picture_selector");
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.nanoTime() + "." + (extension == null ? "jpg" : extension));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }
}
