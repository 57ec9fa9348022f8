/*
 * Publishes messages into a Disruptor ring buffer and handles them on a single event-handler
 * thread. initialize builds file, Kafka and msgFrame producers, then the ring and its executor,
 * and starts it. send claims a slot without waiting and drops the message when the ring is full.
 * The handler reads the appender on every event: file writes each message, trace messages collect
 * in a list sent at batchSize, and metrics go out singly.
 */
package com.ai.aif.log4x.message.transport.impl;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.message.disruptor.LoggingWaitStrategy;
import com.ai.aif.log4x.message.disruptor.MessageEvent;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.producer.IProducer;
import com.ai.aif.log4x.message.producer.impl.FileProducer;
import com.ai.aif.log4x.message.producer.impl.KafkaProducer;
import com.ai.aif.log4x.message.producer.impl.MsgFrameProducer;
import com.ai.aif.log4x.message.transport.MessageSender;
import com.ai.aif.log4x.util.StringUtils;
import com.lmax.disruptor.EventHandler;
import com.lmax.disruptor.InsufficientCapacityException;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DisruptorMessageSenderImpl implements MessageSender {

    /**
     * Ring size, which Disruptor requires to be a power of two.
     */
    private int BUFFER_SIZE = 4096;

    /**
     * Static like isInit, so every instance sends to and shuts down the ring that the first one
     * built.
     */
    protected static Disruptor<MessageEvent> disruptor;

    /**
     * Runs the handler thread and is shut down after the disruptor.
     */
    private static ExecutorService executor;

    private IProducer fileProducer;

    private IProducer traceProducer;

    private IProducer metricProducer;

    private IProducer msgTraceProducer;

    private IProducer msgMetricProducer;

    /**
     * With 1, the list fills on every trace, so each trace is sent as a one-element batch.
     */
    private int batchSize = 1;

    /**
     * Touched only by the handler thread, since a single handler consumes the ring.
     */
    private List<Message> list;

    private static volatile boolean isInit = false;

    public DisruptorMessageSenderImpl() {
        this.initialize();
    }

    class MessageEventHandler implements EventHandler<MessageEvent> {

        @Override
        public void onEvent(MessageEvent event, long sequence,
                boolean endOfBatch) throws Exception {
            // Read per event rather than cached; every producer set was built, so any value finds
            // a producer.
            String appender = ConfigManager.getInstance().getTraceConfig()
                    .getAppender();
            if (StringUtils.equals("file", appender)) {
                event.getMessage().setMsgTime(System.currentTimeMillis());
                fileProducer.produce(event.getMessage());
            }
            else if (StringUtils.equals("kafka",
                    appender)) {
                // Types other than Trace and Metric are not handled in either branch.
                if (event.getMessage().matchType("Trace")) {
                    list.add(event.getMessage());
                    // Only full lists are sent, and with batchSize 1 no partial list remains.
                    if (list.size() == batchSize) {
                        try {
                            traceProducer.produce(list);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            list.clear();
                        }
                    }
                }
                else if (event.getMessage().matchType("Metric")) {
                    // A failed send is printed, so it does not halt the ring's handler.
                    try {
                        metricProducer.produce(event.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else {// msgframe
                // Any appender other than file or kafka uses the msgFrame producers.
                if (event.getMessage().matchType("Trace")) {
                    list.add(event.getMessage());
                    if (list.size() == batchSize) {
                        try {
                            msgTraceProducer.produce(list);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            list.clear();
                        }
                    }
                }
                else if (event.getMessage().matchType("Metric")) {
                    // MsgFrameProducer prints client failures itself.
                    msgMetricProducer.produce(event.getMessage());
                }
            }

        }
    }

    @Override
    public void initialize() {

        if (!isInit) {
            // Every producer is built whatever the appender, so the KafkaProducer constructors run
            // with the configured Kafka properties even in file or msgFrame mode.
            fileProducer = new FileProducer();
            traceProducer = new KafkaProducer(ConfigManager.getInstance()
                    .getTraceConfig().getTraceTopic());
            metricProducer = new KafkaProducer(ConfigManager.getInstance()
                    .getTraceConfig().getMetricTopic());
            msgTraceProducer = new MsgFrameProducer(ConfigManager.getInstance()
                    .getTraceConfig().getTraceTopic());
            msgMetricProducer = new MsgFrameProducer(
                    ConfigManager.getInstance().getTraceConfig()
                            .getMetricTopic());

            list = new ArrayList<Message>(batchSize);
            executor = Executors.newCachedThreadPool();
            // MULTI because send may be called from many threads at once.
            disruptor = new Disruptor<MessageEvent>(
                    MessageEvent.EVENT_FACTORY, BUFFER_SIZE, executor,
                    ProducerType.MULTI, new LoggingWaitStrategy(5));
            // Handlers must be attached before start.
            disruptor.handleEventsWith(new MessageEventHandler());
            disruptor.start();
            isInit = true;
        }

    }

    @Override
    public void send(Message message) {
        RingBuffer<MessageEvent> ringBuffer = disruptor.getRingBuffer();
        // Fast path that drops the message early; tryNext below still guards against the ring
        // filling between this check and the claim.
        if (ringBuffer.remainingCapacity() <= 0) {
            System.out.println("current ringbuffer avaliable capacity is full");
            return;
        }
        try {
            // tryNext claims a slot without blocking and throws InsufficientCapacityException when
            // none is free.
            long seq = ringBuffer.tryNext();
            MessageEvent messageEvent = ringBuffer.get(seq);
            messageEvent.setMessage(message);
            // Publishing makes the filled slot visible to the handler; the event object is reused
            // and only its message is replaced.
            ringBuffer.publish(seq);
        } catch (InsufficientCapacityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void shutdown() {
        // Disruptor.shutdown waits until published events are handled, and then the executor is
        // stopped.
        disruptor.shutdown();
        executor.shutdown();
    }

}
