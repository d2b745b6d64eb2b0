/*
 * Holds a license's name, version, feature ID, count and expiration as entries in the inherited
 * PropertyMap. Each accessor reads or writes one PropName key. Strings and the count go through
 * the map's getString/setString and getLong/setLong, while the expiration goes through
 * getIdentity/setIdentity. A count of 0 means unlimited.
 */
package com.tellenix.lm.license;

import static com.tellenix.lm.TellenixTypes.PropName.EXPIRATION;
import static com.tellenix.lm.TellenixTypes.PropName.FEATURE_ID;
import static com.tellenix.lm.TellenixTypes.PropName.LICENSE_COUNT;
import static com.tellenix.lm.TellenixTypes.PropName.LICENSE_NAME;
import static com.tellenix.lm.TellenixTypes.PropName.LICENSE_VERSION;

import com.tellenix.lm.license.LicenseMessage.PropertyMap;

/**
 * The base settings for a license: name, version, feature ID, count and expiration.
 */
public class License
    extends PropertyMap
{

    // Construction

    public License(String name, String version, String featureId, long count, Timestamp exp) {
        // The constructor sets each property in turn. A null featureId is skipped, so no
        // FEATURE_ID entry is written at all.
        setName(name);
        setVersion(version);
        if (featureId != null) {
            setFeatureId(featureId);
        }
        setCount(count);
        setExpiration(exp);
    }

    public License(String name, String version, String featureId, int count, Timestamp exp) {
        // Widens the int count to long and delegates, so both constructors store the count the
        // same way.
        this(name, version, featureId, (long) count, exp);
    }

    /**
     * Builds a License from an existing property map instead of from individual fields.
     */
    protected License(PropertyMap other) {
        super(other);
    }

    // Access

    public String getName() {
        return getString(LICENSE_NAME);
    }

    public void setName(String name) {
        setString(LICENSE_NAME, name);
    }

    public String getVersion() {
        return getString(LICENSE_VERSION);
    }

    public void setVersion(String version) {
        setString(LICENSE_VERSION, version);
    }

    public String getFeatureId() {
        return getString(FEATURE_ID);
    }

    public void setFeatureId(String featureId) {
        setString(FEATURE_ID, featureId);
    }

    @Deprecated
    public int getCountAsInt() {
        // Narrows the stored long count. Values outside the int range throw, so a count of
        // 3000000000 fails instead of wrapping to a negative number.
        long value = getCount();
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Feature count to large for 32-bit value: " + value);
        }
        return (int) value;
    }

    public long getCount() {
        return getLong(LICENSE_COUNT);
    }

    public boolean isUnlimited() {
        // A count of exactly 0 is treated as unlimited, so zero does not mean that no licenses are
        // allowed.
        return getCount() == 0;
    }

    public void setCount(long count) {
        setLong(LICENSE_COUNT, count);
    }

    public void setCount(int count) {
        setCount((long) count);
    }

    public Timestamp getExpiration() {
        // The expiration is stored as an identity property rather than a string or long, so it
        // must be read back through getIdentity.
        return getIdentity(EXPIRATION);
    }

    public void setExpiration(Timestamp exp) {
        setIdentity(EXPIRATION, exp);
    }
}
