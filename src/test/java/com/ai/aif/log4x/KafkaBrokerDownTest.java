/*
 * Sends a metric while no broker answers at the configured address. It expects the
 * DealTraceMessageTask worker to still be alive 5 s later, so a failed send must not end that
 * thread.
 */
package com.ai.aif.log4x;

import static org.junit.Assert.*;

import com.ai.aif.log4x.message.MetricManager;
import com.ai.aif.log4x.message.factory.impl.MessageFactory;
import com.ai.aif.log4x.message.transport.impl.DefaultMessageSenderImpl.DealTraceMessageTask;

import org.junit.Test;

/**
 * The Kafka appender with no broker listening at the configured address.
 */
public class KafkaBrokerDownTest {
	static {
		System.setProperty("log4x.config", "kafka-down-test.properties");
	}

	@Test
	public void failedMetricLeavesWorkerRunning() throws Exception {
		MetricManager.getInstance().logMetric(MessageFactory.getInstance().createMetric());
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof DealTraceMessageTask) {
				thread.join(5000);
				assertTrue(thread.isAlive());
				return;
			}
		}
		fail("no worker thread");
	}
}
