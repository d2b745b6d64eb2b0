/*
 * Signs and verifies data with elliptic-curve DSA from java.security, taking the data one byte at
 * a time through update. The strength picks both the curve and the hash. MEDIUM gives secp384r1
 * with SHA-384, HIGH gives secp521r1 with SHA-512, and LOW or any other value gives secp256r1 with
 * SHA-256. initSignature creates the Signature object lazily and records the curve, and
 * setStrength drops that object when the strength changes, so the next call builds both again.
 * Callers set or generate keys, then call initSign or initVerify, feed bytes to update, and finish
 * with sign or verify.
 */
package com.tellenix.lm.signer;

import com.tellenix.lm.TellenixTypes.CryptoStrengthEcDsa;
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
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Signer using EC-DSA signatures from the Java security API.
 */
public class EcdsaSigner implements Signer
{
    public CryptoType getType() {
        return CryptoType.EC_DSA;
    }

    public String getLabel() {
        return "ecdsa.label";
    }

    /**
     * Generates the key data for this signer
     */
    public void generateKeyPair() throws SignerException {
        // This must run first, because it sets curveName from the current strength and the
        // generator below reads that field; after setStrength with HIGH, for example, it picks
        // secp521r1.
        initSignature();

        KeyPairGenerator keyGen;
        try {
            keyGen = KeyPairGenerator.getInstance(EC_ALGORITHM);
            keyGen.initialize(new ECGenParameterSpec(curveName));
        } catch (Exception ex) {
            throw new SignerException(ex, "flxErr.signer.createKeyGenerator");
        }
        // Both keys are replaced, so any key set earlier is lost.
        KeyPair pair = keyGen.generateKeyPair();
        publicKey = pair.getPublic();
        privateKey = pair.getPrivate();
    }

    public byte[] getPrivateKey() {
        // Returns null until a key has been generated or set; getEncoded gives the PKCS#8 form,
        // which setPrivateKey reads back.
        return privateKey == null ? null : privateKey.getEncoded();
    }

    public void setPrivateKey(byte[] aKey) throws SignerException {
        initSignature();

        try {
            KeyFactory fact = KeyFactory.getInstance(EC_ALGORITHM);
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(aKey);
            // Any decoding failure is reported as badPrivateKey, and the previous key is kept.
            privateKey = fact.generatePrivate(spec);
        } catch (Exception ex) {
            throw new SignerException(ex, "flxErr.signer.badPrivateKey");
        }
    }

    public byte[] getPublicKey() {
        return publicKey == null ? null : publicKey.getEncoded();
    }

    public void setPublicKey(byte[] aKey) throws SignerException {
        initSignature();

        try {
            KeyFactory fact = KeyFactory.getInstance(EC_ALGORITHM);
            X509EncodedKeySpec spec = new X509EncodedKeySpec(aKey);
            // This expects the X.509 form that getPublicKey returns; on failure the previous key
            // stays in place.
            publicKey = fact.generatePublic(spec);
        } catch (Exception ex) {
            throw new SignerException(ex, "flxErr.signer.badPublicKey");
        }
    }

    public int getStrength() {
        return strength.toInt();
    }

    public void setStrength(int aStrength) throws SignerException {
        CryptoStrengthEcDsa newStrength = CryptoStrengthEcDsa.fromId(aStrength);
        if (newStrength == null) {
            throw new SignerException("flxErr.signer.badStrength", aStrength);
        }

        // Only a real change drops the Signature, so setting the same strength again leaves an
        // initialized signature usable.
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
        String[] strengthLabels = {
            "ecdsa.strength.p256.label",
            "ecdsa.strength.p384.label",
            "ecdsa.strength.p521.label"
        };
        return strengthLabels;
    }

    /**
     * Returns the cryptographic strengths supported by this signer.
     *
     * @return the signer strengths
     */
    public int[] getStrengths() {
        // Same order as getStrengthLabels, so index 0 pairs LOW with the p256 label, index 1
        // MEDIUM with p384, and index 2 HIGH with p521.
        int[] strengths = {
            CryptoStrengthEcDsa.LOW.toInt(),
            CryptoStrengthEcDsa.MEDIUM.toInt(),
            CryptoStrengthEcDsa.HIGH.toInt()
        };
        return strengths;
    }

    public void initSign() throws SignerException {
        initSignature();

        try {
            signature.initSign(privateKey);
        } catch (InvalidKeyException ex) {
            throw new SignerException(ex, "flxErr.signer.badPrivateKey");
        }
    }

    public byte[] sign() {
        try {
            // Returns null instead of throwing when the signature is not in signing state or
            // signing fails, so callers must check for null.
            return signature.sign();
        } catch (SignatureException ex) {
            return null;
        }
    }

    public void initVerify() throws SignerException {
        initSignature();

        try {
            this.signature.initVerify(publicKey);
        } catch (InvalidKeyException ex) {
            throw new SignerException(ex, "flxErr.signer.badPublicKey");
        }
    }

    public boolean verify(byte[] aSignature) {
        try {
            // A malformed signature, or a signature object not set up for verifying, gives false
            // rather than an exception.
            return signature.verify(aSignature);
        } catch (SignatureException ex) {
            return false;
        }
    }

    public void update(int b) throws IOException {
        try {
            // Only the low eight bits of b are used, as with OutputStream.write, and a
            // SignatureException is rethrown as an IOException.
            signature.update((byte)b);
        } catch (SignatureException ex) {
            throw new IOException("Problem updating signature");
        }
    }

    private void initSignature() throws SignerException {
        String algo = "";
        // An existing Signature is kept, so curveName and the algorithm change only after
        // setStrength has cleared it.
        if (signature == null) {
            switch (strength) {
            case MEDIUM:
                curveName = P384_CURVE;
                algo = SHA384_ALGORITHM;
                break;
            case HIGH:
                curveName = P521_CURVE;
                algo = SHA512_ALGORITHM;
                break;
            default:
                curveName = P256_CURVE;
                algo = SHA256_ALGORITHM;
                break;
            }
            try {
                // If no provider offers the algorithm, this is reported under
                // flxErr.signer.getSignature.
                this.signature = Signature.getInstance(algo);
            } catch (Exception ex) {
                throw new SignerException(ex, "flxErr.signer.getSignature");
            }
        }
    }

// instance variables
    private PublicKey publicKey;
    private PrivateKey privateKey;

    private CryptoStrengthEcDsa strength = CryptoStrengthEcDsa.LOW;

    private Signature signature;
    private static final String EC_ALGORITHM = "EC";
    private static final String SHA256_ALGORITHM = "SHA256withECDSA";
    private static final String SHA384_ALGORITHM = "SHA384withECDSA";
    private static final String SHA512_ALGORITHM = "SHA512withECDSA";
    private static final String P256_CURVE = "secp256r1";
    private static final String P384_CURVE = "secp384r1";
    private static final String P521_CURVE = "secp521r1";

    /**
     * This default matches the LOW strength default, so a key generated before any init call would
     * still use secp256r1.
     */
    private String curveName = P256_CURVE;

}
