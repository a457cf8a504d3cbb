/*
 * Drives the live room's panels against the stub server. Each test seeds server state over HTTP
 * with call, enters channel 100501 with enter, taps views, and waits with Harness.waitUntil until
 * the screen and the server's room state agree. enter, popup, row, find, confirm, room, rtm and
 * the other helpers come from LiveRoomJobsTest; rtm collects the raw messages another messaging
 * client hears, so broadcasts can be checked. Tests that seed server state put the seed values
 * back in finally. Harness.answer swaps in a one-shot response for a single app call and leaves
 * the server unchanged.
 */
package com.elrovan.livepusher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elrovan.livepusher.bean.ChannelDetailBean;
import com.elrovan.livepusher.constants.Constant;
import com.elrovan.livepusher.mvp.FileActivity;
import com.elrovan.livepusher.mvp.LiveActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.agora.rtc.RtcEngine;

import static com.elrovan.livepusher.LiveRoomJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/** The live room's panels: courseware, slides, co-hosts, audience. */
@RunWith(RobolectricTestRunner.class)
public class LivePanelsJobsTest {

    /**
     * The co-host's seeded rights: video and audio on; media, slide paging and screen sharing off.
     * They are posted for uid 1000002 before and after tests, so the toggle loops below start from
     * known values.
     */
    private static final String SEED_COHOST = "{\"enableVideo\":1,\"enableAudio\":1,\"enableMedia\":0,\"enablePpt\":0,"
            + "\"enableScreen\":0}";
    /**
     * Page 0 of file 1, the room's starting slide. It is posted back after tests that move the
     * page or make another file current.
     */
    private static final String FIRST_PAGE = "{\"currentPptPage\":0,\"currentFileId\":1}";

    /**
     * Runs the shared close after each test. The slide test also calls it midway, before it enters
     * again as the co-host.
     */
    @After
    public void leave() throws InterruptedException {
        close();
    }

