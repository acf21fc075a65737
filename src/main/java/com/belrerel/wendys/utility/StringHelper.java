/*
 * Null-tolerant string checks, path splitting and price formatting.
 */
package com.belrerel.wendys.utility;

import java.text.DecimalFormat;

public class StringHelper {
	
	public static final String pattern = "##,##0.00";
	
	public static boolean isEmpty(String str) {
		// Whitespace-only strings count as empty.
		return str == null || str.trim().length() == 0;
	}
	
	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
	
	public static final String getFileName(String path) {
		if (isNotEmpty(path)) {
			return path.substring(path.lastIndexOf("/") + 1);
		}
		return path;
	}
	
	public static final String getFileExtension(String path) {
		if (isNotEmpty(path)) {
			// Keeps the dot, so "a.png" gives ".png"; a name without a dot makes substring(-1)
			// throw.
			return path.substring(path.lastIndexOf("."));
		}
		return path;
	}
	
	public static final String getPriceFormat(Double number) {
		if (number == null) {
			number = 0.0d;
		}
		// 1234.5 formats as "1,234.50", with separators from the default locale.
		DecimalFormat df = new DecimalFormat(pattern);
		return df.format(number);
	}
}
