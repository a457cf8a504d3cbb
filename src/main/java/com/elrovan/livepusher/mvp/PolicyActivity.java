/*
 * Shows either the privacy policy or the user agreement in a WebView, chosen by the title passed
 * in the intent. The privacy branch fetches the policy through the shared Retrofit client and then
 * loads a fixed web page; any other title fetches the agreement and renders the HTML it returns.
 * Both requests run asynchronously, so the WebView fills in only after a reply arrives.
 */
package com.elrovan.livepusher.mvp;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrovan.livepusher.R;
import com.elrovan.livepusher.base.BaseActivity;
import com.elrovan.livepusher.bean.PolicyBean;
import com.elrovan.livepusher.httpservice.RetrofitUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PolicyActivity extends BaseActivity {

    private WebView mWebView;
    String url = "https://api.livesite.example/v1/pages/10";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        // Callers must supply the title extra, since it is used directly below to choose the page.
        String title = getIntent().getStringExtra("title");

        LinearLayout llBack = findViewById(R.id.ll_back);
        TextView tvTitle = findViewById(R.id.tv_policy_title);
        mWebView = findViewById(R.id.webview);
        tvTitle.setText(title);

        llBack.setOnClickListener(v -> finish());
        // JavaScript and DOM storage are turned on for both the fetched HTML and the fixed page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Matches the exact title sent by PersonalCenterActivity; any other title, including other
        // spellings, shows the agreement.
        if (title.equals("隐私政策")) {
            getPolicy();
        } else {
            agreement();
        }
    }

    /**
     * Renders the returned HTML straight into the WebView. If the request fails, or the reply has no
     * page, the WebView stays blank.
     */
    private void agreement() {
        RetrofitUtils.getInstance(this).get_agreement("").enqueue(new Callback<PolicyBean>() {
            @Override
            public void onResponse(Call<PolicyBean> call, Response<PolicyBean> response) {
                // Retrofit gives a null body for non-success responses, which the check below
                // treats like an empty reply.
                PolicyBean policyBean = response.body();
                if (policyBean == null || policyBean.getData() == null) {
                    return;
                }
                String content = policyBean.getData().getContent();
                // The HTML string is rendered with no base URL, as UTF-8 text.
                mWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
            }

            @Override
            public void onFailure(Call<PolicyBean> call, Throwable t) {

            }
        });
    }

    /**
     * The fixed page is loaded only after a response arrives, whatever its status. If the request
     * fails, the WebView stays blank.
     */
    private void getPolicy() {
        RetrofitUtils.getInstance(this).get_policy("").enqueue(new Callback<PolicyBean>() {
            @Override
            public void onResponse(Call<PolicyBean> call, Response<PolicyBean> response) {
                PolicyBean policyBean = response.body();
                String content = policyBean == null || policyBean.getData() == null ? null : policyBean.getData().getContent();
                // The fixed address is loaded whatever the body held, so the fetched content has
                // no effect on what is shown.
                mWebView.loadUrl("https://www.livesite.example/articel.html?id=14");
            }

            @Override
            public void onFailure(Call<PolicyBean> call, Throwable t) {

            }
        });
    }
}
