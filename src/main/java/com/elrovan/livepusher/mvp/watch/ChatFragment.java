/*
 * Shows the chat tab of a meeting. It loads the history through WatchModel, takes live messages
 * from outside through setMessage and sends what the user types. setData has to run first, because
 * it supplies the meeting id, uid, name, RTM client and channel that loading and sending use.
 * Sending takes two steps. The text goes to the server through send_channel_message, and only the
 * success reply shows it locally and broadcasts it on the RTM channel. getMuteAllChat switches the
 * input between editable and read-only. Of the WatchView replies, only history and send are
 * handled.
 */
package com.elrovan.livepusher.mvp.watch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrovan.livepusher.R;
import com.elrovan.livepusher.bean.ChannelFileBean;
import com.elrovan.livepusher.bean.HistoryMessageBean;
import com.elrovan.livepusher.bean.MessageBean;
import com.elrovan.livepusher.bean.MessageListBean;
import com.elrovan.livepusher.bean.SearchMeetingBean;
import com.elrovan.livepusher.bean.SendMessageBean;
import com.elrovan.livepusher.bean.WatchMeetingBean;
import com.elrovan.livepusher.constants.Constant;
import com.elrovan.livepusher.mvp.adapter.ChatMessageAdapter;
import com.elrovan.livepusher.mvp.adapter.MessageUtil;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatFragment extends Fragment implements WatchView {
    private RecyclerView mRvMessage;
    private EditText mEtChat;
    private WatchModel mWatchModel;
    private ChatMessageAdapter mChatAdapter;
    /**
     * The list is shared with mChatAdapter, so every add must be followed by a notify. A history
     * reply clears and rebuilds it.
     */
    private List<MessageBean> mMessageBeanList = new ArrayList<>();

    private String meeting_id;
    /**
     * WatchModel reads this text through getMessage for the server request. mText keeps the same
     * text for the RTM message built after the reply.
     */
    private String messagedata;
    private RtmChannel rtmChannel;
    private RtmClient rtmClient;
    private String mText;
    private String uid;
    private String username;

    /**
     * This list is never cleared here, so each history reply adds to it, and every rebuild walks
     * the whole accumulated list.
     */
    private List<HistoryMessageBean.DataBeanX> historydata = new ArrayList<>();
    /**
     * Holds only the history message built last.
     */
    private MessageBean mHistbean;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_chta, null, false);
        mRvMessage = view.findViewById(R.id.rv_chat_message);
        mEtChat = view.findViewById(R.id.et_watch_chat);
        mWatchModel = new WatchModel(getActivity(), this);
        mEtChat.setFocusable(true);
        return view;
    }

    /**
     * A missing key gives null, and a value of another type throws ClassCastException. If setData
     * runs before onCreateView, the model is created here so the history request can still start.
     */
    public void setData(Map<String, Object> params) {
        meeting_id = (String) params.get("meeting_id");
        uid = (String) params.get("uid");
        username = (String) params.get("username");

        rtmClient = (RtmClient) params.get("rtmClient");
        rtmChannel = (RtmChannel) params.get("rtmChannel");
        if (mWatchModel != null) {
            mWatchModel.get_history_message();
        } else {
            mWatchModel = new WatchModel(getActivity(), this);
            mWatchModel.get_history_message();
        }
    }

    //修改EditText的可用状态
    public void editTextEnable(boolean isEdit, EditText editText) {
        editText.setFocusable(isEdit);    //是否获取焦点
        editText.setFocusableInTouchMode(isEdit); //是否得到触点
        editText.setLongClickable(isEdit);
        editText.setInputType(isEdit ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL);  //设置用户输入类型
    }

    /**
     * 0 enables the input and 1 disables it. Any other value leaves it as it is.
     */
    public void getMuteAllChat(int mIsLocalMuteAllChat) {
        if (mIsLocalMuteAllChat == 0) {
            editTextEnable(true, mEtChat);
            mEtChat.setHint("说点什么吧...");
        } else if (mIsLocalMuteAllChat == 1) {
            editTextEnable(false, mEtChat);
            mEtChat.setHint("禁言中...");
        }
    }


    /**
     * Both null checks let this run before the history reply. The message is then only added to
     * the list, and a later history reply clears it out again.
     */
    public void setMessage(MessageBean messageBean){
            mMessageBeanList.add(messageBean);
            if (mChatAdapter != null) mChatAdapter.notifyItemInserted(mMessageBeanList.size() - 1);
            if (mRvMessage != null) mRvMessage.scrollToPosition(mMessageBeanList.size() - 1);

    }

    @Override


    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEtChat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                //判断是否是“发送”键
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (!TextUtils.isEmpty(textView.getText())) {
                        mText = textView.getText().toString();
                        // This is the same text as textView's, because the listener sits on
                        // mEtChat.
                        messagedata = mEtChat.getText().toString();
                        mWatchModel.send_channel_message();
                    }
                    mEtChat.setText("");
                    // 点击软键盘后自动隐藏
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                }
                // Returning false marks the action as not consumed.
                return false;
            }
        });
    }

    /**
     * Success does nothing. Of all failures, only error codes 1 and 2 show a toast, and that toast
     * is posted to the UI thread.
     */
    private void sendChannelMessage(RtmMessage rtmMessage) {

        rtmChannel.sendMessage(rtmMessage, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                int errorCode = errorInfo.getErrorCode();
                getActivity().runOnUiThread(() -> {
                    if (errorCode == 1 || errorCode == 2) {
                        Toast.makeText(getActivity(), "Failed to send message", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * This fragment never starts a meeting search, so it has no channel id to give.
     */
    @Override
    public String getChannelId() {
        return null;
    }

    @Override
    public String getMeettingId() {
        return meeting_id;
    }

    /**
     * send_channel_message reads this value when it builds its request.
     */
    @Override
    public String getMessage() {
        return messagedata;
    }

    /**
     * Search, watch and file replies are not used by the chat.
     */
    @Override
    public void onSuccess(SearchMeetingBean searchMeetingBean) {

    }

    @Override
    public void onSuccess(WatchMeetingBean watchMeetingBean) {

    }

    @Override
    public void onSuccess(ChannelFileBean channelFileBean) {

    }

    /**
     * Rebuilds the whole list in a fixed order: history first, then messages cached under
     * "mPeerId", then a new adapter. A reply that comes after the page has closed is dropped.
     */
    @Override
    public void onSuccess(HistoryMessageBean historyMessageBean) {
        if (historyMessageBean != null && getActivity() != null) {
            if (mMessageBeanList != null) {
                mMessageBeanList.clear();
            }
            List<HistoryMessageBean.DataBeanX> history = historyMessageBean.getData();
            historydata.addAll(history);
            for (HistoryMessageBean.DataBeanX bean : historydata) {
                // Each history item's payload gives the user id, name and text. The text is
                // wrapped in an RtmMessage from rtmClient, so history rows and live rows share the
                // MessageBean shape.
                HistoryMessageBean.DataBeanX.PayloadBean.DataBean messageData = bean.getPayload().getData();
                RtmMessage rtmMessage = rtmClient.createMessage();
                rtmMessage.setText(messageData.getMessage());
                mHistbean = new MessageBean(String.valueOf(messageData.getUserId()), messageData.getUserName(), rtmMessage, true);
                mMessageBeanList.add(mHistbean);
            }
            MessageListBean messageListBean = MessageUtil.getExistMessageListBean("mPeerId");
            if (messageListBean != null) {
                mMessageBeanList.addAll(messageListBean.getMessageBeanList());
            }
            // The stored live name goes to the adapter together with the list.
            SharedPreferences sp = getActivity().getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE);
            String livename=sp.getString("livename","");
            mChatAdapter = new ChatMessageAdapter(getActivity(), mMessageBeanList, livename);
            // The layout manager and adapter are set only here, so until the first history reply
            // the list has no adapter.
            mRvMessage.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRvMessage.setAdapter(mChatAdapter);
            mRvMessage.scrollToPosition(mMessageBeanList.size() - 1);
        }
    }

    /**
     * Runs only after the server has accepted the message. Only then is it added locally and sent
     * to the RTM channel. After the page has closed there is nothing left to show it in.
     */
    @Override
    public void onSuccess(SendMessageBean sendMessageBean) {
        if (getActivity() == null) {
            return;
        }

        RtmMessage rtmMessage = rtmClient.createMessage();
        rtmMessage.setText(mText);
        // The name the watch screen stored under "livename": the one handed over on joining is
        // null when the chat joined before the meeting's data arrived. Keeps only the text before
        // the first "(", so "abc(def)" becomes "abc" and "(def)" becomes an empty name.
        username = getActivity().getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE).getString("livename", username);
        if(!TextUtils.isEmpty(username)&&username.contains("(")){
            username=username.split("[\\(\\)]")[0];
        }
        // The message goes into the list before it is broadcast, so the sender sees it even if the
        // RTM send fails.
        MessageBean messageBean = new MessageBean(uid, username, rtmMessage, true);
        mMessageBeanList.add(messageBean);
        if (mChatAdapter != null) mChatAdapter.notifyItemInserted(mMessageBeanList.size() - 1);
        mRvMessage.scrollToPosition(mMessageBeanList.size() - 1);
        sendChannelMessage(rtmMessage);
    }

    /**
     * Failures of the history and send calls change nothing on screen here.
     */
    @Override
    public void onError(Throwable throwable) {

    }
}
