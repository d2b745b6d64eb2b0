package com.tellenix.lm;

import com.tellenix.lm.TellenixTypes.CryptoType;

/**
 * Interface containing general methods for reading the fields in a license structure.
 */
public interface LicenseInfo
{
    /**
     * An accessor-only view. Nothing here sets fields, so filling them is up to each
     * implementation.
     */
    public String getName();
    public String getVendor();
    public int [] getVersions();
    public CryptoType getCryptoType();
    public String getHostId();
    public int getCount();
    public byte [] getData();
    public byte [] getChecksum();
    public byte [] getPublicKey();
    public byte [] getPrivateKey();
    public byte [] getSalt();
    public byte [] getIv();
    public byte [] getCipherText();
    public byte [] getPlainText();
    public byte [] getEncoded();
    public byte [] getDigest();
    public byte [] getExtra();
}
