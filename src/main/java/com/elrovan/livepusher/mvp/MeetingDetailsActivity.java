/*
 * Shows one meeting's details and builds a shareable poster image for it. onCreate starts two
 * independent requests keyed by the intent's meeting id. The detail response fills the text views
 * and the lecturer list. The share response stores name, times, image URLs, theme colour and
 * lecturers in fields, then renders an off-screen poster into mBt once both of its images have
 * loaded. showShareDialog reads those shared fields and mBt for the WeChat share, copy and save
 * actions, so it works fully only after the share response and both image loads have finished.
 */
package com.elrovan.livepusher.mvp;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elrovan.livepusher.R;
import com.elrovan.livepusher.base.BaseActivity;
import com.elrovan.livepusher.bean.ErrorBean;
import com.elrovan.livepusher.bean.MeetingDetailBean;
import com.elrovan.livepusher.bean.MeetingShareBean;
import com.elrovan.livepusher.constants.Constant;
import com.elrovan.livepusher.httpservice.RetrofitUtils;
import com.elrovan.livepusher.utils.CustomDialogUtil;
import com.elrovan.livepusher.utils.ImageUtil;
import com.elrovan.livepusher.utils.ScreenUtil;
import com.elrovan.livepusher.utils.ShareUtils;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import org.jetbrains.annotations.NotNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fields written by the network callbacks are read later by click handlers; all of it runs on the
 * main thread, since Retrofit on Android and Glide targets deliver there.
 */
