package com.ai.aif.log4x.config;

import java.io.InputStream;
import java.util.Properties;

/**
 * 配置管理：从classpath上的属性文件（系统属性log4x.config指定，默认log4x.properties）读取一次配置
 */
public class ConfigManager {
	private static final ConfigManager instance = new ConfigManager();
	private TraceConfig traceConfig;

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
