/*
 * Exercises the message codec and the many small types built on it. LicenseMessage holds records
 * as PropertyMaps, and toBytes and readAll turn them into bytes and back. Most cases build a
 * message, serialise it and check what the read-back copy holds. Around that sit printing styles,
 * error messages and status lists, timestamps and the date, duration and hex helpers, property
 * dictionaries, sync and host records, identity files and cache settings, and a few stream and
 * text utilities. Malformed input is checked through the key or message of the LicenseException
 * thrown.
 */
package com.tellenix.lm.license;

import static org.junit.jupiter.api.Assertions.*;

import com.tellenix.lm.LicenseException;
import com.tellenix.lm.StatusException;
import com.tellenix.lm.TellenixTypes.*;
import com.tellenix.lm.constants.LicenseConstants.DeviceIdType;
import com.tellenix.lm.crypto.KeyObfuscator;
import com.tellenix.lm.license.LicenseMessage.PropertyMap;
import com.tellenix.lm.license.LicenseMessage.Style;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * Messages and their printing, error responses, time values, dictionaries, sync records,
 * identities and small utilities.
 */
class LibraryJobsTest
{
    /**
     * Serialises the message and parses the bytes into a plain LicenseMessage, so typed wrappers
     * can be rebuilt from its first record.
     */
    static LicenseMessage readBack(LicenseMessage m) throws Exception {
        LicenseMessage copy = new LicenseMessage();
        copy.readAll(m.toBytes());
        return copy;
    }

    /**
     * Requires a LicenseException and returns its key for comparison.
     */
    static String key(Executable run) {
        return assertThrows(LicenseException.class, run).getKey();
    }

    /**
     * Two records; the first holds a long above 32 bits, a string with a space, raw bytes and a
     * nested struct, so one round trip covers each value kind used below.
     */
    static LicenseMessage twoRecords() {
        LicenseMessage m = new LicenseMessage();
        PropertyMap r = m.addMessage(PropMessageType.INFORMATION);
        r.setInt(PropName.LICENSE_COUNT, 5);
        r.setLong(PropName.TIMESTAMP_LOW, 0x123456789AL);
        r.setString(PropName.VENDOR, "two words");
        r.setBytes(PropName.VENDOR_DATA, new byte[] {1, 2, 3});
        r.setNewStruct(PropName.HOST_ID_STRUCT).setString(PropName.HOST_ID, "abc");
        m.addMessage(PropMessageType.INFORMATION).setString(PropName.USER, "bob");
        return m;
    }

    @Test
    void codecRoundTripAndBadInput() throws Exception {
        LicenseMessage m = twoRecords();
        byte[] bytes = m.toBytes();
        LicenseMessage copy = new LicenseMessage();
        copy.readAll(bytes);
        // Equality compares record contents, so an exact round trip gives an equal copy.
        assertEquals(m, copy);
        assertEquals(2, copy.recordCount());
        PropertyMap r = copy.getRecord(0);
        assertEquals(0x123456789AL, r.getLong(PropName.TIMESTAMP_LOW));
        assertArrayEquals(new byte[] {1, 2, 3}, r.getBytes(PropName.VENDOR_DATA));
        assertEquals("abc", r.getStruct(PropName.HOST_ID_STRUCT).getString(PropName.HOST_ID));

        // Dropping the last three bytes leaves too little input.
        assertEquals("flxErr.binary.notEnoughInput", key(() -> new LicenseMessage().readAll(Arrays.copyOf(bytes, bytes.length - 3))));
        byte[] flipped = bytes.clone();
        // Flipping one bit at offset 20 is caught by the checksum, and the message begins with
        // "Bad checksum ".
        flipped[20] ^= 1;
        LicenseException bad = assertThrows(LicenseException.class, () -> new LicenseMessage().readAll(flipped));
        assertEquals("flxErr.binary.badChecksum", bad.getKey());
        assertTrue(bad.getMessage().startsWith("Bad checksum "));
        // An empty stream yields null rather than an error.
        assertNull(new LicenseMessage().readMessage(new ByteArrayInputStream(new byte[0])));
    }

    @Test
    void codecRules() throws Exception {
        byte[] bytes = twoRecords().toBytes();
        byte[] version = bytes.clone();
        // Writing 1 at offset 5 is reported as message format version 1, which is unsupported.
        version[5] = 1;
        assertEquals("Unsupported message format version 1.",
            assertThrows(LicenseException.class, () -> new LicenseMessage().readAll(version)).getMessage());
        byte[] small = bytes.clone();
        // Writing 12 at offset 3 is refused as impossibly small.
        small[3] = 12;
        assertEquals("flxErr.binary.impossiblySmall", key(() -> new LicenseMessage().readAll(small)));
        // ErrorMessage expects the Error type, so a message of Information records is refused,
        // with both type names in the message.
        assertEquals("Wrong message type: expected Error, found Information.",
            assertThrows(LicenseException.class, () -> new ErrorMessage().readAll(bytes)).getMessage());

        LicenseMessage other = twoRecords();
        other.getRecord(0).setString(PropName.VENDOR, "else");
        assertNotEquals(twoRecords(), other);
        // The records differ only in VENDOR, so matches passes once that name is excluded.
        assertTrue(twoRecords().matches(other, EnumSet.of(PropName.VENDOR)));

        PropertyMap pair = new PropertyMap();
        pair.setLong(PropName.LICENSE_COUNT, 7);
        // A small long leaves the high part unset; 1L << 40 needs it and still round-trips intact.
        assertFalse(pair.hasProperty(PropName.LICENSE_COUNT_HIGH));
        pair.setLong(PropName.LICENSE_COUNT, 1L << 40);
        assertEquals(1L << 40, new PropertyMap(pair.toBytes()).getLong(PropName.LICENSE_COUNT));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // writeAndClose writes the same bytes as toBytes.
        twoRecords().writeAndClose(out);
        assertArrayEquals(bytes, out.toByteArray());
    }

