/*
 * Cordova plugin that starts an Alipay payment and reports a successful one to the server. execute
 * hands the raw argument string to pay, which splits out the payment info and order number into
 * fields, runs PayTask.pay on a new thread and posts the result string to mHandler. The handler
 * parses that string with PayResult. On status 9000 it sends the order number and result info
 * through JSONP and shows a toast, while 8000 and any other status only show a toast. The payInfo
 * and orderNum fields are shared between pay and the handler, so the handler reports whichever
 * order number pay stored last.
 */
package cn.fenlania.cordova.runalipay;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.fenlania.tohome.JSONP;
import cn.fenlania.toschool.PayResult;

import com.alipay.sdk.app.PayTask;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class RunAlipay extends CordovaPlugin {

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private String payInfo;
	private String orderNum;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {

					Map<String, Object> resultMap = new HashMap<String, Object>();

					// A null result string leaves the map empty, so out_trade_no is null; only
					// orderNum and the raw result text are sent to the server.
					if (resultInfo != null) {
						String[] resStrArr = resultInfo.split("&");
						for (String str : resStrArr) {
							// The limit of 2 keeps any '=' inside a value, so "a=b=c" maps a to
							// "b=c"; a pair with no '=' gives a one-element array and params[1]
							// throws.
							String[] params = str.split("=", 2);
							resultMap.put(params[0], params[1]);
						}
					}

					String out_trade_no = (String) resultMap.get("out_trade_no");

					JSONObject data = new JSONObject();
					try {
						data.put("orderNum", orderNum);
						data.put("payInfo", resultInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					JSONP jsonp = new JSONP();

					try {
						jsonp.sendData("app_order_service",
								"onlinePayInfoSynchronous", data, null);
					} catch (Exception e) {
						e.printStackTrace();
					}

					Toast.makeText(cordova.getActivity(), "已支付成功",
							Toast.LENGTH_SHORT).show();

				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(cordova.getActivity(), "支付结果确认中",
							Toast.LENGTH_SHORT).show();

				} else {

					// 支付失败
					Toast.makeText(cordova.getActivity(), "支付失败",
							Toast.LENGTH_SHORT).show();
				}

				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	public boolean execute(String action, String rawArgs,
			CallbackContext callbackContext) throws JSONException {
		boolean run = false;
		if (action.equals("goalipay")) {
			run = true;
			pay(rawArgs);
		} else {
			// Any other action reports this error to the caller and returns false.
			callbackContext.error("No goalipay");
		}

		return run;
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void pay(String rawArgs) {

		// Drops the first and last character, then splits on ";:;", so "[info;:;123]" gives
		// payInfo "info" and orderNum "123"; with fewer than two parts args[1] throws.
		rawArgs = rawArgs.substring(1, rawArgs.length() - 1);
		String[] args = rawArgs.split(";:;");

		payInfo = args[0].replace("\\", "");
		orderNum = args[1];

		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {

				// 构造PayTask 对象
				PayTask alipay = new PayTask(cordova.getActivity());

				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// The result goes through mHandler so the toast and reporting run on the handler's
				// thread rather than this worker thread.
				mHandler.sendMessage(msg);

			}
		};

		// 异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

}
