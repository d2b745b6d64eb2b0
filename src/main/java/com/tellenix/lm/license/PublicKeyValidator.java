package com.tellenix.lm.license;

import com.tellenix.lm.LicenseException;
import com.tellenix.lm.LicenseInfo;
import com.tellenix.lm.constants.LicenseConstants;
import com.tellenix.lm.constants.LicenseConstants.PlatformBits1;
import com.tellenix.lm.constants.LicenseConstants.PlatformBits2;
import com.tellenix.lm.signer.SignerException;
import com.tellenix.lm.TellenixTypes.CodedValue;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles a Publisher Key.
 *
 * A public key consists of:
 * <ul>
 *  <li>An identity string (any length)
 *  <li>A key - a sequence of five 32-bit values, usually represented as hex strings
 * </ul>
 *
 * The key provides:
 * <ul>
 *  <li>Key words - the first four values as integers
 *  <li>Platforms - a list of platforms (each platform is a string starting with 'FNE_')
 *  <li>Expiry - the date when the publisher key expires, or 'permanent'
 * </ul>
 */
public class PublicKeyValidator {
    //
    // Platform names.
    //
    public static final String PLATFORM_JAVA = "FNE_JAVA";
    public static final String PLATFORM_JAVA_LINUX_X86 = "FNE_JAVA_LINUX_X86";
    public static final String PLATFORM_JAVA_LINUX_X64 = "FNE_JAVA_LINUX_X64";
    public static final String PLATFORM_JAVA_SOLARIS_SPARC32 = "FNE_JAVA_SOLARIS_SPARC32";
    public static final String PLATFORM_JAVA_SOLARIS_SPARC64 = "FNE_JAVA_SOLARIS_SPARC64";
    public static final String PLATFORM_JAVA_WIN_X86 = "FNE_JAVA_WIN_X86";
    public static final String PLATFORM_JAVA_WIN_X64 = "FNE_JAVA_WIN_X64";

    /**
     * Constructor based on strings representing the key words.
     * @param identity The unique string that goes with the key words
     * @param keyWords The five 32-bit words that make the key in hex format
     * @throws LicenseException Invalid key words
     */
    public PublicKeyValidator(String identity, String[] keyWords) throws LicenseException {
        this(identity, parseHexAll(keyWords));
    }

    /** Constructor from a publisher identity. */
    public PublicKeyValidator(LicenseInfo pubId) throws SignerException {
        this(pubId.getPublisherName(), pubId.getPublisherKey());
    }

    /**
     * Constructor based on numeric values representing the key words.
     * @param identity The unique string that goes with the key words
     * @param keyWords The five 32-bit words that make the key
     * @throws SignerException Validation error with the identity/key pair
     */
    public PublicKeyValidator(String identity, int[] keyWords) throws SignerException {
        // Exactly five words: four key words plus the check word.
        if (identity == null || keyWords == null || keyWords.length != WORD_COUNT) {
            throw new SignerException("flxErr.pubKey.validateParams");
        }
        this.identity = identity;
        this.keyWords = keyWords;

        // Derive the key words.
        final int[] derivedKeyWords = deriveKeyWords();
        // computeCheck reads derived word 1 with its low 7 bits still set, so swapping these steps
        // changes the check.
        final int verifyCheck = computeCheck(derivedKeyWords);  // Must call before clearing derived key word.

        // The high half of derived word 3, XORed with the mask's high half, must equal its low
        // half. The mask's low 16 bits are zero, so the low half is unchanged.
        final int expectedExpirySig = ((derivedKeyWords[3] ^ CHECK_MASK) >> 16 & 0xFFFF) - (derivedKeyWords[3] & 0xFFFF);
        // The low 7 bits of derived word 1 hold the count of set bits in the four derived words,
        // counted with those 7 bits cleared.
        final int expectedBitCount = derivedKeyWords[1] & 0x7f;
        derivedKeyWords[1] &= ~0x7f;

        // Validate the key.
        if (expectedExpirySig != 0
            || expectedBitCount != countBits(derivedKeyWords)
            || keyWords[4] != verifyCheck)
        {
            throw new SignerException("flxErr.pubKey.invalid");
        }

        // Now get the good info.
        if ((derivedKeyWords[0] & 0x100000) == 0) {
            // The low half packs 7 bits of year, 4 of month and 5 of day, so the year is at most
            // 1900 + 127. Example: 0xFACF gives year field 125, month 6, day 15.
            int expiryWord = derivedKeyWords[3] & 0xFFFF;
            final int year = 1900 + ((expiryWord >> 9) & 0x007F);
            final int month = (expiryWord >> 5) & 0x000F;
            final int day = expiryWord & 0x001F;
            expiry = DateUtils.dateOf(year, month, day);
        }
        addPlatforms(derivedKeyWords[1], PlatformBits1.values());
        addPlatforms(derivedKeyWords[2], PlatformBits2.values());
        Collections.sort(platforms);
        Collections.sort(platformLabels);
        // A key that grants no platform is rejected even when it is otherwise valid.
        if (platforms.isEmpty()) {
            throw new SignerException("flxErr.pubKey.noPlatforms");
        }
    }

