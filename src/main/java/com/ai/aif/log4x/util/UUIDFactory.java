package com.ai.aif.log4x.util;

import java.util.UUID;

/**
 * Random ids with no '.', since TraceContext joins ids with '.'.
 */
public class UUIDFactory {

	public static String createUUID() {
		return UUID.randomUUID().toString();
	}
}
