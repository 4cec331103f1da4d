/*
 * Cordova plugin that, for the "gowxpay" action, removes every double quote from the raw argument
 * string and starts wxPayActivity with it as the "info" extra; any other action returns false
 * without calling back.
 */
package cn.fenlania.cordova.runwxpay;

import android.content.Intent;

import cn.fenlania.toschool.wxPayActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class RunWXpay extends CordovaPlugin {
	@Override
	public boolean execute(String action, String rawArgs,
			CallbackContext callbackContext) throws JSONException {
		boolean run = false;
		if (action.equals("gowxpay")) {
			run = true;
			
			rawArgs = rawArgs.replaceAll("\"", "");

			Intent intent = new Intent(cordova.getActivity(), wxPayActivity.class);
			intent.putExtra("info", rawArgs);
			cordova.getActivity().startActivity(intent);
			
		}

		return run;
	}
}
