/*
 * Binds an account by signing in with a username and password plus the unionid handed in by the
 * caller. On a 200 answer it stores the returned token, name and hospital name, opens MainActivity
 * and closes both LoginActivity and itself. On any other answer or a network failure it only shows
 * a toast and stays open.
 */
package com.elrovan.livepusher.mvp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrovan.livepusher.MainActivity;
import com.elrovan.livepusher.R;
import com.elrovan.livepusher.base.BaseActivity;
import com.elrovan.livepusher.bean.ErrorBean;
import com.elrovan.livepusher.bean.LoginBean;
import com.elrovan.livepusher.constants.Constant;
import com.elrovan.livepusher.httpservice.RetrofitUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 绑定账户
 */
public class BindAccountActivity extends BaseActivity {

    private EditText mEtAccount;
    private EditText mEtPassward;
    /**
     * Read once from the "unionid" intent extra and sent unchanged with every login attempt; it is
     * null when the caller passes no such extra.
     */
    private String mUnionid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);

        mUnionid = getIntent().getStringExtra("unionid");

        mEtAccount = findViewById(R.id.et_account);
        mEtPassward = findViewById(R.id.et_passward);

        findViewById(R.id.ll_back).setOnClickListener(view -> finish());
        findViewById(R.id.tv_login).setOnClickListener(view -> {
            login();
        });
    }


    /**
     * 登录
     */
    private void login() {
        // Both fields are trimmed, so input with leading or trailing spaces is sent without them;
        // empty fields are not checked here and go to the server as empty strings.
        Map<String, Object> map = new HashMap<>();
        map.put("username",mEtAccount.getText().toString().trim());
        map.put("password",mEtPassward.getText().toString().trim());
        map.put("source",4);
        map.put("unionid",mUnionid);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        RetrofitUtils.getInstance(this).login("",body).enqueue(new Callback<LoginBean>() {
            @Override
            public void onResponse(Call<LoginBean> call, Response<LoginBean> response) {

                // Only exactly 200 counts as success; any other status, including other 2xx codes,
                // takes the error path and shows the message that ErrorBean extracts from the
                // response.
                if(response.code() != 200){
                    ErrorBean errorBean = ErrorBean.of(response);
                    Toast.makeText(BindAccountActivity.this,errorBean.getMessage(),Toast.LENGTH_SHORT).show();
                }else {
                    LoginBean bean = response.body();
                    Toast.makeText(BindAccountActivity.this,"绑定成功！",Toast.LENGTH_SHORT).show();
                    //保存token
                    String account_token = bean.getData().getAccount_token();
                    // The token is stored only when it is non-empty, but navigation to
                    // MainActivity below happens either way.
                    if (!TextUtils.isEmpty(account_token)) {
                        SharedPreferences sharedPreferences = getSharedPreferences(Constant.SP_FILE_NAME,MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        editor.putString(Constant.SP_TOKEN,account_token);
                        editor.putString("username",bean.getData().getName());
                        editor.putString("hospital",bean.getData().getHospital().getName());
                        // commit() writes synchronously, so the token, name and hospital are on
                        // disk before MainActivity is started on the next line.
                        editor.commit();
                    }

                    // Order matters: MainActivity starts first, then the login screen is finished
                    // through its static reference when it is set, then this screen, so Back from
                    // MainActivity does not return to either sign-in screen.
                    startActivity(new Intent(BindAccountActivity.this, MainActivity.class));
                    if (LoginActivity.mActivity != null) {
                        LoginActivity.mActivity.finish();
                    }
                    finish();
                }
            }

            @Override
            public void onFailure(Call<LoginBean> call, Throwable t) {
                // The screen stays open so the user can tap the login button again.
                Toast.makeText(BindAccountActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
