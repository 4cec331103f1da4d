package cn.fenlania.cordova.runwxpay;

import android.content.Intent;

import cn.fenlania.toschool.wxPayActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class RunWXpay extends CordovaPlugin {
	@Override
	public boolean execute(String action, String parmaer,
			CallbackContext callbackContext) throws JSONException {
		boolean run = false;
		if (action.equals("gowxpay")) {
			run = true;
			
			parmaer = parmaer.replaceAll("\"", "");

			Intent intent = new Intent(cordova.getActivity(), wxPayActivity.class);
			intent.putExtra("info", parmaer);
			cordova.getActivity().startActivity(intent);
			
		}

		return run;
	}
}
