/*
 * Computes an MD5 digest of every byte written through the AbstractDataWriter methods and returns
 * it as unpadded Base64.
 */
package com.tellenix.lm.license;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;

class Md5Hasher extends AbstractDataWriter {
    private MessageDigest messageDigest = MessageDigest.getInstance("MD5");

    public Md5Hasher() throws NoSuchAlgorithmException {
        super();
    }

    public String getEncodedDigest() {
        // digest() also resets the hasher, so a second call covers only bytes written after the
        // first.
        String encodedDigest = new String(Base64.encodeBase64(messageDigest.digest()));
        // 16 MD5 bytes make 24 Base64 characters ending in "=="; stripping them leaves 22.
        encodedDigest = encodedDigest.replace("=", "");
        return encodedDigest;
    }

    @Override
    protected void writeRawByte(int aValue) throws IOException {
        messageDigest.update((byte)aValue);
    }
}
