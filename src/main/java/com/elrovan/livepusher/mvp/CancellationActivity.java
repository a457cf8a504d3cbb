/*
 * Lets the user request account cancellation and then shows how far that request has progressed.
 * Tapping tv_unregister shows a loading dialog and posts the cancel request; on a 200 answer a
 * second call fetches the request status, and only that call's answer closes the dialog and opens
 * ResultActivity with the status. Errors at either step close the dialog and show a toast, and
 * tv_think_again simply leaves.
 */
package com.elrovan.livepusher.mvp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.elrovan.livepusher.R;
import com.elrovan.livepusher.base.BaseActivity;
import com.elrovan.livepusher.bean.ErrorBean;
import com.elrovan.livepusher.bean.GetApplyBean;
import com.elrovan.livepusher.bean.UnRegisterBean;
import com.elrovan.livepusher.httpservice.RetrofitUtils;
import com.elrovan.livepusher.utils.CustomDialogUtil;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 *
 * 注销账号
 */
public class CancellationActivity extends BaseActivity {

    /**
     * Created once in onCreate and shared by both network calls; it opens on the tap and stays
     * open across the two chained calls.
     */
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancellation);
        mLoadingDialog = CustomDialogUtil.createLoadingDialog(CancellationActivity.this, "加载中...");

        findViewById(R.id.back).setOnClickListener(view -> finish());
        //注销
        findViewById(R.id.tv_unregister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown before the request is enqueued so it is already visible
                // while the first call is in flight.
                mLoadingDialog.show();
                unRegister();
            }
        });
        findViewById(R.id.tv_think_again).setOnClickListener(view -> finish());
    }


    /**
     * 提交申请注销
     */
    private void unRegister() {
        RetrofitUtils.getInstance(this).apply_cancel("").enqueue(new Callback<UnRegisterBean>() {
            @Override
            public void onResponse(Call<UnRegisterBean> call, Response<UnRegisterBean> response) {
                // A non-200 answer ends the flow here, so the dialog must be closed on this
                // branch; the success branch leaves it open for getApplyCancel to close.
                if (response.code() != 200) {
                    if (mLoadingDialog != null) {
                        CustomDialogUtil.closeDialog(mLoadingDialog);
                    }

                    ErrorBean errorBean = ErrorBean.of(response);
                    Toast.makeText(CancellationActivity.this, errorBean.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // Chained only after the cancel request succeeds, so the status fetched
                    // reflects the request just made.
                    getApplyCancel();


                }
            }

            @Override
            public void onFailure(Call<UnRegisterBean> call, Throwable t) {
                CustomDialogUtil.closeDialog(mLoadingDialog);
                Toast.makeText(CancellationActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 查看申请注销进度
     */
    public void getApplyCancel() {
        RetrofitUtils.getInstance(this).get_apply_cancel("").enqueue(new Callback<GetApplyBean>() {
            @Override
            public void onResponse(Call<GetApplyBean> call, Response<GetApplyBean> response) {
                // Closed first, before the status code is checked, so the dialog goes away on both
                // the error and success paths of this call.
                if (mLoadingDialog != null) {
                    CustomDialogUtil.closeDialog(mLoadingDialog);
                }

                if (response.code() != 200) {
                    ErrorBean errorBean = ErrorBean.of(response);
                    Toast.makeText(CancellationActivity.this, errorBean.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                GetApplyBean bean = response.body();
                // The status string is passed through unchanged; ResultActivity reads it from the
                // "status" extra.
                String status = bean.getData().getStatus();
                Intent intent = new Intent(CancellationActivity.this, ResultActivity.class);
                intent.putExtra("status",status);
                // This screen is not finished, so Back from ResultActivity returns here.
                startActivity(intent);
            }

            @Override
            public void onFailure(Call<GetApplyBean> call, Throwable t) {
                CustomDialogUtil.closeDialog(mLoadingDialog);
                Toast.makeText(CancellationActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });

    }


}
