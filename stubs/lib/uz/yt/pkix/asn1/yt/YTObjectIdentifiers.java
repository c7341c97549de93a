/*
 * Stand-in for the maker's object identifiers, which can't be had. The national signature is mapped
 * onto BouncyCastle's GOST R 34.11-94 with GOST R 34.10-2001 identifier, so BouncyCastle's CMS
 * builders find its digest.
 */
package uz.yt.pkix.asn1.yt;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cryptopro.CryptoProObjectIdentifiers;

public interface YTObjectIdentifiers {

    ASN1ObjectIdentifier uzdst_signature_1092_2009_alg_2_with_1106_2009_alg_2_param_A =
            CryptoProObjectIdentifiers.gostR3411_94_with_gostR3410_2001;
}
