/*
 * Covers host ids from their text forms to their stored records: SERVER lines, type-value lists,
 * tolerant ids packed as Base64, and short codes over fixed alphabets. Parsing and encoding are
 * checked by round trips. Each malformed input is matched to the error key of the LicenseException
 * it throws. Equality rules come first because the list, record and tolerant checks compare parsed
 * ids with expected ones.
 */
package com.tellenix.lm.license;

import static org.junit.jupiter.api.Assertions.*;

import com.tellenix.lm.LicenseException;
import com.tellenix.lm.TellenixTypes.HostIdType;
import com.tellenix.lm.TellenixTypes.PropName;
import com.tellenix.lm.license.LicenseMessage.PropertyMap;
import com.tellenix.lm.license.ShortCode.Alphabet;
import com.tellenix.lm.license.ToleranceFeature.ToleranceElement;

import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Host ids, SERVER lines, tolerant ids and short codes.
 */
class HostIdJobsTest {

    /**
     * Runs the code, requires a LicenseException and compares its key, so each failure case names
     * exactly the error it expects.
     */
    static void assertKey(String key, org.junit.jupiter.api.function.Executable run) {
        assertEquals(key, assertThrows(LicenseException.class, run).getKey());
    }

    /**
     * Builds a two-element tolerant id: type 1 with weight 90 and value {heavy, 2}, and type 2
     * with weight 10 and value {light}. Varying one argument at a time shows which parts equality
     * depends on.
     */
    static ToleranceFeature tolerant(int ratio, byte heavy, byte light) throws LicenseException {
        ToleranceFeature tf = new ToleranceFeature();
        tf.setRatio(ratio);
        tf.setElements(new ToleranceElement[] {
            new ToleranceElement(1, 90, new byte[] {heavy, 2}), new ToleranceElement(2, 10, new byte[] {light})});
        return tf;
    }

    @Test
    void serverLine() throws Exception {
        // Bare tokens are typed by their form and KEY=VALUE tokens by their keyword; the comma
        // after the first id is not kept in its value.
        Server server = new Server("0123456789ab, USER=bob INTERNET=10.0.0.1 INTERNET=fe80::1 FLEXID=9-abc VSN=1a2b ANY 1234abcd");
        // Expected types: 12 hex digits give Ethernet, an address with colons gives Internet6,
        // FLEXID=9-abc gives Flexid9 with value abc, and the trailing eight hex digits give
        // Longhostid.
        assertEquals("[0123456789ab/Ethernet, bob/User, 10.0.0.1/Internet, fe80::1/Internet6, abc/Flexid9, 1a2b/Vsn, ANY, "
            + "1234abcd/Longhostid]", Arrays.toString(server.toArray()));
        LicenseMessage.LicenseMessageException ex = assertThrows(LicenseMessage.LicenseMessageException.class,
            () -> new Server("0123456789ab WHAT=1"));
        // An unknown keyword fails the whole line, and the error carries the full line as its
        // single argument.
        assertEquals("flxErr.deviceId.parse", ex.getKey());
        assertArrayEquals(new Object[] {"0123456789ab WHAT=1"}, ex.getArgs());
        // Nine digits fit none of the bare forms above, so the line is refused.
        assertThrows(LicenseMessage.LicenseMessageException.class, () -> new Server("123456789"));
    }

    @Test
    void hostIdEquality() {
        // Ethernet and VM UUID values compare without regard to case, user names with it, and the
        // type is part of equality.
        assertEquals(new HostId(HostIdType.ETHERNET, "0123456789ab"), new HostId(HostIdType.ETHERNET, "0123456789AB"));
        assertEquals(new HostId(HostIdType.VM_UUID, "ab-cd"), new HostId(HostIdType.VM_UUID, "AB-CD"));
        assertNotEquals(new HostId(HostIdType.USER, "bob"), new HostId(HostIdType.USER, "Bob"));
        assertNotEquals(new HostId(HostIdType.STRING, "abc"), new HostId(HostIdType.USER, "abc"));
        // Null values equal each other but not a set value.
        assertEquals(new HostId(HostIdType.STRING, null), new HostId(HostIdType.STRING, null));
        assertNotEquals(new HostId(HostIdType.STRING, null), new HostId(HostIdType.STRING, "x"));
        // The two case variants collapse in a HashSet, so hashCode follows the same case rule.
        assertEquals(1, new HashSet<>(List.of(new HostId(HostIdType.ETHERNET, "0123456789ab"),
            new HostId(HostIdType.ETHERNET, "0123456789AB"))).size());
        // With no type, only the value is printed.
        assertEquals("abc", new HostId(null, "abc").toString());
        assertEquals(new HostId(null, "abc"), new HostId(null, "abc"));
    }

