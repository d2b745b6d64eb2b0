/*
 * Computes and checks HMAC codes with javax.crypto, using one secret key for both signing and
 * verifying and taking the data one byte at a time through update. The strength picks the MAC
 * algorithm: SHA256 gives HmacSHA256, MD5 gives HmacMD5, and SHA1 or any other value gives
 * HmacSHA1. generateKeyPair makes a key for that same algorithm. initMac creates the Mac object
 * lazily, and setStrength drops it when the strength changes, so a new strength takes effect at
 * the next initSign or initVerify. Both setters store a copy of the single key field, and both
 * getters return a copy of it.
 */
package com.tellenix.lm.signer;

import com.tellenix.lm.TellenixTypes.CryptoStrengthHmac;
import com.tellenix.lm.TellenixTypes.CryptoType;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signer using HMAC message authentication codes from the Java crypto API.
 * The key is symmetric, so the public and private keys are the same key.
 */
public class HmacSigner implements Signer
{
    public CryptoType getType() {
        return CryptoType.HMAC;
    }

    public String getLabel() {
        return "hmac.label";
    }

    /**
     * Generates a random key for this signer
     */
    public void generateKeyPair() throws SignerException {
        KeyGenerator keyGen;
        try {
            keyGen = KeyGenerator.getInstance(getAlgorithm());
        } catch (Exception ex) {
            throw new SignerException(ex, "flxErr.signer.createKeyGenerator");
        }
        // The key length is the generator's default for the current algorithm, because the
        // generator is never initialized with a size.
        key = keyGen.generateKey().getEncoded();
    }

    /**
     * Returns the key
     *
     * @return the key
     */
    public byte[] getPrivateKey() {
        return getPublicKey();
    }

    public void setPrivateKey(byte[] aKey) throws SignerException {
        setKey(aKey, "flxErr.signer.badPrivateKey");
    }

    /**
     * Returns the key
     *
     * @return the key
     */
    public byte[] getPublicKey() {
        // Returning a clone stops callers from changing the stored key through the returned array.
        return key == null ? null : key.clone();
    }

    public void setPublicKey(byte[] aKey) throws SignerException {
        setKey(aKey, "flxErr.signer.badPublicKey");
    }

    public int getStrength() {
        return strength.toInt();
    }

    public void setStrength(int aStrength) throws SignerException {
        CryptoStrengthHmac newStrength = CryptoStrengthHmac.fromId(aStrength);
        if (newStrength == null) {
            throw new SignerException("flxErr.signer.badStrength", aStrength);
        }

        if (strength != newStrength) {
            // Dropping the Mac makes initMac fetch one for the new algorithm.
            this.mac = null;
            strength = newStrength;
        }
    }

    /**
     * Returns the localization keys of the cryptographic strengths
     * for this signer.
     *
     * @return the localization keys
     */
    public String[] getStrengthLabels()
    {
        String[] strengthLabels = {
            "hmac.strength.sha1.label",
            "hmac.strength.sha256.label",
            "hmac.strength.md5.label"
        };
        return strengthLabels;
    }

    /**
     * Returns the cryptographic strengths supported by this signer.
     *
     * @return the signer strengths
     */
    public int[] getStrengths() {
        // Same order as getStrengthLabels, so each index pairs a strength with its label.
        int[] strengths = {
            CryptoStrengthHmac.SHA1.toInt(),
            CryptoStrengthHmac.SHA256.toInt(),
            CryptoStrengthHmac.MD5.toInt()
        };
        return strengths;
    }

    public void initSign() throws SignerException {
        initMac("flxErr.signer.badPrivateKey");
    }

    public byte[] sign() {
        try {
            // doFinal returns the code and resets the Mac to its keyed state; an uninitialized Mac
            // gives null instead of an exception.
            return mac.doFinal();
        } catch (IllegalStateException ex) {
            return null;
        }
    }

    public void initVerify() throws SignerException {
        initMac("flxErr.signer.badPublicKey");
    }

    public boolean verify(byte[] aSignature) {
        try {
            // The expected code is computed and compared with MessageDigest.isEqual, so a
            // signature of a different length gives false.
            return MessageDigest.isEqual(mac.doFinal(), aSignature);
        } catch (IllegalStateException ex) {
            return false;
        }
    }

    public void update(int b) throws IOException {
        try {
            mac.update((byte)b);
        } catch (IllegalStateException ex) {
            throw new IOException("Problem updating signature");
        }
    }

    private void setKey(byte[] aKey, String aErrorKey) throws SignerException {
        // An empty key is refused as well as a null one, and the previous key is then kept.
        if ((aKey == null) || (aKey.length == 0)) {
            throw new SignerException(aErrorKey);
        }
        key = aKey.clone();
    }

    /**
     * Initializes the MAC with the key, for either signing or verification
     */
    private void initMac(String aErrorKey) throws SignerException {
        // One Mac is reused across calls until setStrength clears it.
        if (mac == null) {
            try {
                this.mac = Mac.getInstance(getAlgorithm());
            } catch (Exception ex) {
                throw new SignerException(ex, "flxErr.signer.getSignature");
            }
        }
        // A missing key is reported under the caller's key, which is badPrivateKey for signing and
        // badPublicKey for verifying.
        if (key == null) {
            throw new SignerException(aErrorKey);
        }
        try {
            // Initializing again discards any bytes already fed through update.
            mac.init(new SecretKeySpec(key, getAlgorithm()));
        } catch (InvalidKeyException ex) {
            throw new SignerException(ex, aErrorKey);
        }
    }

    private String getAlgorithm() {
        switch (strength) {
        case SHA256:
            return SHA256_ALGORITHM;
        case MD5:
            return MD5_ALGORITHM;
        default:
            return SHA1_ALGORITHM;
        }
    }

// instance variables
    private byte[] key;

    /**
     * The default strength gives HmacSHA1 through getAlgorithm.
     */
    private CryptoStrengthHmac strength = CryptoStrengthHmac.SHA1;

    private Mac mac;
    private static final String SHA1_ALGORITHM = "HmacSHA1";
    private static final String SHA256_ALGORITHM = "HmacSHA256";
    private static final String MD5_ALGORITHM = "HmacMD5";

}
