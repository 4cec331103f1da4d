package cn.fenlania.tohome;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;

import java.util.Objects;
import java.util.function.BooleanSupplier;

import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.engine.SystemWebView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * MainActivity as Android starts it, with its page doing what cordova.js does in the WebView: the page
 * finishes loading, opens the bridge, calls plugins and reads what the app sends it.
 */
final class Page {

	final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	final MainActivity activity = controller.get();
	/** The WebView, under the id that CordovaActivity gives it. */
	final SystemWebView webView = activity.findViewById(100);
	private final ExposedJsApi bridge = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
	private final int secret;

	Page() {
		String url = shadowOf(webView).getLastLoadedUrl();
		shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
		JsPromptResult prompt = new JsPromptResult(result -> { });
		shadowOf(webView).getWebChromeClient().onJsPrompt(webView, url, "", "gap_init:0", prompt);
		secret = Integer.parseInt(prompt.getStringResult());
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
	}

	/** cordova.exec(service, action, args) as the page calls it; answers what the app sent the page since. */
	String exec(String service, String action, String rawArgs) throws Exception {
		return Objects.toString(bridge.exec(secret, service, action, service + "1", rawArgs), "") + messages();
	}

	/** The messages that the app queued for the page since the last read. */
	String messages() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		return Objects.toString(bridge.retrieveJsMessages(secret, false), "");
	}

	/** Runs the main thread until the condition holds, for at most 15 s. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static boolean serving;

	/** Starts the shop's servers stand-in once for all tests. */
	static synchronized void serve() throws Exception {
		if (!serving) {
			shopserver.ShopServers.main(new String[0]);
			serving = true;
		}
	}
}
