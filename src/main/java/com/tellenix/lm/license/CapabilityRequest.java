/*
 * Wraps a property map holding a client's license capability request and exposes typed getters and
 * setters, each reading or writing one or a few keyed properties in the inherited message.
 * Constructors either wrap an existing map or build a new capability-request message, then set the
 * target id keys and the client role. Boolean flags are kept in two forms: as 0/1 integers, or as
 * the presence of an empty property. Repeated items such as rights bundles and features are
 * written as a new struct holding one nested struct per item. They are read back by walking those
 * nested structs, with a count of 1 filled in where none was stored.
 */
package com.tellenix.lm.license;

import com.tellenix.lm.license.LicenseMessage.PropertyMap;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.TellenixTypes.BindingBreakType;
import com.tellenix.lm.TellenixTypes.ClientProfileType;
import com.tellenix.lm.TellenixTypes.ExpirationUnits;
import com.tellenix.lm.TellenixTypes.ExpirationValidation;
import com.tellenix.lm.TellenixTypes.HostIdType;
import com.tellenix.lm.TellenixTypes.MachineType;
import com.tellenix.lm.TellenixTypes.PropMessageType;
import com.tellenix.lm.TellenixTypes.PropName;
import com.tellenix.lm.TellenixTypes.PropSigSource;
import com.tellenix.lm.TellenixTypes.RequestOperation;
import java.util.List;

/**
 * CapabilityRequest encapsulates the details of a request for a license.
 */
public class CapabilityRequest extends HostRecord {

    /**
     * Wraps an existing property map, such as one received from elsewhere; initDefaults runs after
     * the superclass has taken the map, so the request host id keys and the client role are set on
     * this path too.
     */
    public CapabilityRequest(LicenseMessage.PropertyMap props) {
        super(props);
        initDefaults();
    }

    /**
     * @param sourceId id of the host making the request
     * @param lastResponseTime last response time in seconds; a negative value means the current time
     */
    public CapabilityRequest(String sourceId, long lastResponseTime) {
    	// Delegates with a null signer; a negative lastResponseTime is replaced by the current
    	// time in seconds.
    	this(null, sourceId, lastResponseTime);
    }

    /**
     * Builds a fresh capability-request message; setLastResponseTime runs after initDefaults, so
     * the time property is written into the new message.
     */
    public CapabilityRequest(Signer signer, String sourceId, long lastResponseTime) {
        super(signer, PropMessageType.CAPABILITY_REQUEST, sourceId);
        initDefaults();
        setLastResponseTime(lastResponseTime);
    }

    /**
     * Both constructors call this, so the inherited target id and id type keys always point at the
     * request host properties and the role is client on either path.
     */
    private void initDefaults(){
        targetIdKey = PropName.REQUEST_HOST_ID;
        targetIdTypeKey = PropName.REQUEST_HOST_ID_TYPE;
        setRole(PropSigSource.CLIENT);    	
    }

    /**
     * These overrides route the generic source id accessors through the inherited source id
     * methods, so callers using the superclass interface read and write the same properties.
     */
    @Override
    public String getSourceIdString() {
        return getSourceId();
    }     
    
    @Override
    public void setSourceIdString(String hostId) {
    	setSourceId(hostId);
    }
    
    @Override
    public HostIdType getSourceIdTypeValue(){
    	return getSourceIdType();
    }

    @Override
    public boolean hasSourceIdValue() {
    	return hasSourceIds();
    }    
    
    @Override    
    public void setSourceIdTypeValue(HostIdType value){
    	setSourceIdType(value);
    }

    /**
     * Returns null when the property is absent, as do the other string getters that use
     * getStringOrNull.
     */
    public String getAcquisitionId() {
        return message.getStringOrNull(PropName.ACQUISITION_ID);
    }

    public void setAcquisitionId(String acquisitionId) {
        message.setString(PropName.ACQUISITION_ID, acquisitionId);
    }

    public String getRequestorId() {
        return message.getStringOrNull(PropName.REQUESTOR_ID);
    }

    public void setRequestorId(String requestorId) {
        message.setString(PropName.REQUESTOR_ID, requestorId);
    }

    public String getRequestorName() {
        return message.getStringOrNull(PropName.REQUESTOR_ID);
    }

