/*
 * Round-trips capability requests and responses through their byte form and checks what survives,
 * how signatures verify and how served licences validate. Requests are built with a signer,
 * serialised with toBytes and read back through a PropertyMap. Responses are read back with the
 * same signer so their records can be checked. The remaining cases pin down defaults, empty or
 * unparseable input, and flags that exclude each other.
 */
package com.tellenix.lm.license;

import static org.junit.jupiter.api.Assertions.*;

import com.tellenix.lm.TellenixTypes.CryptoType;
import com.tellenix.lm.TellenixTypes.PropMessageType;
import com.tellenix.lm.TellenixTypes.PropName;
import com.tellenix.lm.TellenixTypes.PropSigSource;
import com.tellenix.lm.TellenixTypes.PropTimeUnits;
import com.tellenix.lm.license.FeatureLicense.LicenseType;
import com.tellenix.lm.license.LicenseMessage.PropertyMap;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Capability requests, and capability responses with served licences.
 */
class CapabilityJobsTest {

    /**
     * Each call makes a fresh RSA signer with its own key pair, so a request signed with it
     * verifies only against that same signer.
     */
    static Signer rsa() throws Exception {
        Signer signer = SignerFactory.createSigner(CryptoType.RSA);
        signer.generateKeyPair();
        return signer;
    }

    /**
     * The 500 passed here reads back unchanged as the last response time. The first rights bundle
     * is enabled and the second keeps its default. The add-on set is stored as raw bytes under
     * ADD_ON_INCLUDED rather than as a struct.
     */
    static CapabilityRequest request(Signer signer) {
        CapabilityRequest request = new CapabilityRequest(signer, "client-1", 500L);
        request.setTargetId("server-9");
        ProfileEntry partial = new ProfileEntry("act-1", 2);
        partial.setEnabled(true);
        request.setRightsBundlesArray(partial, new ProfileEntry("act-2", 1));
        FeatureUsage usage = new FeatureUsage("f1", "1.0", 3);
        usage.setEnabled(true);
        request.setDesiredFeatures(new FeatureUsage[] {usage});
        AddOnSet addOns = new AddOnSet();
        addOns.addAddOn("addon-1");
        addOns.setForceResponse(true);
        request.getMessage().setBytes(PropName.ADD_ON_INCLUDED, AddOnSet.toBytes(addOns));
        return request;
    }

    /**
     * Formats each bundle as name/count/enabled in array order, e.g. "act-1/2/true", so one string
     * comparison checks the whole array.
     */
    static String rights(ProfileEntry[] entries) {
        List<String> out = new ArrayList<>();
        for (ProfileEntry entry : entries) {
            out.add(entry.getName() + "/" + entry.getCount() + "/" + entry.isEnabled());
        }
        return out.toString();
    }

    @Test
    void signedRequestReadBackAndVerified() throws Exception {
        Signer signer = rsa();
        // Builds, serialises and parses in one step; every assertion below reads from the parsed
        // copy.
        CapabilityRequest back = new CapabilityRequest(new PropertyMap(request(signer).toBytes()));
        assertEquals("server-9", back.getTargetId());
        assertEquals(500L, back.getLastResponseTime());
        assertEquals(PropSigSource.CLIENT, back.getRole());
        // The second bundle was never enabled, so it reads back with enabled false.
        assertEquals("[act-1/2/true, act-2/1/false]", rights(back.getRightsBundles()));
        FeatureUsage[] desired = back.getDesiredFeatures();
        assertEquals("f1 1.0 3 true", desired[0].getName() + " " + desired[0].getVersion() + " " + desired[0].getCount() + " "
            + desired[0].isEnabled());
        AddOnSet addOns = AddOnSet.parse(back.getMessage().getBytes(PropName.ADD_ON_INCLUDED));
        assertTrue(addOns.isForceResponse());
        assertEquals("addon-1", addOns.getAddOns().iterator().next().getActivationId());

        back.setTarget(signer);
        // setTarget with the signer makes the stored target id match it; once the id is changed to
        // server-8 the match fails.
        assertTrue(back.matchesTarget());
        assertTrue(back.verifyRecords(signer, PropSigSource.CLIENT));
        // Records verify only under the role that produced them; the same key checked as the
        // server role fails.
        assertFalse(back.verifyRecords(signer, PropSigSource.SERVER));
        back.setTargetId("server-8");
        assertFalse(back.matchesTarget());
    }

    @Test
    void rightsAndAddOns() throws Exception {
        CapabilityRequest request = new CapabilityRequest("client-1", -1L);
        // A last response time of -1 is replaced by the current time in seconds, allowed to be up
        // to five seconds off.
        assertTrue(Math.abs(request.getLastResponseTime() - System.currentTimeMillis() / 1000) < 5);
        assertNull(request.getRightsBundles());
        assertNull(request.getDesiredFeatures());
        // an activation id list stands in for absent desired rights
        request.getMessage().setNewStruct(PropName.CAPABILITY_REQUEST_ACTIVATION_ID_LIST)
            .addString(PropName.CAPABILITY_REQUEST_ACTIVATION_ID, "a1");
        // The single activation id becomes a bundle with count 1 and enabled false.
        assertEquals("[a1/1/false]", rights(request.getRightsBundles()));
        request.setRightsBundles(List.of());
        // An empty list removes the bundles, so the getter returns null instead of an empty array.
        assertNull(request.getRightsBundles());

        AddOnSet addOns = new AddOnSet();
        // Adding the same activation id twice returns the first entry and leaves a single
        // ADD_ON_INFO entry.
        assertSame(addOns.addAddOn("x"), addOns.addAddOn("x"));
        assertEquals(1, addOns.countOf(PropName.ADD_ON_INFO));
        assertNull(AddOnSet.parse(null));
        // Bytes that are not an add-on set parse to null, as a null array does, rather than
        // throwing.
        assertNull(AddOnSet.parse(new byte[] {1, 2, 3}));
        assertNull(AddOnSet.toBytes(null));
    }

