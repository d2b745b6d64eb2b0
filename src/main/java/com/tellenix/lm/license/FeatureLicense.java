package com.tellenix.lm.license;

import com.tellenix.lm.LicenseException;
import com.tellenix.lm.TellenixTypes.PropName;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a simple feature license. Identification fields include:
 * <ul>
 * <li>Feature ID</li>
 * <li>Feature name</li>
 * <li>Vendor name</li>
 * <li>Version</li>
 * </ul>
 * Host binding fields include:
 * <ul>
 * <li>Host ID</li>
 * <li>Composite Host ID</li>
 * </ul>
 * Server binding fields include:
 * <ul>
 * <li>Server Host ID</li>
 * <li>Composite Server Host ID</li>
 * </ul>
 *
 * Validity fields include:
 * <ul>
 * <li>Start date</li>
 * <li>End date</li>
 * <li>Issued date</li>
 * <li>Issuer</li>
 * </ul>
 *
 * Additional fields include:
 * <ul>
 * <li>Serial Number</li>
 * <li>License Count</li>
 * <li>Overdraft</li>
 * <li>Notes</li>
 * </ul>
 */
public class FeatureLicense extends LicenseMessage.PropertyMap {

	/**
	 * Each type maps to a presence flag: FeatureType adds FEATURE and IncrementType adds
	 * INCREMENT. UnknownType stores nothing, so getLicenseType reports UnknownType whenever
	 * neither flag is present.
	 */
	public static enum LicenseType {
		UnknownType,
		FeatureType,
		IncrementType
	}

	/**
	 * Create a feature license with a license count and an entitlement expiration.
	 *
	 * @param licenseType
	 *            The license type for this license.
	 * @param featureName
	 *            The name of the feature.
	 * @param vendorName
	 *            The vendor name for the feature.
	 * @param version
	 *            The version string of the feature.
	 * @param expiration
	 *            The expiration date string of the feature.
	 * @param entitlementExpiration
	 *            The entitlement expiration date string of the feature.
	 * @param licenseCount
	 *            The feature count. If less than one, feature is considered <i>uncounted</i> (and count value is
	 *            ignored).
	 */
	public FeatureLicense(LicenseType licenseType, String featureName, String vendorName, String version,
			String expiration, String entitlementExpiration,
			long licenseCount) {
		// The count and entitlement expiration are applied only after the five-argument
		// constructor has stored type, name, vendor, version and expiration.
		this(licenseType, featureName, vendorName, version, expiration);
		setLicenseCount(licenseCount);
		setEntitlementExpiration(entitlementExpiration);
	}

	/**
	 * Create a feature license with a license count.
	 *
	 * @param featureName
	 *            The name of the feature.
	 * @param vendorName
	 *            The vendor name for the feature.
	 * @param version
	 *            The version string of the feature.
	 * @param expiration
	 *            The expiration date string of the feature.
	 * @param licenseCount
	 *            The feature count. If less than one, feature is considered <i>uncounted</i> (and count value is
	 *            ignored).
	 */
	public FeatureLicense(LicenseType licenseType, String featureName, String vendorName, String version,
			String expiration, long licenseCount) {
		this(licenseType, featureName, vendorName, version, expiration);
		setLicenseCount(licenseCount);
	}

	/**
	 * Create a simple feature license.
	 *
	 * @param featureName
	 *            The name of the feature.
	 * @param vendorName
	 *            The vendor name for the feature.
	 * @param version
	 *            The version string of the feature.
	 * @param expiration
	 *            The expiration date string of the feature.
	 */
	public FeatureLicense(LicenseType licenseType, String featureName, String vendorName, String version,
			String expiration) {
		setLicenseType(licenseType);
		setLicenseName(featureName);
		setVendor(vendorName);
		setLicenseVersion(version);
		// setExpiration stores the expiration. A null expiration leaves EXPIRATION absent, and
		// isPermanent then reports the license as permanent.
		setExpiration(expiration);
	}

