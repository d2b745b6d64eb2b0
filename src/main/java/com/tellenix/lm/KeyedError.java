package com.tellenix.lm;

/**
 * Common interface for reporting something that can return a message key and eventually a message.
 *
 */
public interface KeyedError
{
    /**
     * Both exception classes build this from the formatted text plus a "key=" line.
     */
    public String getFullMessage();
    public String getKey();
    public Object [] getArgs();
}