    static ServedLicense served(String name) {
        ServedLicense served = new ServedLicense(new FeatureLicense(LicenseType.FeatureType, name, "acme", "1.0", "permanent", 5));
        served.setLicenseCount(2);
        return served;
    }

    @Test
    void servedResponseReadBackAndValidated() throws Exception {
        Signer signer = rsa();
        // Lifetime 3600 seconds and a last response at 1000 seconds plus 250 milliseconds, which
        // reads back as 1000 * 1000 + 250 = 1000250 milliseconds.
        CapabilityResponse response = new CapabilityResponse(signer, 3600, 1000L, 250);
        response.setHostIds(new String[] {"h1", "h2"});
        response.setServed(true);
        response.setServedLicense(served("f1"));
        // Read back with the signer, served licences come back as ServedLicense objects with the
        // count of 2 set by served().
        CapabilityResponse back = new CapabilityResponse(new PropertyMap(response.toBytes()), signer, null);
        assertArrayEquals(new String[] {"h1", "h2"}, back.getHostIds());
        assertEquals(3600, back.getCapabilityResponseLifetime());
        assertEquals(1000250L, back.getLastResponseTime().getMilliseconds());
        assertTrue(back.isServed());
        FeatureLicense[] lics = back.getLicenses();
        assertTrue(lics[0] instanceof ServedLicense);
        assertEquals("f1", lics[0].getLicenseName());
        assertEquals(2, lics[0].getLicenseCount());
        // The feature id is the licence's key, which a freshly built served("f1") reproduces.
        assertEquals(served("f1").toKey(), lics[0].getFeatureId());
        assertTrue(back.validate());
        assertTrue(back.isValid());

        // Raising the stored count to 6 after the response was signed makes validation fail, so
        // the count is covered by the check.
        lics[0].getStruct(PropName.LICENSE).setLong(PropName.LICENSE_COUNT, 6);
        assertFalse(back.validate());
    }

    @Test
    void copiedServedLicencesStayServed() throws Exception {
        Signer signer = rsa();
        // A response built without a signer serves here only as a source of licences to copy.
        CapabilityResponse source = new CapabilityResponse(0);
        source.setServedLicense(served("f1"));
        CapabilityResponse copy = new CapabilityResponse(signer, 60);
        copy.addLicensesFrom(source);
        copy.addLicense(served("f2"));
        CapabilityResponse back = new CapabilityResponse(new PropertyMap(copy.toBytes()), signer, null);
        FeatureLicense[] lics = back.getLicenses();
        assertEquals(2, lics.length);
        assertEquals("f1 2 f2 2", lics[0].getLicenseName() + " " + lics[0].getLicenseCount() + " " + lics[1].getLicenseName()
            + " " + lics[1].getLicenseCount());
        // A licence added directly rather than copied still has a feature id once read back.
        assertFalse(lics[1].getFeatureId().isEmpty());
        assertTrue(back.validate());
    }

    @Test
    void responseRules() throws Exception {
        CapabilityResponse response = new CapabilityResponse(60, 1000L, 1500);
        // A millisecond part of 1500 is not kept; it reads back as 0.
        assertEquals(0, response.getLastResponseTimeMilliseconds());
        response.setLastResponseTime(new Timestamp(2000123L, PropTimeUnits.MILLISECONDS));
        // 2000123 milliseconds splits into 2000 whole seconds and 123 milliseconds.
        assertEquals(2000L, response.getLastResponseTimeLow());
        assertEquals(123, response.getLastResponseTimeMilliseconds());
        response.setLastResponseTime(null);
        // A null time is replaced by the current time in seconds.
        assertTrue(Math.abs(response.getLastResponseTimeLow() - System.currentTimeMillis() / 1000) < 5);

        response.setServed(true);
        response.setBuffer(true);
        assertTrue(response.isBuffer());
        // Buffer and served exclude each other: setting buffer clears served, yet the message
        // still counts as a capability response.
        assertFalse(response.isServed());
        assertTrue(CapabilityResponse.isCapabilityResponse(response.getMessage()));
        response.setBuffer(false);
        // With buffer off, the message type is CAPABILITY_RESPONSE again.
        assertTrue(response.getMessage().isMessageType(PropMessageType.CAPABILITY_RESPONSE));

        // the reader expects the type it was built for
        CapabilityResponse reader = new CapabilityResponse(60);
        LicenseMessage.LicenseMessageException ex = assertThrows(LicenseMessage.LicenseMessageException.class,
            () -> reader.readAll(request(null).toBytes()));
        assertEquals("flxErr.binary.badType", ex.getKey());
    }
}
