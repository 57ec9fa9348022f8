/*
 * Holds fixed values shared across the tracing code: probe and message type codes, appender names,
 * Kafka topic names, numeric sizes and on/off flags, with nested holders for sampling markers and
 * message field keys. Every member is a static final primitive or String, so each is a
 * compile-time constant that using classes copy in when they are built; changing one means
 * rebuilding those classes too.
 */
package com.ai.aif.log4x.util;

public class TraceConstants {
	public static final boolean TRACE_ENABLED = false;
	
	public static final boolean LOG_ENABLED = false;
	
	public static final String TRACE_CONTEXT_NAME = "_trace_context";
	
	public static final String PROBE_TYPE_WEB = "WEB";
	
	public static final String PROBE_TYPE_ESB = "ESB";
	
	public static final String PROBE_TYPE_UIP = "UIP";
	
	public static final String PROBE_TYPE_MSG = "MSG";
	
	public static final String PROBE_TYPE_SRV = "SRV";
	
	public static final String PROBE_TYPE_DAO = "DAO";
	
	public static final String MSG_TYPE_MESSAGE = "Message";
	
	public static final String MSG_TYPE_TRACE = "Trace";
	
	public static final String MSG_TYPE_NULLTRACE = "NullTrace";
	
	public static final String MSG_TYPE_METRIC = "Metric";
	
	public static final String MSG_TYPE_LOG = "Log";
	
	public static final String APPENDER_KAFKA = "kafka";
	
	public static final String APPENDER_LOG_FILE_DIR = "";
	
	/**
	 * DelLogFileTask compares the configured appender with this value once when it starts and
	 * shuts itself down after one pass if they differ, so only a matching appender keeps rolled
	 * trace.log files being removed.
	 */
	public static final String APPENDER_FILE = "file";
	
	public static final String APPENDER_MSGFRAME = "msgFrame";
	
	/**
	 * TraceUtils treats its configured max file size as a count of mebibytes; read that way, 100
	 * is 100 × 1,048,576 = 104,857,600 bytes.
	 */
	public static final int MAX_FILE_SIZE = 100;
	
	public static final String APP_SERVER_IP_CONFIG = "";
	
	public static final int QUEUE_SIZE = 5000;
	
	public static final int BATCH_SIZE = 1;
	
	public static final String KAFKA_METRIC_TOPIC = "CRM-METRIC-TOPIC";
	
	public static final String KAFKA_TRACE_TOPIC = "CRM-TRACE-TOPIC";
	
	public static final String KAFKA_LOG_TOPIC = "CRM-LOG-TOPIC";
	
	public static final boolean METRIC_FLAG = false;
	
	public static final boolean MSG_FORMAT_COMPATIBLE = true;
	
	public static final boolean DEBUG_ENABLED = false;

	/**
	 * The three int markers are distinct (1, -1 and 0), so one int can hold any of them without
	 * ambiguity.
	 */
	public static class Sample {
		public static final float RATIO = 1.0F;

		public static final String DIMENSION = "";

		public static final int NEED_SAMPLE = 1;

		public static final int NO_SAMPLE = -1;

		public static final int INIT_SAMPLE = 0;

	}

	/**
	 * Keys for message fields. Several constants share a string: the three *_SAMPLE_RECIP keys are
	 * all "sampleRatio", and WEB_OPID, ESB_OPID, UIP_OPID and OP_ID are all "opId". In one map
	 * keyed by these names, they therefore address the same entry.
	 */
	public static class Field {
		public static final String TRACEID = "traceId";

		public static final String ID = "id";
		
		public static final String SAMPLE = "sample";
		
		// ====WEB===================================

		public static final String WEB_SAMPLE_RECIP = "sampleRatio";

		public static final String WEB_URL = "url";
		
		public static final String WEB_CLIENTIP = "clientIp";

		public static final String WEB_OPID = "opId";

		public static final String WEB_SN = "sn";

		public static final String WEB_MENUID = "menuId";

		public static final String WEB_SESSIONID = "sessionId";

		public static final String WEB_SERIANO = "bizSerialNo";

		// ====ESB===================================
		public static final String ESB_SAMPLE_RECIP = "sampleRatio";

		public static final String ESB_CHANNELCODE = "channelCode";

		public static final String ESB_PROTOCOLNAME = "protocolName";

		public static final String ESB_OPID = "opId";

		public static final String ESB_SN = "sn";

		// ====UIP===================================
		public static final String UIP_SAMPLE_RECIP = "sampleRatio";

		public static final String UIP_CHANNELCODE = "channelCode";

		public static final String UIP_PROTOCOLNAME = "protocolName";

		public static final String UIP_OPID = "opId";

		public static final String UIP_SN = "sn";

		// ====SRV===================================
		public static final String SRV_BIZCENTER = "bizCenter";

		// ====DAO===================================
		public static final String DAO_DSNAME = "dsName";

		public static final String DAO_SQL = "sql";

		public static final String RETURN_CODE = "retCode";
		

		public static final String RETURN_MSG = "retMsg";

		public static final String ERROR_CODE = "errorCode";

		public static final String ERROR_MSG = "errorMsg";

		public static final String SERVER_IP = "serverIp";

		public static final String OP_CODE = "opCode";

		public static final String OP_ID = "opId";

		public static final String ORG_ID = "orgId";

		public static final String SYS_OP_CODE = "sysOpCode";

		public static final String REGION_CODE = "regionCode";

	}
}
