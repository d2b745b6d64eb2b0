package com.tellenix.lm.license;

import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.PropMessageType;
import com.tellenix.lm.PropName;
import com.tellenix.lm.PropPubCriterion;

/**
 * ASR message. The no-argument constructor passes a null signer.
 */
public class AsrRequest extends LicenseCollection {
    public AsrRequest() {
        this(null);
    }

    public AsrRequest(Signer signer) {
        super(signer, PropMessageType.ASR);
    }

    public String getProductId() {
        return props.getString(PropName.PRODUCT_ID);
    }

    public void setProductId(String value) {
        props.setString(PropName.PRODUCT_ID, value);
    }

    public int getPublisherTrialId() {
        return props.getInt(PropName.PUBLISHER_TRIAL_ID);
    }

    public void setPublisherTrialId(int value) {
        props.setInt(PropName.PUBLISHER_TRIAL_ID, value);
    }

    public int getPublisherDefinedDuration() { return props.getInt(PropName.PUBLISHER_DEFINED_DURATION); }

    public void setPublisherDefinedDuration(int value) {
        props.setInt(PropName.PUBLISHER_DEFINED_DURATION, value);
    }

    public PropPubCriterion getPublisherDefinedCriterion() {
        // The criterion is stored as its int id and converted back with fromId.
        return PropPubCriterion.fromId(props.getInt(PropName.PUBLISHER_DEFINED_CRITERION));
    }

    public void setPublisherDefinedCriterion(PropPubCriterion value) {
        props.setInt(PropName.PUBLISHER_DEFINED_CRITERION, value.toInt());
    }

    public String getTrialExpiration() {
        return props.getString(PropName.TRIAL_EXPIRATION);
    }

    public void setTrialExpiration(String value) {
        props.setString(PropName.TRIAL_EXPIRATION, value);
    }

    /**
     * Prefixing the trial id keeps the same feature under different trials as separate keys, e.g.
     * trial 7 yields "7-" followed by the base key.
     */
    protected String keyFor(FeatureLicense flic) {
        return getPublisherTrialId() + "-" + super.keyFor(flic);
    }
}
