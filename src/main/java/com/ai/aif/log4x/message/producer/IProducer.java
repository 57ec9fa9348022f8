/*
 * Contract for sinks that emit a single message, or a list as one batch.
 */
package com.ai.aif.log4x.message.producer;

import com.ai.aif.log4x.message.format.Message;

import java.util.List;

public interface IProducer {
    public void produce(Message message);

    /**
     * @Description:批量输出
     */
    public void produce(List<Message> messages);
}
