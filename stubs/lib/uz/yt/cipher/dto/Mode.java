/*
 * Stand-in for the maker's cipher library, which can't be had: the cipher mode a tunnel connection would use (the stand-in relays plain bytes).
 */
package uz.yt.cipher.dto;

public enum Mode {
    CTR
}