    public void setRequestorName(String requestorName) {
        message.setString(PropName.REQUESTOR_ID, requestorName);
    }

    public String getCorrelationId() {
        return message.getStringOrNull(PropName.CORRELATION_ID);
    }

    public void setCorrelationId(String correlationId) {
        message.setString(PropName.CORRELATION_ID, correlationId);
    }

	/**
	 * Returns the stored value as is; a value written by setLastResponseTime is whole seconds.
	 */
	public long getLastResponseTime() {
		return message.getLong(PropName.LAST_RESPONSE_TIME_LOW);
	}

	public void setLastResponseTime(long lastResponseTime) {
		// A negative argument means now: milliseconds are divided by 1000 with truncation, so
		// 12,345,678 ms becomes 12,345 s; zero is stored as zero, not replaced.
		if(lastResponseTime < 0) lastResponseTime = System.currentTimeMillis()/1000;
		message.setLong(PropName.LAST_RESPONSE_TIME_LOW, lastResponseTime);
	}

	/**
	 * The feature selector is stored as a list under one key; hasCapabilityFeatureSelector only
	 * tests whether that key is present.
	 */
	public PropertyDictionary getCapabilityFeatureSelector() {
		return message.getList(PropName.CAPABILITY_FEATURE_SELECTOR);
	}

	public void setCapabilityFeatureSelector(PropertyDictionary featureSelector) {
        message.setList(featureSelector, PropName.CAPABILITY_FEATURE_SELECTOR);
	}

	public boolean hasCapabilityFeatureSelector() {
        return message.hasProperty(PropName.CAPABILITY_FEATURE_SELECTOR);
    }	

	public PropertyDictionary getDictionary() {
		return message.getList(PropName.DICTIONARY);
	}

	public void setDictionary(PropertyDictionary dictionary) {
        message.setList(dictionary, PropName.DICTIONARY);
	}

	/**
	 * Any nonzero stored int reads as true; the setter always writes exactly 1 or 0.
	 */
	public boolean isIncludeVendorDictionary(){
		return message.getInt(PropName.INCLUDE_VENDOR_DICTIONARY) != 0;
	}

	public void setIncludeVendorDictionary(boolean includeVendorDictionary){
		message.setInt(PropName.INCLUDE_VENDOR_DICTIONARY, includeVendorDictionary ? 1 : 0);
	}
	
	public String[] getIncludeVendorDictionaryKeys() {
	    return message.getStrings(PropName.INCLUDE_VENDOR_DICTIONARY_KEY);
	}

    /**
     * Removes every existing key entry before adding each new one, so the call replaces rather
     * than appends; an empty array leaves the property absent.
     */
    public void setIncludeVendorDictionaryKeys(String[] keys) {
        message.removeProperty(PropName.INCLUDE_VENDOR_DICTIONARY_KEY);
        for (String key: keys) {
            message.addString(PropName.INCLUDE_VENDOR_DICTIONARY_KEY, key);    
        }
    }	

    /**
     * Stored as a 0/1 int like the vendor dictionary flag, unlike the incremental flag below,
     * which is presence-based.
     */
    public boolean isCapabilityRequestForceResponse() {
        return message.getInt(PropName.CAPABILITY_REQUEST_FORCE_RESPONSE) != 0;
    }

    public void setCapabilityRequestForceResponse(boolean bForceResponse) {
        message.setInt(PropName.CAPABILITY_REQUEST_FORCE_RESPONSE,bForceResponse ? 1 : 0);
    }

    public boolean isCapabilityRequestIncremental() {
        return message.hasProperty(PropName.CAPABILITY_REQUEST_INCREMENTAL);
    }

    /**
     * Presence alone means true: true adds an empty marker and false removes the property,
     * matching isCapabilityRequestIncremental.
     */
    public void setCapabilityRequestIncremental(boolean bIncremental) {
        if (bIncremental) {
            message.addEmpty(PropName.CAPABILITY_REQUEST_INCREMENTAL);
        }
        else {
            message.removeProperty(PropName.CAPABILITY_REQUEST_INCREMENTAL);
        }
    }

    public boolean isOneTimeActivation() {
        return message.getInt(PropName.ONE_TIME_ACTIVATION) != 0;
    }

