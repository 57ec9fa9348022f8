/*
 * Buffers messages in a bounded queue and hands them to producers on one daemon worker thread. The
 * constructor runs initialize, which picks producers for the configured appender (kafka, msgFrame
 * or file), creates the batch lists and starts the worker. send filters a message and offers it to
 * the queue, only reporting drops when it is full. The worker takes messages one at a time. File
 * mode writes each message at once, trace and log messages collect in lists sent at batch size or
 * when the queue drains, and metrics go out singly.
 */
package com.ai.aif.log4x.message.transport.impl;

import com.ai.aif.log4x.config.ConfigManager;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.producer.IProducer;
import com.ai.aif.log4x.message.producer.impl.FileProducer;
import com.ai.aif.log4x.message.producer.impl.KafkaProducer;
import com.ai.aif.log4x.message.producer.impl.MsgFrameProducer;
import com.ai.aif.log4x.message.transport.MessageQueue;
import com.ai.aif.log4x.message.transport.MessageSender;
import com.ai.aif.log4x.util.StringUtils;
import com.ai.aif.log4x.util.TraceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class DefaultMessageSenderImpl.
 * 消息先放入队列，由后台线程按batchSize批量发送；队列为空时sleep 10ms
 */
public class DefaultMessageSenderImpl implements MessageSender {
    
    /**
     * Capacity is read from config once, when the instance is created, and send refuses messages
     * beyond it.
     */
    private MessageQueue messageQueue = new DefaultMessageQueue(ConfigManager
            .getInstance().getTraceConfig().getQueueSize());

    /**
     * Read once at construction; initialize and the worker both branch on this value.
     */
    private String appender = ConfigManager.getInstance().getTraceConfig()
            .getAppender();

    /**
     * Only the worker thread adds to or clears the two lists, so they need no locking.
     */
    private List<Message> traceList;
    
    private List<Message> logList;

    private IProducer fileProducer;

    private IProducer traceProducer;

    private IProducer metricProducer;
    
    private IProducer logProducer;

    private IProducer msgTraceProducer;

    private IProducer msgMetricProducer;
    
    private IProducer msgLogProducer;

    /**
     * Static, so only the first instance's initialize builds producers and starts a worker; later
     * instances keep null producers and start none.
     */
    private static volatile boolean isInit = false;

    /**
     * Counts refused offers, to throttle the queue-full notice.
     */
    private AtomicInteger m_count = new AtomicInteger();

    public DefaultMessageSenderImpl() {
        // Construction alone starts the worker; MessageService builds one instance lazily.
        this.initialize();
    }

    public void initialize() {
        if (!isInit) {
            // The trace producer and list are built whatever traceEnabled says now, since
            // TraceMonitor can switch tracing on at run time. Log messages must only arrive when
            // logging is enabled, because the worker adds to logList without a null check.
            if (StringUtils.equals("kafka", appender)) {
                this.traceProducer = new KafkaProducer(ConfigManager
                        .getInstance().getTraceConfig().getTraceTopic());
            }
            else if (StringUtils.equals("msgFrame",
                    appender)) {
                this.msgTraceProducer = new MsgFrameProducer(ConfigManager
                        .getInstance().getTraceConfig().getTraceTopic());
            }
            // This sets only the initial capacity; the list can grow, but the worker sends it once
            // it reaches batch size.
            traceList = new ArrayList<Message>(ConfigManager.getInstance().getTraceConfig().getBatchSize());

            // Metric producers exist only when the metric flag is set; otherwise the worker's null
            // checks discard metric messages.
            if (ConfigManager.getInstance().getTraceConfig().getMetricFlag()) {
                if (StringUtils.equals("kafka", appender)) {
                    this.metricProducer = new KafkaProducer(ConfigManager
                            .getInstance().getTraceConfig().getMetricTopic());
                }
                else if (StringUtils.equals("msgFrame",
                        appender)) {
                    this.msgMetricProducer = new MsgFrameProducer(
                            ConfigManager.getInstance().getTraceConfig()
                                    .getMetricTopic());
                }
            }
            
            if (ConfigManager.getInstance().getTraceConfig().isLogEnabled())
            {
                if (StringUtils.equals("kafka", appender)) {
                    this.logProducer = new KafkaProducer(ConfigManager
                            .getInstance().getTraceConfig().getLogTopic());
                }
                else if (StringUtils.equals("msgFrame",
                        appender)) {
                    this.msgLogProducer = new MsgFrameProducer(
                            ConfigManager.getInstance().getTraceConfig()
                                    .getLogTopic());
                }
                logList = new ArrayList<Message>(ConfigManager.getInstance().getTraceConfig().getBatchSize());
            }
            
            // File mode writes each message directly, so traceList stays empty and the worker's
            // idle flush returns at once.
            if (StringUtils.equals("file", appender)) {
                this.fileProducer = new FileProducer();
            }

            // All fields are assigned before start, and Thread.start makes those writes visible to
            // the new thread.
            DealTraceMessageTask task = new DealTraceMessageTask();
            task.start();
            isInit = true;
        }

    }

