package com.tellenix.lm.license;

import com.tellenix.lm.license.LicenseMessage.PropertyMap;
import com.tellenix.lm.TellenixTypes.PropName;
import com.tellenix.lm.TellenixTypes.PropSigSource;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;

/**
 * Subclass of {@code FeatureLicense} that wraps a feature license for
 * distribution. The license count, maximum count, expiration and
 * expiration timestamp are kept as overrides in this record; all other
 * attributes are read from and written to the underlying
 * {@code FeatureLicense}.
 */
public class ServedLicense extends FeatureLicense {

    /**
     * Construct a served license from an input feature license.
     */
    public ServedLicense (FeatureLicense license) {
        super();
        // This keeps the instance passed in, so delegated setters below change that same
        // FeatureLicense for anyone else holding it.
        this.license = license;
        setStruct(PropName.LICENSE, license);
        overrides
            = addNewStruct (PropName.SERVED_LICENSE_OVERRIDES);
        setLicenseCount (license.getLicenseCount());
        // setLicenseCount and setMaxCount both add or remove the same UNCOUNTED flag, so whichever
        // runs last decides it.
        setMaxCount (license.getLicenseCount());
    }

    /**
     * Rebuilds the wrapped license and the override struct from the LICENSE and
     * SERVED_LICENSE_OVERRIDES entries of the map.
     */
    protected ServedLicense (PropertyMap inMap) {
        super(inMap);
        license = new FeatureLicense (getStruct (PropName.LICENSE));
        overrides = getStruct (PropName.SERVED_LICENSE_OVERRIDES);
    }

    /**
     * Sign the underlying feature license.
     */
    @Override
    public void signRecord(Signer signer, PropSigSource sigSource, boolean reuse)
        throws SignerException {
        // Only the wrapped license is given to the signer; the override struct is not passed.
        license.signRecord (signer, sigSource, reuse);
    }

    @Override
    public boolean isOneTimeActivation() {
        return license.isOneTimeActivation();
    }
    
    @Override
    public void setOneTimeActivation(boolean oneTimeActivation) {
        license.setOneTimeActivation(oneTimeActivation);
    }

    @Override
    @Deprecated
    public int getLicenseCountInt() {
        // A count beyond the int range is truncated by this cast.
        return (int) getLicenseCount();
    }

    @Override
    public long getLicenseCount() {
        // After setLicenseCount with a value below 1 the override is removed, so this returns the
        // wrapped license's count again rather than 0.
        if (overrides.hasProperty(PropName.LICENSE_COUNT)) {
            return overrides.getLong(PropName.LICENSE_COUNT);
        } else {
            return license.getLicenseCount();
        }
    }

    @Override
    public boolean isZeroCount() {
        // Delegates without consulting the count override.
        return license.isZeroCount();
    }

    // --- Methods for metered features. ---

    @Override
    public void setLicenseCount (long total) {
        // Below 1 means 0 is uncounted here, whereas setMaxCount keeps 0 as a real limit and
        // treats only negatives as uncounted.
        if (total < 1) {
            // A count below one marks the license as uncounted
            overrides.addEmpty(PropName.UNCOUNTED);
            overrides.removeProperty(PropName.LICENSE_COUNT);
        } else {
            overrides.setLong(PropName.LICENSE_COUNT, total);
            overrides.removeProperty(PropName.UNCOUNTED);
        }
    }

    public void setCountInt (int total) {
        setLicenseCount (total);
    }

    /**
     * Return the maximum number of licenses. If no explicit limit has been
     * set, the license count of the underlying feature is returned.
     */
    public long getMaxCount () {
        if (overrides.hasProperty (PropName.LICENSE_MAX_COUNT)) {
            return overrides.getLong (PropName.LICENSE_MAX_COUNT);
        }
        // The fallback is the wrapped license's own count, not any count override set on this
        // record.
        return license.getLicenseCount ();
    }

    /**
     * Set the maximum count for metered features. A negative count marks
     * the license as uncounted.
     */
    public void setMaxCount (long count) {
        // Example: 0 stores LICENSE_MAX_COUNT 0; -1 removes it and sets UNCOUNTED.
        if (count < 0) {
            overrides.addEmpty (PropName.UNCOUNTED);
            overrides.removeProperty (PropName.LICENSE_MAX_COUNT);
        } else {
            overrides.setLong (PropName.LICENSE_MAX_COUNT, count);
            overrides.removeProperty (PropName.UNCOUNTED);
        }
    }
    
