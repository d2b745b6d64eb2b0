package com.tellenix.lm.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

/** Key obfuscation, token encoding, the cryptographic identity blob, key sets. */
class KeyProtectionJobsTest {

    static byte[] bytes(int n) {
        byte[] b = new byte[n];
        // Seeding with n gives each length the same bytes on every run.
        new Random(n).nextBytes(b);
        return b;
    }

    @Test
    void keysRoundTripThroughObfuscationAndTokens() throws Exception {
        for (int n : new int[] {1, 3, 4, 5, 16, 17, 294}) {
            byte[] in = bytes(n), obf = KeyObfuscator.obfuscate(in);
            // The length is 12 plus 40 for each started four-byte group: n=5 gives 12 + 40*2 = 92,
            // and n=294 gives 12 + 40*74 = 2972.
            assertEquals(12 + 40 * ((n + 3) / 4), obf.length, "obfuscated " + n);
            assertArrayEquals(in, KeyDeobfuscator.deobfuscate(obf), "obfuscated " + n);
            assertFalse(Arrays.equals(obf, KeyObfuscator.obfuscate(in)));
            assertArrayEquals(in, TokenEncoder.decode(TokenEncoder.encode(in)), "tokens " + n);
        }
        IdentityBuilder builder = new IdentityBuilder();
        CryptoIdentity id = new CryptoIdentity(builder.getBlob());
        assertArrayEquals(new String[] {"AES/CBC/PKCS5Padding", "AES/CBC/PKCS5Padding", "AES/CBC/PKCS5Padding",
            "HmacSHA1", "AESWrap", "HmacAESWrap"}, id.getNames());
        KeySet mac = builder.getMac();
        // The blob's three secrets equal the primary, secondary and main keys of the builder's MAC
        // key set.
        assertArrayEquals(mac.getPrimaryKey().getKeyBytes(), id.getSecretA());
        assertArrayEquals(mac.getSecondaryKey().getKeyBytes(), id.getSecretB());
        assertArrayEquals(mac.getKey().getKeyBytes(), id.getSecretC());
    }

    @Test
    void settingTheLowByteOrShortKeepsTheUpperBits() {
        UnsignedWord word = new UnsignedWord(0x12345678L);
        // The new low byte replaces only bits 0 to 7, and 0xff, which is negative as a byte, does
        // not spread into the upper bits.
        assertEquals(0x123456ffL, word.setLowByte((byte) 0xff).getValue());
        assertEquals(0x1234fffeL, word.setLowShort((short) 0xfffe).getValue());
    }

    @Test
    void damagedInputIsRefused() throws Exception {
        byte[] obf = KeyObfuscator.obfuscate(bytes(8));
        byte[] version = obf.clone(), noLength = obf.clone(), badOp = obf.clone();
        version[3] = KeyObfuscator.VERSION + 1;
        noLength[6] = noLength[7] = 0;
        badOp[15] = 9;
        // Refused inputs are null, a 43-byte array, a truncated copy, a raised version at index 3,
        // zeroed bytes 6 and 7, and a changed byte 15.
        for (byte[] bad : new byte[][] {null, new byte[43], Arrays.copyOf(obf, 45), version, noLength, badOp})
            assertThrows(IllegalArgumentException.class, () -> KeyDeobfuscator.deobfuscate(bad));

        byte[] tokens = TokenEncoder.encode(bytes(5));
        assertEquals(3, tokens[0]);
        assertEquals(3, tokens[1]);
        byte[] marker = tokens.clone(), opcode = Arrays.copyOf(tokens, tokens.length + 1);
        marker[0] = 4;
        opcode[tokens.length] = 19;
        // The encoding of the empty array, a changed first byte and a trailing extra byte all fail
        // to decode.
        for (byte[] bad : new byte[][] {TokenEncoder.encode(new byte[0]), marker, opcode})
            assertThrows(TokenEncoder.TokenFormatException.class, () -> TokenEncoder.decode(bad));

        byte[] blob = new IdentityBuilder().getBlob();
        blob[1] = (byte) (IdentityBuilder.VERSION + 1);
        assertThrows(IllegalArgumentException.class, () -> new CryptoIdentity(blob));
    }

    @Test
    void keySetsAndBuildersTakeTheRequestedMac() throws Exception {
        IdentityBuilder builder = new IdentityBuilder("HmacSHA256", (short) 256);
        CryptoIdentity id = new CryptoIdentity(builder.getBlob());
        assertEquals("HmacSHA256", id.getNames()[3]);
        // Only the fourth entry follows the requested MAC length, and 256 bits gives a 32-byte
        // third secret.
        assertArrayEquals(new short[] {128, 128, 128, 256}, id.getKeyLengths());
        assertEquals(32, id.getSecretC().length);

        KeySet set = new KeySet("HmacSHA512", 512);
        assertEquals(512, set.getKey().getKeySize());
        assertEquals(128, set.getPrimaryKey().getKeySize());
        assertEquals("AES", set.getSecondaryKey().toSecretKey().getAlgorithm());
        // The result of apply decodes back to the main key bytes, and the result of applyPrimary
        // decodes back to the primary key bytes.
        assertArrayEquals(set.getKey().getKeyBytes(), TokenEncoder.decode(set.apply(TokenEncoder::encode)));
        assertArrayEquals(set.getPrimaryKey().getKeyBytes(), TokenEncoder.decode(set.applyPrimary(TokenEncoder::encode)));
        // An unknown algorithm gives an unchecked RuntimeException, not a checked exception.
        assertThrows(RuntimeException.class, () -> KeyGen.generate("NoSuchCipher", 128));
    }
}
