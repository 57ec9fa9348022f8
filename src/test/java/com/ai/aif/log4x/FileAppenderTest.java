/*
 * Tests the file appender and its background threads under file-test.properties: the metric
 * watcher writing metric.log, stopping that watcher, daemon status of the threads, roll-over of
 * trace.log and purging of rolled files. Other threads do the writing, so results are polled
 * through LogFiles.
 */
package com.ai.aif.log4x;

import static org.junit.Assert.*;

import com.ai.aif.log4x.message.MetricManager;
import com.ai.aif.log4x.message.TraceManager;
import com.ai.aif.log4x.message.factory.impl.MessageFactory;
import com.ai.aif.log4x.message.format.Metric;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.message.transport.MessageService;
import com.ai.aif.log4x.message.transport.impl.DefaultMessageSenderImpl.DealTraceMessageTask;
import com.ai.aif.log4x.message.transport.thread.DelLogFileTask;
import com.ai.aif.log4x.message.transport.thread.MetricWatchThread;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;

public class FileAppenderTest {
	static {
		System.setProperty("log4x.config", "file-test.properties");
	}

	@Test
	public void metricWatchThreadWritesMetricLog() throws Exception {
		// Polls up to 100 times at 100 ms, about 10 s, for the watcher's first metric line.
		for (int i = 0; i < 100 && LogFiles.lines("metric.log").isEmpty(); i++) {
			Thread.sleep(100);
		}
		JSONObject metric = LogFiles.lines("metric.log").get(0);
		assertTrue(metric.getLong("totalMemSize") > 0);
		assertTrue(Integer.parseInt(metric.getString("youngGc")) >= 0);
		assertTrue(Integer.parseInt(metric.getString("fullGc")) >= 0);

		// GC monitors that could not be attached leave the memory sizes
		Field young = MetricManager.class.getDeclaredField("youngMonitor");
		Field full = MetricManager.class.getDeclaredField("fullMonitor");
		young.setAccessible(true);
		full.setAccessible(true);
		Object youngMonitor = young.get(null), fullMonitor = full.get(null);
		// Setting the static monitor fields to null through reflection sends the next metric down
		// the path without GC data. The finally block restores them so later tests see working
		// monitors.
		young.set(null, null);
		full.set(null, null);
		try {
			Metric noGc = MessageFactory.getInstance().createMetric();
			MetricManager.getInstance().logMetric(noGc);
			assertTrue(noGc.getTotalMemSize() > 0);
			assertNull(noGc.getYungGc());
		} finally {
			young.set(null, youngMonitor);
			full.set(null, fullMonitor);
		}
	}

	@Test
	public void metricWatchThreadStopsOnShutdown() throws Exception {
		MetricWatchThread watcher = new MetricWatchThread();
		watcher.start();
		watcher.shutdown();
		watcher.join(10000);
		assertFalse(watcher.isAlive());
	}

	@Test
	public void backgroundThreadsLetTheJvmExit() {
		// The count of 3 expects one worker, one metric watcher and one DelLogFileTask to be alive
		// after the sender is fetched, each of them a daemon.
		MessageService.getMessageSender();
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof DealTraceMessageTask || thread instanceof MetricWatchThread || thread instanceof DelLogFileTask) {
				assertTrue(thread.getName(), thread.isDaemon());
				count++;
			}
		}
		assertEquals(3, count);
	}

	@Test
	public void traceLogRollsOverAtMaxFileSize() throws Exception {
		File log = LogFiles.file("trace.log");
		log.getParentFile().mkdirs();
		// Writes one line of just over 1 MiB, a 1,048,576-character pad plus the JSON around it,
		// so the next trace is expected to roll trace.log over.
		char[] pad = new char[1024 * 1024];
		java.util.Arrays.fill(pad, 'x');
		Files.write(log.toPath(), ("{\"pad\":\"" + new String(pad) + "\"}\r\n").getBytes());

		Trace trace = TraceManager.getTrace();
		trace.setServiceName("after.roll");
		TraceManager.startTrace(trace);
		TraceManager.finishTrace(true);
		assertNotNull(LogFiles.awaitTrace("after.roll"));
		// After the roll-over, trace.log holds only the new trace. One file named with a 12-digit
		// timestamp and longer than 1 MiB holds the old content.
		assertEquals(1, LogFiles.lines("trace.log").size());
		File[] rolled = log.getParentFile().listFiles(
				(dir, name) -> name.matches("\\d{12}\\.trace\\.log") && new File(dir, name).length() > 1024 * 1024);
		assertEquals(1, rolled.length);
	}

	@Test
	public void rolledTraceLogOfSevenDaysBackIsPurged() throws Exception {
		// Waits out the last two seconds of a minute so that the file names built below fall
		// inside the current minute.
		while (Calendar.getInstance().get(Calendar.SECOND) >= 58) {
			Thread.sleep(500);
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm.");
		long day = 24 * 3600 * 1000L;
		File old = LogFiles.file(format.format(new Date(System.currentTimeMillis() - 7 * day)) + "trace.log");
		File other = LogFiles.file(format.format(new Date(System.currentTimeMillis() - 8 * day)) + "trace.log");
		old.getParentFile().mkdirs();
		assertTrue(old.createNewFile() && other.createNewFile());
		// Only the file stamped exactly seven days back is expected to disappear within about 5 s.
		// The one stamped eight days back must stay.
		for (int i = 0; i < 50 && old.exists(); i++) {
			Thread.sleep(100);
		}
		assertFalse(old.exists());
		assertTrue(other.exists());
	}
}