    public void setOneTimeActivation(boolean oneTimeActivation) {
        message.setInt(PropName.ONE_TIME_ACTIVATION,oneTimeActivation ? 1 : 0);
    }

    /**
     * Reads bundles from one of two layouts; the desired rights struct takes precedence, and the
     * activation id list is consulted only when that struct is missing.
     */
    public ProfileEntry[] getRightsBundles() {
        PropertyMap desiredRights = message.getStruct(PropName.CAPABILITY_DESIRED_RIGHTS);
        
        boolean noDesiredRights = (desiredRights == null);
        
        ProfileEntry[] ret;
        if (noDesiredRights) {
            // no desired rights struct: fall back to the plain activation id list
            PropertyMap rightsIdList = message.getStruct(PropName.CAPABILITY_REQUEST_ACTIVATION_ID_LIST);
            // Returns null rather than an empty array when the list struct or its ids are missing.
            if (rightsIdList == null)
                return null;
            String[] rightsIds = rightsIdList.getStrings(PropName.CAPABILITY_REQUEST_ACTIVATION_ID);
            if (rightsIds == null)
                return null;
            ret = new ProfileEntry[rightsIds.length];
            for (int i=0;i<ret.length;i++) {
                // The plain id layout carries no counts, so each id gets a count of 1.
                ret[i] = new ProfileEntry(rightsIds[i], 1);
            }
        }
        else {
            PropertyMap[] rightsInfoList = desiredRights.getStructs(PropName.RIGHTS_INFO);
            // Null when the desired rights struct holds no rights info entries.
            if (rightsInfoList == null)
                return null;
            ret = new ProfileEntry[rightsInfoList.length];
            for (int i=0;i<ret.length;i++) {
                PropertyMap rightsEntry = rightsInfoList[i];
                // Copies default to 1 when absent; for example, an entry holding only an
                // activation id yields count 1.
                ret[i] = new ProfileEntry(rightsEntry.getString(PropName.ACTIVATION_ID),rightsEntry.hasProperty(PropName.RIGHTS_COPIES) ? rightsEntry.getInt(PropName.RIGHTS_COPIES) : 1);
                // The enabled flag comes from the presence of the partial marker, the same marker
                // setRightsBundlesArray writes for enabled entries.
                ret[i].setEnabled(rightsEntry.hasProperty(PropName.RIGHTS_PARTIAL));
            }
        }
        return ret;
    }

    public void setRightsBundles(List<ProfileEntry> rights) {
        // Converts the list to an array and writes it through setRightsBundlesArray.
        setRightsBundlesArray(rights.toArray(new ProfileEntry[0]));
    }

    public void setRightsBundlesArray(ProfileEntry... rights) {
        // Always writes the desired rights layout, so getRightsBundles reads it back ahead of any
        // activation id list. Copies are written for every entry, even 1, and the partial marker
        // is added only for enabled entries.
        PropertyMap desiredRights = message.setNewStruct(PropName.CAPABILITY_DESIRED_RIGHTS);
        for (ProfileEntry anEntry : rights) {
            PropertyMap rightsPropertyMap = desiredRights.addNewStruct(PropName.RIGHTS_INFO);
            rightsPropertyMap.setString(PropName.ACTIVATION_ID,anEntry.getName());
            rightsPropertyMap.setInt(PropName.RIGHTS_COPIES,anEntry.getCount());
            if (anEntry.isEnabled()) {
                rightsPropertyMap.addEmpty(PropName.RIGHTS_PARTIAL);
            }
        }
    }

    /**
     * Converts each bundle to a DeprecatedRecord with its name and count, dropping the enabled
     * flag; returns null when getRightsBundles does.
     */
    public DeprecatedRecord[] getRights() {
        ProfileEntry[] myEntries = getRightsBundles();
        if (myEntries == null)
            return null;
        DeprecatedRecord[] ret = new DeprecatedRecord[myEntries.length];
        for (int i=0;i<ret.length;i++) {
            ret[i] = new DeprecatedRecord(myEntries[i].getName(),myEntries[i].getCount());
        }
        return ret;
    }

    public void setRights(List<DeprecatedRecord> rights) {
        setRightsBundlesArray(rights.toArray(new ProfileEntry[0]));
    }

