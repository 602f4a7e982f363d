package com.eldafen.yicheng.common;

import java.util.regex.Pattern;

/**
 * Input checks. The mobile number rule lives here only; Utils.isMobileNO uses it.
 */
public class MatcherUtils {

	/** A mainland mobile number: 11 digits, "1" then 3-9, e.g. 13812345678. */
	private static final Pattern	MOBILE	= Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isMobileNO(String mobiles) {
		return MOBILE.matcher(mobiles).matches();
	}
}
