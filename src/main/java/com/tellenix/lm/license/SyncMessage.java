/*
 * Wraps a SYNC_MESSAGE property map, reading and writing each sync setting straight through the
 * message field inherited from ServerMessage, so no value is cached locally. Messages built from a
 * product key take the BACK_OFFICE role and the CMS_RESTORE sync version, while messages parsed
 * from a map take the SERVER role unless a signing target is given. Client sync histories, feature
 * activation summaries and metered usage summaries are stored as repeated structs and rewrapped in
 * new objects on each get.
 */
package com.tellenix.lm.license;

import com.tellenix.lm.TellenixTypes.PropMessageType;
import com.tellenix.lm.TellenixTypes.PropName;
import com.tellenix.lm.TellenixTypes.PropSigSource;
import com.tellenix.lm.TellenixTypes.SyncVersion;
import com.tellenix.lm.signer.Signer;

/**
 * A SYNC_MESSAGE holding sync settings and client sync summaries.
 */
public class SyncMessage extends SyncTimedRequest
{
	public SyncMessage(PropertyMap propertyMap) {
		super(propertyMap);
		// Overrides whatever role construction chose, so signature checks look for a SERVER
		// signature.
		setRole(PropSigSource.SERVER);
	}

	public SyncMessage(PropertyMap propertyMap, Signer target) {
		super(propertyMap);
		// Supplying a target makes beforeWrite sign the map with the BACK_OFFICE role set next.
		setTarget(target);
		setRole(PropSigSource.BACK_OFFICE);
	}
	
	public SyncMessage(String productKey) {
		this(null, productKey);
	}
	
	public SyncMessage(Signer target, String productKey) {
		super(target, PropMessageType.SYNC_MESSAGE, productKey, null);
		setRole(PropSigSource.BACK_OFFICE);
		setDefaults();
		// Stored as its integer ID in the SYNC_VERSION property, and getSyncVersion maps it back
		// to the enum.
		setSyncVersion(SyncVersion.CMS_RESTORE);
	}
	
	/** Get client sync version, or UNKNOWN if not recognized */
	public SyncVersion getSyncVersion() {
		// An ID that fromId does not recognize yields null, which is reported as UNKNOWN so
		// callers never receive null.
		SyncVersion version = SyncVersion.fromId(message.getInt(PropName.SYNC_VERSION));
		return (version == null) ? SyncVersion.UNKNOWN : version;
	}

	/** Set client sync version expected */
	public void setSyncVersion(SyncVersion version) {
		message.setInt(PropName.SYNC_VERSION, version.toInt());
	}

	public int getRenewInterval() {
		return message.getInt(PropName.RENEW_INTERVAL);
	}

	public void setRenewInterval(int renewInterval) {
		message.setInt(PropName.RENEW_INTERVAL, renewInterval);
	}
	
	public int getBorrowInterval() {
		return message.getInt(PropName.BORROW_INTERVAL);
	}

	public void setBorrowInterval(int borrowInterval) {
		message.setInt(PropName.BORROW_INTERVAL, borrowInterval);
	}

	public Timestamp getDeletedStart() {
		return message.getIdentity(PropName.SYNC_DELETED_START);
	}

	public void setDeletedStart(Timestamp deletedStart) {
		// A null start is replaced by Timestamp(0L) so the property always receives a timestamp
		// value, and setDeletedEnd does the same.
		if (deletedStart == null)
			deletedStart = new Timestamp(0L);
		message.setIdentity(PropName.SYNC_DELETED_START, deletedStart);
	}

	public Timestamp getDeletedEnd() {
		return message.getIdentity(PropName.SYNC_DELETED_END);
	}

	public void setDeletedEnd(Timestamp deletedEnd) {
		if (deletedEnd == null)
			deletedEnd = new Timestamp(0L);
		message.setIdentity(PropName.SYNC_DELETED_END, deletedEnd);
	}

	public int getDeletedCount() {
		return message.getInt(PropName.SYNC_DELETED_COUNT);
	}

	public void setDeletedCount(int deletedCount) {
		message.setInt(PropName.SYNC_DELETED_COUNT, deletedCount);
	}

	public boolean isOffline() {
		// Offline is stored as an int, 1 when set and 0 otherwise, and any nonzero value read back
		// counts as offline.
		return message.getInt(PropName.SYNC_OFFLINE) != 0;
	}

