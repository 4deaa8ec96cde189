/*
 * Holds one IWXAPI shared across the app and receives the WeChat SDK's callbacks. The static
 * helpers create and register api on first use through initWxApi, so install checks and outgoing
 * requests work before this activity ever exists. When WeChat opens this activity, onCreate or
 * onNewIntent passes the intent to api.handleIntent, which calls back onReq or onResp here. onResp
 * reports the outcome and then finishes the activity.
 */
package cn.fenvatec.jijiu.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.fenvatec.jijiu.R;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import unnamed.WebHost;

public class WXEntryActivity extends BaseActivity<WebHost> implements IWXAPIEventHandler{

	/**
	 * Static and shared by every caller; it stays null until initWxApi runs.
	 */
	public static IWXAPI api = null;
	public static void initWxApi(BaseApplication app) {
		api = WXAPIFactory.createWXAPI(app.getApplicationContext(),
	            "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
	}
	
	public static boolean isWxAppInstalled() {
		if (api == null) {
			initWxApi(BaseApplication.getApp());
		}
		return api.isWXAppInstalled();
	}
	
	public static void sendWxRequest(BaseReq request) {
		if (request != null) {
			if (api == null) {
				initWxApi(BaseApplication.getApp());
			}
			api.sendReq(request);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (api == null) {
			initWxApi(BaseApplication.getApp());
		}
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replaces the stored intent so that later getIntent calls return this one rather than the
		// launch intent.
		setIntent(intent);
		if (api == null) {
			initWxApi(BaseApplication.getApp());
		}
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {}

	@Override
	public void onResp(BaseResp resp) {
		// Holds a string resource id to toast; 0 means no toast is shown.
		int result = 0;
		int type = resp.getType();
		
		// A mini-program launch only reaches finish. An auth response broadcasts a non-empty code
		// as "WXAuthSuccess" under "Code", and an empty code sends nothing. Other types may toast
		// by errCode.
		if (type != ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
			if (type == ConstantsAPI.COMMAND_SENDAUTH) {
				if (resp instanceof SendAuth.Resp) {
					String code = ((SendAuth.Resp)resp).code;
					if (!TextUtils.isEmpty(code)) {
						Bundle result1 = new Bundle();
						result1.putString("Code", code);
						sendEvent("WXAuthSuccess", result1);
					}
				}
			} else {
				switch (resp.errCode) {
					case BaseResp.ErrCode.ERR_UNSUPPORT:
						result = R.string.tip_wx_errcode_unsupported;
						break;
					case BaseResp.ErrCode.ERR_USER_CANCEL:
						result = 0;
						break;
					case BaseResp.ErrCode.ERR_AUTH_DENIED:
						result = R.string.tip_wx_errcode_deny;
						break;
					case BaseResp.ErrCode.ERR_OK:
						result = 0;
						// Success is logged as videoPlay_share. Any errCode not listed leaves
						// result at 0, so it shows no toast.
						trackEvent("videoPlay_share");
						break;
				}
				if (result != 0) {
					Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
				}
			}
		}
		// Reached for every response type, so the activity always closes after handling one
		// response.
		finish();
	}

}
