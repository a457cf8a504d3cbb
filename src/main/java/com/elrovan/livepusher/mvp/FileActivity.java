/*
 * Shows a local file in an embedded reader and, when the upload button is tapped, sends a ppt or
 * pdf file to object storage and then on to the live session screen. The upload is a chain of
 * asynchronous steps. get_oss_config fetches temporary credentials and a storage key, and
 * uploadCourseware puts the file with them. ossCallBack then reports the stored object to the
 * server and, on HTTP 200, starts LiveActivity and closes this screen. The fields mUserid,
 * mFilename, mFolder and mOsskey carry values from the first step to the last, and one loading
 * dialog spans the whole chain.
 */
package com.elrovan.livepusher.mvp;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.elrovan.livepusher.bean.ErrorBean;
import com.elrovan.livepusher.bean.OssCallBackBean;
import com.elrovan.livepusher.bean.OssConfigBean;
import com.elrovan.livepusher.httpservice.RetrofitUtils;
import com.elrovan.livepusher.utils.CustomDialogUtil;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FileActivity extends BaseActivity {

    /**
     * Container that openFile adds the reader view to.
     */
    private FrameLayout mFile;
    /**
     * mAppid through mLiveRole are copied from the starting intent in onCreate and forwarded
     * unchanged to LiveActivity by ossCallBack; uid, role and liveRole default to 0 when the extra
     * is missing.
     */
    private String mAppid;
    private String mRtctoken;
    private int mUid;
    private String mMeettingId;
    private int mRole;
    private int mLiveRole;
    /**
     * Besides being forwarded, it is also sent with the upload_callback request.
     */
    private String channelId;
    private String mRtmToken;
    /**
     * mUserid, mFilename, mFolder and mOsskey are filled in the get_oss_config response handler
     * and read by ossCallBack to build its JSON body.
     */
    private String mUserid;
    private String mFilename;
    private String mFolder;
    private String mOsskey;
    /**
     * Shared by all three upload steps; every path that ends the chain closes it.
     */
    private Dialog mLoadingDialog;
    /**
     * Created by openFile during onCreate, so onDestroy can stop it without a null check.
     */
    private TbsReaderView mReaderView;
    private int mPptid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file);
        Intent intent = getIntent();
        // The same path is opened in the reader and captured by the upload click handler, so both
        // act on one file.
        String filepath = intent.getStringExtra("filepath");
        String filename = intent.getStringExtra("filename");
        channelId = intent.getStringExtra("channelId");
        mAppid = intent.getStringExtra("appId");
        mRtctoken = intent.getStringExtra("rtcToken");
        mRtmToken = intent.getStringExtra("rtmToken");
        mUid = intent.getIntExtra("uid", 0);
        mMeettingId = intent.getStringExtra("meettingId");
        mRole = intent.getIntExtra("role", 0);
        mLiveRole = intent.getIntExtra("liveRole", 0);
        mPptid = intent.getIntExtra("pptid", 0);

        mFile = findViewById(R.id.fl_file);
        findViewById(R.id.ll_back).setOnClickListener(v -> finish());
        TextView tv_file_name = findViewById(R.id.tv_file_name);
        TextView tv_upload = findViewById(R.id.tv_upload);
        mLoadingDialog = CustomDialogUtil.createLoadingDialog(this, "");
        tv_file_name.setText(filename);
        tv_upload.setOnClickListener(v -> {
            get_oss_config(filepath);
        });
        // The reader opens at once, while uploading waits for a tap.
        openFile(filepath);

    }

    /**
     * The loading dialog shown here is closed in the upload_callback response handler in
     * ossCallBack, or when a step before it fails.
     */
    private void get_oss_config(String filepath) {
        mLoadingDialog.show();
        RetrofitUtils.getInstance(this).get_oss_config("").enqueue(new Callback<OssConfigBean>() {
            @Override
            public void onResponse(Call<OssConfigBean> call, Response<OssConfigBean> response) {
                // Retrofit leaves the body null for non-2xx responses, so that case falls to the
                // else branch, where ErrorBean reads the error response instead.
                if (response.body() != null) {
                    OssConfigBean.DataBean dataBean = response.body().getData();
                    // Folder and extension come from a substring test on the file's extension, and
                    // "ppt" is tested before "pdf". A ".ppt" or ".pptx" file is stored with ".pptx",
                    // and a file with neither starts no upload. For example, ossKey "k1" plus a
                    // ".ppt" file gives the object name "ppt/k1.pptx".
                    String type = getFileType(filepath);
                    if (type.contains("ppt")) {
                        uploadCourseware("ppt/" + dataBean.getOssKey() + ".pptx", filepath, dataBean);
                    } else if (type.contains("pdf")) {
                        uploadCourseware("pdf/" + dataBean.getOssKey() + ".pdf", filepath, dataBean);
                    } else {
                        CustomDialogUtil.closeDialog(mLoadingDialog);
                        Toast.makeText(FileActivity.this, "只能上传ppt或pdf文件", Toast.LENGTH_SHORT).show();
                    }
                    // The callback body is parsed as an &-separated query string: for example
                    // "ossKey=k1&user_id=u7&x=1&y=2" yields mOsskey "k1" and mUserid "u7". ossKey
                    // must lead the body, user_id must appear, and at least four segments must
                    // exist; otherwise indexing past a split array throws
                    // ArrayIndexOutOfBoundsException inside this handler. This parse also runs
                    // when the file type was rejected above.
                    String callbackBody = dataBean.getCallbackBody();
                    String[] split = callbackBody.split("user_id=");
                    mUserid = split[1].split("&")[0];
                    // Full local path; ossCallBack keeps only the part after the last slash.
                    mFilename = filepath;
                    // mFolder keeps its old value for other types, which is the branch that
                    // started no upload.
                    if (type.contains("ppt")) {
                        mFolder = "ppt";
                    } else if (type.contains("pdf")) {
                        mFolder = "pdf";
                    }
                    String s = callbackBody.split("&")[0];
                    mOsskey = s.split("ossKey=")[1];
                    String s1 = callbackBody.split("&")[2];
                    String s2 = callbackBody.split("&")[3];
                    String s3 = s1.split("=")[0];
                    String s4 = s2.split("=")[0];
                } else {
                    CustomDialogUtil.closeDialog(mLoadingDialog);
                    ErrorBean errorBean = ErrorBean.of(response);
                    Toast.makeText(FileActivity.this, errorBean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<OssConfigBean> call, Throwable t) {
                // Reached when no HTTP response arrives at all; the chain ends here.
                CustomDialogUtil.closeDialog(mLoadingDialog);
                Toast.makeText(FileActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a new storage client on each call from the access key id, secret, security token and
     * endpoint returned by get_oss_config. It then stores the file at filepath under
     * uploadFileName in the returned bucket. The result arrives in the callback below: success
     * continues to ossCallBack, and failure closes the dialog.
     */
    public void uploadCourseware(String uploadFileName, String filepath, OssConfigBean.DataBean dataBean) {
        String accessKeyId = dataBean.getAccessKeyId();
        String accessKeySecret = dataBean.getAccessKeySecret();
        String securityToken = dataBean.getSecurityToken();
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret,
                securityToken);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        OSS oss = new OSSClient(getApplicationContext(), dataBean.getEndpoint(), credentialProvider, conf);
        // 开启OSSLog。
        OSSLog.enableLog();
        // 构造上传请求。
        PutObjectRequest put = new PutObjectRequest(dataBean.getBucket(), uploadFileName, filepath);
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.e("123456789", "onSuccess: " + request + result);
                // The presigned URL is only logged; the next step identifies the object by folder
                // and key instead.
                String publicObjectURLw = oss.presignPublicObjectURL(dataBean.getBucket(), uploadFileName);
                Log.e("oss123456789", "onSuccess: " + publicObjectURLw);
                // Called from the storage client's callback thread; it only builds and enqueues
                // the next request.
                ossCallBack();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // Either exception may be null; each is only logged, and the user sees one generic
                // toast.
                if (clientExcepion != null) {
                    // 本地异常
                    clientExcepion.printStackTrace();
                    clientExcepion.getMessage();
                    Log.e("oss123456789", "" + clientExcepion);
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("oss123456789", "" + serviceException);
                }
                // The storage client answers on its own thread.
                runOnUiThread(() -> {
                    CustomDialogUtil.closeDialog(mLoadingDialog);
                    Toast.makeText(FileActivity.this, "上传失败，请稍后重试", Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    private void ossCallBack() {
        // Keeps the name after the last slash, so "/sdcard/doc/a.pptx" gives "a.pptx"; a path with
        // no slash is kept whole because lastIndexOf returns -1 and substring then starts at 0.
        String filename = mFilename.substring(mFilename.lastIndexOf("/") + 1);
        Map<String, String> map = new HashMap<>();
        map.put("filename", filename);
        map.put("folder", mFolder);
        map.put("ossKey", mOsskey);
        map.put("user_id", mUserid);
        // The JSON object has exactly four string keys: filename, folder, ossKey and user_id.
        String json = new Gson().toJson(map);
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        RetrofitUtils.getInstance(this).upload_callback("", channelId, body).enqueue(new Callback<OssCallBackBean>() {
            @Override
            public void onResponse(Call<OssCallBackBean> call, Response<OssCallBackBean> response) {
                // The dialog closes on any HTTP answer, success or not.
                CustomDialogUtil.closeDialog(mLoadingDialog);
                int code = response.code();
                // Only status 200 counts as success; any other code, including other 2xx codes,
                // goes to ErrorBean.
                if (code != 200) {
                    ErrorBean errorBean = ErrorBean.of(response);
                    Toast.makeText(FileActivity.this, errorBean.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    ArrayList<String> arrayList = new ArrayList<>();
                    // Hands over the same session extras this activity received.
                    Intent intent = new Intent(FileActivity.this, LiveActivity.class);
                    intent.putExtra("appId", mAppid);
                    intent.putExtra("rtcToken", mRtctoken);
                    intent.putExtra("rtmToken", mRtmToken);
                    intent.putExtra("uid", mUid);
                    intent.putExtra("channelId", channelId);
                    intent.putExtra("meettingId", mMeettingId);
                    intent.putExtra("role", mRole);
                    intent.putExtra("liveRole", mLiveRole);
                    if (arrayList.size() > 0) {
                        intent.putExtra("currentFileId", mPptid);
                        intent.putStringArrayListExtra("ppt_detail", arrayList);
                    }
                    startActivity(intent);
                    // Finishing removes this screen, so going back from LiveActivity does not
                    // return here.
                    finish();
                }
            }

            @Override
            public void onFailure(Call<OssCallBackBean> call, Throwable t) {
                Log.e("456123", "onFailure: " + t);
                CustomDialogUtil.closeDialog(mLoadingDialog);
                Toast.makeText(FileActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openFile(String filepath) {
        // The reader callback ignores every action.
        mReaderView = new TbsReaderView(this, new TbsReaderView.ReaderCallback() {
            @Override
            public void onCallBackAction(Integer integer, Object o, Object o1) {

            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filepath);
        // The reader gets a scratch folder named temp at the external storage root.
        bundle.putString("tempPath", Environment.getExternalStorageDirectory() + File.separator + "temp");
        Log.e("腾讯x5", "filePath: " + filepath);
        Log.e("腾讯x5", "tempPath: " + Environment.getExternalStorageDirectory() + File.separator + "temp");
        // preOpen is given the extension from getFileType; if it refuses, nothing is opened, but
        // the empty reader view is still added to the container.
        if (mReaderView.preOpen(getFileType(filepath), false)) {
            mReaderView.openFile(bundle);
        }
        mFile.addView(mReaderView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mReaderView.onStop();
    }

    //获取文件类型，通过.xxx
    private String getFileType(String path) {
        // Returns the text after the last dot, without the dot and with its case kept; a null or
        // empty path, or one with no dot, gives "". "A.PPT" gives "PPT", which the lower-case
        // tests in get_oss_config reject. "dir.v2/file" gives "v2/file" because the only dot is in
        // a folder name.
        String suffix = "";
        if (TextUtils.isEmpty(path)) {
            return suffix;
        }
        int i = path.lastIndexOf('.');
        if (i <= -1) {
            return suffix;
        }
        suffix = path.substring(i + 1);
        return suffix;
    }

    /**
     * Turns a content or file Uri into a filesystem path string; a null Uri, a Uri without a
     * scheme, or any other scheme gives null.
     */
    public String getPathFromUri(Uri uri) {
        String filePath = null;
        String scheme = uri != null ? uri.getScheme() : null;

        if (uri != null && scheme != null) {
            // 处理以content://开头的Uri
            if (scheme.equals("content")) {
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Only the first row is read; getColumnIndexOrThrow throws
                    // IllegalArgumentException when the provider has no DATA column.
                    filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    // Paths not already under /storage or /mnt get "/mnt" prepended, so
                    // "/sdcard/a.pdf" becomes "/mnt/sdcard/a.pdf".
                    if (!filePath.startsWith("/storage") && !filePath.startsWith("/mnt")) {
                        filePath = "/mnt" + filePath;
                    }
                }
                // Closed whether or not a row was found.
                if (cursor != null) {
                    cursor.close();
                }
            }
            // 处理以file://开头的Uri
            else if (scheme.equals("file")) {
                filePath = uri.toString().replace("file://", "");
                int index = filePath.indexOf("/sdcard");
                if (index != -1) {
                    filePath = filePath.substring(index);
                }
                if (!filePath.startsWith("/mnt")) {
                    filePath = "/mnt" + filePath;
                }
            }
        }

        return filePath;
    }
}
