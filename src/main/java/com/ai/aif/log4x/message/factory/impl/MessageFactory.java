/*
 * Singleton factory that hands out new Trace, NullTrace, Metric and Log messages on each create
 * call and keeps no reference to what it returns.
 */
package com.ai.aif.log4x.message.factory.impl;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.message.factory.IMessageFactory;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.Metric;
import com.ai.aif.log4x.message.format.NullTrace;
import com.ai.aif.log4x.message.format.Trace;

public class MessageFactory implements IMessageFactory {

    private static final MessageFactory _instance = new MessageFactory();

    /**
     * Calls ConfigManager.getInstance() when the static instance is built, so configuration is
     * reached before the first message exists; the Trace constructor reads its probe type from
     * that same ConfigManager.
     */
    private MessageFactory() {
    	ConfigManager.getInstance();
    }

    public static MessageFactory getInstance() {
        return _instance;
    }

    public Trace createTrace() {
        return new Trace();
    }
    
    public Trace createNullTrace() {
        return new NullTrace();
    }
    
    /**
     * 创建性能监控信息
     */
    public Metric createMetric() {
    	return new Metric();
    }
    
    /**
     * 创建日志信息
     */
    public Log createLog() {
    	return new Log();
    }
}
