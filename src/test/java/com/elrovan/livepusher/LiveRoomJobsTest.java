package com.elrovan.livepusher;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrovan.livepusher.constants.Constant;
import com.elrovan.livepusher.mvp.LiveActivity;
import com.elrovan.livepusher.mvp.LoginActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lecturer's live room: enter, start and end the live, leave, chat, settings, share, introduction. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomJobsTest {

    static ActivityController<LiveActivity> room;
    static RtcEngine other;
    static RtmClient rtm;

    @After
    public void leave() throws InterruptedException {
        settle();
        if (room != null && !room.get().isDestroyed()) {
            room.pause().stop().destroy();
        }
        if (other != null) {
            other.leaveChannel();
        }
        if (rtm != null) {
            rtm.logout(null);
        }
        room = null;
        other = null;
        rtm = null;
    }

    @Test
    public void enterShowsTheRoomItsVideoGridAndNetworkState() throws Exception {
        LiveActivity live = enter("lecturer01", "lecturer123", "501", "100501");
        assertEquals("心衰规范化诊疗病例研讨", text(live, R.id.tv_live_name));
        assertEquals("4G", text(live, R.id.tv_signal_type));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(text(live, R.id.tv_time_now).matches("\\d{1,2}:\\d\\d"));
        String lecturer = login("lecturer01", "lecturer123");
        Harness.waitUntil(() -> rtmUsers(lecturer).contains("1000001"));
        // an audience member comes in: the count goes up
        int before = Integer.parseInt(text(live, R.id.tv_audience_num));
        List<String> heard = rtm(watchToken("audience01", "audience123"), "2000001", "100501");
        Harness.waitUntil(() -> text(live, R.id.tv_audience_num).equals(String.valueOf(before + 1)));
        // the co-host's engine joins with video: the lecturer's engine is there, and his tile comes alive
        int[] seen = {0};
        other = RtcEngine.create(live, "app", new IRtcEngineEventHandler() {
            @Override
            public void onUserJoined(int uid, int elapsed) {
                seen[0] = uid;
            }
        });
        other.enableVideo();
        other.joinChannel("t", "100501", null, 1000002);
        Harness.waitUntil(() -> seen[0] == 1000001);
        assertEquals("李芳", text(live, R.id.tv_name_video_remote2));
        Harness.waitUntil(() -> live.findViewById(R.id.linear_wait_come2).getVisibility() == View.GONE);
        other.leaveChannel();
        Harness.waitUntil(() -> live.findViewById(R.id.linear_wait_come2).getVisibility() == View.VISIBLE);
        // the network drops and comes back
        live.sendBroadcast(network(false));
        Harness.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_check_internet).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(live).getNextStartedActivity().getAction());
        live.sendBroadcast(network(true));
        Harness.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void startAndEndTheLive() throws Exception {
        String lecturer = login("lecturer01", "lecturer123");
        call("POST", "update_course/100502", lecturer, "{\"courseState\":0}");
        LiveActivity live = enter("lecturer01", "lecturer123", "502", "100502");
        Harness.waitUntil(() -> text(live, R.id.tv_start_live).equals("开始直播"));
        live.findViewById(R.id.tv_start_live).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Harness.waitUntil(() -> text(live, R.id.tv_live_state).equals("正在直播"));
        assertTrue(text(live, R.id.tv_countdown).matches("00:00:0\\d"));
        assertEquals(1, room(lecturer, "100502").get("courseState").getAsInt());
        live.findViewById(R.id.iv_live_setting).performClick();
        View end = popup().findViewById(R.id.ll_end_live);
        assertEquals(View.VISIBLE, end.getVisibility());
        end.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Harness.waitUntil(() -> text(live, R.id.tv_live_state).equals("等待开播"));
        assertEquals(0, room(lecturer, "100502").get("courseState").getAsInt());
    }

    @Test
    public void leaveTheRoom() throws Exception {
        LiveActivity live = enter("lecturer01", "lecturer123", "501", "100501");
        int[] gone = {0};
        other = RtcEngine.create(live, "app", new IRtcEngineEventHandler() {
            @Override
            public void onUserOffline(int uid, int reason) {
                gone[0] = uid;
            }
        });
        other.joinChannel("t", "100501", null, 1000002);
        live.findViewById(R.id.tv_exit_live).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Harness.waitUntil(live::isFinishing);
        Harness.waitUntil(() -> gone[0] == 1000001);
        String lecturer = login("lecturer01", "lecturer123");
        Harness.waitUntil(() -> !rtmUsers(lecturer).contains("1000001"));
    }

    @Test
    public void chatHistorySendReceiveAndMuteAll() throws Exception {
        String lecturer = login("lecturer01", "lecturer123");
        String cohost = login("lecturer02", "lecturer456");
        call("POST", "update_course/100501", lecturer, "{\"muteAllChat\":0}");
        List<String> heard = rtm(watchToken("audience01", "audience123"), "2000001", "100501");
        LiveActivity live = enter("lecturer01", "lecturer123", "501", "100501");
        Harness.waitUntil(() -> ReflectionHelpers.getField(live, "mMessageAdapter") != null);
        live.findViewById(R.id.iv_live_message).performClick();
        View pop = popup();
        RecyclerView list = pop.findViewById(R.id.rv_chat_message);
        int n = list.getAdapter().getItemCount();
        assertTrue(n >= 3);
        assertEquals("王明:", rowText(list, 0, R.id.item_name_l));
        // a line sent shows here and reaches the audience
        EditText input = pop.findViewById(R.id.et_chat);
        input.setText("大家好");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("大家好", rowText(list, n, R.id.item_msg_l));
        Harness.waitUntil(() -> heard.stream().anyMatch(t -> t.contains("\"cmd\":1") && t.contains("大家好")));
        // a co-host's line comes in with the unread mark
        pop.findViewById(R.id.iv_close_chat).performClick();
        call("POST", "chat/100501", cohost, "{\"message\":\"超声部分开始\"}");
        Harness.waitUntil(() -> live.findViewById(R.id.iv_message_state).getVisibility() == View.VISIBLE);
        assertEquals("超声部分开始", rowText(list, n + 1, R.id.item_msg_l));
        // mute-all by the co-host locks the open input; reopened, a tap tells why
        live.findViewById(R.id.iv_live_message).performClick();
        EditText input2 = popup().findViewById(R.id.et_chat);
        try {
            call("POST", "update_course/100501", cohost, "{\"muteAllChat\":1}");
            Harness.waitUntil(() -> Integer.valueOf(1).equals(ReflectionHelpers.getField(live, "mMuteAllChat")));
            assertFalse(input2.isFocusable());
            popup().findViewById(R.id.iv_close_chat).performClick();
            live.findViewById(R.id.iv_live_message).performClick();
            EditText input3 = popup().findViewById(R.id.et_chat);
            assertFalse(input3.isFocusable());
            input3.performClick();
            assertEquals("禁言中！", ShadowToast.getTextOfLatestToast());
        } finally {
            call("POST", "update_course/100501", lecturer, "{\"muteAllChat\":0}");
        }
    }

    @Test
    public void settingsCameraBeautyMicrophoneAndMuteAll() throws Exception {
        String lecturer = login("lecturer01", "lecturer123");
        call("POST", "update_channel_user/100501/1000001", lecturer, "{\"enableVideo\":1,\"enableAudio\":1}");
        call("POST", "update_course/100501", lecturer, "{\"muteAllChat\":0}");
        LiveActivity live = enter("lecturer01", "lecturer123", "501", "100501");
        int[] video = {-1};
        other = RtcEngine.create(live, "app", new IRtcEngineEventHandler() {
            @Override
            public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
                video[0] = uid == 1000001 ? state : video[0];
            }
        });
        other.joinChannel("t", "100501", null, 1000002);
        Harness.waitUntil(() -> video[0] == 2);
        RtcEngine engine = ReflectionHelpers.getField(live, "mRtcEngine");
        live.findViewById(R.id.iv_live_setting).performClick();
        View pop = popup();
        pop.findViewById(R.id.ll_exchange_camera).performClick();
        assertNotNull(pop.findViewById(R.id.iv_changesxt).getAnimation());
        pop.findViewById(R.id.ll_beauty).performClick();
        assertTrue(engine.isBeautyEnabled());
        assertEquals(R.mipmap.icon_beauty_open, icon(pop, R.id.iv_beauty));
        pop.findViewById(R.id.ll_beauty).performClick();
        assertFalse(engine.isBeautyEnabled());
        assertEquals(R.mipmap.icon_beauty_close, icon(pop, R.id.iv_beauty));
        pop.findViewById(R.id.ll_camera).performClick();
        Harness.waitUntil(() -> video[0] == 0 && icon(pop, R.id.iv_camera) == R.mipmap.icon_sxt_close);
        assertEquals(0, user(lecturer, "100501").get("enableVideo").getAsInt());
        pop.findViewById(R.id.ll_camera).performClick();
        Harness.waitUntil(() -> video[0] == 2 && icon(pop, R.id.iv_camera) == R.mipmap.icon_sxt_open);
        pop.findViewById(R.id.ll_microphone).performClick();
        Harness.waitUntil(() -> !engine.isAudioEnabled() && icon(pop, R.id.iv_mkf) == R.mipmap.icon_mkf_close);
        pop.findViewById(R.id.ll_microphone).performClick();
        Harness.waitUntil(() -> engine.isAudioEnabled() && icon(pop, R.id.iv_mkf) == R.mipmap.icon_mkf_open);
        pop.findViewById(R.id.ll_voice).performClick();
        Harness.waitUntil(() -> icon(pop, R.id.iv_voice) == R.mipmap.icon_voice_close);
        assertEquals(1, room(lecturer, "100501").get("muteAllChat").getAsInt());
        System.out.println("DBG before " + ReflectionHelpers.getField(live, "mMuteAllChat"));
        pop.findViewById(R.id.ll_voice).performClick();
        System.out.println("DBG after " + ReflectionHelpers.getField(live, "mMuteAllChat") + " " + ShadowToast.getTextOfLatestToast());
        settle();
        System.out.println("DBG later " + ReflectionHelpers.getField(live, "mMuteAllChat") + " " + ShadowToast.getTextOfLatestToast()+ room(lecturer, "100501"));
        Harness.waitUntil(() -> icon(pop, R.id.iv_voice) == R.mipmap.icon_voice_open);
        assertEquals(0, room(lecturer, "100501").get("muteAllChat").getAsInt());
    }

    @Test
    public void shareThePoster() throws Exception {
        LiveActivity live = enter("lecturer01", "lecturer123", "501", "100501");
        Harness.waitUntil(() -> ReflectionHelpers.getField(live, "mShareBit") != null);
        live.findViewById(R.id.iv_live_share).performClick();
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        share.getContentView().findViewById(R.id.iv_pup_sharewx).performClick();
        assertFalse(share.isShowing());
        live.findViewById(R.id.iv_live_share).performClick();
        share.getContentView().findViewById(R.id.iv_pup_sharefrend).performClick();
        String invite = "参与【心衰规范化诊疗病例研讨】,讲师【市第一人民医院王明男】【市中心医院李芳女】将为大家带来精彩内容。\n"
                + "我们【2025-06-01 09:00:00】不见不散。";
        assertEquals(invite, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_meeting_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_copy_content).performClick();
        ClipboardManager clip = (ClipboardManager) live.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(invite, clip.getText().toString());
        live.findViewById(R.id.iv_live_share).performClick();
        share.getContentView().findViewById(R.id.ll_pup_save).performClick();
        assertFalse(shadowOf(live.getContentResolver()).getInsertStatements().isEmpty());
        live.findViewById(R.id.iv_live_share).performClick();
        share.getContentView().findViewById(R.id.iv_pup_share).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.iv_share_image));
    }

    @Test
    public void meetingIntroduction() throws Exception {
        LiveActivity live = enter("lecturer01", "lecturer123", "501", "100501");
        live.findViewById(R.id.ll_meeting_introduce).performClick();
        View pop = popup();
        assertEquals("心衰规范化诊疗病例研讨", text(pop, R.id.tv_introduce_title));
        assertEquals("2025-06-01 09:00:00-2025-06-01 11:30:00", text(pop, R.id.tv_introduce_time));
        RecyclerView docents = pop.findViewById(R.id.rv_introduce);
        assertEquals("李芳", rowText(docents, 1, R.id.tv_docent_name));
        assertEquals("市中心医院", rowText(docents, 1, R.id.tv_hospital));
    }

    @Test
    public void unknownChannelAndExpiredTokenErrors() throws Exception {
        LiveActivity gone = enter("lecturer01", "lecturer123", "501", "999999", "100501");
        Harness.waitUntil(() -> ShadowToast.shownToastCount() >= 2);
        List<String> toasts = new java.util.ArrayList<>();
        for (android.widget.Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            toasts.add(ShadowToast.getTextOfLatestToast());
        }
        assertTrue(ShadowToast.showedToast("频道不存在"));
        assertTrue(ShadowToast.showedToast("服务器内部错误。"));
        room.pause().stop().destroy();
        LiveActivity live = enter("lecturer01", "lecturer123", "501", "100501");
        RuntimeEnvironment.getApplication().getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(Constant.SP_TOKEN, "expired").commit();
        live.findViewById(R.id.tv_exit_live).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Harness.waitUntil(live::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", token());
    }

    // ---- helpers shared with LivePanelsJobsTest

    static LiveActivity enter(String account, String password, String meetingId, String channelId) throws Exception {
        return enter(account, password, meetingId, channelId, channelId);
    }

    /** Signs in, builds the room's intent from the server's answers as the courseware screen's "skip" does, opens it. */
    static LiveActivity enter(String account, String password, String meetingId, String channelId, String detailOf)
            throws Exception {
        Harness.signIn(account, password);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String token = token();
        assertEquals(200, call("GET", "get_live_meeting/" + meetingId, token, null).get("status").getAsInt());
        JsonObject data = call("GET", "get_channel_detail/" + detailOf, token, null).getAsJsonObject("data");
        JsonObject r = data.getAsJsonObject("room");
        JsonObject u = data.getAsJsonObject("user");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra("uid", u.get("uid").getAsInt())
                .putExtra("channelName", r.get("channelName").getAsString())
                .putExtra("channelId", channelId)
                .putExtra("meettingId", meetingId)
                .putExtra("appId", r.get("appId").getAsString())
                .putExtra("rtcToken", u.get("rtcToken").getAsString())
                .putExtra("rtmToken", u.get("rtmToken").getAsString())
                .putExtra("role", u.get("role").getAsInt())
                .putExtra("liveRole", u.get("liveRole").getAsInt());
        room = Robolectric.buildActivity(LiveActivity.class, intent).setup().visible();
        LiveActivity live = room.get();
        if (!detailOf.equals(channelId)) {
            return live;
        }
        Harness.waitUntil(() -> ReflectionHelpers.getField(live, "mRtcEngine") != null
                && ReflectionHelpers.getField(live, "mUserName") != null && text(live, R.id.tv_live_name).length() > 0);
        return live;
    }

    /** Lets the answers still on their way arrive while the room is open. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    static String token() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE)
                .getString(Constant.SP_TOKEN, "");
    }

    /** Another user's token, from a plain HTTP login. */
    static String login(String account, String password) throws Exception {
        return call("POST", "login", null, "{\"username\":\"" + account + "\",\"password\":\"" + password + "\"}")
                .getAsJsonObject("data").get("account_token").getAsString();
    }

    static String watchToken(String account, String password) throws Exception {
        return call("POST", "watch_meeting", login(account, password), "{\"meeting_id\":501}")
                .getAsJsonObject("data").get("rtmToken").getAsString();
    }

    static JsonObject room(String token, String channel) throws Exception {
        return call("GET", "get_channel_detail/" + channel, token, null).getAsJsonObject("data").getAsJsonObject("room");
    }

    static JsonObject user(String token, String channel) throws Exception {
        return call("GET", "get_channel_detail/" + channel, token, null).getAsJsonObject("data").getAsJsonObject("user");
    }

    static String rtmUsers(String token) {
        try {
            return room(token, "100501").get("rtmUsers").toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Another RTM client in the channel; the texts it hears are collected in the list returned. */
    static List<String> rtm(String rtmToken, String uid, String channel) throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        boolean[] joined = {false};
        rtm = RtmClient.createInstance(RuntimeEnvironment.getApplication(), call("GET", "get_channel_detail/100501",
                login("lecturer01", "lecturer123"), null).getAsJsonObject("data").getAsJsonObject("room")
                .get("appId").getAsString(), (RtmClientListener) Proxy.newProxyInstance(
                RtmClientListener.class.getClassLoader(), new Class<?>[]{RtmClientListener.class}, (p, m, a) -> null));
        RtmChannel ch = rtm.createChannel(channel, (RtmChannelListener) Proxy.newProxyInstance(
                RtmChannelListener.class.getClassLoader(), new Class<?>[]{RtmChannelListener.class}, (p, m, a) -> {
                    if (m.getName().equals("onMessageReceived")) {
                        heard.add(((RtmMessage) a[0]).getText());
                    }
                    return null;
                }));
        rtm.login(rtmToken, uid, null);
        ch.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                joined[0] = true;
            }

            @Override
            public void onFailure(io.agora.rtm.ErrorInfo e) {
            }
        });
        Harness.waitUntil(() -> joined[0]);
        return heard;
    }

    /** A plain HTTP call to the stub server, as another client makes it. */
    static JsonObject call(String method, String path, String token, String body) throws Exception {
        Harness.ensureServer();
        HttpURLConnection c = (HttpURLConnection) new URL(Constant.BASE_URL + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    static View popup() {
        View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 1280);
        return v;
    }

    static String text(Object in, int id) {
        View root = in instanceof android.app.Activity ? ((android.app.Activity) in).getWindow().getDecorView() : (View) in;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String rowText(RecyclerView list, int row, int id) {
        View parent = (View) list.getParent();
        parent.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 720, 1280);
        list.scrollToPosition(row);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return text(list.findViewHolderForAdapterPosition(row).itemView, id);
    }

    static int icon(View in, int id) {
        return shadowOf(((ImageView) in.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static Intent network(boolean up) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up);
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
    }
}
