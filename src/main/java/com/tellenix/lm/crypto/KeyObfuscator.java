package com.tellenix.lm.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;

import com.tellenix.lm.crypto.ObfuscationStep.ObfuscationOp;

/**
 * Obfuscates key bytes as a shuffled sequence of operations.
 */
public final class KeyObfuscator {
	public static final byte VERSION = 2;

	/**
	 * Buffer for writing obfuscated keys.
	 */
	private static final class ObfuscationBuffer extends ByteArrayOutputStream {
		public ObfuscationBuffer() {
			super(1024);
		}

		/**
		 * Writes an unsigned integer as an ordered array of bytes.
		 */
		public void writeValue(UnsignedWord value) throws IOException {
			write(value.toBytes());
		}
	}

	/**
	 * Reads four bytes big-endian and treats positions past the end as zero, so a trailing partial
	 * word is padded on the right: bytes 0x01,0x02 give 0x01020000.
	 */
	private static long readWord(byte[] bytes, int offset) {
		long result = 0;
		for (int i = 0; i < 4; i++) {
			int t = ((i + offset) >= bytes.length) ? 0 : (bytes[i + offset] & 0xff);
			result += (t << ((3 - i) * 8));
		}
		return result;
	}

	/**
	 * Converts byte array to a sequence of 32-bit unsigned integers.
	 */
	private static long[] toLongs(byte[] bytes) {
		// Rounds up: 5 bytes give two words.
		long[] array = new long[(bytes.length + 3) / 4];
		for (int i = 0; i < array.length; i++) {
			array[i] = readWord(bytes, i * 4);
		}
		return array;
	}

	public static byte[] obfuscate(KeyMaterial k) throws IOException {
		return obfuscate(k.getKeyBytes());
	}

	public static byte[] obfuscate(PublicKey key) throws IOException {
		return obfuscate(key.getEncoded());
	}

	public static byte[] obfuscate(byte[] bytes) throws IOException {

		UnsignedWord accumulatorSeed = UnsignedWord.random();

		// convert to 32-bit integers

		final long[] keyWords = toLongs(bytes);

		// step 1: generate obfuscation parameters

		final int totalOps = 5 * keyWords.length;
		// Five steps per word: for 2 words that is 10 steps, and with the header 12 + 80 = 92
		// output bytes.
		final ObfuscationStep[] steps = new ObfuscationStep[totalOps];
		for (int i = 0; i < keyWords.length; i++) {
			steps[i] = new ObfuscationStep(ObfuscationOp.KELE_XOR);
		}
		for (int i = keyWords.length; i < 2 * keyWords.length; i++) {
			steps[i] = new ObfuscationStep(ObfuscationOp.KELE_NVALUE);
		}
		for (int i = 2 * keyWords.length; i < 3 * keyWords.length; i++) {
			steps[i] = new ObfuscationStep(ObfuscationOp.KELE_DEC);
		}
		for (int i = 3 * keyWords.length; i < 4 * keyWords.length; i++) {
			steps[i] = new ObfuscationStep(ObfuscationOp.KELE_INC);
		}
		for (int i = 4 * keyWords.length; i < 5 * keyWords.length; i++) {
			steps[i] = new ObfuscationStep(ObfuscationOp.KELE_VALUE);
		}

		SecureRandom r = null;
		try {
			r = SecureRandom.getInstance("SHA1PRNG");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}

		// shuffle steps
		for (int i = 0; i < totalOps; i++) {
			// Each position swaps with a random index anywhere in the array, and the step taken
			// from that index is copied.
			ObfuscationStep t = steps[i];
			int index = r.nextInt(totalOps);
			steps[i] = new ObfuscationStep(steps[index]);
			steps[index] = t;
		}

		// step 2: write obfuscated parameters
		ObfuscationBuffer b = new ObfuscationBuffer();
		// Header words have random high bits; only the low byte (version) and low short (length)
		// carry meaning, so lengths above 65535 lose their upper bits.
		b.writeValue(UnsignedWord.random().setLowByte(VERSION));
		b.writeValue(UnsignedWord.random().setLowShort((short) bytes.length));
		b.writeValue(accumulatorSeed);

		// Works on a copy so the updates below do not change the seed written above.
		UnsignedWord accumulator = new UnsignedWord(accumulatorSeed);

		int keyWordsUsed = 0;
		for (int i = 0; i < totalOps; i++) {
			b.writeValue(steps[i].getSelector());
			switch (steps[i].getOperation()) {
			case KELE_VALUE:
				UnsignedWord value = new UnsignedWord(keyWords[keyWordsUsed++]);
				value = value.subtract(accumulator);
				b.writeValue(value);
				break;
			case KELE_XOR:
				accumulator = accumulator.xor(steps[i].getOperand());
				b.writeValue(steps[i].getOperand());
				break;
			case KELE_NVALUE:
				// Filler steps carry a fresh random word and leave the accumulator unchanged.
				b.writeValue(UnsignedWord.random());
				break;
			case KELE_DEC:
				accumulator = accumulator.subtract(steps[i].getOperand());
				b.writeValue(steps[i].getOperand());
				break;
			case KELE_INC:
				accumulator = accumulator.add(steps[i].getOperand());
				b.writeValue(steps[i].getOperand());
				break;
			default:
				break;
			}

		}

		return b.toByteArray();
	}

}
