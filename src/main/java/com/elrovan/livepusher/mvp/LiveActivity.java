/*
 * Runs the live screen. RTM carries chat and control messages, and RTC carries audio and video
 * once share info arrives. State such as users, pages, and permission and mute flags lives in
 * fields that both server replies and channel messages update. onCreate reads ids and tokens from
 * the Intent and asks LiveModel for files, meeting detail, share info and history, and the
 * onSuccess overloads store the replies and refresh views. Click handlers stage a JSON body in a
 * field that a LiveView getter returns, then call the matching model method. A vertical ViewPager2
 * shows NoPptFragment, with PptFragment first when pages or a shared stream exist.
 */
package com.elrovan.livepusher.mvp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.elrovan.livepusher.R;
import com.elrovan.livepusher.bean.ChannelDetailBean;
import com.elrovan.livepusher.bean.ChannelFileBean;
import com.elrovan.livepusher.bean.ChannelUserBean;
import com.elrovan.livepusher.bean.DeleteBean;
import com.elrovan.livepusher.bean.ExitBean;
import com.elrovan.livepusher.bean.HistoryMessageBean;
import com.elrovan.livepusher.bean.MeetingDetailBean;
import com.elrovan.livepusher.bean.MeetingShareBean;
import com.elrovan.livepusher.bean.MessageBean;
import com.elrovan.livepusher.bean.MessageListBean;
import com.elrovan.livepusher.bean.MessageTypeBean;
import com.elrovan.livepusher.bean.OssCallBackBean;
import com.elrovan.livepusher.bean.OssConfigBean;
import com.elrovan.livepusher.bean.PptPageBean;
import com.elrovan.livepusher.bean.SendMessageBean;
import com.elrovan.livepusher.bean.ShareVideoBean;
import com.elrovan.livepusher.bean.UpdateChannelBean;
import com.elrovan.livepusher.bean.UpdateRtmUserBean;
import com.elrovan.livepusher.bean.UpdateUserBean;
import com.elrovan.livepusher.constants.Constant;
import com.elrovan.livepusher.httpservice.RetrofitUtils;
import com.elrovan.livepusher.mvp.adapter.ChatManager;
import com.elrovan.livepusher.mvp.adapter.MenberAdapter;
import com.elrovan.livepusher.mvp.adapter.MessageAdapter;
import com.elrovan.livepusher.mvp.adapter.MessageUtil;
import com.elrovan.livepusher.mvp.adapter.VideoVpAdapter;
import com.elrovan.livepusher.mvp.live.LiveModel;
import com.elrovan.livepusher.mvp.live.LiveView;
import com.elrovan.livepusher.utils.CustomDialogUtil;
import com.elrovan.livepusher.utils.FileUtil;
import com.elrovan.livepusher.utils.ImageUtil;
import com.elrovan.livepusher.utils.JxdUtils;
import com.elrovan.livepusher.utils.NetworkUtils;
import com.elrovan.livepusher.utils.PopUtil;
import com.elrovan.livepusher.utils.ScreenUtil;
import com.elrovan.livepusher.utils.ShareUtils;
import com.elrovan.livepusher.utils.TimeUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is also the LiveView handed to LiveModel (new LiveModel(this, this)). The model's
 * requests read their bodies from the getters below, and replies come back through the onSuccess
 * overloads. Fields are shared by click handlers, SDK callbacks posted with runOnUiThread and
 * those replies, with no locking between them.
 */
public class LiveActivity extends AppCompatActivity implements View.OnClickListener, LiveView {
    private static final String TAG = LiveActivity.class.getSimpleName();
    /**
     * Request code that checkSelfPermission passes to requestPermissions and that
     * onRequestPermissionsResult matches before it inspects the results.
     */
    private static final int PERMISSION_REQ_ID = 22;
    private LiveModel mLiveModel;
    /**
     * The three runtime permissions are always requested together. onRequestPermissionsResult
     * reads grantResults[0], [1] and [2] in this same order, so adding or reordering entries must
     * be mirrored there.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Request code for the document picker in chooseFile. onActivityResult treats only this code
     * as a picked courseware file and just logs any other code.
     */
    public static final int REQUESTCODELIVE = 1002;
    private ImageView mIvShare;
    private TextView mTvAudienceNum;
    private ImageView mChangesxt;
    private TextView mTvSignalType;
    private TextView mTvTimeNow;
    private TextView mTvLiveName;
    private TextView mTvStartLive;

    private TextView mTvLiveState;

    /**
     * mOsskey, mFilename and mFolder, together with mUserid further down, are assigned in
     * onSuccess(OssConfigBean) and read by getOss(). They therefore always describe the most
     * recent upload only.
     */
    private String mOsskey;
    private String mFilename;
    private String mFolder;
    private ImageView mIvHoster;
    private  ImageView mIvsettingcamera;
    private ImageView mIvbeauty;
    private ImageView mIvmkf;
    private ImageView mIvvoice;
    private RecyclerView mRvCourseManager;
    private LinearLayout mLlTopHeight;
    private ImageView mIvMessageState;
    private LinearLayout mLlVideoContail;
    private PopupWindow mCousepop;
    private PopupWindow mChatpop;
    private PopupWindow mSettingpop;
    private PopupWindow mMemberpop;
    private PopupWindow mIntroducepop;
    private PopupWindow mSharepop;
    /**
     * Text of the last chat message sent. It is set right before mLiveModel.sendMessage() and
     * returned by getMessage().
     */
    private String mMessagedata;
    /**
     * Chat rows in arrival order: history entries, stored messages added when the chat popup
     * opens, this user's sends and received cmd 1 messages. The same list object is given to
     * MessageAdapter, so it is only appended to and never replaced.
     */
    private List<MessageBean> mMessageBeanList = new ArrayList<>();
    private RecyclerView mRvMessage;
    private EditText mEtChat;
    private ChatManager mChatManager;
    private MessageAdapter mMessageAdapter;
    /**
     * Courseware shown in the course popup. It is cleared and refilled in place from each
     * ChannelFileBean reply, so mCourseAdapter, which is bound to this object, stays valid.
     * onActivityResult prepends a local placeholder entry.
     */
    private List<ChannelFileBean.DataBean> mCourselist = new ArrayList<>();
    private CommonAdapter mCourseAdapter;
    private MenberAdapter mMenberAdapter;
    /**
     * JSON body for sharing a video file, staged by a course item tap before share_video() and
     * returned by getShareVideo().
     */
    private String mVideoStr;
    private ImageView mIvJishi;
    private TextView mTvCountdown;
    private RelativeLayout mLlImage;
    private LinearLayout mEndlive;
    private ChannelFileBean.DataBean mFileBean;
    /**
     * Set to 0 whenever a page change is requested. onSuccess(PptPageBean) checks it before
     * reloading the file list.
     */
    private int ppt_changed_page;

    private RtmClient mRtmClient;
    private RtmChannel mRtmChannel;
    private RtcEngine mRtcEngine;
    /**
     * Starts at 1 and is replaced by the real count once getMembers succeeds. Member join and
     * leave events then move it by one.
     */
    private int mChannelMemberCount = 1;
    /**
     * Numeric RTM user ids of the channel members. The list is built in getChannelMemberList,
     * changed by member events and serialized by getChannelUser() as {"uid":[...]}.
     */
    private List<Integer> mMemberUidList;
    private PopupWindow mHosterpop;
    private ImageView mIvPushStream;
    /**
     * Starts as a copy of the share info's docents and is then merged with co-video users in
     * onSuccess(ChannelDetailBean). The fragments receive it under the key "meetingDocent".
     */
    private List<MeetingShareBean.DataBean.MeetingDocentBean> mMeetingDocent=new ArrayList<>();
    /**
     * Page entries of the file the server marks current (is_current == 1). Whether it is empty
     * decides whether PptFragment keeps a page in the pager.
     */
    private ArrayList<String> pptfilelist = new ArrayList<>();
    /**
     * 0 while the beauty effect is off and 1 while it is on. The beauty button sends the opposite
     * state to the engine and then flips this value.
     */
    private int beautyvalue =0;
    private String mRtctoken;
    private String mRtmToken;
    private String mChannelId;
    private String mMeettingId;
    /**
     * mRole comes from the launch Intent and controls the host button and the end-live row.
     * mLiveRole controls whether the host popup shows the push-stream switch.
     */
    private int mRole;
    private int mLiveRole;
    /**
     * Id of the file the server reports as current, or 0 after a cmd 8 or cmd 12 message. Tapping
     * a course item whose id equals this one does nothing.
     */
    private int mCurrentFileId;
    /**
     * Local path of the file picked for upload. Whether it contains the substring "ppt" or "pdf"
     * decides the OSS folder and the extension.
     */
    private String pptPath;
    /**
     * JSON body for the page-change request, returned by getPptStr().
     */
    private String pptChangedPage;
    /**
     * Poster bitmap drawn in initShareInfo. It stays null until both images there have loaded.
     */
    private Bitmap mShareBit;
    private VideoCanvas mRemoteVideo;
    private int mUid;
    /**
     * mUid is the Intent's id, used for RTM login, RTC join and outgoing chat. mMyuid is this
     * user's uid as reported by channel detail, and it is the value compared against uids in
     * permission updates and cmd 4 messages.
     */
    private int mMyuid;
    private VideoVpAdapter mVpAdapter;
    private MessageBean mHistbean;
    /**
     * This user's 0/1 permission flags, taken from channel detail, update replies and cmd 4
     * messages. The boxed ones stay null until the first channel detail arrives, and handlers that
     * compare them with == 0 before then throw a NullPointerException on unboxing.
     */
    private int mUserenableMedia;
    private Integer mUserenableVideo;
    private Integer mUserenableAudio;
    private int mUserenableChat;
    /**
     * Becomes 1 once the local microphone button is pressed. updatechannel applies a returned
     * audio flag for this user to the engine only after that.
     */
    private int mUsermicrophone;
    /**
     * 1 while all chat is muted and 0 otherwise. It is set by channel detail, by cmd 3 messages
     * and by the mute switches before their request is sent.
     */
    private Integer mMuteAllChat;
    /**
     * mAudienceuid and mAudienceStr are staged by the member popup's chat switch. They are
     * returned by getAudicenUid() and getIsChatStr() for setAudienceChat().
     */
    private Integer mAudienceuid;
    private  String mAudienceStr;
    /**
     * Id of the file to delete, set by the delete confirm button and read by deleteBody().
     */
    private int mDeleteid;
    /**
     * Page of the current file as last reported by the file list. It is reset to 0 before each
     * list is scanned, so a list without a current file leaves it at 0.
     */
    private int mCurrent_page;
    private CommonAdapter mHostAdapter;
    private PptFragment mPptFragment;
    private NoPptFragment mNoPptFragment;
    private ViewPager2 mViewpagervideo;
    /**
     * Taken from channel detail: 0 before the live starts and 1 while it runs. setting() uses it
     * to show or hide the end-live row.
     */
    private int mCourseState;
    private int mUserEnablePpt;
    /**
     * Co-video users from the latest channel detail. The same object is shared with the host
     * adapter, MessageAdapter, MenberAdapter and the fragment data maps, which is why it is always
     * cleared and refilled in place rather than reassigned.
     */
    private List<ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean> hosterlist=new ArrayList<>();
    /**
     * Static handle to the running instance, assigned in onCreate.
     */
    public static Activity mActivity ;
    /**
     * Handler and runnable of the live-duration counter started by runTime. They are kept so the
     * previous tick chain can be cancelled before a new one starts.
     */
    private Handler mTimehandler;
    private Runnable mTimerunnable;
    /**
     * Seconds the live has run. It is seeded from channel detail and grows by one on each counter
     * tick.
     */
    private int mLiveDuration;
    private List<MeetingDetailBean.DataBean.DocentsBean> docentlist=new ArrayList<>();
    private String mLivename;
    private String mLiveStart_time;
    private String mEnd_time;
    private List<ChannelUserBean.DataBean> usernamelist=new ArrayList<>();
    private String mName;
    private String mStart_time;
    private IWXAPI mWxapi;
    /**
     * Pages of the video pager: either [NoPptFragment] or [PptFragment, NoPptFragment], so size >
     * 1 means page 0 is PptFragment. fragmentHashCodes holds the matching hashCode at the same
     * index, and both lists go to VideoVpAdapter, so every insert or removal must touch both at
     * the same position.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<Integer> fragmentHashCodes = new ArrayList<>();
    private View mViewstate;
    /**
     * JSON body for the room update request, returned by getStr(). Start live, end live, the
     * mute-all switches and the push-stream switch each overwrite it just before calling
     * startLive().
     */
    private String mStartLive;
    /**
     * Set to 1 by the push-stream switch so that onSuccess(UpdateChannelBean) also refreshes that
     * switch's icon.
     */
    private  int mHosterstate;
    /**
     * Dialog shown while there is no connection. The receiver dismisses it when a connected mobile
     * or Wi-Fi network is reported.
     */
    private Dialog mInternetdialog;
    private String mAppid;
    private ImageView mMemberMuteallchat;
    /**
     * 0/1 push-stream switch state from channel detail. It stays null until that reply arrives.
     */
    private Integer mHostDisjoint;
    /**
     * Set to 1 by either mute-all switch so that the next onSuccess(UpdateChannelBean) also sets
     * the chat input's focusability. That handler resets it to 0.
     */
    private int ismutecaht =0;
    /**
     * Uids of seven or more digits whose remote video is decoding, in the order they started. The
     * fragments receive this list under the key "list".
     */
    private List<Integer> onlineUidList =new ArrayList<>();
    /**
     * Scratch flag used only inside the docent merge in onSuccess(ChannelDetailBean).
     */
    private boolean canAdd;
    /**
     * Every history entry received so far, kept across replies.
     */
    private List<HistoryMessageBean.DataBeanX> historydata =  new ArrayList<>();
    private NetWorkChangReceiver mNetReceiver;
    /**
     * The RTC event handler.
     * Implement the IRtcEngineEventHandler interface to deliver callbacks occurred in the SDK to your application.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        
        // Uids with fewer than seven decimal digits are handled as the shared video stream, while
        // longer ones are co-video users tracked in onlineUidList. State 2 is the SDK's decoding
        // state and 0 its stopped state. Fragment and adapter calls are posted with runOnUiThread
        // because this callback does not arrive on the UI thread.
        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            Log.e("agora123456","onRemoteVideoStateChanged: "+state+"uid=="+uid);
            // For example, uid 123456 has six digits and takes this branch, while 1234567 has
            // seven and falls through. Any non-zero state records the uid as mVideoUid and makes
            // sure PptFragment is page 0.
            if(String.valueOf(uid).length()<7){
                if(state!=0){
                    mVideoUid = uid;
                    if(fragments.size()>1){
                        runOnUiThread(()->{mPptFragment.getVideoUid(mVideoUid);});

                    }else {
                        // Inserted at index 0 in both lists so that fragments and
                        // fragmentHashCodes stay aligned.
                        fragments.add(0, mPptFragment);
                        fragmentHashCodes.add(0,mPptFragment.hashCode());
                        runOnUiThread(()-> mVpAdapter.notifyDataSetChanged());
                    }

                }
                // Returning here keeps the shared stream out of onlineUidList.
                return;
            }
            // contains boxes uid and compares by value, so a repeated decoding report never adds
            // the same uid twice.
            if(state==2&&!onlineUidList.contains(uid)){
                onlineUidList.add(uid);
                // Data the fragments render from. Lists go in as the live objects, while numbers
                // such as the page and file id go in as their current values.
                Map map = new HashMap();
                map.put("rtcEngine",mRtcEngine);
                map.put("pptlist",pptfilelist);
                map.put("mCurrent_page",mCurrent_page);
                map.put("current_id",mCurrentFileId);
                map.put("channelId",mChannelId);
                map.put("meetingDocent",mMeetingDocent);
                map.put("list",onlineUidList);
                map.put("hosterlist",hosterlist);
                map.put("myuid",mMyuid);
                runOnUiThread(()->{
                    // Also refreshes channel detail so that hosterlist and this user's flags
                    // follow the newly visible user.
                    mLiveModel.chnnelDetail();
                    if(fragments.size()>1){
                        if(mVideoUid>0){
                            // Removes mVideoUid from onlineUidList when present. An index loop is
                            // used because remove(int) on a List<Integer> removes by position, not
                            // by value.
                            for (int i = 0; i < onlineUidList.size(); i++) {
                                if(onlineUidList.get(i)==mVideoUid){
                                    onlineUidList.remove(i);
                                    break;
                                }
                            }

                        }

                        mPptFragment.setEnablePpt(mUserEnablePpt);
                    }else {
                        mNoPptFragment.setData(map);
                    }
                });

            }
            // A stopped state removes the uid the same way and pushes the shortened list to
            // whichever page is in use.
            if(state==0&&onlineUidList.contains(uid)){
                for (int i = 0; i < onlineUidList.size(); i++) {
                    if(onlineUidList.get(i)==uid){
                        onlineUidList.remove(i);
                        break;
                    }
                }
                Map map = new HashMap();
                map.put("rtcEngine",mRtcEngine);
                map.put("pptlist",pptfilelist);
                map.put("mCurrent_page",mCurrent_page);
                map.put("current_id",mCurrentFileId);
                map.put("channelId",mChannelId);
                map.put("meetingDocent",mMeetingDocent);
                map.put("list",onlineUidList);
                map.put("hosterlist",hosterlist);
                map.put("myuid",mMyuid);
                runOnUiThread(()->{
                    if(fragments.size()>1){
                        mPptFragment.setEnablePpt(mUserEnablePpt);
                        mPptFragment.setData(map);
                    }else {
                        mNoPptFragment.setData(map);
                    }

                });

            }

        }
        @Override
        public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // uid & 0xFFFFFFFFL logs the uid as unsigned, so -1 logs as 4294967295.
                    Log.e("agora123456", "Join channel success, uid: " + (uid & 0xFFFFFFFFL));
                }
            });
        }

        @Override
        public void onUserJoined(final int uid, int elapsed) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e("agora123456pppppp", "Remote user joined, uid: " + (uid & 0xFFFFFFFFL));

                    mLiveModel.chnnelDetail();
                    if(mHostAdapter!=null){
                        mHostAdapter.notifyDataSetChanged();
                    }

                }

            });
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.e("agora123456", "User offline, uid: " + (uid & 0xFFFFFFFFL));
                    // Drops mRemoteVideo's view when it belonged to the user who left, then
                    // refreshes channel detail.
                    onRemoteUserLeft(uid);
                    mLiveModel.chnnelDetail();
                    if(mHostAdapter!=null){
                        mHostAdapter.notifyDataSetChanged();
                    }

                }
            });
        }
    };
    /**
     * Clears mRemoteVideo only when its uid matches; any other uid leaves it untouched.
     */
    private void onRemoteUserLeft(int uid) {
        if (mRemoteVideo != null && mRemoteVideo.uid == uid) {
            removeFromParent(mRemoteVideo);
            // Destroys remote view
            mRemoteVideo = null;
        }
    }

