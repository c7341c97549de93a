/*
 * Starts the server with the rabbitmq notifier on a queue named per run and signs in. It then
 * takes one message from that queue over its own client connection and checks the auth event. stop
 * deletes the queue and closes that connection. A second test builds a RabbitMQNotifier directly
 * on a free port with no listener and a two-second timeout, and expects ping to throw.
 */
package uz.yt.eimzo.server.notifier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import uz.yt.eimzo.server.TestServer;
import uz.yt.eimzo.server.conf.PropertyFileConfig;
import uz.yt.eimzo.server.service.notifier.rabbitmq.RabbitMQNotifier;

/**
 * Against the RabbitMQ broker of this machine (127.0.0.1:5672, guest).
 */
public class RabbitMQNotifierTest {

    static File keys;
    static final String queue = "notifier-test-" + UUID.randomUUID();
    static Connection connection;

    @BeforeClass
    public static void start() throws Exception {
        keys = TestServer.startPki();
        Properties config = TestServer.directConfig(keys);
        config.setProperty("notifier.connect.type", "rabbitmq");
        config.setProperty("notifier.rabbitmq.queue", queue);
        TestServer.start(config);
        // A ConnectionFactory left at its defaults connects to localhost:5672 as guest.
        connection = new ConnectionFactory().newConnection();
    }

    @AfterClass
    public static void stop() throws Exception {
        try (Channel channel = connection.createChannel()) {
            channel.queueDelete(queue);
        }
        connection.close();
    }

    @Test
    public void publishesTheAuthEventOnTheQueue() throws Exception {
        NotifierTests.pingAnswersServerTime();
        String serial = NotifierTests.signIn(keys);
        try (Channel channel = connection.createChannel()) {
            // With autoAck set to true, the message is removed as it is read. basicGet returns
            // null when the queue is empty, which assertNotNull then reports.
            GetResponse message = channel.basicGet(queue, true);
            assertNotNull(message);
            NotifierTests.assertAuthEvent(new String(message.getBody(), StandardCharsets.UTF_8), serial);
        }
    }

    @Test
    public void pingFailsWhenTheBrokerCantBeReached() throws Exception {
        Properties unreachable = new Properties();
        // A port from freePort has no listener, so the connection attempt fails within the
        // two-second timeout.
        unreachable.setProperty("notifier.rabbitmq.port", String.valueOf(TestServer.freePort()));
        unreachable.setProperty("notifier.connect.timeout.sec", "2");
        RabbitMQNotifier notifier = new RabbitMQNotifier(new PropertyFileConfig(unreachable));
        assertThrows(Exception.class, notifier::ping);
    }
}
