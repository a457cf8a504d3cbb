/*
 * Signs in, opens MeetingDetailsActivity for a meeting id and checks the details it shows, then
 * walks through the share dialog: sending to a WeChat friend, the moments path with its copied
 * text, saving the poster and the large preview. The poster Bitmap is read from the activity's
 * private mBt field and awaited before any sharing, since every share path uses it. With no WeChat
 * app under Robolectric, each SDK send ends in a logged failure, so sends are counted from the
 * SDK's log. The second test covers server refusals, a dropped network and an expired token that
 * returns the user to login.
 */
package com.elrovan.livepusher;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrovan.livepusher.constants.Constant;
import com.elrovan.livepusher.mvp.LoginActivity;
import com.elrovan.livepusher.mvp.MeetingDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Meeting details and the share poster. */
@RunWith(RobolectricTestRunner.class)
public class MeetingDetailsJobsTest {

    /**
     * The exact line the WeChat SDK logs when a send fails its signature check; sdkSends counts it
     * to see that a send was attempted.
     */
    private static final String SDK_SEND = "sendReq failed for wechat app signature check failed";

    @Test
    public void detailsShowAndPosterIsSharedSavedAndPreviewed() throws Exception {
        MeetingDetailsActivity a = open("lecturer01", "lecturer123", "501");
        TextView sn = a.findViewById(R.id.tv_meeting_sn);
        // Details load asynchronously, so the serial number is awaited before any field is read.
        Harness.waitUntil(() -> sn.getText().length() > 0);
        assertEquals("MT2025-0501", sn.getText().toString());
        assertEquals("浙江省杭州市西湖区", text(a, R.id.tv_meeting_address));
        assertEquals("线上会议", text(a, R.id.tv_meeting_type));
        assertEquals("病例研讨", text(a, R.id.tv_meeting_theme));
        assertEquals("2025-06-01 09:00:00", text(a, R.id.tv_meeting_time));
        RecyclerView lecturers = a.findViewById(R.id.rv_teach_message);
        assertEquals(2, lecturers.getAdapter().getItemCount());
        // Measuring and laying out at 480 by 800 makes the RecyclerView create its item views, so
        // getChildAt(0) is not null.
        lecturers.measure(0, 0);
        lecturers.layout(0, 0, 480, 800);
        String first = ((TextView) lecturers.getChildAt(0).findViewById(R.id.tv_teach_message)).getText().toString();
        // The text is passed as the failure message, so a mismatch prints what the row actually
        // shows.
        assertTrue(first, first.startsWith("王明(市第一人民医院") && first.endsWith("男)"));
        Harness.waitUntil(() -> poster(a) != null);

        // to a WeChat friend: the poster goes to the SDK (which finds no WeChat here)
        Dialog share = openShare(a);
        share.findViewById(R.id.ll_share_wx).performClick();
        assertFalse(share.isShowing());
        // The count is cumulative over the test: 1 after the friend share, 2 after the moments
        // share.
        assertEquals(1, sdkSends());

        // moments: the invitation text is copied, then the poster goes to the SDK
        share = openShare(a);
        share.findViewById(R.id.ll_share_moments).performClick();
        // The moments click shows the panel with the invitation text and its copy button.
        assertTrue(share.findViewById(R.id.ll_save_finsih).isShown());
        String invitation = ((TextView) share.findViewById(R.id.tv_meeting_content)).getText().toString();
        share.findViewById(R.id.tv_copy_content).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(invitation, cm.getText().toString());
        assertEquals(2, sdkSends());

        // save: one second later the poster is inserted into the gallery
        share = openShare(a);
        share.findViewById(R.id.ll_save_image).performClick();
        // The save is posted with a one-second delay, so the main looper is advanced by 1000 ms
        // before the insert is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ShadowContentResolver.InsertStatement saved = shadowOf(a.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getUri());
        assertEquals("image/jpeg", saved.getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));

        // large preview opens from the thumbnail, and lifting the finger closes it
        share = openShare(a);
        share.findViewById(R.id.iv_share_pic).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals("心衰规范化诊疗病例研讨", ((TextView) preview.findViewById(R.id.tv_name_share)).getText().toString());
        ImageView kv = preview.findViewById(R.id.iv_kv_image);
        Harness.waitUntil(() -> kv.getDrawable() != null);
        // The down event alone keeps the preview open and only the up event closes it; both events
        // reuse time t.
        long t = SystemClock.uptimeMillis();
        preview.findViewById(R.id.ll_share_image).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(preview.isShowing());
        preview.findViewById(R.id.ll_share_image).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(preview.isShowing());
    }

    @Test
    public void refusalShowsServerMessageAndExpiredTokenLogsOut() throws Exception {
        // audience01 is refused for meeting 502; the server's message becomes the toast and the
        // activity stays open.
        MeetingDetailsActivity a = open("audience01", "audience123", "502");
        Harness.waitUntil(() -> "您没有参加该会议的权限".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        // A dropped network and a refusal that isn't JSON each say so and close the dialog; the empty poster opens no preview.
        Harness.answer("meeting_detail/501", 0, null);
        Harness.answer("get_live_meeting/501", 502, "<html>");
        MeetingDetailsActivity offline = Robolectric.buildActivity(MeetingDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MeetingDetailsActivity.class).putExtra("meeting_id", "501"))
                .setup().get();
        // The loading dialog is captured right after setup, before either request has answered.
        Dialog loading = ShadowDialog.getLatestDialog();
        Harness.waitUntil(() -> ShadowToast.showedToast("网络异常，请稍后重试") && ShadowToast.showedToast("请求失败（502）"));
        assertFalse(loading.isShowing());
        offline.findViewById(R.id.iv_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.iv_share_pic).performClick();
        // With no poster, tapping the thumbnail opens no preview, so the latest dialog is still
        // the share dialog.
        assertSame(share, ShadowDialog.getLatestDialog());

        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(Constant.SP_TOKEN, "expired").commit();
        Intent intent = new Intent(app, MeetingDetailsActivity.class).putExtra("meeting_id", "501");
        MeetingDetailsActivity b = Robolectric.buildActivity(MeetingDetailsActivity.class, intent).setup().get();
        // The answer to the expired token finishes the activity, starts LoginActivity and removes
        // the token, so getString falls back to null.
        Harness.waitUntil(b::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE).getString(Constant.SP_TOKEN, null));
    }

    private static MeetingDetailsActivity open(String account, String password, String meetingId) throws Exception {
        // The permissions are granted on the application before the activity is built, so they are
        // in place from its creation.
        Harness.signIn(account, password);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingDetailsActivity.class)
                .putExtra("meeting_id", meetingId);
        return Robolectric.buildActivity(MeetingDetailsActivity.class, intent).setup().get();
    }

    /** Opens the share dialog and waits until it shows the poster. */
    private static Dialog openShare(MeetingDetailsActivity a) throws InterruptedException {
        a.findViewById(R.id.iv_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        Harness.waitUntil(() -> ((ImageView) share.findViewById(R.id.iv_share_pic)).getDrawable() != null);
        return share;
    }

    private static String text(MeetingDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static long sdkSends() {
        // Counts matching lines instead of checking for one, because earlier sends stay in the log
        // and each share adds one more.
        return ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().filter(l -> l.msg.equals(SDK_SEND)).count();
    }

    private static Bitmap poster(MeetingDetailsActivity a) {
        // mBt stays null until the poster has been made, which the callers poll for.
        return ReflectionHelpers.getField(a, "mBt");
    }
}
