/*
 * Keeps string values in memory, each with a fixed lifetime set when it is put, behind the Cache
 * interface. Entries live in a concurrent map guarded by a read-write lock. put, remove and the
 * cleanup task take the write lock, while get and getTTL share the read lock. Reads treat an
 * expired entry as absent even before it is deleted. A timer task started in the constructor
 * deletes expired entries after each clearInterval and then schedules its own next run.
 */
package uz.yt.eimzo.server.service.cache.local;

import com.google.inject.Inject;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import uz.yt.eimzo.server.conf.Config;
import uz.yt.eimzo.server.service.cache.Cache;

public class LocalCache implements Cache {

    private static final Logger LOG = Logger.getLogger(LocalCache.class.getName());

    /**
     * Maps each key to its value and expiry; an expired entry stays here until the cleanup task or
     * remove deletes it.
     */
    private final ConcurrentHashMap<String, TTLItem> map = new ConcurrentHashMap<>();
    private final ReentrantReadWriteLock rwlock = new ReentrantReadWriteLock();

    private final int keyTTL;
    /**
     * Delay between cleanup runs in milliseconds; the config value is in seconds, so the default
     * 60 becomes 60000.
     */
    private final int clearInterval;
    private Timer timer = new Timer("LocalCacheClearTimer");

    @Inject
    public LocalCache(Config config) {
        this.keyTTL = config.getInteger("cache.local.key.ttl.seconds", 120);
        this.clearInterval = config.getInteger("cache.local.clear.interval.seconds", 60) * 1000;

        // Schedules a single run; repetition comes from each run scheduling the next, so a new
        // sweep starts only after the previous one has finished.
        this.timer.schedule(new ClearTimerTask(), clearInterval);

        LOG.info("Using LocalCache");
    }

    public class ClearTimerTask extends TimerTask {
        @Override
        public void run() {
            // The write lock blocks every other cache method during the sweep, so the entry looked
            // up for each key cannot vanish between next() and get().
            Lock lock = rwlock.writeLock();
            lock.lock();

            LOG.log(Level.FINE, "Clear expired keys");
            try {
                int removed = 0;
                for (Iterator it = map.keySet().iterator(); it.hasNext();) {
                    Object key = it.next();
                    TTLItem item = map.get(key);

                    if (item.isExpired()) {
                        LOG.log(Level.FINER, "Removing expired key: {0}", key);
                        // Removing through the key-set iterator deletes the mapping from the map
                        // itself.
                        it.remove();
                        removed++;
                    }
                }

                if (removed > 0)
                    LOG.log(Level.FINE, "Removed {0} expired keys", removed);
            } finally {
                lock.unlock();
            }

            // schedule next timer
            timer.schedule(new ClearTimerTask(), clearInterval);
        }
    }

    public static class TTLItem {
        final Date expiresAt;
        final String value;

        /**
         * Expiry is fixed once as now plus keyTTL seconds; an entry created at time t with keyTTL
         * 120 expires at t + 120 s.
         */
        private TTLItem(String value, int keyTTL) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.SECOND, keyTTL);

            this.expiresAt = cal.getTime();
            this.value = value;
        }

        /**
         * The check is strict, so at the exact expiry instant the entry still counts as live.
         */
        public boolean isExpired() {
            Date now = new Date();
            return now.after(this.expiresAt);
        }

        public Date getExpiresAt() {
            return expiresAt;
        }

        public String getValue() {
            return value;
        }
    }

    @Override
    public Integer put(String key, String value) throws Exception {
        Lock lock = rwlock.writeLock();
        lock.lock();

        LOG.log(Level.FINE, "Put [{0}]=>[{1}]", new Object[]{key, value});
        try {
            // Replaces any existing entry for the key, so putting it again restarts its lifetime.
            map.put(key, new TTLItem(value, keyTTL));
        } finally {
            lock.unlock();
        }

        // Returns the configured lifetime, not a time read back from the stored entry.
        return keyTTL;
    }


    @Override
    public String get(String key) throws Exception {
        Lock lock = rwlock.readLock();
        lock.lock();

        try {
            TTLItem it = map.get(key);
            if (it == null) {
                LOG.log(Level.FINE, "Get [{0}]: {1}", new Object[]{key, "not found"});
                return null;
            }

            // An expired entry is reported as missing but left in place, since only the read lock
            // is held here and the cleanup task deletes it later.
            if (it.isExpired()) {
                LOG.log(Level.FINE, "Get [{0}]: {1} {2}", new Object[]{key, "expired at", it.getExpiresAt()});
                return null;
            }

            String value = it.getValue();
            LOG.log(Level.FINE, "Get [{0}]=>[{1}]", new Object[]{key, value});
            return value;
        } finally {
            lock.unlock();
        }
    }


    @Override
    public Integer getTTL(String key) throws Exception {
        Lock lock = rwlock.readLock();
        lock.lock();

        try {
            TTLItem it = map.get(key);
            if (it == null) {
                LOG.log(Level.FINE, "GetTTL [{0}]: {1}", new Object[]{key, "not found"});
                return null;
            }

            if (it.isExpired()) {
                LOG.log(Level.FINE, "GetTTL [{0}]: {1} {2}", new Object[]{key, "expired at", it.getExpiresAt()});
                return null;
            }

            // Remaining time in whole seconds, truncated by integer division; 119,700 ms left
            // gives 119.
            long ttl = (it.getExpiresAt().getTime() - new Date().getTime()) / 1000;
            if (ttl > Integer.MAX_VALUE-1)
                ttl = Integer.MAX_VALUE-1;
            if (ttl < -Integer.MAX_VALUE)
                ttl = -Integer.MAX_VALUE;

            LOG.log(Level.FINE, "GetTTL [{0}]=>[{1}]", new Object[]{key, ttl});
            return (int) ttl;
        } finally {
            lock.unlock();
        }
    }


    @Override
    public void remove(String key) throws Exception {
        Lock lock = rwlock.writeLock();
        lock.lock();

        try {
            // Removing a missing key does nothing and only skips the log line.
            TTLItem item = map.remove(key);
            if (item != null)
                LOG.log(Level.FINE, "Removed key: {0}", key);
        } finally {
            lock.unlock();
        }
    }
}
