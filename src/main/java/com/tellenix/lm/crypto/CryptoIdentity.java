package com.tellenix.lm.crypto;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

/**
 * Parses a cryptographic identity.
 */
public class CryptoIdentity {
	/**
	 * Upper bound on how far the version 1 reader scans for a terminating zero byte.
	 */
	private static final int MAX_STRING_LENGTH = 50;
	final String[] names;
	final short[] keyLengths;
	final byte[] secretA;
	final byte[] secretB;
	final byte[] secretC;
	private final short version;
	private final ByteTransform transform;

	private interface ByteTransform {
		byte[] apply(byte[] bytes);
	}

	private static String decodeString(byte[] data, int ofs, int length) {
		byte[] bytes = new byte[length];
		System.arraycopy(data, ofs, bytes, 0, length);
		byte z = 30;
		for (int i = 0; i < bytes.length; i++) {
			byte t = (byte) (z ^ bytes[i]);
			bytes[i] ^= z;
			z = t;
		}
		// A decoded byte outside ASCII makes the decoder throw, and that is rethrown unchecked.
		CharsetDecoder decoder = Charset.forName("US-ASCII").newDecoder();
		try {
			return decoder.decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException ex) {
			throw new RuntimeException(ex);
		}
	}

	public CryptoIdentity(byte[] buffer) {
		// parse identity
		version = readShort(buffer, 0);
		if (version > IdentityBuilder.VERSION) {
			throw new IllegalArgumentException("unsupported version");
		}
		if (1 == version) {
			transform = new ByteTransform() {
				public byte[] apply(byte[] bytes) {
					return KeyDeobfuscator.deobfuscate(bytes);
				}
			};
		} else {
			transform = new ByteTransform() {
				public byte[] apply(byte[] bytes) {
					return TokenEncoder.decode(bytes);
				}
			};
		}
		// decode key lengths
		keyLengths = readShorts(buffer, 2, 4);

		// The offset table follows the four key lengths.
		short[] offsets = readShorts(buffer, 2 + 2 * keyLengths.length, version == 1 ? 7 : 8);

		names = new String[6];
		// Only the first four offsets point at stored names; slots 4 and 5 get fixed names.
		for (int i = 0; i < 4; i++) {
			String name = readString(buffer, offsets[i]);
			names[i] = name;
		}
		names[4] = "AESWrap";
		names[5] = "HmacAESWrap";

		// Secrets lie back to back: A runs from offset 4 to offset 5, B from 5 to 6, and C from
		// offset 6 to the end of the buffer.
		secretA = new byte[offsets[5] - offsets[4]];
		System.arraycopy(buffer, offsets[4], secretA, 0, secretA.length);

		secretB = new byte[offsets[6] - offsets[5]];
		System.arraycopy(buffer, offsets[5], secretB, 0, secretB.length);

		secretC = new byte[buffer.length - offsets[6]];
		System.arraycopy(buffer, offsets[6], secretC, 0, secretC.length);
	}

	/**
	 * Returns the field array itself, so a caller's edits change this object.
	 */
	public String[] getNames() {
		return names;
	}

	public short[] getKeyLengths() {
		return keyLengths;
	}

	/**
	 * Decodes on every call and leaves the stored bytes unchanged.
	 */
	public byte[] getSecretA() {
		return transform.apply(secretA);
	}

	public byte[] getSecretB() {
		return transform.apply(secretB);
	}

	public byte[] getSecretC() {
		return transform.apply(secretC);
	}

	/**
	 * Big-endian, high byte first; the low byte is masked so its sign bit does not spread.
	 */
	private short readShort(byte[] data, int ofs) {
		return (short) ((((int) data[ofs] << 8) + ((int) data[ofs + 1] & 0xff)) & 0xffff);
	}

	private short[] readShorts(byte[] data, int start, int length) {
		short[] r = new short[length];
		for (int i = 0; i < r.length; i++) {
			r[i] = readShort(data, start + i * 2);
		}
		return r;
	}

	/**
	 * Version 1 names are zero-terminated and must end within 50 bytes and inside the buffer;
	 * other versions put a one-byte length before the text.
	 */
	private String readString(byte[] buffer, int ofs) {
		if (1 == version) {
			for (int i = ofs; i < buffer.length && i < ofs + MAX_STRING_LENGTH; ++i) {
				if (buffer[i] == 0) {
					return decodeString(buffer, ofs, i - ofs);
				}
			}
			throw new IllegalArgumentException("C string not found in obfuscated cryptographic identity.");
		} else {
			byte length = buffer[ofs];
			return decodeString(buffer, ofs + 1, length);
		}
	}
}
