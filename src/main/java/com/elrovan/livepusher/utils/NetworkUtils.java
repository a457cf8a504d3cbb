/*
 * Reports whether the device's active network is Wi-Fi.
 */
package com.elrovan.livepusher.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class NetworkUtils {

    /**
     * Whether the active network is Wi-Fi.
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, so being offline reads as false, the same as
        // mobile data.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
