package uz.yt.eimzo.server.mobile.util;

public class Hex {

    /**
     * Lowercase hex text, two characters per byte.
     */
    public static String fromBytes(byte[] bytes) {
        // The output is twice the input length: 3 bytes become 6 characters.
        return org.bouncycastle.util.encoders.Hex.toHexString(bytes);
    }
}
