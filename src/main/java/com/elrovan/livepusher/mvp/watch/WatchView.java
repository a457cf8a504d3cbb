/*
 * Both sides of the watch screen's contract with WatchModel. The getters supply request inputs:
 * channel id, meeting id and message text. Each onSuccess overload takes one reply type, and the
 * compiler picks the overload from that type. onError receives network failures from any call.
 */
package com.elrovan.livepusher.mvp.watch;

import com.elrovan.livepusher.bean.ChannelFileBean;
import com.elrovan.livepusher.bean.HistoryMessageBean;
import com.elrovan.livepusher.bean.SearchMeetingBean;
import com.elrovan.livepusher.bean.SendMessageBean;
import com.elrovan.livepusher.bean.WatchMeetingBean;

/**
 * A view that serves only some calls still has to implement every method, usually as a no-op.
 */
public interface WatchView {
    String getChannelId();

    String getMeettingId();

    String getMessage();

    void onSuccess(SearchMeetingBean searchMeetingBean);

    void onSuccess(WatchMeetingBean watchMeetingBean);

    void onSuccess(ChannelFileBean channelFileBean);

    void onSuccess(HistoryMessageBean historyMessageBean);

    void onSuccess(SendMessageBean sendMessageBean);

    void onError(Throwable throwable);
}
