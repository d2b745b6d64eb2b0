package com.tellenix.lm.crypto;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;

/**
 * Utility class that moves checked exceptions into runtime exceptions
 * and provides a tidy way to wrap the generated key.
 *
 */
public class KeyGen {
	public static KeyMaterial generate(String algorithm, int keySize) {
		try {
			KeyGenerator keyGen= KeyGenerator.getInstance(algorithm);
			// An unsupported size throws InvalidParameterException unwrapped; only
			// NoSuchAlgorithmException becomes a RuntimeException.
			keyGen.init(keySize);
			return new KeyMaterial(algorithm,keyGen.generateKey());
		} catch (NoSuchAlgorithmException nsae) {
			throw new RuntimeException(nsae);
		}
	}
}
