/*
 * Declares read-only accessors for a license structure: the identity and publisher names, the
 * publisher key as an int array, and the signature type, class name and strength. It also exposes
 * the key material as byte arrays, including client and server key pairs, a wrapped server private
 * key, key-encryption keys and a symmetric key.
 */
package com.tellenix.lm;

import com.tellenix.lm.TellenixTypes.CryptoType;

/**
 * Interface containing general methods for reading the fields in a license structure.
 */
public interface LicenseInfo
{
    public String getIdentityName();
    public String getPublisherName();
    public int [] getPublisherKey();
    public CryptoType getSignatureType();
    public String getSignatureClassName();
    public int getSignatureStrength();
    public byte [] getPublicKey();
    public byte [] getPrivateKey();
    public byte [] getServerPublicKey();
    public byte [] getServerPrivateKey();
    public byte [] getWrappedServerPrivateKey();
    public byte [] getBlockKek();
    public byte [] getAnchorKek();
    public byte [] getClientSymmetricKey();
    public byte [] getCryptographicIdentity();
    public byte [] getObfuscatedPublicKey();
    public byte [] getObfuscatedServerPublicKey();
}
