/*
 * Shows the "status" text passed in the intent, and each of the two back controls closes the
 * screen.
 */
package com.elrovan.livepusher.mvp;

import android.os.Bundle;
import android.widget.TextView;

import com.elrovan.livepusher.R;
import com.elrovan.livepusher.base.BaseActivity;

public class ResultActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
        });
        findViewById(R.id.tv_back).setOnClickListener(v -> {
            finish();
        });
        // getStringExtra returns null when the extra is absent, and the status text is then empty.
        String status = getIntent().getStringExtra("status");

        ((TextView) findViewById(R.id.tv_status)).setText(status);
    }
}
