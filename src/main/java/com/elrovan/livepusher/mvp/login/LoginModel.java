/*
 * Sends the login form as a JSON request and passes the result back to the form. Login reads
 * username, password, source and unionid from the LoginView. It shows a loading dialog, then
 * starts an asynchronous Retrofit call. Both callbacks close the dialog before they report
 * anything.
 */
package com.elrovan.livepusher.mvp.login;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrovan.livepusher.bean.ErrorBean;
import com.elrovan.livepusher.bean.LoginBean;
import com.elrovan.livepusher.httpservice.RetrofitUtils;
import com.elrovan.livepusher.utils.CustomDialogUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginModel implements LoginPresenter {

    /**
     * Supplies the request's fields and receives the login result.
     */
    private LoginView view;
    /**
     * Used for the dialog, the Retrofit instance and toasts, so it has to be a context that can
     * show a dialog.
     */
    private Context context;

    public LoginModel(Context context, LoginView view){
        this.context = context;
        this.view = view;
    }


    @Override
    public void Login() {
        // Every callback path has to close this dialog. A new branch that skips closeDialog leaves
        // it on screen.
        Dialog dialog = CustomDialogUtil.createLoadingDialog(context, "");
        dialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("username", view.username());
        params.put("password", view.password());
        // source is an int, so Gson writes it as a JSON number rather than a string.
        params.put("source",view.source());
        params.put("unionid",view.unionid());
        Gson gson = new Gson();
        String strEntity = gson.toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strEntity);

        // Retrofit on Android runs these callbacks on the main thread, and the dialog and toast
        // calls depend on that.
        RetrofitUtils.getInstance(context).login("",body).enqueue(new Callback<LoginBean>() {
            @Override
            public void onResponse(Call<LoginBean> call, Response<LoginBean> response) {
                CustomDialogUtil.closeDialog(dialog);
                // Only status 200 counts as success. Any other code, including other 2xx codes,
                // is shown as a toast: the message of its error body, or its status.
                if (response.code() != 200) {
                    ErrorBean errorBean = ErrorBean.of(response);
                    Toast.makeText(context, errorBean.getMessage(), Toast.LENGTH_SHORT).show();

                } else {

                    view.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<LoginBean> call, Throwable t) {
                // Network and conversion failures close the dialog and go to the view, which
                // shows them.
                CustomDialogUtil.closeDialog(dialog);
                view.onError(t);
            }
        });
    }
}
