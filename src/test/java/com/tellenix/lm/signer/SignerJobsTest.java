/*
 * Tests the signer package. Signers from SignerFactory sign a record, the message is written and
 * read back, and a verifier holding only the signer's type, strength and public key checks the
 * signature. A fresh key pair or an edited property must fail that check. The tests also cover
 * signer ids and custom class loading, where initSigners changes static factory state that the
 * test restores, plus signature sources, nested structs and refusal of keys of the wrong form.
 */
package com.tellenix.lm.signer;

import static org.junit.jupiter.api.Assertions.*;

import com.tellenix.lm.LicenseException;
import com.tellenix.lm.TellenixTypes.CryptoType;
import com.tellenix.lm.TellenixTypes.PropName;
import com.tellenix.lm.TellenixTypes.PropSigSource;
import com.tellenix.lm.license.LicenseMessage;
import com.tellenix.lm.license.LicenseMessage.PropertyMap;
import com.tellenix.lm.messages.Messages;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Signers made by the factory sign records and verify them after a write and read. */
class SignerJobsTest {

    /**
     * The strength is set before generateKeyPair, so the key pair is made once the strength is in
     * place.
     */
    static Signer signer(CryptoType type, int strength) throws SignerException {
        Signer s = SignerFactory.createSigner(type);
        s.setStrength(strength);
        s.generateKeyPair();
        return s;
    }

    /**
     * createSignerLike gives a signer of the same kind. The verifier gets the same strength and
     * only the public key, so verification cannot depend on the private key.
     */
    static Signer verifier(Signer from) throws SignerException {
        Signer v = SignerFactory.createSignerLike(from);
        v.setStrength(from.getStrength());
        v.setPublicKey(from.getPublicKey());
        return v;
    }

    static String key(Executable call) {
        return assertThrows(LicenseException.class, call).getKey();
    }

    @Test
    void signersSignWriteReadAndVerify() throws Exception {
        // Each pair is a CryptoType and a strength index. RSA takes indexes up to at least 32 and
        // the others 0 to 2, while 99 is refused by all four signer classes.
        Object[][] cases = { {CryptoType.RSA, 0}, {CryptoType.RSA, 17}, {CryptoType.RSA, 32},
            {CryptoType.LICENSE_KEY, 0}, {CryptoType.HMAC, 0}, {CryptoType.HMAC, 1}, {CryptoType.HMAC, 2},
            {CryptoType.EC_DSA, 0}, {CryptoType.EC_DSA, 1}, {CryptoType.EC_DSA, 2} };
        for (Object[] c : cases) {
            Signer s = signer((CryptoType) c[0], (Integer) c[1]);
            LicenseMessage m = new LicenseMessage();
            PropertyMap r = m.addEmptyMessage();
            r.setString(PropName.PUBLISHER_NAME, "Acme");
            // SIGNATURE_STRENGTH 7 is just record content here and is signed like any other
            // property. It need not match the signer's own strength.
            r.setInt(PropName.SIGNATURE_STRENGTH, 7);
            r.sign(s);
            LicenseMessage back = new LicenseMessage();
            back.readAll(m.toBytes());
            PropertyMap rb = back.getRecord(0);
            String what = c[0] + "/" + c[1];
            Signer v = verifier(s);
            // The signature must verify at each level after the byte round trip: on the record
            // itself, through verifyAll, and across the message.
            assertTrue(rb.verifyOwnSignature(v) && rb.verifyAll(v) && back.verifyRecords(v), what);
            // A verifier for a newly generated key pair of the same type and strength must fail,
            // so the signature is bound to the key and not only to the type.
            assertFalse(back.verifyRecords(verifier(signer((CryptoType) c[0], (Integer) c[1]))), what);
            // Editing a property after reading breaks verification, so the check is made over the
            // record's current content.
            rb.setString(PropName.PUBLISHER_NAME, "Acmf");
            assertFalse(back.verifyRecords(v), what);
        }
        // Strength indexes map to labels per signer class: RSA 17 gives the 1024 label and EC_DSA
        // 2 gives P-521. An unknown index such as HMAC 9 gives null rather than an exception.
        assertEquals("rsa-sha2-256.strength.1024.label", SignerLabels.getLabelForStrength(new RsaSigner(), 17));
        assertEquals("ecdsa.strength.p521.label", SignerLabels.getLabelForStrength(new EcdsaSigner(), 2));
        assertNull(SignerLabels.getLabelForStrength(new HmacSigner(), 9));
    }