    @Test
    void printingStyles() throws Exception {
        LicenseMessage m = new LicenseMessage();
        PropertyMap r = m.addMessage(PropMessageType.INFORMATION);
        r.setString(PropName.VENDOR, "a & b");
        // FEATURE_ID is set so that the pretty style can be seen to leave it out.
        r.setString(PropName.FEATURE_ID, "hidden");
        r.setIdentity(PropName.MESSAGE_TIME, new Timestamp(0L));
        PropertyMap ids = r.setNewStruct(PropName.SOURCE_IDS);
        ids.setInt(PropName.HOST_ID_TYPE, HostIdType.ETHERNET.toInt());
        ids.setString(PropName.HOST_ID, "00aabbccddee");
        m.addMessage(PropMessageType.INFORMATION);

        String raw = m.format(Style.RAW), pretty = m.format(Style.PRETTY);
        String compact = m.format(Style.COMPACT), xml = m.format(Style.XML);
        // RAW prints enum constant names and quotes strings; a timestamp prints as its low/high
        // pair joined by a slash.
        assertTrue(raw.contains("MESSAGE_TYPE=PropMessageType.INFORMATION\nVENDOR=\"a & b\"\n"), raw);
        assertTrue(raw.contains("TIMESTAMP_LOW/TIMESTAMP_HIGH=0\n"), raw);
        // PRETTY uses mixed-case names, indents a nested struct by four spaces, separates records
        // with a dashed line and omits FEATURE_ID.
        assertTrue(pretty.startsWith("MessageType=Information\nVendor=\"a & b\"\nMessageTime=(\n    TimestampLow=0\n"), pretty);
        assertTrue(pretty.contains("\n--------------------------------\n"));
        assertFalse(pretty.contains("hidden"));
        // COMPACT prints a timestamp through Timestamp.toString and a host id struct as
        // value/type.
        assertTrue(compact.contains("MessageTime=\"" + new Timestamp(0L) + "\"\n"), compact);
        assertTrue(compact.contains("SourceIds=00aabbccddee/Ethernet\n"), compact);
        // XML leaves strings unquoted and prints the low and high timestamp parts on lines of
        // their own.
        assertTrue(xml.contains("VENDOR=a & b\n") && xml.contains("TIMESTAMP_HIGH=0\n"), xml);
        // toString uses the pretty style.
        assertEquals(pretty, m.toString());

        LicenseMessage.FormatOptions html = new LicenseMessage.FormatOptions(Style.PRETTY);
        html.setPrefix("<b>");
        html.setSuffix("</b>");
        html.setPlain(true);
        // Prefix and suffix wrap each name, and plain escapes the ampersand in values.
        assertTrue(m.format(html).contains("<b>Vendor</b>=\"a &amp; b\"\n"));
    }

    @Test
    void errorMessageAndStatusListRoundTrip() throws Exception {
        ErrorMessage e = new ErrorMessage(BackOfficeServerError.MISSING_TRANSACTION_ID);
        e.setErrorDetail("disk full");
        StatusList chain = new StatusList();
        chain.addStatus(PropStatusCode.ACTIVATION_ID_UNAVAILABLE, "inner");
        chain.addExternal(7, null);
        e.setChain(chain);
        ErrorMessage read = new ErrorMessage();
        read.readAll(e.toBytes());
        assertEquals(BackOfficeServerError.MISSING_TRANSACTION_ID.toInt(), read.getErrorCode());
        assertEquals(BackOfficeServerError.MISSING_TRANSACTION_ID, read.getErrorType());
        assertEquals("disk full", read.getErrorDetail());
        // The chain keeps its order, and the external code 7, given no text, prints alone.
        assertEquals("[(ActivationIDUnavailable: inner), (7)]", read.getChain().toString());
        // With a chain present, describe lists the chain entries instead of the error and its
        // detail.
        assertEquals("ActivationIDUnavailable: inner, 7", read.describe());
    }

