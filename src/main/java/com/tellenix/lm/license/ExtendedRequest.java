package com.tellenix.lm.license;

/**
 * Record type built on HostRecord2 without state of its own
 */
public class ExtendedRequest extends HostRecord2
{
	/**
	 * Construct a record from an identifier and a time stamp
	 * @param inventoryId Identifier for the record
	 * @param timestamp   Time stamp for the record
	 */
    public ExtendedRequest(String inventoryId, Timestamp timestamp) {
        // Identifier and time stamp go to HostRecord2 unchanged.
        super(inventoryId, timestamp);
    }
    /**
     * Constructor; builds an instance deserializing wire-format version
     * 
     * @param element Message property map for this record
     */
    protected ExtendedRequest(LicenseMessage.PropertyMap element) {
        // All decoding of the property map is done by HostRecord2.
        super(element);
    }
}
