/*
 * Tests publisher identities and the publisher key check. toBytes on a PublisherIdentity fills in
 * any missing keys and then validates the publisher key, which refuses the five words every test
 * uses, so each write ends in a LicenseException whose message key is compared. Identity records
 * are also built with the message API, read back so the keys present set the role, and turned into
 * signers for each SignerMode. The hex helpers and parameter checks of PublicKeyValidator come
 * last.
 */
package com.tellenix.lm.license;

import static org.junit.jupiter.api.Assertions.*;

import com.tellenix.lm.LicenseException;
import com.tellenix.lm.TellenixTypes.CryptoType;
import com.tellenix.lm.TellenixTypes.PropName;
import com.tellenix.lm.crypto.CryptoIdentity;
import com.tellenix.lm.crypto.IdentityBuilder;
import com.tellenix.lm.crypto.KeyDeobfuscator;
import com.tellenix.lm.crypto.KeyGen;
import com.tellenix.lm.crypto.KeyObfuscator;
import com.tellenix.lm.crypto.TokenEncoder;
import com.tellenix.lm.license.LicenseMessage.PropertyMap;
import com.tellenix.lm.license.PublisherIdentity.IdentityRole;
import com.tellenix.lm.signer.HmacSigner;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerFactory;
import com.tellenix.lm.signer.SignerFactory.SignerMode;
import com.tellenix.lm.signer.SignerLabels;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * Publisher identity and publisher key validation. No key that passes the check is made
 * here: each write shows what runs before the check and then its refusal.
 */
class PublisherKeyJobsTest {

    /**
     * Five key words that every test here expects the check to refuse with flxErr.pubKey.invalid.
     * Five is also the word count the parameter check accepts: four or six words give
     * flxErr.pubKey.validateParams instead.
     */
    static final int[] BAD_KEY = {1, 2, 3, 4, 5};

    /**
     * assertThrows also passes for subclasses of LicenseException. The helper returns the
     * exception's message key, so tests compare keys rather than message text.
     */
    static String key(Executable call) {
        return assertThrows(LicenseException.class, call).getKey();
    }

    /**
     * Sets no keys at all, so toBytes must generate every key before it reaches the key check. The
     * publisher name keeps its surrounding spaces.
     */
    static PublisherIdentity identity(String name, CryptoType type) {
        PublisherIdentity id = new PublisherIdentity();
        id.setIdentityName(name);
        id.setPublisherName(" Acme ");
        id.setRole(IdentityRole.BackOffice);
        id.setSignatureType(type);
        id.setPublisherKey(BAD_KEY);
        return id;
    }

    @Test
    void writingAnIdentityGeneratesKeysThenTheKeyCheckRefuses() throws Exception {
        PublisherIdentity id = identity("Demo", CryptoType.EC_DSA);
        assertEquals("flxErr.pubKey.invalid", key(id::toBytes));
        assertNotNull(id.getPrivateKey());
        assertArrayEquals(id.getPublicKey(), KeyDeobfuscator.deobfuscate(id.getObfuscatedPublicKey()));
        assertArrayEquals(id.getServerPublicKey(), KeyDeobfuscator.deobfuscate(id.getObfuscatedServerPublicKey()));
        assertArrayEquals(id.getClientSymmetricKey(), new CryptoIdentity(id.getCryptographicIdentity()).getSecretC());
        assertNotNull(id.getWrappedServerPrivateKey());
        // the check runs before the name test, so a missing name meets the same refusal
        assertEquals("flxErr.pubKey.invalid", key(identity(" ", CryptoType.HMAC)::toBytes));
        // UNKNOWN has no signer class, since the factory returns null for it, so this write fails
        // while getting a signer rather than at the key check.
        assertEquals("flxErr.pubid.gettingSigner", key(identity("Demo", CryptoType.UNKNOWN)::toBytes));
        PublisherIdentity noKey = identity("Demo", CryptoType.LICENSE_KEY);
        // With no key words the write fails with validateParams instead of invalid, yet the public
        // key is still generated before that refusal.
        noKey.setPublisherKey(null);
        assertEquals("flxErr.pubKey.validateParams", key(noKey::toBytes));
        assertNotNull(noKey.getPublicKey());
    }

