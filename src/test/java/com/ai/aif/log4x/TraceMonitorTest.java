/*
 * Calls the TraceMonitor MBean that ConfigManager registers, through the platform MBean server,
 * under monitor-test.properties. It reads the ratio and the appender, sets the ratio to 1, and
 * switches tracing off and back on.
 */
package com.ai.aif.log4x;

import static org.junit.Assert.*;

import com.ai.aif.log4x.message.TraceManager;
import com.ai.aif.log4x.message.format.NullTrace;
import com.ai.aif.log4x.message.format.Trace;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

public class TraceMonitorTest {
	static {
		System.setProperty("log4x.config", "monitor-test.properties");
	}

	private static void finish(Trace trace, String serviceName) {
		trace.setServiceName(serviceName);
		TraceManager.startTrace(trace);
		TraceManager.finishTrace(true);
	}

	@Test
	public void consoleSwitchesTracingAndRatio() throws Exception {
		finish(TraceManager.getTrace(), "first");
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("com.ai.aif.log4x.mbean:type=TraceMonitor");
		assertEquals(0.25f, server.invoke(name, "fetchSampleRatio", null, null));
		assertEquals("file", server.invoke(name, "fetchAppender", null, null));
		server.invoke(name, "flushSampleRatio", new Object[] { 1f }, new String[] { "float" });

		server.invoke(name, "flushTraceEnabledFlag", new Object[] { false }, new String[] { "boolean" });
		assertEquals(false, server.invoke(name, "fetchTraceEnabledFlag", null, null));
		Trace off = TraceManager.getTrace();
		// With tracing off, getTrace returns a NullTrace, and even a Trace built with new is
		// expected not to be written.
		assertTrue(off instanceof NullTrace);
		finish(off, "off");
		finish(new Trace(), "off.plain");

		server.invoke(name, "flushTraceEnabledFlag", new Object[] { true }, new String[] { "boolean" });
		finish(TraceManager.getTrace(), "on");
		finish(TraceManager.getTrace(), "on.again");
		assertNotNull(LogFiles.awaitTrace("on"));
		assertNotNull(LogFiles.awaitTrace("on.again"));
		assertNull(LogFiles.trace("off.plain"));
		assertNull(LogFiles.trace("first"));
		// Only the two traces finished after tracing came back on are expected in trace.log.
		// "first", finished at ratio 0.25, is expected to be absent.
		assertEquals(2, LogFiles.lines("trace.log").size());
	}
}
