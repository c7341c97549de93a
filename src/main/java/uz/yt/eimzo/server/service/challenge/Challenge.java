package uz.yt.eimzo.server.service.challenge;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A challenge value with its remaining time to live in seconds.
 */
@Data
@AllArgsConstructor
public class Challenge {
    private final String value;
    /**
     * Boxed, so it may be null. A fresh challenge reports 120 in the tests, and later lookups
     * report less.
     */
    private final Integer ttl;
}
