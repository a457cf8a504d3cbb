/*
 * Shows the signed-in user's name and hospital from shared preferences and handles taps on the
 * profile menu: privacy policy, feedback, account cancellation, back, and logout. Logout asks for
 * confirmation in a dialog, then clears the stored login data, closes the main screen and this
 * one, and opens the login screen.
 */
package com.elrovan.livepusher.mvp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrovan.livepusher.MainActivity;
import com.elrovan.livepusher.R;
import com.elrovan.livepusher.base.BaseActivity;
import com.elrovan.livepusher.constants.Constant;
import com.elrovan.livepusher.utils.ActivityUtil;
import com.elrovan.livepusher.utils.CustomDialogUtil;
import com.elrovan.livepusher.utils.ScreenUtil;

public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);

        RelativeLayout rePrivacyPolicy = findViewById(R.id.re_privacy_policy);
        RelativeLayout reFeedBack = findViewById(R.id.re_feed_back);
        RelativeLayout reLogout = findViewById(R.id.re_logout);
        LinearLayout llBack = findViewById(R.id.ll_back);

        TextView tvUsername = findViewById(R.id.tv_username);
        TextView tvUserDescribe = findViewById(R.id.tv_user_describe);
        TextView unreister = findViewById(R.id.unregister);

        rePrivacyPolicy.setOnClickListener(this);
        reFeedBack.setOnClickListener(this);
        reLogout.setOnClickListener(this);
        llBack.setOnClickListener(this);
        unreister.setOnClickListener(this);

        // 设置用户信息
        SharedPreferences sharedPreferences = getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE);
        // Both values default to empty strings, so a missing login leaves the two labels blank.
        String username = sharedPreferences.getString("username", "");
        String hospital = sharedPreferences.getString("hospital", "");
        tvUsername.setText(username);
        tvUserDescribe.setText(hospital);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_privacy_policy:
                Intent intent = new Intent(PersonalCenterActivity.this, PolicyActivity.class);
                // PolicyActivity compares this exact title to choose the privacy page over the
                // agreement, so the two strings must match.
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
                break;

            case R.id.re_feed_back:
                startActivity(new Intent(PersonalCenterActivity.this, FeedbackActivity.class));
                break;

            case R.id.re_logout:
                // The dialog is two thirds of the screen width; on a 1080-pixel-wide screen that
                // is 720 pixels, with height fitted to content.
                Dialog dialog = CustomDialogUtil.showDialog(this, R.layout.logout, ScreenUtil.getScreenWidth(this) * 2 / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.show();
                View tv_cancle = dialog.findViewById(R.id.tv_cancle);
                tv_cancle.setOnClickListener(view -> {
                    dialog.dismiss();
                });
                View tv_confirm = dialog.findViewById(R.id.tv_confirm);
                tv_confirm.setOnClickListener(view -> {
                    dialog.dismiss();
                    SharedPreferences sharedPreferences = getSharedPreferences(Constant.SP_FILE_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    // Removes the token, profile fields and remember-me flag together so no part
                    // of the old login survives.
                    edit.remove(Constant.SP_TOKEN);
                    edit.remove("hospital");
                    edit.remove("username");
                    edit.remove("ISREMENBER");
                    // commit writes synchronously, so the stored values are already gone when the
                    // login screen starts below.
                    edit.commit();
                    ActivityUtil.getInstance().removeActivity(this);
                    // The static main-screen reference can be null, so it is finished only when
                    // one is set.
                    if (MainActivity.mActivity!=null){
                        MainActivity.mActivity.finish();
                    }
                    // The login screen is started before this activity finishes, leaving it as the
                    // screen the user returns to.
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                });
                break;

            case R.id.ll_back:
                finish();
                break;

            case R.id.unregister:
                startActivity(new Intent(PersonalCenterActivity.this, CancellationActivity.class));
                break;
        }
    }
}
