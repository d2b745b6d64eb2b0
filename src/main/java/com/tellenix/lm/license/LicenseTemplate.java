/*
 * A license collection of template type whose licenses are rewritten just before writing. Each one
 * is locked to the universal ANY host id, loses its expiration and has its count scaled by a
 * multiplier held only in this object. Every constructor ends in initDefaults, so templates,
 * whether new or loaded from a property map, target the client id keys and start with signing off.
 * Template-level values such as id, expiration, machine type, dictionary and short-code data are
 * read and written directly on the message.
 */
package com.tellenix.lm.license;

import com.tellenix.lm.LicenseException;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;
import com.tellenix.lm.TellenixTypes.HostIdType;
import com.tellenix.lm.TellenixTypes.MachineType;
import com.tellenix.lm.TellenixTypes.PropMessageType;
import com.tellenix.lm.TellenixTypes.PropName;

public class LicenseTemplate extends LicenseCollection {
    public LicenseTemplate() {
        this((Signer)null);
    }

    public LicenseTemplate(Signer signer) {
        super(signer, PropMessageType.LICENSE_TEMPLATE);
        initDefaults();
    }

    public LicenseTemplate( LicenseMessage.PropertyMap propertyMap) {
        super( propertyMap);
        initDefaults();
    }


    private void initDefaults() {
        targetIdKey = PropName.CLIENT_ID;
        targetIdTypeKey = PropName.CLIENT_ID_TYPE;
        setSigningEnabled( false);
    }

    public int getTemplateId()  {
        return message.getInt(PropName.TEMPLATE_ID);
    }

    public void setTemplateId(int templateId) {
        message.setInt( PropName.TEMPLATE_ID, templateId);
    }

    public int getLicenseMultiplier() {
        return licenseMultiplier;
    }

    public void setLicenseMultiplier( int licenseMultiplier) {
        this.licenseMultiplier = licenseMultiplier;
    }

    public String getExpiration() {
        return message.getStringOrNull(PropName.EXPIRATION);
    }

    public void setExpiration(String expiration) {
        message.setString( PropName.EXPIRATION, expiration);
    }

    /**
     * A missing property, or an id for which fromId gives null, yields UNKNOWN rather than null.
     */
    public MachineType getMachineType() {
        MachineType machineType = null;
        if (message.hasProperty( PropName.MACHINE_TYPE)) {
            machineType = MachineType.fromId( message.getInt( PropName.MACHINE_TYPE));
        }
        return machineType == null? MachineType.UNKNOWN: machineType;
    }

    public void setMachineType( MachineType machineType) {
        message.setInt( PropName.MACHINE_TYPE, machineType.toInt());
    }

    public PropertyDictionary getDictionary()
    {
        return message.getList( PropName.DICTIONARY);
    }

    public void setDictionary( PropertyDictionary dictionary)
    {
        message.setList( dictionary, PropName.DICTIONARY);
    }



    public byte[] getShortCodePublisherData()
    {
        return message.getBytes( PropName.SHORT_CODE_PUBLISHER_DATA);
    }

    public void setShortCodePublisherData( byte[] data)
    {
        message.setBytes( PropName.SHORT_CODE_PUBLISHER_DATA, data);
    }

    public byte[] getSignature() throws LicenseException {
        // Runs the same preparation as a write before reading the signature value from the
        // SIGNATURE struct.
        beforeWrite();
        return message.getStruct( PropName.SIGNATURE).getBytes( PropName.SIGNATURE_VALUE);
    }

    @Override
    protected void beforeWrite() throws SignerException {
        HostId universalHostId = HostId.create( HostIdType.ANY, "ANY");

        LicenseMessage.PropertyMap[] licenseMaps = message.getStructs( PropName.LICENSE);
        if (licenseMaps != null) {
            for (LicenseMessage.PropertyMap licenseMap: licenseMaps) {
                FeatureLicense feature = new FeatureLicense(licenseMap);
                // Host-lock templates to a universal host id.
                feature.setHostId( universalHostId);

                feature.setExpiration( null);

                // e.g. a count of 5 with multiplier 3 becomes 15; the default multiplier 1 leaves
                // counts unchanged.
                feature.setLicenseCount( feature.getLicenseCount() * licenseMultiplier);
            }
        }
        // The base preparation runs after the licenses are rewritten.
        super.beforeWrite();
    }

    /**
     * Kept on the object, not in the message, so a template rebuilt from a property map starts
     * again at 1.
     */
    private int licenseMultiplier = 1;
}
