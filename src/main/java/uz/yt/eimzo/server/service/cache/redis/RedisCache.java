/*
 * Stores string values in Redis with a per-key expiry, behind the Cache interface. The constructor
 * builds a Jedis connection pool from config. Every operation borrows a connection through
 * getResource, which pings it and retries when the stream has dropped. The try-with-resources
 * block closes the connection, which hands it back to the pool. Expiry and deletion are left to
 * Redis, so reads need no local expiry check.
 */
package uz.yt.eimzo.server.service.cache.redis;

import com.google.inject.Inject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.Transaction;
import redis.clients.jedis.exceptions.JedisConnectionException;

import uz.yt.eimzo.server.conf.Config;
import uz.yt.eimzo.server.service.cache.Cache;

public class RedisCache implements Cache {

    private static final Logger LOG = Logger.getLogger(RedisCache.class.getName());

    private final JedisPool pool;
    private final int keyTTL;

    @Inject
    public RedisCache(Config config) {
        // Pool limits come from config, with defaults of 1 minimum idle, 10 maximum idle and 100
        // total connections.
        GenericObjectPoolConfig poolConfig = new GenericObjectPoolConfig();
        poolConfig.setMinIdle(config.getInteger("cache.redis.pool.min.idle", 1));
        poolConfig.setMaxIdle(config.getInteger("cache.redis.pool.max.idle", 10));
        poolConfig.setMaxTotal(config.getInteger("cache.redis.pool.max.total", 100));

        this.pool = new JedisPool(
                poolConfig,
                config.getString("cache.redis.host", "127.0.0.1"),
                config.getInteger("cache.redis.port", 6379),
                config.getInteger("cache.redis.connect.timeout.ms", 2000),
                config.getInteger("cache.redis.so.timeout.ms", 2000),
                config.getString("cache.redis.password", null),
                config.getInteger("cache.redis.db", 0),
                "e-imzo-server");

        this.keyTTL = config.getInteger("cache.redis.key.ttl.seconds", 120);

        LOG.info("Using RedisCache");
    }


    /**
     * Returns a connection that has answered a ping, or throws; the caller must close it.
     */
    private Jedis getResource() throws Exception {
        Jedis jedis = null;

        // borrow a resource and ping it to check the connection is alive
        int tries = 3; // 3 attempts
        while (tries > 0) {
            try {
                jedis = pool.getResource();
                jedis.ping();
                break;
            } catch (Throwable t) {
                // a broken connection goes back to the pool, which drops it
                if (jedis != null) {
                    jedis.close();
                    jedis = null;
                }
                // Only an "Unexpected end of stream" failure uses up a try, and any other error is
                // thrown at once; after three such failures tries goes 3, 2, 1, 0 and the loop
                // ends with jedis still null.
                if (t.getMessage() != null && t.getMessage().contains("Unexpected end of stream")) {
                    LOG.log(Level.WARNING, "TRY: {0} - {1}", new Object[]{tries, t.getMessage()});
                    tries--;
                } else {
                    throw t;
                }
            }
        }

        if (jedis == null) {
            throw new JedisConnectionException("no live Redis connection after 3 attempts");
        }
        return jedis;
    }


    @Override
    public Integer put(String key, String value) throws Exception {
        try (Jedis jedis = getResource()) {
            // MULTI queues SET and EXPIRE so that both run together at exec, and no other command
            // runs between storing the key and giving it its expiry.
            Transaction t = jedis.multi();
            t.set(key, value);
            t.expire(key, keyTTL);
            t.exec();
            LOG.log(Level.FINE, "Put [{0}]=>[{1}]", new Object[]{key, value});
        }

        // Returns the configured lifetime, as LocalCache.put does.
        return keyTTL;
    }


    @Override
    public String get(String key) throws Exception {
        String value = null;

        try (Jedis jedis = getResource()) {
            // Redis deletes expired keys itself, so a missing key and an expired key both give
            // null.
            value = jedis.get(key);
            LOG.log(Level.FINE, "Get [{0}]=>[{1}]", new Object[]{key, value});
        }

        return value;
    }


    @Override
    public Integer getTTL(String key) throws Exception {
        Integer ttl = null;

        try (Jedis jedis = getResource()) {
            long ttlv = jedis.ttl(key);
            if (ttlv > Integer.MAX_VALUE-1)
                ttl = Integer.MAX_VALUE-1;
            if (ttlv < -Integer.MAX_VALUE)
                ttl = -Integer.MAX_VALUE;
            // Redis TTL replies -2 for a missing key and -1 for a key without expiry; both cases
            // are reported as not found by returning null.
            if (ttlv < 0) {
                ttl = null;
                LOG.log(Level.FINE, "GetTTL [{0}]: {1}", new Object[]{key, "not found"});
            } else {
                ttl = (int) ttlv;
                LOG.log(Level.FINE, "GetTTL [{0}]=>[{1}]", new Object[]{key, ttl});
            }
        }

        return ttl;
    }


    @Override
    public void remove(String key) throws Exception {
        try (Jedis jedis = getResource()) {
            // DEL on a missing key does nothing, but the log line is still written.
            jedis.del(key);
            LOG.log(Level.FINE, "Removed key: {0}", key);
        }
    }
}
