/*
 * Implements the session storage as one Redis hash per document, at key keyPrefix followed
 * directly by documentId. For example, prefix "mobile" and id "abc" give key "mobileabc". The hash
 * holds fields state, challenge and pkcs7, and state moves from "new" to "challenge" to "pkcs7".
 * Expiry is set at creation and reset when a challenge is issued. Each method borrows a pooled
 * connection through getResource in try-with-resources, which returns it to the pool. Redis errors
 * are wrapped in StorageBackendException.
 */
package uz.yt.eimzo.server.mobile.service.storage.redis;

import com.google.inject.Inject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.exceptions.JedisConnectionException;

import uz.yt.eimzo.server.conf.Config;
import uz.yt.eimzo.server.mobile.exception.NotFoundException;
import uz.yt.eimzo.server.mobile.exception.StorageBackendException;
import uz.yt.eimzo.server.mobile.service.storage.StorageService;
import uz.yt.eimzo.server.mobile.util.ChallengeGenerator;
import uz.yt.eimzo.server.mobile.util.DocumentIdGenerator;

public class RedisStorageService implements StorageService {

    private static final Logger LOG = Logger.getLogger(RedisStorageService.class.getName());

    private final JedisPool jedisPool;

    private final DocumentIdGenerator documentIdGenerator;
    private final ChallengeGenerator challengeGenerator;
    private final String keyPrefix;
    private final int challengeTTL;
    private final int documentIdTTL;
    private final boolean deleteAfterFetch;

    @Inject
    public RedisStorageService(Config config, DocumentIdGenerator documentIdGenerator, ChallengeGenerator challengeGenerator) {
        this.documentIdGenerator = documentIdGenerator;
        this.challengeGenerator = challengeGenerator;
        GenericObjectPoolConfig poolConfig = new GenericObjectPoolConfig();
        poolConfig.setMinIdle(config.getInteger("mobile.storage.redis.pool.min.idle", 1));
        poolConfig.setMaxIdle(config.getInteger("mobile.storage.redis.pool.max.idle", 10));
        poolConfig.setMaxTotal(config.getInteger("mobile.storage.redis.pool.max.total", 100));

        jedisPool = new JedisPool(poolConfig,
                config.getString("mobile.storage.redis.host", "127.0.0.1"),
                config.getInteger("mobile.storage.redis.port", 6379),
                config.getInteger("mobile.storage.redis.connect.timeout.ms", 2000),
                config.getInteger("mobile.storage.redis.so.timeout.ms", 2000),
                config.getString("mobile.storage.redis.password", null),
                config.getInteger("mobile.storage.redis.db", 0),
                "e-imzo-server-mobile"
        );
        LOG.info("Using RedisStorageService");

        keyPrefix = config.getString("mobile.storage.redis.keyPrefix", "mobile");
        challengeTTL = config.getInteger("mobile.storage.redis.challengeTTL.seconds", 2 * 60);
        documentIdTTL = config.getInteger("mobile.storage.redis.documentIdTTL.ttl.seconds", 5 * 60);
        // Only the exact string "yes" enables deletion; for example, "Yes" or "true" disables it.
        deleteAfterFetch = "yes".equals(config.getString("mobile.storage.redis.deleteAfterFetch", "yes"));
    }

    // Retries when a pooled connection turns out to be stale
    private Jedis getResource() throws Exception {
        Jedis jedis = null;
        int tries = 3;
        // Only errors whose message contains "Unexpected end of stream" use up a try, up to three.
        // Any other failure is rethrown at once.
        while (tries>0) {
            try {
                jedis = jedisPool.getResource();
                jedis.ping();
                return jedis;
            } catch (Throwable t) {
                // a broken connection goes back to the pool, which drops it
                if (jedis != null) {
                    jedis.close();
                    jedis = null;
                }
                if (t.getMessage() != null && t.getMessage().contains("Unexpected end of stream")) {
                    LOG.log(Level.WARNING, "TRY: {0} - {1}", new Object[]{tries, t.getMessage()});
                    tries--;
                } else {
                    throw t;
                }
            }
        }
        // Reached only after three such stale-connection failures in a row.
        throw new JedisConnectionException("no live Redis connection after 3 attempts");
    }


    @Override
    public String generateDocumentId() throws StorageBackendException {
        try (Jedis jedis = getResource()) {
            // hsetnx returns 1 only when the state field did not exist yet, so an id already in
            // use is skipped. After 1000 collisions the method throws after the loop.
            for (int i = 0; i < 1000; i++) {
                String documentId = documentIdGenerator.generateDocumentId();
                if (1 == jedis.hsetnx(keyPrefix + documentId, "state", "new")) {
                    jedis.expire(keyPrefix + documentId, documentIdTTL);
                    return documentId;
                }
            }
        } catch (Throwable t) {
            throw new StorageBackendException("failed to store challange: " + t.getMessage(), t);
        }
        throw new StorageBackendException("failed to generate uniq documentId");
    }


