package com.tellenix.lm.license;

import com.tellenix.lm.TellenixTypes.PropName;

/**
 * Property map holding the feature ID and the activated instance count for one target license.
 */
public class ActivationInfo extends LicenseMessage.PropertyMap {

	/**
	 * Creates an ActivationInfo object from given parameters.
	 * 
	 * @param featureId  The feature id of the target license.
	 * @param activatedCount  The number of instances of the target license to activate.
	 */
	public ActivationInfo(String featureId, int activatedCount) {
		setFeatureId(featureId);
		setActivatedCount(activatedCount);
	}
	protected ActivationInfo(LicenseMessage.PropertyMap map) {
		super(map);
	}
	
	/**
	 * @return The number of instances of the target license to activate.
	 */
	public int getActivatedCount()
	{
		return getInt(PropName.ACTIVATED_COUNT);
	}
	
	/**
	 * Sets the number of instances of the target license to activate.
	 * 
	 * @param activatedCount The number of instances of the activated license.
	 */
	public void setActivatedCount(int activatedCount) {
		setInt(PropName.ACTIVATED_COUNT, activatedCount);
	}
	
	/**
	 * @return The feature ID of target license represented by this ActivationInfo.
	 */
	public String getFeatureId()
	{
		return getStringOrNull(PropName.FEATURE_ID);
	}
	
	/**
	 * Sets the feature ID of target license represented by this ActivationInfo.
	 * 
	 * @param featureId The feature ID of the target license.
	 */
	public void setFeatureId(String featureId)
	{
		setString(PropName.FEATURE_ID, featureId);
	}
	
}
