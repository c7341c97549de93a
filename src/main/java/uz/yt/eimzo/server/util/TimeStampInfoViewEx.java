/*
 * Plain data holder for one timestamp's details: signer id, policy, TSA, time, hash algorithm,
 * serial, message imprint and certificates, with Lombok-generated accessors.
 */
package uz.yt.eimzo.server.util;

import lombok.Data;

import uz.yt.cams.pki.view.CertificateView;
import uz.yt.cams.pki.view.SignerIdView;

@Data
public class TimeStampInfoViewEx {
    private SignerIdView signerId;
    private String tsaPolicy;
    private String time;
    private String hashAlgorithm;
    private String serialNumber;
    private String tsa;
    private String messageImprintAlgOID;
    private String messageImprintDigest;

    private CertificateView[] certificate;

}