    @Test
    public void coursewareListSwitchVideoDeleteAndLocalFiles() throws Exception {
        String lecturer = lecturer();
        // A throwaway pdf is uploaded before entering, so the delete step has a file to remove
        // without touching the seeded ones.
        upload(lecturer, "待删除.pdf");
        // Registers Docs under the media authority, the one MediaStore uses, so the app's local
        // file picker reads Docs' two rows.
        Robolectric.buildContentProvider(Docs.class).create("media");
        try {
            LiveActivity live = enter("lecturer01", "lecturer123", "501", "100501");
            live.findViewById(R.id.iv_live_curse).performClick();
            View pop = popup();
            RecyclerView files = pop.findViewById(R.id.rv_course_manager);
            // The list loads asynchronously; waiting for the uploaded file means the whole list,
            // seeded files included, has arrived.
            Harness.waitUntil(() -> find(files, R.id.tv_course_name, "待删除.pdf") >= 0);
            // The current document's row shows its state label. A non-current pdf hides both the
            // state and upload-change views and shows only delete.
            View ppt = row(files, find(files, R.id.tv_course_name, "心衰病例讨论.pptx"));
            assertEquals(View.VISIBLE, ppt.findViewById(R.id.tv_course_state).getVisibility());
            int pdf = find(files, R.id.tv_course_name, "超声心动图解读.pdf");
            View other = row(files, pdf);
            assertEquals(View.GONE, other.findViewById(R.id.tv_course_state).getVisibility());
            assertEquals(View.GONE, other.findViewById(R.id.tv_course_upload_change).getVisibility());
            assertEquals(View.VISIBLE, other.findViewById(R.id.iv_course_del).getVisibility());
            // another document becomes current and its slides show; then a video is shared instead
            row(files, pdf).performClick();
            confirm();
            // The slide fragment's page indicator, reached by reflection through the mPptFragment
            // and mNumIndicator fields.
            TextView pages = getField(getField(live, "mPptFragment"), "mNumIndicator");
            // Making the pdf current must show in three places: file id 2 on the server, the state
            // label on its row, and 1/3 in the indicator, which is page one of its three pages.
            Harness.waitUntil(() -> room(lecturer).get("currentFileId").getAsInt() == 2
                    && row(files, pdf).findViewById(R.id.tv_course_state).getVisibility() == View.VISIBLE
                    && pages.getText().toString().equals("1/3"));
            settle();
            row(files, find(files, R.id.tv_course_name, "手术演示.mp4")).performClick();
            confirm();
            // Sharing the video sets the room's currentShareVideoId to 3, the id of the mp4 row's
            // file.
            Harness.waitUntil(() -> room(lecturer).get("currentShareVideoId").getAsInt() == 3);
            settle();
            // Two seconds of main looper time let delayed posts run before the video container and
            // the remote canvas for 3 are checked.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals(View.VISIBLE, live.findViewById(R.id.container_video).getVisibility());
            assertNotNull(((RtcEngine) getField(live, "mRtcEngine")).getRemoteCanvas(3));
            // delete asks, then the file is gone here and on the server
            row(files, find(files, R.id.tv_course_name, "待删除.pdf")).findViewById(R.id.iv_course_del).performClick();
            confirm();
            Harness.waitUntil(() -> find(files, R.id.tv_course_name, "待删除.pdf") < 0);
            // The server's own file list is checked too, so removing the row from the adapter
            // alone would not pass.
            assertFalse(call("GET", "channel_file/100501", lecturer, null).toString().contains("待删除.pdf"));
            // the device's documents, each with its own size; one opens the preview and upload
            pop.findViewById(R.id.tv_local_select).performClick();
            // The picker opens as a dialog, and its rows follow Docs' query order.
            RecyclerView docs = ShadowDialog.getLatestDialog().findViewById(R.id.rv_file);
            assertEquals("讲稿.pdf", rowText(docs, 0, R.id.tv_file));
            // The first file comes without a size, so its row must show something other than the
            // second row's size text.
            assertNotEquals("2.00MB", rowText(docs, 0, R.id.tv_size));
            assertEquals("2.00MB", rowText(docs, 1, R.id.tv_size));
            // Tapping the second row starts FileActivity with that file's path, the channel and
            // pptid 2.
            row(docs, 1).performClick();
            Intent preview = shadowOf(live).getNextStartedActivity();
            assertEquals(FileActivity.class.getName(), preview.getComponent().getClassName());
            assertEquals("/sdcard/Download/病例.pptx", preview.getStringExtra("filepath"));
            assertEquals("100501", preview.getStringExtra("channelId"));
            assertEquals(2, preview.getIntExtra("pptid", 0));
        } finally {
            // Stops the shared video and resets the page even when an assertion fails, so later
            // tests start from the seeded room.
            call("POST", "share_video/100501", lecturer, "{\"state\":0,\"fileId\":3}");
            call("POST", "ppt_changed_page/100501", lecturer, FIRST_PAGE);
        }
    }

    /**
     * Runs on a landscape 640 by 360 dp xhdpi configuration for the banner layout checks.
     */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void slidesShowTheCurrentPageAndOnlyAHostWithTheRightTurnsThem() throws Exception {
        String lecturer = lecturer();
        // Seeds page 0 and the co-host's rights. enablePpt is 0 there, so the co-host who enters
        // later has no paging right.
        call("POST", "ppt_changed_page/100501", lecturer, FIRST_PAGE);
        call("POST", "update_channel_user/100501/1000002", lecturer, SEED_COHOST);
        try {
            LiveActivity live = enter("lecturer01", "lecturer123", "501", "100501");
            // A messaging client for 2000001 collects whatever the room broadcasts while the
            // lecturer turns pages.
            List<String> heard = rtm(watchToken(), "2000001");
            TextView pages = getField(getField(live, "mPptFragment"), "mNumIndicator");
            // Page index 0 of a five-page file reads 1/5.
            Harness.waitUntil(() -> pages.getText().toString().equals("1/5"));
            Banner slides = live.findViewById(R.id.banner_live);
            settle();
            // the first page fills the banner from its left edge
            RecyclerView.LayoutManager shown = ((RecyclerView) slides.getViewPager2().getChildAt(0)).getLayoutManager();
            assertEquals(0, shown.findViewByPosition(slides.getViewPager2().getCurrentItem()).getLeft());
            assertTrue(slides.getViewPager2().isUserInputEnabled());
            // Item 2 of the banner pager maps to the second page here. The indicator must read
            // 2/5, the server's zero-based currentPptPage must become 1, and a message carrying
            // cmd 8 must reach the listener.
            slides.setCurrentItem(2);
            Harness.waitUntil(() -> pages.getText().toString().equals("2/5")
                    && room(lecturer).get("currentPptPage").getAsInt() == 1
                    && heard.stream().anyMatch(t -> t.contains("\"cmd\":8")));
            // Leaves as the lecturer before entering again as the co-host in the same test.
            close();
            // the co-host has no page right: his slides do not turn
            LiveActivity cohost = enter("lecturer02", "lecturer456", "501", "100501");
            Banner banner = cohost.findViewById(R.id.banner_live);
            // With enablePpt 0, the co-host's pager turns user swipes off.
            Harness.waitUntil(() -> !banner.getViewPager2().isUserInputEnabled());
        } finally {
            call("POST", "ppt_changed_page/100501", lecturer, FIRST_PAGE);
        }
    }

