package com.tellenix.lm.license;

import com.tellenix.lm.LicenseException;
import com.tellenix.lm.messages.Messages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;

/**
 * This encoder/decoder converts values written by a subclass into compact
 * alphanumeric codes over a given symbol set, and decodes such codes back.
 * The fields are written and read by the subclass through the abstract
 * {@code writeBody} and {@code readBody} methods.
 * <p>
 * A symbol set is specified as a string of symbols, each occurring only
 * once. Exceptions are thrown if any symbol is duplicated, is a space, or if
 * the set is too small (the minimum is two characters).
 */

public abstract class ShortCode {

    /**
     * Pre-defined symbol sets. The names listed by the
     * {@code Base.supportedTypeNames} resource select the ones reported by
     * {@code listSupportedTypes}.
     */
    public enum Alphabet {
        BASE10 ("0123456789"),
        BASE16 ("0123456789ABCDEF"),
        BASE34 ("0123456789ABCDEFGHJKLMNPQRSTUVWXYZ"),
        BASE36 ("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ");

        private Alphabet (String symbols) {
            this.symbols = symbols;
        }

        public String getSymbols() {
            return symbols;
        }

        /**
         * Requires an exact, case-sensitive match of the whole symbol string; returns null when
         * none matches.
         */
        public static Alphabet fromSymbols (String symbols) {
            for (Alphabet alphabet : Alphabet.values ()) {
                if (alphabet.symbols.equals (symbols))
                    return alphabet;
            }
            return null;
        }
        private String symbols;
    }

    /**
     * List the supported alphabets, wrapping lines longer than maxLen.
     */
    public static String listSupportedTypes (String indent, int maxLen) {
        int wrap = 0;
        boolean first = true;

        if (indent == null)
            indent = "";
        StringBuilder buf = new StringBuilder (indent);
        wrap = indent.length ();
        for (Alphabet k : alphabets) {
            final String s = k.toString ();
            final int len = s.length ();
            // Three is reserved for the ", " separator plus one more character. A name that would
            // overflow starts a new line after a trailing comma, with no separator before it.
            if (wrap + len + 3 > maxLen) {
                buf.append (",\n" + indent);
                wrap = indent.length ();
                first = true;
            }
            if (first) {
                first = false;
            }
            else {
                buf.append (", ");
                wrap += 2;
            }
            buf.append (s);
            wrap += len;
        }
        return buf.toString ();
    }

    /**
     * Decode a code using one of the built-in alphabets. The input is
     * converted to upper case first.
     *
     * @param input
     *            is the encoded short key
     * @param type
     *            the alphabet whose symbols form the code
     * @param unit
     *            specifies the number of symbols between check digits.
     *            A value of 0 indicates no checksum is checked.
     * @throws LicenseException
     */
    public void decode (final String input, Alphabet type, int unit)
        throws LicenseException
            {
        // Upper-casing lets lower-case input decode with the built-in alphabets; the String
        // overload below matches case exactly.
        decode (input.toUpperCase (), type.getSymbols (), unit);
            }