    @Test
    void factoryMapsIdsStrengthsAndCustomSigners() {
        // The default map holds three ids: LICENSE_KEY is 0, EC_DSA is 1 and RSA is 2. HMAC is not
        // in it, so its id is -1, yet createSigner still builds an HmacSigner.
        assertEquals(3, SignerFactory.getSignerMap().size());
        assertEquals(0, SignerFactory.getSignerId(CryptoType.LICENSE_KEY, null));
        assertEquals(1, SignerFactory.getSignerId(CryptoType.EC_DSA, null));
        assertEquals(2, SignerFactory.getSignerId(CryptoType.RSA, null));
        assertEquals(-1, SignerFactory.getSignerId(CryptoType.HMAC, null));
        assertTrue(SignerFactory.createSignerById(1) instanceof EcdsaSigner);
        assertNull(SignerFactory.createSignerById(9));
        assertTrue(SignerFactory.createSigner(CryptoType.HMAC) instanceof HmacSigner);
        // UNKNOWN, a class name that cannot be loaded and CUSTOM with no class name all give null
        // instead of throwing.
        assertNull(SignerFactory.createSigner(CryptoType.UNKNOWN));
        assertTrue(SignerFactory.createSigner(CryptoType.CUSTOM, CustomSigner.class.getName()) instanceof CustomSigner);
        assertNull(SignerFactory.createSigner(CryptoType.CUSTOM_1, "no.such.Signer"));
        assertNull(SignerFactory.createSigner(CryptoType.CUSTOM));
        for (Signer s : new Signer[] {new RsaSigner(), new EcdsaSigner(), new HmacSigner(), new LicenseKeySigner()})
            assertEquals("flxErr.signer.badStrength", key(() -> s.setStrength(99)), s.getLabel());
    }

    @Test
    void customSignersNamedInTheBundleAreLoaded() {
        try {
            // The list is semicolon-separated, and a name that fails to load is skipped. The
            // loaded custom class takes RSA's place, so the map size stays three.
            SignerFactory.initSigners(CustomSigner.class.getName() + "; no.such.Signer");
            assertEquals(3, SignerFactory.getSignerMap().size());
            assertTrue(SignerFactory.createSigner(CryptoType.RSA) instanceof CustomSigner);
            // After this second call HMAC gets id 3 and CUSTOM creates an HmacSigner.
            SignerFactory.initSigners(HmacSigner.class.getName());
            assertEquals(3, SignerFactory.getSignerId(CryptoType.HMAC, null));
            assertTrue(SignerFactory.createSigner(CryptoType.CUSTOM) instanceof HmacSigner);
        } finally {
            // Restores the map from the optional bundle entry. Doing this in finally keeps the
            // changed static map from leaking into later tests even when an assert fails.
            SignerFactory.initSigners(Messages.getOptional("customSigner.availableClassNames"));
        }
        // After the reset, RSA maps back to RsaSigner.
        assertTrue(SignerFactory.createSigner(CryptoType.RSA) instanceof RsaSigner);
    }

