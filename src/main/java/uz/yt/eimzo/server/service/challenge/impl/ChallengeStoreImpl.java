/*
 * Issues and checks one-time challenge strings kept in the injected Cache, where each challenge is
 * a random UUID stored with itself as the value. get only reads the remaining lifetime, while
 * fetch also deletes the key, so a challenge can be consumed once.
 */
package uz.yt.eimzo.server.service.challenge.impl;

import com.google.inject.Inject;

import java.util.UUID;

import uz.yt.eimzo.server.service.cache.Cache;
import uz.yt.eimzo.server.service.challenge.Challenge;
import uz.yt.eimzo.server.service.challenge.ChallengeStore;

public class ChallengeStoreImpl implements ChallengeStore {

    @Inject
    Cache cache;

    @Override
    public Challenge generate() throws Exception {
        String value = UUID.randomUUID().toString();
        Integer ttl = cache.put(value, value);
        return new Challenge(value, ttl);
    }

    @Override
    public Challenge get(String value) throws Exception {
        Integer ttl = cache.getTTL(value);
        if (ttl == null) {
            return null;
        } else {
            return new Challenge(value, ttl);
        }
    }

    @Override
    public Challenge fetch(String value) throws Exception {
        Integer ttl = cache.getTTL(value);
        if (ttl == null) {
            return null;
        }

        try {
            cache.remove(value);
        } catch (Throwable ignore) {}

        return new Challenge(value, ttl);
    }
}