	public FeatureLicense(LicenseType licenseType, String featureName, String vendorName, String version,
			String expiration, int licenseCount) {
		// Widening to long lets the int overload follow the same rule as the long one: counts
		// below one make the license uncounted.
		this(licenseType, featureName, vendorName, version, expiration, (long) licenseCount);
	}

	/**
	 * Read a binary representation of a pre-existing feature license.
	 *
	 * @param encoding
	 *            The encoded bytes containing the license.
	 * @throws LicenseException
	 */
	public FeatureLicense(byte[] encoding) throws LicenseException {
		super(encoding);
	}

	/**
	 * Construct an uninitialized FeatureLicense object.
	 */
	protected FeatureLicense() {
	}

	/**
	 * Create a subclass representation of the given property map.
	 *
	 * @param map
	 *            A populated property map.
	 */
	protected FeatureLicense(LicenseMessage.PropertyMap map) {
		super(map);
	}

	/**
	 * @return The borrow interval.
	 */
	public Integer getBorrowInterval() {
		return getInteger(PropName.BORROW_INTERVAL);
	}

	/**
	 * Set the borrow interval, the maximum time for which this feature license can be borrowed.
	 *
	 * @param interval
	 *            The borrow interval.
	 */
	public void setBorrowInterval(Integer interval) {
		setInteger(PropName.BORROW_INTERVAL, interval);
	}

	/**
	 * Return the int representation of the license count.
	 *
	 * @return The number of licensed instances for this feature.
	 * @deprecated
	 */
	@Deprecated
	public int getLicenseCountInt() {
		long longValue = getLicenseCount();
		// The range check comes before the narrowing cast because a stored count of 3000000000
		// would otherwise become a negative int.
		if ((longValue < Integer.MIN_VALUE) || (longValue > Integer.MAX_VALUE)) {
			throw new IllegalArgumentException("Feature count to large for 32-bit value: " + longValue);
		}
		return (int) longValue;
	}

	/**
	 * @return The number of licensed instances for this feature.
	 */
	public long getLicenseCount() {
		return getLong(PropName.LICENSE_COUNT);
	}

	/**
	 * Modify the number of licensed instances of this feature. Values less than one make the license uncounted.
	 *
	 * @param licenseCount
	 *            The number of licensed instances for this feature.
	 */
	public void setLicenseCount(long licenseCount) {
		// LICENSE_COUNT, UNCOUNTED and COUNT_UNCAPPED are kept mutually exclusive. Setting any
		// explicit count therefore drops the uncapped flag first.
		removeProperty(PropName.COUNT_UNCAPPED);
		// Zero and negative counts both become the UNCOUNTED flag with no LICENSE_COUNT stored, so
		// the value passed in is not kept.
		if (licenseCount < 1) {
			addEmpty(PropName.UNCOUNTED);
			removeProperty(PropName.LICENSE_COUNT);
		}
		else {
			setLong(PropName.LICENSE_COUNT, licenseCount);
			removeProperty(PropName.UNCOUNTED);
		}
	}

	/**
	 * @return True if the license count is zero.
	 */
	public boolean isZeroCount() {
		return getLicenseCount() == 0;
	}

	/**
	 * Resets the license to uncounted.
	 */
	public void resetCount() {
		// Zero takes the uncounted branch of setLicenseCount. It adds UNCOUNTED and removes
		// LICENSE_COUNT rather than storing a count of 0.
		setLicenseCount(0);
	}

	/**
	 * @return True if this is a counted license with an unlimited number of instances.
	 */
	public boolean isCountUncapped() {
		return hasProperty(PropName.COUNT_UNCAPPED);
	}

	/**
	 * Modify the number of licensed instances of this feature to an unlimited number.
	 */
	public void uncapCount() {
		// This sets the third count state and clears the other two, keeping the three mutually
		// exclusive.
		addEmpty(PropName.COUNT_UNCAPPED);
		removeProperty(PropName.LICENSE_COUNT);
		removeProperty(PropName.UNCOUNTED);
	}