    @Test
    void errorAndStatusRules() throws Exception {
        ErrorMessage e = new ErrorMessage(BackOfficeServerError.MISSING_TRANSACTION_ID);
        e.setErrorDetail("disk full");
        // Without a chain, describe gives the error name and its detail.
        assertEquals("MissingTransactionID: disk full", e.describe());
        ErrorMessage coded = new ErrorMessage(ErrorCode.BUFFER_SIZE_INSUFFICIENT);
        // Built from an ErrorCode, the message has no BackOfficeServerError type; the code is kept
        // as the response code, and its name is the message.
        assertNull(coded.getErrorType());
        assertEquals(ErrorCode.BUFFER_SIZE_INSUFFICIENT, coded.getResponseCode());
        assertEquals("BufferSizeInsufficient", coded.getMessage());
        // A raw number prints as itself.
        assertEquals("123456", new ErrorMessage(123456).getMessage());

        StatusList s = new StatusList();
        s.addStatus(PropStatusCode.ACTIVATION_ID_INVALID, "disk full");
        s.addStatus(PropStatusCode.ACTIVATION_ID_INVALID, "disk full");
        s.addExternal(42, null);
        // The repeated status with the same text is stored once, so three adds leave two entries.
        assertEquals(2, s.size());
        StatusList.StatusEntry full = new StatusList.StatusEntry(PropStatusCategory.PUBLIC, PropStatusCode.ACTIVATION_ID_INVALID.toInt(), "full");
        // An entry with the same code but different text is unequal in both directions.
        assertFalse(s.getItem(0).equals(full) || full.equals(s.getItem(0)));
        assertTrue(s.containsStatus(PropStatusCode.ACTIVATION_ID_INVALID) && s.containsExternalCode(42));
        // External codes and status codes are looked up separately, even when the numbers are the
        // same.
        assertFalse(s.containsExternalCode(PropStatusCode.ACTIVATION_ID_INVALID.toInt()));
        assertEquals("ACTIVATION_ID_INVALID", s.getItem(0).describeCode());
        assertEquals("42", s.getItem(1).describeCode());
        // StatusException hands back the same list object it was given.
        assertSame(s, new StatusException(s).getStatus());
        e.setChain(s);
        e.setChain(null);
        // Setting a null chain after s empties s itself, as this assertion shows.
        assertTrue(s.isEmpty());
    }

    @Test
    void timeValues() throws Exception {
        // "0x1f" is read as hexadecimal, giving 31.
        assertEquals(31, new Timestamp("0x1f").getValue());
        // The expected value is midnight of 2 January 2020 UTC in milliseconds, so the text is
        // read month first.
        assertEquals(1577923200000L, new Timestamp("1/2/2020", PropTimeUnits.MILLISECONDS, true).getValue());
        // The two-digit year reads as 2020; 1577971800 - 1577923200 = 48600 seconds = 13.5 hours,
        // matching 1:30 PM.
        assertEquals(1577971800L, new Timestamp("1/2/20 1:30 PM", PropTimeUnits.SECONDS, true).getValue());
        assertEquals("PERMANENT", Timestamp.permanent(PropTimeUnits.SECONDS).toString());
        assertTrue(Math.abs(Timestamp.now().getSeconds() - System.currentTimeMillis() / 1000) <= 5);
        // The month comes back lower-cased.
        assertEquals("1-jan-2099", DateUtils.parseExpiry("1-JAN-2099", false));
        // The month argument counts from 0, so 1 is February.
        assertEquals("5-feb-2030", DateUtils.formatDate(DateUtils.dateOf(2030, 1, 5), true));
        assertEquals("2 hours", Codecs.formatDurationShort(7200));
        // Surrounding spaces are trimmed and the unit letter is accepted in upper case.
        assertEquals(7200, Codecs.parseDuration(" 2H ", "renew"));
        // 32 hex digits become the 8-4-4-4-12 form in lower case.
        assertEquals("01234567-89ab-cdef-0123-456789abcdef", Codecs.toUuid(Codecs.parseUuid("0123456789ABCDEF0123456789abcdef")));
        assertEquals("ff0a", Codecs.toHex(Codecs.fromHex("FF0A")));
        assertEquals("a b&c", Codecs.urlDecode(Codecs.urlEncode("a b&c")));
    }

    @Test
    void timestampRules() throws Exception {
        // SEQUENCE values are plain numbers, so a date is refused for them.
        assertEquals(123, Timestamp.parse("123", PropTimeUnits.SEQUENCE));
        // g is not a hex digit.
        assertThrows(ParseException.class, () -> Timestamp.parse("0x1g"));
        assertThrows(ParseException.class, () -> Timestamp.parse("1/2/20", PropTimeUnits.SEQUENCE));
        // The same day as above, scaled to microseconds: 1577923200 * 1000000.
        assertEquals(1577923200000000L, Timestamp.parse("1/2/2020", PropTimeUnits.MICROSECONDS, true));
        Timestamp p = Timestamp.permanent(PropTimeUnits.SECONDS);
        // A permanent timestamp has no Date and reports the PERMANENT constant as its
        // milliseconds.
        assertTrue(p.isPermanent() && p.toDate() == null && p.getMilliseconds() == Timestamp.PERMANENT);
        Timestamp two = new Timestamp(2, PropTimeUnits.SECONDS), ms = new Timestamp(2000, PropTimeUnits.MILLISECONDS);
        // Equality compares the instant, so 2 seconds equals 2000 milliseconds.
        assertEquals(two, ms);
        // 1999999 microseconds truncate to 1 second rather than rounding to 2.
        assertEquals(1, new Timestamp(1999999, PropTimeUnits.MICROSECONDS).getSeconds());
        Timestamp one = new Timestamp(1L);
        // earliest and latest return one of the arguments itself; with no arguments earliest
        // returns null.
        assertSame(one, Timestamp.earliest(two, one, ms));
        assertSame(two, Timestamp.latest(one, two, ms));
        assertNull(Timestamp.earliest());
        Timestamp t = new Timestamp(37230L);    // 10:20:30 on 1 Jan 1970, UTC
        t.advanceToPeriodEnd(0, ExpirationUnits.HOUR, TimeZone.getTimeZone("UTC"));
        // The end of that hour is 10:59:59, which is 10 * 3600 + 59 * 60 + 59 = 39599.
        assertEquals(39599L, t.getValue());
    }