    /**
     * Same effect as setRightsBundlesArray.
     */
    public void replaceRightsBundles(ProfileEntry... rights) {
        setRightsBundlesArray(rights);
    }

    public FeatureUsage[] getDesiredFeatures() {
        return readFeatures(PropName.CAPABILITY_DESIRED_FEATURES);
    }

    public FeatureUsage[] getExistingFeatures() {
        return readFeatures(PropName.CAPABILITY_EXISTING_FEATURES);
    }

    /**
     * Shared by the desired and existing feature getters, which use the same nested layout under
     * different top-level keys. Returns null when the top struct or its feature info entries are
     * missing.
     */
    private FeatureUsage[] readFeatures(PropName propertyKey) {
        PropertyMap featuresStruct = message.getStruct(propertyKey);
        if (featuresStruct == null)
            return null;
        PropertyMap[] featureInfoList = featuresStruct.getStructs(PropName.FEATURE_INFO);
        if (featureInfoList == null)
            return null;
        FeatureUsage[] ret = new FeatureUsage[featureInfoList.length];
        for (int i=0;i<ret.length;i++) {
            PropertyMap featureInfoMap = featureInfoList[i];
            ret[i] = new FeatureUsage(
                    featureInfoMap.getString(PropName.LICENSE_NAME),
                    featureInfoMap.getString(PropName.LICENSE_VERSION),
                    featureInfoMap.hasProperty(PropName.LICENSE_COUNT) ? featureInfoMap.getLong(PropName.LICENSE_COUNT) : 1L
            );
            // Only sets enabled to true when the partial marker is present; otherwise the value
            // FeatureUsage was constructed with is kept.
            if (featureInfoMap.hasProperty(PropName.PARTIAL_DESIRED_FEATURE))
                ret[i].setEnabled(true);
        }
        return ret;
    }

    public void setDesiredFeatures(FeatureUsage[] features) {
        writeFeatures (features, PropName.CAPABILITY_DESIRED_FEATURES);
    }

    public void setExistingFeatures(FeatureUsage[] features) {
        writeFeatures (features, PropName.CAPABILITY_EXISTING_FEATURES);
    }

    /**
     * Mirror of readFeatures: name, version and count are written for every entry, and the partial
     * marker only for enabled ones.
     */
    private void writeFeatures(FeatureUsage[] features, PropName featuresKey) {
        PropertyMap featuresStruct = message.setNewStruct(featuresKey);
        for (FeatureUsage anEntry : features) {
            PropertyMap featureInfoMap = featuresStruct.addNewStruct(PropName.FEATURE_INFO);
            featureInfoMap.setString(PropName.LICENSE_NAME,anEntry.getName());
            featureInfoMap.setString(PropName.LICENSE_VERSION,anEntry.getVersion());
            featureInfoMap.setLong(PropName.LICENSE_COUNT,anEntry.getCount());
            if (anEntry.isEnabled()) {
                featureInfoMap.addEmpty(PropName.PARTIAL_DESIRED_FEATURE);
            }
        }
    }

    public int getBorrowInterval() {
        return message.getInt(PropName.BORROW_INTERVAL);
    }

    public void setBorrowInterval(int borrowInterval) {
        message.setInt(PropName.BORROW_INTERVAL,borrowInterval);
    }

    /**
     * Defaults to DAY when no granularity property is stored.
     */
    public ExpirationValidation getExpirationGranularity() {
        if (message.hasProperty(PropName.EXPIRATION_GRANULARITY))
            return ExpirationValidation.fromId(message.getInt(PropName.EXPIRATION_GRANULARITY));
        else
            return ExpirationValidation.DAY;
    }

    /**
     * Legacy when a granularity property is present or the protocol version is below 3; for
     * example, version 2 without the property is legacy, but version 3 without it is not.
     */
    public boolean isLegacyExpiration() {
        return message.hasProperty(PropName.EXPIRATION_GRANULARITY) ||
                message.getProtocolVersion() < 3;
    }

    /**
     * Falls back to DAY whenever findExpirationUnit yields null, whether the property is absent or
     * fromId returns null.
     */
    public ExpirationUnits getExpirationUnit() {
        ExpirationUnits ret = findExpirationUnit();
        return ret == null ? ExpirationUnits.DAY : ret;
    }

