/*
 * Adds two helpers to the commons-lang3 StringUtils, whose static methods stay callable through
 * this class.
 */
package com.ai.aif.log4x.util;

import java.nio.charset.StandardCharsets;

/**
 * 字符串工具，在commons-lang3的StringUtils之上增加isInteger和toUTF8
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {

	/**
	 * True only when Integer.parseInt accepts the text, so null, "1.5" and "2147483648" all give
	 * false.
	 */
	public static boolean isInteger(String str) {
		try {
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static String toUTF8(String str) {
		if (str == null) {
			return null;
		}
		return new String(str.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
	}
}