    /**
     * Detaches the canvas view from its parent and returns that parent. It returns null when the
     * canvas is null or its view is not attached.
     */
    private ViewGroup removeFromParent(VideoCanvas canvas) {
        if (canvas != null) {
            ViewParent parent = canvas.view.getParent();
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(canvas.view);
                return group;
            }
        }
        return null;
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mActivity = this;
        // Both fragments are created once and reused for the life of the activity. The pager only
        // ever adds or removes these two instances.
        mPptFragment = new PptFragment();
        mNoPptFragment = new NoPptFragment();
        // Must come before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.color_0));
        setContentView(R.layout.activity_live);
        // Registers the app id with IWXAPI so that ShareUtils can share images through it later.
        mWxapi = WXAPIFactory.createWXAPI(this, Constant.WXAPPID, true);
        mWxapi.registerApp(Constant.WXAPPID);
        mLiveModel = new LiveModel(this, this);

        // Each check requests all three permissions when its own is missing and then returns
        // false. Because && short-circuits, at most one request is made here. The outcome is
        // handled in onRequestPermissionsResult, and the empty block does nothing.
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID)&&
        checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {
        }
        // Ids, tokens and roles must be read before initChat and initInterNet, which use mAppid,
        // mUid, mRtmToken and mRole.
        Intent intent = getIntent();
        mAppid = intent.getStringExtra("appId");
        mRtctoken = intent.getStringExtra("rtcToken");
        mRtmToken = intent.getStringExtra("rtmToken");
        mChannelId = intent.getStringExtra("channelId");
        mUid = intent.getIntExtra("uid",0);
        mMeettingId = intent.getStringExtra("meettingId");
        mRole = intent.getIntExtra("role",0);
        mLiveRole = intent.getIntExtra("liveRole",0);
        LinearLayout llAudicen = findViewById(R.id.ll_audience);
        mIvShare = findViewById(R.id.iv_live_share);
        ImageView ivSetting = findViewById(R.id.iv_live_setting);
        ImageView ivCurse = findViewById(R.id.iv_live_curse);
        ImageView ivMessage = findViewById(R.id.iv_live_message);
        mIvHoster = findViewById(R.id.iv_live_hoster);
        LinearLayout llIntroduce = findViewById(R.id.ll_meeting_introduce);
        mTvAudienceNum = findViewById(R.id.tv_audience_num);
        mTvSignalType = findViewById(R.id.tv_signal_type);
        ImageView ivSignal = findViewById(R.id.iv_signal);
        mTvTimeNow = findViewById(R.id.tv_time_now);
        mTvLiveName = findViewById(R.id.tv_live_name);
        mTvStartLive = findViewById(R.id.tv_start_live);
        TextView tvExit = findViewById(R.id.tv_exit_live);
        mTvLiveState = findViewById(R.id.tv_live_state);
        mLlVideoContail = findViewById(R.id.ll_video_contail);
        mViewstate = findViewById(R.id.view_live_state);
        mViewpagervideo = findViewById(R.id.viewpager_video);
        // A limit of two pages on each side keeps both fragments created while either page is
        // shown.
        mViewpagervideo.setOffscreenPageLimit(2);
        mIvMessageState = findViewById(R.id.iv_message_state);
        mLlTopHeight = findViewById(R.id.ll_top_height);
        mIvJishi = findViewById(R.id.iv_jishi);
        mTvCountdown = findViewById(R.id.tv_countdown);
        // Scans the device's documents into four parallel lists: path, name, modified time and
        // size. Entries share the same index, and the local file dialog reads them by that index.
        Cursor cursor = FileUtil.querySearchDocData(LiveActivity.this);
        while (cursor.moveToNext()) {
            String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
            String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
            String date = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED));
            String fileSize = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
            pathlist.add(filePath);
            namelist.add(fileName);
            // DATE_MODIFIED is in seconds, so it is multiplied by 1000 before being formatted as a
            // millisecond timestamp.
            timelist.add(TimeUtil.stampToDate(Long.parseLong(date)*1000));
            // A missing size is stored as "" so all four lists keep the same length.
            if(!TextUtils.isEmpty(fileSize)){
                sizelist.add(FileUtil.byteToMB(Long.parseLong(fileSize)));
            } else {
                sizelist.add("");
            }

        }
        cursor.close();
        mIvShare.setOnClickListener(this);
        ivSetting.setOnClickListener(this);
        ivCurse.setOnClickListener(this);
        ivMessage.setOnClickListener(this);
        tvExit.setOnClickListener(this);
        mIvHoster.setOnClickListener(this);
        llIntroduce.setOnClickListener(this);
        llAudicen.setOnClickListener(this);
        mTvStartLive.setOnClickListener(this);
        // checkNet registers the receiver that onDestroy unregisters, and initInterNet starts the
        // clock. initChat starts RTM login and the channel join. The model calls then fetch the
        // remaining data, and RTC itself starts only in onSuccess(MeetingShareBean).
        checkNet();
        initInterNet();
        initChat();
        mLiveModel.getChannelFile();
        mLiveModel.getMeetingDetail();
        mLiveModel.getMeetting();
        mLiveModel.getHistoryMessage();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the file list on every resume, so files added from other screens appear on
        // return.
        mLiveModel.getChannelFile();
    }

    private void checkNet() {
        // Listens for Wi-Fi state, Wi-Fi network state and connectivity broadcasts through a
        // single receiver.
        mNetReceiver = new NetWorkChangReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // 注册广播
        registerReceiver(mNetReceiver, filter);
    }

    //注册的广播接收者.
    public class NetWorkChangReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Wi-Fi state changes are only logged.
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                Log.e("TAG", "wifiState:" + intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0));
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // A connected and available network counts as online. Anything else, including a
                // missing NetworkInfo, shows the no-network dialog.
                if (info != null && NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE || info.getType() == ConnectivityManager.TYPE_WIFI) {
                        if(mInternetdialog!=null){
                            mInternetdialog.dismiss();
                        }

                        // getRssi reports dBm as a negative number, and its absolute value is
                        // taken so that a larger number means a weaker signal.
                        WifiManager mWifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                        int rssi = wifiInfo.getRssi();
                        rssi = Math.abs(rssi);
                        Log.e("信号强度", "onReceive: "+rssi );
                        // The toast appears only on Wi-Fi when |rssi| exceeds 70. At -75 dBm, 75 -
                        // 50 > 0 and 75 - 70 = 5 > 0, so it is shown. At -65, 65 - 70 = -5, so it
                        // is not.
                        if(info.getType() == ConnectivityManager.TYPE_WIFI&&(rssi-50)>0){
                            rssi=rssi-70;
                            if(rssi>0){
                                Toast.makeText(context, "当前网络较差，请检查网络连接！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                     // Full-screen dialog whose button opens the system Settings screen.
                     mInternetdialog = CustomDialogUtil.showDialog(LiveActivity.this, R.layout.item_internet, ScreenUtil.getScreenWidth(LiveActivity.this), ScreenUtil.getScreenHeight(LiveActivity.this));
                    mInternetdialog.show();
                    View viewById = mInternetdialog.findViewById(R.id.tv_check_internet);
                    viewById.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    });

                }
            }
        }

        /**
         * Maps TYPE_MOBILE and TYPE_WIFI to display labels and any other type to "".
         */
        private String getConnectionType(int type) {
            String connType = "";
            if (type == ConnectivityManager.TYPE_MOBILE) {
                connType = "3G网络数据";
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                connType = "WIFI网络";
            }
            return connType;
        }
    }

    /**
     * Builds the fragment data map. The first call creates the pager, adapter and page callback;
     * later calls push the map to the page in view.
     */
    private void setVp() {
        Map map = new HashMap();
        map.put("rtcEngine",mRtcEngine);
        map.put("pptlist",pptfilelist);
        map.put("mCurrent_page",mCurrent_page);
        map.put("current_id",mCurrentFileId);
        map.put("channelId",mChannelId);
        map.put("meetingDocent",mMeetingDocent);
        map.put("list",onlineUidList);
        map.put("hosterlist",hosterlist);
        map.put("myuid",mMyuid);
        // fragments is empty only on the first call, so the adapter and callback are created
        // exactly once.
        if(fragments.size()==0){
            // PptFragment is added only when there are current pages or a shared video uid. With
            // no pages and mVideoUid at 0, the pager gets a single NoPptFragment page.
            if(pptfilelist.size()>0||mVideoUid>0){
                fragments.add(mPptFragment);
                fragmentHashCodes.add(0,mPptFragment.hashCode());
            }

            fragments.add(mNoPptFragment);

            fragmentHashCodes.add(mNoPptFragment.hashCode());

            mVpAdapter = new VideoVpAdapter(this, fragments,fragmentHashCodes);

            mViewpagervideo.setOrientation(ViewPager2.ORIENTATION_VERTICAL);

            // Off so the pager does not save and restore its own state.
            mViewpagervideo.setSaveEnabled(false);

            mViewpagervideo.setAdapter(mVpAdapter);

            mViewpagervideo.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

                @Override
                public void onPageSelected(int position) {
                    // Page 0 is PptFragment when there are two pages and NoPptFragment when there
                    // is only one.
                    if(position==0){
                        if(fragments.size()>1){
                            if(mVideoUid>0){
                                for (int i = 0; i < onlineUidList.size(); i++) {
                                    if(onlineUidList.get(i)==mVideoUid){
                                        onlineUidList.remove(i);
                                        break;
                                    }
                                }
                            }
                            // A fresh map gives page 0 the current numbers. Position 1 and the
                            // single-page case reuse map from the first setVp call, whose list
                            // entries are live but whose numeric entries keep that call's values.
                            Map pptMap = new HashMap();
                            pptMap.put("rtcEngine",mRtcEngine);
                            pptMap.put("pptlist",pptfilelist);
                            pptMap.put("mCurrent_page",mCurrent_page);
                            pptMap.put("current_id",mCurrentFileId);
                            pptMap.put("channelId",mChannelId);
                            pptMap.put("meetingDocent",mMeetingDocent);
                            pptMap.put("list",onlineUidList);
                            pptMap.put("hosterlist",hosterlist);
                            pptMap.put("myuid",mMyuid);
                            // Banner init and the PPT permission are set before setData, and the
                            // video uid is passed last when a stream is shared.
                            mPptFragment.setInitBanner(true);
                            mPptFragment.setEnablePpt(mUserEnablePpt);
                            mPptFragment.setData(pptMap);
                            if(mVideoUid>0){
                                mPptFragment.getVideoUid(mVideoUid);
                            }
                        }else {

                            mNoPptFragment.setData(map);
                        }
                    }else if(position==1){
                        mNoPptFragment.setData(map);
                    }
                }
            });
        }else {
            // Later calls update only the page in view: PptFragment when it is page 0, otherwise
            // NoPptFragment, whether because page 1 is shown or because it is the only page.
            int currentItem = mViewpagervideo.getCurrentItem();
            if(fragments.size()>1){
                if(currentItem==0){
                    mPptFragment.setEnablePpt(mUserEnablePpt);
                    mPptFragment.setData(map);

                }

            }
            if(currentItem==1||fragments.size()==1){
                mNoPptFragment.setData(map);
            }

        }
    }

    /**
     * Creates the RTM client for mAppid and starts login. Any exception is only printed, which
     * leaves mRtmClient null, and several handlers test for that.
     */
    private void initChat() {
        try {
            mRtmClient = RtmClient.createInstance(this,mAppid, new MyRtmClientListener());
            chatLogin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs after a successful login. The member list is fetched only once the join succeeds, and a
     * null channel or a failed join finishes the activity.
     */
    private void createAndJoinChannel() {
        mRtmChannel = mRtmClient.createChannel(mChannelId,new MyChannelListener());
        if (mRtmChannel == null) {
            finish();
            return;
        }
        mRtmChannel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                getChannelMemberList();
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e("加入房间", "join channel failed" + errorInfo);
                runOnUiThread(() -> finish());
            }
        });
    }

    /**
     * Logs in with mRtmToken and mUid as a string. Success continues to createAndJoinChannel,
     * while failure is only logged and leaves chat without a channel.
     */
    private void chatLogin() {
        mRtmClient.login(mRtmToken, String.valueOf(mUid), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                Log.e("聊天登录", "onSuccess: Successfully joins the channel!");
                createAndJoinChannel();
            }
            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e("聊天登录", "onFailure: join channel failure! errorCode = " + errorInfo);
            }
        });

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_live_share:
                share();
                break;
            case R.id.iv_live_setting:
                setting();
                break;
            case R.id.iv_live_curse:
                // The course popup needs the media permission, and 0 means the host has not
                // granted it.
                if (mUserenableMedia==0) {
                    Toast.makeText(LiveActivity.this, "暂无权限，请联系主持人!", Toast.LENGTH_SHORT).show();
                }else {
                    selectCouse();
                }

                break;
            case R.id.iv_live_message:

                chat();
                break;
            case R.id.iv_live_hoster:
                hoster();
                break;
            case R.id.ll_meeting_introduce:
                meettingIntroduce();
                break;
            case R.id.ll_audience:
                menberManager();
                break;
            case R.id.tv_exit_live:
                // The confirm button only calls exitChannel. Teardown and finish happen in
                // onSuccess(ExitBean) when its status is 200.
                Dialog dialog = CustomDialogUtil.showDialog(LiveActivity.this, R.layout.exit_live, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.show();
                TextView tvCnale = dialog.findViewById(R.id.tv_cancle);
                TextView tvConfirm = dialog.findViewById(R.id.tv_confirm);
                tvCnale.setOnClickListener(v1 -> dialog.dismiss());
                tvConfirm.setOnClickListener(v12 -> {
                    dialog.dismiss();
                    mLiveModel.exitChannel();
                });
                break;
            case R.id.tv_start_live:
                // Acts only while the button still shows its start label. Once the live runs,
                // channel detail hides this button.
                if (mTvStartLive.getText().toString().equals("开始直播")) {

                    Dialog startDialog = CustomDialogUtil.showDialog(LiveActivity.this, R.layout.start_live, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    startDialog.show();
                    View viewById = startDialog.findViewById(R.id.tv_cancle);
                    viewById.setOnClickListener(v10 -> startDialog.dismiss());
                    View liveConfirm = startDialog.findViewById(R.id.tv_confirm);
                    liveConfirm.setOnClickListener(v13 -> {
                        startDialog.dismiss();
                        Map body = new HashMap();
                        if (mMuteAllChat == 0) {
                            mMuteAllChat = 1;
                        } else {
                            mMuteAllChat = 0;
                        }
                        // Stages {"courseState":1} in mStartLive, which getStr() returns to
                        // startLive().
                        body.put("courseState", 1);
                        mStartLive = new Gson().toJson(body);
                        mLiveModel.startLive();
                    });
                }
                break;
        }
    }

    @Override
    public String getChannelId() {
        return mChannelId;
    }

    @Override
    public String deleteBody() {
        // Body {"file_id": mDeleteid}, so mDeleteid must be set before deleteFile() runs.
        Map map = new HashMap();
        map.put("file_id",mDeleteid);
        return new Gson().toJson(map);
    }

    @Override
    public String getMeetingId() {
        return mMeettingId;
    }

    @Override
    public String getStr() {
        return mStartLive;
    }

    @Override
    public String getOss() {
        // Keeps the text after the last slash, so "/sdcard/a/deck.pptx" gives "deck.pptx". Without
        // a slash, lastIndexOf returns -1 and the whole string is kept. mFilename must already
        // have been set by onSuccess(OssConfigBean).
        String filename = mFilename.substring(mFilename.lastIndexOf("/") + 1);
        Map map = new HashMap();
        map.put("filename", filename);
        map.put("folder", mFolder);
        map.put("ossKey", mOsskey);
        map.put("user_id", mUserid);
        return new Gson().toJson(map);
    }

    @Override
    public String getChannelUser() {
        Gson gson = new Gson();
        Map map = new HashMap();
        // Serializes mMemberUidList as {"uid":[...]} for the channel user request.
        map.put("uid", mMemberUidList);
        return gson.toJson(map);
    }

    @Override
    public String getPptStr() {
        return pptChangedPage;
    }

    @Override
    public String getMessage() {
        return mMessagedata;
    }

    @Override
    public String getShareVideo() {
        return mVideoStr;
    }

    @Override
    public String getIsChatStr() {
        return mAudienceStr;
    }

    @Override
    public String getAudicenUid() {
       // String.valueOf on a null Integer returns the text "null".
       return String.valueOf(mAudienceuid);
    }

    public void share() {
        // The popup and its listeners are built once; later calls only close the other popups and
        // toggle this one.
        if (mSharepop == null) {

            View inflate = getLayoutInflater().inflate(R.layout.share_pop, null);
            inflate.measure(0, 0);
            // Popup size is 7/10 of the video container's width by its full height, so a 1000 px
            // container gives 700 px. Measured sizes are 0 until the container has been laid out.
            int width = mLlVideoContail.getMeasuredWidth() * 7 / 10;
            int height = mLlVideoContail.getMeasuredHeight();
            View tvClose = inflate.findViewById(R.id.iv_close_share);
            tvClose.setOnClickListener(v -> mSharepop.dismiss());
            ImageView ivShare = inflate.findViewById(R.id.iv_pup_share);
            // The preview shows mShareBit as it is at the time the popup is first built.
            Glide.with(LiveActivity.this).load(mShareBit).into(ivShare);
            View lvLocalSave = inflate.findViewById(R.id.ll_pup_save);
            lvLocalSave.setOnClickListener(v -> {
                // Saving draws mLlImage, the off-screen poster layout from initShareInfo, into a
                // new bitmap rather than reusing mShareBit.
                Bitmap bitmap = ImageUtil.loadBitmapFromView(mLlImage);
                ImageUtil.saveImageToGallery(LiveActivity.this, bitmap);
                mSharepop.dismiss();
            });
            View ivWxShare = inflate.findViewById(R.id.iv_pup_sharewx);
            ivWxShare.setOnClickListener(v -> {
                ShareUtils.shareImage(this, mWxapi, mShareBit);
                mSharepop.dismiss();

            });
            View ivFriend = inflate.findViewById(R.id.iv_pup_sharefrend);
            ivFriend.setOnClickListener(v -> {
                shareFrend();
                mSharepop.dismiss();
            });
            ivShare.setOnClickListener(v -> {
                mSharepop.dismiss();
                Dialog dialog = CustomDialogUtil.showDialog(LiveActivity.this, R.layout.item_share_scroll, ScreenUtil.getScreenWidth(LiveActivity.this), ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.show();
                ImageView viewById = dialog.findViewById(R.id.iv_share_image);
                Glide.with(LiveActivity.this).load(mShareBit).into(viewById);
                View ivCloseImg = dialog.findViewById(R.id.iv_close_img);
                ivCloseImg.setOnClickListener(v1 -> dialog.dismiss());
                viewById.setOnClickListener(v12 -> dialog.dismiss());
            });
            mSharepop = PopUtil.showPopup(LiveActivity.this, width, height, inflate);
        }

        int[] location = new int[2];
        mLlVideoContail.getLocationOnScreen(location);

        // The other popups are dismissed first so that only one shows at a time.
        if (mCousepop != null) {
            if (mCousepop.isShowing()) {
                mCousepop.dismiss();
            }
        }
        if (mSettingpop != null) {
            if (mSettingpop.isShowing()) {
                mSettingpop.dismiss();
            }
        }
        if (mMemberpop != null) {
            if (mMemberpop.isShowing()) {
                mMemberpop.dismiss();
            }
        }
        if (mIntroducepop != null) {
            if (mIntroducepop.isShowing()) {
                mIntroducepop.dismiss();
            }
        }
        if (mHosterpop != null) {
            if (mHosterpop.isShowing()) {
                mHosterpop.dismiss();
            }
        }
        if (mChatpop != null) {
            if (mChatpop.isShowing()) {
                mChatpop.dismiss();
            }
        }
        // A second tap closes the popup; otherwise it drops below mLlTopHeight.
        if (mSharepop.isShowing()) {
            mSharepop.dismiss();
        } else {
            mSharepop.showAsDropDown(mLlTopHeight);
        }
    }

    private void shareFrend() {

        // The dialog is 4/5 of the screen width.
        int screenWidth = ScreenUtil.getScreenWidth(LiveActivity.this) * 4 / 5;
        Dialog dialog = CustomDialogUtil.showDialog(this, R.layout.item_friend, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        TextView tvCopyContent = dialog.findViewById(R.id.tv_copy_content);
        TextView tvMeeting = dialog.findViewById(R.id.tv_meeting_content);
        // The invitation text is the prefix followed by one bracketed hospital+name+gender group
        // per entry in docentlist, and then the meeting name and start time.
        StringBuffer booking = new StringBuffer("讲师");
        for (MeetingDetailBean.DataBean.DocentsBean dataBean : docentlist) {
            String name = dataBean.getName();
            String gender = dataBean.getGender();
            String hospital = dataBean.getHospital();
            booking.append("【"+hospital+name+gender+"】");
        }
        tvMeeting.setText("参与【"+mName+"】,"+booking+"将为大家带来精彩内容。\n我们【"+mStart_time+"】不见不散。");
        // The copy button puts the same text on the clipboard, then shares mShareBit through
        // ShareUtils.shareImageTimeline and closes the dialog.
        tvCopyContent.setOnClickListener(v -> {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboardManager.setText("参与【"+mName+"】,"+booking+"将为大家带来精彩内容。\n我们【"+mStart_time+"】不见不散。");
            ShareUtils.shareImageTimeline(this, mWxapi, mShareBit);
            dialog.dismiss();
        });
        View viewById = dialog.findViewById(R.id.ll_close_share);
        viewById.setOnClickListener(v -> dialog.dismiss());

    }

    private void hoster() {
        // The host popup is built once. Its rows stay bound to hosterlist, which channel detail
        // refills in place.
        if (mHosterpop == null) {

            View inflate = getLayoutInflater().inflate(R.layout.hoster_pop, null);
            inflate.measure(0, 0);
            int width = mLlVideoContail.getMeasuredWidth()*3/5;
            int height = mLlVideoContail.getMeasuredHeight();
            View scrollView = inflate.findViewById(R.id.scrollview);
            scrollView.setAlpha(0.8f);
            RecyclerView rvHoster = inflate.findViewById(R.id.rv_hoster);
            View ivHosterClose = inflate.findViewById(R.id.iv_close_hoster);
            ivHosterClose.setOnClickListener(v -> mHosterpop.dismiss());
            LinearLayout llPushStream = inflate.findViewById(R.id.linear_push_stream);
            TextView tv_hoster = inflate.findViewById(R.id.tv_pushview);
            // Only mLiveRole 1 sees the push-stream label and switch.
            if(mLiveRole==1){
                tv_hoster.setVisibility(View.VISIBLE);
                llPushStream.setVisibility(View.VISIBLE);
            }else {
                tv_hoster.setVisibility(View.GONE);
                llPushStream.setVisibility(View.GONE);
            }
            mIvPushStream = inflate.findViewById(R.id.iv_push_stream);
            // The icon reflects mHostDisjoint only once channel detail has set it; while it is
            // null, the layout's default icon stays.
            if(mHostDisjoint!=null){
                if(mHostDisjoint==0){
                    mIvPushStream.setImageResource(R.mipmap.switch_close);
                }else if(mHostDisjoint==1){
                    mIvPushStream.setImageResource(R.mipmap.switch_open);
                }
            }

            // Flips mHostDisjoint, marks mHosterstate so the reply updates the icon, stages
            // {"hostDisjoint":n} and calls startLive(). mHostDisjoint must be non-null here, since
            // comparing null with 0 throws.
            llPushStream.setOnClickListener(v -> {
                Map map = new HashMap();
                mHosterstate=1;
                if(mHostDisjoint==0){
                    mHostDisjoint=1;
                }else {
                    mHostDisjoint=0;
                }
                map.put("hostDisjoint", mHostDisjoint);
                mStartLive = new Gson().toJson(map);
                mLiveModel.startLive();
            });
            // Each row shows five 0/1 permissions of a co-video user. Tapping an icon sends the
            // opposite value through updatechannel for that row's uid, and the icon changes only
            // after the refreshed channel detail arrives.
            mHostAdapter = new CommonAdapter<ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean>(this, R.layout.item_hoster, hosterlist) {
                @Override
                protected void convert(ViewHolder holder, ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean coVideoUsersBean, int position) {
                    TextView  tvHospital = holder.getView(R.id.tv_h_hospital);
                    // liveRole 1 rows show the whole name with no hospital line. Other rows split
                    // a "Name(Org)" name into two parts.
                    if(coVideoUsersBean.getLiveRole()==1){
                        holder.setText(R.id.tv_h_name,coVideoUsersBean.getUserName());
                        tvHospital.setVisibility(View.GONE);
                    }else {
                        tvHospital.setVisibility(View.VISIBLE);
                        if(coVideoUsersBean.getUserName().contains("(")&&coVideoUsersBean.getUserName().contains(")")){
                            // With limit -1, "A(B)" splits into ["A", "B", ""], so split[0] is the
                            // name and split[1] the hospital. A name without both parentheses sets
                            // neither view.
                            String[] split = coVideoUsersBean.getUserName().split("[\\(\\)]", -1);
                            holder.setText(R.id.tv_h_name,split[0]);
                            tvHospital.setText(split[1]);
                        }
                    }
                    ImageView  ivCamera = holder.getView(R.id.iv_camera);
                    ImageView  ivMkf = holder.getView(R.id.iv_mkf);
                    ImageView  ivExchange = holder.getView(R.id.iv_exchange);
                    ImageView   ivPpt= holder.getView(R.id.iv_ppt);
                    ImageView ivScreen = holder.getView(R.id.iv_screen);
                    if(coVideoUsersBean.getEnableVideo()==0){
                        ivCamera.setImageResource(R.mipmap.icon_sxt_close);
                    }else if(coVideoUsersBean.getEnableVideo()==1){
                        ivCamera.setImageResource(R.mipmap.icon_sxt_open);
                    }
                    if(coVideoUsersBean.getEnableAudio()==0){
                        ivMkf.setImageResource(R.mipmap.icon_mkf_close);
                    }else if(coVideoUsersBean.getEnableAudio()==1){
                        ivMkf.setImageResource(R.mipmap.icon_mkf_open);
                    }
                    if(coVideoUsersBean.getEnableMedia()==0){
                        ivExchange.setImageResource(R.mipmap.doc_exchange_close);
                    }else if(coVideoUsersBean.getEnableMedia()==1){
                        ivExchange.setImageResource(R.mipmap.doc_exchange_open);
                    }
                    if(coVideoUsersBean.getEnableScreen()==0){
                        ivScreen.setImageResource(R.mipmap.screen_share_close);
                    }else if(coVideoUsersBean.getEnableScreen()==1){
                        ivScreen.setImageResource(R.mipmap.screen_share_open);
                    }
                    if(coVideoUsersBean.getEnablePpt()==0){
                        ivPpt.setImageResource(R.mipmap. ppt_page_close);
                    }else if(coVideoUsersBean.getEnablePpt()==1){
                        ivPpt.setImageResource(R.mipmap. ppt_page_open);
                    }
                    ivCamera.setOnClickListener(v -> {
                        Map map = new HashMap();
                        Integer enableVideo  = null;
                        if(coVideoUsersBean.getEnableVideo()==0){
                             enableVideo = 1;
                        }else if(coVideoUsersBean.getEnableVideo()==1){
                             enableVideo= 0;
                        }
                        map.put("enableVideo",enableVideo);
                        String body = new Gson().toJson(map);
                        updatechannel(coVideoUsersBean.getUid(),body);
                    });
                    ivMkf.setOnClickListener(v -> {
                        Map map = new HashMap();
                        Integer enableAudio   = null;
                        if(coVideoUsersBean.getEnableAudio()==0){
                            enableAudio   = 1;
                        }else if(coVideoUsersBean.getEnableAudio()==1){
                            enableAudio  = 0;
                        }
                        map.put("enableAudio", enableAudio);
                        String body = new Gson().toJson(map);
                        updatechannel(coVideoUsersBean.getUid(),body);
                    });
                    ivExchange.setOnClickListener(v -> {
                        Map map = new HashMap();
                        Integer enableMedia    = null;
                        if(coVideoUsersBean.getEnableMedia()==0){
                            enableMedia   = 1;
                        }else if(coVideoUsersBean.getEnableMedia()==1){
                            enableMedia= 0;
                        }
                        map.put("enableMedia", enableMedia);
                        String body = new Gson().toJson(map);
                        updatechannel(coVideoUsersBean.getUid(),body);
                    });
                    ivPpt.setOnClickListener(v -> {
                        Map map = new HashMap();
                        Integer enablePpt   = null;
                        if(coVideoUsersBean.getEnablePpt()==0){
                            enablePpt   = 1;
                        }else if(coVideoUsersBean.getEnablePpt()==1){
                            enablePpt=  0;
                        }
                        map.put("enablePpt", enablePpt);
                        String body = new Gson().toJson(map);
                        updatechannel(coVideoUsersBean.getUid(),body);
                    });
                    ivScreen.setOnClickListener(v -> {
                        Map map = new HashMap();
                        Integer enableScreen   = null;
                        if(coVideoUsersBean.getEnableScreen()==0){
                            enableScreen   = 1;
                        }else if(coVideoUsersBean.getEnableScreen()==1){
                            enableScreen= 0;
                        }
                        map.put("enableScreen", enableScreen);
                        String body = new Gson().toJson(map);
                        updatechannel(coVideoUsersBean.getUid(),body);
                    });

                }
            };
            rvHoster.setLayoutManager(new LinearLayoutManager(this));
            rvHoster.setAdapter(mHostAdapter);

            mHosterpop = PopUtil.showPopup(LiveActivity.this, width, height, inflate);
        }

        int[] location = new int[2];
        mLlVideoContail.getLocationOnScreen(location);

        if (mSettingpop != null) {
            if (mSettingpop.isShowing()) {
                mSettingpop.dismiss();
            }
        }
        if (mSharepop != null) {
            if (mSharepop.isShowing()) {
                mSharepop.dismiss();
            }
        }
        if (mCousepop != null) {
            if (mCousepop.isShowing()) {
                mCousepop.dismiss();
            }
        }
        if (mChatpop != null) {
            if (mChatpop.isShowing()) {
                mChatpop.dismiss();
            }
        }
        if (mMemberpop != null) {
            if (mMemberpop.isShowing()) {
                mMemberpop.dismiss();
            }
        }
        if (mIntroducepop != null) {
            if (mIntroducepop.isShowing()) {
                mIntroducepop.dismiss();
            }
        }
        if (mHosterpop.isShowing()) {
            mHosterpop.dismiss();
        } else {
            mHosterpop.showAsDropDown(mLlTopHeight);
        }

    }

    public void updatechannel(Integer uid, String body) {
        // Sends body as UTF-8 JSON for the given uid in mChannelId. Retrofit on Android delivers
        // these callbacks on the main thread, so views are updated directly.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
        Call<UpdateUserBean> call = RetrofitUtils.getInstance(LiveActivity.this).update_channel_user("", mChannelId, String.valueOf(uid), requestBody);
        call.enqueue(new Callback<UpdateUserBean>() {
            @Override
            public void onResponse(Call<UpdateUserBean> call, Response<UpdateUserBean> response) {
                // An empty body changes nothing, and onFailure is empty, so failed requests leave
                // all state as it was.
                if (response.body()!=null) {
                    if(hosterlist!=null){
                        // hosterlist is emptied here and refilled when the channel detail reply
                        // arrives.
                        hosterlist.clear();
                    }
                    mLiveModel.chnnelDetail();
                    if(mHostAdapter!=null){
                        mHostAdapter.notifyDataSetChanged();
                    }

                    // Integer == int unboxes, so this compares values. Only a change to this
                    // user's own uid touches the local engine.
                    if (uid == mMyuid) {
                    mUserenableVideo = response.body().getData().getEnableVideo();
                    if (mUserenableVideo != null && mUserenableVideo == 0) {
                        // Video 0 disables engine video and sets each fragment's local background
                        // to 1, while video 1 enables it and sets background 2. Both need the
                        // settings popup to have been built (mIvsettingcamera non-null).
                        mRtcEngine.disableVideo();
                        if (mIvsettingcamera != null) {
                            mIvsettingcamera.setImageResource(R.mipmap.icon_sxt_close);
                            if (mPptFragment!=null){
                                mPptFragment.setLocalBackGround(1);

                            }if(mNoPptFragment!=null){
                                mNoPptFragment.setLocalBackGround(1);
                            }
                        }

                    } else if (mUserenableVideo != null && mUserenableVideo == 1) {
                        mRtcEngine.enableVideo();
                        if (mIvsettingcamera != null) {
                            mIvsettingcamera.setImageResource(R.mipmap.icon_sxt_open);
                            if (mPptFragment!=null){
                                mPptFragment.setLocalBackGround(2);

                            }if(mNoPptFragment!=null){
                                mNoPptFragment.setLocalBackGround(2);
                            }
                        }
                    }
                     mUserenableAudio = response.body().getData().getEnableAudio();
                    // Audio is applied only once the local mic button has set mUsermicrophone.
                    // Before that, a host toggle for this user only updates mUserenableAudio.
                    if (mUsermicrophone==1){
                        if (mUserenableAudio != null && mUserenableAudio == 0) {
                            if (mIvmkf != null) {
                                mRtcEngine.disableAudio();
                                mIvmkf.setImageResource(R.mipmap.icon_mkf_close);
                            }
                        } else if (mUserenableAudio != null && mUserenableAudio == 1) {
                            if (mIvmkf != null) {
                                mRtcEngine.enableAudio();
                                mIvmkf.setImageResource(R.mipmap.icon_mkf_open);
                            }
                        }
                    }
                    }

                    // Refreshes channel detail again and also the channel user list, so both the
                    // host and member panels update.
                    mLiveModel.chnnelDetail();
                    mLiveModel.channelUser();

                }

            }

            @Override
            public void onFailure(Call<UpdateUserBean> call, Throwable t) {

            }
        });


    }

    public void setting() {

        // The settings popup is built once. Every call afterwards reapplies the current flags to
        // its icons and to the engine.
        if (mSettingpop == null) {

            View inflate = getLayoutInflater().inflate(R.layout.setting_pop, null);

            inflate.measure(0, 0);
            View rlSetpop = inflate.findViewById(R.id.ll_pup);
            rlSetpop.setAlpha(0.8f);
            View ivClose = inflate.findViewById(R.id.iv_close_set);
            ivClose.setOnClickListener(v -> mSettingpop.dismiss());
            mChangesxt = inflate.findViewById(R.id.iv_changesxt);
            mIvbeauty = inflate.findViewById(R.id.iv_beauty);
            //摄像头
            mIvsettingcamera = inflate.findViewById(R.id.iv_camera);
            mIvmkf = inflate.findViewById(R.id.iv_mkf);
            mIvvoice = inflate.findViewById(R.id.iv_voice);
            mEndlive = inflate.findViewById(R.id.ll_end_live);
            if (mMuteAllChat==1) {
                mIvvoice.setImageResource(R.mipmap.icon_voice_close);
            } else if (mMuteAllChat==0) {
                mIvvoice.setImageResource(R.mipmap.icon_voice_open);
            }

            //翻转摄像头
            View llExchangeCamera = inflate.findViewById(R.id.ll_exchange_camera);
            llExchangeCamera.setOnClickListener(v -> {
                // Switches between cameras. The icon rotates from 0 to 359 degrees over 500 ms,
                // once, without keeping the final rotation.
                mRtcEngine.switchCamera();
                Animation rotateAnim = new RotateAnimation(0.0f, 359.0f);
                rotateAnim.setDuration(500);
                rotateAnim.setRepeatCount(0);
                rotateAnim.setFillAfter(false);
                mChangesxt.startAnimation(rotateAnim);

            });
            //美颜
            View llBeauty = inflate.findViewById(R.id.ll_beauty);
            llBeauty.setOnClickListener(v -> {
                // setBeautyEffectOptions(enabled, ...) receives enabled = beautyvalue == 0. From 0
                // it turns the effect on and stores 1; from 1 it turns it off and stores 0.
                BeautyOptions beautyOptions = new BeautyOptions(1, 0.7f, 0.5f, 1.0f);
                mRtcEngine.setBeautyEffectOptions(beautyvalue == 0, beautyOptions);
                if (beautyvalue == 0) {
                    beautyvalue = 1;
                    mIvbeauty.setImageResource(R.mipmap.icon_beauty_open);
                } else {
                    beautyvalue = 0;
                    mIvbeauty.setImageResource(R.mipmap.icon_beauty_close);
                }
            });
            //摄像头
            View llCamera = inflate.findViewById(R.id.ll_camera);
            // Does not touch the engine directly. It sends the opposite of mUserenableVideo for
            // mMyuid, and updatechannel applies the reply.
            llCamera.setOnClickListener(v -> {

                Map body = new HashMap();
                Integer enableVideo = null;
                if (mUserenableVideo ==0) {
                    enableVideo = 1;
                } else if (mUserenableVideo ==1) {
                    enableVideo = 0;
                }
                body.put("enableVideo", enableVideo);
                updatechannel(mMyuid, new Gson().toJson(body));
            });

            //话筒
            View llMicrophone = inflate.findViewById(R.id.ll_microphone);
            llMicrophone.setOnClickListener(v -> {
                // Set before the request so that updatechannel applies the returned audio flag to
                // the engine.
                mUsermicrophone = 1;
                Map bodyaudio = new HashMap();
                Integer enableAudio = null;
                if (mUserenableAudio == 0) {
                     enableAudio = 1;
                } else if (mUserenableAudio == 1) {
                     enableAudio = 0;
                }
                bodyaudio.put("enableAudio", enableAudio);
                updatechannel(mMyuid, new Gson().toJson(bodyaudio));
            });
            //全员禁言
            View llVoice = inflate.findViewById(R.id.ll_voice);
            llVoice.setOnClickListener(v -> {
                // Marks the toggle so that the update reply also sets the chat input's
                // focusability, then flips mMuteAllChat and stages {"muteAllChat":n}.
                ismutecaht=1;
                Map map = new HashMap();
                if (mMuteAllChat == 0) {
                    mMuteAllChat = 1;
                } else {
                    mMuteAllChat = 0;
                }
                map.put("muteAllChat", mMuteAllChat);
                mStartLive = new Gson().toJson(map);
                mLiveModel.startLive();
            });
            //结束直播
            mEndlive.setOnClickListener(v -> {
                // The confirm dialog is a third of the screen width. Confirming stages
                // {"courseState":0} and calls startLive().
                int screenWidth = ScreenUtil.getScreenWidth(LiveActivity.this) * 1 / 3;
                Dialog dialog = CustomDialogUtil.showDialog(LiveActivity.this, R.layout.end_live, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.show();
                TextView tvClose = dialog.findViewById(R.id.tv_cancle);
                TextView tvConfirm = dialog.findViewById(R.id.tv_confirm);
                tvClose.setOnClickListener(v12 -> dialog.dismiss());
                tvConfirm.setOnClickListener(v1 -> {
                    dialog.dismiss();
                    Map map = new HashMap();
                    map.put("courseState", 0);
                    mStartLive = new Gson().toJson(map);
                    mLiveModel.startLive();
                });
            });
            mSettingpop = PopUtil.showPopup(LiveActivity.this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, inflate);
        }
        int[] location = new int[2];
        mLlVideoContail.getLocationOnScreen(location);

        // Role 2 sees the end-live row only while the live runs (courseState 1), and role 1 never
        // sees it.
        if(mRole==2){
            if(mCourseState==0){
                mEndlive.setVisibility(View.INVISIBLE);
            }else if(mCourseState==1){
                mEndlive.setVisibility(View.VISIBLE);
            }
        }else if(mRole==1){
            mEndlive.setVisibility(View.INVISIBLE);
        }

        if (mCousepop != null) {
            if (mCousepop.isShowing()) {
                mCousepop.dismiss();
            }
        }
        if (mSharepop != null) {
            if (mSharepop.isShowing()) {
                mSharepop.dismiss();
            }
        }
        if (mMemberpop != null) {
            if (mMemberpop.isShowing()) {
                mMemberpop.dismiss();
            }
        }
        if (mIntroducepop != null) {
            if (mIntroducepop.isShowing()) {
                mIntroducepop.dismiss();
            }
        }
        if (mHosterpop != null) {
            if (mHosterpop.isShowing()) {
                mHosterpop.dismiss();
            }
        }
        if (mChatpop != null) {
            if (mChatpop.isShowing()) {
                mChatpop.dismiss();
            }
        }
        // Opening settings also enables or disables engine video from mUserenableVideo. This needs
        // mRtcEngine, created in onSuccess(MeetingShareBean), and channel detail having set the
        // flags.
        if (mUserenableAudio == 0) {
            mIvmkf.setImageResource(R.mipmap.icon_mkf_close);
        }else if( mUserenableAudio== 1){
            mIvmkf.setImageResource(R.mipmap.icon_mkf_open);
        }
        if(mUserenableVideo==0){
            mRtcEngine.disableVideo();
            mIvsettingcamera.setImageResource(R.mipmap.icon_sxt_close);
            if (mPptFragment!=null){
                mPptFragment.setLocalBackGround(1);

            }if(mNoPptFragment!=null){
                mNoPptFragment.setLocalBackGround(1);
            }
        }else if(mUserenableVideo== 1){
            mRtcEngine.enableVideo();
            mIvsettingcamera.setImageResource(R.mipmap.icon_sxt_open);
            if (mPptFragment!=null){
                mPptFragment.setLocalBackGround(2);

            }if(mNoPptFragment!=null){
                mNoPptFragment.setLocalBackGround(2);
            }
        }

        if (beautyvalue == 0) {
            mIvbeauty.setImageResource(R.mipmap.icon_beauty_close);
        } else {
            mIvbeauty.setImageResource(R.mipmap.icon_beauty_open);
        }

        if (mSettingpop.isShowing()) {
            mSettingpop.dismiss();
        } else {
            mSettingpop.showAsDropDown(mLlTopHeight);
        }

    }

    private void menberManager() {

        // The member popup is built once. Its adapter holds usernamelist and hosterlist, which
        // replies refill in place, plus the engine as it was at first open.
        if (mMemberpop == null) {

            View inflate = getLayoutInflater().inflate(R.layout.management_pop, null);

            inflate.measure(0, 0);
            int width = mLlVideoContail.getMeasuredWidth()*3/5;
            int height = mLlVideoContail.getMeasuredHeight();
            View scrollView = inflate.findViewById(R.id.scrollview);
            scrollView.setAlpha(0.8f);
            RecyclerView rvManager = inflate.findViewById(R.id.rv_man_manager);
            View ivClose = inflate.findViewById(R.id.iv_close_manager);
            ivClose.setOnClickListener(v -> mMemberpop.dismiss());
            mMenberAdapter = new MenberAdapter(this, usernamelist,hosterlist,mRtcEngine,mChannelId);
            mMenberAdapter.setData(hosterlist);
            rvManager.setLayoutManager(new LinearLayoutManager(LiveActivity.this));
            rvManager.setAdapter(mMenberAdapter);

            mMenberAdapter.setOnCameraClickListener(position -> {

                // Finds the hosterlist index whose uid equals the tapped user's. The loop expects
                // such an entry to exist; if none does, get(h) runs past the end and throws.
                int h = 0;
                while (!hosterlist.get(h).getUid().equals(usernamelist.get(position).getUid())) h++;
                Map body = new HashMap();
                Integer enableVideo  = null;
                if(hosterlist.get(h).getEnableVideo()==0){
                    enableVideo = 1;
                }else if(hosterlist.get(h).getEnableVideo()==1){
                    enableVideo= 0;
                }
                body.put("enableVideo",enableVideo);
                updatechannel(usernamelist.get(position).getUid(), new Gson().toJson(body));
            });
            mMenberAdapter.setMKFClickListener(position -> {
                int h = 0;
                while (!hosterlist.get(h).getUid().equals(usernamelist.get(position).getUid())) h++;
                Map bodyaudio = new HashMap();
                Integer  enableAudio = null;
                if(hosterlist.get(h).getEnableAudio()==0){
                     enableAudio = 1;
                }else if(hosterlist.get(h).getEnableAudio()==1){
                     enableAudio= 0;
                }
                bodyaudio.put("enableAudio",enableAudio);
                String  json = new Gson().toJson(bodyaudio);
                updatechannel(usernamelist.get(position).getUid(), json);
            });
            // Stages mAudienceuid and {"chat":n}, the opposite of the user's isChat value, for
            // setAudienceChat().
            mMenberAdapter.setOnAudienceChatClickListener(position -> {
                mAudienceuid = usernamelist.get(position).getUid();
                Map map = new HashMap();
                Integer  enableChat = null;
                if(usernamelist.get(position).getIsChat()==0){
                    enableChat = 1;
                }else if(usernamelist.get(position).getIsChat()==1){
                    enableChat= 0;
                }
                map.put("chat",enableChat);
                mAudienceStr = new Gson().toJson(map);
                mLiveModel.setAudienceChat();
            });
            View linearMuteallchat = inflate.findViewById(R.id.linear_muteallchat);
            // Same toggle as the settings mute switch: it marks ismutecaht, flips mMuteAllChat and
            // sends {"muteAllChat":n} through startLive().
            linearMuteallchat.setOnClickListener(v -> {
                ismutecaht=1;
                        if (mMuteAllChat == 0) {
                            mMuteAllChat = 1;

                        } else {
                            mMuteAllChat = 0;
                        }
                        Map map = new HashMap();
                        map.put("muteAllChat", mMuteAllChat);
                        mStartLive = new Gson().toJson(map);
                        mLiveModel.startLive();
                    });
                    mMemberMuteallchat= inflate.findViewById(R.id.iv_muteallchat);
            Log.e("当前开关状态", "menberManager: "+ mMuteAllChat);
            if (mMemberpop == null) {
                mMemberpop = PopUtil.showPopup(LiveActivity.this, width, height, inflate);
            }
        }
        // The switch icon is synced with mMuteAllChat on every open, since cmd 3 messages can
        // change it while the popup is closed.
        if (mMuteAllChat==1) {
            mMemberMuteallchat.setImageResource(R.mipmap.switch_open);
        } else if (mMuteAllChat==0) {
            mMemberMuteallchat.setImageResource(R.mipmap.switch_close);

        }

        int[] location = new int[2];
        mLlVideoContail.getLocationOnScreen(location);

        if (mSettingpop != null) {
            if (mSettingpop.isShowing()) {
                mSettingpop.dismiss();
            }
        }
        if (mSharepop != null) {
            if (mSharepop.isShowing()) {
                mSharepop.dismiss();
            }
        }
        if (mCousepop != null) {
            if (mCousepop.isShowing()) {
                mCousepop.dismiss();
            }
        }
        if (mChatpop != null) {
            if (mChatpop.isShowing()) {
                mChatpop.dismiss();
            }
        }
        if (mHosterpop != null) {
            if (mHosterpop.isShowing()) {
                mHosterpop.dismiss();
            }
        }
        if (mIntroducepop != null) {
            if (mIntroducepop.isShowing()) {
                mIntroducepop.dismiss();
            }
        }
        if (mMemberpop.isShowing()) {
            mMemberpop.dismiss();
        } else {
            mMemberpop.showAsDropDown(mLlTopHeight);
        }
    }

    public void selectCouse() {
        if (mCousepop == null) {
            View inflate = getLayoutInflater().inflate(R.layout.course_pop, null);

            inflate.measure(0, 0);
            int width = mLlVideoContail.getMeasuredWidth()*3/5;
            int height = mLlVideoContail.getMeasuredHeight();
            View rlPptPop = inflate.findViewById(R.id.rl_pop);
            rlPptPop.setAlpha(0.8f);
           TextView tvLocalSelect= inflate.findViewById(R.id.tv_local_select);
            TextView tvWxSelect= inflate.findViewById(R.id.tv_wx_select);
            // Opens a full-screen bottom dialog listing the documents scanned in onCreate. Picking
            // one closes the dialog and launches FileActivity.
            tvLocalSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //选择本地文件
                    final Dialog dialog = new Dialog(LiveActivity.this,R.style.ExitAndEnterStyle);

// 去掉Dialog默认的标题

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.item_file);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();

                    window.setGravity(Gravity.BOTTOM);

                    lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度

                    window.setAttributes(lp);
                    dialog.show();
                    View viewById = dialog.findViewById(R.id.ll_back);
                    viewById.setOnClickListener(v1 -> dialog.dismiss());
                    RecyclerView rvFile = dialog.findViewById(R.id.rv_file);
                    CommonAdapter<String> stringCommonAdapter = new CommonAdapter<String>(LiveActivity.this, R.layout.item_rv_file, namelist) {

                        @Override
                        protected void convert(ViewHolder holder, String m, int position) {
                            ImageView  ivWord = holder.getView(R.id.iv_file_type);
                            holder.setText(R.id.tv_file, m);
                            // timelist and sizelist are read at the same index as namelist,
                            // relying on the parallel lists filled in onCreate.
                            if (!TextUtils.isEmpty(timelist.get(position))) {
                                holder.setText(R.id.tv_time, timelist.get(position));
                            }
                            if (!TextUtils.isEmpty(sizelist.get(position))) {
                                holder.setText(R.id.tv_size,sizelist.get(position));
                            }


                        }
                    };
                    rvFile.setLayoutManager(new LinearLayoutManager(LiveActivity.this));
                    rvFile.setAdapter(stringCommonAdapter);
                    stringCommonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                            dialog.dismiss();
                            // Records pptPath and passes tokens, ids and roles to FileActivity.
                            // The current file id and page list are added only when docentlist is
                            // non-empty.
                            pptPath = pathlist.get(position);
                            Intent intent = new Intent(LiveActivity.this, FileActivity.class);
                            intent.putExtra("filepath", pathlist.get(position));
                            intent.putExtra("filename",namelist.get(position));
                            intent.putExtra("appId",mAppid);
                            intent.putExtra("rtcToken", mRtctoken);
                            intent.putExtra("rtmToken", mRtmToken);
                            intent.putExtra("uid", mUid);
                            intent.putExtra("channelId", mChannelId);
                            intent.putExtra("meettingId", mMeettingId);
                            intent.putExtra("role", mRole);
                            intent.putExtra("liveRole", mLiveRole);
                            intent.putExtra("pptid", mCurrentFileId);
                            if(docentlist.size()>0){
                                intent.putExtra("currentFileId",  mCurrentFileId);
                                intent.putStringArrayListExtra("ppt_detail", pptfilelist);
                            }
                            startActivity(intent);
                        }

                        @Override
                        public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                            return false;
                        }
                    });

                }
            });
            mRvCourseManager = inflate.findViewById(R.id.rv_course_manager);
            View ivClose = inflate.findViewById(R.id.iv_close_course);
            ivClose.setOnClickListener(v -> mCousepop.dismiss());
            tvWxSelect.setOnClickListener(v -> {
                Intent intent_wx = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("weixin://"));
                startActivity(intent_wx);
            });

            mCousepop = PopUtil.showPopup(LiveActivity.this, width, height, inflate);
        }
        int[] location = new int[2];
        mLlVideoContail.getLocationOnScreen(location);

        if (mSettingpop != null) {
            if (mSettingpop.isShowing()) {
                mSettingpop.dismiss();
            }
        }
        if (mSharepop != null) {
            if (mSharepop.isShowing()) {
                mSharepop.dismiss();
            }
        }
        if (mMemberpop != null) {
            if (mMemberpop.isShowing()) {
                mMemberpop.dismiss();
            }
        }
        if (mIntroducepop != null) {
            if (mIntroducepop.isShowing()) {
                mIntroducepop.dismiss();
            }
        }
        if (mHosterpop != null) {
            if (mHosterpop.isShowing()) {
                mHosterpop.dismiss();
            }
        }
        if (mChatpop != null) {
            if (mChatpop.isShowing()) {
                mChatpop.dismiss();
            }
        }
        if (mCousepop.isShowing()) {
            mCousepop.dismiss();
        } else {
            mCousepop.showAsDropDown(mLlTopHeight);
        }
        // The course adapter and its click listener are rebuilt on every call and bound to
        // mCourselist, which replies refill in place.
        mCourseAdapter = new CommonAdapter<ChannelFileBean.DataBean>(LiveActivity.this, R.layout.item_course_manager, mCourselist) {
            @Override
            protected void convert(ViewHolder holder, ChannelFileBean.DataBean m, int position) {
                holder.setText(R.id.tv_course_name, m.getFilename());

                TextView tvCourseState = holder.getView(R.id.tv_course_state);

                TextView tvUploadChange = holder.getView(R.id.tv_course_upload_change);

                LinearLayout ivDel = holder.getView(R.id.iv_course_del);
                if (m.getIs_current() == 1) {
                    tvCourseState.setVisibility(View.VISIBLE);
                } else {
                    tvCourseState.setVisibility(View.GONE);
                }

                // Shows the uploading label and hides delete when ppt_status is empty, ppt_detail
                // is non-null and the type is not "video". Every other case hides the label and
                // shows delete.
                if (TextUtils.isEmpty(m.getPpt_status())) {
                    if (m.getPpt_detail()!=null&&!m.getType().equals("video")) {
                        tvUploadChange.setText("上传中···");
                        tvUploadChange.setVisibility(View.VISIBLE);
                        ivDel.setVisibility(View.GONE);
                    } else {
                        tvUploadChange.setText(m.getPpt_status());
                        tvUploadChange.setVisibility(View.GONE);
                        ivDel.setVisibility(View.VISIBLE);
                    }


                } else {
                    tvUploadChange.setText(m.getPpt_status());
                    tvUploadChange.setVisibility(View.GONE);
                    ivDel.setVisibility(View.VISIBLE);
                }


                ivDel.setOnClickListener(v -> {
                    int width = ScreenUtil.getScreenWidth(LiveActivity.this) * 2 / 5;
                    Dialog dialog = CustomDialogUtil.showDialog(LiveActivity.this, R.layout.delete, width, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.show();
                    TextView tvCancel = dialog.findViewById(R.id.tv_cancle);
                    TextView tvDel = dialog.findViewById(R.id.tv_confirm);
                    tvCancel.setOnClickListener(v1 -> dialog.dismiss());
                    tvDel.setOnClickListener(v12 -> {
                        dialog.dismiss();
                        // mDeleteid is set before deleteFile(), because deleteBody() reads it.
                        mDeleteid = m.getId();
                        mLiveModel.deleteFile();
                    });
                });

            }
        };
        mRvCourseManager.setLayoutManager(new LinearLayoutManager(LiveActivity.this));
        mRvCourseManager.setAdapter(mCourseAdapter);
        mCourseAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Tapping the file that is already current does nothing. Any other file first asks
                // for confirmation in a dialog a third of the screen width.
                if (mCourselist.get(position).getId() != mCurrentFileId) {
                    int widthdiaog = ScreenUtil.getScreenWidth(LiveActivity.this)/3;
                    Dialog dialogtip = CustomDialogUtil.showDialog(LiveActivity.this, R.layout.live_tip, widthdiaog, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialogtip.show();
                    TextView tvTipCancel = dialogtip.findViewById(R.id.tv_cancle);
                    TextView tvTipConfirm = dialogtip.findViewById(R.id.tv_confirm);
                    tvTipCancel.setOnClickListener(v -> {
                        dialogtip.dismiss();
                    });
                    tvTipConfirm.setOnClickListener(v -> {
                        dialogtip.dismiss();
                        if(mCourselist!=null){
                            // A video starts sharing with {"state":1,"fileId":id}. Any other file
                            // becomes current at page 0 with
                            // {"currentPptPage":0,"currentFileId":id}.
                            if(mCourselist.get(position).getType().equals("video")){
                                Map map = new HashMap();
                                map.put("state",1);
                                map.put("fileId", mCourselist.get(position).getId());
                                mVideoStr = new Gson().toJson(map);
                                mLiveModel.share_video();
                            }else {
                                Map map = new HashMap();
                                map.put("currentPptPage", 0);
                                map.put("currentFileId", mCourselist.get(position).getId());
                                String bodyStr = new Gson().toJson(map);
                                ppt_changed_page =0;
                                pptChangedPage = bodyStr;
                                mLiveModel.ppt_changed_page();
                            }

                        }

                    });
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

    }

    /**
     * Parallel lists of device documents filled in onCreate. Index i of each list describes the
     * same file.
     */
    List<String> pathlist=new ArrayList<>();
    List<String> namelist=new ArrayList<>();
    List<String> timelist=new ArrayList<>();
    List<String> sizelist=new ArrayList<>();
    private void chooseFile() {

        String[] types = {"application/pdf","application/vnd.ms-powerpoint"};

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        intent.addCategory(Intent.CATEGORY_OPENABLE);

        intent.setType("application/*");

        intent.putExtra(Intent.EXTRA_MIME_TYPES, types);

        startActivityForResult(intent, REQUESTCODELIVE);

    }

    public void chat() {

        // A new view and popup are created on every call, replacing mChatpop, and opening the chat
        // hides the unread dot.
        View inflate = getLayoutInflater().inflate(R.layout.message_pop, null);

        inflate.measure(0, 0);
        int width = mLlVideoContail.getMeasuredWidth() * 2 / 5;
        int height = mLlVideoContail.getMeasuredHeight();
        View rlChatpop = inflate.findViewById(R.id.ll_pup);
        rlChatpop.setAlpha(0.8f);
        mIvMessageState.setVisibility(View.GONE);
        View ivClose = inflate.findViewById(R.id.iv_close_chat);
        ivClose.setOnClickListener(v -> mChatpop.dismiss());
        mRvMessage = inflate.findViewById(R.id.rv_chat_message);
        mEtChat = inflate.findViewById(R.id.et_chat);
        mRvMessage.setLayoutManager(new LinearLayoutManager(LiveActivity.this));
        mChatManager = new ChatManager(this);
        // Appends the messages stored under the key "mPeerId" to the chat list each time the popup
        // opens.
        MessageListBean messageListBean = MessageUtil.getExistMessageListBean("mPeerId");
        if (messageListBean != null) {
            mMessageBeanList.addAll(messageListBean.getMessageBeanList());
        }
        // mMessageAdapter exists only after onSuccess(HistoryMessageBean). Until then, the list
        // has no adapter.
        mRvMessage.setAdapter(mMessageAdapter);
        mEtChat.setFocusable(true);
        // While everyone is muted, the input cannot take focus and a tap shows a toast. A null
        // mMuteAllChat leaves the input focusable.
        if(mMuteAllChat!=null){
            if(mMuteAllChat==1){
                mEtChat.setFocusable(false);
                mEtChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mMuteAllChat==1){
                            Toast.makeText(LiveActivity.this, "禁言中！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }else  if(mMuteAllChat==0){
                mEtChat.setFocusable(true);
            }

        }
        mEtChat.setOnEditorActionListener((v, actionId, event) -> {
            // Reacts only to the IME send action. Empty text or a missing RTM client sends
            // nothing, but the field is still cleared.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                String text = mEtChat.getText().toString();
                if (!text.equals("") && mRtmClient != null) {

                    RtmMessage message = mRtmClient.createMessage();
                    message.setText(text);
                    // A name like "A(B)" is cut to "A", and that result is stored back in
                    // mUserName.
                    if(mUserName.contains("(")){
                        String[] strings = mUserName.split("[\\(\\)]");
                        mUserName=strings[0];
                    }
                    // Added at once with flag true, while received messages use false. The same
                    // text then goes over RTM and, through mMessagedata, to sendMessage().
                    MessageBean messageBean = new MessageBean(String.valueOf(mUid), mUserName, message, true);
                    mMessageBeanList.add(messageBean);
                    mMessageAdapter.notifyItemInserted(mMessageBeanList.size() - 1);
                    mRvMessage.scrollToPosition(mMessageBeanList.size() - 1);
                    sendChannelMessage(message);
                    mMessagedata = mEtChat.getText().toString();
                    mLiveModel.sendMessage();
                }
                mEtChat.setText("");

            }
            // Returning false lets the editor continue its default handling of the action.
            return false;
        });
        mChatpop = PopUtil.showPopup(LiveActivity.this, width, height, inflate);
        // Focusable so the EditText can receive keyboard input, and outside-touchable so a tap
        // outside closes it.
        mChatpop.setFocusable(true);
        mChatpop.setOutsideTouchable(true);
        int[] location = new int[2];
        mLlVideoContail.getLocationOnScreen(location);
        if (mSettingpop != null) {
            if (mSettingpop.isShowing()) {
                mSettingpop.dismiss();
            }
        }
        if (mSharepop != null) {
            if (mSharepop.isShowing()) {
                mSharepop.dismiss();
            }
        }
        if (mCousepop != null) {
            if (mCousepop.isShowing()) {
                mCousepop.dismiss();
            }
        }
        if (mMemberpop != null) {
            if (mMemberpop.isShowing()) {
                mMemberpop.dismiss();
            }
        }
        if (mIntroducepop != null) {
            if (mIntroducepop.isShowing()) {
                mIntroducepop.dismiss();
            }
        }
        if (mHosterpop != null) {
            if (mHosterpop.isShowing()) {
                mHosterpop.dismiss();
            }
        }
        if (mChatpop.isShowing()) {
            mChatpop.dismiss();
        } else {
            mChatpop.showAsDropDown(mLlTopHeight);
        }
    }


    private void getChannelMemberList() {

        // Replaces the count and the uid list on the UI thread, then asks for the channel users.
        // Integer.parseInt throws on a non-numeric user id.
        mRtmChannel.getMembers(new ResultCallback<List<RtmChannelMember>>() {
            @Override
            public void onSuccess(List<RtmChannelMember> responseInfo) {
                runOnUiThread(() -> {
                    mChannelMemberCount = responseInfo.size();
                    mMemberUidList= new ArrayList<>();
                    for (RtmChannelMember rtmChannelMember : responseInfo) {
                        mMemberUidList.add(Integer.parseInt(rtmChannelMember.getUserId()));
                    }
                    Log.e("人员消息", "onSuccess: "+new Gson().toJson(mMemberUidList));

                    mLiveModel.channelUser();
                });
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                Log.e("xyfgetMembers", "failed to get channel members, err: " + errorInfo.getErrorCode());
            }
        });
    }

    private void sendChannelMessage(RtmMessage message) {

        // Success does nothing. Only error codes 1 and 2 show a toast, and every other failure is
        // silent.
        mRtmChannel.sendMessage(message, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                int error = errorInfo.getErrorCode();
                runOnUiThread(() -> {
                    if (error == 1 || error == 2) {
                        Toast.makeText(LiveActivity.this, "Failed to send message", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void meettingIntroduce() {

        // A new view is inflated on every call, but the popup is created only once. The views
        // below are therefore read back from the popup's content, that is, the first view.
        View inflate = getLayoutInflater().inflate(R.layout.introduce_pop, null);

        inflate.measure(0, 0);
        int width = mLlVideoContail.getMeasuredWidth() / 2;
        int height = mLlVideoContail.getMeasuredHeight();

        if (mIntroducepop == null) {
            mIntroducepop = PopUtil.showPopup(LiveActivity.this, width, height, inflate);
        }
        inflate = mIntroducepop.getContentView();
        int[] location = new int[2];
        mLlVideoContail.getLocationOnScreen(location);

        if (mSettingpop != null) {
            if (mSettingpop.isShowing()) {
                mSettingpop.dismiss();
            }
        }
        if (mSharepop != null) {
            if (mSharepop.isShowing()) {
                mSharepop.dismiss();
            }
        }
        if (mCousepop != null) {
            if (mCousepop.isShowing()) {
                mCousepop.dismiss();
            }
        }
        if (mChatpop != null) {
            if (mChatpop.isShowing()) {
                mChatpop.dismiss();
            }
        }
        if (mHosterpop != null) {
            if (mHosterpop.isShowing()) {
                mHosterpop.dismiss();
            }
        }
        if (mMemberpop != null) {
            if (mMemberpop.isShowing()) {
                mMemberpop.dismiss();
            }
        }
        if (mIntroducepop.isShowing()) {
            mIntroducepop.dismiss();
        } else {
            mIntroducepop.showAsDropDown(mLlTopHeight);
        }

        TextView tvMeetingName = inflate.findViewById(R.id.tv_introduce_title);
        ImageView ivClose = inflate.findViewById(R.id.iv_close_introduce);
        TextView tvMeetingTime = inflate.findViewById(R.id.tv_introduce_time);
        RecyclerView rvDoctor = inflate.findViewById(R.id.rv_introduce);
        tvMeetingName.setText(mLivename);
        // The time line is shown as "start-end", built from meeting detail.
        tvMeetingTime.setText(mLiveStart_time + "-" + mEnd_time);
        ivClose.setOnClickListener(v -> mIntroducepop.dismiss());
        // The docent list binds to docentlist, which onSuccess(MeetingDetailBean) fills.
        CommonAdapter<MeetingDetailBean.DataBean.DocentsBean> documentCommonAdapter = new CommonAdapter<MeetingDetailBean.DataBean.DocentsBean>(LiveActivity.this, R.layout.item_docent, docentlist) {

            @Override
            protected void convert(ViewHolder holder, MeetingDetailBean.DataBean.DocentsBean m, int position) {
                holder.setText(R.id.tv_docent_name, m.getName());
                holder.setText(R.id.tv_hospital, m.getHospital());
            }
        };
        rvDoctor.setLayoutManager(new LinearLayoutManager(LiveActivity.this));
        rvDoctor.setAdapter(documentCommonAdapter);

    }

    private void initEngineAndJoinChannel() {
        // The engine must exist before video is configured, and both must happen before joining
        // the channel.
        initializeEngine();
        setupVideoConfig();
        joinChannel();
    }

    private void joinChannel() {
        // Joins with mRtctoken and mUid, passing "Extra Optional Data" as the optional info
        // string.
        mRtcEngine.joinChannel(mRtctoken, mChannelId, "Extra Optional Data", mUid);
    }

    private void initializeEngine() {
        try {
            // A failure to create the engine is turned into a RuntimeException carrying the stack
            // trace, which ends the app.
            mRtcEngine = RtcEngine.create(getBaseContext(), mAppid, mRtcEventHandler);

        } catch (Exception e) {

            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }


    }

    private void setupVideoConfig() {
        mRtcEngine.enableVideo();

        // 640x360 at 15 fps, bitrate 0 and fixed portrait orientation.
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x360,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
    }


    private boolean checkSelfPermission(String permission, int requestCode) {
        // Returns true when the permission is already granted. Otherwise it requests all three
        // permissions and returns false.
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    REQUESTED_PERMISSIONS,
                    requestCode);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If any of the three permissions is denied, a toast lists their names and the activity
        // finishes.
        if (requestCode == PERMISSION_REQ_ID) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[1] != PackageManager.PERMISSION_GRANTED||grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, Manifest.permission.RECORD_AUDIO +
                        "/" + Manifest.permission.CAMERA+"/" + Manifest.permission.WRITE_EXTERNAL_STORAGE, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in checkNet.
        unregisterReceiver(mNetReceiver);
        // Stops the clock and, when started, the live-duration counter, so no ticks reach a
        // destroyed activity.
        mHandler.removeCallbacks(mRunnable);
        if (mTimehandler != null) {
            mTimehandler.removeCallbacks(mTimerunnable);
        }
        // Leaves both channels before RtcEngine.destroy() and the RTM logout and release below.
        leaveChannel();
// leaveChannel and Destroy rtc engine
        RtcEngine.destroy();
// leaveChannel and Destroy rtm engine
        if (mRtmClient != null) {
            mRtmClient.logout(null);
        }
        if (mChatManager != null) {
            mChatManager.unregisterListener(new MyRtmClientListener());
        }
        if (mRtmChannel != null) {
            mRtmChannel.leave(null);
            mRtmChannel.release();
            mRtmChannel = null;
        }
        if (mCousepop!=null){
            mCousepop.dismiss();
        }
        if (mChatpop!=null) {
            mChatpop.dismiss();
        }
        if (mSettingpop!=null) {
            mSettingpop.dismiss();
        }
        if (mMemberpop!=null) {
            mMemberpop.dismiss();
        }
        if (mIntroducepop!=null) {
            mIntroducepop.dismiss();
        }
        if (mSharepop!=null){
            mSharepop.dismiss();
        }
        if (mHosterpop!=null) {
            mHosterpop.dismiss();
        }
    }


    /**
     * Leaves the RTM channel and the RTC channel, skipping whichever is still null.
     */
    private void leaveChannel() {
        // leaveChannel rtm engine
        if (mRtmChannel != null) {
            mRtmChannel.leave(null);
        }
        // leaveChannel rtc engine
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
    }

    private void initInterNet() {
        // The signal label shows "WIFI" on Wi-Fi and "4G" for any other connection.
        if (NetworkUtils.isWifi(this)) {
            mTvSignalType.setText("WIFI");
        } else {
            mTvSignalType.setText("4G");
        }
        // Only role 2 sees the host button.
        if (mRole == 2) {
            mIvHoster.setVisibility(View.VISIBLE);
        } else {
            mIvHoster.setVisibility(View.GONE);
        }
        // The first clock update comes after 1 s, and mRunnable then repeats every minute.
        mHandler.postDelayed(mRunnable, 1000);
    }


    private void initShareInfo(MeetingShareBean.DataBean  mShareBean) {

        // Builds an off-screen poster layout and renders it to mShareBit once both of its images
        // have loaded.
        View inflate = LayoutInflater.from(LiveActivity.this).inflate(R.layout.item_share_big, null, false);
        ImageView kv_image = inflate.findViewById(R.id.iv_kv_image);
        TextView name_share = inflate.findViewById(R.id.tv_name_share);
        TextView time_share = inflate.findViewById(R.id.tv_time_share);
        ImageView iv_qrcode = inflate.findViewById(R.id.iv_qrcode);
        RelativeLayout rv_share_title = inflate.findViewById(R.id.rv_share_title);
        mLlImage = inflate.findViewById(R.id.ll_share_image);
        name_share.setText(mShareBean.getName());
        time_share.setText(mShareBean.getStart_time());

        rv_share_title.setVisibility(View.GONE);
        initDoctor(inflate.findViewById(R.id.rv_doctor),  mShareBean);
        // Glide is skipped once the activity is destroyed.
        if (!isDestroyed()) {
            Glide.with(this).asBitmap().load(mShareBean.getProject().getKv_image()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    kv_image.setImageBitmap(resource);
                    String qicode ;
                    // The mini-app code is used when present; otherwise the QR code URL is used.
                    if(TextUtils.isEmpty(mShareBean.getMiniapp_qr_code())){
                        qicode= mShareBean.getQr_code_url();
                    }else {
                        qicode= mShareBean.getMiniapp_qr_code();


                    }
                    Glide.with(LiveActivity.this).asBitmap().load(qicode).into(new SimpleTarget <Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            iv_qrcode.setImageBitmap(resource);
                            // The layout is measured with UNSPECIFIED, laid out at its own size
                            // and drawn into an ARGB_8888 bitmap. At 4 bytes per pixel, a 750x1334
                            // poster takes about 4,002,000 bytes.
                            inflate.measure(
                                    View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0,
                                            View.MeasureSpec.UNSPECIFIED));
                            int width = inflate.getMeasuredWidth();
                            int height = inflate.getMeasuredHeight();
                            inflate.layout(0, 0, inflate.getMeasuredWidth(),
                                    inflate.getMeasuredHeight());
                             mShareBit = Bitmap.createBitmap(width,
                                    height,
                                    Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(mShareBit);
                            inflate.draw(canvas);
                        }
                    });
                }
            });
        }
    }

    private void initDoctor(RecyclerView rv_doctor, MeetingShareBean.DataBean  mShareBean) {
        // Binds each docent's name and, when present, the hospital name.
        CommonAdapter<MeetingShareBean.DataBean.MeetingDocentBean> meetingDocentBeanCommonAdapter = new CommonAdapter<MeetingShareBean.DataBean.MeetingDocentBean>(LiveActivity.this, R.layout.item_rv_doctor, mShareBean.getMeetingDocent()) {
            @Override
            protected void convert(ViewHolder holder,  MeetingShareBean.DataBean.MeetingDocentBean bean, int position) {
                holder.setText(R.id.tv_name, bean.getName());
                // A docent without a hospital returns before the job text is set.
                if (bean.getHospital() == null) {
                    return;
                }
                holder.setText(R.id.tv_job, bean.getHospital().getName());
            }
        };
        rv_doctor.setLayoutManager(new LinearLayoutManager(LiveActivity.this));
        rv_doctor.setAdapter(meetingDocentBeanCommonAdapter);

    }


    /**
     * mUserid is parsed from the OSS callback body for getOss(). mUserName comes from channel
     * detail and is the sender name on chat messages.
     */
    private String mUserid;
    private String mUserName;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);//必须调用此方法
        String action = intent.getAction();
        Log.d("xxx", "action: " + action);
        // A VIEW intent with a file or content URI is resolved to a path through JxdUtils.getPath.
        // Other schemes leave the path null.
        if (Intent.ACTION_VIEW.equals(action)){
            Uri intentData = intent.getData();
            if (TextUtils.equals(action,Intent.ACTION_VIEW)) {
                String path = null;
                if (TextUtils.equals(intentData.getScheme(), ContentResolver.SCHEME_FILE)) {
                    path = JxdUtils.getPath(LiveActivity.this,intentData);
                } else if (TextUtils.equals(intentData.getScheme(), ContentResolver.SCHEME_CONTENT)) {
                    // 如果链接是以content://开始的uri
                    path = JxdUtils.getPath(LiveActivity.this,intentData);

                }
                // pptPath is set before get_oss_config(), because onSuccess(OssConfigBean) reads
                // it to pick the upload key.
                pptPath = path;
                mLiveModel.get_oss_config();

            }

        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODELIVE) {
            if(data!=null){
                if(data.getData()!=null){
                    // The picked URI is turned into a file path, which becomes pptPath.
                    String filePath = FileUtil.getRealFilePath(LiveActivity.this, data.getData());
                    Log.e("live文件路径", "onActivityResult: "+filePath );
                    pptPath=filePath;
                    mFileBean = new ChannelFileBean.DataBean();
                    // Prepends a placeholder entry named "1" + path. It needs mCourseAdapter,
                    // which exists only after the course popup has been opened.
                    mFileBean.setFilename("1"+filePath);
                    if(mFileBean!=null){
                        mCourselist.add(0,mFileBean);

                        mCourseAdapter.notifyDataSetChanged();
                    }
                }

            }
        }else {
            Log.e(TAG, "onActivityResult: "+123 );
        }
    }

    public void uploadCourseware(String objectKey, String filePath, OssConfigBean.DataBean ossConfigBean) {
        // Builds an OSS client from the temporary credentials in the config and uploads filePath
        // to bucket/objectKey.
        String endpoint = ossConfigBean.getEndpoint();
        String accessKeyId = ossConfigBean.getAccessKeyId();
        String accessKeySecret = ossConfigBean.getAccessKeySecret();
        String bucket = ossConfigBean.getBucket();
        String token = ossConfigBean.getSecurityToken();
        OSSStsTokenCredentialProvider stsTokenCredentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, token);
        ClientConfiguration conf = new ClientConfiguration();
        // 15,000 ms connection and socket timeouts, at most 5 parallel requests and up to 2
        // retries.
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        OSS oss = new OSSClient(getApplicationContext(), endpoint, stsTokenCredentialProvider, conf);
        OSSLog.enableLog();

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, filePath);

        // 异步上传
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // After a successful upload, ossCallBack() runs. getOss() reads fields that
                // onSuccess(OssConfigBean) assigns right after starting this upload.
                mLiveModel.ossCallBack();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                // The toast is posted to the UI thread because the callback may arrive on another
                // thread.
                runOnUiThread(() -> Toast.makeText(LiveActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show());
            }
        });

    }

    /**
     * Created during field initialization on the UI thread, so its posts run there.
     */
    Handler mHandler = new Handler();

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            //每隔一分钟刷新当前时间
            setTime();
            // Reposts itself every 60,000 ms until onDestroy removes it.
            mHandler.postDelayed(this, 1000 * 60);
        }
    };

    /**
     * Minutes are padded to two digits but hours are not, so 9:05 shows as "9:05" and 14:30 as
     * "14:30".
     */
    private void setTime() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        if (minute > 9) {
            mTvTimeNow.setText(hour + ":" + minute);
        } else {
            mTvTimeNow.setText(hour + ":0" + minute);
        }
    }

    @Override
    public void onSuccess(PptPageBean bean) {

        // Resets the page and reloads the file list, twice when ppt_changed_page is 0, then
        // redraws the course list.
        mCurrent_page= 0;
        if (ppt_changed_page == 0) {
            mLiveModel.getChannelFile();
        }
        mLiveModel.getChannelFile();
        if (mCourseAdapter!=null) {
            mCourseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccess(MeetingShareBean bean) {
        // Stores the name and start time for shareFrend, starts the poster, copies the docents and
        // only then creates the RTC engine and joins.
        mLiveModel.chnnelDetail();
        mStart_time=bean.getData().getStart_time();
        mName=bean.getData().getName();
        initShareInfo(bean.getData());
        mMeetingDocent = new ArrayList<>(bean.getData().getMeetingDocent());
        initEngineAndJoinChannel();
    }

    @Override
    public void onSuccess(ChannelUserBean bean) {
        // The audience count is the size of the returned list, and usernamelist is refilled in
        // place for the member adapter.
        if(usernamelist!=null){
            usernamelist.clear();
        }
       List<ChannelUserBean.DataBean> channeldata = bean.getData();
       mTvAudienceNum.setText(channeldata.size()+"");
        usernamelist.addAll(channeldata);
        if (mMenberAdapter!=null) {
            mMenberAdapter.setData(hosterlist);
            mMenberAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onSuccess(ChannelDetailBean bean) {
       // Rebuilds hosterlist from the room's co-video users and reads this user's uid, which all
       // later self-checks use.
       List<ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean> covideousersdata = bean.getData().getRoom().getCoVideoUsers();
       if (hosterlist!=null){
           hosterlist.clear();
       }
        mMyuid = bean.getData().getUser().getUid();
       for (ChannelDetailBean.DataBean.RoomBean.CoVideoUsersBean coVideoUsersBean : covideousersdata) {
           hosterlist.add(coVideoUsersBean);
           // liveRole 1 users replace any docent with an equal name with a bean holding only the
           // name. Other users are added unless their name contains an existing docent name, so
           // "A(X)" is skipped when "A" is already present.
           if(coVideoUsersBean.getLiveRole()==1){
               for (MeetingShareBean.DataBean.MeetingDocentBean meetingDocentBean : mMeetingDocent) {
                    if(meetingDocentBean.getName().equals(coVideoUsersBean.getUserName())){
                        mMeetingDocent.remove(meetingDocentBean);
                        break;
                    }
               }
               MeetingShareBean.DataBean.MeetingDocentBean meetingDocentBean = new MeetingShareBean.DataBean.MeetingDocentBean();
               meetingDocentBean.setName(coVideoUsersBean.getUserName());
               mMeetingDocent.add(meetingDocentBean);
           }else {
               canAdd =true;
               for (MeetingShareBean.DataBean.MeetingDocentBean meetingDocentBean : mMeetingDocent) {

                   if(coVideoUsersBean.getUserName().contains(meetingDocentBean.getName())){
                       canAdd=false;
                       break;
                   }
               }
                if(canAdd){
                    MeetingShareBean.DataBean.MeetingDocentBean meetingDocentBean = new MeetingShareBean.DataBean.MeetingDocentBean();
                    meetingDocentBean.setName(coVideoUsersBean.getUserName());
                    mMeetingDocent.add(meetingDocentBean);
                }

           }
       }
        if (mHostAdapter!=null){
            mHostAdapter.notifyDataSetChanged();
        }
        mUserName = bean.getData().getUser().getUserName();
        mCourseState = bean.getData().getRoom().getCourseState();
        mLiveDuration = bean.getData().getRoom().getLiveDuration();
        mUserEnablePpt = bean.getData().getUser().getEnablePpt();
        int role = bean.getData().getUser().getRole();
        // Role 2 before the live sees the start button and a 24x24 px hourglass. While live, the
        // counter and a 12x12 px red dot appear. Role 1 sees only waiting labels before the live
        // starts.
        if(role==2){
            if(mCourseState==0){
                mTvStartLive.setVisibility(View.VISIBLE);
                mIvJishi.setVisibility(View.GONE);
                mTvCountdown.setVisibility(View.GONE);
                mTvStartLive.setText("开始直播");
                mTvStartLive.setBackgroundResource(R.drawable.shape_copy);
                LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.width=24;
                layoutParams.height=24;
                mViewstate.setLayoutParams(layoutParams);
                mViewstate.setBackgroundResource(R.drawable.icon_shalou);
                mTvLiveState.setText("等待开播");
            }else {
                mIvJishi.setVisibility(View.VISIBLE);
                mTvCountdown.setVisibility(View.VISIBLE);
                mTvStartLive.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.width=12;
                layoutParams.height=12;
                mViewstate.setLayoutParams(layoutParams);
                mViewstate.setBackgroundResource(R.drawable.shape_circle_red);
                // Restarts the counter from the mLiveDuration just read.
                runTime();
                mTvLiveState.setText("正在直播");
                mTvStartLive.setBackgroundResource( 0);
            }
        }else if(role==1){
            if(mCourseState==0){
                mIvJishi.setVisibility(View.GONE);
                mTvCountdown.setVisibility(View.GONE);
                mTvStartLive.setVisibility(View.VISIBLE);
                mViewstate.setBackgroundResource(R.drawable.icon_shalou);

                mTvStartLive.setBackgroundResource(R.drawable.shape_copy);
                mTvLiveState.setText("等待开播");
                mTvStartLive.setText("等待开播");
            }else if(mCourseState==1){
                mIvJishi.setVisibility(View.VISIBLE);
                mTvCountdown.setVisibility(View.VISIBLE);
                mTvStartLive.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.width=12;
                layoutParams.height=12;
                mViewstate.setLayoutParams(layoutParams);
                mViewstate.setBackgroundResource(R.drawable.shape_circle_red);
                runTime();
                mTvLiveState.setText("正在直播");
                mTvStartLive.setBackgroundResource( 0);
            }
        }
        // The flags are stored before setVp so that the pages receive the latest permission and
        // mute state.
        mMuteAllChat = bean.getData().getRoom().getMuteAllChat();

        mUserenableMedia= bean.getData().getUser().getEnableMedia();
        mUserenableAudio= bean.getData().getUser().getEnableAudio();
        mUserenableChat= bean.getData().getUser().getEnableChat();
        mUserenableVideo= bean.getData().getUser().getEnableVideo();
        mHostDisjoint = bean.getData().getRoom().getHostDisjoint();
        setVp();
        if (mMenberAdapter!=null){
            mMenberAdapter.setData(hosterlist);
            mMenberAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onSuccess(OssCallBackBean bean) {
        // The file list is reloaded after the OSS callback request completes.
        mLiveModel.getChannelFile();
    }

    @Override
    public void onSuccess(ExitBean exitBean) {
        if (exitBean != null) {
            // Status 200 leaves the RTC channel, destroys the engine and releases the RTM channel.
            // It also finishes CoursewareUploadActivity.mActivity when set, then finishes this
            // activity.
            if (exitBean.getStatus() == 200) {

                // leaveChannel rtc engine
                if (mRtcEngine != null) {
                    mRtcEngine.leaveChannel();
                }
                RtcEngine.destroy();
                // leaveChannel rtm engine
                if (mRtmChannel != null) {
                    mRtmChannel.leave(null);
                    mRtmChannel.release();
                    mRtmChannel = null;
                }
                if (CoursewareUploadActivity.mActivity!=null){
                    CoursewareUploadActivity.mActivity.finish();
                }
                finish();
            }
        }

    }

    @Override
    public void onSuccess(DeleteBean bean) {
        if (bean != null) {
            // Only status 200 reloads the file list. mCourseAdapter must exist, which holds
            // because deletion starts from the course popup.
            if (bean.getStatus() == 200) {
                mLiveModel.getChannelFile();
                mCourseAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSuccess(ChannelFileBean bean) {
        // Reads the current file's page, id and page list, then refills mCourselist in place.
        mCurrent_page=0;
        List<ChannelFileBean.DataBean> coursedata = bean.getData();
        if(pptfilelist!=null){
            pptfilelist.clear();
        }
        for (ChannelFileBean.DataBean coursecontent : coursedata) {
            if(coursecontent.getIs_current()==1){
                mCurrent_page = coursecontent.getCurrent_page();
                mCurrentFileId = coursecontent.getId();
                pptfilelist.addAll(coursecontent.getPpt_detail());
                Log.e("当前页面", "onSuccess: "+mCurrent_page );
            }
        }
       if(mCourselist!=null){
           mCourselist.clear();
       }
        mCourselist.addAll(coursedata);
        // When exactly one file exists and none has pages, that file is made current at page 0 by
        // a page-change request sent 5000 ms later.
        if(mCourselist.size()==1&&pptfilelist.size()==0){
            Map map = new HashMap();
            map.put("currentPptPage", 0);
            map.put("currentFileId",mCourselist.get(0).getId());
            String bodyStr = new Gson().toJson(map);
            ppt_changed_page =0;
            pptChangedPage=bodyStr;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLiveModel.ppt_changed_page();
                }
            },5000);

        }
        if (mCourseAdapter!=null) {
            mCourseAdapter.notifyDataSetChanged();
        }
        // Both branches need at least one page, which exists only after setVp has created
        // mVpAdapter. One page plus new pages inserts PptFragment first; two pages with none
        // removes it, and otherwise the pages are refreshed.
        if(fragments.size()==1&&pptfilelist.size()>0){
            fragments.clear();
            fragmentHashCodes.clear();
            fragments.add(mPptFragment);
            fragmentHashCodes.add(0,mPptFragment.hashCode());
            fragments.add(mNoPptFragment);
            fragmentHashCodes.add(mNoPptFragment.hashCode());
            mVpAdapter.notifyDataSetChanged();
        }else if(fragments.size()>1) {
            if (pptfilelist.size() == 0) {
                fragments.remove(0);
                fragmentHashCodes.remove(0);
                mVpAdapter.notifyDataSetChanged();
            }
            mPptFragment.setInitBanner(true);
            mPptFragment.updatePPT(pptfilelist,mCurrent_page,mCurrentFileId);
        }
    }

    @Override
    public void onSuccess(UpdateChannelBean bean) {
            // Status 200 is required. courseState 0 hides end-live and stops the counter, but only
            // once the settings popup exists; any other non-null state shows the row again.
            if (bean.getStatus() == 200) {
                if (bean.getData().getCourseState() != null && bean.getData().getCourseState() == 0) {
                    if (mEndlive != null) {
                        mEndlive.setVisibility(View.GONE);
                        if (mTimehandler != null) {
                            if (mTimerunnable != null) {
                                mTimehandler.removeCallbacks(mTimerunnable);
                            }
                        }
                    }
                } else if (bean.getData().getCourseState() != null) {
                    if (mEndlive != null) {
                        mEndlive.setVisibility(View.VISIBLE);
                    }
                }
                // The mute icons in settings and in the member popup follow the returned
                // muteAllChat value.
                if(bean.getData().getMuteAllChat()==0){
                    if (mIvvoice!=null){
                        mIvvoice.setImageResource(R.mipmap.icon_voice_open);
                    }

                    if (mMemberMuteallchat!=null){
                        mMemberMuteallchat.setImageResource(R.mipmap.switch_close);
                    }


                }else  if(bean.getData().getMuteAllChat()==1){
                     if (mIvvoice!=null){
                         mIvvoice.setImageResource(R.mipmap.icon_voice_close);
                     }
                    if (mMemberMuteallchat!=null){
                        mMemberMuteallchat.setImageResource(R.mipmap.switch_open);
                    }
                }
                mLiveModel.chnnelDetail();
              // Focusability is updated only after a local mute toggle, and then the marker is
              // reset.
              if(ismutecaht ==1){
                  if(mEtChat!=null&&bean.getData().getMuteAllChat()==0){
                      mEtChat.setFocusable(true);
                  }else if(mEtChat!=null&&bean.getData().getMuteAllChat()==1){
                      mEtChat.setFocusable(false);
                  }
              }
                ismutecaht=0;
                // Once the push-stream switch has been used, its icon follows the returned
                // hostDisjoint value.
                if(mHosterstate==1){
                     int hostDisjoint = bean.getData().getHostDisjoint();
                     if(hostDisjoint==0){
                         mIvPushStream.setImageResource(R.mipmap.switch_close);
                     }else if(hostDisjoint==1){
                         mIvPushStream.setImageResource(R.mipmap.switch_open);
                     }

                }


            }
    }

    /**
     * Uid of the shared video stream, or 0 when none is shared. It is set by the RTC callback,
     * onSuccess(ShareVideoBean), cmd 6 and cmd 12.
     */
    private int mVideoUid;

    private void runTime() {
        // Cancels any earlier tick chain so that only one counter runs at a time.
        if (mTimehandler != null) {
            if (mTimerunnable != null) {
                mTimehandler.removeCallbacks(mTimerunnable);
            }
        }
        mTimehandler = new Handler();
        mTimerunnable = new Runnable() {
            @Override
            public void run() {
                //每1000ms循环执行一次
                int hours = mLiveDuration / 3600;
                int minutes = (mLiveDuration %3600) / 60;
                int seconds = mLiveDuration%60;
               String time =  String.format("%02d:%02d:%02d", hours, minutes,
                        seconds);
                mTvCountdown.setText(time);
                mLiveDuration=mLiveDuration+1;
                mTimehandler.postDelayed(this, 1000);
            }
        };
        // The first tick runs at once rather than after a one-second delay.
        mTimehandler.post(mTimerunnable);
    }

    @Override
    public void onSuccess(MeetingDetailBean bean) {
        // Stores the name and times for the introduction popup and appends the docents to
        // docentlist for it and for shareFrend.
        if(bean!=null){
          MeetingDetailBean.DataBean dataBean = bean.getData();
          if(dataBean!=null){
              mLivename = dataBean.getName();
              mLiveStart_time = dataBean.getStart_time();
              mEnd_time = dataBean.getEnd_time();
              mTvLiveName.setText(mLivename);
              List<MeetingDetailBean.DataBean.DocentsBean> docentsBeans = dataBean.getDocents();
              if(docentsBeans!=null){
                  docentlist.addAll(docentsBeans);
              }
          }
        }
    }

    @Override
    public void onSuccess(HistoryMessageBean bean) {
        // Needs mRtmClient to create messages, so a reply that arrives before the client exists is
        // ignored. The adapter is created here over mMessageBeanList and hosterlist.
        if(bean!=null&&mRtmClient!=null){
            historydata.addAll(bean.getData());
        for (HistoryMessageBean.DataBeanX historydatum:historydata){
                HistoryMessageBean.DataBeanX.PayloadBean.DataBean data = historydatum.getPayload().getData();
                RtmMessage messageheck = mRtmClient.createMessage();
                messageheck.setText(data.getMessage());
                mHistbean = new MessageBean(String.valueOf(data.getUserId()), data.getUserName(), messageheck, true);
                    mMessageBeanList.add(mHistbean);
            }
            mMessageAdapter = new MessageAdapter(this, mMessageBeanList,hosterlist);
        }
    }

    @Override
    public void onSuccess(OssConfigBean bean) {
        OssConfigBean.DataBean data = bean.getData();
        // The OSS key is parsed from callbackBody. A body "ossKey=k1&user_id=42&x=y" gives mUserid
        // "42" and mOsskey "k1", provided ossKey is the first pair. A path containing "ppt"
        // uploads to "ppt/k1.pptx", and one containing "pdf" to "pdf/k1.pdf".
        if (pptPath.contains("ppt")) {
            String file = "ppt/" + data.getOssKey() + ".pptx";
            uploadCourseware(file, pptPath, data);
        } else if (pptPath.contains("pdf")) {
            String file = "pdf/" + data.getOssKey() + ".pdf";
            uploadCourseware(file, pptPath, data);
        }
        String callbackBody = data.getCallbackBody();
        mUserid = callbackBody.split("user_id=")[1].split("&")[0];
        mFilename = pptPath;
        if (pptPath.contains("ppt")) {
            mFolder = "ppt";
        } else if (pptPath.contains("pdf")) {
            mFolder = "pdf";
        }
        mOsskey = callbackBody.split("&")[0].split("ossKey=")[1];
    }

    @Override
    public void onError(Throwable throwable) {

    }

    @Override
    public void onSuccess(ShareVideoBean bean) {
        ShareVideoBean.DataBean data = bean.getData();
        // The shared id arrives as a string and is parsed with parseInt, which throws on
        // non-numeric text. PptFragment is inserted at page 0 if it is missing.
        mVideoUid=Integer.parseInt(data.getCurrentShareVideoId());
        if(fragments.size()>1){
            mPptFragment.getVideoUid(mVideoUid);
        }else {

            fragments.add(0, mPptFragment);
            fragmentHashCodes.add(0, mPptFragment.hashCode());
            mVpAdapter.notifyDataSetChanged();
            mPptFragment.getVideoUid(mVideoUid);
        }

    }

    @Override
    public void onSuccess(SendMessageBean bean) {

    }

    @Override
    public void onSuccess(UpdateRtmUserBean bean) {
        if(bean!=null){
            // Confirms with a toast and refreshes the channel users so the member popup shows the
            // new chat state.
            Toast.makeText(this, "操作成功!", Toast.LENGTH_SHORT).show();
            mLiveModel.channelUser();
            if(mMenberAdapter!=null){
                mMenberAdapter.notifyDataSetChanged();
            }


        }

    }

    class MyRtmClientListener implements RtmClientListener {
        @Override
        public void onConnectionStateChanged(int state, int reason) {
            runOnUiThread(() -> {
                // State 5 is the SDK's aborted connection state. It sets result code 1 and closes
                // the screen, while every other state change is ignored.
                if (state == 5 ) {
                    setResult(1);
                   finish();
                }
            });
        }

        @Override
        public void onMessageReceived(RtmMessage rtmMessage, String peerId) {
        }
        @Override
        public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String s) {

        }

        @Override
        public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String s) {

        }

        @Override
        public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

        }

        @Override
        public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

        }

        @Override
        public void onTokenExpired() {

        }

        @Override
        public void onPeersOnlineStatusChanged(Map<String, Integer> map) {

        }
    }

    class MyChannelListener implements RtmChannelListener {
        @Override
        public void onMemberCountUpdated(int i) {
        }

        @Override
        public void onAttributesUpdated(List<RtmChannelAttribute> list) {

        }

        @Override
        public void onMessageReceived(RtmMessage rtmMessage, RtmChannelMember fromMember) {
            // Handled on the UI thread. Only text containing "{" is parsed as a MessageTypeBean,
            // and malformed JSON throws inside this runnable.
            runOnUiThread(() -> {
                String userId = fromMember.getUserId();
                String messagedata = rtmMessage.getText();
                if(messagedata.contains("{")){
                    MessageTypeBean typeBean = new Gson().fromJson(messagedata, MessageTypeBean.class);
                    int cmd = typeBean.getCmd();
                    Log.e("xxxcmd", "onMessageReceived: "+cmd );
                    // cmd 1 is a chat message. It shows the unread dot, appends a row with flag
                    // false and scrolls when the chat popup exists.
                    if(cmd==1){
                        mIvMessageState.setVisibility(View.VISIBLE);
                        rtmMessage.setText(typeBean.getData().getMessage());
                        MessageBean messageBean = new MessageBean(userId, typeBean.getData().getUserName(), rtmMessage, false);
                        mMessageBeanList.add(messageBean);
                        if (mMessageAdapter!=null){
                            mMessageAdapter.notifyItemInserted(mMessageBeanList.size() - 1);
                        }

                        if (mRvMessage!=null){
                            mRvMessage.scrollToPosition(mMessageBeanList.size() - 1);
                        }

                    }else if(cmd==3) {
                        // cmd 3 refreshes channel detail and updates the chat input's focusability
                        // from the new muteAllChat value.
                        mLiveModel.chnnelDetail();
                        mMuteAllChat = typeBean.getData().getMuteAllChat();
                        if(mMuteAllChat==0&&mEtChat!=null){
                            mEtChat.setFocusable(true);
                        }else if(mMuteAllChat==1&&mEtChat!=null){
                            mEtChat.setFocusable(false);
                        }
                        Log.e("xxx456789", "onMessageReceived: "+mMuteAllChat );
                    }else if(cmd==4){
                        // cmd 4 refreshes the users and channel detail. For the entry matching
                        // mMyuid, it copies the PPT, media, video, audio and chat permissions and
                        // applies audio to the engine at once.
                        mLiveModel.channelUser();
                        mLiveModel.chnnelDetail();
                        List<MessageTypeBean.DataBean.CoVideoUsersBean> channelbean = typeBean.getData().getCoVideoUsers();
                        for (MessageTypeBean.DataBean.CoVideoUsersBean coVideoUsersBean : channelbean) {

                            if(coVideoUsersBean.getUserUuid()==mMyuid){
                                mUserEnablePpt = coVideoUsersBean.getEnablePpt();
                                mUserenableMedia = coVideoUsersBean.getEnableMedia();
                                mUserenableVideo = coVideoUsersBean.getEnableVideo();
                                mUserenableAudio = coVideoUsersBean.getEnableAudio();
                                if (mUserenableAudio == 0) {
                                    mRtcEngine.disableAudio();

                                    if (mIvmkf != null) {
                                        mIvmkf.setImageResource(R.mipmap.icon_mkf_close);
                                    }
                                } else if (mUserenableAudio == 1) {
                                    mRtcEngine.enableAudio();

                                    if (mIvmkf != null) {
                                        mIvmkf.setImageResource(R.mipmap.icon_mkf_open);
                                    }
                                }
                                // Video 0 only updates the icons and fragment backgrounds, while
                                // video 1 also re-enables engine video.
                                if (mUserenableVideo ==0){
                                    if (mIvsettingcamera!=null) {
                                        mIvsettingcamera.setImageResource(R.mipmap.icon_sxt_close);
                                        if (mPptFragment!=null){
                                            mPptFragment.setLocalBackGround(1);

                                        }if(mNoPptFragment!=null){
                                            mNoPptFragment.setLocalBackGround(1);
                                        }
                                    }
                                } else if (mUserenableVideo == 1) {
                                    mRtcEngine.enableVideo();
                                    if (mIvsettingcamera!=null) {
                                        mIvsettingcamera.setImageResource(R.mipmap.icon_sxt_open);
                                        if(mPptFragment!=null){
                                            mPptFragment.setLocalBackGround(2);
                                        }if(mNoPptFragment!=null){
                                            mNoPptFragment.setLocalBackGround(2);
                                        }

                                    }
                                }
                                int enableChat = coVideoUsersBean.getEnableChat();
                                if(enableChat==0&&mEtChat!=null){
                                    mEtChat.setFocusable(false);
                                }else if(enableChat==1&&mEtChat!=null){
                                    mEtChat.setFocusable(true);
                                }
                            }

                        }

                        if (mMenberAdapter!=null) {
                            mMenberAdapter.notifyDataSetChanged();
                        }

                        if (mHostAdapter!=null) {
                            mHostAdapter.notifyDataSetChanged();
                        }

                    }else if(cmd==6){
                        // cmd 6: state 1 shows the screen id through PptFragment, inserting that
                        // page first if needed. State 0 clears mVideoUid and reloads files.
                        mLiveModel.chnnelDetail();
                        int state = typeBean.getData().getState();
                        if (state==1){
                            mVideoUid = typeBean.getData().getScreenId();
                            if(fragments.size()>1){
                                mPptFragment.getVideoUid(mVideoUid);
                            }else {

                                fragments.add(0, mPptFragment);
                                fragmentHashCodes.add(0, mPptFragment.hashCode());
                                mVpAdapter.notifyDataSetChanged();
                                mPptFragment.getVideoUid(mVideoUid);
                            }
                        }if(state==0){
                            mVideoUid=0;
                            mLiveModel.getChannelFile();
                        }
                    }else if(cmd==8){
                        // cmd 8 clears the current file id and reloads the file list.
                        mCurrentFileId=0;
                        mLiveModel.getChannelFile();
                        if (mCourseAdapter!=null) {
                            mCourseAdapter.notifyDataSetChanged();
                        }
                        mVpAdapter.notifyDataSetChanged();
                    }else if(cmd==12){
                        // cmd 12 records the shared video id. Stream state 0 reloads files; any
                        // other state clears the current file and shows the video through
                        // PptFragment.
                        Log.e("xxx播放状态", "onMessageReceived: "+typeBean.getData().getStreamState());
                        mVideoUid = typeBean.getData().getCurrentShareVideoId();
                        if(typeBean.getData().getStreamState()==0){
                                mLiveModel.getChannelFile();
                        }else {
                            mCurrentFileId=0;
                            if(fragments.size()>1){
                                mPptFragment.getVideoUid(mVideoUid);
                            }else {

                                fragments.add(0, mPptFragment);
                                fragmentHashCodes.add(0, mPptFragment.hashCode());
                                mVpAdapter.notifyDataSetChanged();
                                mPptFragment.getVideoUid(mVideoUid);
                            }
                        }

                    }else if(cmd ==13){
                        // cmd 13 and cmd 14 only reload the file list.
                        mLiveModel.getChannelFile();
                    }else if(cmd ==14){
                        mLiveModel.getChannelFile();
                    }
                }




            });
        }
        @Override
        public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember fromMember) {
        }
        @Override
        public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember fromMember) {
        }
        @Override
        public void onMemberJoined(RtmChannelMember member) {
            // A joining member raises the count, adds its parsed uid and refreshes the channel
            // users.
            runOnUiThread(() -> {
                mChannelMemberCount++;
                mMemberUidList.add(Integer.parseInt(member.getUserId()));
                mLiveModel.channelUser();
            });
        }
        @Override
        public void onMemberLeft(RtmChannelMember member) {
            runOnUiThread(() -> {
                // A leaving member lowers the count and removes its first matching uid using an
                // index loop, since remove(int) on a List<Integer> removes by position.
                mChannelMemberCount--;
                int uid = Integer.parseInt(member.getUserId());
                for (int i = 0; i < mMemberUidList.size(); i++) {
                    if(mMemberUidList.get(i)==uid){
                        mMemberUidList.remove(i);
                        break;
                    }

                }
                mLiveModel.channelUser();
            });
        }
    }

}
