/*
 * Returns a list of signer views with status 1 and an empty message.
 */
package uz.yt.eimzo.server.json;

import java.util.List;

import uz.yt.eimzo.server.util.Pkcs7SignerInfoViewEx;

public class Pkcs7InfoJsonResponse extends JsonResponse {

    /**
     * Package-private, and stores the caller's list reference rather than a copy.
     */
    List<Pkcs7SignerInfoViewEx> signers;

    public Pkcs7InfoJsonResponse(List<Pkcs7SignerInfoViewEx> signers){
        super(1,"");
        this.signers = signers;
    }

    public List<Pkcs7SignerInfoViewEx> getSigners() {
        return signers;
    }

}
