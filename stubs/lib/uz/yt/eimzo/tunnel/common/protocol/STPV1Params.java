/*
 * Stand-in for the maker's tunnel library, which can't be had: the parameters of a version 1 connection; a client's carry its extra params.
 */
package uz.yt.eimzo.tunnel.common.protocol;

import uz.yt.cipher.dto.CipherEngine;
import uz.yt.cipher.dto.KeyExchange;
import uz.yt.cipher.dto.Mode;

public class STPV1Params {

    private final KeyExchange keyExchange;
    private final CipherEngine cipherEngine;
    private final Mode mode;
    private byte[][] extraParams;

    public STPV1Params(KeyExchange keyExchange, CipherEngine cipherEngine, Mode mode) {
        this.keyExchange = keyExchange;
        this.cipherEngine = cipherEngine;
        this.mode = mode;
    }

    public STPV1Params(byte[][] extraParams) {
        this(null, null, null);
        this.extraParams = extraParams;
    }

    public KeyExchange getKeyExchange() {
        return keyExchange;
    }

    public CipherEngine getCipherEngine() {
        return cipherEngine;
    }

    public Mode getMode() {
        return mode;
    }

    public byte[][] getExtraParams() {
        return extraParams;
    }
}