    @Test
    public void coHostRightsToggleAndPushStream() throws Exception {
        // Seeds the co-host's rights and hostDisjoint 0, so each toggle below starts from a known
        // value.
        String lecturer = lecturer();
        call("POST", "update_channel_user/100501/1000002", lecturer, SEED_COHOST);
        call("POST", "update_course/100501", lecturer, "{\"hostDisjoint\":0}");
        try {
            LiveActivity live = enter("lecturer01", "lecturer123", "501", "100501");
            RtcEngine engine = getField(live, "mRtcEngine");
            live.findViewById(R.id.iv_live_hoster).performClick();
            View pop = popup();
            RecyclerView hosts = pop.findViewById(R.id.rv_hoster);
            // Row 0 is the lecturer and row 1 the co-host, whose name and hospital show in
            // separate views.
            Harness.waitUntil(() -> hosts.getAdapter().getItemCount() == 2);
            assertEquals("李芳", rowText(hosts, 1, R.id.tv_h_name));
            assertEquals("市中心医院", rowText(hosts, 1, R.id.tv_h_hospital));
            String[] keys = {"enableVideo", "enableAudio", "enableMedia", "enablePpt", "enableScreen"};
            int[] ids = {R.id.iv_camera, R.id.iv_mkf, R.id.iv_exchange, R.id.iv_ppt, R.id.iv_screen};
            int[] shown = {R.mipmap.icon_sxt_close, R.mipmap.icon_mkf_close, R.mipmap.doc_exchange_open,
                    R.mipmap.ppt_page_open, R.mipmap.screen_share_open};
            // Each pass taps one right on the co-host's row, then waits until the server holds the
            // flipped value and the row shows the expected icon. From SEED_COHOST, enableVideo
            // goes from 1 to 0 with the closed camera icon, and enableMedia goes from 0 to 1 with
            // the open exchange icon. k copies i because a lambda can capture only an effectively
            // final variable.
            for (int i = 0; i < keys.length; i++) {
                int k = i;
                int was = cohost(lecturer).get(keys[k]).getAsInt();
                tap(row(hosts, 1), ids[k]);
                Harness.waitUntil(() -> cohost(lecturer).get(keys[k]).getAsInt() == 1 - was
                        && icon(row(hosts, 1), ids[k]) == shown[k]);
            }
            // the lecturer's own camera and microphone stay on
            assertTrue(engine.isVideoEnabled() && engine.isAudioEnabled());
            // The push-stream switch flips hostDisjoint from 0 to 1 and back, and the switch icon
            // follows each change.
            tap(pop, R.id.linear_push_stream);
            Harness.waitUntil(() -> icon(pop, R.id.iv_push_stream) == R.mipmap.switch_open
                    && room(lecturer).get("hostDisjoint").getAsInt() == 1);
            tap(pop, R.id.linear_push_stream);
            Harness.waitUntil(() -> icon(pop, R.id.iv_push_stream) == R.mipmap.switch_close
                    && room(lecturer).get("hostDisjoint").getAsInt() == 0);
        } finally {
            call("POST", "update_channel_user/100501/1000002", lecturer, SEED_COHOST);
        }
    }

