/*
 * Stand-in for the maker's cipher library, which can't be had: how the tunnel's shared key is made: ECDH, then SHA-256 over the shared X.
 */
package uz.yt.cipher.dto;

public enum KeyExchange {
    ECDH_SHA256_X
}
