/*
 * Stand-in for the maker's provider configuration, which can't be had. No served package
 * implements the national hash, so its names are mapped onto BouncyCastle's GOST R 34.11-94 digest.
 */
package uz.yt.pkix.jcajce.provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class YTProvider {

    public static void configure(BouncyCastleProvider provider) {
        provider.addAlgorithm("Alg.Alias.MessageDigest.OZDST-1106-2009-2", "GOST3411");
        provider.addAlgorithm("Alg.Alias.MessageDigest.OZDST-1106-2009-2-A", "GOST3411");
    }
}