	/**
	 * @return True if this is a feature license.
	 */
	public boolean isFeature() {
		return hasProperty(PropName.FEATURE);
	}

	/**
	 * @return True if this is an increment license.
	 */
	public boolean isIncrement() {
		return hasProperty(PropName.INCREMENT);
	}

	/**
	 * @return True if cumulative usage of this feature license should be metered rather than counted.
	 */
	public boolean isMetered() {
		return hasProperty(PropName.METERED);
	}

	/**
	 * Sets the metering state of this feature license. CAUTION : A license collection ignores metered licenses
	 * added to it unless setAllowMetered(true) has been set.
	 *
	 * @see #isMetered()
	 * @param setMetered
	 */
	public void setMetered(boolean setMetered) {
		// METERED is a presence flag. LicenseCollection.addLicense silently drops a license with
		// this flag unless allowMetered is true.
		if (setMetered) {
			addEmpty(PropName.METERED);
		}
		else {
			removeProperty(PropName.METERED);
		}
	}

	/**
	 * @return The expiration date for this feature license.
	 */
	public String getExpiration() {
		return getString(PropName.EXPIRATION);
	}

	/**
	 * @return Returns true if the expiration date is permanent or doesn't exist, otherwise false.
	 */
	public boolean isPermanent() {
		String expiration = getExpiration();
		// A missing expiration, an empty one, and the word "permanent" in any letter case all
		// count as permanent.
		if (expiration == null || expiration.length() == 0 || expiration.equalsIgnoreCase("permanent")) {
			return true;
		}
		return false;
	}

	/**
	 * Set the expiration date. A value of {@code null} removes the property.
	 *
	 * @param expiration
	 *            The expiration date for a license, or null.
	 */
	public void setExpiration(String expiration) {
		// A null removes the property rather than storing it, so a later read finds EXPIRATION
		// absent instead of empty.
		if (expiration == null) {
			removeProperty(PropName.EXPIRATION);
		}
		else {
			setString(PropName.EXPIRATION, expiration);
		}
	}

	/**
	 * Get the feature ID string, which identifies a feature.
	 *
	 * @return The feature ID string.
	 */
	public String getFeatureId() {
		return getString(PropName.FEATURE_ID);
	}

	/**
	 * Set the feature ID string. A license collection fills in an empty feature ID before writing.
	 *
	 * @param featureId
	 *            The feature ID string.
	 */
	public void setFeatureId(String featureId) {
		// LicenseCollection.beforeWrite replaces an empty feature ID with keyFor(license) before
		// signing.
		setString(PropName.FEATURE_ID, featureId);
	}

	/**
	 * @return The entitlement expiration string.
	 */
	public String getEntitlementExpiration() {
		return getString(PropName.ENTITLEMENT_EXPIRATION);
	}

	/**
	 * Set the entitlement expiration date. A value of {@code null} will remove the property.
	 *
	 * @param entitlementExpiration
	 *            The entitlement expiration date for a license, or null.
	 */
	public void setEntitlementExpiration(String entitlementExpiration) {
		if (entitlementExpiration == null) {
			removeProperty(PropName.ENTITLEMENT_EXPIRATION);
		}
		else {
			setString(PropName.ENTITLEMENT_EXPIRATION, entitlementExpiration);
		}
	}

	/**
	 * @return The host-based field.
	 * @deprecated
	 */
	@Deprecated
	public int getHostBased() {
		return getInt(PropName.HOST_BASED);
	}

	/**
	 * Set the host-based field.
	 *
	 * @param hostBased
	 *            The host-based field.
	 * @deprecated
	 */
	@Deprecated
	public void setHostBased(int hostBased) {
		setInt(PropName.HOST_BASED, hostBased);
	}

