/*
 * Drives TraceManager's per-thread trace handling under trace-test.properties and checks the lines
 * in trace.log. It covers ids of nested traces, continuing a trace under another name, leaf
 * traces, passing a context as text, saving a trace for another thread, sampling and filtering,
 * and parsing malformed contexts.
 */
package com.ai.aif.log4x;

import static org.junit.Assert.*;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.message.TraceManager;
import com.ai.aif.log4x.message.format.Trace;

import org.json.JSONObject;
import org.junit.Test;

public class TraceManagerTest {
	static {
		System.setProperty("log4x.config", "trace-test.properties");
	}

	private static Trace start(String serviceName) {
		Trace trace = TraceManager.getTrace();
		trace.setServiceName(serviceName);
		TraceManager.startTrace(trace);
		return trace;
	}

	/** Writes a root and waits for it, so that everything sent before it is written too. */
	private static void flushed(String marker) throws Exception {
		start(marker);
		TraceManager.finishTrace(true);
		assertNotNull(LogFiles.awaitTrace(marker));
	}

	@Test
	public void traceWritesRootAndSubTrace() throws Exception {
		Trace root = start("order");
		Trace sub = start("order.db");
		// Finishing closes the innermost open trace first, so true goes to order.db and false goes
		// to order.
		TraceManager.finishTrace(true);
		TraceManager.finishTrace(false);
		JSONObject rootLine = LogFiles.awaitTrace("order");
		JSONObject subLine = LogFiles.awaitTrace("order.db");
		assertEquals(root.getId(), rootLine.getString("id"));
		assertFalse(rootLine.getBoolean("success"));
		assertEquals(rootLine.getString("id"), subLine.getString("parentId"));
		assertEquals(rootLine.getString("traceId"), subLine.getString("traceId"));
		assertEquals(sub.getId(), subLine.getString("id"));
		assertTrue(subLine.getBoolean("success"));
	}

	@Test
	public void continueTraceWritesCopyUnderNewName() throws Exception {
		Trace trace = start("pay");
		TraceManager.continueTrace(trace, "pay.notify");
		TraceManager.flushTrace(true);
		// With a blank name, the copy is expected to be written as pay.next, as asserted below.
		TraceManager.continueTrace(trace, " ");
		TraceManager.flushTrace(true);
		TraceManager.finishTrace(true);
		assertEquals(trace.getTraceId(), LogFiles.awaitTrace("pay.notify").getString("traceId"));
		assertEquals(trace.getTraceId(), LogFiles.awaitTrace("pay.next").getString("traceId"));
		assertNotNull(LogFiles.awaitTrace("pay"));
	}

	@Test
	public void logTraceWritesLeaf() throws Exception {
		Trace trace = TraceManager.getTrace();
		trace.setServiceName("single");
		TraceManager.logTrace(trace);
		JSONObject line = LogFiles.awaitTrace("single");
		assertEquals("Leaf", line.getString("callType"));
		assertTrue(line.getBoolean("success"));
	}

	@Test
	public void traceContextCrossesProcessBoundary() throws Exception {
		Trace sender = start("client");
		// The context's text form is what the receiving side gets. transToSubTrace takes it there,
		// after which the saved context is expected to be gone.
		String context = sender.getTraceContext().toString();
		TraceManager.finishTrace(true);

		// the receiving side: the context arrives as text and is kept for the thread
		TraceManager._saveTraceContext(context);
		Trace receiver = TraceManager.getTrace();
		receiver.transToSubTrace(TraceManager.getTraceContext());
		assertNull(TraceManager.getTraceContext());
		TraceManager._saveTrace(receiver);
		Trace saved = TraceManager.getTrace();
		assertSame(receiver, saved);
		// A saved trace is returned by exactly one getTrace call; the next call yields a different
		// trace.
		assertNotSame(receiver, TraceManager.getTrace());
		saved.setServiceName("server");
		TraceManager.startTrace(saved);
		TraceManager.finishTrace(true);
		JSONObject line = LogFiles.awaitTrace("server");
		assertEquals(sender.getTraceId(), line.getString("traceId"));
		assertEquals(sender.getId(), line.getString("parentId"));
	}

	@Test
	public void savedTraceStartsOnThreadWithoutStack() throws Exception {
		Trace trace = TraceManager.getTrace();
		// A new thread has no open trace, which checks that a saved trace can still be started
		// there.
		Thread thread = new Thread(() -> {
			TraceManager._saveTrace(trace);
			Trace saved = TraceManager.getTrace();
			saved.setServiceName("fresh.thread");
			TraceManager.startTrace(saved);
			TraceManager.finishTrace(true);
		});
		thread.start();
		thread.join();
		assertNotNull(LogFiles.awaitTrace("fresh.thread"));
	}

	@Test
	public void sampleRatioAndFilterDecideWhatIsWritten() throws Exception {
		// With ratio 0.5, exactly one of the two roots is expected to be written, which the XOR
		// below asserts.
		ConfigManager.getInstance().getTraceConfig().setRatio(0.5f);
		start("sampled.1");
		TraceManager.finishTrace(true);
		start("sampled.2");
		TraceManager.finishTrace(true);
		ConfigManager.getInstance().getTraceConfig().setRatio(1f);
		// The filter in trace-test.properties is expected to drop svc.heartbeat but still write
		// its sub trace.
		start("svc.heartbeat");
		start("svc.heartbeat.sub");
		TraceManager.finishTrace(true);
		TraceManager.finishTrace(true);
		flushed("marker.1");
		assertTrue(LogFiles.trace("sampled.1") == null ^ LogFiles.trace("sampled.2") == null);
		assertNull(LogFiles.trace("svc.heartbeat"));
		assertNotNull(LogFiles.trace("svc.heartbeat.sub"));
	}

	@Test
	public void malformedContextChangesNothing() {
		Trace trace = TraceManager.getTrace();
		String traceId = trace.getTraceId();
		// Contexts of two and of four dot-separated parts are expected to change nothing. Three
		// parts set parentId to the middle part and the sample flag to -1.
		trace.transToSubTrace("a.b");
		trace.transToSubTrace("a.b.c.d");
		assertEquals(traceId, trace.getTraceId());
		assertNull(trace.getParentId());
		trace.transToSubTrace("t1.p1.x");
		assertEquals("p1", trace.getParentId());
		assertEquals(-1, trace.getSampleFlag());
	}
}