    @Test
    void dateDurationAndCodecRules() throws Exception {
        // Year 0 stands for a permanent date.
        assertEquals("permanent", DateUtils.parseExpiry("3-mar-0", false));
        // A blank date gives null.
        assertNull(DateUtils.parseExpiry(" ", false));
        // The true flag lets a past date through; with false it is refused with a message naming
        // the date.
        assertEquals("1-jan-2000", DateUtils.parseExpiry("1-jan-2000", true));
        LicenseException past = assertThrows(LicenseException.class, () -> DateUtils.parseExpiry("1-jan-2000", false));
        assertEquals("The expiration date is in the past: 1-jan-2000", past.getMessage());
        // 31 February is not a valid date.
        assertEquals("flxErr.invalidExpirationDate", key(() -> DateUtils.parseExpiry("31-feb-2099", false)));
        assertEquals("permanent", DateUtils.formatExpiryOrPermanent(null));
        assertTrue(DateUtils.isExpired("1-jan-2000"));
        // Only a past date counts as expired; permanent and unparseable text do not.
        assertFalse(DateUtils.isExpired("permanent") || DateUtils.isExpired("soon"));

        // formatDuration uses a short unit suffix, while formatDurationShort spells the unit out
        // and passes null through.
        assertEquals("90s", Codecs.formatDuration(90));
        assertEquals("0 seconds", Codecs.formatDurationShort(0));
        assertNull(Codecs.formatDurationShort(null));
        // 3 days are 3 * 86400 = 259200 seconds.
        assertEquals(259200, Duration.parse("3", "days", "x").toSeconds());
        // A missing number or unit leaves the duration with no seconds or description.
        assertNull(Duration.parse(null, "days", "x").toSeconds());
        assertNull(Duration.parse("3", null, "x").describe());
        // Errors name the use passed in, here renew or borrow, together with the rejected text.
        assertEquals("Invalid interval for renew: 2y",
            assertThrows(LicenseException.class, () -> Codecs.parseDuration("2y", "renew")).getMessage());
        assertEquals("Invalid interval for borrow: years",
            assertThrows(LicenseException.class, () -> Duration.parse("3", "years", "borrow")).getMessage());

        // Non-hex text and hex of the wrong length get different errors.
        assertEquals("The UUID is not hexadecimal: xyz",
            assertThrows(LicenseException.class, () -> Codecs.parseUuid("xyz")).getMessage());
        assertEquals("flxErr.uuidBadLength", key(() -> Codecs.parseUuid("abc")));
        // The hex of the bytes, followed by their text in brackets.
        assertEquals("4142 (AB)", Codecs.toDisplayHex("AB".getBytes()));
        // A 0x prefix means hex; without it the text's own bytes are returned.
        assertArrayEquals(new byte[] {1, 2}, Codecs.parseBytes("0x0102"));
        assertArrayEquals("AB".getBytes(), Codecs.parseBytes("AB"));
        // The scheme check ignores case, accepts only HTTP forms and is false for null.
        assertTrue(Codecs.isHttpUrl("HTTPS://x") && !Codecs.isHttpUrl("ftp://x") && !Codecs.isHttpUrl(null));
        // The ID segment keeps its capitals.
        assertEquals("HostIDType", Codecs.toCamelCase("HOST_ID_TYPE"));
        assertEquals("VmUuid", Codecs.toName(HostIdType.VM_UUID));
        assertEquals("4,5", Codecs.joinIds(Codecs.parseIds("4,5")));
    }

