package com.elrovan.livepusher.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;

/**
 * Draws views into bitmaps and saves bitmaps to the gallery.
 */
public class ImageUtil {

    /**
     * The view drawn on a white bitmap of its size. A view not laid out yet is measured at its
     * natural size first; null for a null or empty view.
     */
    public static Bitmap loadBitmapFromView(View view) {
        if (view == null) {
            return null;
        }
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Inserts the bitmap into the gallery; false for a null bitmap or a failed insert.
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "poster_" + System.currentTimeMillis(), null);
        return url != null;
    }
}
