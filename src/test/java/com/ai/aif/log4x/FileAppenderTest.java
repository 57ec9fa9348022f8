package com.ai.aif.log4x;

import static org.junit.Assert.*;

import com.ai.aif.log4x.message.TraceManager;
import com.ai.aif.log4x.message.format.Trace;

import java.io.File;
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
		for (int i = 0; i < 100 && LogFiles.lines("metric.log").isEmpty(); i++) {
			Thread.sleep(100);
		}
		JSONObject metric = LogFiles.lines("metric.log").get(0);
		assertTrue(metric.getLong("totalMemSize") > 0);
		assertTrue(Integer.parseInt(metric.getString("youngGc")) >= 0);
		assertTrue(Integer.parseInt(metric.getString("fullGc")) >= 0);
	}

	@Test
	public void traceLogRollsOverAtMaxFileSize() throws Exception {
		File log = LogFiles.file("trace.log");
		log.getParentFile().mkdirs();
		char[] pad = new char[1024 * 1024];
		java.util.Arrays.fill(pad, 'x');
		Files.write(log.toPath(), ("{\"pad\":\"" + new String(pad) + "\"}\r\n").getBytes());

		Trace trace = TraceManager.getTrace();
		trace.setServiceName("after.roll");
		TraceManager.startTrace(trace);
		TraceManager.finishTrace(true);
		assertNotNull(LogFiles.awaitTrace("after.roll"));
		assertEquals(1, LogFiles.lines("trace.log").size());
		File[] rolled = log.getParentFile().listFiles(
				(dir, name) -> name.matches("\\d{12}\\.trace\\.log") && new File(dir, name).length() > 1024 * 1024);
		assertEquals(1, rolled.length);
	}

	@Test
	public void rolledTraceLogOfSevenDaysBackIsPurged() throws Exception {
		while (Calendar.getInstance().get(Calendar.SECOND) >= 58) {
			Thread.sleep(500);
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm.");
		long day = 24 * 3600 * 1000L;
		File old = LogFiles.file(format.format(new Date(System.currentTimeMillis() - 7 * day)) + "trace.log");
		File other = LogFiles.file(format.format(new Date(System.currentTimeMillis() - 8 * day)) + "trace.log");
		old.getParentFile().mkdirs();
		assertTrue(old.createNewFile() && other.createNewFile());
		for (int i = 0; i < 50 && old.exists(); i++) {
			Thread.sleep(100);
		}
		assertFalse(old.exists());
		assertTrue(other.exists());
	}
}
