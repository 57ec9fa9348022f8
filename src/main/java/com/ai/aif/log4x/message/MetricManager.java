/*
 * Fills a Metric with heap sizes from Runtime and, when available, young and full GC invocation
 * counts read through jvmstat monitors of this same JVM, then writes it as a trace message. The
 * monitors are looked up once in the static block and shared by all calls through the single
 * instance.
 */
package com.ai.aif.log4x.message;

import com.ai.aif.log4x.message.format.Metric;
import com.ai.aif.log4x.message.transport.MessageService;
import com.ai.aif.log4x.message.transport.impl.MessageServiceImpl;

import java.lang.management.ManagementFactory;

import sun.jvmstat.monitor.Monitor;
import sun.jvmstat.monitor.MonitoredHost;
import sun.jvmstat.monitor.MonitoredVm;
import sun.jvmstat.monitor.VmIdentifier;

/**
 * 实时监控统计管理类
 */
public class MetricManager {
	public static final MetricManager manager = new MetricManager();
	private static Monitor youngMonitor;
	private static Monitor fullMonitor;
	/**
	 * The pid is the part of the runtime name before "@", so "1234@host" gives "1234". Any failure
	 * here is ignored and leaves both monitors null, and metrics then go out without GC counts.
	 */
	static
	{
		try{
			    String name = ManagementFactory.getRuntimeMXBean().getName();
				String pid = name .substring(0, name.indexOf("@"));
				VmIdentifier vmId = new VmIdentifier(pid);
				MonitoredHost monitoredHost = MonitoredHost.getMonitoredHost(vmId);
				MonitoredVm monitoredVm = monitoredHost.getMonitoredVm(vmId, 0);
			
				// Collector 0 is read as the young collector and collector 1 as the full
				// collector; getGcInfo skips either one while it is null.
				youngMonitor = monitoredVm.findByName("sun.gc.collector.0.invocations");
				fullMonitor = monitoredVm.findByName("sun.gc.collector.1.invocations");
		}catch(Exception e){
			
		}
	}
	
	private MetricManager(){}
	
	
	public static MetricManager getInstance(){
		return manager;
	}
	
	private void getMemInfo(Metric metric)
	{
		// Values are in bytes; free memory is measured within the current total, while max is the
		// heap limit.
		metric.setFreeMemSize(Runtime.getRuntime().freeMemory());
		metric.setTotalMemSize(Runtime.getRuntime().totalMemory());
		metric.setMaxMemSize(Runtime.getRuntime().maxMemory());
	}
	private void getGcInfo(Metric metric)
	{
		// Counts are stored as strings; a missing monitor or value leaves that field of the metric
		// as it was.
		if(youngMonitor != null && youngMonitor.getValue()!= null)
			metric.setYungGc(String.valueOf(youngMonitor.getValue()));
		if(fullMonitor != null && fullMonitor.getValue()!= null)
			metric.setFullGc(String.valueOf(fullMonitor.getValue()));
	}
	
	
	public void logMetric(Metric metric)
	{
		manager.getMemInfo(metric);
		manager.getGcInfo(metric);
		// A new MessageServiceImpl is made on each call, and the metric is written without
		// checking the trace switch or the sample ratio.
		MessageService traceMessageSV = new MessageServiceImpl();
		traceMessageSV.writeTraceMessage(metric);
	}
}
