/*
 * Singleton whose only operation returns the trace that TraceManager holds for the calling thread.
 * It keeps no state of its own.
 */
package com.ai.aif.log4x;

import com.ai.aif.log4x.message.TraceManager;
import com.ai.aif.log4x.message.format.Trace;

/**
 * 客户端入口，取当前线程上TraceManager打开的Trace
 */
public class Log4xClient {
	private static final Log4xClient instance = new Log4xClient();

	private Log4xClient() {
	}

	public static Log4xClient getInstance() {
		return instance;
	}

	public Trace getCurrentTrace() {
		return TraceManager.getCurrentTrace();
	}
}
