/*
 * Parses one Properties set into typed settings and falls back to TraceConstants defaults for keys
 * that are missing. It also copies the Kafka client settings into a Properties set of their own.
 * Only traceEnabled and ratio have setters. Both are volatile, so a change made on one thread at
 * run time is seen by threads that read them later. All other settings stay as parsed.
 */
package com.ai.aif.log4x.config;

import com.ai.aif.log4x.util.TraceConstants;

import java.util.Properties;

/**
 * 调用链配置，每个属性名即配置文件中的键；以"kafka."开头的键去掉前缀后交给Kafka
 */
public class TraceConfig {
	private volatile boolean traceEnabled;
	private boolean logEnabled;
	private boolean debugEnabled;
	private String appender;
	private String appenderLogFileDir;
	private int maxFileSize;
	private String appServerIPConfig;
	private int queueSize;
	private int batchSize;
	private String msgFilter;
	private String probeType;
	private volatile float ratio;
	private boolean metricFlag;
	private boolean msgFormatCompatible;
	private String traceTopic;
	private String metricTopic;
	private String logTopic;
	private Properties kafkaProperties = new Properties();

	/**
	 * Package-private, so only classes in the config package, such as ConfigManager, can build
	 * one. maxFileSize, queueSize, batchSize and ratio go through Integer.parseInt or
	 * Float.parseFloat, so a non-numeric value throws NumberFormatException out of the
	 * constructor. Boolean keys use Boolean.parseBoolean, which turns any text other than "true"
	 * (in any case) into false.
	 */
	TraceConfig(Properties props) {
		traceEnabled = Boolean.parseBoolean(props.getProperty("traceEnabled", String.valueOf(TraceConstants.TRACE_ENABLED)));
		logEnabled = Boolean.parseBoolean(props.getProperty("logEnabled", String.valueOf(TraceConstants.LOG_ENABLED)));
		debugEnabled = Boolean.parseBoolean(props.getProperty("debugEnabled", String.valueOf(TraceConstants.DEBUG_ENABLED)));
		// appender, msgFilter and probeType have no default and stay null when their key is
		// absent.
		appender = props.getProperty("appender");
		appenderLogFileDir = props.getProperty("appenderLogFileDir", TraceConstants.APPENDER_LOG_FILE_DIR);
		maxFileSize = Integer.parseInt(props.getProperty("maxFileSize", String.valueOf(TraceConstants.MAX_FILE_SIZE)));
		appServerIPConfig = props.getProperty("appServerIPConfig", TraceConstants.APP_SERVER_IP_CONFIG);
		queueSize = Integer.parseInt(props.getProperty("queueSize", String.valueOf(TraceConstants.QUEUE_SIZE)));
		batchSize = Integer.parseInt(props.getProperty("batchSize", String.valueOf(TraceConstants.BATCH_SIZE)));
		msgFilter = props.getProperty("msgFilter");
		probeType = props.getProperty("probeType");
		ratio = Float.parseFloat(props.getProperty("ratio", String.valueOf(TraceConstants.Sample.RATIO)));
		metricFlag = Boolean.parseBoolean(props.getProperty("metricFlag", String.valueOf(TraceConstants.METRIC_FLAG)));
		msgFormatCompatible = Boolean.parseBoolean(props.getProperty("msgFormatCompatible", String.valueOf(TraceConstants.MSG_FORMAT_COMPATIBLE)));
		traceTopic = props.getProperty("traceTopic", TraceConstants.KAFKA_TRACE_TOPIC);
		metricTopic = props.getProperty("metricTopic", TraceConstants.KAFKA_METRIC_TOPIC);
		logTopic = props.getProperty("logTopic", TraceConstants.KAFKA_LOG_TOPIC);
		// Copies each key that begins with "kafka." under the name left after the prefix, so
		// kafka.metadata.broker.list is stored as metadata.broker.list.
		for (String key : props.stringPropertyNames()) {
			if (key.startsWith("kafka.")) {
				kafkaProperties.setProperty(key.substring("kafka.".length()), props.getProperty(key));
			}
		}
	}

	public boolean isTraceEnabled() {
		return traceEnabled;
	}

	public void setTraceEnabled(boolean traceEnabled) {
		this.traceEnabled = traceEnabled;
	}

	public boolean isLogEnabled() {
		return logEnabled;
	}

	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	public String getAppender() {
		return appender;
	}

	public String getAppenderLogFileDir() {
		return appenderLogFileDir;
	}

	public int getMaxFileSize() {
		return maxFileSize;
	}

	public String getAppServerIPConfig() {
		return appServerIPConfig;
	}

	public int getQueueSize() {
		return queueSize;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public String getMsgFilter() {
		return msgFilter;
	}

	public String getProbeType() {
		return probeType;
	}

	public float getRatio() {
		return ratio;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	public boolean getMetricFlag() {
		return metricFlag;
	}

	public boolean isMsgFormatCompatible() {
		return msgFormatCompatible;
	}

	public String getTraceTopic() {
		return traceTopic;
	}

	public String getMetricTopic() {
		return metricTopic;
	}

	public String getLogTopic() {
		return logTopic;
	}

	/**
	 * Hands out the live Properties object, so changes a caller makes are seen by every later
	 * caller.
	 */
	public Properties getKafkaProperties() {
		return kafkaProperties;
	}
}
