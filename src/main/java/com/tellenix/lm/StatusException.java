package com.tellenix.lm;

import com.tellenix.lm.license.StatusList;

/**
 * Throwable wrapper around a {@link StatusList} status set.
 */
public class StatusException
    extends Exception
{

    // Construction

    public StatusException(StatusList status) {
        // Nothing is passed to Exception, so getMessage returns null; all details live in the
        // StatusList.
        this.status = status;
    }

    // Query

    /**
     * Returns the {@link StatusList} carried by this exception.
     *
     * @return
     */
    public StatusList getStatus() {
        return status;
    }

    // Internal

    private StatusList status;
}