	public void setOffline(boolean isOffline) {
		message.setInt(PropName.SYNC_OFFLINE, (isOffline ? 1 : 0));
	}

	/** Get associated client sync summaries */
	public ExtendedRequest[] getClientSyncSummaries()
	{
		// Both this and getClientSyncs read the same CLIENT_SYNC structs but wrap each in a
		// different type, and a missing property gives an empty array, not null.
		PropertyMap[] clientSyncs = message.getStructs(PropName.CLIENT_SYNC);
		int count = (clientSyncs == null ? 0 : clientSyncs.length);
		ExtendedRequest[] syncs = new ExtendedRequest[count];
		for (int i = 0; i < count; ++i)
			syncs[i] = new ExtendedRequest(clientSyncs[i]);
		return syncs;
	}

	/** Check whether client synchronization histories available */
	public boolean hasClientSyncs() {
		// Only tests for the property, without building wrapper objects.
		return message.hasProperty(PropName.CLIENT_SYNC);
	}
	
	/** Get client synchronization histories */
	public HostRecord2[] getClientSyncs()
	{
		PropertyMap[] clientSyncs = message.getStructs(PropName.CLIENT_SYNC);
		int count = (clientSyncs == null ? 0 : clientSyncs.length);
		HostRecord2[] syncs = new HostRecord2[count];
		for (int i = 0; i < count; ++i)
			syncs[i] = new HostRecord2(clientSyncs[i]);
		return syncs;
	}

	/** Add new client synchronization history */
	public void addClientSync(HostRecord2 clientSync) {
		// Delegates to appendClientSync, so both names add a CLIENT_SYNC struct in the same way.
		appendClientSync(clientSync);
	}

	/** Append new client synchronization history */
	public void appendClientSync(HostRecord2 clientSync) {
		message.addStruct(PropName.CLIENT_SYNC, clientSync);
	}	

	/** Check whether feature activation summaries included in sync */
	public boolean hasFeatureSummaries() {
		return message.hasProperty(PropName.FEATURE_ACTIVATION_SUMMARY);
	}
	
	/** Get feature activation summaries */
	public ActivationInfo[] getFeatureSummaries()
	{
		// A fresh ActivationInfo array is built on every call, and with no summaries it is empty.
		PropertyMap[] summaries = message.getStructs(PropName.FEATURE_ACTIVATION_SUMMARY);
		int count = (summaries == null ? 0 : summaries.length);
		ActivationInfo[] features = new ActivationInfo[count];
		for (int i = 0; i < count; ++i)
			features[i] = new ActivationInfo(summaries[i]);
		return features;
	}

	/** Add new feature activation summary to existing sync */
	public void addFeatureSummary(ActivationInfo featureSummary) {
		message.addStruct(PropName.FEATURE_ACTIVATION_SUMMARY, featureSummary);
	}

	/** Check whether metered usage summaries included in sync */
	public boolean hasMeteredUsage() {
		return message.hasProperty(PropName.METERED_USAGE_SUMMARY);
	}
	
	/** Get metered usage summaries */
	public UsageInfo[] getMeteredUsages()
	{
		PropertyMap[] summaries = message.getStructs(PropName.METERED_USAGE_SUMMARY);
		// Null structs give a count of zero and thus an empty UsageInfo array.
		int count = (summaries == null ? 0 : summaries.length);
		UsageInfo[] features = new UsageInfo[count];
		for (int i = 0; i < count; ++i)
			features[i] = new UsageInfo(summaries[i]);
		return features;
	}

	/** Add new metered usage summary to existing sync */
	public void addMeteredUsage(UsageInfo metered) {
		message.addStruct(PropName.METERED_USAGE_SUMMARY, metered);
	}
	
	/** Get time of the last client sync record, or the default sync time if none */
	public Timestamp getLastSyncTime()
	{
		PropertyMap[] structs = message.getStructs(PropName.CLIENT_SYNC);
		int count = (structs == null ? 0 : structs.length);
		// The last struct is taken as the latest: with three CLIENT_SYNC entries, structs[2]
		// supplies the time, and with none the inherited sync time is returned.
		if (count > 0)
			return new HostRecord2(structs[count - 1]).getLastUpdateTime();
		else
			return super.getLastSyncTime();
	}
}
