/*
 * Static helpers that convert and format amounts in bean and cloud units and in yuan, plus decimal
 * arithmetic. Each value goes through a BigDecimal built from Double.toString, so the decimal the
 * double prints as is what gets rounded; add(0.1, 0.2) gives 0.3, not 0.30000000000000004. The
 * display methods return "0.00" or the currency-prefixed zero for null or NaN. The pay methods
 * convert without those checks. Both formatters are shared static fields.
 */
package com.dalberel.yunmei.base;

import com.lanritor.android.application.support.utils.Reporter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public final class PriceHelper {

	/**
	 * Up to three decimals with trailing zeros dropped: 2.50 prints as "2.5" and 3.0 as "3".
	 */
	private static DecimalFormat bean_df = new DecimalFormat("#.###");

	/**
	 * Groups thousands and keeps at most two decimals: 1234.5 prints as the currency sign followed
	 * by "1,234.5".
	 */
	private static DecimalFormat pay_df = new DecimalFormat("\u00a5,###.##");

	private PriceHelper() {
	}

	/**
	 * 四舍五入到三位小数，null或NaN时返回0
	 */
	public static double getDouble(Double n1) {

		double d = 0;
		if (n1 == null || n1.isNaN()) {
			return d;
		}
		try {
			// Infinity prints as text that BigDecimal rejects with NumberFormatException, which is
			// caught below, so d stays 0.
			BigDecimal b1 = new BigDecimal(Double.toString(n1));
			// Half-up to three places: 2.3455 becomes 2.346.
			b1 = b1.setScale(3, BigDecimal.ROUND_HALF_UP);
			d = b1.doubleValue();
		} catch (NumberFormatException e) {
			Reporter.e("getPriceForString()", e);
		}

		return d;
	}

	/**
	 * 牛逼币转牛逼币<br>
	 */
	public static String getBeanFromBean(Double n1) {
		String s = "0.00";
		if (n1 == null || n1.isNaN()) {
			return s;
		}
		try {
			BigDecimal b1 = new BigDecimal(Double.toString(n1));
			b1 = b1.setScale(3, BigDecimal.ROUND_HALF_UP);
			// DecimalFormat keeps only the ten lowest integer digits of longer values.
			bean_df.setMaximumIntegerDigits(10);
			s = bean_df.format(b1.doubleValue());
		} catch (NumberFormatException e) {
			Reporter.e("getPriceForString()", e);
		}

		return s;
	}

	/**
	 * 云点次云点次
	 */
	public static String getCloudFromCloud(Double n1) {
		String s = "0.00";
		if (n1 == null || n1.isNaN()) {
			return s;
		}
		try {
			BigDecimal b1 = new BigDecimal(Double.toString(n1));
			b1 = b1.setScale(3, BigDecimal.ROUND_HALF_UP);
			bean_df.setMaximumIntegerDigits(10);
			s = bean_df.format(b1.doubleValue());
		} catch (NumberFormatException e) {
			Reporter.e("getPriceForString()", e);
		}

		return s;
	}

	/**
	 * 云点次转牛逼币<br>
	 */
	public static String getBeanFromCloud(Double n1) {
		if (n1 == null) {
			return "0.00";
		}
		if (n1.isNaN()) {
			return "0.00";
		}
		// One cloud unit equals 100 beans here: 1.25 becomes 125.0 and prints as "125".
		return getBeanFromBean(mul(n1, 100));
	}

	/**
	 * 牛逼币→元
	 */
	public static String getYuanFromBean(Double n1) {
		String s = "\u00a50.00";
		try {
			if (n1 == null) {
				return s;
			}
			if (n1.isNaN()) {
				return s;
			}
			// Divides by 100 rounded to two places: 12345 beans become 123.45, shown with the
			// currency sign.
			s = yuanDispose(div(n1.doubleValue(), 100.00));
		} catch (NumberFormatException e) {
			Reporter.e("getPriceForString()", e);
		}

		return s;
	}

	/**
	 * 从云点次<br>
	 * <br>
	 * 云点次按金额格式显示为元
	 */
	public static String getYuanFromCloud(Double n1) {
		// No unit change; null and NaN are handled by yuanDispose.
		return yuanDispose(n1);
	}

	/**
	 * bean转支付金额<br>
	 */
	public static String getPayMoneyFromBean(Double n1) {
		// Unboxing a null n1 throws NullPointerException; 150 gives div 1.50, printed "1.5".
		return String.valueOf(div(n1.doubleValue(), 100.00));
	}

	/**
	 * bean转支付金额<br>
	 */
	public static String getPayMoneyFenFromBean(Double n1) {
		// Dividing by 1 at scale 2 only rounds: 10.005 becomes 10.01 and 150 prints "150.0".
		return String.valueOf(div(n1, 1.00));
	}

	/**
	 * 云点次转支付金额<br>
	 */
	public static String getPayMoneyFenFromCloud(Double n1) {
		// 1.5 becomes 150.0 and prints as "150.0".
		return String.valueOf(mul(n1, 100.00));
	}

	private static String yuanDispose(Double p) {
		String s = "\u00a50.00";
		try {
			if (p == null) {
				return s;
			}
			if (p.isNaN()) {
				return s;
			}
			s = pay_df.format(p);
		} catch (NumberFormatException e) {
			Reporter.e("getPriceForString()", e);
		}

		return s;
	}

	/**
	 * 提供精确的加法运算。
	 * 
	 * @param v1
	 *            被加数
	 * @param v2
	 *            加数
	 * @return 两个参数的和
	 */
	public static double add(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}

	/**
	 * 提供精确的减法运算。
	 * 
	 * @param v1
	 *            被减数
	 * @param v2
	 *            减数
	 * @return 两个参数的差
	 */
	public static double sub(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}

	/**
	 * 提供精确的乘法运算。
	 * 
	 * @param v1
	 *            被乘数
	 * @param v2
	 *            乘数
	 * @return 两个参数的积
	 */
	public static double mul(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.multiply(b2).doubleValue();
	}

	/**
	 * 提供（相对）精确的除法运算。结果精确到小数点后两位，
	 * 以后的数字四舍五入。
	 * 
	 * @param v1
	 *            被除数
	 * @param v2
	 *            除数
	 * @return 两个参数的商
	 */
	public static double div(double v1, double v2) {

		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		// Rounds half-up to two places, so div(1, 3) is 0.33 and div(2, 3) is 0.67; a zero divisor
		// throws ArithmeticException.
		return b1.divide(b2, 2, RoundingMode.HALF_UP).doubleValue();

	}

}
