package com.elrovan.livepusher.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elrovan.livepusher.constants.Constant;
import com.elrovan.livepusher.mvp.BindAccountActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Receives WeChat's replies. A granted login (the SendAuth request of LoginActivity) opens
 * BindAccountActivity with the auth code as "unionid"; every reply closes this screen.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * The state LoginActivity puts on its SendAuth request; WeChat returns it unchanged.
     */
    private static final String AUTH_STATE = "wechat_sdk_xb_live_state";
    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(this, Constant.WXAPPID, true);
        // An intent that is no WeChat reply never reaches onResp, so this invisible screen closes
        // at once.
        if (!mApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK
                && AUTH_STATE.equals(((SendAuth.Resp) resp).state)) {
            Intent intent = new Intent(this, BindAccountActivity.class);
            intent.putExtra("unionid", ((SendAuth.Resp) resp).code);
            startActivity(intent);
        }
        finish();
    }
}