    /**
     * Decode a short key. The string is decoded into 8-bit bytes, and a
     * subsequent pass is performed using the {@code readBody} method.
     *
     * @param code
     *            is the encoded short key
     * @param charset
     *            represents the set of "digits" forming the compressed
     *            string.
     * @param checksumUnit
     *            specifies the number of symbols between check digits.
     *            A value of 0 indicates no checksum is checked.
     *           
     * @throws LicenseException if a problem occurs inside the decoder.
     */
    public void decode (String code, String charset, int checksumUnit)
        throws LicenseException
    {
        // Stored before validation, so getCode, getCharset and getChecksumUnit report the
        // arguments even when this call throws.
        this.code = code;
        this.charset = charset;
        this.checksumUnit = checksumUnit;

        // Validate the symbol set and checksum unit.
        checkCharset (charset);
        checkChecksumUnit (checksumUnit);

        // Verify and remove the check symbols
        if (checksumUnit != 0)
            code = stripChecksums (code, charset, checksumUnit);

        BigInteger radix = BigInteger.valueOf (charset.length ());
        BigInteger value = BigInteger.valueOf (0);

        // The last symbol is the most significant digit, matching encodeValue, which emits the
        // least significant digit first. Example in BASE10: "21" decodes to 12.
        for (int i=code.length()-1; i >= 0; i--) {
            char c = code.charAt (i);
            int index = charset.indexOf (c);
            if (index < 0)
                throw new LicenseException ("flxErr.shortCodeBadInput", code);
            value = value.multiply (radix).add (BigInteger.valueOf (index));
        }

        // toByteArray drops leading zero bytes and may add a zero sign byte, so its length can
        // differ from what the code length implies.
        byte[] unpackedBytes = value.toByteArray ();
        // Example: 10 BASE16 symbols give 10 * 4 / 8 = 5 bytes.
        int nbytes = computeBytesNeeded (code.length (), charset.length ());
        byte[] bytes;

        // Left-pad with zero bytes up to the expected size.
        if (nbytes <= unpackedBytes.length) {
            bytes = unpackedBytes;
        } else {
            int diff = nbytes - unpackedBytes.length;
            bytes = new byte[nbytes];
            for (int i=0; i < diff; i++)
                bytes[i] = 0;
            System.arraycopy (unpackedBytes, 0, bytes, diff, unpackedBytes.length);
        }

        // Second phase done by readBody
        reader = new TappedInputStream
            (new ByteArrayInputStream (bytes), new TableRegister ());
        reader.setEofErrorKey ("flxErr.shortCodeTruncated");
        
        try {
            readBody ();
            // The count must be taken before the trailing byte is read, since reading it advances
            // the counter. Bytes after that trailing byte are not examined.
            int checksum = reader.getByteCount ();
            if (reader.readByte () != checksum)
                throw new LicenseException ("flxErr.shortCodeBadChecksum");
        }
        catch (IOException e) {
            throw new LicenseException (e, "flxErr.binary.readingMessage");
        }
    }

    /**
     * Encode using one of the built-in alphabets.
     *
     * @param symbolSet
     *            the alphabet whose symbols form the code
     * @param checksumUnit
     *            specifies the number of symbols between check digits.
     *            A value of 0 indicates no checksum is used.
     *            
     * @return the encoded string
     * @throws LicenseException
     */
    public String encodeWith (Alphabet symbolSet, int checksumUnit)
        throws LicenseException {
        return encodeValue (symbolSet.getSymbols (), checksumUnit);
    }

    /**
     * Encode the values written by {@code writeBody} into a code using a
     * specified symbol set.
     * <p>
     * The values are packed into a byte stream followed by a checksum byte.
     * The bytes are treated as a big-endian integer and converted to a
     * string of symbols. Check symbols are inserted if a checksum unit
     * is given.
     * 
     * @param symbols
     *            represents the symbol set to be used when mapping the
     *            byte array into a string of symbols
     * @param checksumUnit
     *            specifies the number of symbols between check digits.
     *            A value of 0 indicates no checksum is used.
     *
     * @return the encoded string
     */
    public String encodeValue (String symbols, int checksumUnit)
        throws LicenseException {
        this.charset = symbols;
        this.checksumUnit = checksumUnit;

        // Validate the symbol set and checksum unit.
        checkCharset (charset);
        checkChecksumUnit (checksumUnit);

        // Write the body followed by its checksum byte.
        writer = new ChecksumWriter ();

        try {
            writeBody ();
            // The count is taken before this write, so the trailing byte covers only the body.
            writer.writeByte (writer.getCount ());
        }
        catch (IOException e) {
            throw new LicenseException (e, "flxErr.unexpectedException");
        }
        byte[] bytes = writer.getBytes ();

        final int radix = symbols.length ();
        final BigInteger bradix = BigInteger.valueOf (radix);
        BigInteger value = new BigInteger (bytes);
        StringBuilder out = new StringBuilder ();

        // Symbols are appended least significant first, so the most significant digit ends up last
        // in the string.
        while (value.compareTo (bradix) >= 0) {
            BigInteger[] quotRem = value.divideAndRemainder (bradix);
            value = quotRem[0];
            int index = quotRem[1].intValue ();
            out.append (symbols.charAt (index));
        }
        // Integer division guarantees that this quotient will be
        // less than the radix.
        out.append (symbols.charAt (value.intValue ()));
        // Pad with the zero symbol up to the expected length.
        int size = computeCharsNeeded 
                (bytes.length, radix);
        // Padding goes at the most significant end with the zero symbol, so the decoded value is
        // unchanged.
        while (size > out.length ()) {
            out.append (symbols.charAt (0));
        }

        // Insert a check symbol after every checksumUnit - 1 symbols.
        if (checksumUnit != 0) {
            insertChecksums (out, symbols, checksumUnit);
        }
        
        return out.toString ();
    }

    /**
     * @return the code passed to the last decoding operation.
     */
    public String getCode () { return code; }