	/**
	 * Retrieve the (possibly empty) list of nodelocked host IDs for this license.
	 */
	public HostId[] getHostIds() {
		return readHostIds(PropName.HOST_ID_STRUCT);
	}

	/**
	 * Set the host id for this license. Any previous host ids are replaced.
	 */
	public void setHostId(HostId hostId) {
		// A one-entry list is written with replace semantics. addHostId uses the same one-entry
		// list with append semantics instead.
		HostIdList hostIds = new HostIdList(hostId);
		setHostIdStruct(hostIds);
	}

	/**
	 * Add a single host ID to this license's existing host IDs.
	 */
	public void addHostId(HostId hostId) {
		HostIdList hostIds = new HostIdList(hostId);
		addHostIdStruct(hostIds);
	}

	/**
	 * Retrieve the complete host ID structure for this license.
	 */
	public HostIdList getHostIdStruct() {
		return readHostIdStruct(PropName.HOST_ID_STRUCT);
	}

	/**
	 * Sets the host ID(s) for just this license. Overwrites any existing host ID structure.
	 */
	public void setHostIdStruct(HostIdList hostIds) {
		writeHostIdStruct(PropName.HOST_ID_STRUCT, hostIds);
	}

	/**
	 * Add other values to the HOST_ID_STRUCT property.
	 */
	public void addHostIdStruct(HostIdList hostIds) {
		appendHostIdStruct(PropName.HOST_ID_STRUCT, hostIds);
	}

	/**
	 * @return The issued date.
	 */
	public String getIssuedDate() {
		return getString(PropName.ISSUED_DATE);
	}

	/**
	 * Set the issued date.
	 *
	 * @param issuedDate
	 *            The issued date for a license.
	 */
	public void setIssuedDate(String issuedDate) {
		setString(PropName.ISSUED_DATE, issuedDate);
	}

	/**
	 * @return The issuer.
	 */
	public String getIssuer() {
		return getString(PropName.ISSUER);
	}

	/**
	 * Set the issuer
	 *
	 * @param issuer
	 *            The issuer, or null to remove property.
	 */
	public void setIssuer(String issuer) {
		if (issuer == null) {
			removeProperty(PropName.ISSUER);
		}
		else {
			setString(PropName.ISSUER, issuer);
		}
	}

	/**
	 * Return the licensed name of the feature.
	 *
	 * @return The licensed name of the feature.
	 */
	public String getLicenseName() {
		return getString(PropName.LICENSE_NAME);
	}

	/**
	 * Set the licensed name of the feature.
	 *
	 * @param licenseName
	 *            The licensed name of the feature.
	 */
	public void setLicenseName(String licenseName) {
		setString(PropName.LICENSE_NAME, licenseName);
	}

	/**
	 * @return The notice.
	 */
	public String getNotice() {
		return getString(PropName.NOTICE);
	}

	/**
	 * Set the notice.
	 *
	 * @param notice
	 *            The notice, or null to remove property.
	 */
	public void setNotice(String notice) {
		if (notice == null) {
			removeProperty(PropName.NOTICE);
		}
		else {
			setString(PropName.NOTICE, notice);
		}
	}

	/**
	 * @return The overdraft value of the license, or {@link Long#MAX_VALUE} if the overdraft is uncapped.
	 */
	public long getOverdraft() {
		// The uncapped flag takes precedence over any stored OVERDRAFT. Long.MAX_VALUE stands for
		// "unlimited", so comparisons against usage never exceed it.
		return isOverdraftUncapped() ? Long.MAX_VALUE : getLong(PropName.OVERDRAFT);
	}

	/**
	 * @return True if this is a license with an unlimited overdraft.
	 */
	public boolean isOverdraftUncapped() {
		return hasProperty(PropName.OVERDRAFT_UNCAPPED);
	}

