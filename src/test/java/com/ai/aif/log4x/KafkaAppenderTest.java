/*
 * Brings up ZooKeeper and a single broker on ports the system picks. It then writes a settings
 * file that carries the broker's port onto the classpath and names it in log4x.config, all in
 * @BeforeClass because the port is known only once the broker is up. Each test sends one kind of
 * message through the library and reads it back with a fresh consumer. stopBroker stops both
 * servers and deletes the temporary folder.
 */
package com.ai.aif.log4x;

import static org.junit.Assert.*;

import com.ai.aif.log4x.message.LogManager;
import com.ai.aif.log4x.message.MetricManager;
import com.ai.aif.log4x.message.TraceManager;
import com.ai.aif.log4x.message.factory.impl.MessageFactory;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;

import kafka.metrics.KafkaMetricsReporter;
import kafka.server.KafkaConfig;
import kafka.server.KafkaServer;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.network.ListenerName;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.utils.Time;
import org.apache.kafka.common.utils.Utils;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import scala.Option;
import scala.collection.JavaConverters;

/**
 * Runs ZooKeeper and a Kafka broker on 127.0.0.1 and reads back what the Kafka appender sent.
 */
public class KafkaAppenderTest {
	private static File dir;
	private static ServerCnxnFactory zookeeper;
	private static KafkaServer broker;
	private static int port;

	@BeforeClass
	public static void startBroker() throws Exception {
		dir = Files.createTempDirectory("log4x-kafka").toFile();
		// Port 0 lets the system choose a free port, which getLocalPort reads back. 16 is the
		// connection limit per client address passed to createFactory.
		zookeeper = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 16);
		// One folder serves for both snapshots and transaction logs, with a 500 ms tick.
		zookeeper.startup(new ZooKeeperServer(new File(dir, "zk"), new File(dir, "zk"), 500));
		Properties config = new Properties();
		config.put("broker.id", "0");
		config.put("listeners", "PLAINTEXT://127.0.0.1:0");
		config.put("zookeeper.connect", "127.0.0.1:" + zookeeper.getLocalPort());
		config.put("log.dirs", new File(dir, "kafka").getPath());
		config.put("auto.create.topics.enable", "true");
		// With one broker, the offsets topic that consumer groups use can have only one replica
		// and one partition. The zero rebalance delay lets each consumer's group form without
		// waiting.
		config.put("offsets.topic.replication.factor", "1");
		config.put("offsets.topic.num.partitions", "1");
		config.put("group.initial.rebalance.delay.ms", "0");
		config.put("log.cleaner.dedupe.buffer.size", "2097152");
		broker = new KafkaServer(new KafkaConfig(config), Time.SYSTEM, Option.<String>empty(),
				JavaConverters.asScalaBuffer(Collections.<KafkaMetricsReporter>emptyList()));
		broker.startup();
		port = broker.boundPort(ListenerName.normalised("PLAINTEXT"));

		// the test's settings, with the broker's port, before the library reads them
		Properties settings = new Properties();
		settings.load(KafkaAppenderTest.class.getResourceAsStream("/kafka-test.properties"));
		// TraceConfig strips the kafka. prefix, so this reaches the producer as
		// metadata.broker.list and replaces whatever the resource file held.
		settings.setProperty("kafka.metadata.broker.list", "127.0.0.1:" + port);
		// The root of the test classes folder is on the classpath, where ConfigManager looks the
		// file up by the name set in log4x.config.
		File classes = new File(KafkaAppenderTest.class.getResource("/").toURI());
		try (OutputStream out = new FileOutputStream(new File(classes, "kafka-broker.properties"))) {
			settings.store(out, null);
		}
		System.setProperty("log4x.config", "kafka-broker.properties");
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		// awaitShutdown blocks until the broker has stopped, so ZooKeeper goes down after it and
		// the folder is deleted only once neither server uses it.
		broker.shutdown();
		broker.awaitShutdown();
		zookeeper.shutdown();
		Utils.delete(dir);
	}

	/** The first message of the topic that contains the text, read within 30 s. */
	private static JSONArray consume(String topic, String text) {
		Properties props = new Properties();
		props.put("bootstrap.servers", "127.0.0.1:" + port);
		// One group per topic with earliest reset makes each new consumer start at the beginning
		// of the topic, so it also finds messages sent before it subscribed.
		props.put("group.id", "log4x-" + topic);
		props.put("auto.offset.reset", "earliest");
		props.put("key.deserializer", StringDeserializer.class.getName());
		props.put("value.deserializer", StringDeserializer.class.getName());
		try (KafkaConsumer<String, String> consumer = new KafkaConsumer<String, String>(props)) {
			consumer.subscribe(Collections.singletonList(topic));
			// Polls in 500 ms steps until 30 s have passed. A null return makes the caller's
			// getJSONObject throw a NullPointerException, which fails that test.
			for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end;) {
				for (ConsumerRecord<String, String> record : consumer.poll(500)) {
					if (record.value().contains(text)) {
						return new JSONArray(record.value());
					}
				}
			}
		}
		return null;
	}

	@Test
	public void tracesReachTraceTopic() {
		Trace trace = TraceManager.getTrace();
		trace.setServiceName("kafka.order");
		TraceManager.startTrace(trace);
		TraceManager.finishTrace(true);
		JSONObject sent = consume("CRM-TRACE-TOPIC", "kafka.order").getJSONObject(0);
		assertEquals(trace.getId(), sent.getString("id"));
	}

	@Test
	public void logCarriesOpIdOfOpenTrace() {
		Trace trace = TraceManager.getTrace();
		trace.addData("opId", "op-7");
		TraceManager.startTrace(trace);
		// The log is taken while the trace is open and is expected to carry that trace's opId,
		// even though it is written after finishTrace.
		Log log = LogManager.getLog();
		TraceManager.finishTrace(true);
		log.addData("orderId", "42");
		log.setContent("order paid");
		LogManager.writeLog(log);
		JSONObject sent = consume("CRM-LOG-TOPIC", "order paid").getJSONObject(0);
		assertEquals("op-7", sent.getString("opId"));
		assertEquals("42", sent.getString("orderId"));
		assertEquals("order paid", sent.getString("content"));
	}

	@Test
	public void metricReachesMetricTopic() {
		MetricManager.getInstance().logMetric(MessageFactory.getInstance().createMetric());
		String sent = consume("CRM-METRIC-TOPIC", "totalMemSize").toString();
		assertTrue(sent.startsWith("[{"));
		assertTrue(new JSONArray(sent).getJSONObject(0).getLong("maxMemSize") > 0);
	}
}