    /**
     * @return the symbol set used by the last encoding or
     *         decoding operation.
     */
    public String getCharset () { return charset; }

    /** 
     * @return # of symbols before inserted checksum symbol; a value of
     *         0 indicates that checksums are not used.
     */
    public int getChecksumUnit () { return checksumUnit; }

    /**
     * @return the short integer read during a previous decoding operation
     *         using {@link #readValue}.
     */
    public int getValue () { return value; }

    /**
     * @param value an integer (0 - 65535) to write to the stream when
     *              encoding.
     */
    public void setValue (int value) {
        this.value = value;
        hasValue = true;
    }

    /**
     * @return a byte array associated with the last encoding or
     *         decoding operation.
     */
    public byte[] getBytes () { return bytes; }

    /**
     * @param bytes an byte array to write to the stream when encoding.
     */
    public void setBytes (byte[] bytes) {
        this.bytes = bytes;
        // The flags are not stored in the code. A decoding instance must set the same hasValue and
        // hasBytes as the encoder, or readBody reads fields that were never written or skips
        // written ones.
        hasBytes = (bytes != null);
    }

    /**
     * Verify that the character set is valid. Throws a
     * {@code LicenseException} if the set is not found to be suitable.
     * Restrictions are as follows:
     * <li> Not fewer than 2 symbols
     * <li> No space symbols
     * <li> No duplicate symbols
     */
    public static void checkCharset (String charset)
        throws LicenseException
            {
        if (charset == null || charset.length () < 2)
            throw new LicenseException ("flxErr.shortCodeCharsetBadSize");
        // Now check for our other restrictions.
        final Set<Character> chars = new HashSet<Character> ();
        for (int i = 0; i < charset.length (); i++) {
            final char c = charset.charAt (i);
            // isSpaceChar covers Unicode space, line and paragraph separators; a tab is not one of
            // them.
            if (Character.isSpaceChar (c)) {
                throw new LicenseException ("flxErr.shortCodeCharsetNoSpace");
            }
            if (chars.contains (c)) {
                throw new LicenseException ("flxErr.shortCodeCharsetNoDups", c);
            }
            chars.add (c);
        }
            }

    public static void checkChecksumUnit (int checksumUnit)
        throws LicenseException {
        // A unit of 1 would give groups holding only a check symbol, and negative units have no
        // meaning, so both are rejected.
        if (checksumUnit == 0 || checksumUnit >= 2)
            return;
        throw new LicenseException ("flxErr.shortCodeBadChecksumUnit", checksumUnit);
    }

    protected static class ChecksumWriter extends ByteArrayBufferStream {
        public ChecksumWriter () {}

        public int getCount () {
            return counter.getCount ();
        }

        @Override
        protected void writeRawByte (int b) throws IOException {
            // Every raw byte, including the trailing checksum byte, passes through the register
            // before it is buffered.
            counter.update (b);
            super.writeRawByte (b);
        }
        private ByteCounter counter = new TableRegister ();
    }

    // Reads the encoded fields; implemented by subclasses.
    protected abstract void readBody () throws LicenseException, IOException;

    // Writes the fields to encode; implemented by subclasses.
    protected abstract void writeBody () throws LicenseException, IOException;

    protected void readBytes () throws IOException, LicenseException {
        if (hasBytes) {
            // The length prefix is a single unsigned byte, read back as 0 to 255.
            final int length = reader.readByte ();
            bytes = reader.readBytes (length);
        }
    }

    protected void writeBytes () throws IOException, LicenseException {
        if (hasBytes) {
            writer.writeByte (bytes.length);
            writer.writeBytes (bytes);
        }
    }

    protected void readValue () throws IOException, LicenseException {
        if (hasValue) {
            // The mask yields 0 to 65535 whatever the sign of the short read.
            value = reader.readShort () & 0xffff;
        }
    }

    protected void writeValue () throws IOException, LicenseException {
        if (hasValue) {
            writer.writeShort (value);
        }
    }

    protected int readLength () throws IOException, LicenseException {
        int length = reader.readByte ();

        // A first byte above 0x7f gives the number (1 to 4) of length
        // bytes that follow.
        if (length > 0x7f) {
            // Example: bytes 0x82 0x01 0x2C give nbytes 2 and length 0x012C = 300.
            int nbytes = length & 0x7f;
            if (nbytes < 1 || nbytes > 4)
                throw new LicenseException ("flxErr.shortCodeBadValueLength", nbytes);
            length = 0;
            while (nbytes > 0) {
                final int nextChar = reader.readByte ();
                length = (length << 8) | nextChar;
                nbytes--;                
            }
        }
        return length;
    }

