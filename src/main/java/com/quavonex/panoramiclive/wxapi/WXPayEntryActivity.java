/*
 * Receives WeChat payment results: onCreate and onNewIntent pass each intent to the SDK, which
 * calls onResp. onResp logs the outcome, shows a toast only for ERR_COMM, stores the raw errCode
 * in Constants.pay_errCode for other code to read, and closes the activity.
 */
package com.quavonex.panoramiclive.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quavonex.panoramiclive.Constants;
import com.quavonex.panoramiclive.util.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

    	api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent return the newest intent.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			Log.i("errCode", "支付成功");
		} else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
			ToastUtils.shortToast(this, "支付失败");
			Log.i("errCode", "支付失败");
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			Log.i("errCode", "已取消支付");
		}
		// Stored for every code, including ones not matched above, such as ERR_AUTH_DENIED.
		Constants.pay_errCode = resp.errCode;
		
		this.finish();
	}
}