	/**
	 * Modify the overdraft of this feature to the given number.
	 *
	 * @param overdraft
	 *            The allowed overdraft.
	 */
	public void setOverdraft(long overdraft) {
		// OVERDRAFT and OVERDRAFT_UNCAPPED are kept exclusive. A numeric overdraft clears the
		// flag, and uncapOverdraft does the reverse.
		setLong(PropName.OVERDRAFT, overdraft);
		removeProperty(PropName.OVERDRAFT_UNCAPPED);
	}

	/**
	 * Modify the overdraft of this feature to an unlimited amount.
	 */
	public void uncapOverdraft() {
		addEmpty(PropName.OVERDRAFT_UNCAPPED);
		removeProperty(PropName.OVERDRAFT);
	}

	/**
	 * @return The renew interval for this feature.
	 */
	public Integer getRenewInterval() {
		return getInteger(PropName.RENEW_INTERVAL);
	}

	/**
	 * Set the renew interval for this feature.
	 *
	 * @param renewInterval
	 *            The renew interval for this feature.
	 */
	public void setRenewInterval(Integer renewInterval) {
		setInteger(PropName.RENEW_INTERVAL, renewInterval);
	}

	/**
	 * @return True if this license is reusable.
	 */
	public boolean isReusable() {
		return hasProperty(PropName.REUSABLE);
	}

	/**
	 * Mark this license as reusable.
	 *
	 * @param setReusable
	 */
	public void setReusable(boolean setReusable) {
		if (setReusable) {
			addEmpty(PropName.REUSABLE);
		}
		else {
			removeProperty(PropName.REUSABLE);
		}
	}

	/**
	 * @return True if this license allows one-time activation.
	 */
	public boolean isOneTimeActivation() {
		return hasProperty(PropName.ONE_TIME_ACTIVATION);
	}

	/**
	 * Mark this license as one-time activation.
	 *
	 * @param activate
	 */
	public void setOneTimeActivation(boolean activate) {
		if (activate) {
			addEmpty(PropName.ONE_TIME_ACTIVATION);
		}
		else {
			removeProperty(PropName.ONE_TIME_ACTIVATION);
		}
	}

	/**
	 * @return The serial number of this feature.
	 */
	public String getSerialNumber() {
		return getString(PropName.SERIAL_NUMBER);
	}

	/**
	 * Set the serial number of this feature. Set to null to remove this property.
	 *
	 * @param number
	 */
	public void setSerialNumber(String number) {
		if (number == null) {
			removeProperty(PropName.SERIAL_NUMBER);
		}
		else {
			setString(PropName.SERIAL_NUMBER, number);
		}
	}

	/**
	 * @return The server host IDs (as an array), or an empty array.
	 */
	public HostId[] getServerHostIds() {
		return readHostIds(PropName.SERVER_HOST_ID_STRUCT);
	}

	/**
	 * Set the server host ID(s) for this license. Any previous host ids in the struct are replaced.
	 */
	public void setServerHostId(HostId serverHostId) {
		HostIdList hostIds = new HostIdList(serverHostId);
		setServerHostIdStruct(hostIds);
	}

	/**
	 * Add a single server host ID to the existing server host IDs.
	 */
	public void addServerHostId(HostId serverHostId) {
		HostIdList hostIds = new HostIdList(serverHostId);
		addServerHostIdStruct(hostIds);
	}

	/**
	 * Retrieve the server host ID struct property for this license.
	 */
	public HostIdList getServerHostIdStruct() {
		return readHostIdStruct(PropName.SERVER_HOST_ID_STRUCT);
	}

	/**
	 * Set the server host ID struct for just this license, replacing the existing one.
	 */
	public void setServerHostIdStruct(HostIdList hostIds) {
		writeHostIdStruct(PropName.SERVER_HOST_ID_STRUCT, hostIds);
	}

	/**
	 * Add to the existing server host ID struct for just this license.
	 */
	public void addServerHostIdStruct(HostIdList hostIds) {
		appendHostIdStruct(PropName.SERVER_HOST_ID_STRUCT, hostIds);
	}