    /**
     * Unlike getExpirationUnit, this returns null when nothing is stored, so callers can tell an
     * absent unit from an explicit DAY.
     */
    public ExpirationUnits findExpirationUnit() {
        if (message.hasProperty(PropName.EXPIRATION_GRANULARITY))
            return ExpirationUnits.fromId(message.getInt(PropName.EXPIRATION_GRANULARITY));
        else
            return null;
    }

    /**
     * Granularity and expiration unit share one property key, so setting either overwrites the
     * value the other reads.
     */
    public void setExpirationGranularity(ExpirationValidation granularity) {
        message.setInt(PropName.EXPIRATION_GRANULARITY,granularity.toInt());
    }

    public void setExpirationUnit(ExpirationUnits expirationUnit) {
        storeExpirationUnit(expirationUnit);
    }

    /**
     * Null removes the property, after which getExpirationUnit reports DAY and findExpirationUnit
     * reports null.
     */
    public void storeExpirationUnit(ExpirationUnits expirationUnit) {
        if (expirationUnit == null)
            message.removeProperty(PropName.EXPIRATION_GRANULARITY);
        else
            message.setInt(PropName.EXPIRATION_GRANULARITY,expirationUnit.toInt());
    }

    public MachineType getMachineType() {
        MachineType ret = null;
        if (message.hasProperty(PropName.MACHINE_TYPE))
            ret = MachineType.fromId(message.getInt(PropName.MACHINE_TYPE));
        // UNKNOWN covers both an absent property and a fromId result of null.
        return ret == null ? MachineType.UNKNOWN : ret;
    }

    public void setMachineType(MachineType machineType) {
        message.setInt(PropName.MACHINE_TYPE,machineType.toInt());
    }

    public PropertyDictionary getVirtualMachineInfo() {
        return message.getList(PropName.VIRTUAL_MACHINE_INFO);
    }

    public void setVirtualMachineInfo(PropertyDictionary vpid) {
        message.setList(vpid,PropName.VIRTUAL_MACHINE_INFO);
    }

    /**
     * Trusted when the explicit marker is present; otherwise trust depends on the stored client
     * profile type being SAAS or GLS.
     */
    public boolean isTrustedClient() {
        if (message.hasProperty(PropName.TRUSTED_CLIENT))
            return true;
        else {
            ClientProfileType profileType = ClientProfileType.fromId(message.getInt(PropName.CLIENT_PROFILE_TYPE));
            return profileType == ClientProfileType.SAAS || profileType == ClientProfileType.GLS; 
        }
    }

    /**
     * True writes both the SAAS profile type and the marker. False removes both, which also clears
     * a profile type that was set by other means.
     */
    public void setTrustedClient(boolean trustedClient) {
        if (trustedClient) {
            message.setInt(PropName.CLIENT_PROFILE_TYPE, ClientProfileType.SAAS.toInt());
            message.addEmpty(PropName.TRUSTED_CLIENT);
        }
        else {
            message.removeProperty(PropName.CLIENT_PROFILE_TYPE);
            message.removeProperty(PropName.TRUSTED_CLIENT);
        }
    }

    /**
     * Precedence: the no-license marker yields REPORT, but an explicit operation property
     * overrides it. If neither is present, or fromId yields null, the result is REQUEST.
     */
    public RequestOperation getRequestOperation() {
        RequestOperation requestOperation = null;
        
        if (message.hasProperty(PropName.NO_LICENSE_REQUIRED))
            requestOperation = RequestOperation.REPORT;
        if (message.hasProperty(PropName.REQUEST_OPERATION))
            requestOperation = RequestOperation.fromId(message.getInt(PropName.REQUEST_OPERATION));
        return requestOperation == null ? RequestOperation.REQUEST : requestOperation;
    }

    public void setRequestOperation(RequestOperation requestOperation) {
        message.setInt(PropName.REQUEST_OPERATION, requestOperation.toInt());
    }

    /**
     * Presence flag; the setter adds an empty marker or removes it.
     */
    public boolean isServedBuffer() {
        return message.hasProperty(PropName.SERVED_BUFFER);
    }

