/*
 * Generates three keys on construction: two 128-bit AES keys and one of the requested algorithm
 * and size. Each apply method rebuilds one key as a SecretKey, hands it to the given encoder and
 * returns the encoder's bytes.
 */
package com.tellenix.lm.crypto;

import java.io.IOException;

/**
 * Holds two generated 128-bit AES keys and a third key of the
 * requested algorithm and size.
 *
 */
public final class KeySet {
	private static final String ALGORITHM="AES";

	/**
	 * These initializers run before the constructor body, so an unknown algorithm fails only after
	 * both AES keys are generated.
	 */
	private KeyMaterial primaryKey=KeyGen.generate(ALGORITHM,128);
	private KeyMaterial secondaryKey=KeyGen.generate(ALGORITHM,128);
	private KeyMaterial key;

	public KeySet(String algorithm, int keySize) {
		key=KeyGen.generate(algorithm, keySize);
	}

	public KeyMaterial getPrimaryKey() {
		return primaryKey;
	}

	public byte[] applyPrimary(SecretKeyEncoder encoder) throws IOException {
		return encoder.encode(primaryKey.toSecretKey());
	}

	public KeyMaterial getSecondaryKey() {
		return secondaryKey;
	}

	public byte[] applySecondary(SecretKeyEncoder encoder) throws IOException {
		return encoder.encode(secondaryKey.toSecretKey());
	}

	public KeyMaterial getKey() {
		return key;
	}

	public byte[] apply(SecretKeyEncoder encoder) throws IOException {
		return encoder.encode(key.toSecretKey());
	}
}