	/**
	 * @return The start date.
	 */
	public String getStartDate() {
		return getString(PropName.START_DATE);
	}

	/**
	 * Set the start date.
	 *
	 * @param startDate
	 *            The start date for a license.
	 */
	public void setStartDate(String startDate) {
		setString(PropName.START_DATE, startDate);
	}

	/**
	 * Returns the type of this license object.
	 */
	public LicenseType getLicenseType() {
		// FEATURE is tested first, so a map carrying both flags reports FeatureType.
		if (isFeature()) {
			return LicenseType.FeatureType;
		}
		if (isIncrement()) {
			return LicenseType.IncrementType;
		}
		return LicenseType.UnknownType;
	}

	public void setLicenseType(LicenseType licenseType) {
		// A null licenseType throws NullPointerException from the switch. The method only adds a
		// flag and never removes the other one, so calling it with IncrementType after FeatureType
		// leaves both flags set.
		switch (licenseType) {
			case FeatureType:
			{
				addEmpty(PropName.FEATURE);
				break;
			}
			case IncrementType:
			{
				addEmpty(PropName.INCREMENT);
				break;
			}
			case UnknownType:
			default:
			{
				break;
			}
		}
	}

	public boolean hasUndoInterval() {
		// This lets callers tell an absent UNDO_INTERVAL apart from whatever getInt yields for it.
		return hasProperty(PropName.UNDO_INTERVAL);
	}

	/**
	 * @return The undo interval of for this license.
	 */
	public int getUndoInterval() {
		return getInt(PropName.UNDO_INTERVAL);
	}

	/**
	 * Sets the undo interval for this feature.
	 */
	public void setUndoInterval(int undoInterval) {
		setInt(PropName.UNDO_INTERVAL, undoInterval);
	}

	/**
	 * @return The user-based field.
	 *
	 * @deprecated
	 */
	@Deprecated
	public int getUserBased() {
		return getInt(PropName.USER_BASED);
	}

	/**
	 * Set the user-based field.
	 *
	 * @param userBased
	 *            The user-based field.
	 * @deprecated
	 */
	@Deprecated
	public void setUserBased(int userBased) {
		setInt(PropName.USER_BASED, userBased);
	}

	/**
	 * Return the Vendor name of the feature.
	 *
	 * @return The Vendor name of the feature.
	 */
	public String getVendor() {
		return getString(PropName.VENDOR);
	}

	/**
	 * Set the Vendor name of the feature.
	 *
	 * @param vendor
	 *            The Vendor name of the feature.
	 */
	public void setVendor(String vendor) {
		setString(PropName.VENDOR, vendor);
	}

	/**
	 * @return The vendor string.
	 */
	public String getVendorString() {
		return getString(PropName.VENDOR_STRING);
	}

	/**
	 * Set the vendor string. Set to null to remove property.
	 *
	 * @param vendorString
	 *            The vendor string, or {@code null} to remove property.
	 */
	public void setVendorString(String vendorString) {
		if (vendorString == null) {
			removeProperty(PropName.VENDOR_STRING);
		}
		else {
			setString(PropName.VENDOR_STRING, vendorString);
		}
	}

	/**
	 * Return the feature version.
	 *
	 * @return The feature version.
	 */
	public String getLicenseVersion() {
		return getString(PropName.LICENSE_VERSION);
	}

	/**
	 * Set the feature version.
	 *
	 * @param version
	 *            The feature version.
	 */
	public void setLicenseVersion(String version) {
		setString(PropName.LICENSE_VERSION, version);
	}


	/**
	 * @return True if this license disallows virtualization.
	 */
	public boolean isNoVirtualClients() {
		return hasProperty(PropName.NO_VIRTUAL_CLIENTS);
	}