    @Test
    void bundleListsAndLabels() throws Exception {
        assertEquals("BASE10, BASE16, BASE34, BASE36", ShortCode.listSupportedTypes(null, 80));
        List<HostIdType> supported = Arrays.asList(HostId.getSupportedTypes());
        // One id of every kind the parser knows; the count check below ties this line to the
        // supported type list.
        Server all = new Server("1a2b 00aabbccddee ANY USER=u DISPLAY=d HOSTNAME=h ID_STRING=s VSN=1f INTERNET=1.2.3.4"
            + " INTERNET=fe80::1 FLEXID=6-a FLEXID=7-a FLEXID=8-a FLEXID=9-a FLEXID=10-a DOMAIN=d COMPOSITE=c"
            + " VM_UUID=v TOLERANT=t AMZN_AMI=a AMZN_EIP=e AMZN_IID=i EXTENDED=x PUBLISHER_DEFINED=p");
        for (HostId id : all.toList())
            assertTrue(supported.contains(id.getType()), id.toString());
        assertEquals(all.size(), supported.size());
        // "ether" is accepted as a name for Ethernet.
        assertEquals(HostIdType.ETHERNET, HostId.parseType("ether"));
        // A bad keyword yields a message quoting the whole line.
        assertEquals("Cannot parse host ids: ANY BAD=1", assertThrows(LicenseException.class, () -> new Server("ANY BAD=1")).getMessage());
        assertEquals("Hours", Duration.Unit.HOURS.getLabel());
    }

    @Test
    void dictionaryRoundTrip() throws Exception {
        PropertyDictionary d = new PropertyDictionary();
        d.putString("name", "two words");
        d.putIntFlagged("count", 7, true);
        d.putDouble("ratio", 1.5);
        d.putValue("obj", 42);
        // The round trip keeps values, flags and the insertion order of keys.
        PropertyDictionary copy = PropertyDictionary.fromBytes(PropertyDictionary.toBytes(d));
        assertEquals(d, copy);
        assertEquals(Arrays.asList("name", "count", "ratio", "obj"), new ArrayList<>(copy.keys()));
        // Only entries put with the flag set report isIncluded.
        assertTrue(copy.isIncluded("count") && !copy.isIncluded("name"));
        assertEquals(1.5, copy.getDouble("ratio"));
        // A value put as a plain object reads back as an int.
        assertEquals(42, copy.getInt("obj"));

        PropertyMap map = new PropertyMap();
        map.setList(d, PropName.DICTIONARY);
        assertEquals(d, new PropertyMap(map.toBytes()).getList(PropName.DICTIONARY));
        // An empty dictionary is not stored, so reading it gives null.
        map.setList(new PropertyDictionary(), PropName.DICTIONARY);
        assertNull(map.getList(PropName.DICTIONARY));
    }

    @Test
    void dictionaryRules() {
        PropertyDictionary d = new PropertyDictionary();
        d.putString("s", " 42 ");
        d.putIntFlagged("i", 7, true);
        d.putDouble("x", 1.5);
        // Strings are trimmed before integer parsing; "1.5" is not an integer and throws, and a
        // missing key gives 0.
        assertEquals(42, d.getInt("s"));
        assertThrows(NumberFormatException.class, () -> d.getInt("x"));
        assertEquals(0, d.getInt("missing"));
        // Values can be read as strings whatever type they were put as.
        assertEquals("7", d.getString("i"));
        // The copy constructor keeps only included entries and clears their flag.
        PropertyDictionary included = new PropertyDictionary(d);
        assertEquals(Collections.singleton("i"), included.keys());
        assertFalse(included.isIncluded("i"));
        // Putting null removes the key.
        d.putValue("s", null);
        assertFalse(d.containsKey("s"));
        // Bytes that are not a dictionary, and null, give null.
        assertNull(PropertyDictionary.fromBytes(new byte[] {1, 2}));
        assertNull(PropertyDictionary.fromBytes(null));
    }

    @Test
    void syncRecordsRoundTrip() throws Exception {
        SyncMessage s = new SyncMessage("server-1");
        HostRecord2 first = new HostRecord2("dev-a", new Timestamp(1000L));
        first.setHostName("alpha");
        // addClientSync and appendClientSync both add a record, and the order is kept.
        s.addClientSync(first);
        s.appendClientSync(new HostRecord2("dev-b", new Timestamp(2000L)));
        s.addFeatureSummary(new ActivationInfo("f1", 3));
        s.addMeteredUsage(new UsageInfo("m1", 5000000000L));
        SyncMessage sr = new SyncMessage(readBack(s).getRecord(0));
        HostRecord2[] syncs = sr.getClientSyncs();
        assertEquals(2, syncs.length);
        assertEquals("dev-a", syncs[0].getHostId());
        assertEquals("alpha", syncs[0].getHostName());
        assertEquals("dev-b", syncs[1].getHostId());
        // The last sync time equals dev-b's 2000 timestamp, the later of the two records.
        assertEquals(new Timestamp(2000L), sr.getLastSyncTime());
        assertEquals("f1", sr.getFeatureSummaries()[0].getFeatureId());
        assertEquals(3, sr.getFeatureSummaries()[0].getActivatedCount());
        assertEquals("m1", sr.getMeteredUsages()[0].getFeatureId());
        // A count above the int range survives the round trip.
        assertEquals(5000000000L, sr.getMeteredUsages()[0].getUsedCount());
        // A new SyncMessage reads back as CMS_RESTORE.
        assertEquals(SyncVersion.CMS_RESTORE, sr.getSyncVersion());

        SyncRequest q = new SyncRequest("host-9", 7, new Timestamp(123L, PropTimeUnits.MICROSECONDS));
        SyncRequest qr = new SyncRequest(readBack(q).getRecord(0));
        assertEquals(7, qr.getMaxSyncRecords());
        assertEquals(123L, qr.getLastSyncTime().getValue());
        // The microsecond unit is kept alongside the value.
        assertEquals(PropTimeUnits.MICROSECONDS, qr.getLastSyncTimeUnit());

        SyncAcknowledgment k = new SyncAcknowledgment(new Timestamp(555L));
        StatusList ks = new StatusList();
        ks.addExternal(42, "ok");
        ks.addStatus(PropStatusCode.ACTIVATION_ID_INVALID, null);
        k.setState(ks);
        SyncAcknowledgment kr = new SyncAcknowledgment(readBack(k).getRecord(0));
        // The order and the optional text of the status entries survive.
        assertEquals("[(42: ok), (ActivationIDInvalid)]", kr.getState().toString());
        assertEquals(new Timestamp(555L), kr.getLastSyncTime());
    }

