package com.tellenix.lm.license;

import com.tellenix.lm.LicenseException;
import com.tellenix.lm.TellenixTypes.PropMessageType;
import com.tellenix.lm.TellenixTypes.PropName;
import com.tellenix.lm.TellenixTypes.PropSigSource;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;

import java.util.LinkedList;
import java.util.List;

/**
 * A collection of license objects.
 */
public class LicenseCollection extends HostIdentity {

	/**
	 * When true, licenses are signed before writing; otherwise their signatures are removed.
	 */
	private boolean signingEnabled = true;

	/**
	 * Setting this to true causes the license signatures to <b>always be skipped</b> and the license
	 * signature will not be modified.
	 */
	private boolean skipSigning = false;

	/**
	 * When true, metered licenses can be added to this collection.
	 */
	private boolean allowMetered = false;

	/**
	 * Server-bound state of this collection.
	 */
	private boolean serverBound = false;

	/**
	 * The host ID to use for signing.
	 */
	protected Signer hostId;

	/**
	 * The host context of licenses to use for signing.
	 */
	protected PropSigSource hostContext;
	
	protected LicenseCollection(Signer hostId, PropMessageType defaultMessageType) {
		super(hostId, defaultMessageType);
	}

	/**
	 * Create a copy of the given PropertyMap containing HostIdentity data.
	 *
	 * @param map
	 *            A PropertyMap to use for initializing fields.
	 */
	protected LicenseCollection(LicenseMessage.PropertyMap map) {
		super(map);
	}

	/**
	 * @return True if license signing is skipped entirely before writing.
	 */
	public boolean isSkipSigning() {
		return skipSigning;
	}

	/**
	 * @param skipSigning
	 *            Disable or enable the entire signing pass.
	 */
	public void setSkipSigning(boolean skipSigning) {
		this.skipSigning = skipSigning;
	}

	/**
	 * Returns the state of the {@link #signingEnabled} flag.
	 */
	public boolean isSigningEnabled() {
		return signingEnabled;
	}

	/**
	 * Sets the signature generation state. Setting signing state to false will result in licenses with no signatures.
	 * @param signingEnabled
	 */
	public void setSigningEnabled(boolean signingEnabled) {
		this.signingEnabled = signingEnabled;
	}

	/**
	 * Returns the state of the {@link #allowMetered} flag.
	 */
	public boolean isAllowMetered() {
		return allowMetered;
	}

	/**
	 * Sets the state of the {@link #allowMetered} flag.
	 */
	public void setAllowMetered(boolean allowMetered) {
		this.allowMetered = allowMetered;
	}

	/**
	 * Gets the state of the {@link #serverBound} flag.
	 */
	public boolean isServerBound() {
		return serverBound;
	}

	/**
	 * Sets the state of the {@link #serverBound} flag.
	 *
	 * @param serverBound
	 */
	public void setServerBound(boolean serverBound) {
		this.serverBound = serverBound;
	}

	/**
	 * Set the host ID and context to use for signing and validation.
	 *
	 * @param hostId
	 * @param hostContext
	 */
	public void setHostContext(Signer hostId, PropSigSource hostContext) {
		this.hostId = hostId;
		this.hostContext = hostContext;
	}

	/**
	 * Add all feature licenses from the specified feature license collection to our own list of feature
	 * licenses.
	 *
	 * @param other
	 *            The collection of licenses to transfer.
	 */
	public void addLicensesFrom(LicenseCollection other) {
		FeatureLicense[] otherLicenses = other.getLicenses();
		if (otherLicenses == null) {
			return;
		}
		for (FeatureLicense license : otherLicenses) {
			addLicense(license);
		}
	}

	/**
	 * Add the given FeatureLicense to our own list of feature licenses.
	 *
	 * @param license
	 *            The license to add to the list of licenses in this collection.
	 */
	public void addLicense(FeatureLicense license) {
		// Metered licenses are dropped without any exception or return value. Callers, including
		// addLicensesFrom, must call setAllowMetered(true) beforehand or the license is silently
		// lost.
		if (license.isMetered() && !allowMetered) {
			// metered licenses are only added when allowed
			return;
		}
		message.addStruct(license instanceof ServedLicense ? PropName.SERVED_LICENSE : PropName.LICENSE, license);
	}