public class MeetingDetailsActivity extends BaseActivity {
    private TextView mTvSn, mTvAddress, mTvType, mTvTheme, mTvTime;
    private RecyclerView mRvMessage;
    /**
     * Lecturers from the share response; stays null until that response arrives and is handed
     * straight to initDoctor's adapters.
     */
    private List<MeetingShareBean.DataBean.MeetingDocentBean> mMeetingDocent;
    private CommonAdapter mAdapter;
    private IWXAPI mWxapi;
    /**
     * Both views belong to the off-screen poster inflated in initShareInfo, not to this activity's
     * layout.
     */
    ImageView mIv_qrcode, mIv_kv_image;
    /**
     * Holds the mini-program code URL when the share response has one, otherwise the plain QR code
     * URL.
     */
    String mQr_code_url;
    private String mKv_image;
    /**
     * Backing list of mAdapter, filled by the detail response; showShareDialog also reads it to
     * build the copy text.
     */
    List<MeetingDetailBean.DataBean.DocentsBean> list = new ArrayList<>();
    private Dialog mLoadingDialog;
    /**
     * mStart_time stays null until the share response arrives, and the thumbnail handler uses that
     * to tell whether share data exists yet.
     */
    private String mMeeting_id, mEnd_time, mStart_time, mName, mTheme_color;
    private RelativeLayout mRvTitle;
    /**
     * Container inside the off-screen poster; the save action captures it.
     */
    RelativeLayout mLlImage;
    /**
     * mBt is the rendered poster and stays null until both poster images have loaded.
     */
    private Bitmap mBt, mViewBitmap;
    /**
     * Measured size of the dialog thumbnail; it is only logged.
     */
    private int mPicwidth, mPicheight;
    /**
     * Created during field initialisation on the main thread, so the delayed save runs on the main
     * thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_details);
        //1.初始化IWXAPI
        mWxapi = WXAPIFactory.createWXAPI(this, Constant.WXAPPID, true);
        //然后调用触发该初始化的activity的生命周期函数中（例如onCreate），调用以下方法。appId为应用的appId
        mWxapi.registerApp(Constant.WXAPPID);
        // Storage permissions are asked for up front. A denial only logs and shows a toast, and
        // the screen keeps loading.
        PermissionX.init(this)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NotNull List<String> grantedList, @NotNull List<String> deniedList) {
                        if (!allGranted) {
                            Log.e("123456", "onResult: "+deniedList.toString() );
                            Toast.makeText(MeetingDetailsActivity.this, "These permissions are denied: " + deniedList, Toast.LENGTH_LONG).show();
                        }
                    }
                });
        // Both requests below use this id.
        mMeeting_id = getIntent().getStringExtra("meeting_id");
        LinearLayout ll_back = findViewById(R.id.ll_back);
        LinearLayout iv_share = findViewById(R.id.iv_share);
        // Only the share request's callbacks close this dialog; the detail request never touches
        // it.
        mLoadingDialog = CustomDialogUtil.createLoadingDialog(MeetingDetailsActivity.this, "");
        mLoadingDialog.show();
        // enqueue returns at once and the callback runs later on the main thread, so the view
        // lookups below finish before any response is handled.
        getShareInfo();
        mTvSn = findViewById(R.id.tv_meeting_sn);
        mTvAddress = findViewById(R.id.tv_meeting_address);
        mTvType = findViewById(R.id.tv_meeting_type);
        mTvTheme = findViewById(R.id.tv_meeting_theme);
        mTvTime = findViewById(R.id.tv_meeting_time);
        mRvMessage = findViewById(R.id.rv_teach_message);
        // Must run before getMeetingDetail, whose callback calls mAdapter.notifyDataSetChanged.
        setMessage();
        getMeetingDetail();

        iv_share.setOnClickListener(view -> {
            showShareDialog();
        });
        ll_back.setOnClickListener(view -> {
            finish();
        });
    }

    /**
     * Opens the share sheet: a poster thumbnail, a WeChat friend share, a panel to copy text and
     * share to the timeline, and saving the poster to the gallery.
     */
    private void showShareDialog() {
        // The dialog is 4/5 of the screen width, e.g. 1080 px gives 864.
        Dialog shareDialog = CustomDialogUtil.showDialog(MeetingDetailsActivity.this, R.layout.item_share, ScreenUtil.getScreenWidth(MeetingDetailsActivity.this) * 4 / 5, ViewGroup.LayoutParams.MATCH_PARENT);
        shareDialog.show();
        ImageView iv_share_pic = shareDialog.findViewById(R.id.iv_share_pic);
        // The thumbnail shows mBt as it is when the dialog opens; a poster rendered later does not
        // update an open dialog.
        Glide.with(MeetingDetailsActivity.this).load(mBt).into(iv_share_pic);
        LinearLayout iv_close_share = shareDialog.findViewById(R.id.iv_close_share);
        iv_close_share.setOnClickListener(view -> shareDialog.dismiss());
        //获取图片的宽高
        iv_share_pic.post(() -> {
            mPicwidth = iv_share_pic.getMeasuredWidth();
            mPicheight = iv_share_pic.getMeasuredHeight();
            Log.e("分享图宽高", "showShareDialog: " + mPicwidth + "===" + mPicheight);
        });
        // Tapping the thumbnail opens a full-screen dialog that rebuilds the share layout from the
        // same fields, once the share response has set them.
        iv_share_pic.setOnClickListener(view -> {
            // A null start time means the share response has not arrived, so the fields below,
            // including mRvTitle, would still be unset.
            if (mStart_time == null) {
                return;
            }
            Dialog shareDetail = CustomDialogUtil.showDialog(MeetingDetailsActivity.this, R.layout.item_share_detail, ScreenUtil.getScreenWidth(MeetingDetailsActivity.this), ScreenUtil.getScreenHeight(MeetingDetailsActivity.this));
            shareDetail.show();
            shareDetail.setCancelable(true);
            ImageView kv_image = shareDetail.findViewById(R.id.iv_kv_image);
            TextView tv_name_share = shareDetail.findViewById(R.id.tv_name_share);
            TextView tv_time_share = shareDetail.findViewById(R.id.tv_time_share);
            ImageView iv_qrcode = shareDetail.findViewById(R.id.iv_qrcode);
            View view_bg = shareDetail.findViewById(R.id.view_bg);
            tv_name_share.setText(mName);
            View ll = shareDetail.findViewById(R.id.ll_share_image);
            // Returning true takes the whole gesture, so the ACTION_UP that closes the dialog is
            // delivered for any tap on the image area.
            ll.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            //按下
                            break;
                        case MotionEvent.ACTION_MOVE:
                            //移动
                            break;
                        case MotionEvent.ACTION_UP:
                            //抬起
                            shareDetail.dismiss();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            //取消
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // A time such as "yyyy-MM-dd HH:mm:ss" becomes "yyyy/MM/dd/  HH:mm:ss". Input with no
            // space, or with fewer than two dashes in the date, throws
            // ArrayIndexOutOfBoundsException.
            String startDate = mStart_time.split(" ")[0];
            String startTime = mStart_time.split(" ")[1];
            String endDate = mEnd_time.split(" ")[0];
            String endTime = mEnd_time.split(" ")[1];
            String startText = startDate.split("-")[0] + "/" + startDate.split("-")[1] + "/" + startDate.split("-")[2] + "/  " + startTime;
            String endText = endDate.split("-")[0] + "/" + endDate.split("-")[1] + "/" + endDate.split("-")[2] + "/  " + endTime;
            tv_time_share.setText(startText + "  " + endText);
            mRvTitle.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mTheme_color)) {
                // Color.parseColor throws IllegalArgumentException on a malformed colour; the
                // empty check only skips null or "".
                view_bg.setBackgroundColor(Color.parseColor(mTheme_color));
            }
            RecyclerView new_rv_doctor = shareDetail.findViewById(R.id.rv_doctor);
            // Fills the dialog's own lecturer list from mMeetingDocent, the share response's
            // lecturers.
            initDoctor(new_rv_doctor);
            // The same nested load as in initShareInfo, but the images go into the dialog's own
            // views; the share layout's loads still fill mIv_kv_image and mIv_qrcode.
            Glide.with(MeetingDetailsActivity.this).asBitmap().load(mKv_image).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @NonNull Transition<? super Bitmap> transition) {
                    kv_image.setImageBitmap(resource);
                    Glide.with(MeetingDetailsActivity.this).asBitmap().load(mQr_code_url).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @NonNull Transition<? super Bitmap> transition) {
                            iv_qrcode.setImageBitmap(resource);
                        }
                    });
                }
            });
        });
        // Option rows of the share sheet, whose handlers are set below.
        LinearLayout ll_share_wx = shareDialog.findViewById(R.id.ll_share_wx);
        LinearLayout ll_share_moments = shareDialog.findViewById(R.id.ll_share_moments);
        LinearLayout ll_save_image = shareDialog.findViewById(R.id.ll_save_image);
        TextView tv_copy_content = shareDialog.findViewById(R.id.tv_copy_content);
        TextView tv_meeting_content = shareDialog.findViewById(R.id.tv_meeting_content);
        RelativeLayout ll_share_content = shareDialog.findViewById(R.id.ll_share_content);
        LinearLayout ll_save_finsih = shareDialog.findViewById(R.id.ll_save_finsih);
        View iv_close_copy = shareDialog.findViewById(R.id.iv_close_copy);
        iv_close_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareDialog.dismiss();
            }
        });
        // Each new dialog starts on the share options, with the copy panel hidden.
        ll_share_content.setVisibility(View.VISIBLE);
        ll_save_finsih.setVisibility(View.GONE);
        // Sends the rendered poster through the WeChat API handle; the dialog closes whether or
        // not mBt has been rendered.
        ll_share_wx.setOnClickListener(view -> {
            ShareUtils.shareImage(MeetingDetailsActivity.this, mWxapi, mBt);
            shareDialog.dismiss();
        });
        // This tap only swaps the option panel for the copy panel; the timeline share itself
        // happens on the copy tap.
        ll_share_moments.setOnClickListener(view -> {
            ll_share_content.setVisibility(View.GONE);
            ll_save_finsih.setVisibility(View.VISIBLE);
        });
        // Built from the detail response's list, not mMeetingDocent. Each lecturer adds
        // 【hospital+name+gender】, so with no detail data the text is just "讲师".
        StringBuffer sb = new StringBuffer();
        sb.append("讲师");
        for (MeetingDetailBean.DataBean.DocentsBean docentsBean : list) {
            sb.append("【" + docentsBean.getHospital() + docentsBean.getName() + docentsBean.getGender() + "】");
        }
        tv_meeting_content.setText("参与【" + mName + "】," + sb + "将为大家带来精彩内容。\n我们【" + mStart_time + "】不见不散。");
        // Copies the same text shown in tv_meeting_content, then shares the poster to the timeline
        // and closes the dialog.
        tv_copy_content.setOnClickListener(view -> {
            //获取剪贴板管理器并写入文案
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText("参与【" + mName + "】," + sb + "将为大家带来精彩内容。\n我们【" + mStart_time + "】不见不散。");
            ShareUtils.shareImageTimeline(MeetingDetailsActivity.this, mWxapi, mBt);
            shareDialog.dismiss();
        });
        // The save captures the off-screen poster container mLlImage, not the dialog. The dialog
        // closes at once and the capture runs 1000 ms later.
        ll_save_image.setOnClickListener(view -> {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageUtil.saveImageToGallery(MeetingDetailsActivity.this, ImageUtil.loadBitmapFromView(mLlImage));
                }
            },1000);
            shareDialog.dismiss();
        });
    }

    /**
     * Draws the view at its current laid-out size into a new ARGB_8888 bitmap. Bitmap.createBitmap
     * throws IllegalArgumentException if either size is 0, so the view must be measured and laid
     * out first.
     */
    public Bitmap createViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Builds the poster from the share fields in a detached view. Because the root is null, the
     * XML root's layout params are not applied. Reads mStart_time and mEnd_time without a null
     * check, so it runs only after getShareInfo has set them.
     */
    private void initShareInfo() {
        View view = LayoutInflater.from(MeetingDetailsActivity.this).inflate(R.layout.item_share_big, null, false);
        mIv_kv_image = view.findViewById(R.id.iv_kv_image);
        TextView tv_name_share = view.findViewById(R.id.tv_name_share);
        TextView tv_time_share = view.findViewById(R.id.tv_time_share);
        mIv_qrcode = view.findViewById(R.id.iv_qrcode);
        mRvTitle = view.findViewById(R.id.rv_share_title);
        mLlImage = view.findViewById(R.id.ll_share_image);
        // The theme colour is applied to both the image container and the background view.
        if (!TextUtils.isEmpty(mTheme_color)) {
            mLlImage.setBackgroundColor(Color.parseColor(mTheme_color));
        }
        View view_bg = view.findViewById(R.id.view_bg);
        tv_name_share.setText(mName);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Same conversion as in the thumbnail handler: "yyyy-MM-dd HH:mm:ss" becomes "yyyy/MM/dd/
        // HH:mm:ss".
        String startDate = mStart_time.split(" ")[0];
        String startTime = mStart_time.split(" ")[1];
        String endDate = mEnd_time.split(" ")[0];
        String endTime = mEnd_time.split(" ")[1];
        String startText = startDate.split("-")[0] + "/" + startDate.split("-")[1] + "/" + startDate.split("-")[2] + "/  " + startTime;
        String endText = endDate.split("-")[0] + "/" + endDate.split("-")[1] + "/" + endDate.split("-")[2] + "/  " + endTime;
        tv_time_share.setText(startText + "  " + endText);
        mRvTitle.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(mTheme_color)) {
            view_bg.setBackgroundColor(Color.parseColor(mTheme_color));
        }
        RecyclerView new_rv_doctor = view.findViewById(R.id.rv_doctor);
        // The poster's lecturer rows come from mMeetingDocent.
        initDoctor(new_rv_doctor);
        // Glide.with rejects an activity that is already destroyed, and the share response may
        // arrive after the screen has closed.
        if (!isFinishing() && !isDestroyed()) {
            // The QR code load starts only after the key visual is ready, and rendering happens
            // only after both. That way mBt never lacks either image.
            Glide.with(MeetingDetailsActivity.this).asBitmap().load(mKv_image).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @NonNull Transition<? super Bitmap> transition) {
                    mIv_kv_image.setImageBitmap(resource);
                    Glide.with(MeetingDetailsActivity.this).asBitmap().load(mQr_code_url).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @NonNull Transition<? super Bitmap> transition) {
                            mIv_qrcode.setImageBitmap(resource);
                            // A detached view has no size. Measuring with UNSPECIFIED lets it take
                            // its full wanted size, and layout at (0,0) applies that size before
                            // it is drawn.
                            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            int cacheWidth = view.getMeasuredWidth();
                            int cacheHeight = view.getMeasuredHeight();
                            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                            // ARGB_8888 uses 4 bytes per pixel, so a 1000×2000 poster takes
                            // 8,000,000 bytes.
                            mBt = Bitmap.createBitmap(cacheWidth, cacheHeight, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(mBt);
                            view.draw(canvas);
                            //布局位于（0,0）位置，且视图大小不会改变，一直保持在（0,0）-（cacheWidth， cacheHeight）
                            mViewBitmap = createViewBitmap(view);
                        }
                    });
                }
            });
        }
    }

    /**
     * Loads the share data. Success stores the fields and starts the poster build; 401 sends the
     * user to login; other codes and failures show a toast.
     */
    private void getShareInfo() {
        RetrofitUtils.getInstance(MeetingDetailsActivity.this).meeting_detail("", mMeeting_id).enqueue(new Callback<MeetingShareBean>() {
            @Override
            public void onResponse(Call<MeetingShareBean> call, Response<MeetingShareBean> response) {
                // The loading dialog closes on any HTTP response, before the status code is
                // checked.
                CustomDialogUtil.closeDialog(mLoadingDialog);
                if (response.code() == 200) {
                    if (response.body() != null && response.body().getData() != null) {
                        MeetingShareBean.DataBean data = response.body().getData();
                        mKv_image = data.getProject().getKv_image();
                        mStart_time = data.getStart_time();
                        mEnd_time = data.getEnd_time();
                        mName = data.getName();
                        // An empty or null mini-program code falls back to qr_code_url.
                        if (TextUtils.isEmpty(data.getMiniapp_qr_code())) {
                            mQr_code_url = data.getQr_code_url();
                        } else {
                            mQr_code_url = data.getMiniapp_qr_code();
                        }
                        mMeetingDocent = data.getMeetingDocent();
                        mTheme_color = data.getProject().getTheme_color();
                        // Called only after every field above is set, because initShareInfo reads
                        // them straight away.
                        initShareInfo();
                    }
                }else if(response.code()==401){
                    // On 401 the saved token and login fields are removed. commit writes them
                    // synchronously, before LoginActivity starts and this screen finishes.
                    SharedPreferences preferences = getSharedPreferences(Constant.SP_FILE_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove(Constant.SP_TOKEN);
                    editor.remove("hospital");
                    editor.remove("username");
                    editor.remove("ISREMENBER");
                    editor.commit();
                    startActivity(new Intent(MeetingDetailsActivity.this,LoginActivity.class));
                    finish();
                } else {
                    // Builds the message shown for any status other than 200 and 401 from the
                    // error response.
                    ErrorBean bean = ErrorBean.of(response);
                    Toast.makeText(MeetingDetailsActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<MeetingShareBean> call, Throwable t) {
                // A network failure also closes the loading dialog, so it never stays open after
                // the request ends.
                CustomDialogUtil.closeDialog(mLoadingDialog);
                Toast.makeText(MeetingDetailsActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Binds the detail lecturer list to the on-screen RecyclerView. Each row reads
     * "name(hospital+position+gender)", with no separators inside the brackets.
     */
    private void setMessage() {
        mAdapter = new CommonAdapter<MeetingDetailBean.DataBean.DocentsBean>(MeetingDetailsActivity.this, R.layout.item_message, list) {
            @Override
            protected void convert(ViewHolder holder, MeetingDetailBean.DataBean.DocentsBean docentsBean, int position) {
                holder.setText(R.id.tv_teach_message, docentsBean.getName() + "(" + docentsBean.getHospital() + docentsBean.getPosition() + docentsBean.getGender() + ")");
            }
        };
        mRvMessage.setLayoutManager(new LinearLayoutManager(MeetingDetailsActivity.this));
        mRvMessage.setAdapter(mAdapter);
    }

    /**
     * Fills the detail text views and appends the lecturers, using the same 401 and error handling
     * as getShareInfo.
     */
    private void getMeetingDetail() {
        RetrofitUtils.getInstance(MeetingDetailsActivity.this).get_live_meeting("", mMeeting_id).enqueue(new Callback<MeetingDetailBean>() {
            @Override
            public void onResponse(Call<MeetingDetailBean> call, Response<MeetingDetailBean> response) {
                if (response.code() == 200) {
                    if (response.body() != null && response.body().getData() != null) {
                        MeetingDetailBean.DataBean data = response.body().getData();
                        mTvSn.setText(data.getSn());
                        // Province, city and area are joined with no separator.
                        mTvAddress.setText(data.getProvince() + data.getCity() + data.getArea());
                        mTvType.setText(data.getMeetingType().getType());
                        mTvTheme.setText(data.getMeetingType().getName());
                        mTvTime.setText(data.getStart_time());
                        List<MeetingDetailBean.DataBean.DocentsBean> docents = data.getDocents();
                        // A null lecturer list adds nothing. The list is appended to rather than
                        // replaced, which relies on this request running once per screen.
                        if (docents != null) {
                            list.addAll(docents);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                }else if(response.code()==401){
                    SharedPreferences preferences = getSharedPreferences(Constant.SP_FILE_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove(Constant.SP_TOKEN);
                    editor.remove("hospital");
                    editor.remove("username");
                    editor.remove("ISREMENBER");
                    editor.commit();
                    startActivity(new Intent(MeetingDetailsActivity.this,LoginActivity.class));
                    finish();
                } else {
                    ErrorBean bean = ErrorBean.of(response);
                    Toast.makeText(MeetingDetailsActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<MeetingDetailBean> call, Throwable t) {
                // Shows only a toast; the loading dialog is left to the share request's callbacks.
                Toast.makeText(MeetingDetailsActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Gives a new RecyclerView its own adapter over mMeetingDocent. Each row shows the lecturer's
     * name and the name of their hospital object.
     */
    private void initDoctor(RecyclerView rv_doctor) {
        CommonAdapter new_adapter = new CommonAdapter<MeetingShareBean.DataBean.MeetingDocentBean>(MeetingDetailsActivity.this, R.layout.item_rv_doctor, mMeetingDocent) {
            @Override
            protected void convert(ViewHolder holder, MeetingShareBean.DataBean.MeetingDocentBean bean, int position) {
                holder.setText(R.id.tv_name, bean.getName());
                holder.setText(R.id.tv_job, bean.getHospital().getName());
            }
        };
        rv_doctor.setLayoutManager(new LinearLayoutManager(MeetingDetailsActivity.this));
        rv_doctor.setAdapter(new_adapter);
    }


}
