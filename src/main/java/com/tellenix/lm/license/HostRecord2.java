/*
 * Holds one host's record as properties of the PropertyMap it extends: host IDs, the request host,
 * server identity, served status, feature lists and marker flags. The primary host ID is written
 * twice, as the CLIENT_HOST_ID list and as the CLIENT_ID and CLIENT_ID_TYPE pair. Reads prefer the
 * list and fall back to the pair. Equality and ordering use only the last update time. Most enum
 * getters turn an absent or unrecognised stored ID into a default instead of null.
 */
package com.tellenix.lm.license;

import com.tellenix.lm.TellenixTypes.ClientProfileType;
import com.tellenix.lm.TellenixTypes.HostIdType;
import com.tellenix.lm.TellenixTypes.MachineType;
import com.tellenix.lm.TellenixTypes.PropName;
import com.tellenix.lm.TellenixTypes.PropServedStatus;
import com.tellenix.lm.TellenixTypes.RequestOperation;
import com.tellenix.lm.license.LicenseMessage.PropertyMap;

import java.util.LinkedList;
import java.util.List;

public class HostRecord2 extends PropertyMap implements Comparable
{
	/**
	 * On a new record getHostIdType finds no host ID and returns STRING, so the id is stored as a
	 * STRING-typed host ID.
	 */
	public HostRecord2(String id, Timestamp lastUpdateTime)
	{
		setHostIdValue(id);
		
		setLastUpdateTime(lastUpdateTime);
	}

	/**
	 * Leaves the host ID unset, so getHostIdValue returns an empty string until one is set.
	 */
	public HostRecord2(Timestamp lastUpdateTime)
	{
		setLastUpdateTime(lastUpdateTime);
	}

	protected HostRecord2(PropertyMap map)
	{
		super(map);
	}
	
	/**
	 * Negative, zero or positive according to Timestamp.compareWith on the two last update times.
	 */
	public int compareLastUpdate(HostRecord2 compareTo)
	{
		return getLastUpdateTime().compareWith(compareTo.getLastUpdateTime());
	}
	
	/**
	 * Two records with different hosts are equal when their last update times compare as 0.
	 */
	@Override
	public boolean equals(Object compareTo)
	{
		boolean result = false;
		
		if (compareTo instanceof HostRecord2)
		{
			result = (compareLastUpdate((HostRecord2)compareTo) == 0);
		}
		
		return result;
	}
	
	public Timestamp getLastUpdateTime()
	{
		return getIdentity(PropName.LAST_UPDATE_TIME);
	}
	
	public void setLastUpdateTime(Timestamp lastUpdateTime)
	{
		// A null time is stored as Timestamp(0L), so a timestamp is always written and comparisons
		// have a value to use.
		if (lastUpdateTime == null)
			lastUpdateTime = new Timestamp(0L);
		
		setIdentity(PropName.LAST_UPDATE_TIME, lastUpdateTime);
	}
	
	public String getHostIdValue()
	{
		HostId hostId = getPrimaryHostId();
		
		// Returns an empty string, not null, when the record holds no host ID.
		return (hostId == null) ? "" : hostId.getValue();
	}
	
	public void setHostIdValue(String id)
	{
		// Keeps the current type but replaces the whole host ID list with this single ID, so any
		// secondary IDs are dropped.
		setPrimaryHostId(HostId.create(getHostIdType(), id));
	}
	
	public HostIdType getHostIdType()
	{
		HostId hostId = getPrimaryHostId();
		
		return (hostId == null) ? HostIdType.STRING : hostId.getType();
	}
	
	public void setHostIdType(HostIdType hostIdType)
	{
		// Keeps the current value, or an empty string if none exists, and also collapses the list
		// to a single ID.
		setPrimaryHostId(HostId.create(hostIdType, getHostIdValue()));
	}
	
	public String getHostId()
	{
		return getHostIdValue();
	}

	public void setHostId(String hostId)
	{
		setHostIdValue(hostId);
	}
	
	public HostIdType getIdType()
	{
		return getHostIdType();
	}
	
	public void setIdType(HostIdType idType)
	{
		setHostIdType(idType);
	}
	
	public HostId getPrimaryHostId()
	{
		List<HostId> primaryHostIds = getHostIds();

		// The first entry of getHostIds is treated as the primary one; null when there are none.
		return (primaryHostIds.isEmpty()) ? null : primaryHostIds.get(0);
	}
	
	public void setPrimaryHostId(HostId hostId)
	{
		// A null host ID leaves the list empty, which makes setHostIds throw
		// IllegalArgumentException.
		List<HostId> primaryHostIds = new LinkedList<HostId>();
		
		if (hostId != null)
			primaryHostIds.add(hostId);
		
		setHostIds(primaryHostIds);
	}
	
