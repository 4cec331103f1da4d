/*
 * Builds a WeChat pay request from the ";:;"-separated fields of the "info" extra, hands it to the
 * SDK and finishes straight away without showing anything.
 */
package cn.fenlania.toschool;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付: info 为 appid;:;partnerid;:;prepayid;:;noncestr;:;timestamp;:;package;:;sign
 */
public class wxPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Field positions are fixed: index 0 is the app id, which also creates and registers the
		// API below.
		String[] info = getIntent().getStringExtra("info").split(";:;");

		PayReq req = new PayReq();
		req.appId = info[0];
		req.partnerId = info[1];
		req.prepayId = info[2];
		req.nonceStr = info[3];
		req.timeStamp = info[4];
		req.packageValue = info[5];
		req.sign = info[6];

		IWXAPI api = WXAPIFactory.createWXAPI(this, req.appId);
		api.registerApp(req.appId);
		api.sendReq(req);

		finish();
	}
}
