// Stand-in for the Onyx core library's FingerprintTemplate (the maker's native code can't be had).
package com.talretor.onyx;

import java.io.Serializable;

/**
 * A fingerprint template: the bytes made by core.generateFingerprintTemplate and a quality figure.
 */
public class FingerprintTemplate implements Serializable {

    private static final long serialVersionUID = 1L;

    private final byte[] data;
    private final short quality;

    public FingerprintTemplate(byte[] data, short quality) {
        this.data = data;
        this.quality = quality;
    }

    public byte[] getData() {
        return data;
    }
}
