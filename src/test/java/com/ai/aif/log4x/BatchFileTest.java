/*
 * Checks the gzip and the mapped-file batch writers of TraceUtils on temporary files in target.
 * The static block selects batch-test.properties as the configuration.
 */
package com.ai.aif.log4x;

import static org.junit.Assert.*;

import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.util.TraceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

public class BatchFileTest {
	static {
		System.setProperty("log4x.config", "batch-test.properties");
	}

	@Test
	public void gzipFileReadsBackAfterEachBatch() throws Exception {
		File file = File.createTempFile("log4x", ".gz", new File("target"));
		Message m1 = new Trace(), m2 = new Trace(), m3 = new Trace();
		// Two calls append two gzip members to one file. GZIPInputStream reads concatenated
		// members as one stream, so the expected text is each batch in brackets, one after the
		// other.
		TraceUtils.writeGzipFile(file.getPath(), Arrays.asList(m1, m2));
		TraceUtils.writeGzipFile(file.getPath(), Collections.singletonList(m3));
		try (InputStream in = new GZIPInputStream(new FileInputStream(file))) {
			assertEquals("[" + m1 + "," + m2 + "][" + m3 + "]", new String(in.readAllBytes()));
		}
	}

	@Test
	public void mappedFileHoldsBatch() throws Exception {
		File file = File.createTempFile("log4x", ".log", new File("target"));
		Message m1 = new Trace(), m2 = new Trace();
		TraceUtils.writeFile(file.getPath(), Arrays.asList(m1, m2));
		// The file is expected to be exactly 1 MiB whatever the batch holds, with the batch at its
		// start.
		assertEquals(1024 * 1024, file.length());
		assertTrue(new String(Files.readAllBytes(file.toPath())).startsWith("[" + m1 + "," + m2 + "]"));
	}
}