	/**
	 * Mark this license as disallowing virtualization.
	 *
	 * @param noVirtual
	 */
	public void setNoVirtualClients(boolean noVirtual) {
		if (noVirtual) {
			addEmpty(PropName.NO_VIRTUAL_CLIENTS);
		}
		else {
			removeProperty(PropName.NO_VIRTUAL_CLIENTS);
		}
	}

	/**
	 * Both digit groups may be empty and the dot is optional, so "", ".", "5." and ".5" all match
	 * a whole string. Group 3 is null only when there is no dot.
	 */
	private static Pattern versionPattern = Pattern.compile("(\\d*)(\\.(\\d*))?");

	/**
	 * Determine if the given version string is legal. Optionally, limit the minor version to 4 digits.
	 *
	 * @param version
	 *            The version string to check.
	 * @param strict
	 *            Whether the minor version of the string has only up to 4 digits.
	 * @return True if the string can be parsed into a major portion of at most 32767 and a minor portion of at
	 *         most 65535.
	 */
	public static boolean isValidVersion(String version, boolean strict) {
		// A null version throws NullPointerException from Pattern.matcher.
		Matcher m = versionPattern.matcher(version);
		if (!m.matches()) {
			return false;
		}
		String major = m.group(1);
		String minor = m.group(3);
		if (strict) {
			// The strict limit applies only to the number of minor digits. "1.12345" fails strict
			// mode but passes loose mode, because 12345 is at most 65535.
			if ((minor != null) && (minor.length() > 4)) {
				return false;
			}
		}
		// A group with more digits than an int holds, such as "99999999999", is not valid.
		int majorValue;
		int minorValue;
		try {
			majorValue = parseMajor(major);
			minorValue = parseMinor(minor);
		}
		catch (NumberFormatException e) {
			return false;
		}
		if (majorValue > 32767 || minorValue > 65535) {
			return false;
		}
		return true;
	}

	/**
	 * Compare the given (dot-separated) version numbers numerically, without padding the digits beyond the
	 * decimal point.
	 *
	 * @param current
	 *            The version to check against {@code latest}.
	 * @param latest
	 *            The version to compare against {@code current}.
	 * @return A negative value if current is less than latest, a positive value if current is greater than
	 *         latest, and 0 for an exact match. Non-version-like strings are compared lexicographically.
	 */
	public static int compareVersions(String current, String latest) {
		// If either string is not version-like, both are compared with String.compareTo. For
		// example, "1.2a" against "1.10" is ordered by characters, not numerically.
		Matcher m1 = versionPattern.matcher(current);
		Matcher m2 = versionPattern.matcher(latest);
		if (!m1.matches() || !m2.matches()) {
			return current.compareTo(latest);
		}
		// Minors compare as unpadded integers. "1.5" against "1.10" gives 5 - 10 = -5, and "1.5"
		// equals "1.05".
		int majorDifference = parseMajor(m1.group(1)) - parseMajor(m2.group(1));
		if (majorDifference != 0) {
			return majorDifference;
		}
		return parseMinor(m1.group(3)) - parseMinor(m2.group(3));
	}

	/**
	 * Normalize the given version number to remove leading zeros.
	 *
	 * @param version
	 *            The version string to normalize.
	 * @return A copy of the given version with all leading zeros (in each position) removed, or returns the
	 *         string <b>unchanged</b> if it is not in the format of a version.
	 */
	public static String normalizeVersion(String version) {
		Matcher m = versionPattern.matcher(version);
		if (!m.matches()) {
			return version;
		}
		// The result always contains a dot: "007" becomes "7.0", "1.050" becomes "1.50", and ""
		// becomes "0.0".
		return parseMajor(m.group(1)) + "." + parseMinor(m.group(3));
	}

