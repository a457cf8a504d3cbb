package com.elrovan.livepusher.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Shares an image through WeChat.
 */
public class ShareUtils {
    private static final int THUMB_SIZE = 150;

    /**
     * Sends the image to a WeChat chat; a null bitmap is ignored.
     */
    public static void shareImage(Context context, IWXAPI api, Bitmap bitmap) {
        share(api, bitmap, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * Posts the image to WeChat Moments; a null bitmap is ignored.
     */
    public static void shareImageTimeline(Context context, IWXAPI api, Bitmap bitmap) {
        share(api, bitmap, SendMessageToWX.Req.WXSceneTimeline);
    }

    private static void share(IWXAPI api, Bitmap bitmap, int scene) {
        if (bitmap == null) {
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        int thumbHeight = Math.max(1, THUMB_SIZE * bitmap.getHeight() / bitmap.getWidth());
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, thumbHeight, true);
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }
}
