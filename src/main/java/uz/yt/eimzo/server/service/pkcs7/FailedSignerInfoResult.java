/*
 * Immutable holder pairing a status code and message with the PKCS#7 signer info it describes.
 */
package uz.yt.eimzo.server.service.pkcs7;

import lombok.AllArgsConstructor;
import lombok.Data;
import uz.yt.cams.pki.dto.Pkcs7SignerInfo;

@Data
@AllArgsConstructor
public class FailedSignerInfoResult {
    private final int status;
    private final String message;
    private final Pkcs7SignerInfo failedSignerInfo;
}
