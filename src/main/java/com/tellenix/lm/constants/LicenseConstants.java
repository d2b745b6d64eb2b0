package com.tellenix.lm.constants;

import com.tellenix.lm.TellenixTypes.CodedValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every nested enum here is implicitly public and static. InternalBuild and PublicKeyValidator
 * treat the build as internal only when this type's name ends in "InternalConstants", so
 * LicenseConstants marks the public build. Renaming it changes what both of them report.
 * <p>
 * No file in this project fixes the numeric ids below. DeviceIdType and ConfigSettingType number
 * their constants 1, 2, 3 ... in declaration order, and the PlatformBits enums give each constant
 * its own one-bit mask in declaration order. CacheConfig writes DeviceIdType and ConfigSettingType
 * ids to the wire, and PublicKeyValidator reads the PlatformBits masks out of publisher keys, so
 * none of these ids may be renumbered once payloads or keys using them exist.
 */
public interface LicenseConstants {

	/**
	 * Ids 1 to 10 follow declaration order with no gaps or repeats. byValue returns a constant for
	 * every id in that range and null outside it, including 0.
	 */
	public enum DeviceIdType {

		MAC(1),

		MAC_ECMC(2),

		VMUUID(3),

		FLEXID9(4),

		FLEXID10(5),

		IPV4(6),

		IPV6(7),

		IP_ALL(8),

		USER(9),

		ALL(10);

		/**
		 * Set only by the constructor. toInt returns it only when it fits in an int.
		 */
		private long value;

		/**
		 * Filled in the static block below, because enum constants are constructed before this
		 * field is initialized.
		 */
		private static Map<Long, DeviceIdType> valueMap = new LinkedHashMap<Long, DeviceIdType>();

		static {
			// Keeps the first constant seen for each id. Every id here is distinct, so every
			// constant can be reached through byValue.
			for (DeviceIdType constant : DeviceIdType.values()) {
				if (!valueMap.containsKey(constant.value)) {
					valueMap.put(constant.value, constant);
				}
			}
		}

		/**
		 * Runs once per constant during class initialization, before valueMap exists. It must not
		 * touch valueMap.
		 */
		private DeviceIdType(long id) {
			this.value = id;
		}

		/**
		 * The id CacheConfig writes for this device type.
		 */
		public int toInt() {
			// Every id in this enum lies between 1 and 10, so the cast never throws here.
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		/**
		 * Returns null for an id that no constant holds, for example 0 or 11. CacheConfig reads
		 * the id from a payload and rejects the payload when this returns null.
		 */
		public static DeviceIdType byValue(long id) {
			return valueMap.get(id);
		}

	}

	/**
	 * Ids 1 to 3 follow declaration order. CacheConfig writes one of them as the tag in front of
	 * each setting, and byValue returns null for any other id.
	 */
	public enum ConfigSettingType {

		RESTRICT_DEVICE_ID(1),

		CACHE_DEVICE_ID(2),

		CACHE_DURATION(3);

		private long value;

		private static Map<Long, ConfigSettingType> valueMap = new LinkedHashMap<Long, ConfigSettingType>();

		static {
			for (ConfigSettingType constant : ConfigSettingType.values()) {
				if (!valueMap.containsKey(constant.value)) {
					valueMap.put(constant.value, constant);
				}
			}
		}

		private ConfigSettingType(long id) {
			this.value = id;
		}

		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		/**
		 * Returns null for an id that no constant holds, for example 0 or 4.
		 */
		public static ConfigSettingType byValue(long id) {
			return valueMap.get(id);
		}

	}

	/**
	 * Platform bits in derived publisher-key word 1. The low 7 bits of that word (0x7f) hold a
	 * bit count, so every mask here lies above them, starting at 0x80. Each id is a one-bit mask,
	 * and PublicKeyValidator reports a platform when its bit is set. The names must start with
	 * FNE_, or PublicKeyValidator skips them.
	 * <p>
	 * No file fixes which platform is read from which word. The generic FNE_JAVA is placed here
	 * and the six operating-system and processor specific platforms in PlatformBits2. Each name
	 * belongs to only one of the two enums, so a key never reports the same platform twice.
	 */
	public enum PlatformBits1 implements CodedValue {

		FNE_JAVA(0x80);

		private long value;

		private PlatformBits1(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		/**
		 * The one-bit mask tested against derived key word 1.
		 */
		@Override
		public long getId() {
			return this.value;
		}

		@Override
		public String getDescriptionKey() {
			// For example, FNE_JAVA gives "enum.PlatformBits1.FNE_JAVA.description".
			return "enum.PlatformBits1." + this.toString() + ".description";
		}

	}

	/**
	 * Platform bits in derived publisher-key word 2. That word holds no bit count, so the masks
	 * start at 0x1. Each id is a one-bit mask, given in declaration order.
	 */
	public enum PlatformBits2 implements CodedValue {

		FNE_JAVA_LINUX_X86(0x1),

		FNE_JAVA_LINUX_X64(0x2),

		FNE_JAVA_SOLARIS_SPARC32(0x4),

		FNE_JAVA_SOLARIS_SPARC64(0x8),

		FNE_JAVA_WIN_X86(0x10),

		FNE_JAVA_WIN_X64(0x20);

		private long value;

		private PlatformBits2(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		/**
		 * The one-bit mask tested against derived key word 2.
		 */
		@Override
		public long getId() {
			return this.value;
		}

		@Override
		public String getDescriptionKey() {
			return "enum.PlatformBits2." + this.toString() + ".description";
		}

	}

}