    @Test
    void listsAndRecords() throws Exception {
        // Tokens are read as type-then-value pairs; leading, trailing and doubled spaces are
        // ignored.
        List<HostId> ids = HostId.parseList(" ETHERNET 0123456789ab  USER bob ");
        assertEquals(List.of(new HostId(HostIdType.ETHERNET, "0123456789ab"), new HostId(HostIdType.USER, "bob")), ids);
        assertEquals("ETHERNET 0123456789ab USER bob", HostId.toRecordString(ids));
        assertEquals(ids, HostId.parseList(HostId.toRecordString(ids)));
        // An empty list has no record string at all, while a null string parses to an empty list.
        assertNull(HostId.toRecordString(List.of()));
        assertTrue(HostId.parseList(null).isEmpty());
        // An odd token count leaves a type without a value and is refused.
        assertKey("flxErr.hostIdListConversion", () -> HostId.parseList("ETHERNET"));
        assertKey("flxErr.hostIdListConversion", () -> HostId.parseList("ETHERNET a USER"));
        assertKey("flxErr.deviceIdTypeUnknown", () -> HostId.parseList("NOSUCHTYPE a"));
        assertKey("flxErr.deviceIdTypeEmpty", () -> HostId.parseType(" "));

        PropertyMap rec = new PropertyMap();
        // write replaces what is stored under the struct name while append adds to it, so 2 + 1 =
        // 3 ids read back, with ANY last.
        new HostIdList(ids).writeHostIds(rec, PropName.HOST_ID_STRUCT);
        new HostIdList(HostIdType.ANY, "ANY").appendHostIds(rec, PropName.HOST_ID_STRUCT);
        HostIdList back = new HostIdList(new PropertyMap(rec.toBytes()), PropName.HOST_ID_STRUCT);
        assertEquals(3, back.size());
        assertEquals(new HostId(HostIdType.ANY, "ANY"), back.toArray()[2]);
        // Writing one id over the three leaves only that id.
        new HostIdList(ids.get(1)).writeHostIds(rec, PropName.HOST_ID_STRUCT);
        assertEquals(List.of(ids.get(1)), new HostIdList(rec, PropName.HOST_ID_STRUCT).toList());
    }

    @Test
    void tolerantIds() throws Exception {
        ToleranceFeature tf = tolerant(70, (byte) 1, (byte) 3);
        // getValue gives the encoded text form, and create with TOLERANT rebuilds from it a
        // ToleranceFeature equal to the original.
        String value = tf.getValue();
        HostId decoded = HostId.create(HostIdType.TOLERANT, value);
        assertTrue(decoded instanceof ToleranceFeature);
        assertEquals(tf, decoded);
        assertTrue(decoded.isTolerant());
        assertEquals(value, decoded.getValue());
        // With ratio 70, a change in the weight-10 element still compares equal, but a change in
        // the weight-90 element or in the ratio does not.
        assertEquals(tf, tolerant(70, (byte) 1, (byte) 4));
        assertNotEquals(tf, tolerant(70, (byte) 9, (byte) 3));
        assertNotEquals(tf, tolerant(80, (byte) 1, (byte) 3));
        // The one changed element is reported as the single difference.
        assertEquals(1, tf.differencesFrom(tolerant(70, (byte) 1, (byte) 4)).size());
        // Two empty tolerant ids are equal.
        assertEquals(new ToleranceFeature(), new ToleranceFeature());

        // a licence line carrying the tolerant id
        LicenseFileParser parser = new LicenseFileParser();
        // A HOSTID=TOLERANT=value field on a FEATURE line parses without errors into a
        // ToleranceFeature.
        parser.parse(("FEATURE f1 acme 1.0 permanent 1 HOSTID=TOLERANT=" + value + "\n").getBytes());
        assertTrue(parser.getErrors().isEmpty());
        HostId[] hostIds = parser.getLicenses()[0].getHostIds();
        assertTrue(hostIds[0] instanceof ToleranceFeature);
        assertEquals(tolerant(70, (byte) 1, (byte) 5), hostIds[0]);
    }

