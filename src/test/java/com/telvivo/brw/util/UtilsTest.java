/*
 * Plain JUnit tests, without the Robolectric runner, for static helpers and the status button
 * mapping. They cover the phone and ID-number checks, lenient number parsing, which button
 * drawable each order status gets, and JSONUtil reads that give defaults for missing keys.
 */
package com.telvivo.brw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvivo.brw.R;

import org.json.JSONObject;
import org.junit.Test;

public class UtilsTest {

	@Test
	public void phoneNumbersAreElevenDigitsStartingWithOne() {
		assertTrue(Utils.isMobileNO("13812345678"));
		assertFalse(Utils.isMobileNO("23812345678"));
		// A number with ten digits is refused even though it starts with 1.
		assertFalse(Utils.isMobileNO("1381234567"));
	}

	@Test
	public void idNumbersNeedTheirCheckDigit() {
		// An 18-digit number passes only with its right check character, so changing X to 1 fails.
		// The 15-digit form has no check character and is accepted.
		assertTrue(Utils.doAuthentication("11010519491231002X"));
		assertFalse(Utils.doAuthentication("110105194912310021"));
		assertTrue(Utils.doAuthentication("110105491231002"));
	}

	@Test
	public void unreadableNumbersBecomeZero() {
		// isInteger accepts any object: text that is not a number gives 0, and an Integer comes
		// back as itself. isLong gives 0 for null.
		assertEquals(Integer.valueOf(0), Utils.isInteger("abc"));
		assertEquals(Integer.valueOf(12), Utils.isInteger(12));
		assertEquals(0, Utils.isLong(null));
	}

	@Test
	public void onlyAnErrandWaitingForAHelperGetsTheRedButton() {
		assertEquals(R.drawable.rr_red_30_bg_rest, new BiuTypeUtil().getOrderStatusBtn("1"));
		// Status "1" gets the red button and status "2" the blue one.
		assertEquals(R.drawable.rr_blue_20_bg_rest, new BiuTypeUtil().getOrderStatusBtn("2"));
	}

	@Test
	public void jsonReadsGiveEmptyValuesForMissingKeys() throws Exception {
		JSONObject object = new JSONObject("{\"result\":{\"key\":\"1\"}}");
		assertEquals("1", JSONUtil.getString(JSONUtil.getJSONObject(object, "result"), "key"));
		assertEquals("", JSONUtil.getString(object, "message"));
		// Missing keys give an empty string, an empty array and 0 instead of throwing.
		assertEquals(0, JSONUtil.getJSONArray(object, "list").length());
		assertEquals(0, JSONUtil.getInt(object, "pagecount"));
	}
}
