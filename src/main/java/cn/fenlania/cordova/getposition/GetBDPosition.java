/*
 * Cordova plugin that answers the "bdposition" action with the location string last stored in
 * Utils.receiveLocation, which MainActivity's location listener keeps updating.
 */
package cn.fenlania.cordova.getposition;

import com.baidu.location.service.Utils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class GetBDPosition extends CordovaPlugin {

	@Override
	public boolean execute(String action, String rawArgs,
			CallbackContext callbackContext) throws JSONException {

		boolean run = false;

		if (action.equals("bdposition")) {
			callbackContext.success(Utils.receiveLocation);
			run = true;
		}

		return run;
	}

}