    @Test
    public void memberPanelChatRightsMuteAllAndCoHostDevices() throws Exception {
        // Seeds the co-host's rights, chat 0 for member 2000001 and muteAllChat 0, so both toggles
        // start from known values.
        String lecturer = lecturer();
        call("POST", "update_channel_user/100501/1000002", lecturer, SEED_COHOST);
        call("POST", "update_rtm_user/100501/2000001", lecturer, "{\"chat\":0}");
        call("POST", "update_course/100501", lecturer, "{\"muteAllChat\":0}");
        try {
            LiveActivity live = enter("lecturer01", "lecturer123", "501", "100501");
            RtcEngine engine = getField(live, "mRtcEngine");
            // There are two clients: 2000001 listens for broadcasts, and the co-host 1000002
            // connects so his row appears in the member panel.
            List<String> heard = rtm(watchToken(), "2000001");
            rtm(user(login("lecturer02", "lecturer456"), "100501").get("rtmToken").getAsString(),
                    "1000002");
            live.findViewById(R.id.ll_audience).performClick();
            View pop = popup();
            RecyclerView members = pop.findViewById(R.id.rv_man_manager);
            // Co-host rows read name(hospital). Waiting for his row means the member list has
            // loaded.
            Harness.waitUntil(() -> find(members, R.id.tv_name_man, "李芳(市中心医院)") >= 0);
            int a = find(members, R.id.tv_name_man, "赵强");
            int[] dot = {R.mipmap.icon_voice_close, R.mipmap.icon_dot};
            // Runs two rounds of the no-speech menu on one member's row. The first round expects a
            // broadcast with enableChat 0 and the voice-close icon, the second enableChat 1 and
            // the dot icon. heard keeps every message, so each round matches on its own value.
            for (int i = 0; i < 2; i++) {
                int k = i;
                tap(row(members, a), R.id.iv_dot_man);
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                        .findViewById(R.id.tv_no_speech).performClick();
                Harness.waitUntil(() -> "操作成功!".equals(ShadowToast.getTextOfLatestToast())
                        && icon(row(members, a), R.id.iv_dot_man) == dot[k]
                        && heard.stream().anyMatch(t -> t.contains("\"enableChat\":" + k)));
                // Clears the toast so the next round waits for its own success toast, not this
                // one.
                ShadowToast.reset();
            }
            // Turning mute-all on must broadcast muteAllChat 1. Turning it off is checked on the
            // server's room instead.
            tap(pop, R.id.linear_muteallchat);
            Harness.waitUntil(() -> icon(pop, R.id.iv_muteallchat) == R.mipmap.switch_open
                    && heard.stream().anyMatch(t -> t.contains("\"muteAllChat\":1")));
            tap(pop, R.id.linear_muteallchat);
            Harness.waitUntil(() -> icon(pop, R.id.iv_muteallchat) == R.mipmap.switch_close
                    && room(lecturer).get("muteAllChat").getAsInt() == 0);
            // a co-host's row: camera and microphone switch his devices, not the lecturer's
            int c = find(members, R.id.tv_name_man, "李芳(市中心医院)");
            // On a co-host's row, camera and microphone change the co-host's enableVideo and
            // enableAudio on the server, while the lecturer's engine keeps both enabled.
            tap(row(members, c), R.id.iv_camera_man);
            Harness.waitUntil(() -> cohost(lecturer).get("enableVideo").getAsInt() == 0);
            tap(row(members, c), R.id.iv_mkf_man);
            Harness.waitUntil(() -> cohost(lecturer).get("enableAudio").getAsInt() == 0);
            settle();
            assertTrue(engine.isVideoEnabled() && engine.isAudioEnabled());
        } finally {
            call("POST", "update_channel_user/100501/1000002", lecturer, SEED_COHOST);
            call("POST", "update_rtm_user/100501/2000001", lecturer, "{\"chat\":0}");
            call("POST", "update_course/100501", lecturer, "{\"muteAllChat\":0}");
        }
    }

