/*
 * Checks email and password text against precompiled patterns; a null argument returns false
 * before reaching the matcher. Both patterns are anchored and used with matches(), so the whole
 * text must fit: "a1" passes the password check, "abc" fails for lack of a digit.
 */
package com.aldaRel.ipc.utils;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class PatternMatchUtil {

	/** name@domain.tld: no spaces, one "@", a dot in the domain and a top level of 2 letters or more. */
	private static final Pattern EMAIL = Pattern.compile(
			"^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/** Visible ASCII only, with at least one letter and at least one digit. */
	private static final Pattern PASSWORD = Pattern.compile(
			"^(?=.*[A-Za-z])(?=.*[0-9])[\\x21-\\x7E]+$");

	public static boolean isEmailAddress(String email) {
		if (email == null) {
			return false;
		}
		return EMAIL.matcher(email).matches();
	}

	/**
	 * Only the characters are checked here; callers check the length apart.
	 */
	public static boolean isPassword(String password) {
		if (password == null) {
			return false;
		}
		return PASSWORD.matcher(password).matches();
	}
}
