package com.ai.aif.log4x.mbean;

import java.util.Properties;

/**
 * 
 *	@Description 动态监控接口
 */
public interface TraceMonitorMBean {
	/**
	 *	取采样数据文件最大大小 
	 * @return
	 */
	public int fetchFileSize();
	
	/**
	 * Returns the configured queue size. Like the other methods in this upper group, it has no
	 * setter in this interface.
	 */
	public int fetchQueueSize();

	/**
	 * 取采样数据输出方式
	 * @return
	 */
	public String fetchAppender();
	
	/**
	 * 取采样数据文件保存路径
	 * @return
	 */
	public String fetchLogFilePath();
	
	/*
	 * 取发消息到kafka的配置
	 */
	public Properties fetchKafkaConfig();
	
//	--------------------------    below is dynamic beans  -----------------------------------------
	/**
	 * 取采样开关值
	 * @return boolean
	 */
	public boolean fetchTraceEnabledFlag();
	
	/**
	 * 取采样比率
	 * @return float 
	 */
	public float fetchSampleRatio();
	
	/**
	 * 刷新采样开关
	 * @param traceEnabledFlag
	 * @return void
	 */
	public void flushTraceEnabledFlag(boolean traceEnabledFlag);
	
	/**
	 * 刷新采样比率
	 * @param sampleRatio 
	 * @return void
	 */
	public void flushSampleRatio(float sampleRatio);
}
