/*
 * Starts MainActivity with an old package installed, a higher stored version and Wi-Fi connected,
 * then checks the uninstall prompt, the download of the update file from ShopServers, the install
 * intent and the later replacement of the stored version info. The @After method joins
 * UpdataVersion's background threads so none of them writes preferences into a later test.
 */
package cn.fenlania.tohome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UpdataVersionTest {

	@BeforeClass
	public static void serve() throws Exception {
		Page.serve();
	}

	/** UpdataVersion's threads (the server check sleeps 7 s) end within the test that starts them. */
	@After
	public void joinUpdateThreads() throws InterruptedException {
		// Any live thread with a frame from a nested class of UpdataVersion is joined; join has no
		// time limit, so a thread that never ends keeps the test run waiting.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (Arrays.stream(thread.getStackTrace()).anyMatch(frame -> frame.getClassName().startsWith(UpdataVersion.class.getName() + "$"))) {
				thread.join();
			}
		}
	}

	@Test
	public void startOnWifiOffersToUninstallTheOldAppThenDownloadsAndInstallsTheNewVersion() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PackageInfo oldApp = new PackageInfo();
		oldApp.packageName = "com.hefenmall.app";
		// The old package must look installed for the uninstall dialog the test confirms below.
		shadowOf(app.getPackageManager()).installPackage(oldApp);
		SharedPreferences versionInfo = app.getSharedPreferences("versionInfo", Context.MODE_PRIVATE);
		// commit writes synchronously, so 200300 is stored before the activity starts.
		versionInfo.edit().putInt("verCode", 200300).commit();
		// Wi-Fi is reported connected, the network state under which the download is expected
		// here.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));

		Page page = new Page();
		// confirm clicks the positive button and idles, so the intent it starts is recorded.
		confirm("卸载通知");
		Intent delete = shadowOf(page.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		// The uninstall intent names the old package in a package: URI.
		assertEquals("package:com.hefenmall.app", delete.getDataString());

		// the stored version 200300 is above the app's 200262: download, then offer it
		Page.await(() -> dialog("软件更新") != null);
		File apk = new File(app.getFilesDir(), "FenlaniaDateAndroid.apk");
		// The saved file must be byte for byte the one served from stubs/shopserver/app, a path
		// taken from the working directory.
		assertArrayEquals(Files.readAllBytes(new File("stubs/shopserver/app/FenlaNiaApp.apk").toPath()), Files.readAllBytes(apk.toPath()));
		// isDownload is set to true once the file is saved.
		assertTrue(versionInfo.getBoolean("isDownload", false));
		confirm("软件更新");
		Intent install = shadowOf(page.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		// The package-archive MIME type on the file URI makes this an install request.
		assertEquals("application/vnd.android.package-archive", install.getType());

		// 7 s after the start, the server's verHome.js replaces the stored version
		Page.await(() -> versionInfo.getInt("verCode", -1) == 200263);
		assertEquals("2.0.263", versionInfo.getString("verName", ""));
		assertEquals("新版本: 修复问题", versionInfo.getString("description", ""));
		// The new version info resets isDownload to false.
		assertFalse(versionInfo.getBoolean("isDownload", true));
	}

	private static void confirm(String title) {
		dialog(title).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the click's handlers run before the test reads their effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog(String title) {
		// Searches every dialog shown so far, not only the latest, by exact title; null when none
		// matches.
		return (AlertDialog) ShadowDialog.getShownDialogs().stream()
				.filter(dialog -> title.equals(shadowOf((AlertDialog) dialog).getTitle())).findFirst().orElse(null);
	}
}
