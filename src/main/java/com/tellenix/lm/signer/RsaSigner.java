/*
 * Signs and verifies with RSA through the Java security API, using a SHA-1, SHA-256 or SHA-512
 * digest. The strength chosen with setStrength fixes both the modulus size and the digest.
 * initSignature builds the Signature object from that strength the first time generateKeyPair or a
 * key setter runs, and setStrength drops the object when the strength changes. Keys are held as
 * PublicKey and PrivateKey objects and passed in and out in X.509 and PKCS#8 encodings. The calls
 * run in this order: set the strength, generate or set the keys, call initSign or initVerify, feed
 * each byte to update, then call sign or verify.
 */
package com.tellenix.lm.signer;

import com.tellenix.lm.TellenixTypes.CryptoStrengthRsa;
import com.tellenix.lm.TellenixTypes.CryptoType;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Signer using RSA signatures from the Java security API.
 */
public class RsaSigner implements Signer
{
    public CryptoType getType() {
        return CryptoType.RSA;
    }

    public String getLabel() {
        return "rsa.label";
    }

    /**
     * Generates the key data for this signer
     */
    public void generateKeyPair() throws SignerException {
        // Runs before the generator is created so that keySize matches the current strength when
        // initialize reads it below.
        initSignature();

        KeyPairGenerator keyGen;
        try {
            keyGen = KeyPairGenerator.getInstance(RSA_ALGORITHM);
            // An invalid size throws an unchecked InvalidParameterException, which this catch also
            // wraps.
            keyGen.initialize(keySize);
        } catch (Exception ex) {
            throw new SignerException(ex,"flxErr.signer.createKeyGenerator");
        }
        KeyPair pair = keyGen.generateKeyPair();
        publicKey = pair.getPublic();
        privateKey = pair.getPrivate();
    }

    public byte[] getPrivateKey() {
        // The PKCS#8 encoding returned here is the form setPrivateKey accepts, so the key
        // round-trips.
        return privateKey == null ? null : privateKey.getEncoded();
    }

    public void setPrivateKey(byte[] aKey) throws SignerException {
        // Loaded keys need the Signature object as well, so it is built here just as in
        // generateKeyPair.
        initSignature();

        try {
            KeyFactory fact = KeyFactory.getInstance(RSA_ALGORITHM);
            // A null or malformed array fails in the constructor or the factory, and the catch
            // reports either as a SignerException.
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(aKey);
            privateKey = fact.generatePrivate(spec);
        } catch (Exception ex) {
            throw new SignerException(ex, "flxErr.signer.badPrivateKey");
        }
    }

    public byte[] getPublicKey() {
        // Returns the X.509 encoding, the form setPublicKey accepts.
        return publicKey == null ? null : publicKey.getEncoded();
    }

    public void setPublicKey(byte[] aKey) throws SignerException {
        initSignature();

        try {
            KeyFactory fact = KeyFactory.getInstance(RSA_ALGORITHM);
            X509EncodedKeySpec spec = new X509EncodedKeySpec(aKey);
            publicKey = fact.generatePublic(spec);
        } catch (Exception ex) {
            throw new SignerException(ex,"flxErr.signer.badPublicKey");
        }
    }

    public int getStrength() {
        return strength.toInt();
    }

