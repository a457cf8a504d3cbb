/*
 * Shows the attendance result layout; tapping either the tv_back text or the ll_back row finishes
 * the screen, returning to the activity that started it.
 */
package com.elrovan.livepusher.mvp;

import android.os.Bundle;

import com.elrovan.livepusher.R;
import com.elrovan.livepusher.base.BaseActivity;

public class AttendanceResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_result);

        findViewById(R.id.tv_back).setOnClickListener(view -> finish());
        findViewById(R.id.ll_back).setOnClickListener(view -> finish());
    }
}
