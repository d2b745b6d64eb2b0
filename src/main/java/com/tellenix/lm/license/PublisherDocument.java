package com.tellenix.lm.license;

import com.tellenix.lm.LicenseException;
import com.tellenix.lm.TellenixTypes.PropMessageType;
import com.tellenix.lm.TellenixTypes.PropName;

/**
 * Represents a publisher document, comprised of a PublisherIdentity and
 * PublisherSettings.
 */
public class PublisherDocument extends LicenseMessage {
    /**Construct a document holding the identity in the given bytes.
     * @param bytes Binary form of the identity
     * @throws LicenseException Invalid identity image
     */
    public PublisherDocument(byte[] bytes) throws LicenseException {
        // The record and default versions are set up before the identity is added; null bytes give
        // a document without an identity.
        this();
        if (bytes != null) {
            // Injecting identity into the document:
            setIdentityBytes(bytes);
        }
    }

    /**Constructor setting the default FNE and protocol versions.
     */
    public PublisherDocument() {
        super();
        document.setDefaultFneVersion();
        document.setDefaultProtocolVersion();
    }

    /**
     * Get the publisher settings.
     * @return list of settings
     */
    public PropertyDictionary getSettings() {
        return document.getList(PropName.PUBLISHER_SETTINGS);
    }

    /**
     * Set the settings for this instance.
     * @param settings values to use for this object
     */
    public void setSettings(PropertyDictionary settings) {
        document.setList(settings, PropName.PUBLISHER_SETTINGS);
    }


    /** Sets the identity. */
    public void setIdentity(PublisherIdentity identity) {
            // Only the identity's first record is stored.
            document.setStruct(PropName.PUBLISHER_IDENTITY, identity.getRecord(0));
    }

    /** Sets a byte array for the identity. */
    public void setIdentityBytes(byte[] bytes) throws LicenseException {
        // The bytes are parsed first, so invalid bytes throw before the document changes.
        PublisherIdentity id = new PublisherIdentity();
        id.readAll(bytes);
        setIdentity(id);
    }

    /** Gets the identity, or null if none. */
    public PublisherIdentity getIdentity() {
        PropertyMap identityRaw = document.getStruct(PropName.PUBLISHER_IDENTITY);
        // A new identity is built on each call, with its role taken from the stored keys. Changing
        // it leaves the document alone until it is passed to setIdentity.
        return (identityRaw == null) ? null : new PublisherIdentity(identityRaw);
    }

    /** Gets identity as a byte array. */
    public byte[] getIdentityBytes() throws LicenseException {
        PropertyMap identityRaw = document.getStruct(PropName.PUBLISHER_IDENTITY);
        return (identityRaw == null) ? null : identityRaw.toBytes();
    }

    @Override
    protected void onMessageRead(PropertyMap firstRecord) {
        // The record read replaces the one created at construction, along with its default
        // versions.
        document = firstRecord;
    }

    /** The settings record. */
    protected PropertyMap document = addMessage(PropMessageType.PUBLISHER_SETTINGS);
}
