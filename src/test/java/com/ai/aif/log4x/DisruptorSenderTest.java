/*
 * Sends two traces straight to Disruptor senders, without starting them. It then waits for the
 * file appender configured in disruptor-test.properties to write each one to trace.log with its
 * id.
 */
package com.ai.aif.log4x;

import static org.junit.Assert.*;

import com.ai.aif.log4x.message.TraceManager;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.message.transport.impl.DisruptorMessageSenderImpl;

import org.junit.Test;

public class DisruptorSenderTest {
	static {
		System.setProperty("log4x.config", "disruptor-test.properties");
	}

	@Test
	public void ringBufferHandsTracesToFileAppender() throws Exception {
		DisruptorMessageSenderImpl sender = new DisruptorMessageSenderImpl();
		Trace first = TraceManager.getTrace();
		first.setServiceName("ring.1");
		Trace second = TraceManager.getTrace();
		second.setServiceName("ring.2");
		sender.send(first);
		// a second sender shares the ring buffer that the first one built
		new DisruptorMessageSenderImpl().send(second);
		assertEquals(first.getId(), LogFiles.awaitTrace("ring.1").getString("id"));
		assertEquals(second.getId(), LogFiles.awaitTrace("ring.2").getString("id"));
		// Shutdown comes only after both traces have been found in trace.log.
		sender.shutdown();
	}
}