    /**
	 * Put a length into the stream, which is written in the appropriate format
	 * for the data buffer.
	 * 
	 * @throws IOException
	 */
    protected void writeLength (int length) throws IOException {
        if (length <= 0x7f) {
            writer.writeByte (length);
        } else {
            // The length is written in a special format.
            // Above 127, the number of bytes that hold the length comes first,
            // with its high bit set.
            int nbytes;
            if (length > 16777215) { // 0xFFFFFF
                nbytes = 4;
            } else if (length > 65535) { // 0xFFFF
                nbytes = 3;
            } else if (length > 255) { // 0xFF
                nbytes = 2;
            } else {
                nbytes = 1;
            }
            writer.writeByte (0x80 | nbytes);
            while (nbytes > 0) {
                // Length bytes go most significant first, which is the order readLength rebuilds
                // them in.
                int nextByte = (length >> (nbytes-1)*8) & 0xff;
                writer.writeByte (nextByte);
                nbytes--;
            }
        }
	}
    
    private int computeBytesNeeded (int length, int radix) {
        int power;

        // For a power-of-two radix each symbol carries exactly power bits, and the count is
        // floored to whole bytes.
        if ((power = highBitPosition (radix)) != 0) {
            return length * power / 8;
        }
        // Otherwise compute by brute force. Generate the max value for
        // the given number of symbols and convert it to a byte array.
        BigInteger total = BigInteger.valueOf (0);
        BigInteger brad = BigInteger.valueOf (radix);
        BigInteger maxValue = BigInteger.valueOf (radix-1);
        for (int i=0; i < length; i++) {
            total = total.multiply (brad).add (maxValue);
        }
        // One less than the bytes of the maximum value, and one less
        // again if the first byte is a sign byte of zero.
        byte[] num = total.toByteArray ();
        // Example for BASE10 with 3 symbols: the maximum 999 is bytes 0x03 0xE7, and 2 - 1 = 1
        // byte.
        int value = num.length - 1;
        if (num[0] == 0)
            value--;
        return value;
    }

    /**
     * Compute the number of characters needed to encode the given number
     * of bytes.
     */
    private int computeCharsNeeded (int bytes, int radix) {
        int power;

        if ((power = highBitPosition (radix)) != 0) {
            // This is a ceiling division. Example: 5 bytes in BASE16 need (40 + 3) / 4 = 10
            // symbols.
            return (bytes * 8 + power - 1) / power;
        }
        // Handle brute force approach. Create a BigInteger having the correct
        // number of bytes and find the # of digits required for the base.
        byte[] magArray = new byte[bytes + 1];
        magArray[0] = 0;
        for (int i=1; i <= bytes; i++) {
            magArray[i] = (byte) 0xff;
        }
        // The leading zero byte keeps the value positive. Example: 1 byte in BASE10 is 255, and
        // three divisions by 10 reach 0, giving 3 symbols.
        BigInteger maxValue = new BigInteger (magArray);
        BigInteger brad = BigInteger.valueOf (radix);
        int size = 0;

        while (maxValue.compareTo (BigInteger.ZERO) > 0) {
            maxValue = maxValue.divide (brad);
            size++;
        }
        return size;
    }

    /**
     * If the input number is a power of 2, find that power. Otherwise return
     * 0.
     */
    private int highBitPosition (int radix) {
        // Compute # of bits needed to represent radix. Then check for
        // the special cases where symbol count is power of two.
        int nbits = 0, prevPos = 0;
        // Example: 16 has one set bit at position 4, so 4 is returned; 34 has two set bits, so 0
        // is returned.
        for (int curPos = -1; radix > 0;) {
            if ((radix & 0x1) != 0) {
                curPos++;
                nbits++;
            }
            prevPos = curPos++;
            radix >>= 1;
        }
        return nbits == 1 ? prevPos : 0;
    }

