/*
 * Wraps a license message of the ASR type and exposes its product, publisher trial,
 * publisher-defined duration and criterion, and trial expiration as typed accessors over the named
 * properties of the inherited message.
 */
package com.tellenix.lm.license;

import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.TellenixTypes.PropMessageType;
import com.tellenix.lm.TellenixTypes.PropName;
import com.tellenix.lm.TellenixTypes.PropPubCriterion;

public class AsrRequest extends LicenseCollection {
    public AsrRequest() {
        // A null signer is passed to the superclass as is.
        this(null);
    }

    public AsrRequest(Signer signer) {
        super(signer, PropMessageType.ASR);
    }

    public String getProductId() {
        return message.getString(PropName.PRODUCT_ID);
    }

    public void setProductId(String value) {
        message.setString(PropName.PRODUCT_ID, value);
    }

    public int getPublisherTrialId() {
        return message.getInt(PropName.PUBLISHER_TRIAL_ID);
    }

    public void setPublisherTrialId(int value) {
        message.setInt(PropName.PUBLISHER_TRIAL_ID, value);
    }

    public int getPublisherDefinedDuration() { return message.getInt(PropName.PUBLISHER_DEFINED_DURATION); }

    public void setPublisherDefinedDuration(int value) {
        message.setInt(PropName.PUBLISHER_DEFINED_DURATION, value);
    }

    public PropPubCriterion getPublisherDefinedCriterion() {
        // The criterion is stored as its integer id and converted back through fromId.
        return PropPubCriterion.fromId(message.getInt(PropName.PUBLISHER_DEFINED_CRITERION));
    }

    public void setPublisherDefinedCriterion(PropPubCriterion value) {
        // A null value throws NullPointerException at toInt.
        message.setInt(PropName.PUBLISHER_DEFINED_CRITERION, value.toInt());
    }

    public String getTrialExpiration() {
        return message.getString(PropName.TRIAL_EXPIRATION);
    }

    public void setTrialExpiration(String value) {
        message.setString(PropName.TRIAL_EXPIRATION, value);
    }

    protected String keyFor(FeatureLicense flic) {
        // Prefixes the inherited key with the trial id, so trial 7 and inherited key K give "7-K".
        return getPublisherTrialId() + "-" + super.keyFor(flic);
    }
}
