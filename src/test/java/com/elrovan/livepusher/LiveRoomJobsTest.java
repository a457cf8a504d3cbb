/*
 * Drives the lecturer's LiveActivity under Robolectric against the HTTP server that Harness
 * serves, and checks both what each room job shows and what the server records. Tests first set
 * server state through call (course state, mute-all, per-user flags) and then open the room with
 * enter. enter builds the launch intent from the server's channel detail. Harness.waitUntil polls
 * because replies, RTC events and RTM events arrive asynchronously. The static room controller,
 * the second engine in other and the RTM clients are shared by the helpers, and close tears them
 * down after every test, so each test starts with no room and no extra clients.
 */
package com.elrovan.livepusher;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.elrovan.livepusher.bean.ChannelDetailBean;
import com.elrovan.livepusher.bean.MeetingShareBean;
import com.elrovan.livepusher.constants.Constant;
import com.elrovan.livepusher.mvp.LiveActivity;
import com.elrovan.livepusher.mvp.LoginActivity;
import com.elrovan.livepusher.mvp.VpCenterFragment;
import com.elrovan.livepusher.mvp.VpFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.youth.banner.Banner;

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

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/** The lecturer's live room: enter, start and end the live, leave, chat, settings, share, introduction. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomJobsTest {

    /**
     * Controller of the room opened by enter. close destroys the room and resets this to null, so
     * a second enter in one test starts from a fresh activity.
     */
    static ActivityController<LiveActivity> room;
    /**
     * Second RTC engine created by engine(), acting as the co-host's client. close makes it leave
     * the channel.
     */
    static RtcEngine other;
    /**
     * Every RTM client made by rtm(), kept so close can log each one out. The list is cleared
     * afterwards, so no client carries over into the next test.
     */
    static final List<RtmClient> RTM = new ArrayList<>();

    /**
     * Runs after every test whether it passed or failed, so a wait that times out never leaves a
     * room or extra clients alive for the next test.
     */
    @After
    public void leave() throws InterruptedException {
        close();
    }

    @Test
    public void enterShowsTheRoomItsVideoGridAndNetworkState() throws Exception {
        // Channel 100501 is known to the server, so enter waits for the engine, the user name and
        // the room title before returning.
        LiveActivity live = enter("lecturer01", "lecturer123", "501", "100501");
        assertEquals("心衰规范化诊疗病例研讨", text(live, R.id.tv_live_name));
        assertEquals("4G", text(live, R.id.tv_signal_type));
        // Advancing the main looper by a second lets the clock runnable fire, so the time view
        // holds H:MM or HH:MM.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(text(live, R.id.tv_time_now).matches("\\d{1,2}:\\d\\d"));
        String lecturer = lecturer();
        // Uid 1000001 is the room's own user. Its presence in the server's rtmUsers shows the room
        // has joined RTM before the audience count is read.
        Harness.waitUntil(() -> room(lecturer).get("rtmUsers").toString().contains("1000001"));
        // The count may already include other users, so the check is relative: one more audience
        // member must add exactly one.
        int before = Integer.parseInt(text(live, R.id.tv_audience_num));
        // Audience uid 2000001 joins the RTM channel with a watch token.
        rtm(watchToken(), "2000001");
        Harness.waitUntil(() -> text(live, R.id.tv_audience_num).equals(String.valueOf(before + 1)));
        // the co-host's engine joins with video: it meets the lecturer's, and its views come alive
        int[] seen = engine(live, true);
        // seen[0] is the last uid the co-host's engine saw join. 1000001 is the room's own RTC
        // uid, so the two clients have met in the channel.
        Harness.waitUntil(() -> seen[0] == 1000001);
        assertEquals("李芳", text(live, R.id.tv_name_video_remote2));
        // The waiting placeholder of the second video slot hides once that remote user is live.
        Harness.waitUntil(() -> live.findViewById(R.id.linear_wait_come2).getVisibility() == View.GONE);
        ((ViewPager2) live.findViewById(R.id.viewpager_video)).setCurrentItem(1, false);
        // Page 1 of the pager hosts the fragment kept in mNoPptFragment. Its list may not exist
        // until the page is shown, hence the wait below.
        Fragment grid = getField(live, "mNoPptFragment");
        Harness.waitUntil(() -> grid.getView().findViewById(R.id.rv_right_contail) != null);
        RecyclerView tiles = grid.getView().findViewById(R.id.rv_right_contail);
        // Tile 0 holds the local lecturer and tile 1 the co-host who just joined. A hidden
        // iv_offline means the room counts that user as online.
        assertEquals("王明", rowText(tiles, 0, R.id.tv_name_video_local));
        assertEquals("李芳", rowText(tiles, 1, R.id.tv_name_video_local));
        assertEquals(View.GONE, row(tiles, 1).findViewById(R.id.iv_offline).getVisibility());
        ((ViewPager2) live.findViewById(R.id.viewpager_video)).setCurrentItem(0, false);
        // The co-host leaving the RTC channel must bring the placeholder back.
        other.leaveChannel();
        Harness.waitUntil(() -> live.findViewById(R.id.linear_wait_come2).getVisibility() == View.VISIBLE);
        // the network drops and comes back
        live.sendBroadcast(network(false));
        // A disconnected CONNECTIVITY_ACTION broadcast makes the room show a dialog. isShowing is
        // checked as well because the latest dialog could be an older, closed one.
        Harness.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The dialog's check-network button opens the system settings, seen as the next started
        // activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_check_internet).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(live).getNextStartedActivity().getAction());
        // A connected broadcast dismisses that same dialog.
        live.sendBroadcast(network(true));
        Harness.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void startAndEndTheLive() throws Exception {
        String lecturer = lecturer();
        // Resetting courseState to 0 first makes the room open in its not-live state, whatever an
        // earlier run left behind.
        call("POST", "update_course/100502", lecturer, "{\"courseState\":0}");
        LiveActivity live = enter("lecturer01", "lecturer123", "502", "100502");
        Harness.waitUntil(() -> text(live, R.id.tv_start_live).equals("开始直播"));
        live.findViewById(R.id.tv_start_live).performClick();
        // Starting asks for confirmation, and confirm taps the dialog's confirm button.
        confirm();
        Harness.waitUntil(() -> text(live, R.id.tv_live_state).equals("正在直播"));
        // The countdown starts at zero, so within the first seconds it reads 00:00:0x.
        assertTrue(text(live, R.id.tv_countdown).matches("00:00:0\\d"));
        // The new state reaches the server: courseState 1 for channel 100502.
        assertEquals(1, room(lecturer, "100502").get("courseState").getAsInt());
        live.findViewById(R.id.iv_live_setting).performClick();
        // End live is offered in the settings popup while the course is live.
        assertEquals(View.VISIBLE, popup().findViewById(R.id.ll_end_live).getVisibility());
        popup().findViewById(R.id.ll_end_live).performClick();
        confirm();
        // Ending brings back the waiting label and sets the server's courseState to 0.
        Harness.waitUntil(() -> text(live, R.id.tv_live_state).equals("等待开播"));
        assertEquals(0, room(lecturer, "100502").get("courseState").getAsInt());
    }

    @Test
    public void leaveTheRoom() throws Exception {
        LiveActivity live = enter("lecturer01", "lecturer123", "501", "100501");
        // No video here; only seen[1], the last uid that went offline, is checked.
        int[] seen = engine(live, false);
        live.findViewById(R.id.tv_exit_live).performClick();
        confirm();
        // Both must hold: the activity is finishing, and the co-host's engine has seen uid 1000001
        // leave the RTC channel.
        Harness.waitUntil(() -> live.isFinishing() && seen[1] == 1000001);
        String lecturer = lecturer();
        // Leaving also logs the room out of RTM, so the server drops 1000001 from rtmUsers.
        Harness.waitUntil(() -> !room(lecturer).get("rtmUsers").toString().contains("1000001"));
        // once destroyed, the room keeps no network receiver and no clock or live timer running
        close();
        // No receiver that still matches a connectivity intent may be the room's
        // NetWorkChangReceiver.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(network(true)).stream()
                .noneMatch(r -> r instanceof LiveActivity.NetWorkChangReceiver));
        // Neither the clock runnable on mHandler nor the live timer on mTimehandler may still be
        // queued.
        assertFalse(((Handler) getField(live, "mHandler")).hasCallbacks(getField(live, "mRunnable")));
        assertFalse(((Handler) getField(live, "mTimehandler")).hasCallbacks(getField(live, "mTimerunnable")));
    }

    @Test
    public void chatHistorySendReceiveAndMuteAll() throws Exception {
        String lecturer = lecturer();
        // Token of a second lecturer account, which posts as the co-host from outside the app.
        String cohost = login("lecturer02", "lecturer456");
        // Mute-all is cleared first so the send below is allowed.
        call("POST", "update_course/100501", lecturer, "{\"muteAllChat\":0}");
        LiveActivity live = enter("lecturer01", "lecturer123", "501", "100501");
        // This audience client collects every channel message text, so the test can see what the
        // room sends.
        List<String> heard = rtm(watchToken(), "2000001");
        // The chat adapter is set only once the room has loaded its history.
        Harness.waitUntil(() -> getField(live, "mMessageAdapter") != null);
        live.findViewById(R.id.iv_live_message).performClick();
        View pop = popup();
        RecyclerView list = pop.findViewById(R.id.rv_chat_message);
        // n is the history length. The first history row is checked by its sender label.
        int n = list.getAdapter().getItemCount();
        assertEquals("王明:", rowText(list, 0, R.id.item_name_l));
        int[] inserted = {-1};
        // Keeps the start position of the latest insertion, so each new message's position can be
        // checked.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] = start;
            }
        });
        EditText input = pop.findViewById(R.id.et_chat);
        input.setText("大家好");
        // IME_ACTION_SEND sends the text, and the row is inserted synchronously at the end, at
        // position n.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(n, inserted[0]);
        assertEquals("大家好", rowText(list, n, R.id.item_msg_l));
        // The RTM payload is JSON carrying cmd 1 together with the text.
        Harness.waitUntil(() -> heard.stream().anyMatch(t -> t.contains("\"cmd\":1") && t.contains("大家好")));
        // a co-host's line comes in with the unread mark
        pop.findViewById(R.id.iv_close_chat).performClick();
        // A line posted through the server while the popup is closed arrives at position n + 1 and
        // sets the unread mark.
        call("POST", "chat/100501", cohost, "{\"message\":\"超声部分开始\"}");
        Harness.waitUntil(() -> live.findViewById(R.id.iv_message_state).getVisibility() == View.VISIBLE);
        assertEquals(n + 1, inserted[0]);
        assertEquals("超声部分开始", rowText(list, n + 1, R.id.item_msg_l));
        // mute-all from elsewhere locks the open input; reopened, a tap tells why
        live.findViewById(R.id.iv_live_message).performClick();
        // Input of the popup that stays open while mute-all arrives.
        EditText open = popup().findViewById(R.id.et_chat);
        // The finally block turns mute-all off again on the server even if an assertion fails, so
        // later tests start unmuted.
        try {
            call("POST", "update_course/100501", cohost, "{\"muteAllChat\":1}");
            // The room keeps the server's mute state in mMuteAllChat, where 1 means everyone is
            // muted.
            Harness.waitUntil(() -> Integer.valueOf(1).equals(getField(live, "mMuteAllChat")));
            assertFalse(open.isFocusable());
            popup().findViewById(R.id.iv_close_chat).performClick();
            live.findViewById(R.id.iv_live_message).performClick();
            EditText reopened = popup().findViewById(R.id.et_chat);
            assertFalse(reopened.isFocusable());
            // The unfocusable input still takes clicks, and a click shows the muted toast.
            reopened.performClick();
            assertEquals("禁言中！", ShadowToast.getTextOfLatestToast());
        } finally {
            call("POST", "update_course/100501", lecturer, "{\"muteAllChat\":0}");
        }
    }

    @Test
    public void settingsCameraBeautyMicrophoneAndMuteAll() throws Exception {
        String lecturer = lecturer();
        // Video and audio are on for uid 1000001 and mute-all is off, so every toggle below starts
        // from its on state.
        call("POST", "update_channel_user/100501/1000001", lecturer, "{\"enableVideo\":1,\"enableAudio\":1}");
        call("POST", "update_course/100501", lecturer, "{\"muteAllChat\":0}");
        LiveActivity live = enter("lecturer01", "lecturer123", "501", "100501");
        int[] seen = engine(live, false);
        // seen[2] is uid 1000001's remote video state as the co-host's engine sees it. Waiting for
        // 2 means video is flowing before any toggle.
        Harness.waitUntil(() -> seen[2] == 2);
        // The room's own engine, read back for the beauty and audio checks.
        RtcEngine engine = getField(live, "mRtcEngine");
        live.findViewById(R.id.iv_live_setting).performClick();
        View pop = popup();
        // tap settles for about 300 ms first, so the popup's earlier updates are handled before
        // the click.
        tap(pop, R.id.ll_exchange_camera);
        // Switching cameras starts an animation on the camera icon.
        assertNotNull(pop.findViewById(R.id.iv_changesxt).getAnimation());
        tap(pop, R.id.ll_beauty);
        // Beauty toggles synchronously: the engine flag and the icon drawable both flip on the
        // first tap and flip back on the second.
        assertTrue(engine.isBeautyEnabled() && icon(pop, R.id.iv_beauty) == R.mipmap.icon_beauty_open);
        tap(pop, R.id.ll_beauty);
        assertFalse(engine.isBeautyEnabled() || icon(pop, R.id.iv_beauty) != R.mipmap.icon_beauty_close);
        tap(pop, R.id.ll_camera);
        // Camera off: the remote state drops to 0, the icon changes, and the server stores
        // enableVideo 0 for this user.
        Harness.waitUntil(() -> seen[2] == 0 && icon(pop, R.id.iv_camera) == R.mipmap.icon_sxt_close
                && user(lecturer, "100501").get("enableVideo").getAsInt() == 0);
        tap(pop, R.id.ll_camera);
        Harness.waitUntil(() -> seen[2] == 2 && icon(pop, R.id.iv_camera) == R.mipmap.icon_sxt_open);
        tap(pop, R.id.ll_microphone);
        // The microphone switch toggles the engine's audio and its icon.
        Harness.waitUntil(() -> !engine.isAudioEnabled() && icon(pop, R.id.iv_mkf) == R.mipmap.icon_mkf_close);
        tap(pop, R.id.ll_microphone);
        Harness.waitUntil(() -> engine.isAudioEnabled() && icon(pop, R.id.iv_mkf) == R.mipmap.icon_mkf_open);
        tap(pop, R.id.ll_voice);
        // The voice switch is mute-all: closing it stores muteAllChat 1 on the server, and opening
        // it stores 0.
        Harness.waitUntil(() -> icon(pop, R.id.iv_voice) == R.mipmap.icon_voice_close
                && room(lecturer).get("muteAllChat").getAsInt() == 1);
        tap(pop, R.id.ll_voice);
        Harness.waitUntil(() -> icon(pop, R.id.iv_voice) == R.mipmap.icon_voice_open
                && room(lecturer).get("muteAllChat").getAsInt() == 0);
    }

    @Test
    public void shareThePosterAndReadTheIntroduction() throws Exception {
        LiveActivity live = enter("lecturer01", "lecturer123", "501", "100501");
        // mShareBit is set once the share poster bitmap exists, which comes after the channel
        // detail.
        Harness.waitUntil(() -> getField(live, "mShareBit") != null);
        // the channel detail has come: the poster's lecturer rows still are the server's, in its order
        assertEquals("王明 市第一人民医院", posterRow(live, 0));
        // The second poster row is the second lecturer, in the server's order.
        assertEquals("李芳 市中心医院", posterRow(live, 1));
        live.findViewById(R.id.iv_live_share).performClick();
        // The latest popup is the share sheet. The same instance is reused, because each later tap
        // on the share icon reopens it.
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        share.getContentView().findViewById(R.id.iv_pup_sharewx).performClick();
        // Choosing a share target dismisses the sheet.
        assertFalse(share.isShowing());
        live.findViewById(R.id.iv_live_share).performClick();
        share.getContentView().findViewById(R.id.iv_pup_sharefrend).performClick();
        // The invite joins the meeting title, each lecturer as hospital, name and gender, and the
        // start time.
        String invite = "参与【心衰规范化诊疗病例研讨】,讲师【市第一人民医院王明男】【市中心医院李芳女】将为大家带来精彩内容。\n"
                + "我们【2025-06-01 09:00:00】不见不散。";
        assertEquals(invite, text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_meeting_content));
        // Copy puts exactly the shown invite on the clipboard.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_copy_content).performClick();
        assertEquals(invite, ((ClipboardManager) live.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        live.findViewById(R.id.iv_live_share).performClick();
        share.getContentView().findViewById(R.id.ll_pup_save).performClick();
        // Saving the poster inserts through the content resolver.
        assertFalse(shadowOf(live.getContentResolver()).getInsertStatements().isEmpty());
        live.findViewById(R.id.iv_live_share).performClick();
        share.getContentView().findViewById(R.id.iv_pup_share).performClick();
        // The preview dialog carries the poster image view.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.iv_share_image));
        // the meeting's introduction
        live.findViewById(R.id.ll_meeting_introduce).performClick();
        View pop = popup();
        // The introduction popup shows the title and the start and end times joined by a hyphen.
        assertEquals("心衰规范化诊疗病例研讨", text(pop, R.id.tv_introduce_title));
        assertEquals("2025-06-01 09:00:00-2025-06-01 11:30:00", text(pop, R.id.tv_introduce_time));
        RecyclerView docents = pop.findViewById(R.id.rv_introduce);
        // Row 1 of the lecturer list shows the second lecturer's name and hospital.
        assertEquals("李芳", rowText(docents, 1, R.id.tv_docent_name));
        assertEquals("市中心医院", rowText(docents, 1, R.id.tv_hospital));
    }

    @Test
    public void unknownChannelAndExpiredTokenErrors() throws Exception {
        // 999999 is unknown to the server. enter takes its extras from 100501 but passes 999999 as
        // channelId, and it does not wait for room state.
        enter("lecturer01", "lecturer123", "501", "999999");
        // the file list is refused with the server's message, the room state with the fixed one
        Harness.waitUntil(() -> ShadowToast.showedToast("频道不存在") && ShadowToast.showedToast("服务器内部错误。"));
        // Closing first means only one room is open for the second part.
        close();
        // the saved token is no longer accepted: leaving logs out
        LiveActivity live = enter("lecturer01", "lecturer123", "501", "100501");
        // The saved token is overwritten after entering, so only the exit's request carries it.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(Constant.SP_TOKEN, "expired").commit();
        live.findViewById(R.id.tv_exit_live).performClick();
        confirm();
        Harness.waitUntil(live::isFinishing);
        // A refused token sends the user to the login screen and clears the saved token.
        assertEquals(LoginActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", token());
    }

    @Test
    public void repliesWithoutAReadableErrorShowTheirStatus() throws Exception {
        // Page 0 of file 1 is set on the server first, so the indicator starts on the first page.
        call("POST", "ppt_changed_page/100501", lecturer(), "{\"currentPptPage\":0,\"currentFileId\":1}");
        // Harness.answer makes the server reply to that path with the given status and body. An
        // empty body has no readable message, so the toast shows the status.
        Harness.answer("channel_file/100501", 500, "");
        LiveActivity live = enter("lecturer01", "lecturer123", "501", "100501");
        Harness.waitUntil(() -> ShadowToast.showedToast("请求失败（500）"));
        // A non-JSON body also falls back to the status.
        Harness.answer("update_course/100501", 502, "<html>");
        live.findViewById(R.id.iv_live_setting).performClick();
        tap(popup(), R.id.ll_voice);
        Harness.waitUntil(() -> ShadowToast.showedToast("请求失败（502）"));
        // The page indicator belongs to the PPT fragment kept in mPptFragment.
        TextView pages = getField(getField(live, "mPptFragment"), "mNumIndicator");
        Harness.waitUntil(() -> pages.getText().toString().equals("1/5"));
        // A null body is the third unreadable case.
        Harness.answer("ppt_changed_page/100501", 503, null);
        ((Banner) live.findViewById(R.id.banner_live)).setCurrentItem(2);
        // Moving the banner posts the page change, and that post now gets 503.
        Harness.waitUntil(() -> ShadowToast.showedToast("请求失败（503）"));
    }

    @Test
    public void videoTilesBindOneSurfaceEachAndTakeNewLists() throws Exception {
        // A bare FragmentActivity hosts both fragments, outside the live room.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VpCenterFragment grid = new VpCenterFragment();
        VpFragment others = new VpFragment();
        // Both fragments get the same data: the local tile plus one remote user with uid 7.
        grid.setVpData(tiles(host, "王明", "李芳"));
        others.setVpData(tiles(host, "王明", "李芳"));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid)
                .add(android.R.id.content, others).commitNow();
        RecyclerView local = grid.getView().findViewById(R.id.rv_right_contail);
        RecyclerView remote = others.getView().findViewById(R.id.rv_right_contail);
        // The counts are checked after the first bind and again after a full rebind. They must
        // stay the same.
        for (int i = 0; i < 2; i++) {
            // a rebind replaces each tile's surface (the local camera, 李芳's stream) rather than adding one
            assertEquals(3, surfaces(local, R.id.container_local) + surfaces(remote, R.id.container_remote_video));
            // notifyDataSetChanged rebinds every row, which is the case the surface count guards.
            local.getAdapter().notifyDataSetChanged();
            remote.getAdapter().notifyDataSetChanged();
        }
        // New data with a single lecturer replaces each list, so row 0 shows the new name in both
        // fragments.
        grid.setVpData(tiles(host, "赵强"));
        others.setVpData(tiles(host, "赵强"));
        assertEquals("赵强", rowText(local, 0, R.id.tv_name_video_local));
        assertEquals("赵强", rowText(remote, 0, R.id.tv_name_video_remote));
    }

    /**
     * Builds the fragments' data map: a fresh engine, one docent per name, the uid list [7], a
     * co-host list of uid 7 with video on, and local state 2.
     */
    private static Map<String, Object> tiles(Context context, String... names) {
        List<MeetingShareBean.DataBean.MeetingDocentBean> docents = new ArrayList<>();
        for (String name : names) {
            docents.add(new MeetingShareBean.DataBean.MeetingDocentBean());
            docents.get(docents.size() - 1).setName(name);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("rtcEngine", RtcEngine.create(context, "app", new IRtcEngineEventHandler() { }));
        data.put("meetingDocent", docents);
        // The one remote uid, 7, matching the co-host entry below.
        data.put("list", new ArrayList<>(List.of(7)));
        data.put("hosterlist", List.of(new Gson().fromJson("{\"uid\":7,\"userName\":\"李芳(市中心医院)\","
                + "\"enableVideo\":1}", ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean.class)));
        data.put("localstate", 2);
        return data;
    }

    /**
     * Sums the children of the given container in rows 0 and 1. Summed over both lists, the test
     * expects 3.
     */
    private static int surfaces(RecyclerView list, int container) {
        return ((ViewGroup) row(list, 0).findViewById(container)).getChildCount()
                + ((ViewGroup) row(list, 1).findViewById(container)).getChildCount();
    }

    // ---- helpers, shared with LivePanelsJobsTest

    /**
     * Signs in and opens the room with the extras the courseware screen's "skip" puts, taken from the server's
     * answers (those of channel 100501 when channelId is unknown to it); waits until it has its state.
     */
    static LiveActivity enter(String account, String password, String meetingId, String channelId) throws Exception {
        // token() below reads the saved token, so the sign-in must come first.
        Harness.signIn(account, password);
        // Audio, camera and storage are granted before the activity is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 999999 is the one channel id treated as unknown to the server.
        boolean known = !channelId.equals("999999");
        JsonObject data = detail(token(), known ? channelId : "100501");
        JsonObject r = data.getAsJsonObject("room");
        JsonObject u = data.getAsJsonObject("user");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra("uid", u.get("uid").getAsInt()).putExtra("channelName", r.get("channelName").getAsString())
                .putExtra("channelId", channelId).putExtra("meettingId", meetingId)
                .putExtra("appId", r.get("appId").getAsString()).putExtra("rtcToken", u.get("rtcToken").getAsString())
                .putExtra("rtmToken", u.get("rtmToken").getAsString()).putExtra("role", u.get("role").getAsInt())
                .putExtra("liveRole", u.get("liveRole").getAsInt());
        // setup runs create, start and resume, and visible attaches the window so views can be
        // found through the decor view.
        room = Robolectric.buildActivity(LiveActivity.class, intent).setup().visible();
        LiveActivity live = room.get();
        // For an unknown channel the room never gets its state, so the wait passes at once.
        Harness.waitUntil(() -> !known || getField(live, "mRtcEngine") != null
                && getField(live, "mUserName") != null && text(live, R.id.tv_live_name).length() > 0);
        return live;
    }

    /** Closes the room and the other clients a test opened, after the answers on their way have come in. */
    static void close() throws InterruptedException {
        // Settling first lets replies already on their way reach the main looper before teardown.
        settle();
        // A room the test has already destroyed is not destroyed twice.
        if (room != null && !room.get().isDestroyed()) {
            room.pause().stop().destroy();
        }
        if (other != null) {
            other.leaveChannel();
        }
        // Each client logs out with no callback.
        RTM.forEach(c -> c.logout(null));
        RTM.clear();
        room = null;
        other = null;
    }

    /** Idles the main looper for 300 ms, as a user pauses between taps. */
    static void settle() throws InterruptedException {
        // Fifteen rounds of idling plus a 20 ms sleep give about 300 ms for background replies to
        // post to the looper.
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    static void tap(View in, int id) throws InterruptedException {
        settle();
        in.findViewById(id).performClick();
    }

    /**
     * Clicks tv_confirm on the latest dialog, so it must follow the tap that opened that dialog.
     */
    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    /** The co-host's engine (uid 1000002) in channel 100501: the last uid joined, the last uid gone, uid 1000001's video. */
    static int[] engine(Context context, boolean video) {
        // seen[2] starts at -1, so a wait for state 0 or 2 cannot pass before the first video
        // event.
        int[] seen = {0, 0, -1};
        other = RtcEngine.create(context, "app", new IRtcEngineEventHandler() {
            @Override
            public void onUserJoined(int uid, int elapsed) {
                seen[0] = uid;
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                seen[1] = uid;
            }

            @Override
            public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
                // Only video state events for uid 1000001 are kept. Events for other uids leave
                // the value as it was.
                seen[2] = uid == 1000001 ? state : seen[2];
            }
        });
        if (video) {
            other.enableVideo();
        }
        // Joins channel 100501 as uid 1000002, after video is enabled when asked.
        other.joinChannel("rtc", "100501", null, 1000002);
        return seen;
    }

    /** Another RTM client in the room's channel 100501; the texts it hears are collected in the list returned. */
    static List<String> rtm(String rtmToken, String uid) throws Exception {
        // Callbacks arrive on SDK threads, so a copy-on-write list lets the test thread read it
        // while messages are added.
        List<String> heard = new CopyOnWriteArrayList<>();
        // The client listener is a proxy returning null from every method, so client events are
        // ignored.
        RtmClient c = RtmClient.createInstance(room.get(), room.get().getIntent().getStringExtra("appId"),
                (RtmClientListener) Proxy.newProxyInstance(RtmClientListener.class.getClassLoader(),
                        new Class<?>[]{RtmClientListener.class}, (p, m, a) -> null));
        // The channel listener proxy handles only onMessageReceived, taking the text of the
        // message in the first argument.
        RtmChannel ch = c.createChannel("100501", (RtmChannelListener) Proxy.newProxyInstance(
                RtmChannelListener.class.getClassLoader(), new Class<?>[]{RtmChannelListener.class}, (p, m, a) -> {
                    if (m.getName().equals("onMessageReceived")) {
                        heard.add(((RtmMessage) a[0]).getText());
                    }
                    return null;
                }));
        // Registered before login, so close logs the client out even if the wait below fails.
        RTM.add(c);
        c.login(rtmToken, uid, null);
        ch.join(null);
        // Returns only once the server lists the uid. The uid is quoted, so a longer uid
        // containing it cannot match.
        Harness.waitUntil(() -> room(lecturer()).get("rtmUsers").toString().contains("\"" + uid + "\""));
        return heard;
    }

    static String watchToken() throws Exception {
        // Logs in as the audience account and asks to watch meeting 501. The reply's rtmToken lets
        // an RTM client join the channel.
        return call("POST", "watch_meeting", login("audience01", "audience123"), "{\"meeting_id\":501}")
                .getAsJsonObject("data").get("rtmToken").getAsString();
    }

    static String token() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE)
                .getString(Constant.SP_TOKEN, "");
    }

    /**
     * Builds the login JSON from the two strings and returns data.account_token from the reply.
     */
    static String login(String account, String password) {
        return call("POST", "login", null, "{\"username\":\"" + account + "\",\"password\":\"" + password + "\"}")
                .getAsJsonObject("data").get("account_token").getAsString();
    }

    /**
     * data of the channel detail reply, holding its room and user objects.
     */
    static JsonObject detail(String token, String channel) {
        return call("GET", "get_channel_detail/" + channel, token, null).getAsJsonObject("data");
    }

    static JsonObject room(String token, String channel) {
        return detail(token, channel).getAsJsonObject("room");
    }

    /**
     * Room of channel 100501, the channel most tests use.
     */
    static JsonObject room(String token) {
        return room(token, "100501");
    }

    /**
     * Logs in again on every call.
     */
    static String lecturer() {
        return login("lecturer01", "lecturer123");
    }

    static JsonObject user(String token, String channel) {
        return detail(token, channel).getAsJsonObject("user");
    }

    /** A plain HTTP call to the stub server, as another client makes it. */
    static JsonObject call(String method, String path, String token, String body) {
        try {
            // The server is made ready before any connection is opened.
            Harness.ensureServer();
            HttpURLConnection c = (HttpURLConnection) new URL(Constant.BASE_URL + path).openConnection();
            c.setRequestMethod(method);
            // A null token sends no Authorization header.
            if (token != null) {
                c.setRequestProperty("Authorization", "Bearer " + token);
            }
            // A body is sent only when one is given; GET calls pass null.
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Status 400 and above reads the error stream instead, so error replies are parsed and
            // returned like any other.
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            // Any failure, including a reply that is not a JSON object, becomes an AssertionError,
            // so the test fails at the call.
            throw new AssertionError(e);
        }
    }

    /**
     * Measures and lays out at exactly 720x1280, so views in popups and lists get sizes and
     * children even when no window draws them.
     */
    static View lay(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 1280);
        return v;
    }

    static View popup() {
        return lay(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
    }

    /** A row of the list, laid out as the list shows it; null while the list has no such row. */
    static View row(RecyclerView list, int row) {
        // The parent is laid out first so the list gets its size, then the list scrolls so the row
        // is attached.
        lay((View) list.getParent());
        list.scrollToPosition(row);
        // lay returns its argument, so the list is always laid out before its holder is looked up.
        RecyclerView.ViewHolder holder = lay(list) == null ? null : list.findViewHolderForAdapterPosition(row);
        return holder == null ? null : holder.itemView;
    }

    /** A lecturer row of the share poster, name and hospital, as the poster binds it when it is drawn. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static String posterRow(LiveActivity live, int row) {
        // The poster's list is reached through the root of mLlImage's view tree.
        RecyclerView list = ((View) getField(live, "mLlImage")).getRootView().findViewById(R.id.rv_doctor);
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is created and bound for the position, so the text is what the adapter
        // binds even if the poster list has no laid-out rows.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(row));
        adapter.bindViewHolder(holder, row);
        return text(holder.itemView, R.id.tv_name) + " " + text(holder.itemView, R.id.tv_job);
    }

    static String rowText(RecyclerView list, int row, int id) {
        return text(row(list, row), id);
    }

    /** The position of the row whose view id shows the text, or -1. */
    static int find(RecyclerView list, int id, String shown) {
        // Checks positions in order and returns the first whose view shows the text.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (rowText(list, i, id).equals(shown)) {
                return i;
            }
        }
        return -1;
    }

    static String text(Object in, int id) {
        // A LiveActivity is searched from its decor view, and anything else is taken as a View.
        View root = in instanceof LiveActivity ? ((LiveActivity) in).getWindow().getDecorView() : (View) in;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int icon(View in, int id) {
        // A null view gives 0. Otherwise it gives the resource id the drawable was created from,
        // which is compared with mipmap ids.
        return in == null ? 0 : shadowOf(((ImageView) in.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static Intent network(boolean up) {
        // Builds a connectivity broadcast carrying a Wi-Fi NetworkInfo, either connected or
        // disconnected, with isConnected following up.
        return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up));
    }
}
