package com.tellenix.lm.license;

import com.tellenix.lm.license.LicenseMessage.PropertyMap;
import com.tellenix.lm.TellenixTypes.HostIdType;
import com.tellenix.lm.TellenixTypes.PropMessageType;
import com.tellenix.lm.TellenixTypes.PropName;
import com.tellenix.lm.signer.Signer;

/**
 * Host identity record.
 */
public class HostRecord extends HostIdentity {

    /**
     * Construct the record from a property map.
     */
    public HostRecord (PropertyMap inMap) {
        super(inMap);
    }

    /**
     * Create a host identity record with an optional vendor string.
     */
    public HostRecord (Signer signer,
                       PropMessageType msgType,
                       String vendorString) {
        super(signer, msgType);
        if (vendorString != null) {
            setVendor(vendorString);
        }
        // The message time is updated after the optional vendor is set. A null vendor leaves
        // VENDOR unset.
        updateMessageTime();
    }

    /**
     * Return a descriptive name for the identity.
     *
     * @return the identity name
     */
    public String getIdentityName() {
        return message.getString(PropName.IDENTITY_NAME);
    }

    /**
     * Set a descriptive name for the identity.
     *
     * @param name the identity name
     */
    public void setIdentityName(String name) {
        message.setString(PropName.IDENTITY_NAME, name);
    }

    /**
     * Get the vendor string for the client
     *
     * @return vendor string
     */
    public String getVendor() {
        return message.getString(PropName.VENDOR);
    }

    /**
     * Set the vendor string.
     *
     * @param vendor a string that the client can define
     */
    public void setVendor(String vendor) {
        message.setString (PropName.VENDOR, vendor);
    }

    public void setHostName (String hostname) {
        message.setString (PropName.HOST_NAME, hostname);
    }

    public String getHostName () {
        return message.getString (PropName.HOST_NAME);
    }

    /**
     * The alias pair reads and writes the same HOST_NAME property, so setting either one
     * overwrites the other.
     */
    public void setHostNameAlias (String alias) {
        setHostName(alias);
    }
    public String getHostNameAlias () {
        return getHostName();
    }
    
    public void setHostType (String type) {
        message.setString (PropName.HOST_TYPE, type);
    }

    public String getHostType () {
        return message.getString (PropName.HOST_TYPE);
    }

    /**
     * The same HOST_TYPE property as setHostType, so the two setters overwrite each other.
     */
    public void setHostTypeAlias (String type) {
        message.setString (PropName.HOST_TYPE, type);
    }

    public String getHostTypeAlias () {
        return message.getString (PropName.HOST_TYPE);
    }

    public void setServer (boolean isServer) {
        // Stored as 1 or 0; isServerHost treats any nonzero value as a server.
        message.setInt (PropName.IS_SERVER, isServer ? 1 : 0);
    }

    public String getEnterpriseId() {
        return message.getStringOrNull(PropName.ENTERPRISE_ID);
    }
    
    public void setEnterpriseId(String id) {
        message.setString(PropName.ENTERPRISE_ID, id);
    }
    
    /**
     * Determine whether the host identity record describes a server.
     * If the IS_SERVER property is set, it decides. Otherwise, for protocol
     * version 3 or lower, a source id whose type is not STRING indicates a
     * server; for later versions the record is not a server.
     */
    public boolean isServerHost() {
       // Once setServer has been called, IS_SERVER is present and the protocol version no longer
       // matters.
       if (message.hasProperty(PropName.IS_SERVER)) {
           return message.getInt(PropName.IS_SERVER) != 0;
       } else if (message.getProtocolVersion () <= 3) {
           return getSourceIdType() != HostIdType.STRING;
       } else {
           return false;
       }
    }

}
