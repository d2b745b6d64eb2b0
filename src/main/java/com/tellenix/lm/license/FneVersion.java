package com.tellenix.lm.license;

import com.tellenix.lm.license.LicenseMessage.PropertyMap;
import com.tellenix.lm.TellenixTypes.PropName;

/**
 * Information about the FNE's release/build version.
 */
public class FneVersion extends LicenseMessage.PropertyMap {
    /**
     * Create a new record with fixed version information
     */
    public FneVersion() {
        // The no-argument constructor always records version 2017.11.0. A release bump means
        // editing these three values.
        setMajorVersion(2017);
        setMinorVersion(11);
        setMaintenanceVersion(0);
    }

    /**
     * Create a new record from existing properties
     * 
     * @param properties
     *            source properties
     */
    protected FneVersion(PropertyMap properties) {
        // Sets no version fields, so the values come only from the supplied properties.
        super(properties);
    }
    
    /**
     * get major version
     * 
     * @return major version
     */
    public int getMajorVersion() {
        return getInt(PropName.FNE_VERSION_MAJOR);
    }

    /**
     * Set major version
     * 
     * @param major
     *            major version
     */
    public void setMajorVersion(int major) {
        setInt(PropName.FNE_VERSION_MAJOR, major);
    }
    
    /**
     * get minor version
     * 
     * @return minor version
     */
    public int getMinorVersion() {
        return getInt(PropName.FNE_VERSION_MINOR);
    }

    /**
     * Set minor version
     * 
     * @param minor
     *            minor version
     */
    public void setMinorVersion(int minor) {
        setInt(PropName.FNE_VERSION_MINOR, minor);
    }
    
    /**
     * get maintenance or patch version
     * 
     * @return maintenance version
     */
    public int getMaintenanceVersion() {
        return getInt(PropName.FNE_VERSION_MAINT);
    }

    /**
     * Set maintenance/patch version
     * 
     * @param maintenance
     *            maintenance version
     */
    public void setMaintenanceVersion(int maintenance) {
        setInt(PropName.FNE_VERSION_MAINT, maintenance);
    }
}