    @Test
    void syncRules() throws Exception {
        SyncMessage empty = new SyncMessage(readBack(new SyncMessage("p")).getRecord(0));
        assertEquals(0, empty.getClientSyncs().length);
        assertEquals(0, empty.getFeatureSummaries().length);
        // An empty sync record reads back with time 0 in microseconds.
        assertEquals(new Timestamp(0L), empty.getLastSyncTime());
        assertEquals(PropTimeUnits.MICROSECONDS, empty.getLastSyncTimeUnit());
        assertEquals(PropSigSource.SERVER, empty.getRole());
        // A new SyncMessage reports BACK_OFFICE, but the same message read back reports SERVER.
        assertEquals(PropSigSource.BACK_OFFICE, new SyncMessage("p").getRole());
        SyncMessage s = new SyncMessage("p");
        s.addClientSync(new HostRecord2(new Timestamp(5L)));
        // A record built from a time alone has an empty host id.
        assertEquals("", s.getClientSyncSummaries()[0].getHostId());
        HostRecord2 a = new HostRecord2("a", new Timestamp(9L)), b = new HostRecord2("b", null);
        // HostRecord2 equality compares the time, not the host id.
        assertEquals(a, new HostRecord2("other", new Timestamp(9L)));
        // A record with a time compares as greater than one without.
        assertEquals(1, a.compareLastUpdate(b));
    }

    @Test
    void hostRecordIdsUuidAndState() throws Exception {
        HostRecord h = new HostRecord(null, PropMessageType.INFORMATION, "vend");
        h.setSourceId("00aabbccddee");
        h.setSourceIdType(HostIdType.ETHERNET);
        // The second entry reads back as the second id and its type, separate from the source id.
        h.setSecondEntry(HostId.create(HostIdType.USER, "bob"));
        h.setTargetIds(new String[] {"t1", "t2"});
        h.setTargetIdType(HostIdType.VM_UUID);
        byte[] uuid = HostIdentity.generateUuidBytes();
        // A 16-byte UUID from generateUuidBytes round-trips unchanged.
        h.setHostUuid(uuid);
        StatusList st = new StatusList();
        st.addStatus(PropStatusCode.ACTIVATION_ID_INVALID, "x");
        h.setState(st);
        HostRecord r = new HostRecord(null, PropMessageType.INFORMATION, null);
        r.readAll(h.toBytes());
        assertEquals("00aabbccddee", r.getSourceId());
        assertEquals(HostIdType.ETHERNET, r.getSourceIdType());
        assertEquals("bob", r.getSecondId());
        assertEquals(HostIdType.USER, r.getSecondIdType());
        assertArrayEquals(new String[] {"t1", "t2"}, r.getTargetIds());
        assertEquals(HostIdType.VM_UUID, r.getTargetIdType());
        assertArrayEquals(uuid, r.getHostUuid());
        assertEquals("[(ActivationIDInvalid: x)]", r.getState().toString());
        assertEquals("vend", r.getVendor());
        // Built from the raw map, the identity sees both the source id and the second id.
        HostIdentity fromMap = new HostIdentity(new PropertyMap(h.toBytes()));
        assertEquals(2, fromMap.getSourceEntries().size());
        assertEquals("[(ActivationIDInvalid: x)]", fromMap.getState().toString());
    }

