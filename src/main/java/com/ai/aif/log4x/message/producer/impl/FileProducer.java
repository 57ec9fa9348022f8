/*
 * Stamps a message with the current time and appends its text to trace.log or metric.log by its
 * type; other types are dropped, and write failures are printed, not thrown.
 */
package com.ai.aif.log4x.message.producer.impl;

import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.producer.IProducer;
import com.ai.aif.log4x.util.TraceUtils;

import java.util.List;

public class FileProducer implements IProducer {

    @Override
    public void produce(Message message) {
        message.setMsgTime(System.currentTimeMillis());
        try {
            if (message.matchType("Trace")) {
                TraceUtils.msgToFile("trace.log", message.toString());
            }
            else if (message.matchType("Metric")) {
                TraceUtils.msgToFile("metric.log", message.toString());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing, so lists passed here are never written.
     */
    @Override
    public void produce(List<Message> messages) {
    }

}