    public void setStrength(int aStrength) throws SignerException {
        CryptoStrengthRsa newStrength = CryptoStrengthRsa.fromId(aStrength);
        // fromId returns null for an unknown id, which is reported here with that id.
        if (newStrength == null) {
            throw new SignerException("flxErr.signer.badStrength", aStrength);
        }

        // Clearing the Signature makes the next key operation rebuild it. For example, going from
        // RSA_2048_SHA1 to RSA_2048_SHA2_256 clears it, and the next setPrivateKey creates
        // SHA256withRSA. Setting the same strength keeps the current object and its data.
        if (strength != newStrength) {
            this.signature = null;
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
        // Each label sits at the same index as its strength in getStrengths, and SignerLabels
        // pairs the two lists by position. Neither list has a 512-bit SHA-512 entry.
        String[] strengthLabels = {
            "rsa-sha1.strength.512.label",
            "rsa-sha1.strength.1024.label",
            "rsa-sha1.strength.2048.label",
            "rsa-sha1.strength.3072.label",
            "rsa-sha1.strength.4096.label",
            "rsa-sha2-256.strength.512.label",
            "rsa-sha2-256.strength.1024.label",
            "rsa-sha2-256.strength.2048.label",
            "rsa-sha2-256.strength.3072.label",
            "rsa-sha2-256.strength.4096.label",
            "rsa-sha2-512.strength.1024.label",
            "rsa-sha2-512.strength.2048.label",
            "rsa-sha2-512.strength.3072.label",
            "rsa-sha2-512.strength.4096.label"
        };
        return strengthLabels;
    }

    /**
     * Returns the cryptographic strengths supported by this signer.
     *
     * @return the signer strengths
     */
    public int[] getStrengths() {
        // The order must stay the same as in getStrengthLabels.
        int[] strengths = {
            CryptoStrengthRsa.RSA_512_SHA1.toInt(),
            CryptoStrengthRsa.RSA_1024_SHA1.toInt(),
            CryptoStrengthRsa.RSA_2048_SHA1.toInt(),
            CryptoStrengthRsa.RSA_3072_SHA1.toInt(),
            CryptoStrengthRsa.RSA_4096_SHA1.toInt(),
            CryptoStrengthRsa.RSA_512_SHA2_256.toInt(),
            CryptoStrengthRsa.RSA_1024_SHA2_256.toInt(),
            CryptoStrengthRsa.RSA_2048_SHA2_256.toInt(),
            CryptoStrengthRsa.RSA_3072_SHA2_256.toInt(),
            CryptoStrengthRsa.RSA_4096_SHA2_256.toInt(),
            CryptoStrengthRsa.RSA_1024_SHA2_512.toInt(),
            CryptoStrengthRsa.RSA_2048_SHA2_512.toInt(),
            CryptoStrengthRsa.RSA_3072_SHA2_512.toInt(),
            CryptoStrengthRsa.RSA_4096_SHA2_512.toInt()
        };
        return strengths;
    }

    public void initSign() throws SignerException {
        try {
            // signature is null until generateKeyPair or a key setter has run since the last
            // strength change, so one of them must be called first.
            signature.initSign(privateKey);
        } catch (InvalidKeyException ex) {
            throw new SignerException(ex, "flxErr.signer.badPrivateKey");
        }
    }

    public byte[] sign() {
        try {
            // Signing resets the object to the state initSign left it in, so a new round of update
            // calls can follow. Any SignatureException gives null.
            return signature.sign();
        } catch (java.security.SignatureException ex) {
            return null;
        }
    }

    public void initVerify() throws SignerException {
        try {
            this.signature.initVerify(publicKey);
        } catch (InvalidKeyException ex) {
            throw new SignerException(ex, "flxErr.signer.badPublicKey");
        }
    }

    public boolean verify(byte[] aSignature) {
        try {
            // Any SignatureException, for example when the object was not set up for verifying,
            // yields false, the same result as a mismatch.
            return signature.verify(aSignature);
        } catch (SignatureException ex) {
            return false;
        }
    }

    public void update(int b) throws IOException {
        try {
            // Only the low 8 bits of b are used. For example, 0x1FF is signed as 0xFF.
            signature.update((byte)b);
        } catch (SignatureException ex) {
            throw new IOException("Problem updating signature");
        }
    }

    private void initSignature() throws SignerException {
        String algo = "";
        // Because of this check, keySize and the algorithm stay fixed until setStrength clears
        // signature.
        if (signature == null) {
            // For example, RSA_3072_SHA2_512 sets keySize to 3072 here and selects SHA512withRSA
            // in the next switch.
            switch (strength) {
            case RSA_512_SHA1:
            case RSA_512_SHA2_256:
                keySize = 512;
                break;
            case RSA_1024_SHA1:
            case RSA_1024_SHA2_256:
            case RSA_1024_SHA2_512:
                keySize = 1024;
                break;
            case RSA_2048_SHA1:
            case RSA_2048_SHA2_256:
            case RSA_2048_SHA2_512:
                keySize = 2048;
                break;
            case RSA_3072_SHA1:
            case RSA_3072_SHA2_256:
            case RSA_3072_SHA2_512:
                keySize = 3072;
                break;
            case RSA_4096_SHA1:
            case RSA_4096_SHA2_256:
            case RSA_4096_SHA2_512:
                keySize = 4096;
                break;
            }
            switch (strength) {
            case RSA_512_SHA2_256:
            case RSA_1024_SHA2_256:
            case RSA_2048_SHA2_256:
            case RSA_3072_SHA2_256:
            case RSA_4096_SHA2_256:
                algo = SHA256_ALGORITHM;
                break;
            case RSA_1024_SHA2_512:
            case RSA_2048_SHA2_512:
            case RSA_3072_SHA2_512:
            case RSA_4096_SHA2_512:
                algo = SHA512_ALGORITHM;
                break;
            // Strengths not matched above, including every SHA1 variant, use SHA1withRSA.
            default:
                algo = SHA1_ALGORITHM;
                break;
            }
            try {
                this.signature = Signature.getInstance(algo);
            } catch (Exception ex) {
                throw new SignerException(ex,"flxErr.signer.getSignature");
            }
        }
    }

// instance variables
    private PublicKey publicKey;
    private PrivateKey privateKey;

    /**
     * If setStrength is never called, this gives a 512-bit key with SHA1withRSA.
     */
    private CryptoStrengthRsa strength = CryptoStrengthRsa.RSA_512_SHA1;

    /**
     * Null until initSignature runs, and set back to null when the strength changes.
     */
    private Signature signature;
    private static final String RSA_ALGORITHM = "RSA";
    private static final String SHA1_ALGORITHM = "SHA1withRSA";
    private static final String SHA256_ALGORITHM = "SHA256withRSA";
    private static final String SHA512_ALGORITHM = "SHA512withRSA";

    /**
     * initSignature overwrites this starting value before generateKeyPair reads it.
     */
    private int keySize = 1024;

}
