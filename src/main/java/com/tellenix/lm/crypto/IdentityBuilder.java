package com.tellenix.lm.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.crypto.SecretKey;

public final class IdentityBuilder {
	/**
	 * Written as the first short of every blob; CryptoIdentity rejects blobs with a higher
	 * version.
	 */
	public static short VERSION = 2;

	private static String primaryCipher = "AES/CBC/PKCS5Padding";
	private static String secondaryCipher = "AES/CBC/PKCS5Padding";
	private static String tertiaryCipher = "AES/CBC/PKCS5Padding";
	private static final String NULL_CIPHER = "NullCipher";
	
	private static short keySize = 128;
	private static short keySizeB = 128;
	private static short keySizeC = 128;

	private static final String ASCII_CHARSET = "US-ASCII";
	private static final String MAC_ALGORITHM = "HmacSHA1";
	private static final short MAC_LENGTH = 160;

	private final KeySet mac;
	private final byte[] blob;

	public IdentityBuilder() throws IOException {
		this(MAC_ALGORITHM, MAC_LENGTH);
	}

	public IdentityBuilder(String macAlg, short macLength) throws IOException {
		mac = new KeySet(macAlg, macLength);
		blob = build(macAlg, macLength);
	}
	
	/**
	 * A zero size switches all three cipher names to NullCipher and keeps the earlier key sizes.
	 * Any other value sets all three sizes. Either change stays in the static fields.
	 */
	public IdentityBuilder(String macAlg, short macLength, short keySizeAll) throws IOException {
		if(0 == keySizeAll) {
			primaryCipher = NULL_CIPHER;
			secondaryCipher = NULL_CIPHER;
			tertiaryCipher = NULL_CIPHER;
		} else {
			keySize = keySizeAll;
			keySizeB = keySizeAll;
			keySizeC = keySizeAll;
		}
		mac = new KeySet(macAlg, macLength);
		blob = build(macAlg, macLength);
	}

	/**
	 * Returns a copy so callers cannot change the stored blob.
	 */
	public byte[] getBlob() {
		return blob.clone();
	}

	public KeySet getMac() {
		return mac;
	}

	/**
	 * Obfuscates a Java String using a fixed transformation.
	 */
	private static byte[] obfuscate(String s) {
		// Each output byte is the input byte XOR the previous input byte, and the first is XORed
		// with 30; "AB" (0x41,0x42) becomes 0x5F,0x03.
		try {
			final byte[] bytes = s.getBytes(ASCII_CHARSET);
			byte z = 30;
			for (int i = 0; i < bytes.length; i++) {
				byte t = (byte) (bytes[i] ^ z);
				z = bytes[i];
				bytes[i] = t;
			}
			return bytes;
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}
	}

	private void writeString(ByteArrayOutputStream out, String s) throws IOException {
		final byte[] bytes = obfuscate(s);
		out.write((byte) bytes.length);
		out.write(bytes);
	}

	private byte[] build(String macAlg, short macLength) throws IOException {
		short[] keyLengths = { keySize, keySizeB, keySizeC, macLength};

		// ofs[0..3]: offsets of the three cipher names and the mac algorithm name,
		// ofs[4..6]: offsets of the three mac key blocks (16-byte aligned)
		short[] ofs = new short[7];

		// The header is 2 (version) + 8 (four lengths) + 14 (seven offsets) = 24 bytes, so the
		// first name starts at byte 24. Each later name starts one length byte plus the previous
		// name's text further on; with "AES/CBC/PKCS5Padding" (20 chars), ofs[1] = 45.
		ofs[0] = (short) (2 + 2 * keyLengths.length + 2 * ofs.length);
		ofs[1] = (short) (ofs[0] + primaryCipher.length() + 1);
		ofs[2] = (short) (ofs[1] + secondaryCipher.length() + 1);
		ofs[3] = (short) (ofs[2] + tertiaryCipher.length() + 1);

		// pad to 16-byte alignment.
		int t = ofs[3] + macAlg.length() + 1;
		// Rounds up to a multiple of 16. With the default names t is 96 and stays 96; t = 97 would
		// become 112.
		int maxOfs = (t + 15) / 16 * 16;

		// The blocks are built before the offsets are written because ofs[5] and ofs[6] depend on
		// their lengths; block C ends at the blob end, so it needs no end offset.
		byte[] macA = mac.applyPrimary(encoder);
		byte[] macB = mac.applySecondary(encoder);
		byte[] macC = mac.apply(encoder);

		ofs[4] = (short) maxOfs;
		ofs[5] = (short) (ofs[4] + macA.length);
		ofs[6] = (short) (ofs[5] + macB.length);

		ByteArrayOutputStream b = new ByteArrayOutputStream(1024);
		
		writeShort(b, VERSION);
		writeShorts(b, keyLengths);
		writeShorts(b, ofs);
		// Each assert checks the written size against a computed offset, which catches any drift
		// between the length formulas and writeString.
		assert b.size() == ofs[0];
		writeString(b, primaryCipher);
		assert b.size() == ofs[1];
		writeString(b, secondaryCipher);
		assert b.size() == ofs[2];
		writeString(b, tertiaryCipher);
		assert b.size() == ofs[3];
		writeString(b, macAlg);
		assert b.size() == t;
		// Zero bytes fill the gap up to the aligned start of block A.
		if (maxOfs != t) {
			b.write(new byte[maxOfs - t]);
		}
		assert b.size() == ofs[4];
		b.write(macA);
		b.write(macB);
		b.write(macC);
		
		return b.toByteArray();
	}

	/**
	 * Encoder handed to KeySet; it turns each SecretKey into bytes through TokenEncoder, the same
	 * codec CryptoIdentity uses to decode versions other than 1.
	 */
	private static SecretKeyEncoder encoder = new SecretKeyEncoder() {
		@Override
		public byte[] encode(final SecretKey sk) throws IOException {
			return TokenEncoder.encode(sk);
		}
	};

	/**
	 * Big-endian, high byte first, matching CryptoIdentity.readShort.
	 */
	private void writeShort(ByteArrayOutputStream b, short i) throws IOException {
		byte[] buf = new byte[2];
		buf[1] = (byte) (i & 0xff);
		buf[0] = (byte) ((i >> 8) & 0xff);

		b.write(buf);
	}

	private void writeShorts(ByteArrayOutputStream b, short[] array) throws IOException {
		for (short x : array) {
			writeShort(b, x);
		}
	}
}
