/*
 * Splits a payment result string on semicolons and keeps the braced values of resultStatus and
 * result. Each value stays empty when its item is missing or malformed.
 */
package vdcs.app.payment;

/**
 * 支付宝支付结果：resultStatus={9000};memo={...};result={...}（memo只供显示，不取）
 */
public class PayResult {
	private String resultStatus = "";
	private String result = "";

	public PayResult(String rawResult) {
		if (rawResult == null) return;
		for (String item : rawResult.split(";")) {
			if (item.startsWith("resultStatus")) resultStatus = getValue(item, "resultStatus");
			// The "result=" prefix, with its equals sign, keeps resultStatus items out of this
			// branch, because both keys start with "result".
			if (item.startsWith("result=")) result = getValue(item, "result");
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// For example, resultStatus={9000} yields 9000. A value that holds a semicolon is cut by
		// the split, so its first piece lacks the closing brace and yields empty.
		if (!content.startsWith(prefix) || !content.endsWith("}")) return "";
		return content.substring(prefix.length(), content.length() - 1);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
