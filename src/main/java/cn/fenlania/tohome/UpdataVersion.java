/*
 * Checks for a newer build of the app on a fixed HTTP server and installs it, keeping all state in
 * static fields and SharedPreferences. checkIsUpdata starts a thread that waits 7 seconds, then
 * fetches verHome.js and stores a changed verCode, verName and description with isDownload reset
 * to false. Meanwhile it offers to uninstall two older packages and compares the stored verCode,
 * saved by an earlier fetch, with the installed versionCode. When the stored code is higher, a
 * fully downloaded APK is offered at once; otherwise it is downloaded first. down shows the update
 * dialog at most once an hour, and update launches the package installer and kills the process.
 */
package cn.fenlania.tohome;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class UpdataVersion{

	/**
	 * Version code, name and description read from preferences by checkIsUpdata and shown in the
	 * update dialog; -1 means no server version has been stored yet.
	 */
	private static int newVerCode = -1;
	private static String newVerName = "";

	/**
	 * Set when a check starts; while it is true, further checkIsUpdata calls only log and return.
	 */
	private static boolean isStart = false;
	/**
	 * Context from the latest checkIsUpdata call, used by the dialogs, the file write and the
	 * installer launch, so those paths need checkIsUpdata to have run first.
	 */
	private static Context context;
	/**
	 * down shows the dialog only if at least minShowSleepTime, 3,600,000 ms, has passed since
	 * lastShowTime; starting from 0, the first call shows it.
	 */
	private static long lastShowTime = 0;
	private static long minShowSleepTime = 1 * 60 * 60* 1000;// 小时*分钟*秒*毫秒
	private static SharedPreferences sharedPreferences;
	private static String newVerDescription = "";
	/**
	 * This is the getFilesDir directory, and openFileOutput writes into that same directory, so
	 * File(apkPath, UPDATE_SERVERAPK) names the downloaded file.
	 */
	private static String apkPath;  
	/**
	 * The host comes from the fenlania.host system property, with a default address when it is
	 * unset.
	 */
	private static final String SERVER = "http://" + System.getProperty("fenlania.host", "203.0.113.10") + ":8280/app/";
	public static boolean checkIsUpdata(Context cnt, SharedPreferences mySharedPreferences) {
		
		context = cnt;
		sharedPreferences = mySharedPreferences;
		
		apkPath = context.getFilesDir().getPath();
		if (isStart) {
			System.err.println(" is Start: " + isStart);
		} else {
			isStart = true;
			new Thread(new Runnable() {
				public void run() {
					
					try {
						// The fetch starts 7 seconds later, so the comparison below uses what an
						// earlier fetch stored, and a newly published version is acted on at a
						// later check.
						Thread.sleep(7000);
					} catch (InterruptedException e1) {
						
					}
					
					getServerVer();
				}
			}).start();

			try {
				uninstall();
				// Sleeps 1 second on the calling thread, which is the UI thread when called from
				// MainActivity.onStart.
				Thread.sleep(1000);
			} catch (InterruptedException e1) {

			}
			
			newVerCode = sharedPreferences.getInt("verCode", -1);
			newVerName = sharedPreferences.getString("verName", "");
			newVerDescription = sharedPreferences.getString("description", "");
			

			// Example: a stored verCode of 5 against an installed 4 starts the update, while an
			// equal or missing (-1) stored code ends the run and clears isStart.
			int verCode = getVerCode(context);
			// 判断是否需要更新
			if (newVerCode > verCode) {
				doNewVersionUpdate();
			} else {
				isStart = false;
			}
		}

		return false;

	}
	
	
	public static int getServerVer() {
		HttpURLConnection httpConnection = null;
		try {
			URL url = new URL(SERVER + "verHome.js");

			httpConnection = (HttpURLConnection) url
					.openConnection();

			httpConnection.setDoInput(true);

			httpConnection.setDoOutput(true);

			httpConnection.setRequestMethod("GET");

			httpConnection.connect();

			InputStreamReader reader = new InputStreamReader(httpConnection.getInputStream());
			
			BufferedReader bReader = new BufferedReader(reader);
			
			// Only the first line is read, so the whole JSON object must sit on one line, e.g.
			// {"verCode":5,"verName":"1.1","description":"..."}.
			String json = bReader.readLine();
			
			bReader.close();
			
			JSONObject jsonObj = new JSONObject(json);
			
			int newSVerCode = jsonObj.getInt("verCode");
			
			// Preferences change only when the code differs, and resetting isDownload then forces
			// a fresh download; a missing verName or description throws before commit, so nothing
			// is saved and the error is only logged.
			if (sharedPreferences.getInt("verCode", -1)!=newSVerCode) {

				Editor editor = sharedPreferences.edit();//获取编辑器		
				
				editor.putInt("verCode",newSVerCode);
				
				editor.putString("verName",jsonObj.getString("verName"));
				
				editor.putString("description",jsonObj.getString("description"));
				
				editor.putBoolean("isDownload", false);
				
				editor.commit();//提交修改    
			}

			
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}

		// Returns 0 in every case; callers see the result only through the saved preferences.
		return 0;
	}

	/**
	 * 获取软件版本号
	 * 
	 * @param context
	 * @return
	 */
	public static int getVerCode(Context context) {
		int verCode = -1;
		try {

			String packName = context.getPackageName();
			// -1 is returned when the package lookup fails.
			verCode = context.getPackageManager().getPackageInfo(packName, 0).versionCode;
		} catch (NameNotFoundException e) {
			Log.e("版本号获取异常", e.getMessage());
		}
		return verCode;
	}

	/**
	 * 获取软件版本名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getVerName(Context context) {
		String verName = "";
		try {
			String packName = context.getPackageName();
			verName = context.getPackageManager().getPackageInfo(packName, 0).versionName;
		} catch (NameNotFoundException e) {
			Log.e("版本名称获取异常", e.getMessage());
		}
		return verName;
	}
	
	
	static String UPDATE_SERVERAPK = "FenlaniaDateAndroid.apk";

	private static void doNewVersionUpdate() {
		
		File f = new File(apkPath, UPDATE_SERVERAPK);
		

		// The saved APK is reused only when the last download finished (isDownload true) and the
		// file still exists; otherwise it is downloaded again.
		if (sharedPreferences.getBoolean("isDownload", false) && f.exists()) {
			down();
		} else {
			// The server file name differs from the local one; downFile saves the download as
			// UPDATE_SERVERAPK.
			String url = SERVER + "FenlaNiaApp.apk";
			downFile(url);
		}
	}

	public static void downFile(final String url) {
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				FileOutputStream fileOutputStream = null;
				Editor editor = sharedPreferences.edit();
				try {
					
					HttpResponse response = client.execute(get);

					HttpEntity entity = response.getEntity();

					entity.getContentLength();

					InputStream is = entity.getContent();
					if (is != null) {

						File file = new File(apkPath, UPDATE_SERVERAPK);

						// createNewFile only ensures the file exists; openFileOutput without
						// append mode then truncates it and writes from the start.
						if (!file.exists()) {
							file.createNewFile();
						} 

						fileOutputStream = context.openFileOutput(file.getName(), Context.MODE_WORLD_READABLE);

						byte[] buf = new byte[1024];

						int ch = -1;
						
						int count = 0;

						// Copies in 1 KB chunks and sleeps 15 ms after every 100 chunks, so a 1 MB
						// file (1024 chunks) pauses 10 times.
						while ((ch = is.read(buf)) != -1) {

							fileOutputStream.write(buf, 0, ch);
							count++;
							if (count % 100 == 0) {
								Thread.sleep(15);
							}
						}

					}
					// If the entity had no content stream, fileOutputStream is still null here and
					// the exception falls into the catch, which marks the download incomplete.
					fileOutputStream.flush();
					if (fileOutputStream != null) {

						fileOutputStream.close();

					}
					
					// isDownload becomes true only after the whole file is written, so
					// doNewVersionUpdate reuses a file only when its copy finished.
					editor.putBoolean("isDownload", true);
					editor.commit();
					down();

				} catch (Exception e) {
					
					editor.putBoolean("isDownload", false);
					editor.commit();
					e.printStackTrace();

				} finally {
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					client.getConnectionManager().shutdown();
					// Cleared after success and failure alike, so another check can start while a
					// dialog posted by down is on screen.
					UpdataVersion.isStart = false;
				}
			}
		}.start();
	}

	public static void update() {
		UpdataVersion.isStart = false;		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the installer on the downloaded file through a file URI, then ends the current
		// process with killProcess right after starting it.
		intent.setDataAndType(Uri.fromFile(new File(apkPath, UPDATE_SERVERAPK)),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());   

	}

	/**
	 * Created with the class, so it is bound to the Looper of the thread that first uses
	 * UpdataVersion, the UI thread when MainActivity calls it; down posts to it from a worker
	 * thread so the dialog is built there.
	 */
	static Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			int verCode = getVerCode(context);
			String verName = getVerName(context);
			StringBuffer sb = new StringBuffer();
			sb.append("当前版本：");
			sb.append(verName);
			sb.append(" Code:");
			sb.append(verCode);
			sb.append(",发现版本：");
			sb.append(newVerName);
			sb.append(" Code:");
			sb.append(newVerCode);
			sb.append(",是否更新");
			Dialog dialog = new AlertDialog.Builder(context)
					.setTitle("软件更新")
					.setMessage(sb.toString())
					// 设置内容
					.setPositiveButton("更新", new DialogInterface.OnClickListener()

					// 设置确定按钮
					{
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UpdataVersion.update();

						}

					}).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Declining only clears isStart; down will not show the dialog again
							// until an hour has passed.
							UpdataVersion.isStart = false;
							
						}
					}).create();// 创建

			// 显示对话框
			dialog.show();
		}
	};

	
	
	public static void down() {
		// Within an hour of the last dialog the run ends here and nothing is shown.
		if ((System.currentTimeMillis()-lastShowTime)<minShowSleepTime) {
			
			isStart = false;
		} else {
			lastShowTime =  System.currentTimeMillis();
			
			new Thread() {
				public void run() {
					
					Message message = handler.obtainMessage();
					handler.sendMessage(message);
				};
			}.start();
		}
		 
	}
	
	private static void uninstall() {
		// At most one dialog is shown per check: the second package is looked up only when the
		// first is not found.
		if (checkPackage("com.fenlania.hello")) {
			Dialog dialog = new AlertDialog.Builder(context)
					.setTitle("卸载通知")
					.setMessage("发现您手机中安装了“荷粉购物”，该应用已全面升级为“荷粉到家”，近期将停止服务，是否需要为您自动卸载？")
					// 设置内容
					.setPositiveButton("确定", new DialogInterface.OnClickListener()

					// 设置确定按钮
					{
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri packageURI = Uri.parse("package:com.fenlania.hello");
							Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
							context.startActivity(uninstallIntent);
							
						}

					}).setNegativeButton("取消", null)
					.create();// 创建

			// 显示对话框
			dialog.show();
		} else {
			if (checkPackage("com.hefenmall.app")) {
				Dialog dialog = new AlertDialog.Builder(context)
						.setTitle("卸载通知")
						.setMessage("发现您手机中安装了“荷粉购物”，该应用已全面升级为“荷粉到家”，近期将停止服务，是否需要为您自动卸载？")
						// 设置内容
						.setPositiveButton("确定", new DialogInterface.OnClickListener()

						// 设置确定按钮
						{
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Uri packageURI = Uri.parse("package:com.hefenmall.app");
								Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
								context.startActivity(uninstallIntent);
								
							}

						}).setNegativeButton("取消", null)
						.create();// 创建

				// 显示对话框
				dialog.show();
			}
		}
	}
	
	public static boolean checkPackage(String packName) {
		// Null or empty names count as not installed; otherwise the package counts as present
		// unless getApplicationInfo throws NameNotFoundException, and GET_UNINSTALLED_PACKAGES
		// also matches packages removed with their data kept.
		if (packName == null || "".equals(packName))
			return false;
		try {
			context.getPackageManager().getApplicationInfo(packName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

}
