/*
 * Converts between strings and Dates using a caller-supplied SimpleDateFormat pattern, returning
 * null instead of throwing for empty input or any parse or format failure.
 */
package com.belrerel.wendys.utility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	public static final String DATE_TIME_FORMAT_PATTERN_SLASH = "MM/dd/yyyy HH:mm:ss";

	public static final Date getDate(String value, String pattern) {
		Date date = null;
		if (StringHelper.isNotEmpty(value)) {
			try {
				// A new formatter per call uses the default locale and time zone.
				date = new SimpleDateFormat(pattern).parse(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return date;
	}

	public static final String toString(Date value, String pattern) {
		String date = null;
		if (value != null) {
			try {
				date = new SimpleDateFormat(pattern).format(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return date;
	}
}
