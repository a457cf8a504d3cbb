/*
 * Shows a fixed tip screen from its layout, with no logic of its own.
 */
package com.elrovan.livepusher.mvp;

import android.os.Bundle;

import com.elrovan.livepusher.R;
import com.elrovan.livepusher.base.BaseActivity;

public class TipActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tip);
    }
}
