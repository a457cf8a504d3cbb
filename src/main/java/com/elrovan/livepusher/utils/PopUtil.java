package com.elrovan.livepusher.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Builds popup windows.
 */
public class PopUtil {

    /**
     * A popup of the given size (pixels or LayoutParams constants) around contentView. It is not
     * shown: callers toggle it with isShowing/dismiss/showAsDropDown.
     */
    public static PopupWindow showPopup(Context context, int width, int height, View contentView) {
        PopupWindow popupWindow = new PopupWindow(contentView, width, height);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return popupWindow;
    }
}
