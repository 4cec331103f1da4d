/*
 * Stand-in for Alipay's PayTask, a billing service (the served SDK has no pay(String) and needs the
 * Alipay app): pay answers unpaid (6001, cancelled) in Alipay's result format. Only a test's own call
 * to answerForTest sets another answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";
	private static volatile String answer = UNPAID;

	public PayTask(Activity activity) {
	}

	public String pay(String payInfo) {
		return answer;
	}

	/** For tests only: the answer of the next payments; null for unpaid again. */
	public static void answerForTest(String rawResult) {
		answer = rawResult == null ? UNPAID : rawResult;
	}
}
