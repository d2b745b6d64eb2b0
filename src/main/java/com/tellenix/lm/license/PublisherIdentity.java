/*
 * Holds a publisher's identity record: its names, five-word publisher key, signer settings and
 * generated key material. It converts between those fields and one PropertyMap record. Reading
 * goes through onMessageRead, which fills the fields, decodes stored forms, fills in missing keys
 * and infers the role from which private keys are present. Writing goes through beforeWrite: it
 * calls generateKeys, which makes new key pairs, a wrapped server private key and a cryptographic
 * identity only when the signer settings changed or keys are missing. It then validates the
 * publisher key and writes a record whose contents depend on the role.
 */
package com.tellenix.lm.license;

import com.tellenix.lm.LicenseInfo;
import com.tellenix.lm.crypto.CryptoIdentity;
import com.tellenix.lm.crypto.IdentityBuilder;
import com.tellenix.lm.crypto.KeyDeobfuscator;
import com.tellenix.lm.crypto.KeyGen;
import com.tellenix.lm.crypto.KeyObfuscator;
import com.tellenix.lm.crypto.KeySet;
import com.tellenix.lm.crypto.TokenEncoder;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;
import com.tellenix.lm.signer.SignerFactory;
import com.tellenix.lm.TellenixTypes.CryptoType;
import com.tellenix.lm.TellenixTypes.PropCertificateSigType;
import com.tellenix.lm.TellenixTypes.PropName;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PublisherIdentity extends LicenseMessage implements LicenseInfo {

    /**
     * The role decides how much key material beforeWrite writes. Client gets the publisher fields,
     * stored public-key forms, certificate and cryptographic identity. ClientServer adds the
     * encoded wrapping key, the wrapped server private key and scripts. BackOffice adds the raw
     * key pairs, KEKs and client symmetric key.
     */
    public enum IdentityRole {
        BackOffice,
        Client,
        ClientServer
    }

    public PublisherIdentity() {
        super();
    }

    /**
     * Builds an identity from an existing record, such as the one PublisherDocument.getIdentity
     * reads. onMessageRead is called directly so the fields are filled without reading a message.
     */
    public PublisherIdentity(PropertyMap record) {
        super();
        insertRecord(record);
        onMessageRead(record);
    }

    /**
     * Note: reading a message overwrites the role.
     */
    public void setRole(IdentityRole role) {
        this.role = role;
    }

    public IdentityRole getRole() {
        return role;
    }

    public void setIdentityName(String identityName) {
        this.identityName = identityName;
    }

    @Override
    public String getIdentityName() {
        return identityName;
    }

    @Override
    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        // The name is trimmed because PublicKeyValidator derives its words from every character of
        // the name, so leading or trailing spaces would change whether the publisher key
        // validates.
        this.publisherName = publisherName.trim();
    }

    @Override
    public int[] getPublisherKey() {
        return publisherKey;
    }

    public void setPublisherKey(int[] publisherKey) {
        this.publisherKey = publisherKey;
    }

    @Override
    public CryptoType getSignatureType() {
        return signatureType;
    }

    /**
     * A custom type keeps the signer's class name so SignerFactory.createSigner in generateKeys
     * can build the same kind of signer. Built-in types store an empty name, which beforeWrite
     * leaves out of the record.
     */
    public void setSignerFrom(Signer signer) {
        signatureType = signer.getType();
        if (SignerFactory.isCustomType(signatureType)) {
            signatureClassName = signer.getClass().getName();
        } else {
            signatureClassName = "";
        }
    }

    public void setSignatureType(CryptoType signatureType) {
        this.signatureType = signatureType;
    }

    @Override
    public String getSignatureClassName() {
        return signatureClassName;
    }

    public void setSignatureClassName(String signatureClassName) {
        // Null becomes an empty string so the equals call in isSignerChanged and the length check
        // in beforeWrite can run.
        this.signatureClassName = signatureClassName == null ? "" : signatureClassName.trim();
    }

    @Override
    public int getSignatureStrength() {
        return signatureStrength;
    }

    public void setSignatureStrength(int signatureStrength) {
        this.signatureStrength = signatureStrength;
    }

    @Override
    public byte[] getPublicKey() {
        return publicKey;
    }

    private void setPublicKey(byte[] key) {
        publicKey = key;
    }

    @Override
    public byte[] getPrivateKey() {
        return privateKey;
    }

    private void setPrivateKey(byte[] key) {
        privateKey = key;
    }

    @Override
    public byte[] getServerPublicKey() {
        return serverPublicKey;
    }

    private void setServerPublicKey(byte[] key) {
        serverPublicKey = key;
    }

    @Override
    public byte[] getServerPrivateKey() {
        return serverPrivateKey;
    }

    private void setServerPrivateKey(byte[] key) {
        serverPrivateKey = key;
    }

    @Override
    public byte[] getWrappedServerPrivateKey() {
        return wrappedServerPrivateKey;
    }

    private void setWrappedServerPrivateKey(byte[] key) {
        // The array is cloned, so later changes to the caller's array do not alter the stored
        // wrapped key.
        wrappedServerPrivateKey = key.clone();
    }

    @Override
    public byte[] getBlockKek() {
        return blockKek;
    }

    private void setBlockKek(byte[] key) {
        blockKek = key;
    }

    @Override
    public byte[] getAnchorKek() {
        return anchorKek;
    }

    private void setAnchorKek(byte[] key) {
        anchorKek = key;
    }

    public byte[] getWrappingKey() {
        return wrappingKey;
    }

    public byte[] getObfuscatedWrappingKey() {
        return obfuscatedWrappingKey;
    }

    /**
     * Sets the new wrapping key and its obfuscated form.
     */
    private void setWrappingKey(byte[] wrappingKey) throws SignerException {
        // The raw key and its TokenEncoder form are set together. beforeWrite writes only the
        // encoded form, and onMessageRead decodes it back into the raw key.
        this.wrappingKey = wrappingKey;
        try {
            obfuscatedWrappingKey = TokenEncoder.encode(getWrappingKey());
        } catch (IOException x) {
            throw new SignerException(x, "flxErr.pubid.obfuscateServerWrap");
        }
    }

    @Override
    public byte[] getClientSymmetricKey() {
        return clientSymmetricKey;
    }

    private void setClientSymmetricKey(byte[] key) {
        clientSymmetricKey = key;
    }

    @Override
    public byte[] getCryptographicIdentity() {
        return cryptographicIdentity;
    }

    private void setCryptographicIdentity(byte[] cryptographicIdentity) {
        this.cryptographicIdentity = cryptographicIdentity;
    }

    @Override
    public byte[] getObfuscatedPublicKey() {
        return obfuscatedPublicKey;
    }

    private void setObfuscatedPublicKey(byte[] obfuscatedPublicKey) {
        this.obfuscatedPublicKey = obfuscatedPublicKey;
    }

    private void setObfuscatedServerPublicKey(byte[] obfuscatedServerPublicKey) {
        this.obfuscatedServerPublicKey = obfuscatedServerPublicKey;
    }

    @Override
    public byte[] getObfuscatedServerPublicKey() {
        return obfuscatedServerPublicKey;
    }

    /** Returns whether the signing method has changed since we last saved it. */
    private boolean isSignerChanged() {
        // A fresh instance starts with lastSignatureType UNKNOWN, strength -1 and class name ".",
        // so the first check reports a change unless exactly those values are set. The class name
        // counts only for custom types, since built-in ones store an empty name.
        return lastSignatureType !=  signatureType
            || lastSignatureStrength != signatureStrength
            || (SignerFactory.isCustomType(signatureType)
                && !lastSignatureClassName.equals(signatureClassName));
    }

    /**
     * Called after a read and after key generation, so that an unchanged signer lets generateKeys
     * reuse the existing keys.
     */
    private void saveSignerState() {
        lastSignatureType = signatureType;
        lastSignatureClassName = signatureClassName;
        lastSignatureStrength = signatureStrength;
    }

    @Override
    protected void onMessageRead(PropertyMap identityRecord) {
        identityName = identityRecord.getString(PropName.IDENTITY_NAME);
        publisherName = identityRecord.getString(PropName.PUBLISHER_NAME);
        publisherKey = identityRecord.getInts(PropName.PUBLISHER_KEY);
        signatureType = CryptoType.fromId(identityRecord.getInt(PropName.SIGNATURE_TYPE));
        signatureClassName = identityRecord.getString(PropName.SIGNATURE_CLASS_NAME);
        signatureStrength = identityRecord.getInt(PropName.SIGNATURE_STRENGTH);
        // The signer settings just read are recorded as the saved state. Writing the identity back
        // unchanged then keeps its keys, as long as the server private key and encoded wrapping
        // key were also stored.
        saveSignerState();
        obfuscatedPublicKey = identityRecord.getBytes(PropName.OBFUSCATED_PUBLIC_KEY);
        obfuscatedServerPublicKey = identityRecord.getBytes(PropName.OBFUSCATED_SERVER_PUBLIC_KEY);
        cryptographicIdentity = identityRecord.getBytes(PropName.CRYPTOGRAPHIC_IDENTITY);
        wrappedServerPrivateKey = identityRecord.getBytes(PropName.WRAPPED_SERVER_PRIVATE_KEY);
        obfuscatedWrappingKey = identityRecord.getBytes(PropName.OBFUSCATED_PRIVATE_WRAPPING_KEY);
        // Restoring the raw wrapping key lets encryptWithWrappingKey reuse it instead of
        // generating a new one.
        if (obfuscatedWrappingKey != null) wrappingKey = TokenEncoder.decode(obfuscatedWrappingKey);
        publicKey = identityRecord.getBytes(PropName.PUBLIC_KEY);
        privateKey = identityRecord.getBytes(PropName.PRIVATE_KEY);
        serverPublicKey = identityRecord.getBytes(PropName.SERVER_PUBLIC_KEY);
        serverPrivateKey = identityRecord.getBytes(PropName.SERVER_PRIVATE_KEY);
        blockKek = identityRecord.getBytes(PropName.BLOCK_KEK);
        anchorKek = identityRecord.getBytes(PropName.ANCHOR_KEK);
        anchorConfiguration = identityRecord.getBytes(PropName.ANCHOR_CONFIGURATION);
        scripts = identityRecord.getList(PropName.SCRIPTS);
        if (scripts == null) scripts = new PropertyDictionary();

        clientSymmetricKey = identityRecord.getBytes(PropName.CLIENT_SYMMETRIC_KEY);
        // Only BackOffice records store CLIENT_SYMMETRIC_KEY. Other records recover it as the
        // secret held in the cryptographic identity blob.
        if (clientSymmetricKey == null && cryptographicIdentity != null) {
            CryptoIdentity id = new CryptoIdentity(cryptographicIdentity);
            clientSymmetricKey = id.getSecretC();
        }

        // Raw public keys are written only for BackOffice. Other records rebuild them from the
        // stored forms.
        if (publicKey == null && obfuscatedPublicKey != null) {
            publicKey = KeyDeobfuscator.deobfuscate(obfuscatedPublicKey);
        }
        if (serverPublicKey == null && obfuscatedServerPublicKey != null) {
            serverPublicKey = KeyDeobfuscator.deobfuscate(obfuscatedServerPublicKey);
        }
        // The role is inferred from the private material in the record and replaces any value
        // given to setRole. It follows what beforeWrite writes for each role.
        if (privateKey != null) {
            role = IdentityRole.BackOffice;        // Has a private key
        } else if (wrappedServerPrivateKey != null) {
            role = IdentityRole.ClientServer;      // Has a wrapped server key
        } else {
            role = IdentityRole.Client;
        }

        // The certificate fields change only when the record has a certificate key; otherwise they
        // keep their current values.
        if (identityRecord.hasProperty(PropName.CERTIFICATE_PUBLIC_KEY)) {
            certificatePublicKey = identityRecord.getBytes(PropName.CERTIFICATE_PUBLIC_KEY);
            certificateSignatureType = PropCertificateSigType.fromId(identityRecord.getInt(PropName.CERTIFICATE_SIGNATURE_TYPE));
            certificateSignatureStrength = identityRecord.getInt(PropName.CERTIFICATE_SIGNATURE_STRENGTH);
        }
    }

    /**
     * Set up to write; generates the keys when needed.
     */
    @Override
    protected void beforeWrite() throws SignerException {
        // Keys are generated first, so the checks and the record below see complete key material.
        // The validator's constructor rejects a malformed name/key pair or one with no platforms.
        // checkPlatforms, called with no names, rejects only an expired key.
        generateKeys();
        new PublicKeyValidator(this).checkPlatforms();
        if (identityName == null || identityName.trim().length() == 0) {
            throw new SignerException("flxErr.pubid.missingName");
        }
        // Dropping earlier records means the output holds exactly one identity record, at version
        // 0.
        clearRecords();
        PropertyMap identityRecord = addEmptyMessage();
        identityRecord.setInt(PropName.PUBLISHER_IDENTITY_VERSION, 0);
        identityRecord.setString(PropName.IDENTITY_NAME, identityName.trim());
        identityRecord.setString(PropName.PUBLISHER_NAME, publisherName);
        // Each word is added as a repeated int under the same property, which getInts reads back
        // as an array on the next read.
        for (int i: publisherKey) identityRecord.addInt(PropName.PUBLISHER_KEY, i);
        identityRecord.setInt(PropName.SIGNATURE_TYPE, signatureType.toInt());
        if (signatureClassName != null && signatureClassName.length() > 0) {
            identityRecord.setString(PropName.SIGNATURE_CLASS_NAME, signatureClassName);
        }
        identityRecord.setInt(PropName.SIGNATURE_STRENGTH, signatureStrength);
        identityRecord.setBytes(PropName.OBFUSCATED_PUBLIC_KEY, obfuscatedPublicKey);
        identityRecord.setBytes(PropName.OBFUSCATED_SERVER_PUBLIC_KEY, obfuscatedServerPublicKey);
        // The certificate is written only after setSignCertificate(true). Case sensitivity is
        // stored as an empty marker property that is either present or absent.
        if (isSignCertificate()) {
            if (caseSensitive) identityRecord.addEmpty(PropName.CERTIFICATE_CASE_SENSITIVE);
            if (certificateSignatureType == PropCertificateSigType.SIGN || certificateSignatureType == PropCertificateSigType.SIGN2) {
                // scramble changes certificatePublicKey in place before it is encoded. The encoded
                // bytes are also kept as certificateBytes.
                scramble(certificatePublicKey, publisherName);
            }
            try {
                byte[] obKey = KeyObfuscator.obfuscate(certificatePublicKey);
                identityRecord.setBytes(PropName.CERTIFICATE_PUBLIC_KEY, obKey);
                setCertificateBytes(obKey);
            } catch (IOException x) {
                throw new SignerException(x, "flxErr.pubid.obfuscateKeys");
            }
            identityRecord.setInt(PropName.CERTIFICATE_SIGNATURE_STRENGTH, certificateSignatureStrength);
            identityRecord.setInt(PropName.CERTIFICATE_SIGNATURE_TYPE, certificateSignatureType.toInt());
        }
        // A null role also passes this test, since it is not Client.
        if (role != IdentityRole.Client) {
            identityRecord.setBytes(PropName.OBFUSCATED_PRIVATE_WRAPPING_KEY, obfuscatedWrappingKey);
            identityRecord.setBytes(PropName.WRAPPED_SERVER_PRIVATE_KEY, wrappedServerPrivateKey);
        }
        if (role != IdentityRole.Client && scripts.size() != 0) identityRecord.setList(scripts, PropName.SCRIPTS);
        identityRecord.setBytes(PropName.CRYPTOGRAPHIC_IDENTITY, cryptographicIdentity);
        // Only BackOffice records carry the raw key pairs, both KEKs and the client symmetric key.
        if (role == IdentityRole.BackOffice) {
            identityRecord.setBytes(PropName.PUBLIC_KEY, publicKey);
            identityRecord.setBytes(PropName.PRIVATE_KEY, privateKey);
            identityRecord.setBytes(PropName.SERVER_PUBLIC_KEY, serverPublicKey);
            identityRecord.setBytes(PropName.SERVER_PRIVATE_KEY, serverPrivateKey);
            identityRecord.setBytes(PropName.BLOCK_KEK, blockKek);
            identityRecord.setBytes(PropName.ANCHOR_KEK, anchorKek);
            identityRecord.setBytes(PropName.CLIENT_SYMMETRIC_KEY, clientSymmetricKey);
        }
    }

    /**
     * Ensure the keys are set up.
     */
    private void generateKeys() throws SignerException {
        // Existing keys are kept only when the signer is unchanged and both the server private key
        // and the encoded wrapping key exist. A ClientServer record that was read lacks
        // SERVER_PRIVATE_KEY, so writing it generates a full new set.
        if (!isSignerChanged()) {
            if (serverPrivateKey != null && obfuscatedWrappingKey != null) {
                return;
            }
        }

        // Two separate signer instances of the same type and strength give two independent key
        // pairs: the publisher pair here and the server pair below.
        Signer cryptoProvider = SignerFactory.createSigner(signatureType, signatureClassName);
        if (cryptoProvider == null) {
            throw new SignerException("flxErr.pubid.gettingSigner", signatureType);
        } else {
            cryptoProvider.setStrength(signatureStrength);
            cryptoProvider.generateKeyPair();
            setPublicKey(cryptoProvider.getPublicKey());
            setPrivateKey(cryptoProvider.getPrivateKey());
            try {
                setObfuscatedPublicKey(KeyObfuscator.obfuscate(getPublicKey()));
            } catch (IOException x) {
                throw new SignerException(x, "flxErr.pubid.obfuscateKeys");
            }

            Signer serverCryptoProvider = SignerFactory.createSigner(signatureType, signatureClassName);
            if (serverCryptoProvider == null) {
                throw new SignerException("flxErr.pubid.gettingSigner", signatureType);
            } else {
                serverCryptoProvider.setStrength(signatureStrength);
                serverCryptoProvider.generateKeyPair();
                setServerPublicKey(serverCryptoProvider.getPublicKey());
                setServerPrivateKey(serverCryptoProvider.getPrivateKey());
                try {
                    setObfuscatedServerPublicKey(KeyObfuscator.obfuscate(getServerPublicKey()));
                } catch (IOException x) {
                    throw new SignerException(x, "flxErr.pubid.obfuscateServerKeys");
                }
            }

            // Encrypt the server private key with the wrapping key.
            setWrappedServerPrivateKey(encryptWithWrappingKey(getServerPrivateKey()));

            // IdentityBuilder makes a new blob and MAC key set. The primary key becomes the block
            // KEK, the secondary key the anchor KEK, and the main key the client symmetric key.
            IdentityBuilder builder;
            try {
                builder = new IdentityBuilder();
            } catch (IOException x) {
                throw new SignerException(x, "flxErr.pubid.createCryptoId");
            }
            KeySet macKeys = builder.getMac();
            setCryptographicIdentity(builder.getBlob());
            setBlockKek(macKeys.getPrimaryKey().getKeyBytes());
            setAnchorKek(macKeys.getSecondaryKey().getKeyBytes());
            setClientSymmetricKey(macKeys.getKey().getKeyBytes());

            // The state is saved only after every step succeeds. After a failure the signer still
            // counts as changed, so the next write generates again.
            saveSignerState();
        }
    }

    /**
     * Encrypt the given key with the wrapping key.
     */
    private byte[] encryptWithWrappingKey(byte[] backofficeServerPrivateKey) throws SignerException {
        // An existing wrapping key is reused, so regenerated server keys stay wrapped under the
        // same key. A new AES-128 key is made only when none is set, and setWrappingKey also
        // stores its encoded form.
        byte[] rawKey = getWrappingKey();
        if (rawKey == null) {
            // Generate a wrapping key if there is none.
            rawKey = KeyGen.generate("AES", 128).getKeyBytes();
            setWrappingKey(rawKey);
        }

        // Wrap the piece of data.
        SecretKeySpec key = new SecretKeySpec(rawKey, "AES");
        // Each of the 16 IV bytes is 0xAC, so decryption needs this same IV and wrapping key.
        byte[] zeroIv = new byte[16];
        Arrays.fill(zeroIv, (byte)0xAC);
        IvParameterSpec ivSpec = new IvParameterSpec(zeroIv);
        try {
            // PKCS5 padding rounds up to the next 16-byte block; for example, a 100-byte key
            // becomes 112 bytes of ciphertext.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
            return cipher.doFinal(backofficeServerPrivateKey);
        } catch (GeneralSecurityException x) {
            // Cipher errors are rethrown unchecked rather than as SignerException, so callers of
            // generateKeys do not see them as declared exceptions.
            throw new RuntimeException(x);
        }
    }

    /**
     * Changes data in place, cycling through the bytes of mod. Even indexes subtract the mod byte,
     * odd indexes divisible by 3 XOR it, and other odd indexes add it. With a two-byte mod: index
     * 0 subtracts mod[0], 1 adds mod[1], 2 subtracts mod[0], 3 XORs mod[1].
     */
    private void scramble(byte[] data, String mod) {
        int modIx = 0;
        byte[] modData = mod.getBytes();
        for (int dataIx = 0; dataIx < data.length; dataIx++) {
            if (dataIx % 2 == 0) {
                data[dataIx] -= modData[modIx];
            } else if (dataIx % 3 == 0) {
                data[dataIx] ^= modData[modIx];
            } else {
                data[dataIx] += modData[modIx];
            }
            if (++modIx >= modData.length) modIx = 0;
        }
    }

    /**
     * Null until setRole or a read assigns it.
     */
    private IdentityRole role;
    private String identityName;
    private String publisherName;
    private int[] publisherKey;
    /**
     * Defaults used until a read or setter replaces them. The empty class name matches what
     * setSignerFrom stores for built-in types.
     */
    private CryptoType signatureType = CryptoType.LICENSE_KEY;
    private String signatureClassName = "";
    private int signatureStrength;
    private CryptoType lastSignatureType = CryptoType.UNKNOWN;
    private String lastSignatureClassName = ".";
    private int lastSignatureStrength = -1;
    private byte[] obfuscatedPublicKey;
    private byte[] obfuscatedServerPublicKey;
    private byte[] wrappingKey;
    private byte[] obfuscatedWrappingKey;
    private byte[] wrappedServerPrivateKey;
    private byte[] cryptographicIdentity;
    private byte[] publicKey;
    private byte[] privateKey;
    private byte[] serverPublicKey;
    private byte[] serverPrivateKey;
    private byte[] blockKek;
    private byte[] anchorKek;
    private byte[] clientSymmetricKey;
    private byte[] anchorConfiguration;

    private static final int DEFAULT_VALUE = 0;

    //
    // Certificate
    //
    private boolean caseSensitive;
    /**
     * SIGN is the default, so the certificate key is scrambled unless another type is set.
     */
    private PropCertificateSigType certificateSignatureType = PropCertificateSigType.SIGN;
    private int certificateSignatureStrength;
    private byte[] certificatePublicKey;
    private byte[] certificateBytes;
    private boolean signCertificate = false;

    //
    // Scripts
    private PropertyDictionary scripts = new PropertyDictionary();

    //
    // Getters/Setters
    //
    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public PropCertificateSigType getCertificateSignatureType() {
        return certificateSignatureType;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCertificateSignatureType(PropCertificateSigType signatureType) {
        this.certificateSignatureType = signatureType;
    }

    public void setCertificateSignatureStrength(int signatureStrength) {
        this.certificateSignatureStrength = signatureStrength;
    }

    public int getCertificateSignatureStrength() {
        return certificateSignatureStrength;
    }

    public void setSignCertificate(boolean signCertificate) {
        this.signCertificate = signCertificate;
    }

    public boolean isSignCertificate() {
        return signCertificate;
    }

    public void setCertificatePublicKey(byte[] certificatePublicKey) {
        this.certificatePublicKey = certificatePublicKey;
    }

    public byte[] getCertificatePublicKey() {
        return certificatePublicKey;
    }

    private void setCertificateBytes(byte[] certBytes) {
        this.certificateBytes = certBytes;
    }

    public byte[] getCertificateBytes() {
        return certificateBytes;
    }

    /**
     * Get the anchor configuration read with the identity.
     * @return raw data, or null if none.
     */
    public byte[] getAnchorConfiguration() {
        return anchorConfiguration;
    }

    public void setScript(String name, String script) {
        // Scripts are kept by name and written only for roles other than Client, and only when at
        // least one is set.
        scripts.putValue(name, script);
    }
    
    public String getScript(String name) {
        return (String)scripts.get(name);
    }
}
