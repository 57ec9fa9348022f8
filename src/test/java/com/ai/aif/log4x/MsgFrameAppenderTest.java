/*
 * Sends a trace, a log and a metric through the msgframe appender under msgframe-test.properties.
 * It reads each one back from a per-topic file in the folder named by msgframe.dir, where each
 * line is a JSON array of messages.
 */
package com.ai.aif.log4x;

import static org.junit.Assert.*;

import com.ai.aif.log4x.message.LogManager;
import com.ai.aif.log4x.message.MetricManager;
import com.ai.aif.log4x.message.TraceManager;
import com.ai.aif.log4x.message.factory.impl.MessageFactory;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.Trace;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;

public class MsgFrameAppenderTest {
	@BeforeClass
	public static void settings() throws Exception {
		System.setProperty("log4x.config", "msgframe-test.properties");
		// Both properties are set before the test makes its first library call. The folder gets a
		// fresh random name under target on each run.
		System.setProperty("msgframe.dir", Files.createTempDirectory(Paths.get("target"), "msgframe").toString());
	}

	/**
	 * The first text the stand-in client got on the topic that contains the given text, in the
	 * folder that msgframe.dir names.
	 */
	static JSONArray received(String topic, String text) throws Exception {
		File file = new File(System.getProperty("msgframe.dir"), topic);
		// Polls up to 100 times at 100 ms and rereads the whole file each time. After about 10 s
		// it returns null, and the caller's getJSONObject then throws.
		for (int i = 0; i < 100; i++) {
			for (String line : file.exists() ? Files.readAllLines(file.toPath()) : new java.util.ArrayList<String>()) {
				if (line.contains(text)) {
					return new JSONArray(line);
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** batchSize is 2, so the trace and the log each go out as a partial batch. */
	@Test
	public void traceLogAndMetricReachTheirTopics() throws Exception {
		Trace trace = TraceManager.getTrace();
		trace.setServiceName("msgframe.order");
		trace.addData("opId", "op-9");
		TraceManager.startTrace(trace);
		// Taking the log while the trace is open is what gives it the trace's opId, op-9, checked
		// below.
		Log log = LogManager.getLog();
		log.setContent("shipped");
		TraceManager.finishTrace(true);
		LogManager.writeLog(log);
		MetricManager.getInstance().logMetric(MessageFactory.getInstance().createMetric());

		assertEquals(trace.getId(), received("CRM-TRACE-TOPIC", "msgframe.order").getJSONObject(0).getString("id"));
		assertEquals("op-9", received("CRM-LOG-TOPIC", "shipped").getJSONObject(0).getString("opId"));
		assertTrue(received("CRM-METRIC-TOPIC", "totalMemSize").getJSONObject(0).getLong("totalMemSize") > 0);
	}
}