	public List<HostId> getHostIds()
	{
		List<HostId> hostIds = new LinkedList<HostId>();
	
		// The CLIENT_HOST_ID list takes priority; the single CLIENT_ID pair is read only when the
		// list is absent. With neither, an empty list is returned.
		if (hasProperty(PropName.CLIENT_HOST_ID))
		{
			hostIds = new HostIdList(this, PropName.CLIENT_HOST_ID).toList();
		}
		
		else if (hasProperty(PropName.CLIENT_ID))
		{
			// A missing type property means STRING, while a stored type ID that fromId does not
			// recognise becomes UNKNOWN.
			HostIdType type = HostIdType.STRING;
			
			if (hasProperty(PropName.CLIENT_ID_TYPE))
			{
				type = HostIdType.fromId(getInt(PropName.CLIENT_ID_TYPE));
				
				if (type == null)
					type = HostIdType.UNKNOWN;
			}
			
			hostIds.add(HostId.create(type, getString(PropName.CLIENT_ID)));
		}
			
		return hostIds;
	}
	
	public void setHostIds(List<HostId> hostIds)
	{
		// At least one ID is required because the first one is copied into the CLIENT_ID pair
		// below.
		if (hostIds.isEmpty())
			throw new IllegalArgumentException("Must specify at least one client host ID");
		
		new HostIdList(hostIds).writeHostIds(this, PropName.CLIENT_HOST_ID);
		
		// The primary ID is also written as the CLIENT_ID pair, so readers that only know that
		// pair still find it, and the list and the pair stay in step.
		HostId primaryHostId = hostIds.get(0);
		setInt(PropName.CLIENT_ID_TYPE, primaryHostId.getType().toInt());
		setString(PropName.CLIENT_ID, primaryHostId.getValue());
	}
	
	public byte[] getHostUuid()
	{
		return getBytes(PropName.HOST_UUID);
	}
	
	public void setHostUuid(byte[] hostUuid)
	{
		setBytes(PropName.HOST_UUID, hostUuid);
	}
	
	public HostId getRequestHostId()
	{
		HostId requestHost = null;
		// Returns null when no request host ID is stored. Its type comes from REQUEST_HOST_ID_TYPE
		// if present, else from the record's primary host ID type, and an unrecognised type
		// becomes UNKNOWN.
		String requestHostIdName = getStringOrNull(PropName.REQUEST_HOST_ID);
		
		if (requestHostIdName != null)
		{
			HostIdType type;
			
			if (hasProperty(PropName.REQUEST_HOST_ID_TYPE))
				type = HostIdType.fromId(getInt(PropName.REQUEST_HOST_ID_TYPE));

			else
				type = getHostIdType();
			if (type == null)
				type = HostIdType.UNKNOWN;
			
			requestHost = HostId.create(type, requestHostIdName);
		}
		
		return requestHost;
	}
	
	public boolean isRequestHostIdValid()
	{
		// The flag is inverted: the ID counts as valid unless the REQUEST_HOST_ID_INVALID marker
		// is present, so a new record reports valid.
		return !hasProperty(PropName.REQUEST_HOST_ID_INVALID);
	}
	
	public void setRequestHostIdValid(boolean valid)
	{
		if (valid)
			removeProperty(PropName.REQUEST_HOST_ID_INVALID);
		else
			addEmpty(PropName.REQUEST_HOST_ID_INVALID);
	}
	
	public void setRequestHostId(HostId hostId)
	{
		setInt(PropName.REQUEST_HOST_ID_TYPE, hostId.getType().toInt());
		setString(PropName.REQUEST_HOST_ID, hostId.getValue());
	}
	
	public String getHostName()
	{
		return getStringOrNull(PropName.HOST_NAME);
	}
	
	public void setHostName(String hostName)
	{
		setString(PropName.HOST_NAME, hostName);
	}
	
	public String getHostNameAlias()
	{
		return getHostName();
	}
	
	public void setHostNameAlias(String hostNameAlias)
	{
		setHostName(hostNameAlias);
	}
	
	public String getHostType()
	{
		return getString(PropName.HOST_TYPE);
	}
	
	public void setHostType(String hostType)
	{
		setString(PropName.HOST_TYPE, hostType);
	}
	
	public String getHostTypeAlias()
	{
		return getHostType();
	}
	
	public void setHostTypeAlias(String hostTypeAlias)
	{
		setHostType(hostTypeAlias);
	}
	
	public String getServerId()
	{
		return getString(PropName.SERVER_ID);
	}
	
	public void setServerId(String serverId)
	{
		setString(PropName.SERVER_ID, serverId);
	}
	
