/*
 * Collects a feedback category, text, contact details and pictures, uploads each picture as soon
 * as it is picked, then posts the feedback with the URLs the uploads returned. Picking runs
 * through a storage permission request, a bottom dialog offering album or camera, and
 * onActivityResult, which starts one upload per new picture. mUploading counts uploads still
 * unanswered and feedback_attach gathers the URLs of those that succeeded. The commit button waits
 * five seconds, then sends at once if nothing is pending, or sets mCommitDue so the upload that
 * answers last sends instead. A 401 on submit clears the saved login and opens LoginActivity.
 */
package com.elrovan.livepusher.mvp;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.Permission;
import com.luck.picture.lib.permissions.RxPermissions;
import com.elrovan.livepusher.R;
import com.elrovan.livepusher.base.BaseActivity;
import com.elrovan.livepusher.bean.ErrorBean;
import com.elrovan.livepusher.bean.FeedbacksCreateBean;
import com.elrovan.livepusher.bean.ProjectBean;
import com.elrovan.livepusher.bean.UploadPicBean;
import com.elrovan.livepusher.constants.Constant;
import com.elrovan.livepusher.httpservice.RetrofitUtils;
import com.elrovan.livepusher.utils.CustomDialogUtil;
import com.elrovan.livepusher.utils.FullyGridLayoutManager;
import com.elrovan.livepusher.utils.GridImageAdapter;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity itself is the click listener for the five category tabs; every other button uses a
 * lambda or its own listener.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener{

    private RecyclerView mRvSelectPic;
    private TextView mTv1;
    private TextView mTv2;
    private TextView mTv3;
    private TextView mTv4;
    private TextView mTv5;
    private GridImageAdapter gridImageadapter;
    /**
     * Holds every picture picked so far, across all rounds; the grid adapter displays this list.
     */
    private List<LocalMedia> selectList = new ArrayList<>();

    private EditText mEtContent;
    private EditText mEtContact;
    /**
     * Full URLs (Constant.picurl plus the returned filepath) of uploads that succeeded, in the
     * order their answers arrived; a failed upload adds nothing, so feedback can be sent with
     * fewer attachments than the grid shows.
     */
    List<String> feedback_attach = new ArrayList<>();
    /**
     * Uploads not answered yet, and whether the wait after the commit tap ran out while there were some:
     * then the last answer sends the feedback.
     */
    private int mUploading;
    private boolean mCommitDue;
    /**
     * onClick sets it to a value from 1 to 5 according to the tapped tab; it is sent as
     * feedback_category_id.
     */
    private int feedback_category_id = 1;//反馈的类型 默认1
    /**
     * Shown when a valid commit is tapped and closed only by the callbacks in feedbacks_create.
     */
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        findViewById(R.id.ll_back).setOnClickListener(view -> finish());

        mRvSelectPic = findViewById(R.id.rv_select_pic);
        mTv1 = findViewById(R.id.tv_feedback1);
        mTv2 = findViewById(R.id.tv_feedback2);
        mTv3 = findViewById(R.id.tv_feedback3);
        mTv4 = findViewById(R.id.tv_feedback4);
        mTv5 = findViewById(R.id.tv_feedback5);
        mEtContent = findViewById(R.id.et_feed_content);
        mEtContact = findViewById(R.id.et_contact_type);

        mTv1.setOnClickListener(this);
        mTv2.setOnClickListener(this);
        mTv3.setOnClickListener(this);
        mTv4.setOnClickListener(this);
        mTv5.setOnClickListener(this);
       // Created once with empty text and reused for every commit.
       mLoadingDialog = CustomDialogUtil.createLoadingDialog(FeedbackActivity.this,"");

       getCategory();
       // Sets up the picture grid before any picture can be picked.
       selectPic();

       findViewById(R.id.tv_commit_feedback).setOnClickListener(view -> {
           String content = mEtContent.getText().toString();
           String contacts = mEtContact.getText().toString();

           // Only empty content blocks the commit; the content is not trimmed, so text of spaces
           // passes, and the contact field may be left empty.
           if (TextUtils.isEmpty(content)) {
               Toast.makeText(FeedbackActivity.this,"请输入反馈内容！",Toast.LENGTH_SHORT).show();
           } else {
               mLoadingDialog.show();
               // 等待图片上传完成后再提交
               new Handler().postDelayed(new Runnable(){
                   public void run() {
                       if (mUploading == 0) {
                           feedbacks_create( feedback_attach);
                       } else {
                           mCommitDue = true;
                       }
                   }
               }, 5000);
           }
       });
    }


    /**
     * 获取类别
     */
    private void getCategory() {
        RetrofitUtils.getInstance(this).category("").enqueue(new Callback<ProjectBean>() {
            @Override
            public void onResponse(Call<ProjectBean> call, Response<ProjectBean> response) {

            }

            @Override
            public void onFailure(Call<ProjectBean> call, Throwable t) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each case records the category, gives the tapped tab shape_r_2_blue and the first
            // color, and resets the other four to shape_r_2 and the second color, so exactly one
            // tab looks selected.
            case R.id.tv_feedback1:
                feedback_category_id = 1;
                mTv1.setBackgroundResource(R.drawable.shape_r_2_blue);
                mTv2.setBackgroundResource(R.drawable.shape_r_2);
                mTv3.setBackgroundResource(R.drawable.shape_r_2);
                mTv4.setBackgroundResource(R.drawable.shape_r_2);
                mTv5.setBackgroundResource(R.drawable.shape_r_2);
                mTv1.setTextColor(Color.parseColor("#00B285"));
                mTv2.setTextColor(Color.parseColor("#4B4B4E"));
                mTv3.setTextColor(Color.parseColor("#4B4B4E"));
                mTv4.setTextColor(Color.parseColor("#4B4B4E"));
                mTv5.setTextColor(Color.parseColor("#4B4B4E"));
                break;
            case R.id.tv_feedback2:
                feedback_category_id = 2;
                mTv2.setBackgroundResource(R.drawable.shape_r_2_blue);
                mTv3.setBackgroundResource(R.drawable.shape_r_2);
                mTv1.setBackgroundResource(R.drawable.shape_r_2);
                mTv4.setBackgroundResource(R.drawable.shape_r_2);
                mTv5.setBackgroundResource(R.drawable.shape_r_2);
                mTv1.setTextColor(Color.parseColor("#4B4B4E"));
                mTv2.setTextColor(Color.parseColor("#00B285"));
                mTv3.setTextColor(Color.parseColor("#4B4B4E"));
                mTv4.setTextColor(Color.parseColor("#4B4B4E"));
                mTv5.setTextColor(Color.parseColor("#4B4B4E"));
                break;
            case R.id.tv_feedback3:
                feedback_category_id = 3;
                mTv3.setBackgroundResource(R.drawable.shape_r_2_blue);
                mTv2.setBackgroundResource(R.drawable.shape_r_2);
                mTv1.setBackgroundResource(R.drawable.shape_r_2);
                mTv4.setBackgroundResource(R.drawable.shape_r_2);
                mTv5.setBackgroundResource(R.drawable.shape_r_2);
                mTv1.setTextColor(Color.parseColor("#4B4B4E"));
                mTv2.setTextColor(Color.parseColor("#4B4B4E"));
                mTv3.setTextColor(Color.parseColor("#00B285"));
                mTv4.setTextColor(Color.parseColor("#4B4B4E"));
                mTv5.setTextColor(Color.parseColor("#4B4B4E"));
                break;
            case R.id.tv_feedback4:
                feedback_category_id = 4;
                mTv4.setBackgroundResource(R.drawable.shape_r_2_blue);
                mTv1.setBackgroundResource(R.drawable.shape_r_2);
                mTv2.setBackgroundResource(R.drawable.shape_r_2);
                mTv3.setBackgroundResource(R.drawable.shape_r_2);
                mTv5.setBackgroundResource(R.drawable.shape_r_2);
                mTv1.setTextColor(Color.parseColor("#4B4B4E"));
                mTv2.setTextColor(Color.parseColor("#4B4B4E"));
                mTv3.setTextColor(Color.parseColor("#4B4B4E"));
                mTv4.setTextColor(Color.parseColor("#00B285"));
                mTv5.setTextColor(Color.parseColor("#4B4B4E"));
                break;
            case R.id.tv_feedback5:
                feedback_category_id = 5;
                mTv5.setBackgroundResource(R.drawable.shape_r_2_blue);
                mTv1.setBackgroundResource(R.drawable.shape_r_2);
                mTv2.setBackgroundResource(R.drawable.shape_r_2);
                mTv3.setBackgroundResource(R.drawable.shape_r_2);
                mTv4.setBackgroundResource(R.drawable.shape_r_2);
                mTv1.setTextColor(Color.parseColor("#4B4B4E"));
                mTv2.setTextColor(Color.parseColor("#4B4B4E"));
                mTv3.setTextColor(Color.parseColor("#4B4B4E"));
                mTv4.setTextColor(Color.parseColor("#4B4B4E"));
                mTv5.setTextColor(Color.parseColor("#00B285"));
                break;
        }
    }


    /**
     * 选择图片
     */
    private void selectPic() {
        // Four columns, laid out vertically and not reversed.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(FeedbackActivity.this
                , 4
                , GridLayoutManager.VERTICAL
                , false);
        mRvSelectPic.setLayoutManager(manager);
        // The adapter receives the add-picture listener defined below, which starts the permission
        // and picker flow.
        gridImageadapter = new GridImageAdapter(FeedbackActivity.this,onAddPicClickListener);
        gridImageadapter.setList(selectList);
        // Caps the grid at five pictures; the album picker below limits each round separately.
        gridImageadapter.setSelectMax(5);
        mRvSelectPic.setAdapter(gridImageadapter);
    }

    private GridImageAdapter.onAddPicClickListener onAddPicClickListener =  new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // requestEach emits one Permission per requested permission, which here means a single
            // result for storage write access.
            RxPermissions rxPermissions = new RxPermissions(FeedbackActivity.this);
            rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Permission>() {
                @Override
                public void accept(Permission permission) {
                    if (permission.granted) {
                        // The picker dialog opens only after the permission is granted; a denial
                        // shows a toast and picks nothing.
                        showPop();
                    } else {
                        Toast.makeText(FeedbackActivity.this, "拒绝", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };

    /**
     * //弹窗
     */
    private void showPop() {
        // Bottom dialog built from layout_bottom_dialog; tapping outside it dismisses it.
        final Dialog dialog = CustomDialogUtil.AlbumDialog(this, R.layout.layout_bottom_dialog);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        TextView tv_album = dialog.findViewById(R.id.tv_album);
        TextView tv_camera = dialog.findViewById(R.id.tv_camera);
        TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);

        // One listener serves all three buttons; after the switch it always cancels the dialog, so
        // the dialog closes whichever option is chosen.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_album:
                        // Album mode allows 1 to 4 images per round, shown three per row, and
                        // returns under CHOOSE_REQUEST.
                        PictureSelector.create(FeedbackActivity.this)
                                .openGallery(PictureMimeType.ofImage()).
                                maxSelectNum(4)
                                .minSelectNum(1)
                                .imageSpanCount(3)
                                .selectionMode(PictureConfig.MULTIPLE)
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                        break;
                    case R.id.tv_camera:
                        // The camera takes a single photo and uses the same CHOOSE_REQUEST code,
                        // so both sources land in the same branch of onActivityResult.
                        PictureSelector.create(FeedbackActivity.this)
                                .openCamera(PictureMimeType.ofImage())
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                        break;
                    case R.id.tv_cancel:
                        dialog.cancel();
                        break;
                }
                dialog.cancel();
            }
        };

        tv_album.setOnClickListener(listener);
        tv_camera.setOnClickListener(listener);
        tv_cancel.setOnClickListener(listener);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the album and the camera results arrive under this code; the new round is appended
        // to selectList so the grid shows the pictures from every round.
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
            selectList.addAll(list);
            gridImageadapter.setList(selectList);
            gridImageadapter.notifyDataSetChanged();
            // Only this round's pictures are uploaded; earlier rounds' are attached already.
            for (LocalMedia media : list) {
                uploadPiclist(media.getPath());
            }
        }
    }

    /**
     * Sends one picture as a multipart "image" part under the file's own name with type image/jpg,
     * and records the returned URL in feedback_attach.
     */
    private void uploadPiclist(String path) {
        File file = new File(path);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpg"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), requestFile);

        // Incremented before enqueueing, so the delayed commit check cannot see zero while this
        // call is still in flight.
        mUploading++;
        RetrofitUtils.getInstance(this).uploadpic("", body).enqueue(new Callback<UploadPicBean>() {
            @Override
            public void onResponse(Call<UploadPicBean> call, Response<UploadPicBean> response) {
                Log.e("图片上传", "onResponse: " + response.body());
                // A non-200 answer shows the server's message and attaches nothing, but still
                // counts as answered below.
                if (response.code() != 200) {
                    Toast.makeText(FeedbackActivity.this, ErrorBean.of(response).getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    String filepath = response.body().getData().getFilepath();
                    // The server returns a relative path, and Constant.picurl is prefixed to make
                    // the stored URL.
                    feedback_attach.add(Constant.picurl + filepath);
                }
                // Both callbacks call uploaded() once, so every increment of mUploading is matched
                // by one decrement, whether the upload succeeds or fails.
                uploaded();
            }

            @Override
            public void onFailure(Call<UploadPicBean> call, Throwable t) {
                Toast.makeText(FeedbackActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                // A network failure also counts as an answer, so a commit that is waiting is not
                // held up by it.
                uploaded();
            }
        });

    }


    /** Counts an answered upload, and sends the feedback when it was the last one a due commit waited for. */
    private void uploaded() {
        // Decrements first, then compares. Example: with mUploading at 1 and mCommitDue true, this
        // answer brings it to 0 and sends; the flag is cleared before sending, so a later batch of
        // uploads that reaches zero does not send the feedback again.
        if (--mUploading == 0 && mCommitDue) {
            mCommitDue = false;
            feedbacks_create(feedback_attach);
        }
    }

    /**
     *
     * @param feedback_attach 图片列表
     */
    final void feedbacks_create(List<String> feedback_attach) {
        // The JSON body carries the category id, an empty summary, the untrimmed content and
        // contact text, and the URL list, which Gson writes as a JSON array.
        Map<String, Object> map = new HashMap<>();
        map.put("feedback_category_id",feedback_category_id);
        map.put("summary","");
        map.put("content",mEtContent.getText().toString());
        map.put("contact_way",mEtContact.getText().toString());
        map.put("feedback_attach",feedback_attach);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        RetrofitUtils.getInstance(this).feedbacks_create("", body).enqueue(new Callback<FeedbacksCreateBean>() {
            @Override
            public void onResponse(Call<FeedbacksCreateBean> call, Response<FeedbacksCreateBean> response) {
                // The dialog closes first in both callbacks, so it never stays open after an
                // answer.
                CustomDialogUtil.closeDialog(mLoadingDialog);
                FeedbacksCreateBean bean = response.body();

                // Success needs a non-null body whose message is "ok"; the null check comes first
                // because error responses leave body() null.
                if (bean != null && "ok".equals(bean.getMessage())) {
                    startActivity(new Intent(FeedbackActivity.this,FeedbackResultsActivity.class));
                    finish();
                } else if (response.code() == 401) {
                    SharedPreferences sharedPreferences = getSharedPreferences(Constant.SP_FILE_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.remove(Constant.SP_TOKEN);
                    editor.remove("hospital");
                    editor.remove("username");
                    editor.remove("ISREMENBER");
                    editor.commit();
                    startActivity(new Intent(FeedbackActivity.this, LoginActivity.class));
                    finish();
                } else {
                    // Any other outcome, including a non-"ok" message with status 200, shows a
                    // generic error toast and keeps the screen and its input.
                    Toast.makeText(FeedbackActivity.this, "系统问题！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<FeedbacksCreateBean> call, Throwable t) {
                CustomDialogUtil.closeDialog(mLoadingDialog);
                // The screen stays open with its input and attachments, so tapping commit again
                // reuses the URLs already uploaded.
                Toast.makeText(FeedbackActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