    /** An identity record as the message API builds it: the keys present decide the role. */
    static LicenseMessage record(Signer pub, Signer server, IdentityRole role, byte[] blob) throws Exception {
        LicenseMessage m = new LicenseMessage();
        PropertyMap r = m.addEmptyMessage();
        r.setString(PropName.IDENTITY_NAME, "Demo");
        r.setString(PropName.PUBLISHER_NAME, "Acme");
        // The key is stored as a repeated int property, with one addInt per word in array order.
        for (int i : BAD_KEY) r.addInt(PropName.PUBLISHER_KEY, i);
        r.setInt(PropName.SIGNATURE_TYPE, pub.getType().toInt());
        r.setInt(PropName.SIGNATURE_STRENGTH, pub.getStrength());
        r.setBytes(PropName.OBFUSCATED_PUBLIC_KEY, KeyObfuscator.obfuscate(pub.getPublicKey()));
        r.setBytes(PropName.OBFUSCATED_SERVER_PUBLIC_KEY, KeyObfuscator.obfuscate(server.getPublicKey()));
        r.setBytes(PropName.CRYPTOGRAPHIC_IDENTITY, blob);
        // Every role except Client also gets a 32-byte zero wrapped server private key and an
        // encoded 128-bit AES wrapping key.
        if (role != IdentityRole.Client) {
            r.setBytes(PropName.WRAPPED_SERVER_PRIVATE_KEY, new byte[32]);
            r.setBytes(PropName.OBFUSCATED_PRIVATE_WRAPPING_KEY, TokenEncoder.encode(KeyGen.generate("AES", 128)));
        }
        // Only BackOffice records carry private keys. The three-byte client symmetric key lets the
        // test tell this key apart from the blob's secret when it reads the CLIENT signer back.
        if (role == IdentityRole.BackOffice) {
            r.setBytes(PropName.PRIVATE_KEY, pub.getPrivateKey());
            r.setBytes(PropName.SERVER_PRIVATE_KEY, server.getPrivateKey());
            r.setBytes(PropName.CLIENT_SYMMETRIC_KEY, new byte[] {7, 7, 7});
        }
        return m;
    }

    @Test
    void identityRecordsReadBackByRoleGiveSignersForEachMode(@TempDir Path dir) throws Exception {
        Signer pub = SignerFactory.createSigner(CryptoType.EC_DSA), server = SignerFactory.createSigner(CryptoType.EC_DSA);
        pub.generateKeyPair();
        server.generateKeyPair();
        IdentityBuilder builder = new IdentityBuilder();
        // The MAC key inside the builder's blob. When a record has no client symmetric key of its
        // own, the CLIENT-mode signer ends up with this key.
        byte[] secretC = builder.getMac().getKey().getKeyBytes();
        for (IdentityRole role : IdentityRole.values()) {
            PublisherIdentity id = new PublisherIdentity();
            // Set to Client before reading, so the role asserted next must come from the record
            // that was read back.
            id.setRole(IdentityRole.Client);
            id.readAll(record(pub, server, role, builder.getBlob()).toBytes());
            assertEquals(role, id.getRole());
            // The publisher signer has default EC_DSA strength here, and that strength maps to the
            // P-256 label.
            assertEquals("ecdsa.strength.p256.label", SignerLabels.getLabelForLicense(id));
            Signer bo = SignerFactory.createSignerFromLicense(id);
            assertArrayEquals(pub.getPublicKey(), bo.getPublicKey());
            Signer cs = SignerFactory.createSignerFromLicense(id, SignerMode.CLIENT_SERVER);
            assertArrayEquals(server.getPublicKey(), cs.getPublicKey());
            // Only a BackOffice record, which holds both private keys, gives private keys to both
            // the default-mode and CLIENT_SERVER-mode signers.
            assertEquals(role == IdentityRole.BackOffice, bo.getPrivateKey() != null && cs.getPrivateKey() != null);
            Signer client = SignerFactory.createSignerFromLicense(id, SignerMode.CLIENT);
            assertTrue(client instanceof HmacSigner);
            // For a BackOffice record the stored {7, 7, 7} wins; for the other roles the key comes
            // from the blob, so it equals secretC.
            assertArrayEquals(role == IdentityRole.BackOffice ? new byte[] {7, 7, 7} : secretC, client.getPrivateKey());
            // a second write keeps the keys read only when the server private key and wrapping key are there
            assertEquals("flxErr.pubKey.invalid", key(id::toBytes));
            // After the refused write, the public key still equals the key that was read only for
            // BackOffice. For the other roles the write replaced it with a new one.
            assertEquals(role == IdentityRole.BackOffice, Arrays.equals(pub.getPublicKey(), id.getPublicKey()));
        }
        File file = dir.resolve("pub.bin").toFile();
        Files.write(file.toPath(), record(pub, server, IdentityRole.BackOffice, builder.getBlob()).toBytes());
        // A BackOffice record in a file yields a signer that holds the publisher private key.
        assertArrayEquals(pub.getPrivateKey(), SignerFactory.createSignerFromFile(file.getPath()).getPrivateKey());
        // A missing file fails while opening, and a file that does not parse as a message fails
        // while parsing, so the two causes get different keys.
        assertEquals("flxErr.signer.openPubId", key(() -> SignerFactory.createSignerFromFile(dir.resolve("none").toString())));
        Files.write(file.toPath(), new byte[] {0, 0, 0, 40, 0});
        assertEquals("flxErr.signer.parsePubId", key(() -> SignerFactory.createSignerFromFile(file.getPath())));

        // A CUSTOM-type Client record without the blob gets no label. The default mode fails to
        // create a signer, and CLIENT mode, having neither a client symmetric key nor a blob,
        // fails with badPrivateKey.
        PropertyMap custom = record(pub, server, IdentityRole.Client, new byte[0]).getRecord(0);
        custom.setInt(PropName.SIGNATURE_TYPE, CryptoType.CUSTOM.toInt());
        custom.removeProperty(PropName.CRYPTOGRAPHIC_IDENTITY);
        PublisherIdentity noSigner = new PublisherIdentity(custom);
        assertNull(SignerLabels.getLabelForLicense(noSigner));
        assertEquals("flxErr.signer.createFromPubId", key(() -> SignerFactory.createSignerFromLicense(noSigner)));
        assertEquals("flxErr.signer.badPrivateKey", key(() -> SignerFactory.createSignerFromLicense(noSigner, SignerMode.CLIENT)));
    }