    /** Get the identity associated with this key. */
    public String getIdentity() {
        return identity;
    }

    /** Returns the five words composing the key. */
    public int[] getKeyWords() {
        return keyWords;
    }

    /** Takes into account the mode this is in. */
    public List<String> getPlatforms() {
        // Outside the internal build, callers get a new empty list on every call; the internal
        // build returns the live list.
        return INTERNAL_BUILD ? platforms : new LinkedList<String>();
    }

    /** Takes into account the mode this is in. */
    public List<String> getPlatformLabels() {
        return INTERNAL_BUILD ? platformLabels : new LinkedList<String>();
    }

    /**
     * Returns a key's expiry date as text.
     */
    public String getExpiryText() {
        return DateUtils.formatExpiryOrPermanent(expiry);
    }

    /**
     * Test a key for validity for one or more platforms.
     * @param platformNames One or more names like 'FNE_JAVA_WIN_X86'
     * @throws SignerException One return code for everything wrong
     */
    public void checkPlatforms(String... platformNames) throws SignerException {
        // A null expiry means permanent. With no names only expiry is checked; otherwise one
        // matching name is enough.
        if (expiry != null && DateUtils.today().after(expiry)) {
            throw new SignerException("flxErr.pubKey.expired", getExpiryText());
        }
        if (platformNames != null && platformNames.length > 0) {
            for (String name: platformNames) {
                if (platforms.contains(name)) {
                    return;
                }
            }
            StringBuilder names = new StringBuilder();
            for (String name: platformNames) {
                if (names.length() > 0) names.append(' ');
                names.append(name);
            }
            throw new SignerException("flxErr.pubKey.noPlatformLicense", names.toString());
        }
    }

    /**
     * Convert hex to integer.
     *
     * Accept hex formats: 10, 0x10, 0X10, 0000000001234. (any number of leading zeros,
     * followed by at most eight hex digits)
     *
     * @param hex Hex image to convert
     * @return Integer value
     * @throws LicenseException
     */
    public static int parseHex(String hex) throws LicenseException {
        Matcher m = HEX_PATTERN.matcher(hex.trim());
        if (m.matches()) {
            // Eight digits fit in 32 bits; values above 0x7FFFFFFF come back negative, so
            // "FFFFFFFF" gives -1. A null string throws NullPointerException.
            return (int)(Long.parseLong(m.group(1), 16) & 0xFFFFFFFF);
        }
        throw new LicenseException("flxErr.pubKey.parsing", hex);
    }

    public static int[] parseHexAll(String[] hexStrings) throws LicenseException {
        int[] result = new int[hexStrings.length];
        for (int i = 0; i < hexStrings.length; i++) {
            result[i] = parseHex(hexStrings[i]);
        }
        return result;
    }

    /** Returns hex string with 0x prefix. */
    public static String toHex(int n) {
        // Lowercase and unpadded, with negatives in unsigned form: -1 gives 0xffffffff and 16
        // gives 0x10. parseHex reads both back.
        return "0x" + Integer.toHexString(n);
    }

    public static String[] toHexAll(int[] ints) {
        String[] result = new String[ints.length];
        for (int i = 0; i < ints.length; i++) {
            result[i] = toHex(ints[i]);
        }
        return result;
    }
    /**
     * Validate the given key word set.
     *
     * @param identity Unique identifying string
     * @param keys A sequence of five 32-bit words
     * @return The words as numbers
     * @throws LicenseException
     */
    public static int[] validate(String identity, String[] keys) throws LicenseException {
        int[] hexKeys = parseHexAll(keys);
        new PublicKeyValidator(identity, hexKeys).checkPlatforms();
        return hexKeys;
    }

    /**
     * Validate the given key word set.
     *
     * @param identity Unique identifying string
     * @param keys A sequence of five 32-bit words
     * @throws SignerException
     */
    public static void validateKeyWords(String identity, int[] keys) throws SignerException {
        new PublicKeyValidator(identity, keys).checkPlatforms();
    }

    /** Add the appropriate platform strings to the list. */
    private void addPlatforms(int bits, CodedValue[] platformBits) {
        for (CodedValue v: platformBits) {
            // One set bit may match several values; only FNE_ names are kept.
            if ((bits & v.getId()) != 0) {
                String name = v.toString();
                // Name must start with FNE_.
                if (name.startsWith("FNE_")) {
                    platforms.add(name);
                    platformLabels.add(Codecs.toName(v));
                }
            }
        }
    }