	/**
	 * @return The list of all licenses stored in this collection, served licenses first.
	 */
	public FeatureLicense[] getLicenses() {
		List<FeatureLicense> licenses = new LinkedList<FeatureLicense>();

		// Served licenses are listed first and wrapped as ServedLicense. Plain LICENSE structs
		// follow as FeatureLicense.
		LicenseMessage.PropertyMap[] servedLicenseMaps = message.getStructs(PropName.SERVED_LICENSE);
		if (servedLicenseMaps != null) {
			for (int i = 0; i < servedLicenseMaps.length; ++i) {
				licenses.add(new ServedLicense(servedLicenseMaps[i]));
			}
		}
		LicenseMessage.PropertyMap[] licenseMaps = message.getStructs(PropName.LICENSE);
		if (licenseMaps != null) {
			for (int i = 0; i < licenseMaps.length; ++i) {
				licenses.add(new FeatureLicense(licenseMaps[i]));
			}
		}

		return licenses.toArray(new FeatureLicense[licenses.size()]);
	}

	/**
	 * Check whether the given license is valid by verifying the signature of the license object for the host ID
	 * and host context of this collection.
	 *
	 * @param license
	 *            The FeatureLicense object to validate.
	 * @return True if the signature is valid.
	 * @throws LicenseException
	 */
	public boolean checkLicense(FeatureLicense license) throws LicenseException {
		// Check the signature on the nested license structure, if present, else on the license itself.
		LicenseMessage.PropertyMap info = license.getStruct(PropName.LICENSE);
		// A license that wraps a nested LICENSE struct is verified on that nested struct, not on
		// the outer map.
		if (info == null) {
			info = license;
		}
		return info.verifyOwnSignature(hostId, hostContext);
	}

	/**
	 * Verifies the signatures of the feature licenses in the License Collection for the host ID and host context.
	 *
	 * @return True if the feature licenses are correctly signed.
	 * @throws LicenseException
	 */
	public boolean validate() throws LicenseException {
		return verifyRecordsFor(hostId, hostContext, PropName.LICENSE);
	}

	/**
	 * Checks the host binding by calling {@link #matchesTarget()}, then validates the license signatures.
	 *
	 * @return True if this LicenseCollection host binding is correct and all feature licenses are correctly signed.
	 * @throws LicenseException
	 *             Thrown from {@link #validate()}.
	 */
	public boolean isValid() throws LicenseException {
		// Host binding is checked first, so signatures are verified only when the binding matches.
		if (!matchesTarget()) {
			return false;
		}
		return validate();
	}

	@Override
	protected void beforeWrite() throws SignerException {
		// The whole pass, including filling in feature IDs, runs only when some host ID is
		// available. A default copied into hostId here stays there and is used by later validate
		// and checkLicense calls.
		if (target != null || hostId != null) {
			// If the client-side host ID hasn't been explicitly set, use the default host ID & context.
			if (hostId == null) {
				hostId = target;
				hostContext = role;
			}

			// Sign each license, preferring served licenses over non-served ones.
			boolean wrapLicenses = false;
			// When any SERVED_LICENSE struct exists, only served licenses are processed. Plain
			// LICENSE structs then get neither feature IDs nor signatures in this pass.
			LicenseMessage.PropertyMap[] maps = message.getStructs(PropName.SERVED_LICENSE);
			if (maps != null) {
				wrapLicenses = true;
			}
			else {
				maps = message.getStructs(PropName.LICENSE);
			}
			if (maps != null) {
				for (LicenseMessage.PropertyMap map : maps) {
					FeatureLicense license = wrapLicenses ? new ServedLicense(map) : new FeatureLicense(map);
					// The feature ID is filled in before signing so the signature is computed with
					// the ID in place. Only an empty ID is replaced, never an existing one.
					if (license.getFeatureId().length() == 0) {
						license.setFeatureId(keyFor(license));
					}
					// skipSigning overrides signingEnabled: when it is set, existing signatures
					// are left untouched. Otherwise, with signing disabled, any SIGNATURE is
					// stripped.
					if (!skipSigning) {
						if (signingEnabled) {
							license.forceSign(hostId, hostContext);
						}
						else {
							license.removeProperty(PropName.SIGNATURE);
						}
					}
				}
			}
		}
		// The superclass step runs in every case, after the licenses have been prepared.
		super.beforeWrite();
	}

	/**
	 * Remove all feature licenses and served licenses from this container.
	 */
	protected void clearLicenses() {
		// Both struct kinds are removed because getLicenses reads both of them.
		message.removeProperty(PropName.LICENSE);
		message.removeProperty(PropName.SERVED_LICENSE);
	}

	/**
	 * Describes how to determine the feature ID for a given license.
	 */
	protected String keyFor(FeatureLicense license) {
		// Subclasses can override this to choose feature IDs. The default is the MD5-based key
		// from toKey.
		return license.toKey();
	}
}
