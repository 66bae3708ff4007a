/*
 * Decimal arithmetic on doubles: each operand goes through Double.toString into BigDecimal, so 0.1
 * times 3 gives 0.3. Results print without exponents.
 */
package vdcs.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确运算(BigDecimal),数字转字符串不用科学计数法
 */
public class utilMath {
	public static final int DIV_SCALE = 10;

	public static double double_mul(double a, double b) {
		return mul(a, b).doubleValue();
	}

	/** 乘积的普通小数写法,总带小数点 */
	public static String double_mul_string(double a, double b) {
		String s = mul(a, b).toPlainString();
		// Large doubles such as 1.0E10 give a negative scale, so their plain product can have no
		// point.
		return s.indexOf('.') < 0 ? s + ".0" : s;
	}

	public static double double_div(double a, double b) {
		return double_div(a, b, DIV_SCALE);
	}

	public static double double_div(double a, double b, int scale) {
		return new BigDecimal(Double.toString(a)).divide(new BigDecimal(Double.toString(b)), scale, RoundingMode.HALF_UP).doubleValue();
	}

	public static String double_string(double d) {
		return plain(new BigDecimal(Double.toString(d)));
	}

	public static String float_string(float f) {
		return plain(new BigDecimal(Float.toString(f)));
	}

	private static BigDecimal mul(double a, double b) {
		return new BigDecimal(Double.toString(a)).multiply(new BigDecimal(Double.toString(b)));
	}

	private static String plain(BigDecimal d) {
		String s = d.toPlainString();
		if (s.indexOf('.') >= 0) {
			// Zeros are trimmed only after a point: "6.00" becomes "6.0". Whole numbers like "100"
			// keep theirs.
			s = s.replaceAll("0+$", "");
			if (s.endsWith(".")) s = s + "0";
		}
		return s;
	}
}