    @Override
    public String generateChallenge(String documentId) throws StorageBackendException, NotFoundException {
        try (Jedis jedis = getResource()) {
            // Only the presence of the state field is checked, so any existing state, not just
            // "new", can get a new challenge.
            if (!jedis.hexists(keyPrefix + documentId, "state")) {
                LOG.log(Level.WARNING, "documentId [{0}] is not found", documentId);
                throw new NotFoundException("documentId [" + documentId + "] is not found");
            }
            String challenge = challengeGenerator.generateChallenge();
            jedis.hset(keyPrefix + documentId, "state", "challenge");
            jedis.hset(keyPrefix + documentId, "challenge", challenge);
            // Resets the expiry to challengeTTL, 120 seconds by default, which replaces the
            // documentIdTTL set at creation.
            jedis.expire(keyPrefix + documentId, challengeTTL);
            return challenge;
        } catch (NotFoundException nfe) {
            throw nfe;
        } catch (Throwable t) {
            throw new StorageBackendException("failed to store challange: " + t.getMessage(), t);
        }
    }


    @Override
    public String getChallenge(String documentId) throws StorageBackendException, NotFoundException {
        String challenge;
        try (Jedis jedis = getResource()) {
            // A missing key and a missing challenge field both return null here, and both lead to
            // NotFoundException. That exception is thrown outside the try, so it is not wrapped.
            challenge = jedis.hget(keyPrefix + documentId, "challenge");
        } catch (Throwable t) {
            throw new StorageBackendException("failed to get challange: " + t.getMessage(), t);
        }
        if (challenge == null) {
            LOG.log(Level.WARNING, "Challenge of documentId [{0}] is not found", documentId);
            throw new NotFoundException("Challenge of documentId [" + documentId + "] is not found");
        }
        return challenge;
    }

    @Override
    public void uploadPkcs7(String documentId, String pkcs7) throws StorageBackendException, NotFoundException {
        try (Jedis jedis = getResource()) {
            if (!jedis.hexists(keyPrefix + documentId, "state")) {
                LOG.log(Level.WARNING, "documentId [{0}] is not found", documentId);
                throw new NotFoundException("documentId [" + documentId + "] is not found");
            }
            // Expiry is not changed, so the key keeps the TTL left over from generateChallenge or
            // generateDocumentId.
            jedis.hset(keyPrefix + documentId, "state", "pkcs7");
            jedis.hset(keyPrefix + documentId, "pkcs7", pkcs7);

        } catch (NotFoundException nfe) {
            throw nfe;
        } catch (Throwable t) {
            throw new StorageBackendException("failed to store pkcs7: " + t.getMessage(), t);
        }
    }

    @Override
    public boolean isPkcs7Uploaded(String documentId) throws StorageBackendException, NotFoundException {
        try (Jedis jedis = getResource()) {
            if (!jedis.hexists(keyPrefix + documentId, "state")) {
                LOG.log(Level.WARNING, "documentId [{0}] is not found", documentId);
                throw new NotFoundException("documentId [" + documentId + "] is not found");
            }
            // The field's presence is the answer; its content is not checked.
            return jedis.hexists(keyPrefix + documentId, "pkcs7");
        } catch (NotFoundException nfe) {
            throw nfe;
        } catch (Throwable t) {
            throw new StorageBackendException("failed to store pkcs7: " + t.getMessage(), t);
        }
    }

    @Override
    public String fetchPkcs7(String documentId) throws StorageBackendException, NotFoundException {
        try (Jedis jedis = getResource()) {
            if (!jedis.hexists(keyPrefix + documentId, "state")) {
                LOG.log(Level.WARNING, "documentId [{0}] is not found", documentId);
                throw new NotFoundException("documentId [" + documentId + "] is not found");
            }
            String pkcs7 = jedis.hget(keyPrefix + documentId, "pkcs7");
            // Deletes the whole hash only when a PKCS#7 is present. A later fetch of the same id
            // then throws NotFoundException, while a fetch before upload returns null and keeps
            // the key.
            if (pkcs7 != null && deleteAfterFetch) {
                jedis.del(keyPrefix + documentId);
            }
            return pkcs7;
        } catch (NotFoundException nfe) {
            throw nfe;
        } catch (Throwable t) {
            throw new StorageBackendException("failed to store pkcs7: " + t.getMessage(), t);
        }
    }
}
