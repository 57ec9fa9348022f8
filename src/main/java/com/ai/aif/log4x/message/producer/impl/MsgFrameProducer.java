/*
 * Sends messages as text to a topic, either one at a time or as a list joined into one bracketed,
 * comma-separated array. Each call creates a fresh message-frame client for its send. Client
 * failures are printed here rather than passed to the caller.
 */
package com.ai.aif.log4x.message.producer.impl;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.producer.IProducer;
import com.ai.aif.msgframe.MfProducerClient;
import com.ai.aif.msgframe.common.message.MsgFTextMessage;

import java.util.List;

public class MsgFrameProducer implements IProducer {

    public String topic;

    public MsgFrameProducer(String topic) {
        this.topic = topic;
    }

    @Override
    public void produce(Message message) {
        message.setMsgTime(System.currentTimeMillis());
        String data = message.toString();
        if(ConfigManager.getInstance().getTraceConfig().isMsgFormatCompatible()) {
            // In compatible format a single message is wrapped as a one-element array, matching
            // the shape of a batch.
            data = "[".concat(data).concat("]");
        }
        MsgFTextMessage textMessage = new MsgFTextMessage();
        textMessage.setText(data);
        try {
            MfProducerClient client = new MfProducerClient();
            client.send(topic, textMessage);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void produce(List<Message> messages) {
        String data = "[";
        // One timestamp is taken for the whole batch, so every message in it gets the same time.
        long msgTime = System.currentTimeMillis();
        for (Message message : messages) {
            message.setMsgTime(msgTime);
            data = data.concat(message.toString().concat(","));
        }
        // Drops the trailing comma before closing: messages a and b give "[a,b]", while an empty
        // list leaves "[" and becomes "[]".
        data = (messages.isEmpty() ? data : data.substring(0, data.length() - 1)).concat("]");
        MsgFTextMessage textMessage = new MsgFTextMessage();
        textMessage.setText(data);
        try {
            MfProducerClient client = new MfProducerClient();
            client.send(topic, textMessage);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Description
     * @param topic
     *            the topic to set
     */
    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * @Description
     * @return the topic
     */
    public String getTopic() {
        return topic;
    }

}
