package com.ai.aif.log4x.message.transport.thread;

import com.ai.aif.log4x.message.MetricManager;
import com.ai.aif.log4x.message.factory.impl.MessageFactory;
import com.ai.aif.log4x.message.format.Metric;

/**
 * Logs one newly created metric about every five seconds until shutdown is called or the thread
 * is interrupted.
 */
public class MetricWatchThread extends Thread {
	private volatile boolean shutDownFlag = false;

	public void run() {
		while (!this.shutDownFlag) {
			if (this.shutDownFlag) {
				shutdown();
			}
			try {
				Metric metric = MessageFactory.getInstance().createMetric();
				MetricManager.getInstance().logMetric(metric);
				Thread.sleep(5000L);
			} catch (InterruptedException e) {
				shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void shutdown() {
		this.shutDownFlag = true;
		interrupt();
	}
}
