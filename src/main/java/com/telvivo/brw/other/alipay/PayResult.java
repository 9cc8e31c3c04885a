/*
 * Splits the raw result on ';' and keeps only the three known keys. Any part not shaped like
 * key={value}, or with another key, is skipped, and its field stays null.
 */
package com.telvivo.brw.other.alipay;

/**
 * 支付宝的支付结果:resultStatus={..};result={..};memo={..}
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		for (String part : rawResult.split(";")) {
			int open = part.indexOf("={");
			if (open < 0 || !part.endsWith("}")) {
				continue;
			}
			String key = part.substring(0, open);
			// open + 2 skips "={" and length() - 1 drops the closing "}", so "memo={ok}" gives the
			// key "memo" and the value "ok".
			String value = part.substring(open + 2, part.length() - 1);
			if (key.equals("resultStatus")) {
				resultStatus = value;
			} else if (key.equals("result")) {
				result = value;
			} else if (key.equals("memo")) {
				memo = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
