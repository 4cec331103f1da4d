/*
 * Checks that JSONP.sendData calls the order service and hands the answer's data object to the
 * given Handler on the main looper.
 */
package cn.fenlania.tohome;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONPTest {

	@BeforeClass
	public static void serve() throws Exception {
		// Page.serve starts ShopServers only once, however many test classes call it.
		Page.serve();
	}

	@Test
	public void sendDataHandsTheAnswersDataToTheHandler() throws Exception {
		// The handler writes the answer while Page.await reads it in its loop.
		AtomicReference<JSONObject> answer = new AtomicReference<JSONObject>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answer.set((JSONObject) msg.obj);
			}
		};
		JSONObject data = new JSONObject().put("orderNum", "J1").put("payInfo", "out_trade_no=\"J1\"");
		new JSONP().sendData("app_order_service", "onlinePayInfoSynchronous", data, handler);
		Page.await(() -> answer.get() != null);
		// The server answers with the payInfo it stored under orderNum J1, so the data sent must
		// come back equal.
		assertEquals(data.toString(), answer.get().toString());
	}
}
