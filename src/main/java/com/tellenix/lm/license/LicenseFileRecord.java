/*
 * A license collection stored as license-file data, whose feature keys carry a "b-" prefix.
 */
package com.tellenix.lm.license;

import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.TellenixTypes.PropMessageType;

public class LicenseFileRecord extends LicenseCollection {
    public LicenseFileRecord() {
        this((Signer)null);
    }

    public LicenseFileRecord(Signer signer) {
        super(signer, PropMessageType.LICENSE_FILE_DATA);
    }
    
    public LicenseFileRecord(LicenseMessage.PropertyMap propertyMap) {
        super(propertyMap);
    }
    
    @Override
    protected String keyFor( FeatureLicense license) {
        // Every key is the inherited one with "b-" in front.
        return "b-" + super.keyFor( license);
    }
}
