/*
 * Immutable Lombok result that pairs a status and a message with the signer view that failed.
 */
package uz.yt.eimzo.server.util;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class FailedSignerInfoResultView {
    private final int status;
    private final String message;
    private final Pkcs7SignerInfoViewEx failedSignerInfo;
}
