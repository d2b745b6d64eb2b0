package com.tellenix.lm.license;

import com.tellenix.lm.TellenixTypes.PropName;

//--------------------------------------------------------------------
/**
 *  A feature-based usage information map.
 *      Identifies a feature, and that feature's used count.
 */
//--------------------------------------------------------------------
public class UsageInfo extends LicenseMessage.PropertyMap
{
	//--------------------------------------------------------------------
	/** Construct from passed message.
	 ** @param fields is the field list
	 **/
	//--------------------------------------------------------------------
	protected UsageInfo(LicenseMessage.PropertyMap    fields)
	{
		// Protected, so only subclasses and this package wrap an existing field list.
		super(fields);
	}

    //--------------------------------------------------------------------
    /** Construct with feature name (id) and usage count.
     ** @param feature -  info's feature's name
     ** @param totalCount - number of licenses used
     **/
    //--------------------------------------------------------------------
    public UsageInfo(String feature,long totalCount)
    {
        // Here the feature argument becomes the feature ID, whereas LicenseInfo stores its feature
        // argument as the license name.
        setFeatureId(feature);
        this.setUsedCount(totalCount);
    }

	//--------------------------------------------------------------------
    /**
     * @return the <code>used_count</code>
     */
	//--------------------------------------------------------------------
	public long getUsedCount()
	{
		return this.getLong(PropName.USED_COUNT);
	}

	//--------------------------------------------------------------------
    /**
     * @param used_count the <code>used_count</code> to set
     */
	//--------------------------------------------------------------------
	public void setUsedCount(long used_count)
	{
		this.setLong(PropName.USED_COUNT, used_count);
	}

	//--------------------------------------------------------------------
    /** @return a human-readable, client application dependent, name of the
     **         feature
     **/
	//--------------------------------------------------------------------
	public String getFeatureId()
	{
		// This uses getStringOrNull, unlike LicenseInfo.getFeatureId, which calls getString.
		return this.getStringOrNull(PropName.FEATURE_ID);
	}

	//--------------------------------------------------------------------
    /** @param name the publicly visible <code>feature_name</code>
     **/
	//--------------------------------------------------------------------
	public void setFeatureId(String name)
	{
	    this.setString(PropName.FEATURE_ID, name);
	}
}
