package com.ai.aif.log4x.message.producer.impl;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.producer.IProducer;

import java.util.List;
import java.util.Properties;

import kafka.javaapi.producer.Producer;
import kafka.producer.KeyedMessage;
import kafka.producer.ProducerConfig;

public class KafkaProducer implements IProducer {

    private final Producer<String, String> producer;
    public String topic;

    /**
     * Kafka settings come from the trace config. The topic is fixed per instance unless setTopic
     * replaces it.
     */
    public KafkaProducer(String topic) {
        Properties props = ConfigManager.getInstance().getTraceConfig()
                .getKafkaProperties();
        producer = new Producer<String, String>(new ProducerConfig(props));
        this.topic = topic;
    }

    @Override
    public void produce(Message message) {
        message.setMsgTime(System.currentTimeMillis());
        String data = message.toString();
        // In compatible mode a single message is wrapped in brackets, so it has the same shape as
        // the list sent by the batch method.
        if(ConfigManager.getInstance().getTraceConfig().isMsgFormatCompatible()) {
            data = "[".concat(data).concat("]");
        }
        /**
         * producer.send() this api needs to pass KeyedMessage object parameter,
         * there are two parameters in constructor method of KeyedMessage class.
         * the first parameter is the topic, the second parameter is the
         * message which we want to send.
         */
        producer.send(new KeyedMessage<String, String>(topic, data));
    }

    public void produce(List<Message> messages) {
        // Builds "[m1,m2,...]". Each message gets a trailing comma, and the last comma is cut
        // before the closing bracket. Example: messages a and b give "[a,b]". The whole batch
        // shares one timestamp.
        String data = "[";
        long msgTime = System.currentTimeMillis();
        for (Message message : messages) {
            message.setMsgTime(msgTime);
            data = data.concat(message.toString().concat(","));
        }
        data = (messages.isEmpty() ? data : data.substring(0, data.length() - 1)).concat("]");
        producer.send(new KeyedMessage<String, String>(topic, data));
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
