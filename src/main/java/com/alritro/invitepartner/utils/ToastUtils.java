package com.alritro.invitepartner.utils;

import java.util.regex.Pattern;

/**
 * Format checks of the input forms.
 */
public class ToastUtils {

	private static final Pattern PASS = Pattern.compile("^[A-Za-z0-9_]+$");
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	private static final Pattern PHONE = Pattern.compile("^(1\\d{10}|0\\d{2,3}-?\\d{7,8})$");

	/**
	 * A password holds letters, digits and underscores only.
	 */
	public static boolean isPass(String pass) {
		return pass != null && PASS.matcher(pass).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * A mobile number (11 digits from 1) or a landline with its area code.
	 */
	public static boolean isPhoneNumberValid(String phone) {
		return phone != null && PHONE.matcher(phone.trim()).matches();
	}
}
