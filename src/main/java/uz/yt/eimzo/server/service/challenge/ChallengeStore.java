/*
 * Contract for creating, peeking at and consuming challenges by value.
 */
package uz.yt.eimzo.server.service.challenge;

public interface ChallengeStore {
    Challenge generate() throws Exception;
    Challenge get(String value) throws Exception;
    Challenge fetch(String value) throws Exception;
}
