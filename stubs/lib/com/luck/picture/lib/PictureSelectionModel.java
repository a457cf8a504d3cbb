// Stand-in for PictureSelector's PictureSelectionModel: the settings of one pick, started with forResult through the
// system's gallery (ACTION_GET_CONTENT) or camera (ACTION_IMAGE_CAPTURE) app.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureConfig;

import java.io.File;

/**
 * One pick, set up by chained calls and started by {@link #forResult}.
 */
public final class PictureSelectionModel {

    private final Activity mActivity;
    private final boolean mCamera;
    private int mMaxSelectNum = 9;
    private int mSelectionMode = PictureConfig.MULTIPLE;

    PictureSelectionModel(Activity activity, boolean camera) {
        mActivity = activity;
        mCamera = camera;
    }

    /** The most images a gallery pick returns. */
    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        mMaxSelectNum = maxSelectNum;
        return this;
    }

    /** The system gallery has no minimum; ignored. */
    public PictureSelectionModel minSelectNum(int minSelectNum) {
        return this;
    }

    /** The system gallery draws its own grid; ignored. */
    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        return this;
    }

    /** {@link PictureConfig#MULTIPLE} lets the gallery return several images (up to maxSelectNum). */
    public PictureSelectionModel selectionMode(int selectionMode) {
        mSelectionMode = selectionMode;
        return this;
    }

    /**
     * Starts the system's camera or gallery app; the activity gets its result with
     * {@code requestCode}. The camera writes its photo to a new file in the app's pictures dir.
     */
    public void forResult(int requestCode) {
        Intent intent;
        if (mCamera) {
            File photo = new File(picturesDir(mActivity), "IMG_" + System.currentTimeMillis() + ".jpg");
            PictureSelector.sCameraFile = photo;
            PictureSelector.sMaxSelectNum = 1;
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            // Set here as the system would set it, so starting the intent does not hand the file to MediaStore.
            intent.setClipData(ClipData.newRawUri("", Uri.fromFile(photo)));
        } else {
            boolean multiple = mSelectionMode == PictureConfig.MULTIPLE && mMaxSelectNum > 1;
            PictureSelector.sCameraFile = null;
            PictureSelector.sMaxSelectNum = multiple ? mMaxSelectNum : 1;
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (multiple) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        }
        mActivity.startActivityForResult(intent, requestCode);
    }

    /** The app's external pictures dir, or a pictures dir in its cache when there is no external storage. */
    private static File picturesDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getCacheDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        return dir;
    }
}
