/*
 * Checks the lecturer's way from the courseware screen into the live room. A fake media store,
 * MediaFiles, is registered before each test and filled by document, which also writes small real
 * PDF files to the public Documents folder. Screens are signed in and opened through start, then
 * awaited with loaded, while Harness forces server answers where failures are tested. Uploads are
 * checked against the server's channel file list through RetrofitUtils. Each upload a test expects
 * to succeed is deleted again by assertListedThenRemove.
 */
package com.elrovan.livepusher;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elrovan.livepusher.bean.ChannelFileBean;
import com.elrovan.livepusher.constants.Constant;
import com.elrovan.livepusher.httpservice.RetrofitUtils;
import com.elrovan.livepusher.mvp.CoursewareUploadActivity;
import com.elrovan.livepusher.mvp.FileActivity;
import com.elrovan.livepusher.mvp.LiveActivity;
import com.elrovan.livepusher.mvp.LoginActivity;
import com.tencent.smtt.sdk.TbsReaderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The lecturer's way into the live room: courseware screen, document preview and upload. */
@RunWith(RobolectricTestRunner.class)
public class CoursewareJobsTest {

    /**
     * Granted in start before the screen is created, so its permission checks pass from the first
     * create.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String PDF = "application/pdf";

    @Before
    public void deviceMediaStore() {
        // Registering under MediaStore.AUTHORITY routes the app's media-store queries and inserts
        // to MediaFiles. This runs before each test, so every test begins with a new, empty
        // in-memory table.
        Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
    }

    @Test
    public void documentsAreListedAfterPermissionsPickedOneIsPreviewedAndSkipOpensTheRoom() throws Exception {
        // The modification times increase, so the newer presentation is expected first. The JPEG
        // is not a document and must be left out of the list.
        document("旧讲稿.pdf", PDF, 1717200000L);
        document("新讲稿.pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation", 1717300000L);
        document("合影.jpg", "image/jpeg", 1717400000L);
        CoursewareUploadActivity a = loaded(start("lecturer01", "lecturer123", "502", "100502"));

        a.findViewById(R.id.tv_local_select).performClick();
        RecyclerView rv = fileList();
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("新讲稿.pptx", text(rv.getChildAt(0), R.id.tv_file));
        // The store keeps seconds, so the expected time uses the same value times 1000 in
        // milliseconds, formatted in the default zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1717300000000L)),
                text(rv.getChildAt(0), R.id.tv_time));
        // Each written document is a few hundred bytes, and a few hundred divided by 1048576
        // rounds to 0.00 at two decimals.
        assertEquals("0.00MB", text(rv.getChildAt(0), R.id.tv_size));
        assertEquals("旧讲稿.pdf", text(rv.getChildAt(1), R.id.tv_file));
        rv.getChildAt(0).performClick();
        // Tapping a row opens the preview with the file's path and name plus the meeting's channel
        // and meeting ids.
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(FileActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(file("新讲稿.pptx").getPath(), preview.getStringExtra("filepath"));
        assertEquals("新讲稿.pptx", preview.getStringExtra("filename"));
        assertEquals("100502", preview.getStringExtra("channelId"));
        assertEquals("502", preview.getStringExtra("meettingId"));

        a.findViewById(R.id.tv_skip_select).performClick();
        // Skip goes straight to the room with the extras loaded for the channel.
        Intent room = shadowOf(a).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("100502", room.getStringExtra("channelId"));
        assertEquals("502", room.getStringExtra("meettingId"));
        assertEquals(1000001, room.getIntExtra("uid", 0));
        // The expected token joins the channel id and the uid, as in rtc.100502.1000001.
        assertEquals("rtc.100502.1000001", room.getStringExtra("rtcToken"));
        assertEquals(2, room.getIntExtra("role", 0));
        assertEquals(1, room.getIntExtra("liveRole", 0));
    }

    @Test
    public void weChatTipsPagerOpensWeChatAndDontShowAgainOpensItAtOnce() throws Exception {
        CoursewareUploadActivity a = loaded(start("lecturer01", "lecturer123", "502", "100502"));
        a.findViewById(R.id.ll_wx_select).performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        ViewPager pager = tips.findViewById(R.id.viewpager);
        // The tips dialog holds a four-page pager. On the last page the fourth indicator takes the
        // highlighted shape and the first takes the grey one.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        assertEquals(R.drawable.shape_login, shadowOf(tips.findViewById(R.id.view4).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.shape_gray, shadowOf(tips.findViewById(R.id.view1).getBackground()).getCreatedFromResId());
        tips.findViewById(R.id.tv_i_know).performClick();
        assertFalse(tips.isShowing());
        assertWeChatOpened(a);

        a.findViewById(R.id.ll_wx_select).performClick();
        tips = ShadowDialog.getLatestDialog();
        // Don't-show-again also opens WeChat at once.
        tips.findViewById(R.id.tv_no_tip).performClick();
        assertWeChatOpened(a);

        a.findViewById(R.id.ll_wx_select).performClick();
        // The third tap shows no new dialog, since the latest one is still the earlier dialog, and
        // WeChat opens directly.
        assertSame(tips, ShadowDialog.getLatestDialog());
        assertWeChatOpened(a);
    }

    @Test
    public void pickedDocumentIsPreviewedUploadedAndListedInTheRoomWhoseOwnListPreviewsToo() throws Exception {
        // nanoTime keeps the name unique, so a file left on the server by another run can't
        // satisfy the listing check.
        String name = "指南" + System.nanoTime() + ".pdf";
        document(name, PDF, 1717200000L);
        // The draft has no size and the newer time, so it sits at position 0 and the picked
        // document at position 1.
        document("草稿.pdf", PDF, 1717300000L, false);
        CoursewareUploadActivity courseware = loaded(start("lecturer01", "lecturer123", "502", "100502"));
        courseware.findViewById(R.id.tv_local_select).performClick();
        fileList().getChildAt(1).performClick();

        FileActivity file = Robolectric.buildActivity(FileActivity.class,
                shadowOf(courseware).getNextStartedActivity()).setup().get();
        assertEquals(name, text(file.getWindow().getDecorView(), R.id.tv_file_name));
        // The preview hosts a TbsReaderView as the first child of fl_file, opened on the
        // document's path.
        TbsReaderView reader = (TbsReaderView) ((FrameLayout) file.findViewById(R.id.fl_file)).getChildAt(0);
        assertEquals(file(name).getPath(), reader.getFilePath());
        file.findViewById(R.id.tv_upload).performClick();
        // Upload must finish the preview and open the room.
        Harness.waitUntil(file::isFinishing);
        Intent roomIntent = shadowOf(file).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), roomIntent.getComponent().getClassName());

        // visible() attaches the room's views so they can be tapped. The finally block tears the
        // room down even when an assertion fails.
        ActivityController<LiveActivity> room = Robolectric.buildActivity(LiveActivity.class, roomIntent).setup().visible();
        LiveActivity live = room.get();
        try {
            // mCourselist is the room's own list object, so the wait sees the uploaded file once
            // the room has loaded it. The room must also have mUserenableMedia set to 1.
            List<ChannelFileBean.DataBean> inRoom = ReflectionHelpers.getField(live, "mCourselist");
            Harness.waitUntil(() -> inRoom.stream().anyMatch(f -> name.equals(f.getFilename()))
                    && (int) ReflectionHelpers.getField(live, "mUserenableMedia") == 1);
            // the room's own document list (one document without a size) opens the preview too
            live.findViewById(R.id.iv_live_curse).performClick();
            // The popup is kept in a private field, so its content view is reached by reflection.
            PopupWindow courses = ReflectionHelpers.getField(live, "mCousepop");
            courses.getContentView().findViewById(R.id.tv_local_select).performClick();
            RecyclerView rv = fileList();
            // The unsized draft shows an empty size, and the uploaded document shows 0.00MB.
            assertEquals("", text(rv.getChildAt(0), R.id.tv_size));
            assertEquals("0.00MB", text(rv.getChildAt(1), R.id.tv_size));
            rv.getChildAt(1).performClick();
            Intent preview = shadowOf(live).getNextStartedActivity();
            assertEquals(file(name).getPath(), preview.getStringExtra("filepath"));
            assertEquals("100502", preview.getStringExtra("channelId"));
        } finally {
            // Pausing, stopping and destroying releases the room before the cleanup request runs.
            room.pause().stop().destroy();
        }
        assertListedThenRemove("100502", name);
    }

    @Test
    public void documentSentFromAnotherAppIsUploadedAndListed() throws Exception {
        String name = "病例" + System.nanoTime() + ".pdf";
        // The Uri that insert returns is what another app would pass in an ACTION_VIEW intent.
        Uri uri = document(name, PDF, 1717200000L);
        ActivityController<CoursewareUploadActivity> controller = start("lecturer01", "lecturer123", "502", "100502");
        CoursewareUploadActivity a = loaded(controller);
        // newIntent delivers the intent to the running screen, which must upload the document and
        // then open the room.
        controller.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf"));
        Harness.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LiveActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertListedThenRemove("100502", name);
    }

    @Test
    public void refusalsShowTheServerMessageAndExpiredTokenLogsOut() throws Exception {
        // audience01 may attend 501 but is no host: no room extras, so skip asks to wait
        CoursewareUploadActivity a = start("audience01", "audience123", "501", "100501").get();
        // The refusal text comes from the server and is toasted as it is.
        Harness.waitUntil(() -> "您不是该频道的主持人或嘉宾".equals(ShadowToast.getTextOfLatestToast()));
        // Without room extras, skip only shows a try-later toast and starts nothing.
        a.findViewById(R.id.tv_skip_select).performClick();
        assertEquals("请稍后再试！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // lecturer02 co-hosts 501 without the media right: the upload is refused after the storage PUT
        String name = "讲义" + System.nanoTime() + ".pdf";
        document(name, PDF, 1717200000L);
        CoursewareUploadActivity b = loaded(start("lecturer02", "lecturer456", "501", "100501"));
        b.findViewById(R.id.tv_local_select).performClick();
        // This test's table holds just the one document, so it is row 0.
        fileList().getChildAt(0).performClick();
        FileActivity file = Robolectric.buildActivity(FileActivity.class, shadowOf(b).getNextStartedActivity())
                .setup().get();
        file.findViewById(R.id.tv_upload).performClick();
        // The media-right refusal is toasted while the preview stays open, and the file must not
        // be listed.
        Harness.waitUntil(() -> "暂无权限，请联系主持人!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(file.isFinishing());
        assertNull(listed("100501", name));

        Context app = RuntimeEnvironment.getApplication();
        // The token is overwritten. A null account skips signing in, so the screen runs with the
        // rejected token and must clear it, close and open login.
        app.getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString(Constant.SP_TOKEN, "expired").commit();
        CoursewareUploadActivity c = start(null, null, "502", "100502").get();
        Harness.waitUntil(c::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE).getString(Constant.SP_TOKEN, null));
    }

    @Test
    public void uploadFailuresSayWhyAndCloseTheDialog() throws Exception {
        String name = "讲稿" + System.nanoTime() + ".pdf";
        Uri uri = document(name, PDF, 1717200000L);
        // The channel detail request fails, so the room extras never load, yet the screen still
        // takes documents sent to it below.
        Harness.answer("get_channel_detail/100502", 500, "");
        ActivityController<CoursewareUploadActivity> controller = start("lecturer01", "lecturer123", "502", "100502");
        Harness.waitUntil(() -> "请求失败（500）".equals(ShadowToast.getTextOfLatestToast()));
        CoursewareUploadActivity a = controller.get();
        // a document whose path another app can't give is not sent
        controller.newIntent(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("content://elsewhere/doc/1")));
        // A content Uri from an authority the store doesn't serve yields no path, and the loading
        // dialog must stay hidden.
        assertFalse(((Dialog) ReflectionHelpers.getField(a, "mLoadingDialog")).isShowing());

        // Both previews share the channel extra. One points at the real PDF and the other at a
        // .docx path.
        Intent preview = new Intent(RuntimeEnvironment.getApplication(), FileActivity.class).putExtra("channelId", "100502");
        FileActivity file = Robolectric.buildActivity(FileActivity.class,
                new Intent(preview).putExtra("filepath", file(name).getPath())).setup().get();
        FileActivity notes = Robolectric.buildActivity(FileActivity.class,
                new Intent(preview).putExtra("filepath", "/sdcard/讲稿.docx")).setup().get();
        // A storage config whose endpoint the test expects to refuse connections, so the storage
        // upload itself fails with the upload-failed toast.
        String unreachable = "{\"status\":200,\"data\":{\"endpoint\":\"http://127.0.0.1:9\",\"bucket\":\"b\",\"accessKeyId\":\"k\","
                + "\"accessKeySecret\":\"s\",\"securityToken\":\"t\",\"ossKey\":\"k1\","
                + "\"callbackBody\":\"ossKey=k1&bucket=b&filename=f&folder=p&user_id=1\"}}";
        String network = "网络异常，请稍后重试";
        // Each row holds the target screen, the endpoint to answer (null for none), the status,
        // the body and the expected toast. The .docx row needs no answer because its type is
        // refused before any request. Rows aimed at the courseware screen resend the document
        // instead of tapping upload.
        Object[][] answers = {{file, "get_oss_config", 500, "", "请求失败（500）"}, {file, "get_oss_config", 0, null, network},
                {file, "upload_callback/100502", 0, null, network}, {file, "get_oss_config", 200, unreachable, "上传失败，请稍后重试"},
                {notes, null, 0, null, "只能上传ppt或pdf文件"},
                {a, "get_oss_config", 0, null, network}, {a, "get_oss_config", 200, unreachable, "上传失败，请稍后重试"}};
        for (Object[] given : answers) {
            if (given[1] != null) {
                Harness.answer((String) given[1], (int) given[2], (String) given[3]);
            }
            // Clearing toasts stops a row from passing on an earlier row's identical text.
            ShadowToast.reset();
            if (given[0] == a) {
                controller.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, PDF));
            } else {
                ((FileActivity) given[0]).findViewById(R.id.tv_upload).performClick();
            }
            Harness.waitUntil(() -> given[4].equals(ShadowToast.getTextOfLatestToast()));
            // Every failure path must close the loading dialog, read from each screen's private
            // field.
            assertFalse(((Dialog) ReflectionHelpers.getField(given[0], "mLoadingDialog")).isShowing());
        }
        // None of the failed attempts may leave the document listed.
        assertNull(listed("100502", name));
    }

    private static void assertWeChatOpened(CoursewareUploadActivity a) {
        Intent wx = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wx.getAction());
        assertEquals("weixin://", wx.getDataString());
    }

    /** The server lists the file in the channel; it is deleted again so other tests see the seed's files. */
    private static void assertListedThenRemove(String channelId, String filename) throws Exception {
        // Fails when the server doesn't list the file. Otherwise it deletes the file by its server
        // id and expects status 200.
        ChannelFileBean.DataBean f = listed(channelId, filename);
        assertNotNull(f);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                "{\"file_id\":" + f.getId() + "}");
        assertEquals(200, RetrofitUtils.getInstance(RuntimeEnvironment.getApplication())
                .del_channel_file("", channelId, body).execute().code());
    }

    private static ChannelFileBean.DataBean listed(String channelId, String filename) throws Exception {
        // Returns the first channel file with exactly that name, or null when none is listed.
        for (ChannelFileBean.DataBean f : RetrofitUtils.getInstance(RuntimeEnvironment.getApplication())
                .channel_file("", channelId).execute().body().getData()) {
            if (filename.equals(f.getFilename())) {
                return f;
            }
        }
        return null;
    }

    private static RecyclerView fileList() {
        // The file list sits in the latest dialog. Measuring it unspecified and laying it out at
        // 480 by 1600 creates the row views that getChildAt reads.
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.rv_file);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 1600);
        return rv;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Signs in (unless account is null), grants the screen's permissions and opens it for the meeting. */
    private static ActivityController<CoursewareUploadActivity> start(String account, String password,
                                                                      String meetingId, String channelId) throws Exception {
        // A null account keeps whatever login is already saved.
        if (account != null) {
            Harness.signIn(account, password);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // The screen is opened with channel_id and meeting_id, while the intents it starts carry
        // channelId and meettingId.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoursewareUploadActivity.class)
                .putExtra("channel_id", channelId).putExtra("meeting_id", meetingId);
        // setup takes the screen through create, start and resume and makes it visible.
        return Robolectric.buildActivity(CoursewareUploadActivity.class, intent).setup();
    }

    /** Waits until the channel's room extras have loaded. */
    private static CoursewareUploadActivity loaded(ActivityController<CoursewareUploadActivity> c) throws Exception {
        // The wait ends once the screen has set mAppId, which these tests treat as the room extras
        // being loaded.
        Harness.waitUntil(() -> ReflectionHelpers.getField(c.get(), "mAppId") != null);
        return c.get();
    }

    /** A small valid one-page document in the public Documents folder, entered into the media store. */
    private static Uri document(String name, String mimeType, long modifiedSeconds) throws Exception {
        return document(name, mimeType, modifiedSeconds, true);
    }

    /** As above; unsized leaves the store's size column empty, as for a file still being written. */
    private static Uri document(String name, String mimeType, long modifiedSeconds, boolean sized) throws Exception {
        File file = file(name);
        // Creates the Documents folder when it is absent.
        file.getParentFile().mkdirs();
        // A minimal one-page PDF made of a catalog, a page tree and one 200 by 200 page. It is
        // written for every MIME type given.
        String pdf = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >> endobj\n"
                + "trailer << /Root 1 0 R >>\n%%EOF\n";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // ISO-8859-1 writes each character as one byte, so the file's bytes equal the string.
            out.write(pdf.getBytes(StandardCharsets.ISO_8859_1));
        }
        ContentValues row = new ContentValues();
        // The MediaStore.Files column names match the columns of the table in MediaFiles.
        row.put(MediaStore.Files.FileColumns.DATA, file.getPath());
        row.put(MediaStore.Files.FileColumns.DISPLAY_NAME, name);
        row.put(MediaStore.Files.FileColumns.DATE_MODIFIED, modifiedSeconds);
        // Leaving SIZE out stores null in _size, which the file lists show as an empty size.
        if (sized) {
            row.put(MediaStore.Files.FileColumns.SIZE, file.length());
        }
        row.put(MediaStore.Files.FileColumns.MIME_TYPE, mimeType);
        // The returned Uri carries the new row's id, as MediaFiles.insert appends it.
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Files.getContentUri("external"), row);
    }

    private static File file(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), name);
    }

    /** The device's media store of files: content://media/external/file[/ID] over an in-memory table. */
    public static class MediaFiles extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database that lasts as long as this provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                    + " date_modified INTEGER, _size INTEGER, mime_type TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.getPathSegments().size() > 2) {
                selection = "_id=" + ContentUris.parseId(uri) + (selection == null ? "" : " AND (" + selection + ")");
            }
            return db.query("files", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // SQLite's new row id is appended to the Uri, so the first insert into .../file
            // returns .../file/1.
            return ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        /**
         * Only queries and inserts are served; type, delete and update report nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
