package com.tellenix.lm;

import com.tellenix.lm.constants.LicenseConstants;

/**
 * Misc global data.
 * <p>
 * Tells whether this is an internal build by checking to see what sort of {@link LicenseConstants} class is in use.
 */
public class InternalBuild
{

    // Query

    public static boolean isInternal() {
        // Fixed once at class load from the suffix of the LicenseConstants class name, and never
        // re-evaluated.
        return internal;
    }

    // Internal

    private static boolean internal = LicenseConstants.class.getName().endsWith("InternalConstants");

}
