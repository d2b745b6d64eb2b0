package com.tellenix.lm.license;

import com.tellenix.lm.LicenseException;
import com.tellenix.lm.TellenixTypes.PropName;

//# Class for representing the license information

/**
* License information map.
* Identifies the feature ID, license name, version and count, and the
* last update and consume times.
*/
//--------------------------------------------------------------------
public class LicenseInfo extends LicenseMessage.PropertyMap
{
    //# creation methods
    //# -----------------------------------------
    //--------------------------------------------------------------------
    /** Construct from passed message.
     * @param fields
     *            is the field list
     */
    //--------------------------------------------------------------------
    protected LicenseInfo(LicenseMessage.PropertyMap fields)
    {
       // Protected, so only subclasses and this package build an instance from an existing field
       // list.
       super(fields);
    }

    //--------------------------------------------------------------------
    /** Construct with name, version, and usage count.
     ** @param feature -  info's license name
     ** @param version -  info's license version
     ** @param totalCount - total number of licenses
     **/
    //--------------------------------------------------------------------
    public LicenseInfo(String feature, String version, long totalCount)
    {
        // The feature argument is stored as the license name; the feature ID stays unset until
        // setFeatureId is called.
        setLicenseName(feature);
        this.setLicenseVersion(version);
        this.setLicenseCount(totalCount);
    }
    
    //--------------------------------------------------------------------
    /** Construct from encoded data.
     ** @param data The data to be parsed
     ** @exception LicenseException
     **            The abstraction layer for exceptions which
     **            can be thrown while handling Tellenix licensing
     **/
    //--------------------------------------------------------------------
    public LicenseInfo(byte[] data)
    throws LicenseException
    {
        // The superclass parses the data, and malformed input surfaces as LicenseException.
        super(data);
    }
    
    //--------------------------------------------------------------------
    /**
     * @return the <code>license_count</code>
     * @see #setLicenseCount(long)
     */
    //--------------------------------------------------------------------
    public long getLicenseCount()
    {
        return this.getLong(PropName.LICENSE_COUNT);
    }
    
    //--------------------------------------------------------------------
    /**
     * @param value the <code>license_count</code> to set
     * @see #getLicenseCount()
     */
    //--------------------------------------------------------------------
    public void setLicenseCount(long value)
    {
        this.setLong(PropName.LICENSE_COUNT, value);
    }
    
    //--------------------------------------------------------------------
    /**
     * @return a human-readable, client application dependent, name of the
     *            feature
     * @see #setFeatureId(String)
     */
    //--------------------------------------------------------------------
    public String getFeatureId()
    {
        // Unlike UsageInfo.getFeatureId, this calls getString rather than getStringOrNull.
        return this.getString(PropName.FEATURE_ID);
    }
    
    //--------------------------------------------------------------------
    /**
     * @param featureId the publicly visible <code>feature_name</code>
     * @see #getFeatureId()
     */
    //--------------------------------------------------------------------
    public void setFeatureId(String featureId)
    {
        this.setString(PropName.FEATURE_ID, featureId);
    }
    
	//--------------------------------------------------------------------
	/**
	 * @see PropName#LAST_UPDATE_TIME
	 * @return the lastUpdateTime
	 * @see #setLastUpdateTime(Timestamp)
	 */
	//--------------------------------------------------------------------
	public Timestamp getLastUpdateTime()
	{
		return this.getIdentity(PropName.LAST_UPDATE_TIME);
	}
	
	//--------------------------------------------------------------------
	/**
	 * @param lastUpdateTime to set.
	 *            If it is set to null, it will be converted to zero-valued
	 *            timestamp.
	 * @see #getLastUpdateTime()
	 * @see PropName#LAST_UPDATE_TIME
	 */
	//--------------------------------------------------------------------
	public void setLastUpdateTime(Timestamp lastUpdateTime)
	{
		if (lastUpdateTime == null) {
			// A null argument is stored as a zero timestamp, so the property is written even for
			// null input.
			lastUpdateTime = new Timestamp(0L);
		}
		this.setIdentity(PropName.LAST_UPDATE_TIME, lastUpdateTime);
	}
	
	//--------------------------------------------------------------------
	/**
	 * @return the last time at which a license was consumed, checked out, for
	 *            the feature contained in this <code>LicenseInfo</code>
	 *            object
	 * @see PropName#LAST_CONSUME_TIME
	 * @see #setLastConsumeTime(Timestamp)
	 */
	//--------------------------------------------------------------------
	public Timestamp getLastConsumeTime()
	{
	    return this.getIdentity(PropName.LAST_CONSUME_TIME);
	}
	
	//--------------------------------------------------------------------
	/**
	 * @param lastConsumeTime
	 *            is the last time at which a license was consumed for this
	 *            feature. If it is null, it will be converted to a
	 *            zero-valued timestamp.
	 * @see #getLastConsumeTime()
	 * @see PropName#LAST_CONSUME_TIME
	 */
	//--------------------------------------------------------------------
	public void setLastConsumeTime(Timestamp lastConsumeTime)
	{
		if (lastConsumeTime == null) {
			// A null argument is stored as a zero timestamp, so the property is written even for
			// null input.
			lastConsumeTime = new Timestamp(0L);
		}
		this.setIdentity(PropName.LAST_CONSUME_TIME, lastConsumeTime);
	}
	
	
	//--------------------------------------------------------------------
    /**
     * @return the license name
     */
	//--------------------------------------------------------------------
    public String getLicenseName()
    {
        return this.getString(PropName.LICENSE_NAME);
    }

    //--------------------------------------------------------------------
    /**
     * @param licenseName the license name to set
     */
    //--------------------------------------------------------------------
    public void setLicenseName(String licenseName)
    {
        this.setString(PropName.LICENSE_NAME, licenseName);
    }


    //--------------------------------------------------------------------
    /**
     * @return the licenseVersion
     */
    //--------------------------------------------------------------------
    public String getLicenseVersion()
    {
        return this.getString(PropName.LICENSE_VERSION);
    }

    //--------------------------------------------------------------------
    /**
     * @param licenseVersion the licenseVersion to set
     */
    //--------------------------------------------------------------------
    public void setLicenseVersion(String licenseVersion)
    {
        this.setString(PropName.LICENSE_VERSION, licenseVersion);
    }
}