    @Test
    public void refusalWhenTheMediaRightIsTakenMeanwhile() throws Exception {
        String lecturer = lecturer();
        // Gives the co-host the media right so he can open the courseware panel.
        call("POST", "update_channel_user/100501/1000002", lecturer, "{\"enableMedia\":1}");
        try {
            LiveActivity live = enter("lecturer02", "lecturer456", "501", "100501");
            live.findViewById(R.id.iv_live_curse).performClick();
            RecyclerView files = popup().findViewById(R.id.rv_course_manager);
            Harness.waitUntil(() -> find(files, R.id.tv_course_name, "超声心动图解读.pdf") >= 0);
            // Takes the right away on the server after the panel is open. The app still shows the
            // list, but each switch it tries must be refused.
            call("POST", "update_channel_user/100501/1000002", lecturer, "{\"enableMedia\":0}");
            row(files, find(files, R.id.tv_course_name, "超声心动图解读.pdf")).performClick();
            confirm();
            Harness.waitUntil(() -> "暂无权限，请联系主持人!".equals(ShadowToast.getTextOfLatestToast()));
            // The room's current file stays 1 after the refusal.
            assertEquals(1, room(lecturer).get("currentFileId").getAsInt());
            ShadowToast.reset();
            row(files, find(files, R.id.tv_course_name, "手术演示.mp4")).performClick();
            confirm();
            Harness.waitUntil(() -> "暂无权限，请联系主持人!".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
            live.findViewById(R.id.iv_live_curse).performClick();
            // Now the panel itself refuses on tap, and the toast is there at once, with no wait.
            assertEquals("暂无权限，请联系主持人!", ShadowToast.getTextOfLatestToast());
        } finally {
            call("POST", "update_channel_user/100501/1000002", lecturer, SEED_COHOST);
        }
    }

    @Test
    public void aVideoSharedWhileOnlyTheGridShowsThenSlidesAgain() throws Exception {
        String lecturer = lecturer();
        // A file list in which neither the slides nor the video is current.
        String noneCurrent = "{\"data\":[{\"id\":1,\"filename\":\"心衰病例讨论.pptx\",\"type\":\"ppt\",\"is_current\":0,"
                + "\"ppt_status\":\"转换完成\"},{\"id\":3,\"filename\":\"手术演示.mp4\",\"type\":\"video\",\"is_current\":0,"
                + "\"ppt_status\":\"转换完成\"}]}";
        try {
            // a third lecturer: the slide page holds a pager of video pages
            JsonObject meeting = call("GET", "meeting_detail/501", lecturer, null);
            meeting.getAsJsonObject("data").getAsJsonArray("meetingDocent").add(JsonParser.parseString("{\"name\":\"张三\"}"));
            Harness.answer("meeting_detail/501", 200, meeting.toString());
            LiveActivity live = enter("lecturer01", "lecturer123", "501", "100501");
            List<?> pages = getField(live, "fragments");
            Harness.waitUntil(() -> pages.size() == 2);
            // no document is current any more: only the video grid stays; then a video is shared
            Harness.answer("channel_file/100501", 200, noneCurrent);
            room.pause().resume();
            Harness.waitUntil(() -> pages.size() == 1);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            live.findViewById(R.id.iv_live_curse).performClick();
            // Sharing row 1 of the courseware list brings back the second page.
            row(popup().findViewById(R.id.rv_course_manager), 1).performClick();
            confirm();
            Harness.waitUntil(() -> pages.size() == 2);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // the list goes back to the grid before the video page has bound the video, then slides are current
            Harness.answer("channel_file/100501", 200, noneCurrent);
            room.pause().resume();
            Harness.waitUntil(() -> pages.size() == 1);
            // After two idle seconds, a third resume gets the server's own list, and the second
            // page returns.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            room.pause().resume();
            Harness.waitUntil(() -> pages.size() == 2);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // the slide page comes back without the video pages of its earlier showing
            assertEquals(1, ((Fragment) getField(live, "mPptFragment")).getChildFragmentManager().getFragments().size());
        } finally {
            // Stops the video the test shared, whatever the outcome.
            call("POST", "share_video/100501", lecturer, "{\"state\":0,\"fileId\":3}");
        }
    }

    @Test
    public void coHostWithoutAHospitalInTheHostAndMemberPanels() throws Exception {
        String lecturer = lecturer();
        LiveActivity live = enter("lecturer01", "lecturer123", "501", "100501");
        rtm(user(login("lecturer02", "lecturer456"), "100501").get("rtmToken").getAsString(), "1000002");
        live.findViewById(R.id.ll_audience).performClick();
        RecyclerView members = popup().findViewById(R.id.rv_man_manager);
        Harness.waitUntil(() -> find(members, R.id.tv_name_man, "李芳(市中心医院)") >= 0);
        settle();
        // Renames the co-host in the server's channel detail to an empty pair of parentheses, and
        // answers the app's next get_channel_detail call with it.
        JsonObject detail = detail(lecturer, "100501");
        detail.getAsJsonObject("room").getAsJsonArray("coVideoUsers").get(1).getAsJsonObject()
                .addProperty("userName", "李芳()");
        Harness.answer("get_channel_detail/100501", 200, "{\"data\":" + detail + "}");
        engine(live, false);
        // hosterlist is the screen's co-host list. Waiting for the new name shows the answered
        // detail was taken in.
        List<ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean> hosts = getField(live, "hosterlist");
        Harness.waitUntil(() -> hosts.stream().anyMatch(h -> h.getUserName().equals("李芳()")));
        // The member row is still found by the name it had, and its title view is empty.
        assertEquals("", rowText(members, find(members, R.id.tv_name_man, "李芳(市中心医院)"), R.id.tv_title_man));
        live.findViewById(R.id.iv_live_hoster).performClick();
        RecyclerView panel = popup().findViewById(R.id.rv_hoster);
        // 李芳(市中心医院) split into 李芳 and 市中心医院 in the host panel. With 李芳(), the panel shows 李芳 and
        // an empty hospital.
        assertEquals("李芳", rowText(panel, 1, R.id.tv_h_name));
        assertEquals("", rowText(panel, 1, R.id.tv_h_hospital));
    }

    /**
     * Finds uid 1000002 among channel 100501's coVideoUsers and fails the test when he is absent.
     */
    private static JsonObject cohost(String token) {
        for (JsonElement u : room(token, "100501").getAsJsonArray("coVideoUsers")) {
            if (u.getAsJsonObject().get("uid").getAsInt() == 1000002) {
                return u.getAsJsonObject();
            }
        }
        throw new AssertionError("no co-host");
    }

    /** Adds a one-page pdf to channel 100501 as the OSS SDK's put and the app's upload callback do. */
    private static void upload(String token, String name) throws Exception {
        JsonObject oss = call("GET", "get_oss_config", token, null).getAsJsonObject("data");
        String key = oss.get("ossKey").getAsString();
        // Dropping v1/ from the base address sends the put to the server's root, at
        // bucket/pdf/<ossKey>.pdf, with the security token from the config.
        HttpURLConnection put = (HttpURLConnection) new URL(Constant.BASE_URL.replace("v1/", "")
                + oss.get("bucket").getAsString() + "/pdf/" + key + ".pdf").openConnection();
        put.setRequestMethod("PUT");
        put.setRequestProperty("x-oss-security-token", oss.get("securityToken").getAsString());
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write("%PDF-1.4 /Type /Page".getBytes());
        }
        // upload_callback is posted only after the put returns 200. It names the file, folder pdf,
        // the same ossKey and user 1000001.
        assertEquals(200, put.getResponseCode());
        call("POST", "upload_callback/100501", token, "{\"filename\":\"" + name + "\",\"folder\":\"pdf\",\"ossKey\":\""
                + key + "\",\"user_id\":\"1000001\"}");
    }

    /** The device's documents: the first without a size, the second of 2 MB. */
    public static class Docs extends ContentProvider {
        /**
         * Ignores the uri and selection and returns two rows whose four values fill the requested
         * columns by position. MatrixCursor rejects a row whose length differs from the column
         * count, so the app must ask for exactly four columns.
         */
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(new Object[]{"/sdcard/Download/讲稿.pdf", "讲稿.pdf", "1717200000", null});
            // 2097152 bytes is 2 × 1024 × 1024, which the picker shows as 2.00MB. The first row's
            // null is the case without a size.
            c.addRow(new Object[]{"/sdcard/Download/病例.pptx", "病例.pptx", "1717100000", "2097152"});
            return c;
        }

        /**
         * Returns true so the provider counts as loaded. The write methods change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
