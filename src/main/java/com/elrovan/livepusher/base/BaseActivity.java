package com.elrovan.livepusher.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.elrovan.livepusher.utils.ActivityUtil;

/**
 * Common parent of the app's screens: each one is kept in ActivityUtil from onCreate until
 * onDestroy.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtil.getInstance().removeActivity(this);
    }
}
