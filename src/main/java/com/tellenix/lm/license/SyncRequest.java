/*
 * Builds a sync request message for a host, with a last-synced time, a maximum record count and
 * two boolean options. The options are stored as 0/1 integer properties. Every constructor marks
 * the role as server, including the one that wraps an existing property map.
 */
package com.tellenix.lm.license;

import com.tellenix.lm.license.LicenseMessage.PropertyMap;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.TellenixTypes.PropMessageType;
import com.tellenix.lm.TellenixTypes.PropName;
import com.tellenix.lm.TellenixTypes.PropSigSource;

public class SyncRequest extends SyncTimedRequest {

    public SyncRequest(PropertyMap m) {
        super(m);
        // The role is set again here, after the superclass has already set it.
        setRole(PropSigSource.SERVER);
    }

    public SyncRequest(Signer signer, String hostId, int maxSyncRecords, Timestamp syncedThru) {
        super(signer, PropMessageType.SYNC_REQUEST, hostId, syncedThru);
        // The record limit is set after the superclass has stored the host id and last sync time.
        setMaxSyncRecords(maxSyncRecords);
        setRole(PropSigSource.SERVER);
    }

    public SyncRequest(String hostId, int maxSyncRecords, Timestamp syncedThru) {
        // Passes a null signer to the full constructor.
        this(null, hostId, maxSyncRecords, syncedThru);
    }

    public int getMaxSyncRecords() { return message.getInt(PropName.MAX_SYNC_RECORDS); }
    public void setMaxSyncRecords(int maxSyncRecords) { message.setInt(PropName.MAX_SYNC_RECORDS, maxSyncRecords); }

    /**
     * Any nonzero stored value counts as true.
     */
    public boolean isOneTimeActivation() { return message.getInt(PropName.ONE_TIME_ACTIVATION) != 0; }
    public void setOneTimeActivation(boolean isOTA) { message.setInt(PropName.ONE_TIME_ACTIVATION, isOTA ? 1 : 0); }

    public boolean isMeteredUsageSummary() { return message.getInt(PropName.METERED_USAGE_SUMMARY) != 0; }
    public void setMeteredUsageSummary(boolean isMUS) { message.setInt(PropName.METERED_USAGE_SUMMARY, isMUS ? 1 : 0); }
}
