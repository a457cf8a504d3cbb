/*
 * Signs the user in, either with account and password through LoginModel or by starting WeChat
 * authorization, and both ways are gated by an agreement toggle. The activity serves as the
 * LoginView: LoginModel pulls the credentials from its getters and reports back through onSuccess
 * or onError. A successful login saves the token, display name, account and hospital to shared
 * preferences, then opens MainActivity and finishes this screen. The saved account prefills the
 * account field on the next launch, and the public static mActivity exposes the current instance.
 */
package com.elrovan.livepusher.mvp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrovan.livepusher.MainActivity;
import com.elrovan.livepusher.R;
import com.elrovan.livepusher.base.BaseActivity;
import com.elrovan.livepusher.bean.LoginBean;
import com.elrovan.livepusher.constants.Constant;
import com.elrovan.livepusher.mvp.login.LoginModel;
import com.elrovan.livepusher.mvp.login.LoginView;
import com.elrovan.livepusher.utils.CustomDialogUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginView {

    private EditText mEtAccount;
    private EditText mEtPassward;
    private TextView mTvLogin;
    private TextView mTvForgetPsd;
    private ImageView mIvWxlogin;
    /**
     * Created and registered with the app id in onCreate; onClick recreates it only if it is null.
     */
    private IWXAPI mWxapi;
    private LoginModel mLoginModel;
    private Dialog mLoadingDialog;
    /**
     * Its tag holds the agreement state, Integer 0 for unchecked and 1 for checked; both login
     * paths refuse while it is 0.
     */
    private ImageView mIvAgreement;
    /**
     * Set to the latest instance in onCreate, and cleared when that instance is destroyed.
     */
    public static Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mActivity = this;
        mWxapi = WXAPIFactory.createWXAPI(this, Constant.WXAPPID, true);
        mWxapi.registerApp(Constant.WXAPPID);
        SharedPreferences spf = getSharedPreferences(Constant.SP_FILE_NAME, MODE_PRIVATE);
        // Account saved under "useraccount" by the last successful login in onSuccess.
        String username = spf.getString("useraccount", "");
        mLoadingDialog = CustomDialogUtil.createLoadingDialog(this, "");
        mLoginModel = new LoginModel(this, this);
        mEtAccount = findViewById(R.id.et_account);
        mEtPassward = findViewById(R.id.et_passward);
        mTvLogin = findViewById(R.id.tv_login);
        mTvForgetPsd = findViewById(R.id.tv_forget_psd);
        mIvWxlogin = findViewById(R.id.iv_wxlogin);
        mIvAgreement = findViewById(R.id.iv_agreement);
        TextView tv_agreement1 = findViewById(R.id.tv_agreement1);
        TextView tv_agreement2 = findViewById(R.id.tv_agreement2);
        if (!TextUtils.isEmpty(username)) {
            mEtAccount.setText(username);
        }
        // The tag must be set before any click, since onClick calls getTag().equals and a null tag
        // would throw NullPointerException.
        mIvAgreement.setTag(0);
        mTvLogin.setOnClickListener(this);
        mIvAgreement.setOnClickListener(this);
        mIvWxlogin.setOnClickListener(this);
        mTvForgetPsd.setOnClickListener(this);
        tv_agreement1.setOnClickListener(this);
        tv_agreement2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_agreement1:
                Intent intent = new Intent(this, PolicyActivity.class);
                intent.putExtra("title", "明远会用户使用协议书");
                startActivity(intent);
                break;
            case R.id.tv_agreement2:
                Intent intent2 = new Intent(this, PolicyActivity.class);
                intent2.putExtra("title", "隐私政策");
                startActivity(intent2);
                break;
            case R.id.iv_agreement:
                // equals(0) compares against an autoboxed Integer, so it matches the tag stored by
                // setTag(0).
                if (mIvAgreement.getTag().equals(0)) {
                    mIvAgreement.setTag(1);
                    mIvAgreement.setImageResource(R.drawable.icon_select);
                } else if (mIvAgreement.getTag().equals(1)) {
                    mIvAgreement.setTag(0);
                    mIvAgreement.setImageResource(R.drawable.icon_unselect);
                }
                break;
            case R.id.tv_login:
                // Checks run in the order account, password, agreement, and only the first failure
                // is shown; trimming makes a whitespace-only field count as empty.
                if (TextUtils.isEmpty(mEtAccount.getText().toString().trim())) {
                    Toast.makeText(this, "请输入账号！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mEtPassward.getText().toString().trim())) {
                    Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
                } else if (mIvAgreement.getTag().equals(0)) {
                    Toast.makeText(this, "请确定登录协议！", Toast.LENGTH_SHORT).show();
                } else {
                    // LoginModel reads the input back through username, password, source and
                    // unionid, then answers via onSuccess or onError.
                    mLoginModel.Login();
                }
                break;
            case R.id.iv_wxlogin:
                if (mIvAgreement.getTag().equals(0)) {
                    Toast.makeText(this, "请确定登录协议！", Toast.LENGTH_SHORT).show();
                } else {
                    if (mWxapi == null) {
                        mWxapi = WXAPIFactory.createWXAPI(this, Constant.WXAPPID, true);
                    }
                    if (!mWxapi.isWXAppInstalled()) {
                        Toast.makeText(this, "您手机尚未安装微信，请安装后再登录", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Registration is repeated before each authorization request.
                    mWxapi.registerApp(Constant.WXAPPID);
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    // The state string goes out with the authorization request and is echoed back
                    // in its reply.
                    req.state = "wechat_sdk_xb_live_state";
                    mWxapi.sendReq(req);
                }
                break;
            case R.id.tv_forget_psd:
                dialog();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the forgot-password dialog. Cancel and confirm both swap the dialog to the same
     * message with a single acknowledge button, and that button dismisses it.
     */
    private void dialog() {
        Dialog dialog = CustomDialogUtil.showDialog(this, R.layout.forget_psd, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        TextView tv_forget_title = dialog.findViewById(R.id.tv_forget_title);
        TextView tv_cancle = dialog.findViewById(R.id.tv_cancle);
        TextView tv_understand = dialog.findViewById(R.id.tv_understand);
        TextView tv_confirm = dialog.findViewById(R.id.tv_confirm);
        tv_cancle.setOnClickListener(v -> {
            tv_understand.setVisibility(View.VISIBLE);
            tv_cancle.setVisibility(View.GONE);
            tv_confirm.setVisibility(View.GONE);
            tv_forget_title.setText("请联系项目办工作人员\n核验身份后重置密码");
        });
        tv_confirm.setOnClickListener(v -> {
            tv_understand.setVisibility(View.VISIBLE);
            tv_cancle.setVisibility(View.GONE);
            tv_confirm.setVisibility(View.GONE);
            tv_forget_title.setText("请联系项目办工作人员\n核验身份后重置密码");
        });
        tv_understand.setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    @Override
    public int source() {
        // Constant value passed to LoginModel with each login.
        return 4;
    }

    @Override
    public String username() {
        return mEtAccount.getText().toString().trim();
    }

    @Override
    public String password() {
        return mEtPassward.getText().toString().trim();
    }

    @Override
    public String unionid() {
        // Constant string, not taken from any input.
        return "unionid";
    }

    @Override
    public void onError(Throwable e) {
        // Every failure reported by the model gives the same generic network toast.
        Toast.makeText(this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(LoginBean loginBean) {
        // Success needs status 200 and code 0; otherwise the server message is shown and this
        // screen stays.
        if (loginBean.getStatus() == 200) {
            if (loginBean.getCode() == 0) {
                Toast.makeText(this, "登录成功！", Toast.LENGTH_SHORT).show();
                String token = loginBean.getData().getAccount_token();
                // Preferences are written only when the token is non-empty, but MainActivity opens
                // either way.
                if (!TextUtils.isEmpty(token)) {
                    SharedPreferences.Editor ed = getSharedPreferences(Constant.SP_FILE_NAME,
                            MODE_PRIVATE).edit();
                    ed.putString(Constant.SP_TOKEN, token);
                    ed.putString("username", loginBean.getData().getName());
                    ed.putString("useraccount", mEtAccount.getText().toString().trim());
                    // The hospital name is stored only when present and non-empty; otherwise any
                    // earlier stored value stays.
                    if (loginBean.getData().getHospital() != null &&
                            !TextUtils.isEmpty(loginBean.getData().getHospital().getName())) {
                        ed.putString("hospital", loginBean.getData().getHospital().getName());
                    }
                    // commit writes synchronously, so the values are saved before MainActivity
                    // starts.
                    ed.commit();
                }
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(this, loginBean.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, loginBean.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference only if no newer instance has replaced it, so destroying an old
        // screen keeps the newer one reachable.
        if (mActivity == this) {
            mActivity = null;
        }
    }
}
