package com.tellenix.lm.signer;

import com.tellenix.lm.LicenseException;
import com.tellenix.lm.LicenseInfo;

/** Utility method for getting signer label for given license */
public class SignerLabels {

    public static String getLabelForLicense(LicenseInfo aLicense) throws LicenseException
    {
        int id = SignerFactory.getSignerId(aLicense);
        if (id < 0) {
            return null;
        } else {
            return getLabelForStrength(SignerFactory.getSignerMap().get(id), aLicense.getSignatureStrength());
        }
    }

    /*
     * Returns the localization key representing a particular signature strength for a signer
     */
    public static String getLabelForStrength(Signer aSigner, int aStrengthId) {
        int[] sigStrength = aSigner.getStrengths();
        String[] strengthDisplays = aSigner.getStrengthLabels();
        for (int i = 0; i < sigStrength.length; i++) {
            if (aStrengthId == sigStrength[i]) {
                return strengthDisplays[i];
            }
        }
        return null;
    }
}
