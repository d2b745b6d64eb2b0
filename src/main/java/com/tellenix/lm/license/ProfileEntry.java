package com.tellenix.lm.license;

/**
 * A rights entry of a capability request: an activation id (name) with a count of copies.
 */
public class ProfileEntry {

    public ProfileEntry (String name, int count) {
        this.name = name;
        this.count = count;
    }

    public String getName () {
        return name;
    }

    public int getCount () {
        return count;
    }

    /** Whether a partial fulfillment is allowed; false unless set. */
    public boolean isEnabled () {
        return enabled;
    }

    public void setEnabled (boolean enabled) {
        this.enabled = enabled;
    }

    private final String name;
    private final int count;
    private boolean enabled;
}
