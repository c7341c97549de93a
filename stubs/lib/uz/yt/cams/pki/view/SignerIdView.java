/*
 * Stand-in for the maker's PKI library, which can't be had: a signer's issuer and serial number as
 * text.
 */
package uz.yt.cams.pki.view;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class SignerIdView {
    private String issuer;
    private String serialNumber;
}