    /**
     * Narrows each int to a byte and Base64-encodes the result, so malformed tolerant values can
     * be written as plain numbers.
     */
    static String b64(int... raw) {
        byte[] bytes = new byte[raw.length];
        for (int i = 0; i < raw.length; ++i) {
            bytes[i] = (byte) raw[i];
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    @Test
    void tolerantErrors() throws Exception {
        // "#?" holds characters outside the Base64 alphabet; each of the following inputs is valid
        // Base64 and fails for a different reason, named by its key.
        assertKey("flxErr.tolerantBadEncoding", () -> new ToleranceFeature("#?"));
        assertKey("flxErr.tolerantTooShort", () -> new ToleranceFeature(b64(1, 2, 100)));
        assertKey("flxErr.tolerantBadVersion", () -> new ToleranceFeature(b64(2, 2, 100, 0)));
        assertKey("flxErr.tolerantBadEncoding", () -> new ToleranceFeature(b64(1, 3, 100, 0)));
        assertKey("flxErr.tolerantTruncated", () -> new ToleranceFeature(b64(1, 2, 100, 1, 5, 10, 3, 1)));
        assertKey("flxErr.tolerantExtraData", () -> new ToleranceFeature(b64(1, 2, 100, 1, 5, 10, 1, 1, 0)));
        assertKey("flxErr.tolerantDuplicateElem", () -> new ToleranceFeature(b64(1, 2, 100, 2, 5, 10, 5, 10, 0, 0)));
        // A weight of 256, an element type of -1, a 256-byte value and a ratio of 101 are each
        // refused with their own key.
        assertKey("flxErr.tolerantBadWeight", () -> new ToleranceElement(1, 256, null));
        assertKey("flxErr.tolerantBadType", () -> new ToleranceElement(-1, 1, null));
        assertKey("flxErr.tolerantBadValue", () -> new ToleranceElement(1, 1, new byte[256]));
        assertKey("flxErr.tolerantBadRatio", () -> new ToleranceFeature().setRatio(101));
        // a malformed tolerant value stays a plain host id, and validate reports it
        assertFalse(HostId.create(HostIdType.TOLERANT, "#?") instanceof ToleranceFeature);
        // Only the TOLERANT type checks the value's encoding, so the same text passes for STRING.
        assertKey("flxErr.tolerantBadEncoding", () -> HostId.validate("#?", HostIdType.TOLERANT));
        HostId.validate("#?", HostIdType.STRING);
    }

    /**
     * A 200-byte signature ending in 7, a date, a copy count, a value and two extra bytes; every
     * field is compared after decoding.
     */
    static LicenseShortCode licenseCode() {
        LicenseShortCode code = new LicenseShortCode();
        code.setSignature(new byte[200]);
        code.getSignature()[199] = 7;
        code.setDate("15-mar-2030");
        code.setCopies(300);
        code.setValue(4242);
        code.setBytes(new byte[] {9, 8});
        return code;
    }

    @Test
    void shortCodesRoundTrip() throws Exception {
        // Each alphabet is tried with no checksum unit and with unit 5.
        for (Alphabet alphabet : Alphabet.values()) {
            for (int unit : new int[] {0, 5}) {
                LicenseShortCode code = licenseCode();
                LicenseShortCode read = new LicenseShortCode();
                read.decode(code.encodeWith(alphabet, unit), alphabet, unit);
                assertArrayEquals(code.getSignature(), read.getSignature());
                assertEquals("15-mar-2030|300|4242|[9, 8]", read.getDate() + "|" + read.getCopies() + "|" + read.getValue()
                    + "|" + Arrays.toString(read.getBytes()));

                HostIdShortCode host = new HostIdShortCode();
                host.setEncoding(HostIdType.ETHERNET);
                host.setHostId("0123456789ab");
                HostIdShortCode hostRead = new HostIdShortCode();
                // The host code is lower-cased before decoding, and decoding still succeeds.
                hostRead.decode(host.encodeWith(alphabet, unit).toLowerCase(), alphabet, unit);
                assertEquals(HostIdType.ETHERNET, hostRead.getEncoding());
                assertEquals("0123456789ab", hostRead.getHostId());
            }
        }
    }

    /**
     * Replaces the character at that index with the next symbol of the alphabet, wrapping from
     * last to first, so the result is still made of valid symbols.
     */
    static String changeSymbol(String code, int at, String symbols) {
        char next = symbols.charAt((symbols.indexOf(code.charAt(at)) + 1) % symbols.length());
        return code.substring(0, at) + next + code.substring(at + 1);
    }

    @Test
    void changedSymbolRefused() throws Exception {
        String symbols = Alphabet.BASE34.getSymbols();
        String checked = licenseCode().encodeWith(Alphabet.BASE34, 5);
        // With checksum unit 5, the changed symbol is caught by a checksum character.
        assertKey("flxErr.shortCodeBadChecksumChar",
            () -> new LicenseShortCode().decode(changeSymbol(checked, 6, symbols), Alphabet.BASE34, 5));
        String plain = licenseCode().encodeWith(Alphabet.BASE34, 0);
        // With no checksum unit, a changed first symbol still fails to decode; only a
        // LicenseException is required here.
        assertThrows(LicenseException.class,
            () -> new LicenseShortCode().decode(changeSymbol(plain, 0, symbols), Alphabet.BASE34, 0));
        assertKey("flxErr.shortCodeBadInput", () -> new LicenseShortCode().decode("12I4", Alphabet.BASE34, 0));
    }

    @Test
    void shortCodeRules() throws Exception {
        // A one-symbol charset, a charset containing a space and one with a repeated symbol are
        // each refused.
        assertKey("flxErr.shortCodeCharsetBadSize", () -> ShortCode.checkCharset("A"));
        assertKey("flxErr.shortCodeCharsetNoSpace", () -> ShortCode.checkCharset("AB C"));
        assertKey("flxErr.shortCodeCharsetNoDups", () -> ShortCode.checkCharset("ABA"));
        // BASE10 refuses checksum unit 1.
        assertKey("flxErr.shortCodeBadChecksumUnit", () -> licenseCode().encodeWith(Alphabet.BASE10, 1));
        LicenseShortCode code = licenseCode();
        code.setCopies(-1);
        assertKey("flxErr.shortCodeInvalidCopies", () -> code.encodeWith(Alphabet.BASE10, 0));
        code.setCopies(1);
        code.setSignature(null);
        assertKey("flxErr.shortCodeMissingSignature", () -> code.encodeWith(Alphabet.BASE10, 0));
        code.setSignature(new byte[] {1});
        code.setDate("1-jan-2012");
        // A date in 2012 is outside the range a short code can carry.
        assertKey("flxErr.shortCodeDateOutOfRance", () -> code.encodeWith(Alphabet.BASE10, 0));
        // A host code with no host id set cannot be encoded.
        assertKey("flxErr.shortCodeMissingHostId", () -> new HostIdShortCode().encodeWith(Alphabet.BASE10, 0));

        // a permanent date and the default copy count travel as flags only; a code over custom symbols
        code.setDate("permanent");
        LicenseShortCode read = new LicenseShortCode();
        // encodeValue and decode also take the symbols as a plain string, here eight letters with
        // checksum unit 3.
        read.decode(code.encodeValue("abcdefgh", 3), "abcdefgh", 3);
        assertEquals("permanent", read.getDate());
        // The copy count of 1 comes back as 1.
        assertEquals(1, read.getCopies());
        // fromSymbols maps a symbol string back to the alphabet that uses it.
        assertEquals(Alphabet.BASE16, Alphabet.fromSymbols("0123456789ABCDEF"));
    }
}
