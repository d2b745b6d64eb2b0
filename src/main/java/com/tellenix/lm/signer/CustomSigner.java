/*
 * Implements Signer as a stub: setters, init methods and update ignore their input, getters return
 * null, zero or false, and generateKeyPair creates nothing.
 */
package com.tellenix.lm.signer;

import com.tellenix.lm.TellenixTypes.CryptoType;

import java.io.IOException;

/**
 * Placeholder signer that does nothing.
 */
public class CustomSigner implements Signer {

    public String getLabel()
    {
        return "Custom";
    }

    public CryptoType getType()
    {
        // Because the type is RSA, naming this class in SignerFactory's extra signer list replaces
        // the built-in RsaSigner rather than adding a new custom entry.
        return CryptoType.RSA;      // just a default
    }

    public void generateKeyPair() throws SignerException
    {
        // does nothing
    }

    public byte[] getPrivateKey()
    {
        return null;
    }

    public byte[] getPublicKey()
    {
        return null;
    }

    public byte[] sign()
    {
        // Callers get null instead of a signature array, so they must handle null.
        return null;
    }

    public int getStrength()
    {
        return 0;
    }

    public String[] getStrengthLabels()
    {
        return null;
    }

    public int[] getStrengths()
    {
        return null;
    }

    public void initSign() throws SignerException
    {
        // does nothing
    }

    public void initVerify() throws SignerException
    {
        // does nothing
    }

    public boolean verify(byte[] aSignature)
    {
        // Every signature is rejected, whatever the data or key.
        return false;
    }

    public void setPrivateKey(byte[] aKey) throws SignerException
    {
        // does nothing
    }

    public void setPublicKey(byte[] aKey) throws SignerException
    {
        // does nothing
    }

    public void setStrength(int aStrength) throws SignerException
    {
        // does nothing
    }

    public void update(int b) throws IOException
    {
        // does nothing
    }
}
