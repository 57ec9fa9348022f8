package com.ai.aif.log4x.config;

import com.ai.aif.log4x.mbean.TraceMonitor;
import com.ai.aif.log4x.message.transport.thread.DelLogFileTask;
import com.ai.aif.log4x.message.transport.thread.MetricWatchThread;

import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.util.Properties;

import javax.management.ObjectName;

/**
 * 配置管理：从classpath上的属性文件（系统属性log4x.config指定，默认log4x.properties）读取一次配置
 */
public class ConfigManager {
	private static final ConfigManager instance = new ConfigManager();
	private TraceConfig traceConfig;

	/**
	 * Runs after the instance is assigned, since TraceMonitor and the threads call getInstance().
	 * DelLogFileTask stops itself unless the appender is file. Both threads are daemons, so they do
	 * not keep the JVM alive once the application ends.
	 */
	static {
		try {
			ManagementFactory.getPlatformMBeanServer().registerMBean(new TraceMonitor(),
					new ObjectName("com.ai.aif.log4x.mbean:type=TraceMonitor"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (instance.traceConfig.getMetricFlag()) {
			MetricWatchThread watcher = new MetricWatchThread();
			watcher.setDaemon(true);
			watcher.start();
		}
		DelLogFileTask purge = new DelLogFileTask();
		purge.setDaemon(true);
		purge.start();
	}

	private ConfigManager() {
		Properties props = new Properties();
		String resource = System.getProperty("log4x.config", "log4x.properties");
		try (InputStream in = ConfigManager.class.getClassLoader().getResourceAsStream(resource)) {
			if (in != null) {
				props.load(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		traceConfig = new TraceConfig(props);
	}

	public static ConfigManager getInstance() {
		return instance;
	}

	public TraceConfig getTraceConfig() {
		return traceConfig;
	}
}
