/*
 * Formats numeric strings for display. formatAmount groups integer digits by three with commas and
 * keeps two decimals through groupDigits, which works on the text itself rather than on a parsed
 * number. The other helpers keep only CJK characters and show a one-decimal value without a
 * trailing ".0".
 */
package com.zalrilio.hotel.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 数字相关的处理
 * 
 */
public class NumberFormatUtils {

	/**
	 * 货币格式化:把金额转换为货币字符串，如3,456.00,每3个字符被一个逗号隔开，小数点是一个点。
	 * 
	 * @param str
	 * @return
	 */
	public static String formatAmount(String str) {
		if (str == null || str.length() < 1 || str.equals("null")) {
			return "";
		}
		// 默认3个零为一组，用逗号隔开,保留2位的小数
		String numChangeStr = groupDigits(str, 3, ',', 2);
		// For negative input the minus sign lands in its own group: "-123456" becomes
		// "-,123,456.00", so the stray comma is removed here to give "-123,456.00".
		if (numChangeStr.startsWith("-,")) {
			return numChangeStr.replace("-,", "-");
		}
		return numChangeStr;
	}

	/**
	 * 数字分组。
	 * 
	 * @param num
	 *            待分组的数字，(这里不需要考虑数字的精度，直接使用String作为参数)，注意num不支持科学计数法
	 * @param digitCount
	 *            数字分组每组的长度，如3
	 * @param sep
	 *            每组之间的分隔符，如逗号
	 * @param precision
	 *            小数点后的位数。
	 * @return 指定格式的金额字符串。
	 */
	public static String groupDigits(String num, int digitCount, char sep,
			int precision) {
		// 很显然：num不支持科学计数法
		if (num == null || num.length() < 1 || digitCount <= 0 || precision < 0
				|| sep <= 0) {
			return "";
		}
		StringBuffer res = new StringBuffer();

		// 获得是否有小数点
		boolean hasDot = true;
		int dotIndex = num.indexOf('.');
		if (dotIndex == -1) {
			// 如果没有小数点，默认在最后
			dotIndex = num.length();
			hasDot = false;
		}

		int begin = 0;
		int endIndex = 0;

		begin = dotIndex - digitCount;

		// Three or fewer integer characters need no separator; only this branch rounds, and it
		// looks at just the one digit after the kept ones.
		if (begin <= 0) {
			if (hasDot) {
				dotIndex = num.indexOf('.');
				endIndex = dotIndex + precision;
				// precision 表示小数点以后有几位 dotIndex+1是第一位小数
				int last = num.length() - 1;
				// 如果等于0直接去掉小数点以后的部分
				if (precision == 0) {
					res.append(num.substring(0, dotIndex));
				} else if (endIndex < last) {
					// 如果小数点后面的位数大于用户设定，这里进行四舍五入
					// 如果保留位之后的一位小数大于四，截取precision位以后四舍五入
					int judge = Integer.parseInt(num.substring(endIndex + 1,
							endIndex + 2));
					// Example with precision 2: "12.345" gives endIndex 4 and judge 5, so "12.34"
					// plus 0.01 yields "12.35"; "12.344" is cut to "12.34".
					if (judge > 4) {
						BigDecimal b = new BigDecimal(num.substring(0,
								endIndex + 1));
						BigDecimal unit = BigDecimal.ONE.movePointLeft(precision);
						// The unit takes the number's sign, so "-0.125" rounds away from zero to
						// "-0.13".
						res.append(b.add(num.startsWith("-") ? unit.negate() : unit).toString());
					} else {
						res.append(num.substring(0, endIndex + 1));
					}
				} else if (endIndex >= last) {
					// 如果小数点后面的位数不大于用户期望
					res.append(num);
					// Pads short fractions: "1.5" has last 2 and endIndex 3, so one zero gives
					// "1.50".
					for (int i = 0; i < endIndex - last; i++) {
						res.append('0');
					}
				}
			} else {
				// 如果没有小数点
				if (precision > 0) {
					res.append(num);
					res.append('.');
					for (int j = 0; j < precision; j++) {
						res.append('0');
					}
				} else {
					res.append(num);
				}
			}
			return res.toString();
		}
		// Walks begin down to the start of the first group, which can be shorter than digitCount:
		// for "1234.5" begin goes 1, then -2, then back to 1, so the first group is "1".
		while (begin > 0) {
			begin -= digitCount;
		}

		// 用于保存当前一组数字的开始位置
		int lastGroupEnd = 0;
		begin += digitCount;
		// 循环从第一组数字加到倒数第二组数字
		while (begin < dotIndex) {
			res.append(num.substring(lastGroupEnd, begin));
			res.append(sep);

			lastGroupEnd = begin;
			begin += digitCount;
		}

		// 将最后一组整数加到stringbuffer
		res.append(num.substring(lastGroupEnd, dotIndex));

		// 获得是否有小数点
		if (hasDot) {
			endIndex = dotIndex + precision;
			// precision 表示小数点以后有几位 dotIndex+1是第一位小数
			int last = num.length() - 1;
			if (precision != 0) {
				if (endIndex <= last) {
					// Extra fraction digits are dropped here, not rounded: "1234.567" with
					// precision 2 keeps ".56" and gives "1,234.56".
					res.append(num.substring(dotIndex, endIndex + 1));
				} else if (endIndex > last) {
					res.append(num.substring(dotIndex, last + 1));
					for (int i = 0; i < endIndex - last; i++) {
						res.append('0');
					}
				}
			}
		} else {
			if (precision > 0) {
				res.append('.');
				for (int j = 0; j < precision; j++) {
					res.append('0');
				}
			}
		}

		return res.toString();
	}

	/**
	 * 只保留String中的汉字
	 * 
	 * @param str
	 * @return
	 */
	public static String filterChinese(String str) {
		// The parentheses sit inside the character class, so '(' and ')' are kept along with
		// U+4E00 to U+9FA5; a null str throws.
		String regEx = "[^(\\u4e00-\\u9fa5)]"; // 匹配指定范围以外的字符
		return str.replaceAll(regEx, "");
	}

	/**
	 * 格式化保留一位小数，去掉末尾的".0"
	 * 
	 * @param str
	 * @return
	 */
	public static String formatTrimZero(String str) {
		String newStr = "0.0";
		if (str != null && !"".equals(str)) {
			DecimalFormat decimalFormat = new DecimalFormat("##0.0");
			newStr = decimalFormat.format(DataUtils.safeParseDouble(str));
		}
		// "##0.0" always leaves one decimal, so "3.04" formats as "3.0" and becomes "3", while
		// "12.5" has no ".0" and is returned as it is.
		int i = newStr.lastIndexOf(".0");
		if (i <= 0) {
			return newStr;
		} else {
			return newStr.substring(0, i);
		}
	}

}