    @Test
    void keyWordsParseAndInvalidKeysAreRefused() throws Exception {
        // parseHex accepts an optional 0x or 0X prefix, surrounding spaces and leading zeros past
        // eight digits. Eight F digits wrap to the signed int -1.
        assertEquals(16, PublicKeyValidator.parseHex("0x10"));
        assertEquals(0x1234, PublicKeyValidator.parseHex(" 000000001234 "));
        assertEquals(-1, PublicKeyValidator.parseHex("0XFFFFFFFF"));
        assertArrayEquals(new int[] {10, 0xabc}, PublicKeyValidator.parseHexAll(new String[] {"a", "0xABC"}));
        // toHex writes lower case with a 0x prefix and treats the int as unsigned, so -1 becomes
        // 0xffffffff. That lets toHexAll and parseHexAll round-trip BAD_KEY.
        assertEquals("0xffffffff", PublicKeyValidator.toHex(-1));
        assertArrayEquals(BAD_KEY, PublicKeyValidator.parseHexAll(PublicKeyValidator.toHexAll(BAD_KEY)));
        // Nine significant digits, a prefix with no digits and a non-hex character all give
        // flxErr.pubKey.parsing. The input is passed as the assert message so a failure names the
        // case.
        for (String bad : new String[] {"123456789", "0x", "12g4"})
            assertEquals("flxErr.pubKey.parsing", key(() -> PublicKeyValidator.parseHex(bad)), bad);

        String[] words = PublicKeyValidator.toHexAll(BAD_KEY);
        // The static validate method, the constructor and validateKeyWords all reach the same
        // check. An empty name with five zero words still gets invalid rather than validateParams.
        assertEquals("flxErr.pubKey.invalid", key(() -> PublicKeyValidator.validate("Acme", words)));
        assertEquals("flxErr.pubKey.invalid", key(() -> new PublicKeyValidator("Acme", words)));
        assertEquals("flxErr.pubKey.invalid", key(() -> PublicKeyValidator.validateKeyWords("", new int[5])));
        // Four words, six words, a null name and an identity with nothing set all fail the
        // parameter check before any key check.
        assertEquals("flxErr.pubKey.validateParams", key(() -> PublicKeyValidator.validate("Acme", new String[] {"1", "2", "3", "4"})));
        assertEquals("flxErr.pubKey.validateParams", key(() -> new PublicKeyValidator("Acme", new int[6])));
        assertEquals("flxErr.pubKey.validateParams", key(() -> new PublicKeyValidator(null, BAD_KEY)));
        assertEquals("flxErr.pubKey.validateParams", key(() -> new PublicKeyValidator(new PublisherIdentity())));
    }
}
