/*
 * Drives a signed-in user's account screens under Robolectric. Each test signs in through Harness,
 * builds screens from the intents they start, taps their views, and checks toasts, dialogs, saved
 * preferences and the next started activity. Harness.answer and answerAfter replace a named
 * endpoint's reply to force failures or delays. Results that come after a request are awaited with
 * Harness.waitUntil. FeedbackActivity's private list of picture addresses is read by reflection to
 * see what the feedback will attach.
 */
package com.elrovan.livepusher;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrovan.livepusher.constants.Constant;
import com.elrovan.livepusher.mvp.CancellationActivity;
import com.elrovan.livepusher.mvp.FeedbackActivity;
import com.elrovan.livepusher.mvp.FeedbackResultsActivity;
import com.elrovan.livepusher.mvp.LoginActivity;
import com.elrovan.livepusher.mvp.PersonalCenterActivity;
import com.elrovan.livepusher.mvp.PolicyActivity;
import com.elrovan.livepusher.mvp.ResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal center, logout, account cancellation and feedback of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void personalCenterShowsTheSavedNameAndHospitalAndLeadsOn() throws Exception {
        // The header must show the display name and hospital saved for the account at sign-in.
        PersonalCenterActivity center = personalCenter("lecturer02", "lecturer456");
        assertEquals("李芳", ((TextView) center.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("市中心医院", ((TextView) center.findViewById(R.id.tv_user_describe)).getText().toString());
        center.findViewById(R.id.re_privacy_policy).performClick();
        // getNextStartedActivity removes the intent it returns, so the three taps are checked in
        // the order they are made.
        Intent policy = shadowOf(center).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), policy.getComponent().getClassName());
        // The policy row passes the screen title as the "title" extra.
        assertEquals("隐私政策", policy.getStringExtra("title"));
        center.findViewById(R.id.re_feed_back).performClick();
        assertStarted(center, FeedbackActivity.class);
        center.findViewById(R.id.unregister).performClick();
        assertStarted(center, CancellationActivity.class);
    }

    @Test
    public void logoutClearsTheLoginClosesHomeAndOpensLogin() throws Exception {
        PersonalCenterActivity center = personalCenter("lecturer02", "lecturer456");
        center.findViewById(R.id.re_logout).performClick();
        // Cancelling the confirm dialog must leave this screen open and the token saved.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle).performClick();
        assertFalse(center.isFinishing());
        assertFalse(prefs().getString(Constant.SP_TOKEN, "").isEmpty());

        // A second tap opens a fresh dialog. Confirming it clears the token, name and hospital,
        // closes this screen and the home screen held in MainActivity.mActivity, and opens login.
        center.findViewById(R.id.re_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        SharedPreferences sp = prefs();
        assertFalse(sp.contains(Constant.SP_TOKEN) || sp.contains("username") || sp.contains("hospital"));
        assertTrue(MainActivity.mActivity.isFinishing());
        assertTrue(center.isFinishing());
        assertStarted(center, LoginActivity.class);
    }

    @Test
    public void cancellationSendsTheRequestAndShowsItsStatus() throws Exception {
        Harness.signIn("audience01", "audience123");
        CancellationActivity cancel = Robolectric.buildActivity(CancellationActivity.class).setup().get();
        // A refusal without readable JSON at either step, or a dropped network, says so, closes the dialog, opens nothing.
        Object[][] answers = {{"apply_cancel", 500, "<html>", "请求失败（500）"}, {"get_apply_cancel", 503, "", "请求失败（503）"},
                {"apply_cancel", 0, null, "网络异常，请稍后重试"}, {"get_apply_cancel", 0, null, "网络异常，请稍后重试"}};
        // Each row holds the endpoint, status, body and expected toast. The rows with status 0 and
        // no body are the dropped-network cases.
        for (Object[] given : answers) {
            Harness.answer((String) given[0], (int) given[1], (String) given[2]);
            // Rows three and four expect the same text, so toasts are cleared first. Otherwise the
            // wait could pass on the previous row's toast.
            ShadowToast.reset();
            cancel.findViewById(R.id.tv_unregister).performClick();
            Harness.waitUntil(() -> given[3].equals(ShadowToast.getTextOfLatestToast()));
            // The loading dialog must be closed again whether the first or the second request
            // failed.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(cancel).getNextStartedActivity());
        }
        // After the failure rows the tap is expected to succeed, with the loading dialog showing
        // until the result screen is started.
        cancel.findViewById(R.id.tv_unregister).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // A lambda may only capture effectively final locals, so a one-element array carries the
        // started intent out of the wait condition.
        Intent[] result = new Intent[1];
        Harness.waitUntil(() -> (result[0] = shadowOf(cancel).getNextStartedActivity()) != null);
        assertFalse(loading.isShowing());
        ResultActivity page = Robolectric.buildActivity(ResultActivity.class, result[0]).setup().get();
        // The result screen, built from the started intent, must show the under-review status.
        assertEquals("审核中", ((TextView) page.findViewById(R.id.tv_status)).getText().toString());
        page.findViewById(R.id.tv_back).performClick();
        assertTrue(page.isFinishing());
        // The think-again button must finish the cancellation screen.
        cancel.findViewById(R.id.tv_think_again).performClick();
        assertTrue(cancel.isFinishing());
    }

    @Test
    public void cancellationRefusedShowsTheServerMessageAndBackCloses() throws Exception {
        Harness.signIn("audience01", "audience123");
        // The saved token is overwritten with a value the server rejects. The refusal's own
        // message is then expected as the toast.
        prefs().edit().putString(Constant.SP_TOKEN, "expired").commit();
        CancellationActivity cancel = Robolectric.buildActivity(CancellationActivity.class).setup().get();
        cancel.findViewById(R.id.tv_unregister).performClick();
        Harness.waitUntil(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(cancel).getNextStartedActivity());
        cancel.findViewById(R.id.back).performClick();
        assertTrue(cancel.isFinishing());
    }

    @Test
    public void feedbackWithPicturesFromGalleryAndCameraIsSent() throws Exception {
        Harness.signIn("lecturer01", "lecturer123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Choosing the third feedback type colours it #00B285 and leaves the other four at
        // #4B4B4E.
        feedback.findViewById(R.id.tv_feedback3).performClick();
        int[] ids = {R.id.tv_feedback1, R.id.tv_feedback2, R.id.tv_feedback3, R.id.tv_feedback4, R.id.tv_feedback5};
        for (int id : ids) {
            assertEquals(id == R.id.tv_feedback3 ? Color.parseColor("#00B285") : Color.parseColor("#4B4B4E"),
                    ((TextView) feedback.findViewById(id)).getCurrentTextColor());
        }

        // Four pictures from the gallery, then a fifth from the camera: each uploads once, its address attached once.
        List<byte[]> picked = new ArrayList<>();
        // All four gallery pictures go into one ClipData, the way a multi-select pick returns
        // them. The first item creates the clip and the rest are appended to it.
        ClipData clip = null;
        for (int i = 0; i < 4; i++) {
            // Sizes 1 to 4 give images of 8, 16, 24 and 32 pixels a side, so each file's bytes,
            // and so its fingerprint, differ.
            File file = jpeg(feedback.getCacheDir(), "gallery" + i + ".jpg", i + 1, picked);
            ClipData.Item item = new ClipData.Item(Uri.fromFile(file));
            if (clip == null) {
                clip = new ClipData("pictures", new String[]{"image/jpeg"}, item);
            } else {
                clip.addItem(item);
            }
        }
        // pick taps the add cell and then the album choice. The returned intent is the gallery
        // request whose result is fed back below.
        Intent gallery = pick(feedback, R.id.tv_album);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Intent galleryData = new Intent();
        galleryData.setClipData(clip);
        shadowOf(feedback).receiveResult(gallery, Activity.RESULT_OK, galleryData);
        Intent camera = pick(feedback, R.id.tv_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names its output file. The photo is written there before RESULT_OK is
        // reported with no data, as a camera app would do.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        jpeg(photo.getParentFile(), photo.getName(), 9, picked);
        shadowOf(feedback).receiveResult(camera, Activity.RESULT_OK, null);
        // Four gallery pictures plus one photo make five grid cells.
        assertEquals(5, ((RecyclerView) feedback.findViewById(R.id.rv_select_pic)).getAdapter().getItemCount());

        List<String> attach = attach(feedback);
        // attach returns the list object the screen holds, so its size grows as upload addresses
        // are added. The wait ends once all five are in.
        Harness.waitUntil(() -> attach.size() >= 5);
        List<String> uploaded = new ArrayList<>();
        // Iterating over a copy keeps the loop stable if the list changes while pictures are
        // fetched.
        for (String address : new ArrayList<>(attach)) {
            assertTrue(address.startsWith(Constant.picurl));
            // Each address is downloaded and reduced to the same hex hash that was taken of the
            // written bytes.
            uploaded.add(fetch(address));
        }
        List<String> expected = new ArrayList<>();
        for (byte[] bytes : picked) {
            expected.add(Integer.toHexString(Arrays.hashCode(bytes)));
        }
        // Uploads may finish in any order, so both lists are sorted. Equal lists mean each picture
        // was uploaded once, byte for byte.
        uploaded.sort(null);
        expected.sort(null);
        assertEquals(expected, uploaded);

        ((EditText) feedback.findViewById(R.id.et_feed_content)).setText("直播时画面偶尔卡顿");
        ((EditText) feedback.findViewById(R.id.et_contact_type)).setText("13800000000");
        feedback.findViewById(R.id.tv_commit_feedback).performClick();
        // Advancing the main looper's clock by five seconds runs any delayed tasks posted after
        // the submit tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Harness.waitUntil(feedback::isFinishing);
        // On success the screen finishes and opens the results screen, whose back button must
        // close it.
        Intent done = shadowOf(feedback).getNextStartedActivity();
        assertEquals(FeedbackResultsActivity.class.getName(), done.getComponent().getClassName());
        FeedbackResultsActivity results = Robolectric.buildActivity(FeedbackResultsActivity.class, done).setup().get();
        results.findViewById(R.id.tv_result_back).performClick();
        assertTrue(results.isFinishing());
    }

    @Test
    public void feedbackWaitsForAPictureStillUploadingAndSaysWhenAnUploadOrTheSendingFails() throws Exception {
        Harness.signIn("lecturer01", "lecturer123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.et_feed_content)).setText("回放没有声音");
        // The upload endpoint answers 500, so the photo's upload fails and the status appears in
        // the toast.
        Harness.answer("uploadpic", 500, "");
        photo(feedback);
        Harness.waitUntil(() -> "请求失败（500）".equals(ShadowToast.getTextOfLatestToast()));
        // Sending then fails at the network level, and the loading dialog must be closed
        // afterwards.
        Harness.answer("feedbacks_create", 0, null);
        feedback.findViewById(R.id.tv_commit_feedback).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Harness.waitUntil(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a picture that answers only after the wait: the feedback goes once it has, with its address
        Harness.answerAfter(1500, "uploadpic", 200, "{\"status\":200,\"data\":{\"filepath\":\"late.jpg\"}}");
        // The upload now answers 1.5 seconds late, after the submit tap. The feedback must wait
        // for it rather than send without it.
        photo(feedback);
        feedback.findViewById(R.id.tv_commit_feedback).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Harness.waitUntil(feedback::isFinishing);
        // Only the late picture's address is attached. The upload that failed earlier added none.
        assertEquals(Collections.singletonList(Constant.picurl + "late.jpg"), attach(feedback));
    }

    @Test
    public void feedbackRefusesEmptyTextAndPicturesWithoutPermissionAndLogsOutOn401() throws Exception {
        Harness.signIn("lecturer01", "lecturer123");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // With no text, the submit is refused by a toast and no loading dialog shows.
        feedback.findViewById(R.id.tv_commit_feedback).performClick();
        assertEquals("请输入反馈内容！", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The storage permission is not granted in this test, so the add cell shows the refusal
        // toast instead of the picker sheet.
        addCell(feedback).performClick();
        assertEquals("拒绝", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // With a token the server rejects, the screen must close, open login and drop the saved
        // token.
        prefs().edit().putString(Constant.SP_TOKEN, "expired").commit();
        ((EditText) feedback.findViewById(R.id.et_feed_content)).setText("无法登录");
        feedback.findViewById(R.id.tv_commit_feedback).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Harness.waitUntil(feedback::isFinishing);
        assertStarted(feedback, LoginActivity.class);
        assertFalse(prefs().contains(Constant.SP_TOKEN));
    }

    /**
     * Signs in and opens home with the intent Harness.signIn returns. It then taps the personal
     * tab and builds the personal center from the intent that home started.
     */
    private static PersonalCenterActivity personalCenter(String account, String password) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Harness.signIn(account, password))
                .setup().get();
        main.findViewById(R.id.tv_main_personal).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PersonalCenterActivity.class, intent).setup().get();
    }

    /**
     * Pops the next started intent and checks its target class. Repeated calls therefore consume
     * starts in order.
     */
    private static void assertStarted(Activity from, Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The app's preferences file, which holds the login, read through the same application
     * context.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    /** The grid's "add" cell, after laying the grid out. */
    private static View addCell(FeedbackActivity feedback) {
        RecyclerView grid = feedback.findViewById(R.id.rv_select_pic);
        // The width is fixed at 480, and a height spec of 0 is UNSPECIFIED, so the grid takes the
        // height its cells need. Laying it out creates the view holders, and without that
        // findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        grid.layout(0, 0, 480, grid.getMeasuredHeight());
        // The add cell is the last adapter position, after any pictures.
        View cell = grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView;
        assertEquals(View.VISIBLE, cell.findViewById(R.id.tv_grid_add).getVisibility());
        return cell;
    }

    /** Taps the add cell, then the bottom dialog's album or camera choice; returns the picker intent started. */
    private static Intent pick(FeedbackActivity feedback, int choice) {
        addCell(feedback).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(choice).performClick();
        // Choosing an option must dismiss the bottom sheet.
        assertFalse(sheet.isShowing());
        return shadowOf(feedback).getNextStartedActivity();
    }

    /** Takes a photo with the camera choice. */
    private static void photo(FeedbackActivity feedback) throws Exception {
        Intent camera = pick(feedback, R.id.tv_camera);
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Size 2 gives a 16-pixel image. Its bytes go into a throwaway list, since only the upload
        // outcome matters to the callers.
        jpeg(photo.getParentFile(), photo.getName(), 2, new ArrayList<>());
        shadowOf(feedback).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Writes a real JPEG of size x size pixels and keeps its bytes. */
    private static File jpeg(File dir, String name, int size, List<byte[]> bytes) throws Exception {
        // Each side is size times 8 pixels, so size 3 gives a 24 by 24 image.
        BufferedImage image = new BufferedImage(size * 8, size * 8, BufferedImage.TYPE_INT_RGB);
        // The first pixel's colour also depends on size, a second difference between files.
        image.setRGB(0, 0, 0xFF0000 + size);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        File file = new File(dir, name);
        Files.write(file.toPath(), out.toByteArray());
        // The same bytes are kept so they can be compared with what the server serves later.
        bytes.add(out.toByteArray());
        return file;
    }

    /** A short fingerprint of the picture the server serves at the address. */
    private static String fetch(String address) throws Exception {
        // Reads the whole response and hashes it in the same way the written bytes are hashed.
        try (InputStream in = new URL(address).openStream()) {
            return Integer.toHexString(Arrays.hashCode(in.readAllBytes()));
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> attach(FeedbackActivity feedback) throws Exception {
        // The field is private, so reflection reads it. The value returned is the list object the
        // screen holds, not a snapshot.
        java.lang.reflect.Field field = FeedbackActivity.class.getDeclaredField("feedback_attach");
        field.setAccessible(true);
        return (List<String>) field.get(feedback);
    }
}
