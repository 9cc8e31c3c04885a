/*
 * Half-up decimal rounding that works on the printed text of a double, so rounding 2.675 to two
 * places gives 2.68, not 2.67.
 */
package com.telvivo.brw.util;

import java.math.BigDecimal;

public class DoubleUtil {

	/**
	 * 四舍五入保留scale位小数
	 */
	public static double round(double value, int scale) {
		return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
