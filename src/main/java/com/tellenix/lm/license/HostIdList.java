/*
 * Keeps an ordered list of host ids, each stored as a small property-map record holding a
 * HOST_ID_TYPE int and a HOST_ID string. Ids come in from types and values, from HostId objects,
 * or from the struct entries of an existing record. They go out as HostId objects through
 * HostId.fromRecord, or as struct entries on another record.
 */
package com.tellenix.lm.license;

import com.tellenix.lm.license.LicenseMessage.PropertyMap;
import com.tellenix.lm.TellenixTypes.HostIdType;
import com.tellenix.lm.TellenixTypes.PropName;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HostIdList {
    public HostIdList() {}

    public HostIdList(HostIdType type, String value) {
        addHostId(type, value);
    }

    public HostIdList(HostId hostId) {
        addHostId(hostId.getType(), hostId.getValue());
    }

    public HostIdList(List<HostId> ids) {
        for (HostId id : ids) {
            addHostId(id.getType(), id.getValue());
        }
    }
    
    /**
     * Copies each struct stored under structName in order; a missing struct name leaves the list
     * empty.
     */
    public HostIdList(PropertyMap rec, PropName structName) {
        PropertyMap[] idRecords = rec.getStructs(structName);
        if (idRecords != null) {
            for (PropertyMap idRec : idRecords) {
                addRecord(idRec);
            }
        }
    }

    /**
     * Add a host id to this list
     * 
     * @param type
     *            type of host id to add
     * @param hostId
     *            non-null host id
     */
    public void addHostId(HostIdType type, String hostId) {
        // type must be non-null, since its int code is stored.
        PropertyMap hostRec = new PropertyMap();
        hostRec.setInt(PropName.HOST_ID_TYPE, type.toInt());
        hostRec.setString(PropName.HOST_ID, hostId);
        addRecord(hostRec);
    }

    public void addRecord(PropertyMap rec) {
        hostIdRecords.add(rec);
    }
    
    /**
     * Each call builds new HostId objects from the stored records, so TOLERANT entries may come
     * back as ToleranceFeature.
     */
    public HostId[] toArray() {
        HostId[] a = new HostId[size()];
        int i = 0;
        for (PropertyMap rec : hostIdRecords) {
            a[i++] = HostId.fromRecord(rec);
        }
        return a;
    }

    public List<HostId> toList() {
        List<HostId> ids = new LinkedList<>();
        for (PropertyMap rec : hostIdRecords) {
            ids.add(HostId.fromRecord(rec));
        }
        return ids;
    }
    
    public int size() {
        return hostIdRecords.size();
    }
    
    public PropertyMap getRecord(int offset) {
        return hostIdRecords.get(offset);
    }

    /**
     * Clears existing entries under structName first, so the target ends up with exactly this
     * list. appendHostIds keeps them.
     */
    public void writeHostIds(PropertyMap rec, PropName structName) {
        rec.removeProperty(structName);
        appendHostIds(rec, structName);
    }
    
    public void appendHostIds(PropertyMap rec, PropName structName) {
        for (int i = 0; i < size(); ++i) {
            rec.addStruct(structName, getRecord(i));
        }
    }
    
    private ArrayList<PropertyMap> hostIdRecords = new ArrayList<>();
}