    /** Derive the key words from the given ones. */
    private int[] deriveKeyWords() {
        // Only words 0 to 3 are used; word 4 is the check word.
        int[] result = new int[4];
        // Compute a seed
        int seed = -337091022;
        for (int i = 0; i < identity.length(); i++) {
            // Each char goes into byte i mod 4 of the seed. Chars wider than 8 bits spill into the
            // next byte, and bits past 32 are dropped by the int assignment.
            seed ^= (long)identity.charAt(i) << (i % 4) * 8;
        }

        // Derive the key words.
        for (int i = 0; i < 4; i++) {
            if (i > 0) {
                // Each word chains in the previous derived and raw words, so changing one raw word
                // changes every later derived word.
                result[i] = (result[i-1] ^ keyWords[i-1] ^ scrambleWord(keyWords[i]));
            } else {
                result[i] = seed ^ scrambleWord(keyWords[0]);
            }
        }
        return result;
    }

    /**
     * Compute the check word for the key.
     * @param keyWords The four words derived from the identity
     * @return The 32 bit check word.
     */
    private int computeCheck(int[] keyWords) {
        int compare0 = 0;
        for (int i = 0; i < identity.length(); i++) {
            // Chars are placed in the reverse byte order of the seed in deriveKeyWords.
            compare0 ^= (long)identity.charAt(i) << (3 - i % 4) * 8;
        }
        compare0 ^= (0x6f7330b8 ^ keyWords[1] ^ keyWords[2]);
        // Zero is replaced, so the check is never 0 and a key whose fifth word is 0 never
        // validates.
        if (compare0 == 0) compare0 = SEED;
        return compare0;
    }

    private int countBits(int[] keys) {
        int cnt = 0;
        int keysIx = 0;
        long keyWord0 = keys[keysIx];
        long keyWord;
        // Four passes over words 0 to 3. The inner loop runs from 23 down to -39 in steps of 2,
        // which is 32 times, so every bit of each word is counted. With the count bits cleared the
        // total is at most 121.
        for (int oddEvenIx = 3; oddEvenIx >= 0; oddEvenIx--) {
            keyWord = keys[keysIx++];
            for (int bitIx = WORD_COUNT * 5 - 2; bitIx >= WORD_COUNT * 5 - 2 - 62; bitIx -= 2) {
                if ((keyWord & 0x1) != 0) cnt++;
                keyWord >>= 1;
            }
        }
        return cnt;
    }

    /**
     * Scramble a word by reversing bits and swapping nibbles of its bytes
     * and mixing the bytes with XOR.
     * @param word 32-bit input
     * @return Result
     */
    private int scrambleWord(int word) {
        int b0 = (word) & 0xFF;
        int b1 = (word >> 8) & 0xFF;
        int b2 = (word >> 16) & 0xFF;
        int b3 = (word >> 24) & 0xFF;
        int high = this.swapNibbles(this.reverseBits(b2));
        int third = high ^ this.swapNibbles(b3);
        int second = high ^ this.reverseBits(b1);
        // ^ binds tighter than |. Each part fills one byte, so from high to low the bytes are
        // high, third, second, and second ^ reverseBits(swapNibbles(b0)).
        return second ^ this.reverseBits(this.swapNibbles(b0)) | second << 8 | third << 16 | high << 24;
    }

    /**
     * Example: 0x3C gives 0xC3.
     */
    private int swapNibbles(int b) {
        int a0 = b & 0xF;
        int a1 = (b & 0xF0) >> 4;
        return a0 << 4 | a1 % 0x10;
    }

    /**
     * Example: 0x01 gives 0x80, and 0x0F gives 0xF0.
     */
    private int reverseBits(int b) {
        return ( (b & 0x80) != 0 ? 0x1 : 0)
             | ( (b & 0x40) != 0 ? 0x2 : 0)
             | ( (b & 0x20) != 0 ? 0x4 : 0)
             | ( (b & 0x10) != 0 ? 0x8 : 0)
             | ( (b & 0x08) != 0 ? 0x10 : 0)
             | ( (b & 0x04) != 0 ? 0x20 : 0)
             | ( (b & 0x02) != 0 ? 0x40 : 0)
             | ( (b & 0x01) != 0 ? 0x80 : 0);
    }

    /** The text unique to this key. */
    private String identity;

    /**
     * The key - 5 numbers.
     * The fifth one is the check word.*/
    private int[] keyWords;

    /** The platforms pulled out of the key. */
    private List<String> platforms = new LinkedList<String>();

    /** The platform strings converted to user-friendly names. */
    private List<String> platformLabels = new LinkedList<String>();

    /** The expiry of a key, if present. */
    private Date expiry;

    /**
     * Accepts an optional 0x prefix, any leading zeros, then one to eight hex digits.
     * "000000001234" is accepted; nine significant digits are not.
     */
    private final static Pattern HEX_PATTERN = Pattern.compile("(?:0[xX])?(0*[0-9A-Fa-f]{1,8})");

    // Check word used when the computed one is zero.
    private static final int SEED = 0x6f7330b8;

    // Mask for computing the key check word.
    private static final int CHECK_MASK = 0xA3EF0000;

    // Number of 32-bit words in a publisher key.
    private static final int WORD_COUNT = 5;

    /** Whether this is the internal build. */
    static private boolean INTERNAL_BUILD = LicenseConstants.class.getName().endsWith("InternalConstants");
}
