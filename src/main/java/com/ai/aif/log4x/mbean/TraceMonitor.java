/*
 * Exposes the trace settings as an MBean: the fetch methods read values from the config object
 * that ConfigManager returns, and the two flush methods change the sample ratio and the trace
 * switch while the program runs.
 */
package com.ai.aif.log4x.mbean;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.config.TraceConfig;

import java.util.Properties;

public class TraceMonitor implements TraceMonitorMBean{
	/**
	 * Read once at class load, and every method reads or writes this one object, so a change made
	 * here is seen by any code holding the same instance.
	 */
	private static TraceConfig traceConfig = ConfigManager.getInstance().getTraceConfig();
	
	public int fetchFileSize() {
		return traceConfig.getMaxFileSize();
	}

	public int fetchQueueSize() {
		return traceConfig.getQueueSize();
	}

	public String fetchAppender() {
		return traceConfig.getAppender();
	}

	public String fetchLogFilePath() {
		return traceConfig.getAppenderLogFileDir();
	}

	public Properties fetchKafkaConfig() {
		return traceConfig.getKafkaProperties();
	}
	
	public boolean fetchTraceEnabledFlag() {
		return traceConfig.isTraceEnabled();
	}
	
	public float fetchSampleRatio() {
		return traceConfig.getRatio();
	}

	public void flushSampleRatio(float sampleRatio) {
		traceConfig.setRatio(sampleRatio);
	}

	public void flushTraceEnabledFlag(boolean traceEnabledFlag) {
		traceConfig.setTraceEnabled(traceEnabledFlag);
	}
}
