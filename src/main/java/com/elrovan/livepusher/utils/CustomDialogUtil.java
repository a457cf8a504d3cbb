package com.elrovan.livepusher.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.elrovan.livepusher.R;

/**
 * Builds the app's dialogs. Callers show them themselves and look their views up with
 * dialog.findViewById.
 */
public class CustomDialogUtil {

    /**
     * A small spinner with an optional message; closed again with closeDialog.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        Dialog dialog = new Dialog(context, R.style.LoadingDialogStyle);
        dialog.setContentView(R.layout.dialog_loading);
        TextView tvMsg = dialog.findViewById(R.id.tv_loading_msg);
        if (TextUtils.isEmpty(msg)) {
            tvMsg.setVisibility(View.GONE);
        } else {
            tvMsg.setText(msg);
        }
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Dismisses the dialog if it is showing; null is ignored.
     */
    public static void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A centred dialog with the layout as its content view. width and height are pixels or
     * ViewGroup.LayoutParams.WRAP_CONTENT / MATCH_PARENT and are applied to the window.
     */
    public static Dialog showDialog(Context context, int layoutRes, int width, int height) {
        Dialog dialog = new Dialog(context, R.style.CustomDialogStyle);
        setContent(dialog, layoutRes);
        dialog.getWindow().setLayout(width, height);
        return dialog;
    }

    /**
     * A full-width dialog at the bottom of the screen with the layout as its content view.
     */
    public static Dialog AlbumDialog(Context context, int layoutRes) {
        Dialog dialog = new Dialog(context, R.style.CustomDialogStyle);
        setContent(dialog, layoutRes);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * Sets the layout as content. A layout with its own background gets a transparent window, so
     * its shape (e.g. rounded corners) shows; others keep the style's white window.
     */
    private static void setContent(Dialog dialog, int layoutRes) {
        View view = LayoutInflater.from(dialog.getContext()).inflate(layoutRes, null);
        dialog.setContentView(view);
        if (view.getBackground() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
