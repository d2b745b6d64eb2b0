package com.tellenix.lm.signer;

import com.tellenix.lm.TellenixTypes.CryptoStrengthLk;
import com.tellenix.lm.TellenixTypes.CryptoType;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Signer that generates a 6 byte license key from the collected data
 * and an 8 byte key.
 * <p>
 * The data is processed in blocks of 8 bytes: each block is xored into
 * the state, the key is mixed in after the first block, and the state is
 * permuted after every block. The finished state is truncated to the
 * signature length.
 */
public class LicenseKeySigner implements Signer {

    private byte[] key;

    public CryptoType getType()
    {
        return CryptoType.LICENSE_KEY;
    }

    public String getLabel()
    {
        return "lk.label";
    }

    /**
     * Generates the key data for this signer
     */
    public void generateKeyPair() throws SignerException
    {
        SecureRandom rand;
        try {
            rand = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException ex) {
            throw new SignerException(ex, "flxErr.signer.createRandomGenerator");
        }
        // generate two ints of randomness
        int key1 = rand.nextInt();
        int key2 = rand.nextInt();

        // write out those two ints as 8 bytes of key
        key = new byte[8];
        key[0] = (byte)((byte)(key1 >> 24) & 0xff);
        key[1] = (byte)((byte)(key1 >> 16) & 0xff);
        key[2] = (byte)((byte)(key1 >> 8) & 0xff);
        key[3] = (byte)((byte)key1 & 0xff);
        key[4] = (byte)((byte)(key2 >> 24) & 0xff);
        key[5] = (byte)((byte)(key2 >> 16) & 0xff);
        key[6] = (byte)((byte)(key2 >> 8) & 0xff);
        key[7] = (byte)((byte)key2 & 0xff);
    }

    /**
     * Returns the key
     *
     * @return the key
     */
    public byte[] getPrivateKey()
    {
        return getPublicKey();
    }

    /**
     * Returns the key
     *
     * @return the key
     */
    public byte[] getPublicKey()
    {
        return key;
    }

    public void setPrivateKey(byte[] aKey) throws SignerException
    {
        setPublicKey(aKey);
    }

    /**
     * Sets the public key
     */
    public void setPublicKey(byte[] aKey) throws SignerException
    {
        if ((aKey == null) || (aKey.length != 8)) {
            throw new SignerException("flxErr.signer.badPublicKey");
        } else {
            key = new byte[8];
            System.arraycopy(aKey, 0, key, 0, 8);
        }
    }

    public int getStrength()
    {
        return STRENGTH;
    }

    /**
     * Sets the cryptographic strength for this key
     */
    public void setStrength(int aStrength) throws SignerException
    {
        if (aStrength != STRENGTH) {
            throw new SignerException("flxErr.signer.badStrength", aStrength);
        }
    }

    /**
     * Returns the localization keys for the strengths of this signer type
     *
     * @return the localization keys
     */
    public String[] getStrengthLabels()
    {
        String[] strengthLabels = { "lk.strength.standard.label" };

        return strengthLabels;
    }

    /**
     * Returns the cryptographic strengths for license key signers - 1 by design
     *
     * @return the signer strength
     */
    public int[] getStrengths()
    {
        return new int[] { STRENGTH };
    }

    /**
     * Prepares for signing, which is the same as preparing for verification
     */
    public void initSign() throws SignerException
    {
        initVerify();
    }

    /**
     * Returns the signature of the data
     *
     * @return the signature
     */
    public byte[] sign()
    {
        // first, round up length to the nearest multiple of BLOCK_SIZE
        byte[] snapshot =
            new byte[(length / BLOCK_SIZE + (length % BLOCK_SIZE != 0 ? 1 : 0)) *
                BLOCK_SIZE];

        System.arraycopy(buffer, 0, snapshot, 0, length);
        for (int i = length; i < snapshot.length; i++) {
            snapshot[i] = 0;
        }
        byte[] state = new byte[BLOCK_SIZE];

        for (int i = 0; i < state.length; i++) {
            state[i] = 0;
        }

        for (int i = 0; i < length; i += BLOCK_SIZE) {
            // xor the next block of data into the state
            state[0] ^= snapshot[i];
            state[1] ^= snapshot[i + 1];
            state[2] ^= snapshot[i + 2];
            state[3] ^= snapshot[i + 3];
            state[4] ^= snapshot[i + 4];
            state[5] ^= snapshot[i + 5];
            state[6] ^= snapshot[i + 6];
            state[7] ^= snapshot[i + 7];
            // if this is the first block
            if (i == 0) {
                mixBlock(state);                // mix in the key
            }
            // permute it
            permute(state);
        }

        // finish the hash up
        finish(state);

        // truncate the rest for the license key
        byte[] temp = new byte[SIGNATURE_LENGTH];

        for (int i = 0; i < temp.length; i++) {
            temp[i] = state[i];
        }

        return temp;
    }

