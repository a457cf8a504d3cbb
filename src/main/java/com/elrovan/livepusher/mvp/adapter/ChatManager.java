package com.elrovan.livepusher.mvp.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import io.agora.rtm.RtmClientListener;

/**
 * The chat panel's listener registry. It does not own an RtmClient: LiveActivity keeps its own
 * client and login, so creating one is cheap.
 */
public class ChatManager {
    private final List<RtmClientListener> mListenerList = new ArrayList<>();

    public ChatManager(Context context) {
    }

    /**
     * Forgets the listener; one that was never registered is ignored.
     */
    public void unregisterListener(RtmClientListener listener) {
        mListenerList.remove(listener);
    }
}