	/**
	 * Abbreviated normalization, uses the first 4 digits beyond the decimal point, right-padded with zeros.
	 *
	 * @param version
	 *            The version string to normalize.
	 * @return A copy of the given version with leading zeros removed, using 4 digits after the decimal point.
	 */
	public static String normalizeVersionShort(String version) {
		Matcher m = versionPattern.matcher(version);
		if (!m.matches()) {
			return version;
		}
		int major = parseMajor(m.group(1));
		// Examples: "1.5" becomes "1.5000", "1.05" becomes "1.0500", and "1.123456" becomes
		// "1.1234".
		int minor = parseMinorPadded(m.group(3));
		return Integer.toString(major) + '.' + String.format("%04d", minor);
	}

	/**
	 * Parse the major portion of a version string.
	 *
	 * @param major
	 *            The prefix portion of the version, before the decimal point.
	 * @return The int representation of this value.
	 */
	private static int parseMajor(String major) {
		// Prefixing "0" lets an empty group parse as 0, as in ".5" or "", and does not change the
		// value of a digit string. Group 1 is never null because (\d*) always takes part in a
		// match.
		return Integer.valueOf("0" + major);
	}

	/**
	 * Parse the minor (unpadded) portion of a version string.
	 *
	 * @param minor
	 *            The minor portion of the version, or {@code null}.
	 * @return The int representation of this value.
	 */
	private static int parseMinor(String minor) {
		if (minor == null) {
			return 0;
		}
		// "5." yields an empty group 3, which the "0" prefix turns into 0, the same as having no
		// dot at all.
		return Integer.valueOf("0" + minor);
	}

	/**
	 * Parse the minor (right-padded) portion of a version string.
	 *
	 * @param minor
	 *            The minor portion of the version, or {@code null}.
	 * @return The int representation of the first 4 digits, right-padded with zeros.
	 */
	private static int parseMinorPadded(String minor) {
		if (minor == null) {
			return 0;
		}
		// The minor is padded before being cut to four digits: "12" becomes "120000", then "1200".
		// Any digits beyond the fourth are discarded.
		return Integer.valueOf((minor + "0000").substring(0, 4));
	}

	/**
	 * Read the host IDs listed for this propName. Returns an empty array if there are none.
	 */
	private HostId[] readHostIds(PropName propName) {
		HostIdList hostIds = readHostIdStruct(propName);
		if (hostIds == null) {
			return new HostId[] {};
		}
		return hostIds.toArray();
	}

	/**
	 * Read the host id struct for the given source property name.
	 *
	 * @param propName
	 *            The name of the source property to read host IDs from.
	 * @return The collected host ID structure.
	 */
	private HostIdList readHostIdStruct(PropName propName) {
		return new HostIdList(this, propName);
	}

	/**
	 * Write the host IDs into the given destination property name, replacing any existing properties of this type.
	 *
	 * @param propName
	 *            The name of the destination property to write host IDs into.
	 * @param hostIds
	 *            The structured collection of host IDs to write.
	 */
	private void writeHostIdStruct(PropName propName, HostIdList hostIds) {
		hostIds.writeHostIds(this, propName);
	}

	/**
	 * Append the host IDs to the given destination property name.
	 *
	 * @param propName
	 *            The name of the destination property to write host IDs into.
	 * @param hostIds
	 *            The structured collection of host IDs to write.
	 */
	private void appendHostIdStruct(PropName propName, HostIdList hostIds) {
		hostIds.appendHostIds(this, propName);
	}


	/**
	 * Represent this feature license as a key string, based on a hash of its fields. If hashing fails, the key
	 * is built from the name, version, expiration and count.
	 */
	public String toKey() {
		try {
			// The key is an MD5 digest of whatever writeFields emits, so licenses with identical
			// fields get identical keys. Any exception falls through to the readable key below.
			Md5Hasher md5 = new Md5Hasher();
			writeFields(md5);
			return md5.getEncodedDigest();
		}
		catch (Exception e) {
			// fall through to default
		}
		// Example fallback key: "CAD-1.0-permanent-5". If a getter returns null, string
		// concatenation writes the text null in its place.
		return getLicenseName() + '-' + getLicenseVersion() + '-' + getExpiration() + '-' + getLicenseCount();
	}

}