    /**
     * Discards the data collected so far
     */
    public void initVerify() throws SignerException
    {
        length = 0;
    }

    /**
     * Returns if the verification was a success
     *
     * @return true if the license key matched the data
     */
    public boolean verify(byte[] aSignature)
    {
        // a signature of the wrong length can never match
        if (aSignature.length != SIGNATURE_LENGTH) {
            return false;
        }

        // generate the signature from the data
        byte[] signature = sign();

        // see if it is the same
        for (int i = 0; i < SIGNATURE_LENGTH; i++) {
            if (signature[i] != aSignature[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Adds one octet to the data to be digested
     */
    public void update(int b) throws IOException
    {
        if (length >= buffer.length) {
            byte[] temp = new byte[buffer.length * 2];
            System.arraycopy(buffer, 0, temp, 0, length);
            buffer = temp;
        }
        buffer[length++] = (byte)b;
    }

// Generic core methods start here
    /**
     * Takes a portion of the key and mixes it into the state.
     */
    protected void mixBlock(byte[] aState)
    {
        mixWords(aState, 0);
        mixWords(aState, 4);
    }

    /**
     * Mixes the key into half of the state
     */
    private void mixWords(byte[] aState, int aOffset)
    {
        aState[aOffset] ^= key[aOffset + 3];
        aState[aOffset + 1] ^= key[aOffset + 2];
        aState[aOffset + 2] ^= key[aOffset + 1];
        aState[aOffset + 3] ^= key[aOffset];
    }

    /**
     * Permute the specified digest state by rearranging and adding the state
     * to itself.
     */
    protected void permute(byte[] aState)
    {
        // get our old values out
        byte a = aState[0];
        byte b = aState[1];
        byte c = aState[2];
        byte d = aState[3];
        byte e = aState[4];
        byte f = aState[5];
        byte g = aState[6];
        byte h = aState[7];

        // write our new values back by adding and rearranging the old values
        aState[0] = (byte)((h + e + 0) & 0xff);
        aState[1] = (byte)((f + d + 0) & 0xff);
        aState[2] = (byte)(~(e + c + 0) & 0xff);
        aState[3] = (byte)((a + f + 0) & 0xff);

        aState[4] = (byte)((g + d + 0) & 0xff);
        aState[5] = (byte)(~(b + g + 0) & 0xff);
        aState[6] = (byte)((a + h + 0) & 0xff);
        aState[7] = (byte)((b + c + 0) & 0xff);
    }

// Specific core methods start here
    /**
     * Folds the bit-reversed last two bytes of the state into the first two
     * and clears them.
     */
    private void finish(byte[] aState)
    {
        // reverse the bits of the last two values
        aState[7] = (byte)(reverseBits(aState[7]) & 0xff);
        aState[6] = (byte)(reverseBits(aState[6]) & 0xff);

        // do some extra permutation to pick up some bits from the last 2 values
        aState[0] = (byte)((aState[7] + aState[0]) & 0xff);
        aState[1] = (byte)((aState[6] + aState[1]) & 0xff);

        // clear the last two values
        aState[7] = (byte)0;
        aState[6] = (byte)0;
    }

    /**
     * Reverses the bits of the octet
     */
    protected int reverseBits(int in)
    {
        byte out = 0;

        for (int i = 0, j = 7; i < 8; i++, j--) {
            out |= (in & (1 << i)) != 0 ? (1 << j) : 0;
        }

        return out;
    }

// Instance fields
    private byte[] buffer = new byte[2 * BLOCK_SIZE];
    private int length = 0;

// Constants
    /**
     * The only supported strength
     */
    private static final int STRENGTH = CryptoStrengthLk.STANDARD.toInt();

    /**
     * Block size in bytes
     */
    protected static final int BLOCK_SIZE = 8;

    /**
     * Number of bytes of signature for Tellenix Licensing license keys
     */
    private static final int SIGNATURE_LENGTH = 6;
}