    @Override
    public boolean isMetered() {
    	return license.isMetered();
    }
    
    @Override
    public boolean isFeature() {
    	return license.isFeature();
    }
    
    @Override
    public boolean isIncrement() {
        return license.isIncrement();
    }

    public Timestamp getExpirationTimestamp() {
        // Read only from the overrides, with no fallback to the wrapped license.
        return overrides.getIdentity (PropName.EXPIRATION_TIMESTAMP_SECONDS);
    }
    
    @Override
    public boolean isPermanent() {
    	return license.isPermanent();
    }
    public void setExpirationTimestamp (Timestamp expiration) {
        overrides.setIdentity (PropName.EXPIRATION_TIMESTAMP_SECONDS, expiration);
    }

    @Override
    public String getExpiration() {
        if (overrides.hasProperty (PropName.EXPIRATION)) {
            return overrides.getString(PropName.EXPIRATION);
        }
        return license.getExpiration();
    }

    @Override
    public void setExpiration(String expiration) {
        // Only the override changes; the wrapped license keeps its own expiration, which
        // getExpiration no longer returns once this is set.
        overrides.setString (PropName.EXPIRATION, expiration);
    }

    @Override
    public String getFeatureId() { return license.getFeatureId(); }

    @Override
    public void setFeatureId(String featureId) {
        license.setFeatureId(featureId);
    }

    @Override
    @Deprecated
    public int getHostBased() { return license.getHostBased(); }
    
    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public void setHostBased(int hostBased) {
    	license.setHostBased(hostBased);
    }

    @Override
    public HostId[] getHostIds() { return license.getHostIds(); }

    @Override
    public void setHostId(HostId hostId) { license.setHostId(hostId); }

    @Override
    public void addHostId(HostId hostId) {
    	license.addHostId(hostId);
    }

    @Override
    public HostIdList getHostIdStruct() { return license.getHostIdStruct(); }
    
    @Override
    public void setHostIdStruct(HostIdList hostIdList) {
    	license.setHostIdStruct(hostIdList);
    }
    
    @Override
    public void addHostIdStruct(HostIdList hostIdList) {
    	license.addHostIdStruct(hostIdList);
    }

    /**
     * Returns the date the {@code License} was issued.
     *
     * @return the date the license was issued/generated
     * @see FeatureLicense
     */
    @Override
    public String getIssuedDate() { return license.getIssuedDate(); }

    /**
     * Set the issued date.
     */
    @Override
    public void setIssuedDate(String date) {
        license.setIssuedDate(date);
    }

    /**
     * Get the issuer string.
     */
    @Override
    public String getIssuer() { return license.getIssuer(); }

    /**
     * Set the issuer string.
     *
     * @param issuer 'Issued By' information for the application that
     * created the license
     */
    @Override
    public void setIssuer(String issuer) {
        license.setIssuer(issuer);
    }

    /**
     * Get the license name field.
     *
     * @return the license name parameter that describes the product
     */
    @Override
    public String getLicenseName () { return license.getLicenseName(); }

    /**
     * Get the notice string.
     */
    @Override
    public String getNotice() { return license.getNotice(); }

    /**
     * Set the notice string.
     *
     * @param notice associates miscellaneous notice text with a {@code FeatureLicense}
     */
    @Override
    public void setNotice(String notice) {
        license.setNotice(notice);
    }

    /**
     * Return the overdraft limit of the underlying {@code FeatureLicense}.
     */
    @Override
    public long getOverdraft() {
        return license.getOverdraft();
    }

    /**
     * Return true if the overdraft is uncapped.
     */
    @Override
    public boolean isOverdraftUncapped() {
        return license.isOverdraftUncapped();
    }

    /**
     * Set the license overdraft limit
     */
    @Override
    public void setOverdraft(long overdraft) {
        license.setOverdraft(overdraft);
    }

    /**
     * Remove the overdraft cap.
     */
    @Override
    public void uncapOverdraft() {
        license.uncapOverdraft();
    }

    /**
     * Return true if an undo interval has been specified.
     */
    @Override
    public boolean hasUndoInterval() { return license.hasUndoInterval(); }