    public void setServedBuffer(boolean servedBuffer) {
        if (servedBuffer)
            message.addEmpty(PropName.SERVED_BUFFER);
        else
            message.removeProperty(PropName.SERVED_BUFFER);
    }

    /**
     * Presence flag handled the same way as the served buffer flag.
     */
    public boolean isServerOverageControlEnabled() {
        return message.hasProperty(PropName.SERVER_OVERAGE_CONTROL_ENABLED);
    }

    public void setServerOverageControlEnabled(boolean serverOverageControlEnabled) {
        if (serverOverageControlEnabled)
            message.addEmpty(PropName.SERVER_OVERAGE_CONTROL_ENABLED);
        else
            message.removeProperty(PropName.SERVER_OVERAGE_CONTROL_ENABLED);
    }

    /**
     * Null when the property is absent; otherwise the stored value is read with getIdentity.
     */
    public Timestamp getMaintenanceIntervalEnd() {
        if (message.hasProperty(PropName.MAINTENANCE_INTERVAL_END))
            return message.getIdentity(PropName.MAINTENANCE_INTERVAL_END);
        return null;
    }

    /**
     * A timestamp whose seconds are 0 removes the property, so getMaintenanceIntervalEnd then
     * returns null.
     */
    public void setMaintenanceIntervalEnd(Timestamp maintenanceIntervalEnd) {
        if (maintenanceIntervalEnd.getSeconds() != 0)
            message.setIdentity(PropName.MAINTENANCE_INTERVAL_END, maintenanceIntervalEnd);
        else
            message.removeProperty(PropName.MAINTENANCE_INTERVAL_END);
    }

    public int getServerInstance() {
        return message.getInt(PropName.SERVER_INSTANCE);
    }

    public void setServerInstance(int serverInstance) {
        message.setInt(PropName.SERVER_INSTANCE, serverInstance);
    }

	public Timestamp getBindingGracePeriodEnd() {
        if (message.hasProperty(PropName.BINDING_GRACE_PERIOD_END))
            return message.getIdentity(PropName.BINDING_GRACE_PERIOD_END);
        return null;
	}

	/**
	 * A timestamp whose seconds are 0 writes nothing and leaves any value already stored.
	 */
	public void setBindingGracePeriodEnd(Timestamp bindingGracePeriodEnd) {
        if (bindingGracePeriodEnd.getSeconds() != 0)
		    message.setIdentity(PropName.BINDING_GRACE_PERIOD_END, bindingGracePeriodEnd);
	}

	/**
	 * Defaults to NO when no break type is stored.
	 */
	public BindingBreakType getBindingBreakType() {
        if (message.hasProperty(PropName.BINDING_BREAK_TYPE))
            return BindingBreakType.fromId(message.getInt(PropName.BINDING_BREAK_TYPE));
        return BindingBreakType.NO;
	}

	public void setBindingBreakType(BindingBreakType bindingBreakType) {
		message.setInt(PropName.BINDING_BREAK_TYPE, bindingBreakType.toInt());
	}

    /**
     * Null when no backup server struct is stored; otherwise the struct is handed to
     * HostId.fromRecord.
     */
    public HostId getBackupServer() {
        if (message.hasProperty(PropName.BACKUP_SERVER)) {
            return HostId.fromRecord(message.getStruct(PropName.BACKUP_SERVER));
        }
        return null;
    }

    public void setBackupServer(HostId serverId) {
        // Stores the first record of a one-element HostIdList built from the id as the backup
        // server struct.
        message.setStruct(PropName.BACKUP_SERVER, new HostIdList(serverId).getRecord(0));
        
    }

    
    /**
     * Presence flag; true adds an empty marker and false removes it, matching
     * isCapabilityDesiredFeaturesAll.
     */
    public void setCapabilityDesiredFeaturesAll(boolean startAll) {
        if(startAll)
            message.addEmpty(PropName.CAPABILITY_DESIRED_FEATURES_ALL);
        else
            message.removeProperty(PropName.CAPABILITY_DESIRED_FEATURES_ALL);
    }

    public boolean isCapabilityDesiredFeaturesAll() {
      return message.hasProperty(PropName.CAPABILITY_DESIRED_FEATURES_ALL);
    }
}
