package com.tellenix.lm.signer;

import com.tellenix.lm.TellenixTypes.CryptoType;

import java.io.IOException;

/**
 * Represents a public key signing algorithm.
 * Used for TelleNix licensing, but could be used for other signing purposes.
 */
public interface Signer {

    /**
     * cryptographic type used in signing
     */
    public CryptoType getType();

    /**
     * Returns the string representing localizable signer type
     *
     * @return The localizable message key used by the signer
     */
    public String getLabel();

    /**
     * numeric value indicating the cryptographic strength used in signing
     */
    public int getStrength();

    /**
     * set the cryptographic strength used in signing
     */
    public void setStrength(int i) throws SignerException;

    /**
     * list of allowed values for the cryptographic strength
     */
    public int[] getStrengths();

    /**
     * list of localization keys corresponding to the allowed values for the cryptographic strength
     */
    public String[] getStrengthLabels();

    /**
     * key used for verifying signatures (optional)
     * If it is not stored inside, or it is an undisclosable symmetric key, return null
     */
    public byte[] getPublicKey();

    /**
     * set key used for verifying signatures
     */
    public void setPublicKey(byte[] aKey) throws SignerException;

    /**
     * key used for generating signatures (optional)
     * If it is not stored inside, or it is an undisclosable symmetric key, return null
     */
    public byte[] getPrivateKey();

    /**
     * set key used for generating signatures
     */
    public void setPrivateKey(byte[] aKey) throws SignerException;

    /**
     * generate and record public and private keys using currently set strength
     */
    public void generateKeyPair() throws SignerException;

    /**
     * initialize this signer for use in signing using the specified private key
     */
    public void initSign() throws SignerException;

    /**
     * generate signature using previously provided private key and data
     */
    public byte[] sign();

    /**
     * initialize this signer for use in verification using the specified public key
     */
    public void initVerify() throws SignerException;

    /**
     * check signature against previously provided public key and data
     */
    public boolean verify(byte[] aSignature);

    /**
     * update signature with a new octet of data
     */
    public void update(int b) throws IOException;
}
