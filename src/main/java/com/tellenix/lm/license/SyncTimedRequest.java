/*
 * Base for timed sync messages that carry a host id and a last sync time and always act as the
 * server role. A missing last sync time is stored as zero microseconds.
 */
package com.tellenix.lm.license;

import com.tellenix.lm.license.LicenseMessage.PropertyMap;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.TellenixTypes.PropMessageType;
import com.tellenix.lm.TellenixTypes.PropName;
import com.tellenix.lm.TellenixTypes.PropSigSource;
import com.tellenix.lm.TellenixTypes.PropTimeUnits;

public class SyncTimedRequest extends HostRecord {

    public SyncTimedRequest(PropertyMap m)
    {
        super(m);
        setRole(PropSigSource.SERVER);
    }

    public SyncTimedRequest(Signer signer, PropMessageType mt, String hostId, Timestamp lastSyncTime)
    {
        super(signer, mt, hostId);
        setLastSyncTime(lastSyncTime);
        setRole(PropSigSource.SERVER);
    }

    @Override
    public boolean isServerHost() { return true; }

    public PropTimeUnits getLastSyncTimeUnit() {
        Timestamp last = getLastSyncTime();
        // Falls back to microseconds when no last sync time is stored.
        return last == null ? PropTimeUnits.MICROSECONDS : last.getUnit();
    }

    public Timestamp getLastSyncTime() { return message.getIdentity(PropName.LAST_SYNC_TIME); }
    public void setLastSyncTime(Timestamp last) {
        // Null becomes zero microseconds, so the property is always present after this call.
        if (last == null)
            last = new Timestamp(0L, PropTimeUnits.MICROSECONDS);
        message.setIdentity(PropName.LAST_SYNC_TIME, last);
    }
}
