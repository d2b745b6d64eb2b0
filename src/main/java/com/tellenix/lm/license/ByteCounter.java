/*
 * Accepts bytes one at a time through update and reports an int count through getCount.
 */
package com.tellenix.lm.license;

public interface ByteCounter 
{
    public int getCount();
    public void update(int b);
}
