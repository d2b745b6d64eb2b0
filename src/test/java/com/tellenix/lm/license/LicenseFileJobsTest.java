/*
 * Exercises the licence readers and writers end to end. Text licence files are parsed into feature
 * licences, with problems collected as error and warning lists rather than thrown. The result is
 * written with toBytes and read back through LicenseFileRecord or AsrRequest, where the same HMAC
 * signer is attached before validation. XML fulfilment records go through XmlLicenseParser, whose
 * embedded licence text uses the same line rules. The remaining tests check FeatureLicense on its
 * own: byte round trips, count states, version helpers, ServedLicense overrides and
 * LicenseTemplate.
 */
package com.tellenix.lm.license;

import static org.junit.jupiter.api.Assertions.*;

import com.tellenix.lm.TellenixTypes.CryptoType;
import com.tellenix.lm.TellenixTypes.HostIdType;
import com.tellenix.lm.TellenixTypes.PropPubCriterion;
import com.tellenix.lm.TellenixTypes.PropSigSource;
import com.tellenix.lm.license.FeatureLicense.LicenseType;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Text licence files, XML licences, and feature licences with served licences, templates and ASR
 * requests.
 */
class LicenseFileJobsTest {

    /**
     * Two licence lines share one SERVER line, and the BOGUS line is the only thing that should
     * fail. The counts cover both a number and uncounted, which reads back as zero.
     */
    static final String FILE = "SERVER myhost 0123456789ab 27000\n"
        + "FEATURE f1 acme 1.5 permanent 5 HOSTID=ID_STRING=abc NOTICE=\"two words\" SN=123 BORROW_INTERVAL=2h\n"
        + "INCREMENT f2 acme 2.0 1-Jan-2030 uncounted HOSTID=ANY\n"
        + "BOGUS line\n";

    /**
     * Each test that signs and then verifies passes this one instance to both sides, so the same
     * generated key is used throughout.
     */
    static Signer hmac() throws Exception {
        Signer signer = SignerFactory.createSigner(CryptoType.HMAC);
        signer.generateKeyPair();
        return signer;
    }

    /**
     * Each call replaces the parser's previous results, so the returned list holds only this
     * text's errors.
     */
    static List<String> parse(LicenseFileParser parser, String text) throws Exception {
        parser.parse(text.getBytes(StandardCharsets.UTF_8));
        return parser.getErrors();
    }

    /**
     * Expiry is a fixed 2030 date, so isPermanent stays false until the expiration is cleared.
     */
    static FeatureLicense feature(String name, long count) {
        return new FeatureLicense(LicenseType.FeatureType, name, "acme", "1.0", "1-jan-2030", count);
    }

    @Test
    void parsesLicenceFile() throws Exception {
        LicenseFileParser parser = new LicenseFileParser();
        // An unknown line type is reported and skipped; parsing continues with the lines after it.
        assertEquals(List.of("Unknown line type: BOGUS line"), parse(parser, FILE));
        FeatureLicense[] lics = parser.getLicenses();
        assertEquals(2, lics.length);
        FeatureLicense f1 = lics[0], f2 = lics[1];
        assertEquals(LicenseType.FeatureType, f1.getLicenseType());
        // BORROW_INTERVAL=2h is stored in seconds, 2 × 3600 = 7200. NOTICE keeps the quoted words
        // without their quotes.
        assertEquals("f1|acme|1.5|permanent|5|two words|123|7200", String.join("|", f1.getLicenseName(), f1.getVendor(),
            f1.getLicenseVersion(), f1.getExpiration(), "" + f1.getLicenseCount(), f1.getNotice(), f1.getSerialNumber(),
            "" + f1.getBorrowInterval()));
        assertArrayEquals(new HostId[] {new HostId(HostIdType.STRING, "abc")}, f1.getHostIds());
        assertEquals(LicenseType.IncrementType, f2.getLicenseType());
        assertEquals("1-jan-2030", f2.getExpiration());
        assertEquals(0, f2.getLicenseCount());
        assertArrayEquals(new HostId[] {new HostId(HostIdType.ANY, "ANY")}, f2.getHostIds());
        for (FeatureLicense f : lics) {
            // The SERVER line's hex id is read as an ETHERNET id, uppercased, and attached to
            // every licence in the file.
            assertArrayEquals(new HostId[] {new HostId(HostIdType.ETHERNET, "0123456789AB")}, f.getServerHostIds());
        }

        // a second parse starts afresh: no old licences, errors or SERVER host ids
        assertTrue(parse(parser, "FEATURE f3 acme 1.0 permanent 1\n").isEmpty());
        assertEquals(1, parser.getLicenses().length);
        assertEquals(0, parser.getLicenses()[0].getServerHostIds().length);
    }