	public HostIdType getServerIdType()
	{
		HostIdType serverIdType;
		
		// An absent type means STRING and an unrecognised one means UNKNOWN, matching how
		// getHostIds reads the client ID type.
		if (!hasProperty(PropName.SERVER_ID_TYPE))
		{
			serverIdType = HostIdType.STRING;
		}
		else
		{
			serverIdType = HostIdType.fromId(getInt(PropName.SERVER_ID_TYPE));
			
			if (serverIdType == null)
				serverIdType = HostIdType.UNKNOWN;
		}
		
		return serverIdType;
	}
	
	public void setServerIdType(HostIdType serverIdType)
	{
		setInt(PropName.SERVER_ID_TYPE, serverIdType.toInt());
	}
	
	public HostId getServerHostId()
	{
		HostId serverHost = null;
		String serverId = getStringOrNull(PropName.SERVER_ID);
		
		// Returns null when no server ID is stored; otherwise the type comes from getServerIdType
		// and its defaults.
		if (serverId != null)
			serverHost = HostId.create(getServerIdType(), serverId);
		
		return serverHost;
	}
	
	public void setServerHostId(HostId hostId)
	{
		setInt(PropName.SERVER_ID_TYPE, hostId.getType().toInt());
		setString(PropName.SERVER_ID, hostId.getValue());
	}
	
	public String getServerName()
	{
		return getString(PropName.SERVER_NAME);
	}
	
	public void setServerName(String serverName)
	{
		setString(PropName.SERVER_NAME, serverName);
	}
	
	public PropServedStatus getServedStatus()
	{
		PropServedStatus servedStatus;
		
		// Both an absent property and an unrecognised ID fall back to NORMAL.
		if (!hasProperty(PropName.SERVED_STATUS))
		{
			servedStatus = PropServedStatus.NORMAL;
		}

		else 
		{
			servedStatus = PropServedStatus.fromId(getInt(PropName.SERVED_STATUS));
		
			if (servedStatus == null)
				servedStatus = PropServedStatus.NORMAL;
		}
		
		return servedStatus;
	}
	
	public void setServedStatus(PropServedStatus servedStatus)
	{
		setInt(PropName.SERVED_STATUS, servedStatus.toInt());
	}
	
	public PropertyDictionary getDictionary()
	{
		return getList(PropName.DICTIONARY);
	}
	
	public void setDictionary(PropertyDictionary dictionary)
	{
		setList(dictionary, PropName.DICTIONARY);
	}
	
	public MachineType getMachineType()
	{
		MachineType machineType = null;

		if (hasProperty(PropName.MACHINE_TYPE))
			machineType = MachineType.fromId(getInt(PropName.MACHINE_TYPE));
		
		return (machineType == null) ? MachineType.UNKNOWN : machineType;
	}

	public void setMachineType(MachineType machineType)
	{
		setInt(PropName.MACHINE_TYPE, machineType.toInt());
	}
	
	public PropertyDictionary getVirtualMachineInfo()
	{
		return getList(PropName.VIRTUAL_MACHINE_INFO);
	}
	
	public void setVirtualMachineInfo(PropertyDictionary vmInfo)
	{
		setList(vmInfo, PropName.VIRTUAL_MACHINE_INFO);
	}
	
	public void addConcurrentFeature(LicenseInfo f)
	{
		addStruct(PropName.CONCURRENT_FEATURE, f);
	}
	
	public void addFeature(LicenseInfo f)
	{
		// Plain features are stored as concurrent features, so they come back from
		// getConcurrentFeatures.
		addConcurrentFeature(f);
	}
	
	public LicenseInfo[] getConcurrentFeatures()
	{
		return readFeatures(PropName.CONCURRENT_FEATURE);
	}
	
	public LicenseInfo[] getConcurrentFeaturesAlias()
	{
		return getConcurrentFeatures();
	}
	
	public void addOverageFeature(LicenseInfo f)
	{
		addStruct(PropName.OVERAGE_FEATURE, f);
	}
	
	public LicenseInfo[] getOverageFeatures()
	{
		return readFeatures(PropName.OVERAGE_FEATURE);
	}
	
	/**
	 * Wraps each stored structure under the given name in a LicenseInfo. If getStructs returns
	 * null, the result is an empty array, never null.
	 */
	private LicenseInfo[] readFeatures(PropName propName)
	{
		PropertyMap[] featureMaps = getStructs(propName);
		int count = (featureMaps == null) ? 0 : featureMaps.length;
		
		LicenseInfo[] features = new LicenseInfo[count];
		
		for (int i = 0; i < count; i++)
		{
			features[i] = new LicenseInfo(featureMaps[i]);
		}
		
		return features;
	}
	
	public String getAcquisitionId()
	{
		return getStringOrNull(PropName.ACQUISITION_ID);
	}
	
