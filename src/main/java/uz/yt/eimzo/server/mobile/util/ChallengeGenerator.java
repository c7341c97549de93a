/*
 * Produces random challenge strings: the byte count is read once from mobile.challengeSize
 * (default 16), and each call fills a new array of that many bytes from the injected Random and
 * returns Hex.fromBytes of it.
 */
package uz.yt.eimzo.server.mobile.util;

import com.google.inject.Inject;

import java.util.Random;

import uz.yt.eimzo.server.conf.Config;

public class ChallengeGenerator {

    private final int CHALLENGE_MIN_SIZE = 16;
    private final int CHALLENGE_MAX_SIZE = 128;

    private final Random random;
    private final int challengeSize;

    @Inject
    public ChallengeGenerator(Config config, Random random) {
        this.random = random;
        this.challengeSize = config.getInteger("mobile.challengeSize", CHALLENGE_MIN_SIZE);
    }

    public String generateChallenge() {
        int cs = this.challengeSize;
        if (cs < CHALLENGE_MIN_SIZE) {
            cs = CHALLENGE_MAX_SIZE;
        } else if (cs > CHALLENGE_MAX_SIZE) {
            // Caps oversized settings, e.g. 200 becomes 128.
            cs = CHALLENGE_MAX_SIZE;
        }
        byte[] challenge = new byte[cs];
        random.nextBytes(challenge);
        return Hex.fromBytes(challenge);
    }
}
