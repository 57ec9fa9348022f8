package com.ai.aif.log4x.message.factory;

import com.ai.aif.log4x.message.format.Metric;
import com.ai.aif.log4x.message.format.Trace;

/**
 * 消息工厂
 *
 */
public interface IMessageFactory {
    /**
     * 创建信息
     */
    public Trace createTrace();
    
    /**
     * 创建空信息
     */
    public Trace createNullTrace();
    
    /**
     * 创建性能监控信息
     */
    public Metric createMetric();
}
