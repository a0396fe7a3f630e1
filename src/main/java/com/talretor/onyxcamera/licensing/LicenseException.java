/*
 * A checked exception whose message is shown when capture ends cancelled.
 */
package com.talretor.onyxcamera.licensing;

/**
 * Thrown when the license key cannot be used, such as a malformed key.
 */
public class LicenseException extends Exception {

    public LicenseException(String message) {
        super(message);
    }
}
