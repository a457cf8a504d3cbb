// Stand-in for the Vitamio player library's entry point; there are no native decoders to unpack.
package io.vov.vitamio;

import android.content.Context;

/**
 * Library set-up.
 */
public class Vitamio {

    /** Always true: the stand-in player needs no set-up. */
    public static boolean isInitialized(Context context) {
        return true;
    }
}
