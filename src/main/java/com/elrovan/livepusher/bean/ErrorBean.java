package com.elrovan.livepusher.bean;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * JSON body of any non-200 reply.
 */
public class ErrorBean {

    private String message;

    public String getMessage() {
        return message;
    }

    /**
     * The error of a reply that is not 200. A reply without an error body (another 2xx status), or with one
     * that is empty or not JSON, gives an error whose message names the status.
     */
    public static ErrorBean of(Response<?> response) {
        ErrorBean errorBean = null;
        ResponseBody errorBody = response.errorBody();
        try {
            errorBean = errorBody == null ? null : new Gson().fromJson(errorBody.string(), ErrorBean.class);
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
        }
        if (errorBean == null) {
            errorBean = new ErrorBean();
            errorBean.message = "请求失败（" + response.code() + "）";
        }
        return errorBean;
    }
}
