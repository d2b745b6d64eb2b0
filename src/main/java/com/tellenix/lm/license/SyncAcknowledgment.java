/*
 * Builds a SYNC_ACKNOWLEDGMENT carrying a request time: newly created ones take the BACK_OFFICE
 * role, and ones read from a property map take the SERVER role.
 */
package com.tellenix.lm.license;

import com.tellenix.lm.TellenixTypes.PropMessageType;
import com.tellenix.lm.TellenixTypes.PropSigSource;
import com.tellenix.lm.signer.Signer;

/**
 * A SYNC_ACKNOWLEDGMENT message carrying a request time.
 */
public class SyncAcknowledgment extends SyncTimedRequest
{
	public SyncAcknowledgment(Timestamp requestTime)
	{
		// With a null target, writing leaves the message unsigned unless setTarget is called
		// first.
		this(null, requestTime);
	}
	
	public SyncAcknowledgment(Signer target, Timestamp requestTime)
	{
		super(target, PropMessageType.SYNC_ACKNOWLEDGMENT, null, requestTime);
		setRole(PropSigSource.BACK_OFFICE);
		setDefaults();
	}

	public SyncAcknowledgment(PropertyMap propertyMap) {
		super(propertyMap);
		setRole(PropSigSource.SERVER);
	}	
}
