/*
 * Wraps a challenge string and its ttl in a response with status 1 and an empty message; both are
 * fixed at construction.
 */
package uz.yt.eimzo.server.json;

public class ChallengeJsonResponse extends JsonResponse {
    private final String challenge;
    private final Integer ttl;

    public ChallengeJsonResponse(String challenge, Integer ttl) {
        super(1, "");
        this.challenge = challenge;
        this.ttl = ttl;
    }

    public String getChallenge() {
        return challenge;
    }

    public Integer getTtl() {
        return ttl;
    }
}
