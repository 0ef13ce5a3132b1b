/*
 * Money arithmetic on decimal strings through BigDecimal, which keeps amounts exact; input that is
 * not a number throws NumberFormatException.
 */
package com.quarero.chamahushi.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额运算，用BigDecimal避免double的误差
 */
public class MathExtend {

	/** 相乘，保留两位小数 */
	public static String multiply(String v1, String v2) {
		// Example: 1.005 * 3 = 3.015, which HALF_UP rounds to "3.02".
		return new BigDecimal(v1).multiply(new BigDecimal(v2)).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	public static String subtract(String v1, String v2) {
		// Not rounded, so the result keeps the larger scale: "5.10" - "2" gives "3.10".
		return new BigDecimal(v1).subtract(new BigDecimal(v2)).toPlainString();
	}

	/** 相除，保留两位小数并去掉末尾的0，如25除以5得"5" */
	public static String divide(String v1, String v2) {
		// A zero divisor throws ArithmeticException. Example: 10 / 4 gives 2.50, which becomes
		// "2.5".
		return new BigDecimal(v1).divide(new BigDecimal(v2), 2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	/** 保留两位小数，四舍五入 */
	public static String retain2(String v) {
		return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
