package com.ai.aif.log4x;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.util.TraceUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Reads what the file appender wrote under appenderLogFileDir/serverName.
 */
public class LogFiles {

	public static File file(String name) {
		return new File(ConfigManager.getInstance().getTraceConfig().getAppenderLogFileDir() + "/"
				+ TraceUtils.getCurrServerName() + "/" + name);
	}

	public static List<JSONObject> lines(String name) throws Exception {
		List<JSONObject> lines = new ArrayList<JSONObject>();
		if (file(name).exists()) {
			for (String line : Files.readAllLines(file(name).toPath())) {
				lines.add(new JSONObject(line));
			}
		}
		return lines;
	}

	/** The trace.log line of that serviceName, or null. */
	public static JSONObject trace(String serviceName) throws Exception {
		for (JSONObject line : lines("trace.log")) {
			if (serviceName.equals(line.optString("serviceName"))) {
				return line;
			}
		}
		return null;
	}

	/** Waits up to 10 s for the trace of that serviceName to be written. */
	public static JSONObject awaitTrace(String serviceName) throws Exception {
		for (int i = 0; i < 100 && trace(serviceName) == null; i++) {
			Thread.sleep(100);
		}
		return trace(serviceName);
	}
}