    @Test
    void hostIdentityRules() throws Exception {
        HostIdentity e = new HostIdentity(null, PropMessageType.INFORMATION);
        // Without a source there is no first entry, and the target type defaults to STRING.
        assertNull(e.getFirstEntry());
        assertEquals(HostIdType.STRING, e.getTargetIdType());
        e.setSecondId("x");
        // Adding a second id makes a BACK_OFFICE entry appear as the first source; the type suffix
        // is stripped for the comparison.
        assertEquals("[BACK_OFFICE, x]", e.getSourceEntries().toString().replaceAll("/String", ""));
        e.setSecondEntry(null);
        // Removing the second entry leaves a single source.
        assertFalse(e.hasMultipleSources());
        // An empty source list is refused.
        assertThrows(IllegalArgumentException.class, () -> e.setSourceEntries(new ArrayList<>()));
        e.clearHostUuid();
        // Clearing leaves an empty array, not null.
        assertEquals(0, e.getHostUuid().length);
        assertEquals(16, HostIdentity.generateUuidBytes().length);
        assertEquals("flxErr.uuidNotHex", key(() -> HostIdentity.decodeHostUuid("zz")));
        PropertyMap old = new PropertyMap();
        old.setString(PropName.SOURCE_ID, "srv");
        old.setInt(PropName.SOURCE_ID_TYPE, 999);
        // The legacy record reads through to old, so changes made to the map afterwards are seen
        // by it.
        HostRecord legacy = new HostRecord(old);
        // An unknown type number becomes UNKNOWN.
        assertEquals(HostIdType.UNKNOWN, legacy.getSourceIdType());
        old.removeProperty(PropName.SOURCE_ID_TYPE);
        // Source ids depend on SOURCE_ID alone: removing the type keeps them, removing the id
        // loses them.
        assertTrue(legacy.hasSourceIds());
        old.setInt(PropName.SOURCE_ID_TYPE, 1);
        old.removeProperty(PropName.SOURCE_ID);
        assertFalse(legacy.hasSourceIds());
        old.setString(PropName.SOURCE_ID, "srv");
        // With SOURCE_ID back, the record counts as a server host until setServer(false).
        assertTrue(legacy.isServerHost());
        legacy.setServer(false);
        assertFalse(legacy.isServerHost());
    }

