/*
 * Sends a method call to a JSONP endpoint over HTTP GET. sendData builds a JSON string holding
 * methodName and data, URL-encodes it into the query with the queue name and the fixed callback
 * name "aaa", and fetches it on a new thread. The reply is read line by line and joined, the
 * callback wrapper is cut off, and the "data" object of the parsed reply is posted to the handler
 * if one was given.
 */
package cn.fenlania.tohome;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class JSONP {

	/**
	 * The host comes from the fenlania.host system property and falls back to the default address
	 * when it is unset.
	 */
	private final String HTTP_URL = "http://" + System.getProperty("fenlania.host", "203.0.113.10") + ":8989/hw/invokejsonp";

	public void sendData(final String queue, final String methodName,
			final JSONObject data, final Handler handler) throws Exception {
		// 发送到服务器的参数
		StringBuilder params = new StringBuilder("{");
		params.append("\"methodName\":").append("\"" + methodName + "\",")
				.append("\"data\":").append(data);
		params.append("}");
		// 服务器url 由ip端口，接口等部分组成
		final String requestUrl = HTTP_URL + "?jsonpcallback=aaa" + "&queue="
				+ queue + "&param="
				+ URLEncoder.encode(params.toString(), "utf-8");
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection urlConn = null;
				try {
					URL url = new URL(requestUrl);
					// 设置连接超时时间
					urlConn = (HttpURLConnection) url
							.openConnection();
					urlConn.setConnectTimeout(50 * 1000);
					// 首先转换为可读字符流
					InputStreamReader in = new InputStreamReader(
							urlConn.getInputStream());
					// 使用缓冲一行一行的读入
					BufferedReader br = new BufferedReader(in);
					StringBuffer sb = new StringBuffer();
					String read;
					while ((read = br.readLine()) != null) {
						sb.append(read);
					}
					in.close();
					urlConn.disconnect();
					parseData(sb);
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (urlConn != null) {
						urlConn.disconnect();
					}
				}
			}

			/**
			 * 接收到从服务器返回的消息
			 * 
			 * @param sb
			 *            服务器返回的消息
			 */
			public void parseData(StringBuffer sb) {
				try {
					// 去掉 "aaa(" 和末尾的 ")"
					JSONObject jsonObj = new JSONObject(sb.substring(4,
							sb.length() - 1));
					JSONObject data = jsonObj.getJSONObject("data");
					System.err.println(jsonObj.toString());
					Message msg = new Message();
					msg.obj = data;
					if (handler != null) {
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					System.err.println("err message:" + sb);
				}
			}
		}).start();
	}
}