	public void setAcquisitionId(String acquisitionId)
	{
		setString(PropName.ACQUISITION_ID, acquisitionId);
	}
	
	public String getRequestorIdValue()
	{
		return getStringOrNull(PropName.REQUESTOR_ID);
	}
	
	public void setRequestorId(String requestorId)
	{
		setString(PropName.REQUESTOR_ID, requestorId);
	}
	
	public String getRequestorIdAlias()
	{
		return getStringOrNull(PropName.REQUESTOR_ID);
	}
	
	public void setRequestorIdAlias(String requestorIdAlias)
	{
		setString(PropName.REQUESTOR_ID, requestorIdAlias);
	}
	
	public String getEnterpriseId()
	{
		return getStringOrNull(PropName.ENTERPRISE_ID);
	}
	
	public void setEnterpriseId(String enterpriseId)
	{
		setString(PropName.ENTERPRISE_ID, enterpriseId);
	}
	
	public String getCorrelationId()
	{
		return getStringOrNull(PropName.CORRELATION_ID);
	}
	
	public void setCorrelationId(String correlationId)
	{
		setString(PropName.CORRELATION_ID, correlationId);
	}
	
	public boolean isTrustedClient()
	{
		boolean isTrusted = false;
		
		// The TRUSTED_CLIENT marker alone is enough. Without it, the record counts as trusted only
		// when the stored client profile type is SAAS.
		if (hasProperty(PropName.TRUSTED_CLIENT))
		{
			isTrusted = true;
		}
		else
		{
			ClientProfileType type = ClientProfileType.fromId(getInt(PropName.CLIENT_PROFILE_TYPE));
			
			isTrusted = (type == ClientProfileType.SAAS);
		}
		
		return isTrusted;
	}
	
	public void setTrustedClient(boolean trusted)
	{
		// Setting true writes both the SAAS profile and the marker. Setting false removes both, so
		// isTrustedClient then returns false.
		if (trusted)
		{
			setInt(PropName.CLIENT_PROFILE_TYPE, ClientProfileType.SAAS.toInt());
			addEmpty(PropName.TRUSTED_CLIENT);
		}
		else
		{
			removeProperty(PropName.CLIENT_PROFILE_TYPE);
			removeProperty(PropName.TRUSTED_CLIENT);
		}
	}
	
	public boolean isServedBuffer()
	{
		return hasProperty(PropName.SERVED_BUFFER);
	}
	
	public void setServedBuffer(boolean servedBuffer)
	{
		if (servedBuffer)
			addEmpty(PropName.SERVED_BUFFER);
		else
			removeProperty(PropName.SERVED_BUFFER);
	}
	
	public void addMeteredFeature(LicenseInfo meteredFeature)
	{
		addStruct(PropName.METERED_FEATURE, meteredFeature);
	}
	
	public LicenseInfo[] getMeteredFeatures()
	{
		// Same conversion as readFeatures: a null result from getStructs gives an empty array.
		PropertyMap[] meteredFeatureMaps = getStructs(PropName.METERED_FEATURE);
		int count = (meteredFeatureMaps == null) ? 0 : meteredFeatureMaps.length;
		
		LicenseInfo[] meteredFeatures = new LicenseInfo[count];
		
		for (int i = 0; i < count; i++)
		{
			meteredFeatures[i] = new LicenseInfo(meteredFeatureMaps[i]);
		}
		
		return meteredFeatures;
	}
	
	public RequestOperation getRequestOperation()
	{
		RequestOperation requestOperation = null;
		
		if (hasProperty(PropName.REQUEST_OPERATION))
			requestOperation = RequestOperation.fromId(getInt(PropName.REQUEST_OPERATION));
		
		// An absent or unrecognised operation is reported as REQUEST.
		return (requestOperation == null) ? RequestOperation.REQUEST : requestOperation;
	}
	
	public void setRequestOperation(RequestOperation requestOperation)
	{
		setInt(PropName.REQUEST_OPERATION, requestOperation.toInt());
	}
	
	public boolean isCloneSuspectFlag()
	{
		return hasProperty(PropName.CLONE_SUSPECT);
	}
	
	public void setCloneSuspect(boolean cloneSuspect)
	{
		if (cloneSuspect)
			addEmpty(PropName.CLONE_SUSPECT);
		else
			removeProperty(PropName.CLONE_SUSPECT);
	}
	
	//**********************************************************
	// Method: compareTo
	//
	// Description:
	// Compares two host records, using the last update
	// time.
	//**********************************************************
	@Override
	public int compareTo(Object hostRecord)
	{
		// The raw Comparable takes Object, so passing anything other than a HostRecord2 throws
		// ClassCastException.
		return compareLastUpdate((HostRecord2)hostRecord);
	}

}
