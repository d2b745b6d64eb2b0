/*
 * Reports failures in signing, verifying and key handling as a LicenseException. Each constructor
 * passes its message, optional cause and optional format arguments straight to the superclass.
 */
package com.tellenix.lm.signer;

import com.tellenix.lm.LicenseException;

/**
 * Exception thrown during signing or verification related
 * operations.
 */
public class SignerException extends LicenseException {
    public SignerException(String message) {
        super(message);
    }
    public SignerException(String message, Object... args) {
        super(message, args);
    }
    public SignerException(Throwable thr, String message) {
        super(thr, message);
    }
    public SignerException(Throwable thr, String message, Object... args) {
        super(thr, message, args);
    }
}
