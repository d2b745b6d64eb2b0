package com.tellenix.lm.license;

/**
 * A combination of feature name, version, and count used in reserving licenses.
 */
public class FeatureUsage {

	/** The name of this feature. */
	private String name;

	/** The version of this feature. */
	private String version;

	/** The number of instances of this feature to be reserved. */
	private long count;

	/** Enable/disable state for this feature. */
	private boolean enabled;

	/**
	 * Create a usage request.
	 *
	 * @param name
	 *            The name of the feature being reserved.
	 * @param version
	 *            The version of this feature required for reservation.
	 * @param count
	 *            The number of instances of this feature being reserved.
	 */
	public FeatureUsage(String name, String version, long count) {
		this.name = name;
		this.version = version;
		this.count = count;
		// New usages start disabled, and a caller must call setEnabled(true) explicitly.
		this.enabled = false;
	}

	public FeatureUsage(String name, String version, int count) {
		// The int count is widened to long so that both constructors store the count the same way.
		this(name, version, (long) count);
	}

	/**
	 * Return the int representation of the feature count.
	 *
	 * @return The number of instances of this feature being reserved.
	 * @deprecated
	 */
	@Deprecated
	public int getCountInt() {
		// The check runs before narrowing because a count of 2147483648 would otherwise cast to
		// -2147483648.
		if ((count < Integer.MIN_VALUE) || (count > Integer.MAX_VALUE)) {
			throw new IllegalArgumentException("Feature count to large for 32-bit value: " + count);
		}
		return (int) count;
	}

	/**
	 * @return The number of instances of this feature being reserved.
	 */
	public long getCount() {
		return count;
	}

	/**
	 * @param count
	 *            The number of instances of this feature being reserved.
	 */
	public void setCount(long count) {
		// No validation is done here: zero, negative and very large counts are stored exactly as
		// given.
		this.count = count;
	}

	/**
	 * Set the feature count from an int value.
	 */
	public void setCountInt(int count) {
		setCount(count);
	}

	/**
	 * @return The feature name requested for reservation.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            The feature name requested for reservation.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return The feature version requested for reservation.
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            The feature version requested for reservation.
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @return True, if this feature was enabled for reservation.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled
	 *            The enable/disable reservation state for this feature.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
