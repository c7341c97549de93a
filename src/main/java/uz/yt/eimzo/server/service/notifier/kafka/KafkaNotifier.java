/*
 * Builds one Kafka producer with string keys and values from the config. For each event it sends a
 * keyless record to the configured topic and blocks until the broker acknowledges or the timeout
 * in seconds elapses. The reachability check asks the producer for the topic's partitions.
 */
package uz.yt.eimzo.server.service.notifier.kafka;

import com.google.inject.Inject;

import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;

import uz.yt.eimzo.server.conf.Config;
import uz.yt.eimzo.server.service.notifier.impl.EventNotifier;

/**
 * Publishes each event as one record on a Kafka topic and waits for the broker's acknowledgement.
 */
public class KafkaNotifier extends EventNotifier {

    private final static Logger LOG = Logger.getLogger(KafkaNotifier.class.getName());

    private final KafkaProducer<String, String> producer;
    private final String topic;
    private final int timeout;

    @Inject
    public KafkaNotifier(Config config) {
        timeout = config.getInteger("notifier.connect.timeout.sec", 30);
        topic = config.getString("notifier.kafka.topic", "notifier");

        Properties properties = new Properties();
        properties.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, config.getString("notifier.kafka.bootstrap.servers", "127.0.0.1:9092"));
        // The same timeout in milliseconds (30 s gives 30000) bounds how long send and
        // partitionsFor may block waiting for metadata.
        properties.put(ProducerConfig.MAX_BLOCK_MS_CONFIG, String.valueOf(timeout * 1000L));
        // Every in-sync replica must acknowledge before the send's future completes.
        properties.put(ProducerConfig.ACKS_CONFIG, "all");
        producer = new KafkaProducer<>(properties, new StringSerializer(), new StringSerializer());

        LOG.info("Using KafkaNotifier");
    }

    @Override
    protected void publish(String json) throws Exception {
        producer.send(new ProducerRecord<>(topic, json)).get(timeout, TimeUnit.SECONDS);
    }

    @Override
    protected void checkReachable() {
        producer.partitionsFor(topic);
    }
}
