package com.tellenix.lm.crypto;

/**
 * Recovers key bytes from the form written by KeyObfuscator.
 */
public class KeyDeobfuscator {
	public static byte[] deobfuscate(byte[] obfData) {
		// 44 bytes is the header plus four steps; everything after the header must be whole 8-byte
		// steps.
		if (obfData == null || obfData.length < 44) {
			throw new IllegalArgumentException("Not large enough to hold an obfuscated key");
		}
		if ((obfData.length - 12) % 8 != 0) {
			throw new IllegalArgumentException("Not an obfuscated key");
		}
		UnsignedWord versionWord = new UnsignedWord(obfData);
		// Only the low byte of the first word holds the version; the other bytes are random.
		byte version = versionWord.toByte();
		if (version > KeyObfuscator.VERSION) {
			throw new IllegalArgumentException("obfuscated key version is incorrect");
		}
		// Version 1 keeps the key length in the low byte, later versions in the low short. Both
		// are read signed, so a value with its top bit set fails the check below, as zero does.
		short lenKeyBytes = 1 == version ? new UnsignedWord(obfData, 4).toByte() : new UnsignedWord(obfData, 4)
				.toShort();
		if (lenKeyBytes < 1) {
			throw new IllegalArgumentException("obfuscated key byte count is incorrect");
		}
		byte[] keyBytes = new byte[lenKeyBytes];
		int keyOfs = 0;

		UnsignedWord accumulator = new UnsignedWord(obfData, 8);

		// Steps must be replayed in stored order because the accumulator at each value step
		// depends on every earlier step.
		for (int i = 12; i < obfData.length; i += 8) {
			ObfuscationStep step = new ObfuscationStep(new UnsignedWord(obfData, i), new UnsignedWord(obfData, i + 4));

			switch (step.getOperation()) {
			case KELE_VALUE:
				if (keyOfs >= lenKeyBytes) {
					throw new IllegalArgumentException("obfuscated key byte count is inconsistent");
				}
				// The last word may be partial: a 10-byte key takes 4, 4, then 2 bytes, always
				// from the leading bytes of the big-endian word.
				int length = (lenKeyBytes - keyOfs < 4) ? lenKeyBytes - keyOfs : 4;
				byte[] word = accumulator.add(step.getOperand()).toBytes();
				System.arraycopy(word, 0, keyBytes, keyOfs, length);
				keyOfs += length;
				break;
			case KELE_XOR:
				accumulator = accumulator.xor(step.getOperand());
				break;
			case KELE_DEC:
				accumulator = accumulator.subtract(step.getOperand());
				break;
			case KELE_INC:
				accumulator = accumulator.add(step.getOperand());
				break;
			// Filler steps (KELE_NVALUE) end up here and leave the accumulator unchanged.
			default:
				break;
			}
		}

		// Key bytes that no value step reaches stay zero.
		return keyBytes;
	}
}
