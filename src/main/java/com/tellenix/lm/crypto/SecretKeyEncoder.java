package com.tellenix.lm.crypto;

import java.io.IOException;

import javax.crypto.SecretKey;

/**
 * Turns a secret key into bytes; IdentityBuilder passes one backed by TokenEncoder to KeySet.
 */
public interface SecretKeyEncoder {
	byte[] encode(SecretKey sk) throws IOException;
}
