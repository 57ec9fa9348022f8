/*
 * Thin wrappers that leave the quoting, escaping and JSON text of values to org.json.
 */
package com.ai.aif.log4x.util;

import org.json.JSONObject;

/**
 * JSON工具，交给org.json处理引号和转义
 */
public class JSONUtils {

	public static String quote(String str) {
		return JSONObject.quote(str);
	}

	public static String valueToString(Object value) {
		return JSONObject.valueToString(value);
	}
}