    @Test
    void signaturesBySourceReplacementAndNesting() throws Exception {
        Signer s = signer(CryptoType.HMAC, 0), v = verifier(s), ec = signer(CryptoType.EC_DSA, 0);
        LicenseMessage m = new LicenseMessage();
        PropertyMap r = m.addEmptyMessage();
        r.setString(PropName.PUBLISHER_NAME, "Acme");
        // A record with no signature makes verifyOwnSignature return false, not throw.
        assertFalse(r.verifyOwnSignature(v));
        r.sign(s, PropSigSource.CLIENT);
        // Signing twice from the same source replaces the signature instead of adding one, so one
        // SIGNATURE struct remains.
        r.sign(s, PropSigSource.CLIENT);
        assertEquals(1, r.getStructs(PropName.SIGNATURE).length);
        assertTrue(r.verifyOwnSignature(v, PropSigSource.CLIENT));
        // A CLIENT signature is not found when verifying with the default source, so the source
        // must match.
        assertFalse(r.verifyOwnSignature(v));
        assertTrue(m.hasSignatureFrom(PropSigSource.CLIENT) && !m.hasSignatureFrom(PropSigSource.SERVER));
        // forceSign with a different signer replaces the CLIENT signature. The old HMAC verifier
        // then fails and the EC verifier succeeds.
        r.forceSign(ec, PropSigSource.CLIENT);
        assertEquals(1, r.getStructs(PropName.SIGNATURE).length);
        assertFalse(r.verifyOwnSignature(v, PropSigSource.CLIENT));
        assertTrue(r.verifyOwnSignature(verifier(ec), PropSigSource.CLIENT));
        // With SIGNATURE_SOURCE removed, the signature verifies as a SERVER signature.
        r.getStruct(PropName.SIGNATURE).removeProperty(PropName.SIGNATURE_SOURCE);
        assertTrue(r.verifyOwnSignature(verifier(ec), PropSigSource.SERVER));
        // A strength-1 EC verifier holding another key fails against the strength-0 signature.
        Signer other = SignerFactory.createSigner(CryptoType.EC_DSA);
        other.setStrength(1);
        other.setPublicKey(signer(CryptoType.EC_DSA, 1).getPublicKey());
        assertFalse(r.verifyOwnSignature(other, PropSigSource.SERVER));
        // Verifying with a null signer throws flxErr.noSigner rather than returning false.
        assertEquals("flxErr.noSigner", key(() -> r.verifyOwnSignature(null)));

        LicenseMessage n = new LicenseMessage();
        PropertyMap top = n.addEmptyMessage();
        PropertyMap sub = top.addNewStruct(PropName.FNE_VERSION);
        sub.setString(PropName.PUBLISHER_NAME, "Acme");
        sub.sign(s);
        // verifyRecords does not see a signature on a nested struct. verifyRecordsDeep does, and
        // verifyRecordsFor checks it by struct name under the BACK_OFFICE source.
        assertFalse(n.verifyRecords(v));
        assertTrue(n.verifyRecordsDeep(v) && n.verifyRecordsFor(v, PropSigSource.BACK_OFFICE, PropName.FNE_VERSION));
        sub.setString(PropName.PUBLISHER_NAME, "Acmf");
        // Editing the nested struct makes both deep checks fail.
        assertFalse(n.verifyRecordsDeep(v) || n.verifyRecordsFor(v, PropSigSource.BACK_OFFICE, PropName.FNE_VERSION));
    }

    @Test
    void keysOfTheWrongFormAreRefused() throws Exception {
        // Each malformed key is refused on set, by key kind. Note that LicenseKeySigner refuses a
        // seven-byte private key with the badPublicKey message key.
        assertEquals("flxErr.signer.badPublicKey", key(() -> new RsaSigner().setPublicKey(new byte[] {1, 2})));
        assertEquals("flxErr.signer.badPrivateKey", key(() -> new EcdsaSigner().setPrivateKey(new byte[] {1, 2})));
        assertEquals("flxErr.signer.badPublicKey", key(() -> new HmacSigner().setPublicKey(new byte[0])));
        // initSign on an HmacSigner without a key fails as a bad private key.
        assertEquals("flxErr.signer.badPrivateKey", key(() -> new HmacSigner().initSign()));
        assertEquals("flxErr.signer.badPublicKey", key(() -> new LicenseKeySigner().setPrivateKey(new byte[7])));
        Signer lk = signer(CryptoType.LICENSE_KEY, 0);
        lk.initVerify();
        // A license key signer given five zero bytes makes verify return false rather than throw.
        assertFalse(lk.verify(new byte[5]));
    }
}
