package com.tellenix.lm.license;

import com.tellenix.lm.TellenixTypes.PropMessageType;
import com.tellenix.lm.TellenixTypes.PropSigSource;
import com.tellenix.lm.LicenseInfo;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;
import com.tellenix.lm.signer.SignerFactory;
import com.tellenix.lm.signer.SignerFactory.SignerMode;

/**
 * A license message holding a single property map, which is signed
 * by the signer target in the given role (CLIENT, SERVER or BACK_OFFICE).
 */
public class ServerMessage extends LicenseMessage
{
	/** Create a new message of the given type, signed by the given target. */
	protected ServerMessage(Signer target, PropMessageType messageType)
	{
		this.target = target;
		// The map is registered as this message's record before the version defaults are applied.
		this.message = addMessage(messageType);
		message.setDefaultFneVersion();
		message.setDefaultProtocolVersion();
	}
	
	protected ServerMessage(PropertyMap map)
	{
		this.message = map;
		// The role is taken from the signatures present. SERVER, or failing that SERVER_SPECIFIC,
		// takes precedence over CLIENT. With no signature, the role stays BACK_OFFICE.
		insertRecord(map);
		if (map.hasSignatureFrom(PropSigSource.CLIENT))
			setRole(PropSigSource.CLIENT);
		if (map.hasSignatureFrom(PropSigSource.SERVER))
			setRole(PropSigSource.SERVER);
		else if (map.hasSignatureFrom(PropSigSource.SERVER_SPECIFIC))
			setRole(PropSigSource.SERVER_SPECIFIC);
	}
	
	/** Resolve signature target, which may be null. */
	public Signer resolveTarget(LicenseInfo hostLicense) throws SignerException
	{
		SignerMode mode = null;
		// Only CLIENT, SERVER and BACK_OFFICE map to a signer mode. Any other role, such as
		// SERVER_SPECIFIC, yields a null target.
		switch (role)
		{
		case CLIENT:
			mode = SignerMode.CLIENT;
			break;
		case SERVER:
			mode = SignerMode.CLIENT_SERVER;
			break;
		case BACK_OFFICE:
			mode = SignerMode.BACK_OFFICE;
			break;
		default:
			return null;
		}
		return SignerFactory.createSignerFromLicense(hostLicense, mode);
	}
	
	/** Set signer target used when writing. */
	public void setTarget(Signer target) {
		this.target = target;
	}
	
	public PropSigSource getRole() {
		return role;
	}
	
	public PropertyMap getMessage()
	{
		return message;
	}

	/** Set signature source, which is the role to use when signing. */
	public void setRole(PropSigSource role) {
		this.role = role;
	}
	
	/** Verify the records against the target resolved from the given license. */
	public boolean matchesHost(LicenseInfo hostLicense) throws SignerException {
		Signer target = resolveTarget(hostLicense);
		// This verifies every record deeply, whereas matchesHostHandle checks only this message's
		// own signature.
		return verifyRecordsDeep(target, role);
	}

	/** Verify the message signature against the target resolved from the given license. */
	public boolean matchesHostHandle(LicenseInfo hostLicense) throws SignerException
	{
		Signer target = resolveTarget(hostLicense);
		return message.verifyOwnSignature(target, role);
	}

	/** Verify the message signature against the set target. */
	public boolean matchesTarget() throws SignerException {
		return message.verifyOwnSignature(target, role);
	}
	
	/** Get FNE version of the message. */
	public FneVersion getFneVersion() {
		return message.getFneVersion();
	}

	@Override
	protected void beforeWrite() throws SignerException
	{
		// Without a target, no signature is added before writing.
		if (target != null)
			message.sign(target, role);
	}

	/** Re-read message map. */
	@Override
	protected void onMessageRead(PropertyMap message) {
		// The field is repointed at the map actually read, so later accessors see its contents.
		this.message = message;
	}

	protected Signer target;
	protected PropSigSource role = PropSigSource.BACK_OFFICE;
	protected PropertyMap message;
}
