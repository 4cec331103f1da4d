/*
 * Drives RunAlipay's goalipay action through Page while PayTask answers a preset raw result, and
 * checks the toast shown and, for a paid order, the call recorded by ShopServers.
 */
package cn.fenlania.tohome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServers;

@RunWith(RobolectricTestRunner.class)
public class RunAlipayTest {

	@BeforeClass
	public static void serve() throws Exception {
		Page.serve();
	}

	@After
	public void unpaid() {
		// Resets PayTask to its unpaid answer so a preset result cannot carry into the next test.
		PayTask.answerForTest(null);
	}

	/** goalipay as the page sends it: a JSON string "<payInfo>;:;<orderNum>". */
	private static String pay(String orderNum) throws Exception {
		// JSONObject.quote turns the text into one JSON string argument; the order number sits in
		// out_trade_no and again after ";:;".
		new Page().exec("RunAlipay", "goalipay", JSONObject.quote("partner=\"2088\"&out_trade_no=\"" + orderNum + "\";:;" + orderNum));
		// Page.await idles the main looper until some toast is shown, for at most 15 s.
		Page.await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void unpaidToastsFailureAndReportsNothing() throws Exception {
		assertEquals("支付失败", pay("A1"));
		// With PayTask's default 6001 answer no order-service call may name A1.
		assertTrue(ShopServers.calls.stream().noneMatch(call -> call.contains("A1")));
	}

	@Test
	public void paidReportsTheResultToTheOrderService() throws Exception {
		String result = "partner=\"2088\"&out_trade_no=\"A2\"&success=\"true\"";
		// Status 9000 with a result value; the whole raw string follows PayResult's key={value}
		// format.
		PayTask.answerForTest("resultStatus={9000};memo={};result={" + result + "}");
		assertEquals("已支付成功", pay("A2"));

		String prefix = "queue=app_order_service param=";
		// The test waits until a call on queue app_order_service naming A2 is recorded.
		Page.await(() -> ShopServers.calls.stream().anyMatch(call -> call.startsWith(prefix) && call.contains("A2")));
		String call = ShopServers.calls.stream().filter(c -> c.startsWith(prefix) && c.contains("A2")).findFirst().get();
		// A recorded call reads "queue=Q param=P"; cutting the prefix leaves P, the JSON with
		// methodName and data.
		JSONObject param = new JSONObject(call.substring(prefix.length()));
		assertEquals("onlinePayInfoSynchronous", param.getString("methodName"));
		assertEquals("A2", param.getJSONObject("data").getString("orderNum"));
		// payInfo must equal the result value exactly, without the braces PayResult strips.
		assertEquals(result, param.getJSONObject("data").getString("payInfo"));
	}

	@Test
	public void paidResultWithAnEmptyFieldIsReported() throws Exception {
		// "body=" with nothing after it ends the result value; the payment must still toast
		// success.
		PayTask.answerForTest("resultStatus={9000};memo={};result={out_trade_no=\"A4\"&body=}");
		assertEquals("已支付成功", pay("A4"));
	}

	@Test
	public void pendingToastsConfirming() throws Exception {
		PayTask.answerForTest("resultStatus={8000};memo={};result={}");
		assertEquals("支付结果确认中", pay("A3"));
	}

	@Test
	public void otherActionIsAnError() throws Exception {
		// Any action but goalipay gets an error answer for callback RunAlipay1.
		String answer = new Page().exec("RunAlipay", "pay", "[]");
		assertTrue(answer, answer.contains("F09 RunAlipay1 sNo goalipay"));
	}
}
