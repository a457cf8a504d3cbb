/*
 * Lets a presenter pick a PDF or PowerPoint courseware file, upload it to Alibaba Cloud OSS with
 * temporary credentials from the server, report the upload back to the server, and then open
 * LiveActivity; a skip button opens LiveActivity without uploading. onCreate requests permissions
 * and fills four parallel lists from a document query. Meanwhile two independent request chains
 * fill the session fields (meeting, then channel detail) and the current-file fields (channel
 * file). Files arrive from the in-app list (which opens FileActivity), from the system picker via
 * onActivityResult, or from a VIEW intent via onNewIntent. The last two both enter get_oss_config,
 * which starts the upload and stores the fields that ossCallBack later sends.
 */
package com.elrovan.livepusher.mvp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.elrovan.livepusher.R;
import com.elrovan.livepusher.base.BaseActivity;
import com.elrovan.livepusher.bean.ChannelDetailBean;
import com.elrovan.livepusher.bean.ChannelFileBean;
import com.elrovan.livepusher.bean.ErrorBean;
import com.elrovan.livepusher.bean.MeetingDetailBean;
import com.elrovan.livepusher.bean.OssCallBackBean;
import com.elrovan.livepusher.bean.OssConfigBean;
import com.elrovan.livepusher.constants.Constant;
import com.elrovan.livepusher.httpservice.RetrofitUtils;
import com.elrovan.livepusher.utils.CustomDialogUtil;
import com.elrovan.livepusher.utils.FileUtil;
import com.elrovan.livepusher.utils.JxdUtils;
import com.elrovan.livepusher.utils.ScreenUtil;
import com.elrovan.livepusher.utils.TimeUtil;
import com.elrovan.livepusher.view.viewpager.CardItem;
import com.elrovan.livepusher.view.viewpager.CardPagerAdapter;
import com.elrovan.livepusher.view.viewpager.ShadowTransformer;
import com.permissionx.guolindev.PermissionX;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the four views registered in onCreate; onClick dispatches on the
 * view id.
 */
