/*
 * Holds a secret key as its algorithm name and encoded bytes, so the key can be rebuilt later as a
 * SecretKeySpec.
 */
package com.tellenix.lm.crypto;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Represents a key including algorithm and key bytes.
 *
 */
public final class KeyMaterial  {
	private String algorithm;
	private int keySize;
	private byte[] keyBytes;

	public KeyMaterial(String algorithm, SecretKey key) {
		this.algorithm=algorithm;
		this.keyBytes=key.getEncoded();
		// Size in bits comes from the encoded length, so a 16-byte AES key gives 128.
		this.keySize=keyBytes.length*8;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public int getKeySize() {
		return keySize;
	}

	public byte[] getKeyBytes() {
		return keyBytes.clone();
	}

	public SecretKey toSecretKey() {
		return new SecretKeySpec(keyBytes,algorithm);
	}
}