    /**
     * Return the undo interval period. Note the method {@link #hasUndoInterval()} 
     * must be called first to determine if the value is valid.
     *
     * @return the undo interval period
     */
    @Override
    public int getUndoInterval() { return license.getUndoInterval(); }

    /**
     * Set the undo interval period.
     */
    @Override
    public void setUndoInterval(int undoInterval) {
        license.setUndoInterval(undoInterval);
    }

    /**
     * Return true if the feature is reusable.
     */
    @Override
    public boolean isReusable() { return license.isReusable(); }
    
    /**
     * Set the reuse flag for the feature.
     */
    @Override
    public void setReusable(boolean reusable) {
        license.setReusable(reusable);
    }
    
    @Override
    public String getSerialNumber() { return license.getSerialNumber(); }
    
    @Override
    public void setSerialNumber(String sn) {
    	license.setSerialNumber(sn);
    }

    /**
     * @return the server hostIds supported by the feature
     */
    @Override
    public HostId[] getServerHostIds() { return license.getServerHostIds(); }

    /**
     * Set the server hostId of the feature.
     *
     * @param serverId
     *            The server hostId to set
     */
    @Override
    public void setServerHostId(HostId serverId) {
        license.setServerHostId(serverId);
    }

    /**
     * Add a server hostId to the feature.
     *
     * @param serverId
     *            The server hostId to add
     */
    @Override
    public void addServerHostId(HostId serverId) {
        license.addServerHostId(serverId);
    }

    /**
     * Returns the HostIds for the feature's servers, packaged as a
     * structure.
     *
     * @return all the server HostIds defined for the feature
     */
    @Override
    public HostIdList getServerHostIdStruct() {
        return license.getServerHostIdStruct();
    }

    /**
     * Sets a new HostId list for the server.
     */
    @Override
    public void setServerHostIdStruct(HostIdList hidStruct) {
        license.setServerHostIdStruct (hidStruct);
    }

    /**
     * Adds hostIds for servers, packaged as a structure.
     * @param hidStruct -- the list of server hostIds
     */
    @Override
    public void addServerHostIdStruct(HostIdList hidStruct) {
        license.addServerHostIdStruct(hidStruct);
    }

    /**
     * Returns a string identifying when specified feature first becomes
     * enabled.
     * @return a date string
     */
    @Override
    public String getStartDate() { return license.getStartDate(); }

    /**
     * Set the start date.
     *
     * @param startDate
     *            Date
     */
    @Override
    public void setStartDate(String startDate) {
        license.setStartDate(startDate);
    }

    /**
     * Get the license type.
     *
     * @return enum-defined license type
     */
    @Override
    public LicenseType getLicenseType() { return license.getLicenseType(); }

    @Override
    @Deprecated
    public int getUserBased() { return license.getUserBased(); }

    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public void setUserBased(int userBased) {
    	license.setUserBased(userBased);
    }

    @Override
    public String getVendor() { return license.getVendor(); }

    @Override
    public String getVendorString() { return license.getVendorString(); }
    
    // Provide a way to set vendor string
    @Override
    public void setVendorString(String vsString) {
        license.setVendorString(vsString);
    }

    /**
       Returns a string describing the version of this feature.
    */
    @Override
    public String getLicenseVersion() { return license.getLicenseVersion(); }

    /**
     * Retrieve the entitlement's expiration date.
     * 
     * Note that some entitlements do not have an expiration date. In this case,
     * we use the license's expiration date as substitute.
     * 
     * @return the entitlement's expiration date
     */
    @Override
    public String getEntitlementExpiration() {
        String expiration = license.getEntitlementExpiration();
        // The fallback reads the wrapped license's expiration directly, so an EXPIRATION override
        // on this record is not used here.
        if (null == expiration || expiration.length() == 0) {
            // fall-back to actual license expire date
            expiration = license.getExpiration();
        }
        return expiration;
    }

    // ====== protected/private attributes ========

    private FeatureLicense license;
    /**
     * Holds LICENSE_COUNT, LICENSE_MAX_COUNT, UNCOUNTED, EXPIRATION and
     * EXPIRATION_TIMESTAMP_SECONDS; every other attribute goes to the wrapped license.
     */
    private PropertyMap    overrides;
}