    /**
     * Inserts checksums into the symbol string.
     *
     * @param code is a (mutable) string to which the checksums will be
     *             added. A checksum symbol is inserted after every
     *             checksumUnit - 1 symbols.
     * @exception LicenseException if an input character is not found in the
     *            symbol set.
     */
    private void insertChecksums (StringBuilder code,
                                  String symbols,
                                  int checksumUnit)
        throws LicenseException {
        int chunkStart = 0;
        int chunkEnd = 0;
        int cc = 0;

        while (chunkStart < code.length ()) {
            // Each group holds checksumUnit - 1 data symbols, and a shorter final group still gets
            // its own check symbol. Example: 7 symbols with unit 4 become groups of 3, 3 and 1,
            // giving 10 symbols.
            chunkEnd += checksumUnit - 1;
            if (chunkEnd > code.length ())
                chunkEnd = code.length ();
            char cs = checksumChar (code.substring (chunkStart, chunkEnd),
                                    symbols,
                                    cc);
            code.insert (chunkEnd, cs);
            // The step is the full unit because the inserted check symbol now sits inside the
            // string.
            chunkStart += checksumUnit;
            chunkEnd = chunkStart;
            cc++;
        }
    }

    /**
     * Remove individual checksums from the symbol string. Each checksum
     * is recalculated and must match the last symbol of its group of
     * checksumUnit symbols.
     *
     * @param encodedValue is a string containing checksums.
     * @throws LicenseException if a checksum validation fails.
     */
    private String stripChecksums (String encodedValue,
                                   String symbols,
                                   int checksumUnit)
        throws LicenseException
            {
        final StringBuilder out = new StringBuilder ();
        int chunkStart = 0;
        int chunkEnd = 0;
        int cc = 0;

        while (chunkStart < encodedValue.length ()) {
            chunkEnd += checksumUnit;
            if (chunkEnd > encodedValue.length ()) {
                chunkEnd = encodedValue.length ();
            }
            // The last symbol of each group, including a shorter final group, is its check symbol.
            String sub = encodedValue.substring (chunkStart, chunkEnd - 1);
            char cs = checksumChar (sub, symbols, cc);
            if (cs != encodedValue.charAt (chunkEnd - 1)) {
                throw new LicenseException ("flxErr.shortCodeBadChecksumChar",
                                            encodedValue,
                                            chunkStart);
            }
            out.append (encodedValue.substring (chunkStart, chunkEnd - 1));
            chunkStart += checksumUnit;
            chunkEnd = chunkStart;
            cc++;
        }
        return out.toString ();
    }

    /**
     * Create a Luhn-style check symbol for the input string over the given
     * symbol set, with the offset mixed in as one more symbol.
     *
     * @exception LicenseException if an input character is not in the
     *            symbol set.
     */
    char checksumChar (String input, String symbols, int offset) throws LicenseException
        {
        int total = 0, mult = 2;
        final int base = symbols.length ();

        for (int i=input.length () - 1; i >= 0; i--) {
            char c = input.charAt (i);
            int sid = symbols.indexOf (c);
            if (sid < 0)
                throw new LicenseException ("flxErr.shortCodeBadInput", c);

            // mult values are 2 and 1, used to trigger doubling of symbol.
            int value = sid * mult;
            // Symbols alternate between doubled and plain, starting with the rightmost as doubled.
            mult = mult == 2 ? 1 : 2;

            // Unit's digit and ten's digit contribute to total. If arith
            // is with powers of 10, this means (value / 10) + (value % 10)
            total += value / base + value % base;
        }

        // Now add the offset, which is the checksum's position in the
        // sequence, as one more symbol.
        offset = offset % base;
        // The group index cc is mixed in as one more symbol, so identical groups at different
        // positions get different check symbols.
        final int value = mult * offset;
        total += value / base + value % base;

        // Example in BASE10: input "7" with offset 0 gives 7 * 2 = 14, which sums to 1 + 4 = 5.
        // The check symbol is then (10 - 5) % 10 = 5, that is '5'.
        return symbols.charAt ((base - (total % base)) % base);
    }

    protected ChecksumWriter    writer;
    protected TappedInputStream reader;
    protected boolean           hasValue;
    protected boolean           hasBytes;

    private int    value = -1;
    private byte[] bytes;
    private String code;
    private String charset;
    private int    checksumUnit;

    private static Alphabet[] alphabets;

    static {
        try {
            // Load the supported alphabet names; none are listed if this fails.
            final String supported = Messages.get ("Base.supportedTypeNames");
            // Names may be separated by commas, colons, pipes or semicolons, with surrounding
            // whitespace.
            final String[] names = supported.split ("\\s*[,:|;]\\s*");
            alphabets = new Alphabet [names.length];
            
            for (int i=0; i < names.length; i++) {
                // An unknown name makes valueOf throw, and the catch below then empties the whole
                // list; no partial list is kept.
                alphabets[i] = Alphabet.valueOf (names[i]);
            }
        } catch (Throwable t) {
            alphabets = new Alphabet [0];
        } 
            }
}