    @Test
    void signedRecordValidates() throws Exception {
        Signer signer = hmac();
        // Given a signer, the parser signs the licences it writes with toBytes.
        LicenseFileParser parser = new LicenseFileParser(signer);
        parse(parser, FILE);
        // The record needs a host context for verification and a target before isValid and
        // checkLicense can check signatures.
        LicenseFileRecord back = new LicenseFileRecord(new LicenseMessage.PropertyMap(parser.toBytes()));
        back.setHostContext(signer, PropSigSource.BACK_OFFICE);
        back.setTarget(signer);
        FeatureLicense[] lics = back.getLicenses();
        // Written feature ids carry a b- prefix here and differ per licence, whereas XML and ASR
        // output prefix them with the trial id.
        assertTrue(lics[0].getFeatureId().startsWith("b-"));
        assertNotEquals(lics[0].getFeatureId(), lics[1].getFeatureId());
        assertTrue(lics[0].hasSignature());
        assertTrue(back.isValid());
        assertTrue(back.checkLicense(lics[1]));

        // Changing a signed field after reading breaks that licence's signature, and validate then
        // fails for the whole record.
        lics[0].setLicenseCount(9);
        assertFalse(back.checkLicense(lics[0]));
        assertFalse(back.validate());
    }

    @Test
    void lineSyntax() throws Exception {
        LicenseFileParser parser = new LicenseFileParser();
        // byte order mark, comments, continued lines, a bare host id, uncapped count
        String text = "\uFEFF# comment\n"
            + "FEATURE f1 acme 01.050 \\\n"
            + "   # inside\n"
            + "   permanent uncapped 0123456789ab FOO=1\n"
            + "FEATURE f2 2.1 permanent 1 REUSABLE\n";
        // Expected: the byte order mark and # lines are skipped, and a trailing backslash joins
        // the next line even across a comment. A bare 12-digit hex token is taken as a host id,
        // and FOO only produces a warning.
        assertTrue(parse(parser, text).isEmpty());
        FeatureLicense[] lics = parser.getLicenses();
        // 01.050 normalises to 1.50: the leading zero of the major is dropped and the fraction 050
        // is read as the number 50.
        assertEquals("1.50", lics[0].getLicenseVersion());
        assertTrue(lics[0].isCountUncapped());
        // With only four fields after the name, the vendor is treated as absent and left empty,
        // and the fields shift to version, expiry and count.
        assertEquals("", lics[1].getVendor());
        assertEquals(List.of("Unknown keyword ignored: FOO", "Reusable attribute only allowed on metered features."),
            parser.getWarnings());

        // Legacy mode switches to the four-digit short version form and rejects OVERDRAFT with a
        // warning while still keeping the licence; warnings are reset per parse.
        parser.setLegacyVersions(true);
        parse(parser, "FEATURE f1 acme 1.5 permanent 1 OVERDRAFT=2\n");
        assertEquals("1.5000", parser.getLicenses()[0].getLicenseVersion());
        assertEquals(List.of("Overdraft is not allowed for features in this record type."), parser.getWarnings());
    }

