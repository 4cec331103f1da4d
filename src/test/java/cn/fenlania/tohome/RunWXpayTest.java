/*
 * Checks that gowxpay starts wxPayActivity with the info string unchanged, and that wxPayActivity
 * hands the request to the WeChat SDK and finishes.
 */
package cn.fenlania.tohome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.fenlania.toschool.wxPayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RunWXpayTest {

	@Test
	public void gowxpayHandsThePaymentToWeChat() throws Exception {
		// Seven fields in the order wxPayActivity reads them, the app id first.
		String info = "wxAPP1;:;1900000109;:;wx2014102720;:;nonce5K8264;:;1412000000;:;Sign=WXPay;:;C380BEC2";
		Page page = new Page();
		page.exec("RunWXpay", "gowxpay", JSONObject.quote(info));
		// getNextStartedActivity returns the intent the plugin started without running that
		// activity.
		Intent intent = shadowOf(page.activity).getNextStartedActivity();
		assertEquals(wxPayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(info, intent.getStringExtra("info"));

		// The activity is built from that same intent, so its request fields come from the info
		// above.
		wxPayActivity activity = Robolectric.buildActivity(wxPayActivity.class, intent).setup().get();
		assertTrue(activity.isFinishing());
		// WeChat is not installed here: the SDK takes the request for app wxAPP1 and reports that it could not send it
		assertTrue(logged("MicroMsg.PaySdk.WXFactory", "createWXAPI, appId = wxAPP1"));
		assertTrue(logged("MicroMsg.SDK.WXApiImplV10", "sendReq failed"));
	}

	private static boolean logged(String tag, String text) {
		// True when any message logged under the tag contains the text, read through Robolectric's
		// ShadowLog.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
	}
}
