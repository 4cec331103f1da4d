/*
 * Checks that startup loads index.html with the three payment and position plugins, keeps a GPS
 * listener until destroy, and that resuming queues onlinepayback() for the page only on a
 * pay-online page.
 */
package cn.fenlania.tohome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import cn.fenlania.cordova.getposition.GetBDPosition;
import cn.fenlania.cordova.runalipay.RunAlipay;
import cn.fenlania.cordova.runwxpay.RunWXpay;

import org.apache.cordova.PluginManager;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The app starts with the shop's servers (stand-in) on this machine. */
	@BeforeClass
	public static void serve() throws Exception {
		Page.serve();
	}

	@Test
	public void startLoadsTheLaunchPageWithThePluginsAndRunsTheLocationServiceUntilDestroy() throws Exception {
		Page page = new Page();
		PluginManager plugins = page.webView.getCordovaWebView().getPluginManager();
		assertTrue(plugins.getPlugin("GetBDPosition") instanceof GetBDPosition);
		assertTrue(plugins.getPlugin("RunAlipay") instanceof RunAlipay);
		assertTrue(plugins.getPlugin("RunWXpay") instanceof RunWXpay);
		// The launch page is read from the WebView's last loaded URL, before any test navigation.
		assertEquals("file:///android_asset/www/index.html", shadowOf(page.webView).getLastLoadedUrl());
		LocationManager locations = (LocationManager) page.activity.getSystemService(Context.LOCATION_SERVICE);
		// The activity's mLocationClient field must be the first GPS update listener registered
		// with the LocationManager.
		assertEquals(page.activity.mLocationClient, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).get(0));

		// The whole pause, stop, destroy sequence runs; afterwards no GPS listener may remain.
		page.controller.pause().stop().destroy();
		assertTrue(shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
	}

	@Test
	public void resumeOnAPayOnlinePageCallsOnlinepayback() throws Exception {
		Page page = new Page();
		// On the launch page a pause and resume must not queue onlinepayback().
		page.controller.pause().resume();
		assertFalse(page.messages().contains("onlinepayback()"));

		// After the WebView moves to a pay-online page, the same pause and resume must queue it,
		// read through Page.messages.
		page.webView.loadUrl("https://shop.example/pay-online/order.html");
		page.controller.pause().resume();
		assertTrue(page.messages().contains("onlinepayback()"));
	}
}
