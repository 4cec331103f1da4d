/*
 * Pulls the resultStatus and result values out of a raw key={value};key={value} payment result;
 * both stay null for empty input.
 */
package cn.fenlania.toschool;

import android.text.TextUtils;

/**
 * 支付宝返回的支付结果: resultStatus={…};memo={…};result={…}
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	private static String getValue(String rawResult, String key) {
		// The appended ";" makes the last pair end in "};" too, so "result={x}" splits to
		// "result={x" and the "result={" prefix is cut off.
		for (String part : (rawResult + ";").split("\\};")) {
			if (part.startsWith(key + "={")) {
				return part.substring(key.length() + 2);
			}
		}
		return null;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
