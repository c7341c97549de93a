package uz.yt.eimzo.server.notifier;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.BeforeClass;
import org.junit.Test;

import uz.yt.eimzo.server.TestServer;

/**
 * Against the broker kafka/kafka.sh starts on 127.0.0.1:9092.
 */
public class KafkaNotifierTest {

    static File keys;
    /**
     * A random UUID gives a fresh topic, and a fresh consumer group named after it, on every run,
     * so only this run's events are read.
     */
    static final String topic = "notifier-test-" + UUID.randomUUID();

    @BeforeClass
    public static void start() throws Exception {
        keys = TestServer.startPki();
        Properties config = TestServer.directConfig(keys);
        config.setProperty("notifier.connect.type", "kafka");
        config.setProperty("notifier.kafka.topic", topic);
        TestServer.start(config);
    }

    @Test
    public void publishesTheAuthEventOnTheTopic() throws Exception {
        NotifierTests.pingAnswersServerTime();
        String serial = NotifierTests.signIn(keys);

        Properties properties = new Properties();
        properties.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, "127.0.0.1:9092");
        properties.put(ConsumerConfig.GROUP_ID_CONFIG, topic);
        // earliest makes the new group read from the start of the topic, so an event published
        // before subscribe is not missed.
        properties.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        List<String> events = new ArrayList<>();
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(properties, new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(List.of(topic));
            long until = System.currentTimeMillis() + 30000;
            // Polls one second at a time until the first batch arrives or 30 seconds pass. Only
            // that batch is counted, so exactly one event is expected.
            while (events.isEmpty() && System.currentTimeMillis() < until) {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofSeconds(1))) {
                    events.add(record.value());
                }
            }
        }
        assertEquals(1, events.size());
        NotifierTests.assertAuthEvent(events.get(0), serial);
    }
}
