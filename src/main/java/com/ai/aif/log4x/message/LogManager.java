/*
 * Sends log records to the message service while log output is enabled, and hands out new Log
 * objects from the message factory.
 */
package com.ai.aif.log4x.message;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.config.TraceConfig;
import com.ai.aif.log4x.message.factory.impl.MessageFactory;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.transport.MessageService;
import com.ai.aif.log4x.message.transport.impl.MessageServiceImpl;

/**
 * 日志相关管理类
 */
public class LogManager {
	private static volatile MessageService messageService = new MessageServiceImpl();
	private static TraceConfig traceConfig = ConfigManager.getInstance().getTraceConfig();

	public static void writeLog(Log log){
		try {
			// Gated only by the log switch, not by the trace switch or the sample ratio; any
			// exception from the write is printed and swallowed.
			if(traceConfig.isLogEnabled()){
				// 采样率只对trace日志生效
				messageService.writeLogMessage(log);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Log getLog(){
		return MessageFactory.getInstance().createLog();
	}	
}