public class CoursewareUploadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tutorial dialog built by wxTips, kept as a field so onPause can dismiss it.
     */
    private Dialog mDialog;
    /**
     * The session values from here through mLiveRole are set only by a 200 reply in
     * get_channel_detail and are forwarded as extras to FileActivity and LiveActivity; until then
     * they keep their defaults of null or 0.
     */
    private int mUid;
    private String mChannelName;
    private String mChannelId;
    /**
     * Meeting id from the launching intent; it is sent with the meeting request and forwarded as
     * the meettingId extra.
     */
    private String mMeeting_id;
    private String mAppId;
    private String mRtcToken;
    private String mRtmToken;
    private int mRole;
    private int mLiveRole;
    /**
     * Channel id from the launching intent, used by the channel detail and channel file requests;
     * it is distinct from mChannelId, which comes from the channel detail reply.
     */
    private String mChannel_id;
    /**
     * Page details of the channel's current file, appended by getChannelFile; FileActivity
     * receives them only when the list is non-empty.
     */
    private ArrayList<String> list = new ArrayList<>();
    /**
     * Id of the channel file flagged as current; it stays 0 if none is found.
     */
    private int mPptid;
    /**
     * ossKey cut from the server's callback body in get_oss_config and read by ossCallBack after
     * the upload succeeds.
     */
    private String mOsskey;
    /**
     * Callback body rebuilt in get_oss_config with the chosen path and a folder value substituted
     * in.
     */
    private String mCallback;
    /**
     * Loading dialog shown for the whole upload flow; every ending path (error reply, network
     * failure, upload failure, server reply) closes it.
     */
    private Dialog mLoadingDialog;
    /**
     * User id cut from the callback body; ossCallBack sends it as user_id.
     */
    private String mUserid;
    /**
     * Full local path of the file being uploaded; ossCallBack keeps only the part after the last
     * slash.
     */
    private String mFilename;
    /**
     * Either ppt or pdf, taken from the file extension; for other extensions it keeps its previous
     * value.
     */
    private String mFolder;


    /**
     * Static reference to the most recently created instance, set in onCreate; the skip-button
     * toast uses it as its context.
     */
    public static Activity mActivity;

    //pdf文件的mimetype
    public static String PDF = "application/pdf";
    /**
     * Request code set by openDirChooseFile and checked in onActivityResult; results with other
     * codes are ignored here.
     */
    public static final int REQUESTCODE = 1001;
    /**
     * PDF and PPT here duplicate values in MimeType; chooseFile reads the MimeType ones.
     */
    public static String PPT = "application/vnd.ms-powerpoint";

    /**
     * MIME type constants for the system picker, of which chooseFile passes PDF, PPT and PPTX.
     * Because they are compile-time constants, they can be static inside this non-static inner
     * class.
     */
    public class MimeType {

        // Microsoft DOC
        public static final String DOC = "application/msword";
        // Microsoft DOCX
        public static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        // Microsoft XLS
        public static final String XLS = "application/vnd.ms-excel";
        // Microsoft XLSX
        public static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
        // Adobe PDF
        public static final String PDF = "application/pdf";
        // Microsoft PPT
        public static final String PPT = "application/vnd.ms-powerpoint";
        // Microsoft PPTX
        public static final String PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    }

    /**
     * Parallel lists filled together in the permission callback, where entry i of each describes
     * the same document. The file dialog indexes all four by the row position of namelist, so they
     * must stay the same length.
     */
    List<String> pathlist = new ArrayList<>();
    List<String> namelist = new ArrayList<>();
    List<String> timelist = new ArrayList<>();
    List<String> sizelist = new ArrayList<>();

    /**
     * Reads the two ids from the intent and starts the permission request, whose callback fills
     * the document lists. It then builds the loading dialog and launches the meeting and channel
     * file requests, which run regardless of the permission result.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_courseware_upload);

        // Assigned here, before onClick can use mActivity.
        mActivity = this;

        mChannel_id = getIntent().getStringExtra("channel_id");
        mMeeting_id = getIntent().getStringExtra("meeting_id");

        // The document scan runs only if all four permissions are granted; any denial just logs
        // the denied list and leaves the lists empty, so the file dialog shows no rows.
        PermissionX.init(this)
                .permissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        // Each cursor row is one document; the reads below take its path, display
                        // name, modification time and size.
                        Cursor cursor = FileUtil.querySearchDocData(CoursewareUploadActivity.this);
                        while (cursor.moveToNext()) {
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
                            String time = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED));
                            String size = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                            pathlist.add(path);
                            namelist.add(name);
                            // DATE_MODIFIED is in seconds, so multiplying by 1000 gives the
                            // milliseconds stampToDate receives; for example, 90 becomes 90000.
                            timelist.add(TimeUtil.stampToDate(Long.parseLong(time) * 1000));
                            // An empty size skips the MB conversion, since Long.parseLong on an
                            // empty string throws NumberFormatException; the dialog then leaves
                            // that row's size text unset.
                            if (!TextUtils.isEmpty(size))
                                sizelist.add(FileUtil.byteToMB(Long.parseLong(size)));
                            else
                                // keep sizelist aligned with namelist
                                sizelist.add("");
                        }
                        cursor.close();
                    } else {
                        Log.e("123456", "onResult: " + deniedList.toString());
                    }
                });

        LinearLayout ll_back = findViewById(R.id.ll_back);
        LinearLayout ll_wx_select = findViewById(R.id.ll_wx_select);
        TextView tv_local_select = findViewById(R.id.tv_local_select);
        TextView skip_select = findViewById(R.id.tv_skip_select);

        // Created once here and reused by every upload attempt.
        mLoadingDialog = CustomDialogUtil.createLoadingDialog(this, "");

        // The two requests run concurrently; mAppId and the other session fields are set only when
        // the meeting request and then the channel detail request both succeed.
        get_live_meeting();
        getChannelFile();

        ll_back.setOnClickListener(this);
        ll_wx_select.setOnClickListener(this);
        tv_local_select.setOnClickListener(this);
        skip_select.setOnClickListener(this);

    }

    //获取会议详情
    private void get_live_meeting() {
        // Fetches meeting details and chains to get_channel_detail only when the reply carries a
        // non-null data object; any other outcome, including a network failure, ends silently and
        // leaves the session fields unset.
        String authToken = "";
        RetrofitUtils.getInstance(this)
                .get_live_meeting(authToken, mMeeting_id)
                .enqueue(new Callback<MeetingDetailBean>() {
                    @Override
                    public void onResponse(Call<MeetingDetailBean> call, Response<MeetingDetailBean> response) {
                        if (response.body() != null) {
                            MeetingDetailBean.DataBean data = response.body().getData();
                            if (data != null) {
                                get_channel_detail();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<MeetingDetailBean> call, Throwable t) {

                    }
                });
    }

    /**
     * Fills the session fields from the channel detail reply: room data gives the channel id, app
     * id and channel name, and user data gives the two tokens, the uid and both roles.
     */
    private void get_channel_detail() {
        String token = "";
        RetrofitUtils.getInstance(CoursewareUploadActivity.this)
                .get_channel_detail(token, mChannel_id)
                .enqueue(new Callback<ChannelDetailBean>() {
                    @Override
                    public void onResponse(Call<ChannelDetailBean> call, Response<ChannelDetailBean> response) {
                        // Only a 200 reply sets fields; a 401 clears the stored login and returns
                        // to LoginActivity, and any other code shows the server's error message.
                        if (response.code() == 200) {
                            ChannelDetailBean.DataBean data = response.body().getData();
                            mChannelId = data.getRoom().getChannelId();
                            mAppId = data.getRoom().getAppId();
                            mRtcToken = data.getUser().getRtcToken();
                            mRtmToken = data.getUser().getRtmToken();
                            mUid = data.getUser().getUid();
                            mChannelName = data.getRoom().getChannelName();
                            mRole = data.getUser().getRole();
                            mLiveRole = data.getUser().getLiveRole();
                        } else {
                            if (response.code() == 401) {
                                // Removing ISREMENBER also resets the tutorial choice, so the next
                                // tap on ll_wx_select shows the tutorial again.
                                SharedPreferences sharedPreferences = getSharedPreferences(Constant.SP_FILE_NAME, MODE_PRIVATE);
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.remove(Constant.SP_TOKEN);
                                edit.remove("hospital");
                                edit.remove("username");
                                edit.remove("ISREMENBER");
                                // commit writes synchronously, so the keys are gone before
                                // LoginActivity starts.
                                edit.commit();
                                startActivity(new Intent(CoursewareUploadActivity.this, LoginActivity.class));
                                // finish removes this screen from the back stack behind the login
                                // screen.
                                finish();
                            } else {
                                ErrorBean errorBean = ErrorBean.of(response);
                                Toast.makeText(CoursewareUploadActivity.this, errorBean.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ChannelDetailBean> call, Throwable t) {

                    }
                });
    }

    /**
     * Back finishes the screen, and ll_wx_select opens the external app, first showing the
     * tutorial unless it was turned off. tv_local_select shows the document list dialog, and
     * tv_skip_select goes to the live screen once session data is present.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_wx_select:
                SharedPreferences sharedPreferences = getSharedPreferences(Constant.SP_FILE_NAME, MODE_PRIVATE);
                // ISREMENBER is set true only by the tutorial's no-tip button and is removed on a
                // 401, so false, the default, means the tutorial is shown first.
                if (sharedPreferences.getBoolean("ISREMENBER", false)) {
                    openWx();
                } else {
                    wxTips();
                }
                break;
            case R.id.tv_local_select:
                // A full-screen, bottom-gravity dialog holding the document list, built anew on
                // each tap.
                final Dialog dialog = new Dialog(this, R.style.ExitAndEnterStyle);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.item_file);
                Window window = dialog.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                window.setGravity(Gravity.BOTTOM);
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(attributes);

                // Skips showing a dialog attached to an activity that is already destroyed.
                if (!isDestroyed()) {
                    dialog.show();
                }

                LinearLayout llBack = dialog.findViewById(R.id.ll_back);
                llBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                RecyclerView rv_file = dialog.findViewById(R.id.rv_file);

                // The adapter uses namelist itself as its data, and convert reads timelist and
                // sizelist at the same position, which is why the four lists are kept aligned.
                CommonAdapter<String> adapter = new CommonAdapter<String>(this, R.layout.item_rv_file, namelist) {
                    @Override
                    protected void convert(ViewHolder holder, String s, int position) {
                        ImageView iv_file_type = holder.getView(R.id.iv_file_type);
                        holder.setText(R.id.tv_file, s);
                        if (!TextUtils.isEmpty(timelist.get(position))) holder.setText(R.id.tv_time, timelist.get(position));
                        if (!TextUtils.isEmpty(sizelist.get(position))) holder.setText(R.id.tv_size, sizelist.get(position));
                    }
                };

                rv_file.setLayoutManager(new LinearLayoutManager(this));
                rv_file.setAdapter(adapter);

                // Opens FileActivity with the chosen path and name plus the session fields; any
                // value whose request has not yet returned is sent as null or 0.
                adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                        Intent intent = new Intent(CoursewareUploadActivity.this, FileActivity.class);
                        intent.putExtra("filepath", pathlist.get(position));
                        intent.putExtra("filename", namelist.get(position));
                        intent.putExtra("appId", mAppId);
                        intent.putExtra("rtcToken", mRtcToken);
                        intent.putExtra("rtmToken", mRtmToken);
                        intent.putExtra("uid", mUid);
                        intent.putExtra("channelName", mChannelName);
                        intent.putExtra("channelId", mChannelId);
                        intent.putExtra("meettingId", mMeeting_id);
                        intent.putExtra("role", mRole);
                        intent.putExtra("liveRole", mLiveRole);
                        // pptid is always sent, and is 0 when getChannelFile found no current
                        // file; currentFileId and ppt_detail are added only when the list has
                        // entries.
                        intent.putExtra("pptid", mPptid);
                        if (list.size() > 0) {
                            intent.putExtra("currentFileId", mPptid);
                            intent.putStringArrayListExtra("ppt_detail", list);
                        }
                        startActivity(intent);
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                        // Returning false leaves long presses unhandled.
                        return false;
                    }
                });

                break;
            case R.id.tv_skip_select:
                // mAppId is set only by a successful channel detail reply, so it serves as the
                // sign that the session fields are ready.
                if (!TextUtils.isEmpty(mAppId)) {
                    startToLive();
                } else {
                    Toast toast = Toast.makeText(mActivity, "请稍后再试！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
        }
    }

    /**
     * Launches LiveActivity with the session fields only; no courseware extras are sent.
     */
    private void startToLive() {
        Intent intent = new Intent(this, LiveActivity.class);
        intent.putExtra("uid", mUid);
        intent.putExtra("channelName", mChannelName);
        intent.putExtra("channelId", mChannelId);
        intent.putExtra("meettingId", mMeeting_id);
        intent.putExtra("appId", mAppId);
        intent.putExtra("rtcToken", mRtcToken);
        intent.putExtra("rtmToken", mRtmToken);
        intent.putExtra("role", mRole);
        intent.putExtra("liveRole", mLiveRole);
        startActivity(intent);
    }

    //教程提示
    private void wxTips() {
        // Shows the four-page tutorial dialog at screen width, and either button then opens the
        // external app. The no-tip button also stores ISREMENBER so that later taps skip the
        // tutorial.
        List<Integer> tip_Image_list = new ArrayList<>();
        tip_Image_list.add(R.drawable.tip_one);
        tip_Image_list.add(R.drawable.tip_two);
        tip_Image_list.add(R.drawable.tip_three);
        tip_Image_list.add(R.drawable.tip_four);
        // showDialog builds the dialog from item_tips; it is stored in mDialog so onPause can
        // dismiss it.
        mDialog = CustomDialogUtil.showDialog(this, R.layout.item_tips, ScreenUtil.getScreenWidth(this), ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.show();
        ViewPager viewPager = mDialog.findViewById(R.id.viewpager);
        final CardPagerAdapter mCardAdapter;
        ShadowTransformer mCardShadowTransformer;

        // The card order here sets page positions 0 to 3, which onPageSelected maps to view1
        // through view4.
        mCardAdapter = new CardPagerAdapter();
        mCardAdapter.addCardItem(new CardItem(R.drawable.tip_one));
        mCardAdapter.addCardItem(new CardItem(R.drawable.tip_two));
        mCardAdapter.addCardItem(new CardItem(R.drawable.tip_three));
        mCardAdapter.addCardItem(new CardItem(R.drawable.tip_four));

        // The transformer takes both the pager and the adapter; it is installed with reverse
        // drawing order turned off.
        mCardShadowTransformer = new ShadowTransformer(viewPager, mCardAdapter);
        viewPager.setAdapter(mCardAdapter);
        viewPager.setPageTransformer(false, mCardShadowTransformer);
        // A limit of 3 keeps pages up to three away on either side alive, so with four cards all
        // of them stay built.
        viewPager.setOffscreenPageLimit(3);

        View view1 = mDialog.findViewById(R.id.view1);
        View view2 = mDialog.findViewById(R.id.view2);
        View view3 = mDialog.findViewById(R.id.view3);
        View view4 = mDialog.findViewById(R.id.view4);
        // Only onPageSelected acts; the other two callbacks are required by the interface and do
        // nothing.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Exactly one indicator gets shape_login and the other three get shape_gray; for
                // example, swiping to position 2 highlights view3. With four cards, no position
                // above 3 can occur.
                if (position == 0) {
                    view1.setBackgroundResource(R.drawable.shape_login);
                    view2.setBackgroundResource(R.drawable.shape_gray);
                    view3.setBackgroundResource(R.drawable.shape_gray);
                    view4.setBackgroundResource(R.drawable.shape_gray);
                } else if (position == 1) {
                    view1.setBackgroundResource(R.drawable.shape_gray);
                    view2.setBackgroundResource(R.drawable.shape_login);
                    view3.setBackgroundResource(R.drawable.shape_gray);
                    view4.setBackgroundResource(R.drawable.shape_gray);

                }
                if (position == 2) {
                    view1.setBackgroundResource(R.drawable.shape_gray);
                    view2.setBackgroundResource(R.drawable.shape_gray);
                    view3.setBackgroundResource(R.drawable.shape_login);
                    view4.setBackgroundResource(R.drawable.shape_gray);
                }
                if (position == 3) {
                    view1.setBackgroundResource(R.drawable.shape_gray);
                    view2.setBackgroundResource(R.drawable.shape_gray);
                    view3.setBackgroundResource(R.drawable.shape_gray);
                    view4.setBackgroundResource(R.drawable.shape_login);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        TextView tv_i_know = mDialog.findViewById(R.id.tv_i_know);
        TextView tv_no_tip = mDialog.findViewById(R.id.tv_no_tip);
        // Both buttons dismiss the dialog first, so it is gone before the external app takes over.
        tv_i_know.setOnClickListener(v -> {
            mDialog.dismiss();
            openWx();
        });
        tv_no_tip.setOnClickListener(v -> {
            mDialog.dismiss();
            SharedPreferences sharedPreferences = getSharedPreferences(Constant.SP_FILE_NAME, MODE_PRIVATE);
            // commit writes the flag synchronously before openWx runs.
            sharedPreferences.edit().putBoolean("ISREMENBER", true).commit();
            openWx();
        });
    }

    //    打开微信
    public void openWx() {
        // Opens whatever app handles the weixin scheme through a plain VIEW intent with no extras.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("weixin://");
        intent.setData(uri);
        startActivity(intent);
    }

    //选择文件
    public static void openDirChooseFile(Activity ctx, String[] files) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, files);
        ctx.startActivityForResult(intent, REQUESTCODE);
    }

    /**
     * Builds the PDF, PPT and PPTX type list and hands it to openDirChooseFile.
     */
    public static void chooseFile(Activity ctx, int requestCode) {
        String[] mimeTypes = {
                MimeType.PDF,
                MimeType.PPT,
                MimeType.PPTX
        };
        openDirChooseFile(ctx, mimeTypes);
    }

    /**
     * Handles only the picker reply. With a non-null data URI it resolves a file path through
     * FileUtil.getRealFilePath and starts the upload; a null intent or URI does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE) {
            if (data != null) {
                if (data.getData() != null) {
                    String path = data.getData().getPath();

                    String realFilePath = FileUtil.getRealFilePath(this, data.getData());
                    String realPathFromUri = FileUtil.getRealPathFromUri(this, data.getData());

                    Log.e("选择文件", "onActivityResult: " + path);
                    // Only getRealFilePath's result drives the upload; a null result ends here
                    // without any message.
                    if (realFilePath != null) {
                        get_oss_config(realFilePath);
                    }
                }
            }
        }
    }

    //获取oss信息
    private void get_oss_config(String filename) {
        // Shows the loading dialog and fetches temporary storage credentials and an ossKey, then
        // picks the object key from the file extension and starts the upload. Finally it parses
        // the server's callback body into the fields ossCallBack sends.
        mLoadingDialog.show();
        String authToken = "";
        RetrofitUtils.getInstance(this)
                .get_oss_config(authToken)
                .enqueue(new Callback<OssConfigBean>() {
                    @Override
                    public void onResponse(Call<OssConfigBean> call, Response<OssConfigBean> response) {
                        if (response.body() != null) {
                            OssConfigBean.DataBean data = response.body().getData();
                            // The extension is the text after the last dot; for example,
                            // /sdcard/Download/lesson.pptx gives pptx, while a path with no dot
                            // gives the whole path.
                            String type = filename.substring(filename.lastIndexOf('.') + 1);
                            // contains matches both ppt and pptx, and both are stored under ppt/
                            // with a .pptx suffix; for example, ossKey k1 gives ppt/k1.pptx, while
                            // a pdf gives pdf/k1.pdf.
                            if (type.contains("ppt")) {
                                uploadCourseware("ppt" + "/" + data.getOssKey() + ".pptx", filename, data);
                            } else if (type.contains("pdf")) {
                                uploadCourseware("pdf" + "/" + data.getOssKey() + ".pdf", filename, data);
                            } else {
                                // Unsupported types close the dialog and show a message, and no
                                // upload starts.
                                CustomDialogUtil.closeDialog(mLoadingDialog);
                                Toast.makeText(CoursewareUploadActivity.this, "只能上传ppt或pdf文件", Toast.LENGTH_SHORT).show();
                            }

                            // The parsing below runs right after the upload is started; the upload
                            // completes asynchronously, and ossCallBack then reads the fields
                            // assigned here.
                            String callbackBody = data.getCallbackBody();
                            // For a body such as ossKey=k1&user_id=42&filename=a&folder=b,
                            // splitting on user_id= and cutting at the next & gives 42. The body
                            // must contain user_id= for split[1] to exist.
                            String[] split = callbackBody.split("user_id=");
                            mUserid = split[1].split("&")[0];

                            mFilename = filename;
                            if (type.contains("ppt")) {
                                mFolder = "ppt";
                            } else if (type.contains("pdf")) {
                                mFolder = "pdf";
                            }

                            // The body must have at least four &-separated segments, with ossKey=
                            // in the first; in the example, segment 0 gives mOsskey k1.
                            String[] split1 = callbackBody.split("&");
                            String[] split2 = split1[0].split("ossKey=");
                            mOsskey = split2[1];
                            String[] split3 = callbackBody.split("&");
                            String[] split4 = split3[2].split("=");
                            // Segments 2 and 3 keep only their keys, and their values are replaced
                            // by the chosen path and by ppt. With path /sdcard/a.pdf the example
                            // becomes ossKey=k1&user_id=42&filename=/sdcard/a.pdf&folder=ppt.
                            String filenameParam = split4[0] + "=" + filename;
                            String[] split5 = split3[3].split("=");
                            String folder = split5[0] + "=" + "ppt";
                            mCallback = split3[0] + "&" + split3[1] + "&" + filenameParam + "&" + folder;

                        } else {
                            // A reply without a body closes the dialog and shows the parsed server
                            // error.
                            CustomDialogUtil.closeDialog(mLoadingDialog);
                            ErrorBean errorBean = ErrorBean.of(response);
                            Toast.makeText(CoursewareUploadActivity.this, errorBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<OssConfigBean> call, Throwable t) {
                        // A network failure closes the dialog and shows a retry message; nothing
                        // is uploaded.
                        CustomDialogUtil.closeDialog(mLoadingDialog);
                        Toast.makeText(CoursewareUploadActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //上传到aliyun-oss
    public void uploadCourseware(String objectKey, String filePath, OssConfigBean.DataBean data) {
        // Builds a new storage client from the temporary credentials in data and uploads the file
        // at filePath to the bucket under objectKey. Success hands off to ossCallBack, while
        // failure logs the error and tells the user.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(data.getAccessKeyId(), data.getAccessKeySecret(), data.getSecurityToken());
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次

        OSS oss = new OSSClient(getApplicationContext(), data.getEndpoint(), credentialProvider, conf);
        OSSLog.enableLog();

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(data.getBucket(), objectKey, filePath);

        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.e("123456789", "onSuccess: " + request + result);
                // Builds the object's public URL for the log.
                String url = oss.presignPublicObjectURL(data.getBucket(), objectKey);
                Log.e("oss123456789", "onSuccess: " + url);
                // Called on the storage client's callback thread; ossCallBack only starts the
                // server notification, and its Retrofit callbacks then update the UI.
                ossCallBack();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                    clientException.getMessage();
                    Log.e("oss123456789", "" + clientException);
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("oss123456789", "" + serviceException);
                }
                // The storage client answers on its own thread.
                runOnUiThread(() -> {
                    CustomDialogUtil.closeDialog(mLoadingDialog);
                    Toast.makeText(CoursewareUploadActivity.this, "上传失败，请稍后重试", Toast.LENGTH_SHORT).show();
                });
            }
        });

    }

    //上传服务端
    private void ossCallBack() {
        // Tells the server about the finished upload with a JSON body of filename, folder, ossKey
        // and user_id, then opens LiveActivity on a 200 reply. It depends on the fields
        // get_oss_config set for the same file.
        int i = mFilename.lastIndexOf("/");
        // Keeps the text after the last slash, so /sdcard/Download/a.pdf gives a.pdf; with no
        // slash, lastIndexOf returns -1 and the whole string is kept.
        String filename = mFilename.substring(i + 1);
        Map<String, String> map = new HashMap<>();
        map.put("filename", filename);
        map.put("folder", mFolder);
        map.put("ossKey", mOsskey);
        map.put("user_id", mUserid);
        Gson gson = new Gson();
        // Gson serializes the map as a flat JSON object of four string fields; HashMap gives the
        // keys no fixed order.
        String json = gson.toJson(map);

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        // Sent as UTF-8 JSON, with the channel id from the channel detail reply naming the target
        // channel.
        RequestBody body = RequestBody.create(mediaType, json);

        String authToken = "";
        RetrofitUtils.getInstance(this)
                .upload_callback(authToken, mChannelId, body)
                .enqueue(new Callback<OssCallBackBean>() {
                    @Override
                    public void onResponse(Call<OssCallBackBean> call, Response<OssCallBackBean> response) {
                        // The loading dialog is closed on every reply, success or error.
                        CustomDialogUtil.closeDialog(mLoadingDialog);
                        // Only a 200 reply opens LiveActivity with the session fields; any other
                        // code shows the server's error and stays on this screen.
                        if (response.code() == 200) {
                            ArrayList<String> list = new ArrayList<>();
                            Intent intent = new Intent(CoursewareUploadActivity.this, LiveActivity.class);
                            intent.putExtra("appId", mAppId);
                            intent.putExtra("rtcToken", mRtcToken);
                            intent.putExtra("rtmToken", mRtmToken);
                            intent.putExtra("uid", mUid);
                            intent.putExtra("channelName", mChannelName);
                            intent.putExtra("channelId", mChannelId);
                            intent.putExtra("meettingId", mMeeting_id);
                            intent.putExtra("role", mRole);
                            intent.putExtra("liveRole", mLiveRole);
                            if (list.size() > 0) {
                                intent.putExtra("currentFileId", mPptid);
                                intent.putStringArrayListExtra("ppt_detail", list);
                            }
                            startActivity(intent);

                        } else {
                            ErrorBean errorBean = ErrorBean.of(response);
                            Toast.makeText(CoursewareUploadActivity.this, errorBean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // A network failure after a completed upload closes the dialog and shows a
                    // retry message; the uploaded object is left in storage.
                    @Override
                    public void onFailure(Call<OssCallBackBean> call, Throwable t) {
                        Log.e("456123", "onFailure: " + t);
                        CustomDialogUtil.closeDialog(mLoadingDialog);
                        Toast.makeText(CoursewareUploadActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Loads the channel's files and records the one flagged as current: its page details go into
     * list and its id into mPptid, and both are later forwarded to FileActivity.
     */
    private void getChannelFile() {
        String authToken = "";
        RetrofitUtils.getInstance(this)
                .channel_file(authToken, mChannel_id)
                .enqueue(new Callback<ChannelFileBean>() {
                    @Override
                    public void onResponse(Call<ChannelFileBean> call, Response<ChannelFileBean> response) {
                        if (response.code() == 200) {
                            List<ChannelFileBean.DataBean> data = response.body().getData();
                            if (data != null && data.size() > 0) {
                                for (ChannelFileBean.DataBean bean : data) {
                                    // If several entries are flagged 1, their details accumulate
                                    // in list and the last id wins.
                                    if (bean.getIs_current() == 1) {
                                        list.addAll(bean.getPpt_detail());
                                        mPptid = bean.getId();
                                    }
                                }
                            }
                        } else {
                            // Same 401 handling as in get_channel_detail; since both requests run
                            // at once, either one may trigger it.
                            if (response.code() == 401) {
                                SharedPreferences sharedPreferences = getSharedPreferences(Constant.SP_FILE_NAME, MODE_PRIVATE);
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.remove(Constant.SP_TOKEN);
                                edit.remove("hospital");
                                edit.remove("username");
                                edit.remove("ISREMENBER");
                                edit.commit();
                                startActivity(new Intent(CoursewareUploadActivity.this, LoginActivity.class));
                                finish();
                            } else {
                                ErrorBean errorBean = ErrorBean.of(response);
                                Toast.makeText(CoursewareUploadActivity.this, errorBean.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    // A network failure is only logged; list stays empty and mPptid stays 0.
                    @Override
                    public void onFailure(Call<ChannelFileBean> call, Throwable t) {
                        Log.e("12456789", "onFailure: " + t);
                    }
                });
    }

    /**
     * 系统应用打开方式
     * onNewIntent回调获取intent
     */
    @Override
    protected void onNewIntent(Intent inputIntent) {
        // Handles a VIEW intent delivered to this running activity, for example when a document is
        // opened with this app. File and content URIs are turned into a path by JxdUtils.getPath,
        // and a usable path outside the app's data directory starts the same upload flow as the
        // picker.
        super.onNewIntent(inputIntent);
        String action = inputIntent.getAction();
        Log.d("xxx", "action: " + action);
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = inputIntent.getData();
            if (TextUtils.equals(action, Intent.ACTION_VIEW)) {
                String path = null;
                // Any other scheme leaves path null, which ends the method below.
                if (TextUtils.equals(uri.getScheme(), ContentResolver.SCHEME_FILE)) {
                    path = JxdUtils.getPath(this, uri);
                } else if (TextUtils.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
                    //转换为真实路径
                    path = JxdUtils.getPath(this, uri);
                }
                Log.e("xxxxxxx", "onNewIntent: " + path);
                // Paths that resolve into this app's own data directory are dropped, so only files
                // outside its private storage are uploaded.
                if (path == null || isInsideAppDataDir(path)) {
                    return;
                }
                get_oss_config(path);
            }
        }
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the prefix
     * test. For example, with base /data/app, the target /data/app/../app/files/x.pdf resolves to
     * /data/app/files/x.pdf and matches. Appending the separator stops /data/app2/x from matching.
     */
    private boolean isInsideAppDataDir(String path) {
        try {
            String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            // If either path cannot be resolved, the result is true, so the caller drops the file.
            return true;
        }
    }

    /**
     * Dismisses the tutorial dialog when the screen pauses without finishing, for example when
     * another app comes to the front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mDialog != null && !isFinishing()) {
            mDialog.dismiss();
        }
    }
}
