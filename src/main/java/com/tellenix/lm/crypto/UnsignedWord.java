package com.tellenix.lm.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * An unsigned 32-bit word.
 */
public final class UnsignedWord implements Comparable {
	private static final long MASK = 0xffffffffL;
	/**
	 * Shared by the random factories and set once at class load; if the algorithm is missing,
	 * class initialization fails.
	 */
	private static SecureRandom RANDOM = null;
	static {
		try {
			RANDOM = SecureRandom.getInstance("SHA1PRNG");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	private long value = 0;

	/**
	 * Keeps only the low 32 bits: -1 becomes 0xffffffff.
	 */
	public UnsignedWord(long value) {
		setValue(value);
	}

	public UnsignedWord(byte[] bytes) {
		this(bytes, 0);
	}

	/**
	 * Big-endian.
	 */
	public UnsignedWord(byte[] bytes, int index, int length) {
		// Needs length bytes starting at index; any length other than 1 to 4 is rejected.
		if (bytes == null || (bytes.length - index) < length)
			throw new IllegalArgumentException("insufficient data for value");

		if (length == 4) {
			// Shifting the leading byte can give a negative int; the long mask restores the
			// unsigned value, so 0xff,0,0,0 gives 0xff000000.
			value = ((bytes[index + 0] << 24) + ((bytes[index + 1] & 0xff) << 16) + ((bytes[index + 2] & 0xff) << 8) + (bytes[index + 3] & 0xff))
					& MASK;
		} else if (length == 3) {
			value = ((bytes[index + 0] << 16) + ((bytes[index + 1] & 0xff) << 8) + (bytes[index + 2] & 0xff)) & 0xffffff;
		} else if (length == 2) {
			value = ((bytes[index + 0] << 8) + (bytes[index + 1] & 0xff)) & 0xffff;
		} else if (length == 1) {
			value = bytes[index] & 0xff;
		} else {
			throw new IllegalArgumentException("unexpected length for value");
		}
	}

	/**
	 * Big-endian.
	 */
	public UnsignedWord(byte[] bytes, int index) {
		this(bytes, index, 4);
	}

	/**
	 * Copy constructor.
	 */
	public UnsignedWord(UnsignedWord arg) {
		setValue(arg.value);
	}

	private void setValue(long value) {
		this.value = value & MASK;
	}

	public long getValue() {
		return value;
	}

	/**
	 * value fits in 32 bits, so the high half is zero and the hash is 31 plus the low int.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (value ^ (value >>> 32));
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof UnsignedWord))
			return false;
		UnsignedWord other = (UnsignedWord) obj;
		if (value != other.value)
			return false;
		return true;
	}

	/**
	 * Compare on the basis of the unsigned 32-bit value.
	 */
	public int compareValue(UnsignedWord other) {
		// value is never negative, so a plain long comparison gives unsigned order.
		if (value < other.value)
			return -1;
		if (value > other.value)
			return 1;
		return 0;
	}

	/**
	 * Covers the full 32-bit range, zero included.
	 */
	public static UnsignedWord random() {
		return new UnsignedWord(RANDOM.nextInt());
	}

	public static UnsignedWord randomNonZero() {
		// Chooses one of four ranges, each with chance one in four, so small values come up far
		// more often than with a uniform pick.
		switch (1 + RANDOM.nextInt(4)) {
		case 1:
			return new UnsignedWord(1 + RANDOM.nextInt(255));
		case 2:
			return new UnsignedWord(1 + RANDOM.nextInt(65535));
		case 3:
			return new UnsignedWord(1 + RANDOM.nextInt(16777215));
		default:
			// Masking gives 0 to 0xffffffff, the modulo brings it to 0 to 0xfffffffe, and adding
			// one yields 1 to 0xffffffff.
			return new UnsignedWord(1 + (RANDOM.nextInt() & MASK) % MASK);
		}
	}

	public UnsignedWord add(UnsignedWord operand) {
		// Wraps: 0xffffffff plus 2 gives 1.
		return new UnsignedWord((value + operand.value) & MASK);
	}

	public UnsignedWord subtract(UnsignedWord operand) {
		return new UnsignedWord((value - operand.value) & MASK);
	}

	public UnsignedWord xor(UnsignedWord operand) {
		return new UnsignedWord((value ^ operand.value) & MASK);
	}

	public UnsignedWord multiply(UnsignedWord operand) {
		return new UnsignedWord((value * operand.value) & MASK);
	}

	public UnsignedWord divide(UnsignedWord operand) {
		// A zero operand throws ArithmeticException here and in mod.
		return new UnsignedWord((value / operand.value) & MASK);
	}

	public UnsignedWord shiftLeft(UnsignedWord operand) {
		// Java uses only the low six bits of a long shift distance, and bits shifted above 32 are
		// masked away.
		return new UnsignedWord((value << operand.value) & MASK);
	}

	/**
	 * The shift distance is taken modulo 16.
	 */
	public UnsignedWord shiftLeftMod(UnsignedWord operand) {
		return new UnsignedWord((value << (operand.value % 16)) & MASK);
	}

	public UnsignedWord shiftRight(UnsignedWord operand) {
		// value is non-negative, so zeros are shifted in from the left.
		return new UnsignedWord((value >> operand.value) & MASK);
	}

	/**
	 * The shift distance is taken modulo 16.
	 */
	public UnsignedWord shiftRightMod(UnsignedWord operand) {
		return new UnsignedWord((value >> (operand.value % 16)) & MASK);
	}

	public UnsignedWord and(UnsignedWord operand) {
		return new UnsignedWord((value & operand.value) & MASK);
	}

	public UnsignedWord or(UnsignedWord operand) {
		return new UnsignedWord((value | operand.value) & MASK);
	}

	public UnsignedWord mod(UnsignedWord operand) {
		return new UnsignedWord((value % operand.value) & MASK);
	}

	public UnsignedWord setLowByte(byte b) {
		// Keeps the upper 24 bits and replaces the low byte; the byte is masked so a negative code
		// cannot set higher bits.
		return new UnsignedWord((value & ~0xffL) | (b & 0xffL));
	}

	public UnsignedWord setLowShort(short s) {
		return new UnsignedWord((value & ~0xffffL) | (s & 0xffffL));
	}

	/**
	 * Returns a signed byte: a low byte of 0xff gives -1.
	 */
	public byte toByte() {
		return (byte) (value & 0xff);
	}

	public short toShort() {
		return (short) (value & 0xffff);
	}

	/**
	 * Big-endian.
	 */
	public byte[] toBytes() {
		// Most significant byte first: 0x01020304 gives 1,2,3,4.
		final byte[] b = new byte[4];
		b[3] = (byte) (value & 0xff);
		b[2] = (byte) ((value >> 8) & 0xff);
		b[1] = (byte) ((value >> 16) & 0xff);
		b[0] = (byte) ((value >> 24) & 0xff);
		return b;
	}

	/**
	 * Big-endian byte ordering, truncated to the specified length.
	 */
	public byte[] toBytesOfLength(int length) {
		// Keeps the low-order bytes; any length other than 1 to 3 returns all four bytes.
		if (length == 3) {
			final byte[] b = new byte[3];
			b[2] = (byte) (value & 0xff);
			b[1] = (byte) ((value >> 8) & 0xff);
			b[0] = (byte) ((value >> 16) & 0xff);
			return b;
		} else if (length == 2) {
			final byte[] b = new byte[2];
			b[1] = (byte) (value & 0xff);
			b[0] = (byte) ((value >> 8) & 0xff);
			return b;
		} else if (length == 1) {
			final byte[] b = new byte[1];
			b[0] = (byte) (value & 0xff);
			return b;
		} else {
			return toBytes();
		}
	}

	public void writeBytes(byte[] b, int ofs) {
		// Writes four bytes starting at ofs, so ofs+3 must lie inside the array.
		b[ofs + 3] = (byte) (value & 0xff);
		b[ofs + 2] = (byte) ((value >> 8) & 0xff);
		b[ofs + 1] = (byte) ((value >> 16) & 0xff);
		b[ofs + 0] = (byte) ((value >> 24) & 0xff);
	}

	public String toString() {
		// Hex without leading zeros: 10 prints as "a".
		return Long.toString(value, 16);
	}

	/**
	 * Compare on the basis of the unsigned 32-bit value.
	 */
	public int compareTo(Object obj) {
		// Throws ClassCastException for anything that is not an UnsignedWord.
		return this.compareValue((UnsignedWord) obj);
	}
}
