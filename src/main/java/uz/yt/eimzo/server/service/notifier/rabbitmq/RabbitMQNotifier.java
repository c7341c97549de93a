/*
 * Publishes each event JSON as UTF-8 bytes through the default exchange, routed by the queue name,
 * on one channel shared by all callers. channel() lazily opens the connection and the channel,
 * reusing each while it is open. Whenever it creates a channel, it declares the queue durable,
 * non-exclusive and not auto-deleted. The reachability check declares the queue passively, so it
 * fails if the queue is absent or the broker is out of reach.
 */
package uz.yt.eimzo.server.service.notifier.rabbitmq;

import com.google.inject.Inject;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.MessageProperties;

import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

import uz.yt.eimzo.server.conf.Config;
import uz.yt.eimzo.server.service.notifier.impl.EventNotifier;

/**
 * Publishes each event as a persistent message on a durable RabbitMQ queue. The connection is
 * opened on first use and again after it is lost.
 */
public class RabbitMQNotifier extends EventNotifier {

    private final static Logger LOG = Logger.getLogger(RabbitMQNotifier.class.getName());

    private final ConnectionFactory connectionFactory = new ConnectionFactory();
    private final String queue;
    private Connection connection;
    private Channel channel;

    @Inject
    public RabbitMQNotifier(Config config) {
        connectionFactory.setHost(config.getString("notifier.rabbitmq.host", "127.0.0.1"));
        connectionFactory.setPort(config.getInteger("notifier.rabbitmq.port", 5672));
        connectionFactory.setUsername(config.getString("notifier.rabbitmq.username", "guest"));
        connectionFactory.setPassword(config.getString("notifier.rabbitmq.password", "guest"));
        connectionFactory.setVirtualHost(config.getString("notifier.rabbitmq.vhost", "/"));
        // Config gives seconds while the factory wants milliseconds, so 30 becomes 30000.
        connectionFactory.setConnectionTimeout(config.getInteger("notifier.connect.timeout.sec", 30) * 1000);
        queue = config.getString("notifier.rabbitmq.queue", "notifier");

        LOG.info("Using RabbitMQNotifier");
    }

    private synchronized Channel channel() throws Exception {
        if (channel == null || !channel.isOpen()) {
            if (connection == null || !connection.isOpen()) {
                // Only a lost connection is replaced; a closed channel on a live connection just
                // gets a new channel from it.
                connection = connectionFactory.newConnection("notifier");
            }
            channel = connection.createChannel();
            channel.queueDeclare(queue, true, false, false, null);
        }
        return channel;
    }

    @Override
    protected synchronized void publish(String json) throws Exception {
        channel().basicPublish("", queue, MessageProperties.PERSISTENT_TEXT_PLAIN, json.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected synchronized void checkReachable() throws Exception {
        channel().queueDeclarePassive(queue);
    }
}