    @Test
    void licenceFileErrors() throws Exception {
        // No signer, but an expected vendor, which is checked against every FEATURE line.
        LicenseFileParser parser = new LicenseFileParser(null, "acme");
        List<String> errors = parse(parser, "FEATURE f1 other 1.0 permanent 5\n"
            + "FEATURE f2\n"
            + "FEATURE f3 acme 1.0 permanent\n"
            + "FEATURE f4 permanent 5\n"
            + "FEATURE f5 acme 40000.0 permanent 5\n"
            + "FEATURE f6 acme 1.0 permanent -1\n"
            + "FEATURE f7 acme 1.0 32-foo-2030 5\n"
            + "FEATURE f8 acme 1.0 permanent 5 RENEW_INTERVAL=101\n"
            + "SERVER host\n"
            + "SERVER host 12345678901\n"
            + "FEATURE f9 1.0 permanent 5\n");
        // Each bad line yields one error and is dropped. For example, 40000 exceeds the major
        // version limit and day 32 is not a date.
        assertEquals(List.of(
            "Mismatched vendor name on feature: f1/1.0",
            "Feature line too short, expected feature name/version to be present: FEATURE f2",
            "Feature line too short, expected count to be present: FEATURE f3 acme 1.0 permanent",
            "Missing feature version: FEATURE f4 permanent 5",
            "Invalid feature version: 40000.0",
            "Value for feature count can't be negative: -1",
            "Invalid date format for expiration: 32-foo-2030",
            "Value for RENEW_INTERVAL can't be larger than 100: 101",
            "Server line too short: SERVER host"), errors.subList(0, 9));
        // the text of flxErr.deviceId.parse comes from the message bundle
        assertTrue(errors.size() == 10 && errors.get(9).endsWith(": SERVER host 12345678901"));
        // Only f9 survives: its vendor was missing and is filled in with the expected vendor,
        // while f1 named a different vendor and was rejected.
        assertEquals(1, parser.getLicenses().length);
        assertEquals("acme", parser.getLicenses()[0].getVendor());
    }

    /**
     * DataDictionary holds the publisher trial settings. The fulfilment dictionary holds the
     * product, the expiry and licence text in CDATA whose second line is invalid.
     */
    static final String XML = "<Root><DataDictionary>"
        + "<Entry><Key>PUBLISHER_TRIAL_ID</Key><Value>7</Value></Entry>"
        + "<Entry><Key>PUBLISHER_DEFINED_DURATION</Key><Value> 30 </Value></Entry>"
        + "<Entry><Key>PUBLISHER_DEFINED_CRITERION</Key><Value>LOCAL_ONCE</Value></Entry>"
        + "</DataDictionary><FulfillmentRecord><FulfillmentRecordData><FulfillmentDictionary>"
        + "<Entry><Key>ProductId</Key><Value>prod-1</Value></Entry>"
        + "<Entry><Key>expiry</Key><Value>1-jan-2030</Value></Entry>"
        + "<Entry><Key>features</Key><Value><![CDATA[FEATURE f1 acme 1.0 permanent 3\nBAD line]]></Value></Entry>"
        + "</FulfillmentDictionary></FulfillmentRecordData></FulfillmentRecord></Root>";