    static Path clientIdentityFile(Path dir, boolean withPrivateKey) throws Exception {
        LicenseMessage m = new LicenseMessage();
        PropertyMap r = m.addEmptyMessage();
        r.setString(PropName.IDENTITY_NAME, "client-1");
        r.setBytes(PropName.OBFUSCATED_PUBLIC_KEY, KeyObfuscator.obfuscate(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}));
        if (withPrivateKey)
            r.setBytes(PropName.PRIVATE_KEY, new byte[] {1});
        return Files.write(dir.resolve(withPrivateKey ? "backoffice.bin" : "client.bin"), m.toBytes());
    }

    @Test
    void clientIdentityCacheSettings(@TempDir Path dir) throws Exception {
        Path out = dir.resolve("out.bin");
        ClientIdentity ci = new ClientIdentity(clientIdentityFile(dir, false).toString(), out.toString());
        // The duplicate mac collapses; added types land in the restrict list and removed ones in
        // the cache list.
        ci.addDeviceTypes(new ArrayList<>(Arrays.asList("mac", "vmuuid", "mac")));
        ci.removeDeviceTypes(new ArrayList<>(Arrays.asList("ipv4")));
        // The capacity becomes the cache duration in the written configuration.
        ci.setCapacity(3600);
        ci.allowCurrentResponseReplay();
        ci.write();
        LicenseMessage written = new LicenseMessage();
        written.readAll(Files.readAllBytes(out));
        PropertyMap rec = written.getRecord(0);
        assertEquals("client-1", rec.getString(PropName.IDENTITY_NAME));
        assertEquals(1, rec.getInt(PropName.ALLOW_CURRENT_RESPONSE_REPLAY));
        CacheConfig cc = new CacheConfig(rec.getBytes(PropName.XT_CONFIGURATION));
        assertEquals(Arrays.asList(DeviceIdType.MAC, DeviceIdType.VMUUID), cc.getParsedRestrictDevices());
        assertEquals(Arrays.asList(DeviceIdType.IPV4), cc.getParsedCacheDevices());
        assertEquals(3600, cc.getParsedCacheDuration());

        // Device type names are matched with case, so MAC is unknown.
        assertEquals("Unknown device type.", assertThrows(LicenseException.class,
            () -> ci.addDeviceTypes(new ArrayList<>(Arrays.asList("MAC")))).getMessage());
        assertEquals("Identity file is invalid. Only client identities are accepted.", assertThrows(LicenseException.class,
            () -> new ClientIdentity(clientIdentityFile(dir, true).toString(), out.toString())).getMessage());
    }

    @Test
    void cacheConfigRules() throws Exception {
        // The first byte selects the configuration type, and 99 is not one.
        assertEquals("Unknown configuration type.", assertThrows(LicenseException.class, () -> new CacheConfig(new byte[] {99})).getMessage());
        // 99 in the device position is not a device type.
        assertEquals("Unknown device type.", assertThrows(LicenseException.class, () -> new CacheConfig(new byte[] {1, 1, 99})).getMessage());
        CacheConfig c = new CacheConfig();
        // Durations must fit an unsigned 32-bit value, so -1 and 2^32 are refused.
        assertThrows(LicenseException.class, () -> c.setCacheDuration(-1));
        assertThrows(LicenseException.class, () -> c.setCacheDuration(0x100000000L));
        // An unset config writes no bytes, while a zero duration writes its type 3 and the value
        // 0.
        assertEquals(0, c.toBytes().length);
        c.setCacheDuration(0);
        assertArrayEquals(new byte[] {3, 0}, c.toBytes());
        // Repeated calls give equal bytes.
        assertArrayEquals(c.toBytes(), c.toBytes());
        c.setCacheDuration(0xFFFFFFFFL);
        // The largest accepted duration survives a round trip.
        assertEquals(0xFFFFFFFFL, new CacheConfig(c.toBytes()).getParsedCacheDuration());
        assertEquals("Invalid integer", assertThrows(LicenseException.class,
            () -> new CacheConfig(new byte[] {3, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x10})).getMessage());
        assertEquals("Invalid config encoding", assertThrows(LicenseException.class, () -> new CacheConfig(new byte[] {3, (byte) 0x80})).getMessage());
    }

    @Test
    void publisherDocumentRoundTrip() throws Exception {
        LicenseMessage id = new LicenseMessage();
        PropertyMap r = id.addEmptyMessage();
        r.setString(PropName.IDENTITY_NAME, "pub-id");
        r.setBytes(PropName.OBFUSCATED_PUBLIC_KEY, KeyObfuscator.obfuscate(new byte[] {9, 9}));
        // The document keeps the identity bytes given to it and stores its settings with them.
        PublisherDocument doc = new PublisherDocument(id.toBytes());
        PropertyDictionary settings = new PropertyDictionary();
        settings.putString("server", "http://x");
        settings.putInt("port", 8080);
        doc.setSettings(settings);
        PublisherDocument read = new PublisherDocument();
        read.readAll(doc.toBytes());
        assertEquals(settings, read.getSettings());
        assertEquals("pub-id", read.getIdentity().getIdentityName());
        // An identity record with only a name and a public key reads back with the Client role.
        assertEquals(PublisherIdentity.IdentityRole.Client, read.getIdentity().getRole());
        assertArrayEquals(doc.getIdentityBytes(), read.getIdentityBytes());
        // Without identity bytes there is no identity.
        assertNull(new PublisherDocument(null).getIdentity());
    }

    @Test
    void smallUtilities() throws Exception {
        LicenseMessage one = new LicenseMessage();
        one.addMessage(PropMessageType.INFORMATION).setString(PropName.USER, "u");
        StringBuilder dump = new StringBuilder("dump:\n\n");
        int i = 0;
        // Renders the message bytes as text under a header line, alternating 0x hex and decimal
        // numbers, comma-separated, with a line break after every eighth number.
        for (byte b : one.toBytes())
            dump.append(i++ % 2 == 0 ? "0x" + Integer.toHexString(b & 0xff) : Integer.toString(b)).append(i % 8 == 0 ? "\n" : ", ");
        LicenseMessage fromHex = new LicenseMessage();
        fromHex.readAll(new HexTextInputStream(new ByteArrayInputStream(dump.toString().getBytes())));
        // HexTextInputStream reads that text back into the same bytes.
        assertEquals(one, fromHex);
        HexTextInputStream h = new HexTextInputStream(new ByteArrayInputStream("0X1FF 300 -1".getBytes()));
        // Each number is cut to its low eight bits: 0x1FF = 511 gives 255, 300 gives 44 and -1
        // gives 255; past the last number, read returns -1.
        assertArrayEquals(new int[] {255, 44, 255, -1}, new int[] {h.read(), h.read(), h.read(), h.read()});
        boolean[] closed = {false};
        // Closing the wrapper closes the wrapped stream.
        new HexTextInputStream(new ByteArrayInputStream(new byte[0]) {
            @Override
            public void close() {
                closed[0] = true;
            }
        }).close();
        assertTrue(closed[0]);

        // Captures at most three bytes, taking only those returned by read.
        CaptureInputStream c = new CaptureInputStream(new ByteArrayInputStream(new byte[] {1, 2, 3, 4, 5}), 3);
        c.read();
        c.skip(1);
        c.read();
        // The skipped 2 is not captured.
        assertArrayEquals(new byte[] {1, 3}, c.getCapturedBytes());
        while (c.read() >= 0)
            ;
        // Only 4 is added before the three-byte limit is reached.
        assertArrayEquals(new byte[] {1, 3, 4}, c.getCapturedBytes());

        // Replacement text is used literally, so $ and backslash survive, and a null value
        // resolves to empty text.
        PlaceholderResolver p = new PlaceholderResolver().put("a.b", "$1\\x").put("n", null);
        // Neither ${zz} nor ${bad-key} has a value set, so both stay as written.
        assertEquals("x $1\\x |${zz} ${bad-key}", p.resolve("x ${a.b} ${n}|${zz} ${bad-key}"));
        // With a null map, placeholders stay unresolved.
        assertEquals("${a}", new PlaceholderResolver(null).resolve("${a}"));
        // Null text resolves to null.
        assertNull(p.resolve(null));

        Md5Hasher md5 = new Md5Hasher();
        md5.writeBytes("abc".getBytes());
        // The digest comes back as Base64 text without padding.
        assertEquals("kAFQmDzST7DWlj99KOF/cg", md5.getEncodedDigest());
        // A second read with nothing written in between gives a different digest, so reading the
        // digest changes the hasher's state.
        assertEquals("1B2M2Y8AsgTpgAmY7PhCfg", md5.getEncodedDigest());
    }
}
