package com.belrerel.wendys.utility;

import java.util.regex.Pattern;

/**
 * Checks the format of an email address, e.g. "name@example.com".
 */
public class EmailValidator {

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

	/**
	 * A null email throws NullPointerException; an empty one returns false.
	 */
	public static boolean validate(String email) {
		return EMAIL_PATTERN.matcher(email).matches();
	}
}
