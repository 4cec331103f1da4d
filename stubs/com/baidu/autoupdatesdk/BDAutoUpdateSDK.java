/*
 * Stand-in for Baidu's auto-update SDK, an app store's update service that no registry serves:
 * the check finds no update, so nothing is offered.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {

	public static void cpUpdateCheck(Context context, Object callback) {
	}
}
