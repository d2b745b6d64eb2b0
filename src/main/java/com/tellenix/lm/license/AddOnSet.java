package com.tellenix.lm.license;

import com.tellenix.lm.LicenseException;
import com.tellenix.lm.license.LicenseMessage.PropertyMap;
import com.tellenix.lm.TellenixTypes.PropName;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Set of add-on records on a capability request, keyed by activation id.
 */
public class AddOnSet extends LicenseMessage.PropertyMap {
    /**
     * Construct empty add-on set
     */
    public AddOnSet() {}
    
    /**
     * Parse raw bytes into add-on set data
     * 
     * @param info
     *            raw bytes
     * @throws LicenseException
     *             if info is malformed
     */
    public AddOnSet(byte[] info) throws LicenseException {
        super(info);
        
        // Without ADD_ON_INFO structs, the set stays empty.
        PropertyMap[] addOns = getStructs(PropName.ADD_ON_INFO);
        if (addOns != null) {
            for (PropertyMap rec : addOns) {
                ActivationRecord ar = new ActivationRecord(rec);
                // A repeated activation id keeps only the last record in the map, at the position
                // of the first.
                this.addOns.put(ar.getActivationId(), ar);
            }
        }
    }
    
    /**
     * Parse raw bytes into an add-on set data object
     * 
     * @param bytes
     *            a possibly null, possibly empty array of bytes
     * @return null if bytes are null or cannot
     *         be parsed into add on set record; a valid instance otherwise
     */
    public static AddOnSet parse(byte[] bytes) {
        // Null input and malformed bytes both give null, never an empty set.
        if (bytes == null) {
            return null;
        }
        
        try {
            return new AddOnSet(bytes);
        }
        catch (LicenseException e) {
            return null;
        }
    }

    /**
     * Convert add-on set data into its raw bytes 
     * 
     * @param addOnSet
     *            a possibly null add-on set data object
     * @return raw bytes if addOnSet is non-null; null otherwise
     * @throws IllegalArgumentException
     *             if the add-on set cannot be serialized into bytes
     */
    public static byte[] toBytes(AddOnSet addOnSet) {
        if (addOnSet == null) {
            return null;
        }
        
        try {
            return addOnSet.toBytes();
        }
        catch (LicenseException ex) {
            // Wraps the checked exception so callers need no throws clause.
            throw new IllegalArgumentException(ex);
        }
    }
    
    public boolean isForceResponse() {
        // Any non-zero stored value reads as true. The setter writes 1 or 0.
        return getInt(PropName.CAPABILITY_REQUEST_FORCE_RESPONSE) != 0;
    }

    public void setForceResponse(boolean force) {
        setInt(PropName.CAPABILITY_REQUEST_FORCE_RESPONSE, force ? 1 : 0);
    }
    
    public Collection<ActivationRecord> getAddOns() {
        return addOns.values();
    }

    /**
     * Get the add-on for an activation id, adding a new one if none exists yet
     * 
     * @param activationId
     *            activation id of the add-on
     * @return an add-on record for the activationId
     */
    public ActivationRecord addAddOn(String activationId) {
        ActivationRecord record = addOns.get(activationId);
        // A new record goes into both the map and the ADD_ON_INFO structs. An existing record is
        // returned without adding a second struct.
        if (record == null) {
            record = new ActivationRecord(activationId);
            addOns.put(activationId, record);
            addStruct(PropName.ADD_ON_INFO, record);
        }
        return record;
    }
    
    private Map<String,ActivationRecord> addOns = new LinkedHashMap<>();
}
