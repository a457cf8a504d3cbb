/*
 * Confirmation screen shown after feedback is submitted; both the ll_back row and the
 * tv_result_back text finish it.
 */
package com.elrovan.livepusher.mvp;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrovan.livepusher.R;
import com.elrovan.livepusher.base.BaseActivity;

public class FeedbackResultsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_results);
        LinearLayout back = findViewById(R.id.ll_back);
        TextView result_back = findViewById(R.id.tv_result_back);

        // The feedback form finished itself when it opened this screen, so closing here returns to
        // whatever was beneath the form.
        back.setOnClickListener(view -> finish());    result_back.setOnClickListener(view -> finish());

    }


}
