/*
 * Checks that a log written while tracing is off still reaches the log topic, then turns tracing
 * on at runtime through the platform MBean server and checks that a finished trace and a later log
 * both arrive. The static block sets log4x.config before the test first touches LogManager.
 */
package com.ai.aif.log4x;

import static org.junit.Assert.*;

import com.ai.aif.log4x.message.LogManager;
import com.ai.aif.log4x.message.TraceManager;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.Trace;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.management.ObjectName;

import org.junit.Test;

public class TraceSwitchTest {
	static {
		System.setProperty("log4x.config", "switch-test.properties");
	}

	private static void writeLog(String content) {
		Log log = LogManager.getLog();
		log.setContent(content);
		LogManager.writeLog(log);
	}

	@Test
	public void tracingSwitchedOnLaterStillSends() throws Exception {
		// A fresh folder under target means the topic files start empty, so earlier runs cannot
		// satisfy the assertions.
		System.setProperty("msgframe.dir", Files.createTempDirectory(Paths.get("target"), "switch").toString());
		writeLog("before");
		assertNotNull(MsgFrameAppenderTest.received("CRM-LOG-TOPIC", "before"));

		// The signature string "boolean" names the primitive parameter type, so the operation is
		// matched by both name and signature.
		ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName("com.ai.aif.log4x.mbean:type=TraceMonitor"),
				"flushTraceEnabledFlag", new Object[] { true }, new String[] { "boolean" });
		Trace trace = TraceManager.getTrace();
		trace.setServiceName("switched.on");
		TraceManager.startTrace(trace);
		TraceManager.finishTrace(true);
		writeLog("after");
		// The first matching trace record's id must equal the started trace's id.
		assertEquals(trace.getId(), MsgFrameAppenderTest.received("CRM-TRACE-TOPIC", "switched.on").getJSONObject(0).getString("id"));
		assertNotNull(MsgFrameAppenderTest.received("CRM-LOG-TOPIC", "after"));
	}
}