    @Override
    public void send(Message message) {
        // TraceUtils.ignoreMessage decides, and filtered messages are not counted as drops.
        if (TraceUtils.ignoreMessage(message)){
            return;
        }
        if (!messageQueue.offer(message)) {
            // getAndIncrement yields 0, 1, 2 and so on, so printing on multiples of 100 reports
            // the 1st, 101st and 201st refused message.
            if (m_count.getAndIncrement() % 100 == 0) {
                System.out
                        .println("Trace log error .. Current queue is full..size is "
                                + messageQueue.size());
            }
        }

    }

    /**
     * Empty: the worker is a daemon and ends with the JVM, and nothing is stopped or flushed here.
     */
    @Override
    public void shutdown() {
    }

    /**
     * Sends a partial batch and clears it; a failed batch is dropped, like a full one.
     */
    private void produceBatch(List<Message> list, IProducer producer) {
        // Null covers logList when logging is disabled.
        if (list == null || list.isEmpty()) {
            return;
        }
        try {
            producer.produce(list);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Clearing in finally keeps a failed batch from being resent with the next one.
            list.clear();
        }
    }

    public class DealTraceMessageTask extends Thread {
        public DealTraceMessageTask() {
            super("Log4xDaemonThread");
            // A daemon, so the worker does not keep the JVM alive once the application ends.
            setDaemon(true);
        }

        /**
         * Loop: sleep in 10 ms steps while the queue is empty, take one message, then route it by
         * appender and type. A partial batch that a message of the other type left behind goes out
         * once the queue is empty.
         */
        public void run() {
            Message message = null;
            while (true) {
                try {
                    while (messageQueue == null || messageQueue.size() == 0) {
                        // Any appender other than kafka selects the msgFrame producers here.
                        boolean kafka = StringUtils.equals("kafka", appender);
                        produceBatch(traceList, kafka ? traceProducer : msgTraceProducer);
                        produceBatch(logList, kafka ? logProducer : msgLogProducer);
                        Thread.sleep(10);
                    }

                    // poll waits up to 5 ms and may return null, which is skipped below.
                    message = messageQueue.poll();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null from a timed-out poll or an error above sends the loop back to waiting.
                if (message == null) {
                    continue;
                }

                // File mode sends each message alone, because FileProducer's batch method does
                // nothing.
                if (StringUtils.equals("file", appender)) {
                    fileProducer.produce(message);
                }
                else if (StringUtils.equals("kafka",
                        appender)) {

                    if (message.matchType("Trace")) {
                        traceList.add(message);
                        // With batch size 3 and five traces queued, the third trace sends a batch
                        // of three; after the fifth, peek finds the queue empty and the remaining
                        // two go out.
                        if ((traceList.size() == ConfigManager.getInstance()
                                .getTraceConfig().getBatchSize())
                                || (messageQueue.peek() == null && !traceList
                                        .isEmpty())) {
                            try {
                                traceProducer.produce(traceList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                traceList.clear();
                            }
                        }
                    }
                    
                    else if (message.matchType("Log"))
                    {
                        logList.add(message);
                        // Same size-or-drained rule as traces, kept in its own list so trace and
                        // log batches go to separate topics.
                        if ((logList.size() == ConfigManager.getInstance()
                                .getTraceConfig().getBatchSize())
                                || (messageQueue.peek() == null && !logList
                                        .isEmpty())) {
                            try {
                                logProducer.produce(logList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                logList.clear();
                            }
                        }
                    }

                    else if (message.matchType("Metric")) {
                        // Metrics skip batching and go out one by one; without the metric flag
                        // they are dropped here.
                        if (metricProducer != null) {
                            try {
                                metricProducer.produce(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                else { // msgframe
                    // Same routing as kafka, with the msgFrame producers; messages of other types
                    // are ignored.
                    if (message.matchType("Trace")) {
                        traceList.add(message);
                        if ((traceList.size() == ConfigManager.getInstance()
                                .getTraceConfig().getBatchSize())
                                || (messageQueue.peek() == null && !traceList
                                        .isEmpty())) {
                            try {
                                msgTraceProducer.produce(traceList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                traceList.clear();
                            }
                        }
                    }
                    else if (message.matchType("Log"))
                    {
                        logList.add(message);
                        if ((logList.size() == ConfigManager.getInstance()
                                .getTraceConfig().getBatchSize())
                                || (messageQueue.peek() == null && !logList
                                        .isEmpty())) {
                            try {
                                msgLogProducer.produce(logList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                logList.clear();
                            }
                        }
                    }
                    else if (message.matchType("Metric")) {
                        // MsgFrameProducer catches and prints client send failures itself.
                        if (msgMetricProducer != null) {
                            msgMetricProducer.produce(message);
                        }
                    }
                }
            }
        }
    }

}
