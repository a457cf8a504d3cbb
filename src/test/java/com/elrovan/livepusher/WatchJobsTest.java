/*
 * Drives the watch screen end to end under Robolectric, against the stub backend whose URL is the
 * livepusher.baseUrl property. Helpers sign in, search for the channel and build WatchLiveActivity
 * from the intent the search result starts. Each test then acts as a second client, either through
 * raw HTTP calls made with a lecturer's token or through an RTM client in the channel, and waits
 * until the screen follows. Several tests change shared server state (course state, mute flag,
 * slide page) and put it back in finally blocks, so later tests start from the same room. appCalls
 * and holdBehind reach into the app's OkHttp dispatcher to hold the app's requests back until a
 * chosen moment.
 */
package com.elrovan.livepusher;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrovan.livepusher.constants.Constant;
import com.elrovan.livepusher.httpservice.RetrofitUtils;
import com.elrovan.livepusher.mvp.LoginActivity;
import com.elrovan.livepusher.mvp.SearchActivity;
import com.elrovan.livepusher.mvp.WatchLiveActivity;
import com.elrovan.livepusher.mvp.watch.SlideFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import io.vov.vitamio.widget.VideoView;
import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audience watches the meeting it found. What it receives comes from a second client: a lecturer's calls to the
 * stub server's API (which the server relays as cmd 1/3/8/11) or a lecturer's own RTM client in the channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchJobsTest {

    /**
     * Read once when the class loads. Every URL here is built by plain concatenation with a
     * relative path, and the tests expect the value to contain "/v1/", which they swap out for the
     * stream and media paths.
     */
    private static final String BASE = System.getProperty("livepusher.baseUrl");

    /** Signs in, finds the channel on the search screen and taps the result: the watch screen's intent. */
    private static Intent find(String account, String password, String channel) throws Exception {
        Harness.signIn(account, password);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText field = search.findViewById(R.id.et_search);
        field.setText(channel);
        // The search is started through the editor action, the same path the keyboard's search key
        // takes, so no button is involved.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View card = search.findViewById(R.id.rl_searched_data);
        // The result card becomes visible only after the search reply has come. Clicking earlier
        // would hit a hidden view.
        Harness.waitUntil(() -> card.getVisibility() == View.VISIBLE);
        card.performClick();
        // Robolectric records started activities but does not launch them. The intent is picked
        // out of the shadow's list, and the caller builds the watch screen from it.
        return started(search, WatchLiveActivity.class);
    }

    private static WatchLiveActivity open(String account, String password, String channel) throws Exception {
        // setup() drives the activity through create, start, post-create, resume and visible, so
        // its network and RTM work begins before this returns.
        return Robolectric.buildActivity(WatchLiveActivity.class, find(account, password, channel)).setup().get();
    }

    /** audience01 on 501, once its chat channel is joined and the history shown. */
    private static WatchLiveActivity openJoined() throws Exception {
        WatchLiveActivity watch = open("audience01", "audience123", "100501");
        RecyclerView chat = watch.findViewById(R.id.rv_chat_message);
        // A non-null adapter is taken as the sign that the history has been loaded, so callers can
        // count and read its rows.
        Harness.waitUntil(() -> chat.getAdapter() != null);
        return watch;
    }

    /** The next started activity of that class; others started meanwhile (permission requests) are passed over. */
    private static Intent started(Activity from, Class<?> type) throws InterruptedException {
        // The one-element array lets the lambda store its match, because a lambda may only capture
        // effectively final locals.
        Intent[] found = new Intent[1];
        Harness.waitUntil(() -> {
            // Each poll takes one intent off the shadow's started list. Intents of other classes
            // are therefore dropped for good, and the poll that finds a match also ends the wait.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A call to the stub server's API as another user's screen makes it (GET without a body); must answer 200. */
    private static JsonObject api(String token, String path, String json) throws Exception {
        // Starting the server here lets a test call the API before any screen exists, for example
        // the lecturer login at the top of a test.
        Harness.ensureServer();
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (json != null) {
            // setDoOutput together with writing the body turns the request into a POST. Calls
            // passed a null json stay GET.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        // For statuses of 400 and above, HttpURLConnection throws from getInputStream, so the
        // error stream is read instead. The server's body then still reaches the assertion
        // message.
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The reply text is the assertion message, so a refused call fails with what the
            // server said rather than only the status.
            assertEquals(text, 200, status);
            return new Gson().fromJson(text, JsonObject.class);
        }
    }

    private static String login(String account, String password) throws Exception {
        // The token is read from data.account_token of the login reply. It is the Bearer token
        // that api sends for this user's later calls.
        return api(null, "login", "{\"username\":\"" + account + "\",\"password\":\"" + password + "\"}")
                .getAsJsonObject("data").get("account_token").getAsString();
    }

    private static JsonObject detail(String host) throws Exception {
        // Always meeting 100501. The tests read "room" from this data (rtmUsers, onlineUsers,
        // appId, currentFileId, currentPptPage) and "user" (rtmToken).
        return api(host, "get_channel_detail/100501", null).getAsJsonObject("data");
    }

    private static void idleFor(long millis) {
        // The main looper is paused under Robolectric, so delayed posts run only when its clock is
        // advanced. This moves the clock forward and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The text of a view found in an activity, a dialog or a view. */
    private static String text(Object in, int id) {
        // The lookup is chosen by the container's type. Anything that is neither an Activity nor a
        // Dialog is cast to View, so any other type throws ClassCastException.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The colour (RGB) in the middle of the bitmap an image view shows. */
    private static int colourOf(ImageView view) {
        // The drawable is expected to be a BitmapDrawable. Any other kind fails the test with a
        // ClassCastException.
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The mask drops the alpha byte, so an opaque pixel 0xFF123456 compares as 0x123456. Only
        // the centre pixel is sampled.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF;
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView binds only the rows that are laid out. Scrolling and then idling the
        // looper runs the layout pass, so the holder lookup finds the row instead of returning
        // null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Types a line into the chat field the user has tapped and presses the keyboard's send key. */
    private static void send(WatchLiveActivity watch, String line) {
        EditText field = watch.findViewById(R.id.et_watch_chat);
        field.requestFocus();
        // The shadow's current focus is what the activity reports as focused. Setting it as well
        // as requesting focus makes the field look tapped, as the doc comment describes.
        shadowOf(watch).setCurrentFocus(field);
        field.setText(line);
        // The send goes through onEditorAction, the path the soft keyboard's send key takes, so
        // the app's editor action listener handles it.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    /** An implementation of the interface that records each call's name and arguments (Object's methods: the list's). */
    @SuppressWarnings("unchecked")
    private static <T> T recorder(Class<T> type, List<Object[]> calls) {
        // Calls declared on Object (equals, hashCode, toString) go to the list itself. Every other
        // call is appended as {name, args} and returns null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.invoke(calls, a);
            }
            // The args array is null for methods without parameters, so readers must not index
            // into it blindly.
            calls.add(new Object[]{m.getName(), a});
            return null;
        });
    }

    /** Waits until the server's channel members do (or do not) include uid and the screen, if any, shows their count. */
    private static void members(String host, Activity watch, String uid, boolean in) throws Exception {
        // Both conditions must hold in the same poll, so the wait ends only once the server's
        // member list and the screen's online count agree.
        Harness.waitUntil(() -> {
            try {
                JsonObject room = detail(host).getAsJsonObject("room");
                // The uid is matched together with its quotes inside the JSON text of rtmUsers, so
                // "2000001" cannot match a longer id that merely contains it.
                return room.get("rtmUsers").toString().contains("\"" + uid + "\"") == in
                        && (watch == null || text(watch, R.id.tv_online).equals(room.get("onlineUsers") + "人"));
            } catch (Exception e) {
                // A checked exception cannot leave the lambda, so it is rethrown as an
                // AssertionError that fails the test at once instead of being retried.
                throw new AssertionError(e);
            }
        });
    }

    /** The gallery inserts so far that were not taken back. */
    private static long galleryRows(Context context) {
        // Robolectric's content resolver shadow records insert and delete statements rather than
        // storing rows.
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        // Inserts less deletes stands for the rows still in the gallery. For example, 3 inserts
        // and 1 delete give 2.
        return resolver.getInsertStatements().size() - resolver.getDeleteStatements().size();
    }

    @Test
    public void livePlaysItsStreamAndEndCoverShowsWhenHostEnds() throws Exception {
        // The lecturer's token is used for calls the server relays to the open screen.
        String host = login("lecturer01", "lecturer123");
        // The course is put live before the screen opens, so the audience plays the stream at
        // once.
        api(host, "update_course/100501", "{\"courseState\":1}");
        WatchLiveActivity watch = open("audience01", "audience123", "100501");
        VideoView video = watch.findViewById(R.id.vitamio);
        ImageView cover = watch.findViewById(R.id.iv_no_living);
        Harness.waitUntil(video::isPlaying);
        assertEquals(BASE.replaceFirst("^http", "rtmp").replace("/v1/", "/live/100501"), video.getVideoPath());
        assertEquals(View.GONE, cover.getVisibility());
        try {
            // The course ends while the screen is already open, so the cover must come from the
            // relayed change, not from reopening.
            api(host, "update_course/100501", "{\"courseState\":0}");
            Harness.waitUntil(() -> cover.getVisibility() == View.VISIBLE && cover.getDrawable() != null);
            assertEquals(0x6C757D, colourOf(cover));
            assertFalse(video.isPlaying());
            assertEquals(View.GONE, video.getVisibility());
        } finally {
            // Restored in finally so that a failed assertion does not leave course 100501 ended
            // for later tests.
            api(host, "update_course/100501", "{\"courseState\":1}");
        }
    }

    @Test
    public void notLiveShowsStartCoverOrPlaysWarmUpVideo() throws Exception {
        String host = login("lecturer01", "lecturer123");
        // The course is set not live before opening, so the first screen has to show the start
        // cover instead of the stream.
        api(host, "update_course/100501", "{\"courseState\":0}");
        try {
            WatchLiveActivity watch = open("audience01", "audience123", "100501");
            ImageView cover = watch.findViewById(R.id.iv_no_living);
            Harness.waitUntil(() -> cover.getDrawable() != null);
            assertEquals(0x2A6F97, colourOf(cover));
            assertEquals(View.GONE, watch.findViewById(R.id.vitamio).getVisibility());
        } finally {
            api(host, "update_course/100501", "{\"courseState\":1}");
        }
        WatchLiveActivity warmUp = open("lecturer02", "lecturer456", "100502");
        VideoView video = warmUp.findViewById(R.id.vitamio);
        Harness.waitUntil(video::isPlaying);
        assertEquals(BASE.replace("/v1/", "/media/warmup-502.mp4"), video.getVideoPath());
        assertEquals(View.GONE, warmUp.findViewById(R.id.iv_no_living).getVisibility());
    }

    @Test
    public void detailsShowMeetingAndLecturersWithFoldingIntroductions() throws Exception {
        WatchLiveActivity watch = open("audience01", "audience123", "100501");
        RecyclerView lecturers = watch.findViewById(R.id.rv_meetting);
        Harness.waitUntil(() -> {
            // The looper clock is advanced inside each poll, so the screen's posted work keeps
            // running while the test waits.
            idleFor(100);
            return lecturers.getAdapter() != null;
        });
        assertEquals("心衰规范化诊疗病例研讨", text(watch, R.id.tv_meetting_name));
        assertEquals("会议时间：2025-06-01 09:00:00 - 2025-06-01 11:30:00", text(watch, R.id.tv_meetting_time));
        // Meeting 100501 is expected to list two lecturers, each row carrying a name, hospital and
        // introduction.
        assertEquals(2, lecturers.getAdapter().getItemCount());
        View first = row(lecturers, 0);
        assertEquals("王明", text(first, R.id.tv_docent_name));
        assertEquals("市第一人民医院", text(first, R.id.tv_hospital));
        assertEquals("心内科主任医师，从事心力衰竭与高血压诊疗二十余年。", text(first, R.id.tv_docent_des));
        assertEquals("李芳", text(row(lecturers, 1), R.id.tv_docent_name));

        ImageView arrow = first.findViewById(R.id.ib_isshow);
        // The first click folds the introduction and swaps the arrow to the down icon. The second
        // click unfolds it again.
        arrow.performClick();
        assertEquals(View.GONE, first.findViewById(R.id.tv_docent_des).getVisibility());
        assertEquals(R.mipmap.icon_down_des, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        arrow.performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_docent_des).getVisibility());
    }

    @Test
    public void slidesShowCurrentPageAndFollowTheHost() throws Exception {
        String host = login("lecturer01", "lecturer123");
        // The room's slide state is saved before it changes, so the finally block can restore the
        // same file and page.
        JsonObject before = detail(host).getAsJsonObject("room");
        api(host, "ppt_changed_page/100501", "{\"currentFileId\":1,\"currentPptPage\":2}");
        try {
            WatchLiveActivity watch = open("audience01", "audience123", "100501");
            Banner<?, ?> banner = watch.findViewById(R.id.watch_ppt);
            // The banner is built on a ViewPager2, whose first child is its internal RecyclerView.
            // Rows are read through that view.
            RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
            View nofile = watch.findViewById(R.id.ll_nofile);
            Harness.waitUntil(() -> {
                idleFor(200);
                // Both conditions mark the slides as shown: the no-file panel is hidden and file
                // 1's five slides are loaded.
                return nofile.getVisibility() == View.GONE && banner.getRealCount() == 5;
            });
            View page = row(pages, banner.getCurrentItem());
            // currentPptPage counts from zero, so page 2 of the five shows as "3/5".
            assertEquals("3/5", text(page, R.id.numIndicator));
            ImageView slide = page.findViewById(R.id.image);
            Harness.waitUntil(() -> slide.getDrawable() != null);

            // Switching to file 2 while the screen is open should replace all the slides. Its page
            // 1 then shows as "2/3".
            api(host, "ppt_changed_page/100501", "{\"currentFileId\":2,\"currentPptPage\":1}");
            Harness.waitUntil(() -> {
                idleFor(200);
                return banner.getRealCount() == 3;
            });
            assertEquals("2/3", text(row(pages, banner.getCurrentItem()), R.id.numIndicator));
        } finally {
            // JsonElement's toString gives the JSON literal, so the saved numbers go back into the
            // body unchanged.
            api(host, "ppt_changed_page/100501", "{\"currentFileId\":" + before.get("currentFileId")
                    + ",\"currentPptPage\":" + before.get("currentPptPage") + "}");
        }
    }

    @Test
    public void chatShowsHistorySendsReceivesFollowsMuteAndCountsMembers() throws Exception {
        String host = login("lecturer01", "lecturer123");
        // Unmuting first lets the send below be accepted, whatever an earlier run left on the
        // server.
        api(host, "update_course/100501", "{\"muteAllChat\":0}");
        JsonObject detail = detail(host);
        WatchLiveActivity watch = openJoined();
        RecyclerView chat = watch.findViewById(R.id.rv_chat_message);
        // 2000001 is the uid the server lists for this screen's channel member. Waiting for it
        // makes sure the screen has joined before the lecturer's client does.
        members(host, watch, "2000001", true);
        // Row 1 of the history is the user's own line, on the right side. Row 2 is another user's
        // line, named with a hospital on the left.
        assertEquals("王老师好！", text(row(chat, 1), R.id.tv_message_right));
        assertEquals("李芳(市中心医院)", text(row(chat, 2), R.id.tv_name_left));

        // the lecturer's own RTM client joins: the count follows, and it hears what the audience sends
        List<Object[]> heard = new CopyOnWriteArrayList<>();
        // The client uses the room's appId and logs in with the rtmToken from the lecturer's
        // detail as uid 1000001. Its client listener calls are recorded but never checked.
        RtmClient rtm = RtmClient.createInstance(watch, detail.getAsJsonObject("room").get("appId").getAsString(),
                recorder(RtmClientListener.class, new CopyOnWriteArrayList<>()));
        rtm.login(detail.getAsJsonObject("user").get("rtmToken").getAsString(), "1000001", null);
        // Channel listener calls land in heard, so the test can see what the audience's send
        // delivered to the channel.
        RtmChannel channel = rtm.createChannel("100501", recorder(RtmChannelListener.class, heard));
        channel.join(null);
        try {
            members(host, watch, "1000001", true);
            List<Integer> inserted = new CopyOnWriteArrayList<>();
            // Each insert's start position is recorded, to check later that lines are added one at
            // a time at the end of the list.
            chat.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int start, int count) {
                    inserted.add(start);
                }
            });
            // The count expected once the own line has been appended, one more than now.
            int sent = chat.getAdapter().getItemCount() + 1;
            send(watch, "大家好");
            Harness.waitUntil(() -> chat.getAdapter().getItemCount() == sent
                    && heard.stream().anyMatch(c -> c[0].equals("onMessageReceived")));
            // Each recorded entry is {name, args}. The args of onMessageReceived are (message,
            // member), so got[0] is the message and got[1] the sender.
            Object[] got = (Object[]) heard.stream().filter(c -> c[0].equals("onMessageReceived")).findFirst().get()[1];
            assertEquals("2000001", ((RtmChannelMember) got[1]).getUserId());
            assertEquals("{\"cmd\":1,\"data\":{\"userName\":\"赵强\",\"message\":\"大家好\"}}",
                    ((RtmMessage) got[0]).getText());
            View line = row(chat, sent - 1);
            assertEquals("赵强", text(line, R.id.tv_name_right));
            assertEquals("大家好", text(line, R.id.tv_message_right));
            // The field is emptied once the line has gone out.
            assertEquals("", text(watch, R.id.et_watch_chat));

            // a line with a brace, as another viewer's app sends it into the channel, is no command
            RtmMessage plain = rtm.createMessage();
            // This text contains a brace but arrives as plain channel text. The check below shows
            // that it adds no row.
            plain.setText("见附件{1}");
            List<Object[]> done = new CopyOnWriteArrayList<>();
            channel.sendMessage(plain, recorder(ResultCallback.class, done));
            // The result callback being called means the send has finished, so this message goes
            // out before the API chat that follows.
            Harness.waitUntil(() -> !done.isEmpty());
            // The second lecturer chats through the API, which the server relays into the channel.
            api(login("lecturer02", "lecturer456"), "chat/100501", "{\"message\":\"超声部分现在开始\"}");
            Harness.waitUntil(() -> chat.getAdapter().getItemCount() == sent + 1);
            // Exactly two inserts: the own line at sent - 1 and the relayed line at sent. The
            // brace message added none.
            assertEquals(List.of(sent - 1, sent), inserted);
            View other = row(chat, sent);
            assertEquals("李芳(市中心医院)", text(other, R.id.tv_name_left));
            assertEquals("超声部分现在开始", text(other, R.id.tv_message_left));
            assertEquals(View.GONE, other.findViewById(R.id.tv_message_right).getVisibility());

            EditText field = watch.findViewById(R.id.et_watch_chat);
            api(host, "update_course/100501", "{\"muteAllChat\":1}");
            // The mute reaches the open screen through the relay. The field then shows the muted
            // hint, takes no input and cannot be focused.
            Harness.waitUntil(() -> "禁言中...".contentEquals(field.getHint()));
            assertEquals(InputType.TYPE_NULL, field.getInputType());
            assertFalse(field.isFocusable());
            api(host, "update_course/100501", "{\"muteAllChat\":0}");
            Harness.waitUntil(() -> "说点什么吧...".contentEquals(field.getHint()));
            assertTrue(field.isFocusable());
        } finally {
            // Unmuting, leaving and logging out in finally keep uid 1000001 out of the channel and
            // the room unmuted for later tests.
            api(host, "update_course/100501", "{\"muteAllChat\":0}");
            channel.leave(null);
            rtm.logout(null);
        }
    }

    /**
     * A refusal (all muted when the page opened) shows its message, or its status when the reply is no JSON, and adds
     * no line; a 401 leads to the login.
     */
    @Test
    public void chatRefusalShowsItsMessageAndExpiredTokenSignsOut() throws Exception {
        String host = login("lecturer01", "lecturer123");
        // The mute is set before the page opens, so the server refuses the send instead of the
        // screen blocking it.
        api(host, "update_course/100501", "{\"muteAllChat\":1}");
        WatchLiveActivity watch;
        RecyclerView chat;
        int lines;
        try {
            watch = openJoined();
            chat = watch.findViewById(R.id.rv_chat_message);
            lines = chat.getAdapter().getItemCount();
            send(watch, "还能说话吗");
            // The toast carries the refusal's message from the server, and no chat line is added.
            Harness.waitUntil(() -> "禁言中...".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(lines, chat.getAdapter().getItemCount());
        } finally {
            api(host, "update_course/100501", "{\"muteAllChat\":0}");
        }
        // The send endpoint now answers 500 with a body that is not JSON, so the toast can only
        // show the status.
        Harness.answer("send_channel_message", 500, "<html>服务器错误</html>");
        send(watch, "大家好");
        Harness.waitUntil(() -> ShadowToast.showedToast("请求失败（500）"));
        assertEquals(lines, chat.getAdapter().getItemCount());
        SharedPreferences sp = watch.getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the very next send already carries the replaced token.
        sp.edit().putString(Constant.SP_TOKEN, "expired").commit();
        send(watch, "大家好");
        // The refused token sends the app to LoginActivity. started waits for that intent and
        // passes over any others.
        started(watch, LoginActivity.class);
        // The stored token is removed on the way to the login screen.
        assertNull(sp.getString(Constant.SP_TOKEN, null));
        assertEquals(lines, chat.getAdapter().getItemCount());
    }

    @Test
    public void followSavesTheAccountPictureToTheGallery() throws Exception {
        WatchLiveActivity watch = open("audience01", "audience123", "100501");
        // A baseline count, so that only this save is counted, whatever inserts came before.
        long rows = galleryRows(watch);
        watch.findViewById(R.id.iv_follow).performClick();
        Dialog follow = ShadowDialog.getLatestDialog();
        assertTrue(follow.isShowing());
        // Saving shows the success toast, closes the dialog and adds exactly one gallery row.
        follow.findViewById(R.id.tv_savepic).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertFalse(follow.isShowing());
        assertEquals(rows + 1, galleryRows(watch));
    }

    @Test
    public void sharePosterGoesToWeChatCopiesInvitationSavesAndPreviews() throws Exception {
        WatchLiveActivity watch = open("audience01", "audience123", "100501");
        // The private fields are reached by reflection. Renaming either field in the activity
        // makes getDeclaredField throw NoSuchFieldException here.
        Field wx = WatchLiveActivity.class.getDeclaredField("mWxapi");
        Field poster = WatchLiveActivity.class.getDeclaredField("mBt");
        wx.setAccessible(true);
        poster.setAccessible(true);
        // the requests still reach the real SDK (which finds no WeChat here); the test keeps a copy
        IWXAPI sdk = (IWXAPI) wx.get(watch);
        List<SendMessageToWX.Req> sent = new CopyOnWriteArrayList<>();
        // Every call, sendReq included, is forwarded to the saved instance, so the app behaves as
        // before while its requests are copied into sent.
        wx.set(watch, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, a) -> {
            if (m.getName().equals("sendReq")) {
                sent.add((SendMessageToWX.Req) a[0]);
            }
            return m.invoke(sdk, a);
        }));
        // The poster bitmap is filled in after the screen opens, so the test waits until the field
        // is no longer null.
        Harness.waitUntil(() -> {
            try {
                return poster.get(watch) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The colour at pixel (2, 2) of the poster, with alpha masked off, is the same one the
        // preview's key image shows below.
        assertEquals(0x1E6FD9, ((Bitmap) poster.get(watch)).getPixel(2, 2) & 0xFFFFFF);

        watch.findViewById(R.id.iv_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        ImageView thumbnail = share.findViewById(R.id.iv_share_pic);
        Harness.waitUntil(() -> thumbnail.getDrawable() != null);
        // Tapping the chat target closes the dialog and sends an image request to the session
        // scene.
        share.findViewById(R.id.ll_share_wx).performClick();
        assertFalse(share.isShowing());
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
        assertTrue(sent.get(0).message.mediaObject instanceof WXImageObject);

        watch.findViewById(R.id.iv_invitation).performClick();
        share = ShadowDialog.getLatestDialog();
        // The moments path first shows the save-finished panel with the invitation text. Copying
        // it then fills the clipboard and sends the second request, to the timeline scene.
        share.findViewById(R.id.ll_share_moments).performClick();
        assertEquals(View.VISIBLE, share.findViewById(R.id.ll_save_finsih).getVisibility());
        String invitation = text(share, R.id.tv_meeting_content);
        assertTrue(invitation, invitation.startsWith("参与【心衰规范化诊疗病例研讨】,讲师"));
        assertTrue(invitation, invitation.endsWith("我们【2025-06-01 09:00:00】不见不散。"));
        share.findViewById(R.id.tv_copy_content).performClick();
        ClipboardManager clipboard = (ClipboardManager) watch.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(invitation, clipboard.getText().toString());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(1).scene);

        long rows = galleryRows(watch);
        watch.findViewById(R.id.iv_share).performClick();
        share = ShadowDialog.getLatestDialog();
        // Saving the poster closes the dialog. The gallery insert is checked only after a second
        // of looper time has run.
        share.findViewById(R.id.ll_save_image).performClick();
        assertFalse(share.isShowing());
        idleFor(1000);
        assertEquals(rows + 1, galleryRows(watch));

        watch.findViewById(R.id.iv_share).performClick();
        // Tapping the thumbnail opens the preview, which then becomes the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_share_pic).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals("心衰规范化诊疗病例研讨", text(preview, R.id.tv_name_share));
        assertEquals("2025/06/01/  09:00:00  2025/06/01/  11:30:00", text(preview, R.id.tv_time_share));
        ImageView qr = preview.findViewById(R.id.iv_qrcode);
        Harness.waitUntil(() -> qr.getDrawable() != null);
        assertEquals(0x1E6FD9, colourOf(preview.findViewById(R.id.iv_kv_image)));
        // A bare ACTION_UP is dispatched instead of performClick, so it is the view's touch
        // handling that closes the preview.
        long now = SystemClock.uptimeMillis();
        preview.findViewById(R.id.ll_share_image)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertFalse(preview.isShowing());
    }

    @Test
    public void backLeavesTheChatChannelAndClosesTheScreen() throws Exception {
        String host = login("lecturer01", "lecturer123");
        WatchLiveActivity watch = openJoined();
        members(host, watch, "2000001", true);
        // The screen's own back button finishes the activity. The server must then drop the
        // audience uid from the channel.
        watch.findViewById(R.id.ll_back).performClick();
        assertTrue(watch.isFinishing());
        members(host, null, "2000001", false);
    }

    /** The system back key closes the page as its own back button does, even before the chat history has come. */
    @Test
    public void systemBackLeavesTheChatChannelToo() throws Exception {
        String host = login("lecturer01", "lecturer123");
        Intent intent = find("audience01", "audience123", "100501");
        // The app's own dispatcher, so its requests can be held back behind one hanging call.
        Dispatcher http = appCalls();
        try (ServerSocket hanging = new ServerSocket(0)) {
            // With a single request allowed to run and the hanging call holding that place, the
            // app's requests queue up. The history therefore cannot arrive before back is pressed.
            Call stuck = holdBehind(http, hanging);
            ActivityController<WatchLiveActivity> page = Robolectric.buildActivity(WatchLiveActivity.class, intent)
                    .setup();
            members(host, page.get(), "2000001", true);
            // The history request being queued shows the screen has reached that step while its
            // reply is still held back.
            Harness.waitUntil(() -> http.queuedCalls().stream()
                    .anyMatch(c -> c.request().url().toString().endsWith("get_history_message")));
            // The system back key goes through the back-pressed dispatcher, not the back view.
            page.get().getOnBackPressedDispatcher().onBackPressed();
            assertTrue(page.get().isFinishing());
            // Robolectric does not move a finishing activity through its lifecycle, so pause, stop
            // and destroy are driven explicitly.
            page.pause().stop().destroy();
            // Raising the limit and cancelling the stuck call let the queued app calls run. The
            // members check then shows the closed screen left the channel.
            http.setMaxRequests(64);
            stuck.cancel();
            members(host, null, "2000001", false);
            // The released calls are allowed to finish, and their callbacks run within this test
            // rather than in a later one.
            Harness.waitUntil(() -> http.runningCallsCount() == 0);
            idleFor(1500);
        } finally {
            // 64 is OkHttp's default request limit, so the shared dispatcher is back to normal
            // even when the test fails.
            http.setMaxRequests(64);
        }
    }

    /** A meeting without its config block opens all the same; files refused by the server show the status. */
    @Test
    public void meetingWithoutConfigOpensAndRefusedFilesSaySo() throws Exception {
        Intent intent = find("audience01", "audience123", "100501");
        // A canned meeting reply with only the time and the user's name, without the config block.
        Harness.answer("watch_meeting", 200,
                "{\"data\":{\"meeting\":{\"meeting_time\":\"9:00\"},\"user\":{\"userName\":\"赵强\"}}}");
        // The files endpoint answers 500 with no body. Opening must still show the status toast.
        Harness.answer("get_meeting_files", 500, null);
        WatchLiveActivity watch = Robolectric.buildActivity(WatchLiveActivity.class, intent).setup().get();
        Harness.waitUntil(() -> {
            idleFor(200);
            // The meeting time shows the raw value from the reply, behind the label.
            return text(watch, R.id.tv_meetting_time).equals("会议时间：9:00");
        });
        assertTrue(ShadowToast.showedToast("请求失败（500）"));
        // With no config the start cover stays visible.
        assertEquals(View.VISIBLE, watch.findViewById(R.id.iv_no_living).getVisibility());
    }

    /** Until the share info has come (here it never does: the network fails) the share buttons open nothing. */
    @Test
    public void shareOpensNothingWithoutItsInfo() throws Exception {
        Intent intent = find("audience01", "audience123", "100501");
        // The share info request is answered with status 0, which the doc comment describes as a
        // failed network.
        Harness.answer("meeting_detail/501", 0, null);
        WatchLiveActivity watch = Robolectric.buildActivity(WatchLiveActivity.class, intent).setup().get();
        idleFor(500);
        // The latest dialog before the taps serves as a baseline. assertSame then shows neither
        // tap opened a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        watch.findViewById(R.id.iv_share).performClick();
        watch.findViewById(R.id.iv_invitation).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    /** Slides handed to the slide tab before its view exists show once it does. */
    @Test
    public void slidesGivenBeforeTheTabHasItsViewShowWithIt() throws Exception {
        // The fragment is given its slides before it is attached, so setPpt runs before the
        // fragment has any view.
        SlideFragment slides = new SlideFragment();
        Map<String, Object> ppt = new HashMap<>();
        ppt.put("ppt_detail", List.of(BASE + "a.png", BASE + "b.png", BASE + "c.png"));
        ppt.put("ppt_current_position", 1);
        slides.setPpt(ppt);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow creates the fragment's view synchronously, so requireView works on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, slides).commitNow();
        Banner<?, ?> banner = slides.requireView().findViewById(R.id.watch_ppt);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, slides.requireView().findViewById(R.id.ll_nofile).getVisibility());
        // All three slides handed over early are in the banner once the view exists.
        assertEquals(3, banner.getRealCount());
    }

    /** The meeting's data (with the user's name) may come after the chat has joined: own lines stay on the right. */
    @Test
    public void ownLineStaysOnOwnSideWhenMeetingDataComesAfterJoining() throws Exception {
        Intent intent = find("audience01", "audience123", "100501");
        // the app's HTTP calls wait behind one that hangs until the chat (RTM, not HTTP) has joined
        Dispatcher http = appCalls();
        try (ServerSocket hanging = new ServerSocket(0)) {
            Call stuck = holdBehind(http, hanging);
            WatchLiveActivity watch = Robolectric.buildActivity(WatchLiveActivity.class, intent).setup().get();
            // The history request is queued while the chat joins over RTM. Releasing the calls
            // only now makes the meeting data, with the user's name, arrive after joining.
            Harness.waitUntil(() -> http.queuedCalls().stream()
                    .anyMatch(c -> c.request().url().toString().endsWith("get_history_message")));
            http.setMaxRequests(64);
            stuck.cancel();
            RecyclerView chat = watch.findViewById(R.id.rv_chat_message);
            VideoView video = watch.findViewById(R.id.vitamio);
            // A playing video shows that the meeting data has arrived by now.
            Harness.waitUntil(() -> chat.getAdapter() != null && video.isPlaying());
            int sent = chat.getAdapter().getItemCount() + 1;
            send(watch, "大家好");
            Harness.waitUntil(() -> chat.getAdapter().getItemCount() == sent);
            View line = row(chat, sent - 1);
            assertEquals("赵强", text(line, R.id.tv_name_right));
            // The own line uses the right-hand name and leaves the left message view hidden.
            assertEquals(View.GONE, line.findViewById(R.id.tv_message_left).getVisibility());
        } finally {
            http.setMaxRequests(64);
        }
    }

    /** The dispatcher of the app's HTTP calls. */
    private static Dispatcher appCalls() throws Exception {
        // RetrofitUtils.getInstance returns a dynamic proxy. Its handler is an inner-class
        // instance whose synthetic this$0 field holds the enclosing Retrofit.
        Object handler = Proxy.getInvocationHandler(RetrofitUtils.getInstance(RuntimeEnvironment.getApplication()));
        Field retrofit = handler.getClass().getDeclaredField("this$0");
        retrofit.setAccessible(true);
        // The call factory is taken to be the app's OkHttpClient, whose dispatcher runs all of the
        // app's HTTP calls.
        return ((OkHttpClient) ((Retrofit) retrofit.get(handler)).callFactory()).dispatcher();
    }

    /** Lets the dispatcher run one call at a time and fills that place with a call that hangs on the socket until cancelled. */
    private static Call holdBehind(Dispatcher http, ServerSocket hanging) {
        // Only one request may run at a time, so every call made after the stuck one waits in the
        // queue.
        http.setMaxRequests(1);
        // A client sharing the dispatcher sends a request to a socket that never answers, so the
        // call holds the single running place until cancelled.
        Call stuck = new OkHttpClient.Builder().dispatcher(http).build().newCall(
                new Request.Builder().url("http://127.0.0.1:" + hanging.getLocalPort() + "/").build());
        // The callback records the failure that cancelling causes, and nothing reads it.
        stuck.enqueue(recorder(okhttp3.Callback.class, new CopyOnWriteArrayList<>()));
        return stuck;
    }
}