    /**
     * The XML parser reads from a stream, unlike the text parser, which takes a byte array.
     */
    static void parseXml(XmlLicenseParser parser, String xml) throws Exception {
        parser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void parsesXmlLicence() throws Exception {
        Signer signer = hmac();
        XmlLicenseParser parser = new XmlLicenseParser(signer);
        parseXml(parser, XML);
        assertEquals(7, parser.getPublisherTrialId());
        // The spaces around 30 in the XML value are trimmed before it is read as a number.
        assertEquals(30, parser.getPublisherDefinedDuration());
        assertEquals(PropPubCriterion.LOCAL_ONCE, parser.getPublisherDefinedCriterion());
        assertEquals("prod-1", parser.getProductId());
        assertEquals("1-jan-2030", parser.getTrialExpiration());
        // The CDATA text goes through the same line rules as a licence file, so the bad line
        // becomes an error and the good one a licence.
        assertEquals(List.of("Unknown line type: BAD line"), parser.getErrors());
        assertEquals(1, parser.getLicenses().length);
        assertEquals(3, parser.getLicenses()[0].getLicenseCount());

        // written with the trial id in the feature ids and signed
        AsrRequest back = new AsrRequest();
        // The parser's bytes read back as an ASR request without any signer attached.
        back.readAll(parser.toBytes());
        assertEquals("prod-1", back.getProductId());
        FeatureLicense read = back.getLicenses()[0];
        // The feature id begins with the trial id 7 and a dash, and the rest of the id follows
        // those two characters.
        assertEquals("7-" + read.getFeatureId().substring(2), read.getFeatureId());
        back.setHostContext(signer, PropSigSource.BACK_OFFICE);
        assertTrue(back.validate());
    }

    @Test
    void xmlLicenceErrors() throws Exception {
        XmlLicenseParser parser = new XmlLicenseParser();
        // Renaming the element removes FulfillmentRecordData, so parse throws with a message key
        // and the missing element's name as its only argument.
        LicenseMessage.LicenseMessageException ex = assertThrows(LicenseMessage.LicenseMessageException.class,
            () -> parseXml(parser, XML.replace("FulfillmentRecordData>", "Data>")));
        assertEquals("flxErr.missingChild", ex.getKey());
        assertArrayEquals(new Object[] {"FulfillmentRecordData"}, ex.getArgs());
        // the dictionary is applied before the missing child is found; an unknown criterion is ignored
        assertEquals(7, parser.getPublisherTrialId());
        XmlLicenseParser other = new XmlLicenseParser();
        parseXml(other, XML.replace("LOCAL_ONCE", "SOMETIMES"));
        // The unrecognised name SOMETIMES leaves the criterion at the one with id 0.
        assertEquals(PropPubCriterion.fromId(0), other.getPublisherDefinedCriterion());
    }

    @Test
    void featureLicenceRoundTrip() throws Exception {
        FeatureLicense fl = feature("f1", 5);
        fl.setHostId(new HostId(HostIdType.ETHERNET, "0123456789ab"));
        fl.addServerHostId(new HostId(HostIdType.HOSTNAME, "srv"));
        fl.setOverdraft(2);
        fl.setNotice("n");
        // Host ids, server host ids, overdraft and notice all survive the byte round trip.
        FeatureLicense back = new FeatureLicense(fl.toBytes());
        assertEquals(fl, back);
        assertEquals("f1", back.getLicenseName());
        assertEquals(2, back.getOverdraft());
        assertArrayEquals(fl.getHostIds(), back.getHostIds());
        assertEquals(fl.toKey(), back.toKey());
        // Both equals and toKey take the count into account, so changing it from 5 to 6 separates
        // the two licences.
        back.setLicenseCount(6);
        assertNotEquals(fl, back);
        assertNotEquals(fl.toKey(), back.toKey());
    }

    @Test
    void countStates() {
        FeatureLicense fl = feature("f1", 5);
        // uncapCount marks the count as uncapped, and setting any explicit count, even 0, clears
        // that state.
        fl.uncapCount();
        assertTrue(fl.isCountUncapped());
        fl.setLicenseCount(0);
        assertFalse(fl.isCountUncapped());
        assertTrue(fl.isZeroCount());
        // An uncapped overdraft is stored as Long.MAX_VALUE, and a later setOverdraft replaces it.
        fl.uncapOverdraft();
        assertEquals(Long.MAX_VALUE, fl.getOverdraft());
        fl.setOverdraft(3);
        assertEquals(3, fl.getOverdraft());
        assertFalse(fl.isPermanent());
        // A null expiration makes the licence permanent; the 2030 date does not.
        fl.setExpiration(null);
        assertTrue(fl.isPermanent());
    }

    @Test
    void versionHelpers() {
        // Version parts compare numerically, so 1.5 is below 1.10 and equals 01.05. With a
        // non-digit present, the result matches plain string comparison.
        assertTrue(FeatureLicense.compareVersions("1.5", "1.10") < 0);
        assertTrue(FeatureLicense.compareVersions("2.0", "1.99") > 0);
        assertEquals(0, FeatureLicense.compareVersions("1.5", "01.05"));
        assertEquals("1.2a".compareTo("1.10"), FeatureLicense.compareVersions("1.2a", "1.10"));
        // normalizeVersion adds .0 to a bare major and strips leading zeros, and it returns a
        // non-numeric value unchanged. The short form pads or truncates the fraction to four
        // digits, so 1.123456 becomes 1.1234.
        assertEquals("7.0", FeatureLicense.normalizeVersion("007"));
        assertEquals("1.50", FeatureLicense.normalizeVersion("1.050"));
        assertEquals("v1", FeatureLicense.normalizeVersion("v1"));
        assertEquals("1.5000", FeatureLicense.normalizeVersionShort("1.5"));
        assertEquals("1.1234", FeatureLicense.normalizeVersionShort("1.123456"));
        assertEquals("1.0500", FeatureLicense.normalizeVersionShort("1.05"));
        // Limits: the major may be at most 32767 and the minor at most 65535. With the flag set, a
        // five-digit fraction is also rejected.
        assertTrue(FeatureLicense.isValidVersion("32767.65535", false));
        assertFalse(FeatureLicense.isValidVersion("32768.0", false));
        assertFalse(FeatureLicense.isValidVersion("1.65536", false));
        assertTrue(FeatureLicense.isValidVersion("1.12345", false));
        assertFalse(FeatureLicense.isValidVersion("1.12345", true));
        assertFalse(FeatureLicense.isValidVersion("1.a", false));
    }

    @Test
    void servedOverridesLeaveLicenceUnchanged() throws Exception {
        FeatureLicense fl = feature("f1", 5);
        // ServedLicense keeps its own count, expiry and max count over the wrapped licence and
        // leaves the licence's values untouched. The notice, however, is written through to the
        // licence.
        ServedLicense sl = new ServedLicense(fl);
        sl.setLicenseCount(2);
        sl.setExpiration("permanent");
        sl.setMaxCount(4);
        sl.setNotice("shared");
        assertEquals(2, sl.getLicenseCount());
        assertEquals("permanent", sl.getExpiration());
        assertEquals(4, sl.getMaxCount());
        assertEquals(5, fl.getLicenseCount());
        assertEquals("1-jan-2030", fl.getExpiration());
        assertEquals("shared", fl.getNotice());
        assertEquals("f1", sl.getLicenseName());
        // A count of 0 reverts to the wrapped count 5, and a max count of -1 likewise reports 5.
        sl.setLicenseCount(0);
        assertEquals(5, sl.getLicenseCount());
        sl.setMaxCount(-1);
        assertEquals(5, sl.getMaxCount());
    }

    @Test
    void licenceTemplate() throws Exception {
        // Although a signer is given, the template writes licences without signatures, as the
        // read-back check shows.
        LicenseTemplate template = new LicenseTemplate(hmac());
        template.setTemplateId(12);
        template.setLicenseMultiplier(3);
        template.addLicense(feature("f1", 5));
        LicenseTemplate back = new LicenseTemplate(new LicenseMessage.PropertyMap(template.toBytes()));
        assertEquals(12, back.getTemplateId());
        FeatureLicense read = back.getLicenses()[0];
        // The multiplier is applied on writing: 5 × 3 = 15. Host ids default to ANY, the 2030
        // expiry becomes permanent, and a feature id is still assigned.
        assertEquals(15, read.getLicenseCount());
        assertArrayEquals(new HostId[] {new HostId(HostIdType.ANY, "ANY")}, read.getHostIds());
        assertTrue(read.isPermanent());
        assertFalse(read.hasSignature());
        assertFalse(read.getFeatureId().isEmpty());
    }

    @Test
    void asrRequest() throws Exception {
        Signer signer = hmac();
        // All publisher trial fields and the product id round-trip through toBytes and readAll.
        AsrRequest asr = new AsrRequest(signer);
        asr.setProductId("p");
        asr.setPublisherTrialId(4);
        asr.setPublisherDefinedDuration(10);
        asr.setPublisherDefinedCriterion(PropPubCriterion.LOCAL_ALWAYS);
        asr.setTrialExpiration("permanent");
        FeatureLicense fl = feature("f1", 1);
        asr.addLicense(fl);
        AsrRequest back = new AsrRequest();
        back.readAll(asr.toBytes());
        assertEquals(Arrays.asList("p", 4, 10, PropPubCriterion.LOCAL_ALWAYS, "permanent"), Arrays.asList(back.getProductId(),
            back.getPublisherTrialId(), back.getPublisherDefinedDuration(), back.getPublisherDefinedCriterion(),
            back.getTrialExpiration()));
        // The feature id prefix is the publisher trial id 4, set before the licence was added.
        assertTrue(back.getLicenses()[0].getFeatureId().startsWith("4-"));
        back.setHostContext(signer, PropSigSource.BACK_OFFICE);
        // validate needs only the host context, while isValid also needs setTarget to have been
        // called.
        assertTrue(back.validate());
        back.setTarget(signer);
        assertTrue(back.isValid());
    }
}
