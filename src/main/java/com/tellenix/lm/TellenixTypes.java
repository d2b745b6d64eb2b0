/*
 * Declares shared string constants and a family of enums that give each protocol, error, status
 * and property code both a Java name and a numeric id. Every enum implements CodedValue and
 * repeats one pattern: constants hold a long id, a static block copies them in declaration order
 * into a LinkedHashMap keyed by id, fromId reads that map, fromName and nameOf convert by constant
 * name, and getDescriptionKey builds a lookup key from the name. Where two constants share an id,
 * the map keeps the one declared first, so fromId returns that one and the later alias is
 * reachable only by name.
 */
package com.tellenix.lm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fields declared in an interface are implicitly public, static and final, and the nested enums
 * and interface are implicitly public and static, so every member is reached as TellenixTypes.X
 * without an instance and the modifiers written below add nothing.
 */
public interface TellenixTypes {

	/**
	 * VERSION is a literal made of the year, month and patch fields and BUILD_NUMBER joined by
	 * dots; it is not built from those fields, so changing one of them leaves VERSION as it is
	 * unless it is edited too. VERSION_FIX is not part of the string.
	 */
	public static final String VERSION = "2017.11.0.218710";
	public static final int VERSION_YEAR = 2017;
	public static final int VERSION_MONTH = 11;
	public static final int VERSION_PATCH = 0;
	/**
	 * BUILD_NUMBER is kept as a String while the year, month, patch and fix parts are ints, so a
	 * numeric comparison of builds needs a parse first.
	 */
	public static final String BUILD_NUMBER = "218710";
	public static final int VERSION_FIX = 6;

	public static final String VIRTUAL_MACHINE_NAME = "VirtualMachineName";

	/**
	 * The vendor labels below are plain distinct strings with no enum behind them, so code that
	 * matches a detected vendor must compare against these exact spellings, spaces and capitals
	 * included.
	 */
	public static final String VMWARE_VENDOR = "VMware";

	public static final String HYPER_V_VENDOR = "Microsoft Hyper-V";

	public static final String VIRTUAL_PC_VENDOR = "Microsoft Virtual PC";

	public static final String XEN_VENDOR = "Xen";

	public static final String KVM_VENDOR = "KVM";

	public static final String UNKNOWN_VENDOR = "Unknown";

	public static final String AMAZON_EC2_VENDOR = "Amazon EC2";

	public static final String VIRTUALBOX_VENDOR = "Virtual Box";

	public static final String QEMU_VENDOR = "Qemu";

	public static final String PARALLELS_VENDOR = "Parallels";

	public static final String GOOGLE_COMPUTE_VENDOR = "Google Compute";

	public static final String AZURE_VENDOR = "Azure";

	/**
	 * The header names are all lower case and begin with "x-"; a lookup in an ordinary Java map
	 * keyed by these strings matches only this exact case.
	 */
	public static final String HEADER_ENTERPRISE_ID = "x-enterpriseid";

	public static final String HEADER_SITE_NAME = "x-sitename";

	public static final String HEADER_INSTANCE_ID = "x-instanceid";

	public static final String HEADER_PUBLISHER_ID = "x-publisherid";

	public static final String HEADER_SERVER_UUID = "x-server-uuid";

	public static final String HEADER_LOCAL_INSTANCE = "x-local-instance";

	/**
	 * Ids 0 to 5 name the built-in kinds and CUSTOM_1 to CUSTOM_9 sit in a separate run from 4096
	 * to 4104, so fromId(6) through fromId(4095) return null.
	 */
	public enum CryptoType implements CodedValue {

		UNKNOWN(0),

		CUSTOM(1),

		LICENSE_KEY(2),

		RSA(3),

		EC_DSA(4),

		HMAC(5),

		/**
		 * CUSTOM_n has id 4095 + n, so CUSTOM_1 is 4096 and CUSTOM_9 is 4104.
		 */
		CUSTOM_1(4096),

		CUSTOM_2(4097),

		CUSTOM_3(4098),

		CUSTOM_4(4099),

		CUSTOM_5(4100),

		CUSTOM_6(4101),

		CUSTOM_7(4102),

		CUSTOM_8(4103),

		CUSTOM_9(4104);

		/**
		 * Set once by the constructor and read by getId and toInt; it is a long, so an id can
		 * exceed the int range, which is why toInt checks before narrowing.
		 */
		private long value;

		/**
		 * Keyed by the boxed Long id. Java initializes this field only after every constant above
		 * has been constructed, so the map is still null while the constructor runs and constants
		 * cannot register themselves from there; the static block below fills it instead.
		 */
		private static Map<Long, CryptoType> valueMap = new LinkedHashMap<Long, CryptoType>();

		static {
			// values() returns the constants in declaration order and LinkedHashMap keeps
			// insertion order, so iterating the map visits ids in the order the constants are
			// declared.
			for (CryptoType constant : CryptoType.values()) {
				// The containsKey guard makes the first constant declared for an id win; with a
				// bare put, a later alias would overwrite it. CryptoType repeats no id, so here
				// every constant is stored.
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private CryptoType(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			// Both bounds are inclusive: an id of 2147483647 would narrow unchanged, while
			// 2147483648 would throw. Every id declared in this file lies inside that range, the
			// largest being 1929380039 in CalloutErrorCode, so the cast is exact for each
			// constant.
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			// The exception is unchecked, so callers of toInt are not forced to catch it.
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		/**
		 * Because the parameter is long, an int argument widens before boxing and so matches the
		 * Long keys; an id with no constant, such as 6 here, yields null rather than an exception,
		 * so callers must check the result.
		 */
		public static CryptoType fromId(long id) {
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			// Builds the key from toString, which for these enums is the constant name, so RSA
			// gives "enum.CryptoType.RSA.description"; renaming a constant changes its key, and
			// any table keyed by these strings must change with it.
			return "enum.CryptoType." + this.toString() + ".description";
		}

		/**
		 * Delegates to Enum.valueOf, which matches the exact, case-sensitive constant name: "RSA"
		 * returns RSA, "rsa" throws IllegalArgumentException and a null name throws
		 * NullPointerException, so unlike fromId it never returns null.
		 */
		public static CryptoType fromName(String name) {
			return valueOf(CryptoType.class, name);
		}

		/**
		 * Static form of toString; a null argument throws NullPointerException. The result is the
		 * name fromName accepts, so nameOf and fromName round-trip for every constant, aliases
		 * included.
		 */
		public static String nameOf(CryptoType constant) {
			return constant.toString();
		}

	}

	/**
	 * Ids group by digest: 0 to 4 for SHA1, 16 to 20 for SHA2_256 and 32 to 35 for SHA2_512, each
	 * run ordered by key size, with the SHA2_512 run starting at 1024 bits; LOW, MEDIUM and HIGH
	 * then reuse 0, 1 and 2.
	 */
	public enum CryptoStrengthRsa implements CodedValue {

		RSA_512_SHA1(0),

		RSA_1024_SHA1(1),

		RSA_2048_SHA1(2),

		RSA_3072_SHA1(3),

		RSA_4096_SHA1(4),

		RSA_512_SHA2_256(16),

		RSA_1024_SHA2_256(17),

		RSA_2048_SHA2_256(18),

		RSA_3072_SHA2_256(19),

		RSA_4096_SHA2_256(20),

		RSA_1024_SHA2_512(32),

		RSA_2048_SHA2_512(33),

		RSA_3072_SHA2_512(34),

		RSA_4096_SHA2_512(35),

		/**
		 * LOW, MEDIUM and HIGH come after the SHA1 constants with the same ids, so fromId(0),
		 * fromId(1) and fromId(2) return RSA_512_SHA1, RSA_1024_SHA1 and RSA_2048_SHA1; these
		 * three are reachable only by name or direct reference.
		 */
		LOW(0),

		MEDIUM(1),

		HIGH(2);

		private long value;

		private static Map<Long, CryptoStrengthRsa> valueMap = new LinkedHashMap<Long, CryptoStrengthRsa>();

		static {
			for (CryptoStrengthRsa constant : CryptoStrengthRsa.values()) {
				// Here the guard matters: when LOW with id 0 is reached, key 0 already maps to
				// RSA_512_SHA1, so LOW is skipped, and the map ends with 14 entries for 17
				// constants.
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private CryptoStrengthRsa(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			// LOW.toInt() and RSA_512_SHA1.toInt() both return 0, so the int form cannot tell an
			// alias from the constant whose id it shares.
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		/**
		 * A round trip through the id is not the identity for aliases: fromId(HIGH.getId())
		 * returns RSA_2048_SHA1, not HIGH.
		 */
		public static CryptoStrengthRsa fromId(long id) {
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			// Keys stay distinct per constant even when ids collide: LOW gives
			// "enum.CryptoStrengthRsa.LOW.description", while RSA_512_SHA1 gives its own key.
			return "enum.CryptoStrengthRsa." + this.toString() + ".description";
		}

		/**
		 * Name lookup is the only way to resolve an alias from outside data: "MEDIUM" returns
		 * MEDIUM, whereas the id 1 resolves to RSA_1024_SHA1.
		 */
		public static CryptoStrengthRsa fromName(String name) {
			return valueOf(CryptoStrengthRsa.class, name);
		}

		public static String nameOf(CryptoStrengthRsa constant) {
			return constant.toString();
		}

	}

	/**
	 * Has a single constant, so fromId returns STANDARD for 0 and null for every other id.
	 */
	public enum CryptoStrengthLk implements CodedValue {

		STANDARD(0);

		private long value;

		private static Map<Long, CryptoStrengthLk> valueMap = new LinkedHashMap<Long, CryptoStrengthLk>();

		static {
			for (CryptoStrengthLk constant : CryptoStrengthLk.values()) {
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private CryptoStrengthLk(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static CryptoStrengthLk fromId(long id) {
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			// STANDARD yields "enum.CryptoStrengthLk.STANDARD.description".
			return "enum.CryptoStrengthLk." + this.toString() + ".description";
		}

		public static CryptoStrengthLk fromName(String name) {
			return valueOf(CryptoStrengthLk.class, name);
		}

		public static String nameOf(CryptoStrengthLk constant) {
			return constant.toString();
		}

	}

	/**
	 * Uses the same names and ids as the LOW, MEDIUM and HIGH aliases in CryptoStrengthRsa, but
	 * here they are the only constants, so fromId(1) returns MEDIUM rather than a key-size
	 * constant.
	 */
	public enum CryptoStrengthEcDsa implements CodedValue {

		LOW(0),

		MEDIUM(1),

		HIGH(2);

		private long value;

		private static Map<Long, CryptoStrengthEcDsa> valueMap = new LinkedHashMap<Long, CryptoStrengthEcDsa>();

		static {
			for (CryptoStrengthEcDsa constant : CryptoStrengthEcDsa.values()) {
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private CryptoStrengthEcDsa(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static CryptoStrengthEcDsa fromId(long id) {
			// Ids above 2 or below 0 return null.
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			return "enum.CryptoStrengthEcDsa." + this.toString() + ".description";
		}

		public static CryptoStrengthEcDsa fromName(String name) {
			// fromName("LOW") returns this enum's LOW, a different object from
			// CryptoStrengthRsa.LOW, so equals between the two enums' constants is false.
			return valueOf(CryptoStrengthEcDsa.class, name);
		}

		public static String nameOf(CryptoStrengthEcDsa constant) {
			return constant.toString();
		}

	}

	/**
	 * Ids follow declaration order: SHA1 is 0, SHA256 is 1 and MD5 is 2, so ordering by id gives
	 * only that declaration order.
	 */
	public enum CryptoStrengthHmac implements CodedValue {

		SHA1(0),

		SHA256(1),

		MD5(2);

		private long value;

		private static Map<Long, CryptoStrengthHmac> valueMap = new LinkedHashMap<Long, CryptoStrengthHmac>();

		static {
			for (CryptoStrengthHmac constant : CryptoStrengthHmac.values()) {
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private CryptoStrengthHmac(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static CryptoStrengthHmac fromId(long id) {
			// fromId(2) returns MD5; no constant has id 3, so fromId(3) returns null.
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			return "enum.CryptoStrengthHmac." + this.toString() + ".description";
		}

		public static CryptoStrengthHmac fromName(String name) {
			// Lookup is by Java constant name, so "SHA256" works but a hyphenated spelling such as
			// "SHA-256" throws IllegalArgumentException.
			return valueOf(CryptoStrengthHmac.class, name);
		}

		public static String nameOf(CryptoStrengthHmac constant) {
			return constant.toString();
		}

	}

	/**
	 * Ids run without gaps from 0 for UNKNOWN to 26 for PUBLISHER_DEFINED, so every id in that
	 * range resolves and any other returns null; appending the next constant as 27 keeps the run
	 * contiguous.
	 */
	public enum HostIdType implements CodedValue {

		UNKNOWN(0),

		UNSUPPORTED(1),

		LONGHOSTID(2),

		ETHERNET(3),

		ANY(4),

		USER(5),

		DISPLAY(6),

		HOSTNAME(7),

		STRING(8),

		/**
		 * The numbered FLEXID constants are not in id order: FLEXID7 is 9, FLEXID8 13, FLEXID9 14,
		 * FLEXID6 16 and FLEXID10 19, so the digit in a name does not predict its id.
		 */
		FLEXID7(9),

		VSN(10),

		INTERNET(11),

		INTERNET6(12),

		FLEXID8(13),

		FLEXID9(14),

		HOSTDOMAIN(15),

		FLEXID6(16),

		COMPOSITE(17),

		VENDOR(18),

		FLEXID10(19),

		VM_UUID(20),

		AMAZON_EIP(21),

		AMAZON_AMI(22),

		TOLERANT(23),

		AMAZON_IID(24),

		EXTENDED(25),

		PUBLISHER_DEFINED(26);

		private long value;

		private static Map<Long, HostIdType> valueMap = new LinkedHashMap<Long, HostIdType>();

		static {
			for (HostIdType constant : HostIdType.values()) {
				// No id repeats in this enum, so all 27 constants are stored and fromId exactly
				// reverses getId.
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private HostIdType(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static HostIdType fromId(long id) {
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			// ETHERNET yields "enum.HostIdType.ETHERNET.description".
			return "enum.HostIdType." + this.toString() + ".description";
		}

		public static HostIdType fromName(String name) {
			return valueOf(HostIdType.class, name);
		}

		public static String nameOf(HostIdType constant) {
			return constant.toString();
		}

	}

	/**
	 * The three levels NO, SOFT and HARD have ids 0, 1 and 2 in declaration order, so comparing
	 * getId values orders them the same way as ordinal().
	 */
	public enum BindingBreakType implements CodedValue {

		NO(0),

		SOFT(1),

		HARD(2);

		private long value;

		private static Map<Long, BindingBreakType> valueMap = new LinkedHashMap<Long, BindingBreakType>();

		static {
			for (BindingBreakType constant : BindingBreakType.values()) {
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private BindingBreakType(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static BindingBreakType fromId(long id) {
			// fromId(3) returns null, as there is no level beyond HARD.
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			return "enum.BindingBreakType." + this.toString() + ".description";
		}

		public static BindingBreakType fromName(String name) {
			return valueOf(BindingBreakType.class, name);
		}

		public static String nameOf(BindingBreakType constant) {
			return constant.toString();
		}

	}

	/**
	 * Ids 0 to 12 are contiguous and unique; UNKNOWN at 9 and NONE at 10 are ordinary entries in
	 * the middle of the run, not markers at 0 or -1, so a zero id means INT.
	 */
	public enum PropType implements CodedValue {

		INT(0),

		DOUBLE(1),

		STRING(2),

		MSGT(3),

		GROUP(4),

		STRUCT(5),

		DATE(6),

		SEC_STRING(7),

		HOST_ID(8),

		UNKNOWN(9),

		NONE(10),

		BINARY(11),

		TIMESTAMP(12);

		private long value;

		private static Map<Long, PropType> valueMap = new LinkedHashMap<Long, PropType>();

		static {
			for (PropType constant : PropType.values()) {
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private PropType(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static PropType fromId(long id) {
			// fromId(0) returns INT, fromId(12) returns TIMESTAMP and fromId(13) returns null.
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			// SEC_STRING yields "enum.PropType.SEC_STRING.description".
			return "enum.PropType." + this.toString() + ".description";
		}

		public static PropType fromName(String name) {
			return valueOf(PropType.class, name);
		}

		public static String nameOf(PropType constant) {
			return constant.toString();
		}

	}

	/**
	 * Ids 0 to 23 form one run and NOTIFICATIONS_REQ onward a second run from 16384 to 16402; the
	 * paired names sit on adjacent ids with the reply one higher, e.g. CONNECT 4 and CONNECT_ACK
	 * 5, PING_REQ 16398 and PING_RSP 16399.
	 */
	public enum PropMessageType implements CodedValue {

		ERROR(0),

		LICENSE_FILE_DATA(1),

		CAPABILITY_REQUEST(2),

		CAPABILITY_RESPONSE(3),

		CONNECT(4),

		CONNECT_ACK(5),

		DISCONNECT(6),

		DISCONNECT_ACK(7),

		LIC_ACQ(8),

		LIC_ACQ_ACK(9),

		HEARTBEAT(10),

		HEARTBEAT_ACK(11),

		LIC_ACQ_ALL(12),

		LIC_ACQ_ALL_ACK(13),

		ASR(14),

		/**
		 * TRIAL repeats ASR's id 14 and is declared after it, so fromId(14) returns ASR and TRIAL
		 * is reachable only by name or direct reference; MessageType, by contrast, maps 14 to
		 * TRIAL.
		 */
		TRIAL(14),

		SERVED_CAPABILITY_RESPONSE(15),

		INFORMATION(16),

		SYNC_REQUEST(17),

		SYNC_MESSAGE(18),

		SYNC_ACKNOWLEDGMENT(19),

		LICENSE_TEMPLATE(20),

		CLIENT_PROFILE(21),

		BUFFER_CAPABILITY_RESPONSE(22),

		PUBLISHER_SETTINGS(23),

		NOTIFICATIONS_REQ(16384),

		NOTIFICATIONS_RSP(16385),

		DEMOGRAPHICS_REQ(16386),

		DEMOGRAPHICS_RSP(16387),

		INSTRUMENTATION_POST(16388),

		PROFILEDATA_POST(16389),

		FILESYNC_REQ(16390),

		FILESYNC_RSP(16391),

		GETRULES_REQ(16392),

		GETRULES_RSP(16393),

		VERSION_REQ(16394),

		VERSION_RSP(16395),

		CERTIFICATE_REQ(16396),

		CERTIFICATE_RSP(16397),

		PING_REQ(16398),

		PING_RSP(16399),

		STATUSLOG(16400),

		EVENT_REQ(16401),

		EVENT_RSP(16402);

		private long value;

		private static Map<Long, PropMessageType> valueMap = new LinkedHashMap<Long, PropMessageType>();

		static {
			for (PropMessageType constant : PropMessageType.values()) {
				// For this enum the guard drops one constant, TRIAL, so the map holds one entry
				// fewer than values() returns.
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private PropMessageType(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static PropMessageType fromId(long id) {
			// Going from TRIAL through getId back to fromId gives ASR, so a switch on a constant
			// obtained this way never reaches a TRIAL case.
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			return "enum.PropMessageType." + this.toString() + ".description";
		}

		public static PropMessageType fromName(String name) {
			// fromName("TRIAL") returns TRIAL itself, since name lookup ignores ids.
			return valueOf(PropMessageType.class, name);
		}

		public static String nameOf(PropMessageType constant) {
			return constant.toString();
		}

	}

	/**
	 * Shares names and ids with part of PropMessageType, so
	 * MessageType.fromId(PropMessageType.SYNC_REQUEST.getId()) returns SYNC_REQUEST here; id 1
	 * differs in name, BUFFER_LICENSE here against LICENSE_FILE_DATA there, and ids such as 4 for
	 * CONNECT return null here.
	 */
	public enum MessageType implements CodedValue {

		/**
		 * UNKNOWN uses -1, outside the positive ids, so fromId(-1) returns it while fromId(0)
		 * returns ERROR, not UNKNOWN.
		 */
		UNKNOWN(-1),

		ERROR(0),

		BUFFER_LICENSE(1),

		CAPABILITY_REQUEST(2),

		CAPABILITY_RESPONSE(3),

		TRIAL(14),

		SERVED_CAPABILITY_RESPONSE(15),

		INFORMATION(16),

		SYNC_REQUEST(17),

		SYNC_MESSAGE(18),

		SYNC_ACKNOWLEDGMENT(19),

		BUFFER_CAPABILITY_RESPONSE(22);

		private long value;

		private static Map<Long, MessageType> valueMap = new LinkedHashMap<Long, MessageType>();

		static {
			for (MessageType constant : MessageType.values()) {
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private MessageType(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				// UNKNOWN.toInt() returns -1; the lower bound check passes because -1 is above
				// Integer.MIN_VALUE.
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static MessageType fromId(long id) {
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			return "enum.MessageType." + this.toString() + ".description";
		}

		public static MessageType fromName(String name) {
			return valueOf(MessageType.class, name);
		}

		public static String nameOf(MessageType constant) {
			return constant.toString();
		}

	}

	/**
	 * Ids 0 to 36 form one contiguous run and NONE onward a second run from 16384 to 16398; NONE
	 * opens the second run rather than sitting at 0, so fromId(0) returns MESSAGE_CORRUPTED.
	 */
	public enum PropErrorType implements CodedValue {

		MESSAGE_CORRUPTED(0),

		MISSING_MESSAGE_TYPE(1),

		BAD_MESSAGE_TYPE(2),

		MISSING_TRANSACTION_ID(3),

		MISSING_VENDOR(4),

		CONVERTING_LICENSE(5),

		SIGNING_FAILED(6),

		SIGNATURE_INVALID(7),

		INVALID_TRANSACTION_ID(8),

		PROCESSING_FULFILLMENT(9),

		GENERATING_RESPONSE(10),

		UNKNOWN_IDENTITY(11),

		UNKNOWN_VENDOR(12),

		BACKOFFICE_LICENSE_UNAVAILABLE(13),

		UNKNOWN_HOST_TYPE(14),

		MISMATCHED_HOST_TYPE(15),

		MISMATCHED_ID_TYPE(16),

		MISMATCHED_VENDOR(17),

		DEVICE_ON_HOLD(18),

		MISMATCHED_DEVICE_TYPE(19),

		MISSING_UUID(20),

		MISMATCHED_UUID(21),

		MISMATCHED_HOSTID_FOR_UUID(22),

		BAD_REQUEST(23),

		MISMATCHED_ENTERPRISE_ID(24),

		UNSUPPORTED_ID_TYPE(25),

		MISMATCHED_RESPONSE_TYPE(26),

		NO_VIRTUAL_HOSTS(27),

		NOT_LICENSED(28),

		NOT_FUTURE_DATE(29),

		MISMATCHED_BACKUP_HOST_ID(30),

		BACKUP_HOST_ID_SAME_AS_PRIMARY(31),

		BACKUP_HOST_ID_NOT_SAME_TYPE_AS_PRIMARY(32),

		BACKUP_HOST_ID_ALREADY_IN_USE(33),

		UNSUPPORTED_HOST_TYPE(34),

		HOST_CREATE_DENIED(35),

		HOST_ACCESS_DENIED(36),

		NONE(16384),

		SERVER_EXCEPTION(16385),

		SERVER_AUTH(16386),

		PROFILE_UPDATE(16387),

		SERVER_INTERNAL(16388),

		INVALID_PRODUCT(16389),

		INVALID_VERSION(16390),

		CLIENT_INTERNAL(16391),

		CLIENT_COMM(16392),

		CLIENT_INSTALL_FAIL(16393),

		CLIENT_INSTALL_CANCEL(16394),

		CLIENT_BAD_MANIFEST(16395),

		FILE_DOWNLOAD_BAD_SIGNATURE(16396),

		INVALID_LANGUAGE(16397),

		SERVER_BUSY(16398);

		private long value;

		private static Map<Long, PropErrorType> valueMap = new LinkedHashMap<Long, PropErrorType>();

		static {
			for (PropErrorType constant : PropErrorType.values()) {
				// No id repeats, so every constant is stored and fromId reverses getId for each.
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private PropErrorType(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static PropErrorType fromId(long id) {
			// Any id between 37 and 16383 returns null.
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			return "enum.PropErrorType." + this.toString() + ".description";
		}

		public static PropErrorType fromName(String name) {
			return valueOf(PropErrorType.class, name);
		}

		public static String nameOf(PropErrorType constant) {
			return constant.toString();
		}

	}

	/**
	 * Declares the same names with the same ids as PropErrorType, so for a PropErrorType e,
	 * BackOfficeServerError.fromId(e.getId()) returns the same-named constant; the two types stay
	 * separate, equals between them is false, and the conversion stays exact only while both lists
	 * match.
	 */
	public enum BackOfficeServerError implements CodedValue {

		MESSAGE_CORRUPTED(0),

		MISSING_MESSAGE_TYPE(1),

		BAD_MESSAGE_TYPE(2),

		MISSING_TRANSACTION_ID(3),

		MISSING_VENDOR(4),

		CONVERTING_LICENSE(5),

		SIGNING_FAILED(6),

		SIGNATURE_INVALID(7),

		INVALID_TRANSACTION_ID(8),

		PROCESSING_FULFILLMENT(9),

		GENERATING_RESPONSE(10),

		UNKNOWN_IDENTITY(11),

		UNKNOWN_VENDOR(12),

		BACKOFFICE_LICENSE_UNAVAILABLE(13),

		UNKNOWN_HOST_TYPE(14),

		MISMATCHED_HOST_TYPE(15),

		MISMATCHED_ID_TYPE(16),

		MISMATCHED_VENDOR(17),

		DEVICE_ON_HOLD(18),

		MISMATCHED_DEVICE_TYPE(19),

		MISSING_UUID(20),

		MISMATCHED_UUID(21),

		MISMATCHED_HOSTID_FOR_UUID(22),

		BAD_REQUEST(23),

		MISMATCHED_ENTERPRISE_ID(24),

		UNSUPPORTED_ID_TYPE(25),

		MISMATCHED_RESPONSE_TYPE(26),

		NO_VIRTUAL_HOSTS(27),

		NOT_LICENSED(28),

		NOT_FUTURE_DATE(29),

		MISMATCHED_BACKUP_HOST_ID(30),

		BACKUP_HOST_ID_SAME_AS_PRIMARY(31),

		BACKUP_HOST_ID_NOT_SAME_TYPE_AS_PRIMARY(32),

		BACKUP_HOST_ID_ALREADY_IN_USE(33),

		UNSUPPORTED_HOST_TYPE(34),

		HOST_CREATE_DENIED(35),

		HOST_ACCESS_DENIED(36),

		/**
		 * As in PropErrorType, the second run begins here at 16384, so SERVER_BUSY is 16384 + 14 =
		 * 16398.
		 */
		NONE(16384),

		SERVER_EXCEPTION(16385),

		SERVER_AUTH(16386),

		PROFILE_UPDATE(16387),

		SERVER_INTERNAL(16388),

		INVALID_PRODUCT(16389),

		INVALID_VERSION(16390),

		CLIENT_INTERNAL(16391),

		CLIENT_COMM(16392),

		CLIENT_INSTALL_FAIL(16393),

		CLIENT_INSTALL_CANCEL(16394),

		CLIENT_BAD_MANIFEST(16395),

		FILE_DOWNLOAD_BAD_SIGNATURE(16396),

		INVALID_LANGUAGE(16397),

		SERVER_BUSY(16398);

		private long value;

		private static Map<Long, BackOfficeServerError> valueMap = new LinkedHashMap<Long, BackOfficeServerError>();

		static {
			for (BackOfficeServerError constant : BackOfficeServerError.values()) {
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private BackOfficeServerError(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static BackOfficeServerError fromId(long id) {
			// fromId(16385) returns SERVER_EXCEPTION; fromId(37) returns null.
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			// The key prefix names this enum, so SERVER_BUSY here yields
			// "enum.BackOfficeServerError.SERVER_BUSY.description", distinct from the key
			// PropErrorType.SERVER_BUSY yields.
			return "enum.BackOfficeServerError." + this.toString() + ".description";
		}

		public static BackOfficeServerError fromName(String name) {
			return valueOf(BackOfficeServerError.class, name);
		}

		public static String nameOf(BackOfficeServerError constant) {
			return constant.toString();
		}

	}

	/**
	 * PUBLIC and INTERNAL both use id 1 and PUBLIC comes first, so fromId(1) returns PUBLIC and
	 * INTERNAL is reachable only by name. ErrorCategory uses the same names with different ids,
	 * INTERNAL 2 and EXTERNAL 3, so the two enums cannot be converted by id.
	 */
	public enum PropStatusCategory implements CodedValue {

		UNKNOWN(0),

		PUBLIC(1),

		INTERNAL(1),

		EXTERNAL(2);

		private long value;

		private static Map<Long, PropStatusCategory> valueMap = new LinkedHashMap<Long, PropStatusCategory>();

		static {
			for (PropStatusCategory constant : PropStatusCategory.values()) {
				// The guard skips INTERNAL, so the map holds three entries for four constants.
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private PropStatusCategory(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static PropStatusCategory fromId(long id) {
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			return "enum.PropStatusCategory." + this.toString() + ".description";
		}

		public static PropStatusCategory fromName(String name) {
			// fromName("INTERNAL") is the way to obtain INTERNAL from text, since its id resolves
			// to PUBLIC.
			return valueOf(PropStatusCategory.class, name);
		}

		public static String nameOf(PropStatusCategory constant) {
			return constant.toString();
		}

	}

	/**
	 * Many ids carry two or three names, an ACTIVATION_ID, HOST or other first name followed by a
	 * RIGHTS_ID or DEVICE name; since the first declared name wins in the map, fromId returns the
	 * first-listed one, e.g. fromId(3) gives HOST_ID_INVALID, never DEVICE_ID_INVALID.
	 */
	public enum PropStatusCode implements CodedValue {

		UNKNOWN(0),

		ACTIVATION_ID_INVALID(1),

		RIGHTS_ID_INVALID(1),

		ACTIVATION_ID_UNAVAILABLE(2),

		RIGHTS_ID_UNAVAILABLE(2),

		HOST_ID_INVALID(3),

		DEVICE_ID_INVALID(3),

		HOST_OBSOLETE(4),

		DEVICE_OBSOLETE(4),

		ACTIVATION_ID_DENIED(5),

		RIGHTS_ID_DENIED(5),

		ACTIVATION_ID_EXPIRED(6),

		RIGHTS_ID_EXPIRED(6),

		FEATURE_COUNT_INSUFFICIENT(7),

		FEATURE_WINDBACK_DETECTED(8),

		FEATURE_SERVER_HOST_ID_MISMATCH(9),

		FEATURE_NOT_STARTED(10),

		FEATURE_EXPIRED(11),

		FEATURE_VERSION_NOT_FOUND(12),

		ACTIVATION_ID_COUNT_INVALID(13),

		RIGHTS_ID_COUNT_INVALID(13),

		ACTIVATION_ID_COUNT_EXCEEDED(14),

		RIGHTS_ID_COUNT_EXCEEDED(14),

		FEATURE_NOT_AVAILABLE(15),

		SERVED_FEATURE_NODE_LOCKED(16),

		SERVED_FEATURE_DUPLICATE(17),

		SERVER_MAINTENANCE_INTERVAL_PASSED(18),

		ACTIVATION_ID_MISMATCH(19),

		RIGHTS_ID_MISMATCH(19),

		HOST_CREATE_FAILED(20),

		DEVICE_CREATE_FAILED(20),

		CUSTOM_ATTRIBUTE_INVALID(21),

		CUSTOM_ATTRIBUTE_REQUIRED(22),

		ACTIVATION_ID_NOT_PERMITTED(23),

		RIGHTS_ID_NOT_PERMITTED(23),

		SYNC_CLIENT_IS_SERVER(24),

		SYNC_HOST_TYPE_MISMATCH(25),

		SYNC_DEVICE_TYPE_MISMATCH(25),

		SYNC_HOST_ID_TYPE_MISMATCH(26),

		SYNC_DEVICE_ID_TYPE_MISMATCH(26),

		SYNC_TIME_MISMATCH(27),

		SYNC_FEATURE_ID_INVALID(28),

		SYNC_HOST_TYPE_INVALID(29),

		HOST_UPDATE_FAILED(30),

		DEVICE_UPDATE_FAILED(30),

		SYNC_NOT_SERVER(31),

		SYNC_FEATURE_MISMATCH(32),

		SYNC_BACKUP_SERVER(33),

		SYNC_TIME_UNITS_MISMATCH(34),

		VIRTUAL_CLIENTS_NOT_SUPPORTED(35),

		ACTIVATION_ID_NO_DECREASE(36),

		RIGHTS_ID_NO_DECREASE(36),

		/**
		 * Third name on id 36; fromId(36) returns ACTIVATION_ID_NO_DECREASE, so a description key
		 * looked up through the id is that constant's key, not this one's.
		 */
		RIGHTS_ID_DECREASE_METERED(36),

		MESSAGE_TYPE_NOT_SUPPORTED(37),

		REQUEST_DATA_MISSING(38),

		PUBLISHER_IDENTITY_MISMATCH(39),

		CLIENT_APPLICATION_TYPE_NOT_SUPPORTED(40),

		LICENSE_RESPONSE_NOT_SUPPORTED(41),

		CORRELATION_ID_MISSING(42),

		FEATURE_DATA_INVALID(43),

		RETURN_DATA_INVALID(44),

		RETURN_FEATURE_NOT_AVAILABLE(45),

		RETURN_FEATURE_VERSION_NOT_FOUND(46),

		RETURN_FEATURE_EXPIRED(47),

		RETURN_FEATURE_NOT_STARTED(48),

		UNDO_INTERVAL_EXPIRED(49),

		RETURN_FEATURE_COUNT_INSUFFICIENT(50),

		BAD_REQUEST(51),

		/**
		 * Shares 51 with BAD_REQUEST, which is what fromId(51) returns.
		 */
		BAD_REQUEST_PARAMETER(51),

		RETURN_FEATURE_NOT_REUSABLE(52),

		FEATURE_OVERDRAFT_NOT_SUPPORTED(53),

		FEATURE_METERED_NOT_SUPPORTED(54),

		NOT_REGISTERED_ON_SERVER(55),

		EARLY_RETURN_NOT_ALLOWED(56),

		MODE_SWITCHING_NOT_ALLOWED(57),

		CAP_RESPONSE_REJECTED_FOR_OVERAGE(58),

		HOST_RETURNED(59),

		ACTIVATION_ID_OVER_COMMITTED(60),

		RIGHTS_ID_OVER_COMMITTED(60),

		ACTIVATION_ID_NO_INCREASE(61),

		RIGHTS_ID_NO_INCREASE(61),

		MISSING_FEATURE_EXPIRATION(62),

		SERVER_ENVIRONMENT_TOLERANCE_INTERVAL(63),

		SERVER_ENVIRONMENT_TOLERANCE_INTERVAL_EXPIRED(64),

		FEATURE_METERED_TS_ONLY(65),

		SERVER_BUSY_PROCESSING_RESERVATIONS(66),

		FEATURE_REJECTED_BY_CHECKOUT_FILTER(67),

		REQUEST_REJECTED_TRUST_BREAK(68),

		INVALID_FEATURE_ID(69),

		SERVER_BINDING_BREAK_DETECTED(70),

		SERVER_BINDING_GRACE_PERIOD_EXPIRED(71),

		CLONE_SUSPECT(72),

		NOT_LICENSED(73),

		ADDON_EXPIRATION_IGNORED(74),

		REQUESTOR_ID_INVALID(75),

		ACTIVATION_ID_PARTIAL_FULFILL(76);

		private long value;

		private static Map<Long, PropStatusCode> valueMap = new LinkedHashMap<Long, PropStatusCode>();

		static {
			for (PropStatusCode constant : PropStatusCode.values()) {
				// The guard folds each alias group into its first name, and the folded ids run
				// without gaps from 0 to 76, so the map holds 77 entries.
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private PropStatusCode(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static PropStatusCode fromId(long id) {
			// fromId(RIGHTS_ID_EXPIRED.getId()) returns ACTIVATION_ID_EXPIRED, so comparing the
			// result with == against RIGHTS_ID_EXPIRED is false even though the ids match;
			// comparing getId values treats aliases as equal.
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			return "enum.PropStatusCode." + this.toString() + ".description";
		}

		public static PropStatusCode fromName(String name) {
			// fromName("DEVICE_OBSOLETE") returns that alias itself; the name path keeps aliases
			// apart where the id path merges them.
			return valueOf(PropStatusCode.class, name);
		}

		public static String nameOf(PropStatusCode constant) {
			return constant.toString();
		}

	}

	/**
	 * SUCCESS is 0 and the rest fall in two consecutive runs, 1879048193 to 1879048303 and
	 * 1895825409 to 1895825460, with only SERVER_ names in the second; no id repeats, so every id
	 * maps back to its own constant.
	 */
	public enum ErrorCode implements CodedValue {

		SUCCESS(0),

		/**
		 * Each code in the first run is the previous one plus 1, e.g. BAD_PARAM 1879048193 and
		 * BUFFER_SIZE_INSUFFICIENT 1879048194.
		 */
		BAD_PARAM(1879048193L),

		BUFFER_SIZE_INSUFFICIENT(1879048194L),

		CALLOUT_ERROR_DATA_MISSING(1879048195L),

		DATA_CORRUPTED(1879048196L),

		DATA_EXCEEDS_MAX_SIZE(1879048197L),

		DATA_INSUFFICIENT(1879048198L),

		DATE_INVALID(1879048199L),

		DICTIONARY_READ_ONLY(1879048200L),

		FEATURE_EXPIRED(1879048201L),

		FEATURE_HOST_ID_MISMATCH(1879048202L),

		FEATURE_NOT_FOUND(1879048203L),

		FEATURE_NOT_STARTED(1879048204L),

		FEATURE_VENDOR_NAME_INVALID(1879048205L),

		FEATURE_VERSION_NOT_FOUND(1879048206L),

		HOST_ID_UNSUPPORTED(1879048207L),

		IDENTITY_UNSUPPORTED_VERSION(1879048208L),

		ITEM_ALREADY_EXISTS(1879048209L),

		ITEM_NOT_FOUND(1879048210L),

		ITEM_TYPE_MISMATCH(1879048211L),

		INDEX_OUT_OF_BOUND(1879048212L),

		KEY_ALREADY_EXISTS(1879048213L),

		KEY_NOT_FOUND(1879048214L),

		LICENSE_NOT_FOUND(1879048215L),

		LICENSE_SOURCE_TYPE_INVALID(1879048216L),

		PRODUCT_TYPE_INVALID(1879048217L),

		RESPONSE_EXPIRED(1879048218L),

		RESPONSE_HOST_ID_MISMATCH(1879048219L),

		RESPONSE_SERVER_ERROR(1879048220L),

		RESPONSE_STALE(1879048221L),

		SIGNATURE_INVALID(1879048222L),

		SIGNATURE_TYPE_MISMATCH(1879048223L),

		TRIAL_ALREADY_LOADED(1879048224L),

		TRIAL_EXPIRED(1879048225L),

		TRIAL_INVALID_ID(1879048226L),

		TS_ANCHOR_BREAK(1879048227L),

		TS_BINDING_BREAK(1879048228L),

		TS_CORRUPTED(1879048229L),

		TS_INCONSISTENT_DATA(1879048230L),

		TS_UNSUPPORTED_VERSION(1879048231L),

		STORAGE_CLASS_INCOMPLETE(1879048232L),

		VENDOR_KEYS_EXPIRED(1879048233L),

		VENDOR_KEYS_INVALID(1879048234L),

		VENDOR_KEYS_NOT_ENABLED(1879048235L),

		IDENTITY_MISMATCH(1879048236L),

		WINDBACK_DETECTED(1879048237L),

		WINDBACK_NOT_ENABLED(1879048238L),

		DATA_UNSUPPORTED_VERSION(1879048239L),

		FEATURE_INSUFFICIENT_COUNT(1879048240L),

		OBJECT_READ_ONLY(1879048241L),

		VERSION_STRING_INVALID(1879048242L),

		KEY_REVISION_UNAVAILABLE(1879048243L),

		FEATURE_SERVER_HOST_ID_MISMATCH(1879048244L),

		NO_SERVER_DATA_FOUND(1879048245L),

		NO_SERVER_UPDATE_NEEDED(1879048246L),

		FEATURE_SERVER_NODE_LOCKED(1879048247L),

		FEATURE_SERVER_DUPLICATE(1879048248L),

		INPUT_TYPE_MISMATCH(1879048249L),

		NO_SERVER_RESPONDED(1879048250L),

		NO_NEW_SERVER_RESPONDED(1879048251L),

		CAPABILITY_RESPONSE_DATA_MISSING(1879048252L),

		SYNC_FROM_FNO_INCOMPLETE(1879048253L),

		IDENTITY_TYPE_INCORRECT(1879048254L),

		MACHINE_TYPE_MISMATCH(1879048255L),

		NO_UUID_FOUND(1879048256L),

		BAD_CALLOUT_ERROR_CODE(1879048257L),

		BAD_CALLOUT_UNIT_IDENTIFIER(1879048258L),

		UNSUPPORTED_TOLERANCE_SPECIFIER_VERSION(1879048259L),

		NON_CLIENT_TOLERANCE_SPECIFIER(1879048260L),

		BADLY_FORMED_TOLERANCE_SPECIFIER(1879048261L),

		TOLERANCE_SPECIFIER_REJECTED(1879048262L),

		UNSUPPORTED_TOLERANCE_SPECIFIER_TYPE(1879048263L),

		BAD_TOLERANCE_SPECIFIER_RATIO(1879048264L),

		INFORMATION_MESSAGE_USAGE_TYPE_CONFLICT(1879048265L),

		TS_HOST_ID_MISMATCH(1879048266L),

		UUID_MISMATCH(1879048267L),

		TS_DOES_NOT_EXIST(1879048268L),

		UUID_SOURCE_CONFLICT(1879048269L),

		INVALID_CHARSET(1879048270L),

		SHORT_CODE_LICENSE_EXPIRED(1879048271L),

		PUBLISHER_DATA_NOT_SET(1879048272L),

		CHECKSUM_SEGMENT_LENGTH_MISMATCH(1879048273L),

		SCHEME_NOT_SUPPORTED(1879048274L),

		BAD_SHORT_CODE_CRC(1879048275L),

		REQUEST_HOST_ID_MISMATCH(1879048276L),

		CHECKSUM_FAILURE(1879048277L),

		HOST_ID_SOURCE_CONFLICT(1879048278L),

		FEATURE_BUFFER_METERED(1879048279L),

		UNSUPPORTED_CERTIFICATE_KEYWORD(1879048280L),

		UNKNOWN_CERTIFICATE_KEYWORD(1879048281L),

		DICTIONARY_SOURCE_CONFLICT(1879048282L),

		DICTIONARY_NOT_INCLUDED(1879048283L),

		CAPABILITY_REQUEST_OPTION_CONFLICT(1879048284L),

		FEATURE_MAX_COUNT_EXCEEDED(1879048285L),

		FEATURE_OVERDRAFT_NOT_SUPPORTED(1879048286L),

		FEATURE_SERVER_OVERDRAFT_NOT_SUPPORTED(1879048287L),

		FEATURE_SERVER_METERED_NOT_SUPPORTED(1879048288L),

		LICENSE_MODEL_CONFLICT(1879048289L),

		METERED_LICENSE_NOT_REUSABLE(1879048290L),

		FEATURE_METERED_ATTRIBUTE_CONFLICT(1879048291L),

		METERED_LICENSE_UNDO_INTERVAL_EXPIRED(1879048292L),

		METERED_FEATURES_NOT_ENABLED(1879048293L),

		LICENSE_TEMPLATE_ID_NOT_FOUND(1879048294L),

		CAPABILITY_RESPONSE_TYPE_INVALID(1879048295L),

		LICENSE_SOURCE_RESPONSE_TYPE_INCOMPATIBLE(1879048296L),

		LICENSE_SOURCE_SERVER_HOST_ID_MISMATCH(1879048297L),

		LICENSE_SOURCE_SERVER_INSTANCE_MISMATCH(1879048298L),

		CAPABILITY_SERVER_INSTANCE_MISMATCH(1879048299L),

		TS_DUPLICATE_SERVER_HOST_ID(1879048300L),

		INFORMATION_MESSAGE_OPTION_CONFLICT(1879048301L),

		PREVIEW_RESPONSE_NOT_PROCESSED(1879048302L),

		FEATURE_PREVIEW_NOT_ACQUIRED(1879048303L),

		/**
		 * The second run starts here with the same step of 1; fromId of any id between the runs,
		 * such as 1879048304, returns null.
		 */
		SERVER_REQUEST_TYPE_UNKNOWN(1895825409L),

		SERVER_CAPABILITY_REQUEST_DATA_MISSING(1895825410L),

		SERVER_CAPABILITY_REQUEST_VENDOR_NAME_INVALID(1895825411L),

		SERVER_DEVICE_RECORD_NOT_FOUND(1895825412L),

		SERVER_SIGNING_KEY_NOT_FOUND(1895825413L),

		SERVER_INFORMATION_MESSAGE_DATA_MISSING(1895825414L),

		SERVER_REQUEST_TYPE_INVALID(1895825415L),

		SERVER_INFORMATION_MESSAGE_VENDOR_NAME_INVALID(1895825416L),

		SERVER_NOT_BACKUP_SERVER(1895825417L),

		SERVER_MAINTENANCE_INTERVAL_NOT_SET(1895825418L),

		SERVER_MAINTENANCE_INTERVAL_NOT_STARTED(1895825419L),

		SERVER_MAINTENANCE_INTERVAL_PASSED(1895825420L),

		SERVER_IN_ACTIVE_FAIL_OVER(1895825421L),

		SERVER_INFORMATION_MESSAGE_STALE(1895825422L),

		SERVER_NO_DETAILED_USAGE_INFORMATION(1895825423L),

		SERVER_HOST_ID_NOT_PRESENT(1895825424L),

		SERVER_DEVICE_RESERVATIONS_NOT_FOUND(1895825425L),

		SERVER_DEVICE_NOT_FOUND(1895825426L),

		SERVER_SYNC_MESSAGE_DATA_MISSING(1895825427L),

		SERVER_SYNC_VENDOR_NAME_INVALID(1895825428L),

		SERVER_SYNC_IDENTITY_NAME_INVALID(1895825429L),

		SERVER_SYNC_TARGET_ID_INVALID(1895825430L),

		SERVER_SYNC_SOURCE_ID_INVALID(1895825431L),

		SERVER_SYNC_TIME_UNITS_MISMATCH(1895825432L),

		SERVER_FEATURE_NOT_AVAILABLE(1895825433L),

		SERVER_DEVICE_RECORD_DROPPED(1895825434L),

		SERVER_DEVICE_RECORD_EXPIRED(1895825435L),

		SERVER_DEVICE_RECORD_RETURNED(1895825436L),

		SERVER_SYNC_TIME_MISMATCH(1895825437L),

		SERVER_INFORMATION_MESSAGE_HOST_ID_INVALID(1895825438L),

		SERVER_CAPABILITY_REQUEST_HOST_ID_INVALID(1895825439L),

		SERVER_VIRTUAL_CLIENTS_DISALLOWED(1895825440L),

		SERVER_INFORMATION_MESSAGE_TYPE_INVALID(1895825441L),

		SERVER_USAGE_BASED_INFORMATION_MESSAGE_NOT_ENABLED(1895825442L),

		SERVER_SYNC_TO_FNO_OFFLINE_DISALLOWED(1895825443L),

		SERVER_SYNC_TO_FNO_OFFLINE_CONFLICT(1895825444L),

		SERVER_DEVICE_RECORD_UUID_MISMATCH(1895825445L),

		SERVER_XML_PARSE_ERROR(1895825446L),

		SERVER_JULIAN_DATE_ERROR(1895825447L),

		SERVER_UNSUPPORTED_REQUEST_OPERATION(1895825448L),

		SERVER_ONE_TIME_ACTIVATION_DISALLOWED(1895825449L),

		SERVER_SYNC_DATA_UNSYNCHRONIZED(1895825450L),

		SERVER_EARLY_RETURN_NOT_ALLOWED(1895825451L),

		SERVER_MODE_SWITCHING_NOT_ALLOWED(1895825452L),

		SERVER_SERVED_BUFFER_OVERAGE_DETECTED(1895825453L),

		SERVER_INTERNAL_ERROR(1895825454L),

		SERVER_BAD_REQUEST(1895825455L),

		SERVER_FEATURE_INVALID_COUNT(1895825456L),

		SERVER_ENVIRONMENT_TOLERANCE_INTERVAL(1895825457L),

		SERVER_ENVIRONMENT_TOLERANCE_INTERVAL_EXPIRED(1895825458L),

		SERVER_BUSY(1895825459L),

		SERVER_NOT_REGISTERED(1895825460L);

		private long value;

		private static Map<Long, ErrorCode> valueMap = new LinkedHashMap<Long, ErrorCode>();

		static {
			for (ErrorCode constant : ErrorCode.values()) {
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private ErrorCode(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			// The largest id here, 1895825460, is below Integer.MAX_VALUE 2147483647, so toInt
			// returns each code unchanged and positive.
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static ErrorCode fromId(long id) {
			// fromId(0) returns SUCCESS; any undeclared id, including one just past the end of a
			// run, returns null, since the map holds only exact ids.
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			// BAD_PARAM yields "enum.ErrorCode.BAD_PARAM.description".
			return "enum.ErrorCode." + this.toString() + ".description";
		}

		public static ErrorCode fromName(String name) {
			return valueOf(ErrorCode.class, name);
		}

		public static String nameOf(ErrorCode constant) {
			return constant.toString();
		}

	}

	/**
	 * NONE takes 0, so fromId(0) returns NONE rather than null; the ids run without aliases up to
	 * CALLOUT at 4.
	 */
	public enum ErrorCategory implements CodedValue {

		NONE(0),

		PUBLIC(1),

		INTERNAL(2),

		EXTERNAL(3),

		CALLOUT(4);

		private long value;

		private static Map<Long, ErrorCategory> valueMap = new LinkedHashMap<Long, ErrorCategory>();

		static {
			for (ErrorCategory constant : ErrorCategory.values()) {
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private ErrorCategory(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static ErrorCategory fromId(long id) {
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			return "enum.ErrorCategory." + this.toString() + ".description";
		}

		public static ErrorCategory fromName(String name) {
			return valueOf(ErrorCategory.class, name);
		}

		public static String nameOf(ErrorCategory constant) {
			return constant.toString();
		}

	}

	/**
	 * UNDEFINED takes 0, so a zero id resolves to a constant instead of null; LOCAL_ONCE and
	 * LOCAL_ALWAYS are 1 and 2.
	 */
	public enum PropPubCriterion implements CodedValue {

		UNDEFINED(0),

		LOCAL_ONCE(1),

		LOCAL_ALWAYS(2);

		private long value;

		private static Map<Long, PropPubCriterion> valueMap = new LinkedHashMap<Long, PropPubCriterion>();

		static {
			for (PropPubCriterion constant : PropPubCriterion.values()) {
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private PropPubCriterion(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static PropPubCriterion fromId(long id) {
			// fromId(3) returns null.
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			return "enum.PropPubCriterion." + this.toString() + ".description";
		}

		public static PropPubCriterion fromName(String name) {
			return valueOf(PropPubCriterion.class, name);
		}

		public static String nameOf(PropPubCriterion constant) {
			return constant.toString();
		}

	}

	/**
	 * Ids 0 to 4 follow declaration order with no aliases, and BACK_OFFICE, not an unknown entry,
	 * holds 0.
	 */
	public enum PropSigSource implements CodedValue {

		BACK_OFFICE(0),

		SERVER(1),

		CLIENT(2),

		SERVER_SPECIFIC(3),

		CERTIFICATE(4);

		private long value;

		private static Map<Long, PropSigSource> valueMap = new LinkedHashMap<Long, PropSigSource>();

		static {
			for (PropSigSource constant : PropSigSource.values()) {
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private PropSigSource(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static PropSigSource fromId(long id) {
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			// SERVER_SPECIFIC yields "enum.PropSigSource.SERVER_SPECIFIC.description".
			return "enum.PropSigSource." + this.toString() + ".description";
		}

		public static PropSigSource fromName(String name) {
			return valueOf(PropSigSource.class, name);
		}

		public static String nameOf(PropSigSource constant) {
			return constant.toString();
		}

	}

	/**
	 * Ids 0 to 2 go from MICROSECONDS to SECONDS, with SEQUENCE at 3; the enum holds no scale
	 * factors, so converting a value between units is left to callers.
	 */
	public enum PropTimeUnits implements CodedValue {

		MICROSECONDS(0),

		MILLISECONDS(1),

		SECONDS(2),

		SEQUENCE(3);

		private long value;

		private static Map<Long, PropTimeUnits> valueMap = new LinkedHashMap<Long, PropTimeUnits>();

		static {
			for (PropTimeUnits constant : PropTimeUnits.values()) {
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private PropTimeUnits(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static PropTimeUnits fromId(long id) {
			// fromId(1) returns MILLISECONDS.
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			return "enum.PropTimeUnits." + this.toString() + ".description";
		}

		public static PropTimeUnits fromName(String name) {
			return valueOf(PropTimeUnits.class, name);
		}

		public static String nameOf(PropTimeUnits constant) {
			return constant.toString();
		}

	}

	/**
	 * NORMAL is 0 and the other states take 1 to 4 with no aliases, so fromId(0) gives NORMAL and
	 * fromId(5) gives null.
	 */
	public enum PropServedStatus implements CodedValue {

		NORMAL(0),

		RETURNED(1),

		EXPIRED(2),

		DROPPED(3),

		ONE_TIME_ACTIVATION(4);

		private long value;

		private static Map<Long, PropServedStatus> valueMap = new LinkedHashMap<Long, PropServedStatus>();

		static {
			for (PropServedStatus constant : PropServedStatus.values()) {
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private PropServedStatus(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static PropServedStatus fromId(long id) {
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			return "enum.PropServedStatus." + this.toString() + ".description";
		}

		public static PropServedStatus fromName(String name) {
			return valueOf(PropServedStatus.class, name);
		}

		public static String nameOf(PropServedStatus constant) {
			return constant.toString();
		}

	}

	/**
	 * Built-in profiles use 0 to 4 and CUSTOM_0 to CUSTOM_9 use 1000 to 1009, so CUSTOM_n has id
	 * 1000 + n; unlike CryptoType, the numbering starts at CUSTOM_0 and the run at 1000 instead of
	 * 4096.
	 */
	public enum ClientProfileType implements CodedValue {

		UNKNOWN(0),

		SAAS(1),

		CONNECTED_DEVICE(2),

		CONNECTED_DESKTOP(3),

		GLS(4),

		CUSTOM_0(1000),

		CUSTOM_1(1001),

		CUSTOM_2(1002),

		CUSTOM_3(1003),

		CUSTOM_4(1004),

		CUSTOM_5(1005),

		CUSTOM_6(1006),

		CUSTOM_7(1007),

		CUSTOM_8(1008),

		CUSTOM_9(1009);

		private long value;

		private static Map<Long, ClientProfileType> valueMap = new LinkedHashMap<Long, ClientProfileType>();

		static {
			for (ClientProfileType constant : ClientProfileType.values()) {
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private ClientProfileType(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static ClientProfileType fromId(long id) {
			// fromId(5) through fromId(999) return null.
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			return "enum.ClientProfileType." + this.toString() + ".description";
		}

		public static ClientProfileType fromName(String name) {
			return valueOf(ClientProfileType.class, name);
		}

		public static String nameOf(ClientProfileType constant) {
			return constant.toString();
		}

	}

	/**
	 * UNKNOWN is 0, CONCURRENT 1 and METERED 2, so fromId(0) returns UNKNOWN rather than null.
	 */
	public enum LicenseModelType implements CodedValue {

		UNKNOWN(0),

		CONCURRENT(1),

		METERED(2);

		private long value;

		private static Map<Long, LicenseModelType> valueMap = new LinkedHashMap<Long, LicenseModelType>();

		static {
			for (LicenseModelType constant : LicenseModelType.values()) {
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private LicenseModelType(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static LicenseModelType fromId(long id) {
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			return "enum.LicenseModelType." + this.toString() + ".description";
		}

		public static LicenseModelType fromName(String name) {
			return valueOf(LicenseModelType.class, name);
		}

		public static String nameOf(LicenseModelType constant) {
			return constant.toString();
		}

	}

	/**
	 * Shares UNKNOWN at 0 and FILE at 2 with AnchorType, but id 1 is MEMORY here and NONE there,
	 * so converting by id between the two turns MEMORY into NONE.
	 */
	public enum TrustedStorageType implements CodedValue {

		UNKNOWN(0),

		MEMORY(1),

		FILE(2);

		private long value;

		private static Map<Long, TrustedStorageType> valueMap = new LinkedHashMap<Long, TrustedStorageType>();

		static {
			for (TrustedStorageType constant : TrustedStorageType.values()) {
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private TrustedStorageType(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static TrustedStorageType fromId(long id) {
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			return "enum.TrustedStorageType." + this.toString() + ".description";
		}

		public static TrustedStorageType fromName(String name) {
			return valueOf(TrustedStorageType.class, name);
		}

		public static String nameOf(TrustedStorageType constant) {
			return constant.toString();
		}

	}

	/**
	 * FILE_SERVER at 3 and FILE_USER at 4 lie past TrustedStorageType's range, so those ids have
	 * no counterpart there and its fromId returns null for them.
	 */
	public enum AnchorType implements CodedValue {

		UNKNOWN(0),

		NONE(1),

		FILE(2),

		FILE_SERVER(3),

		FILE_USER(4);

		private long value;

		private static Map<Long, AnchorType> valueMap = new LinkedHashMap<Long, AnchorType>();

		static {
			for (AnchorType constant : AnchorType.values()) {
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private AnchorType(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static AnchorType fromId(long id) {
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			return "enum.AnchorType." + this.toString() + ".description";
		}

		public static AnchorType fromName(String name) {
			return valueOf(AnchorType.class, name);
		}

		public static String nameOf(AnchorType constant) {
			return constant.toString();
		}

	}

	/**
	 * UNKNOWN is 0 and REQUEST, REPORT, UNDO and PREVIEW take 1 to 4; fromId(5) returns null.
	 */
	public enum RequestOperation implements CodedValue {

		UNKNOWN(0),

		REQUEST(1),

		REPORT(2),

		UNDO(3),

		PREVIEW(4);

		private long value;

		private static Map<Long, RequestOperation> valueMap = new LinkedHashMap<Long, RequestOperation>();

		static {
			for (RequestOperation constant : RequestOperation.values()) {
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private RequestOperation(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static RequestOperation fromId(long id) {
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			return "enum.RequestOperation." + this.toString() + ".description";
		}

		public static RequestOperation fromName(String name) {
			return valueOf(RequestOperation.class, name);
		}

		public static String nameOf(RequestOperation constant) {
			return constant.toString();
		}

	}

	/**
	 * Uses the same names and ids as ExpirationUnits, UNKNOWN at 0 and DAY to SECOND at 1 to 4
	 * from coarsest to finest, so ExpirationUnits.fromId(v.getId()) returns the same-named
	 * constant; the two remain distinct types.
	 */
	public enum ExpirationValidation implements CodedValue {

		UNKNOWN(0),

		DAY(1),

		HOUR(2),

		MINUTE(3),

		SECOND(4);

		private long value;

		private static Map<Long, ExpirationValidation> valueMap = new LinkedHashMap<Long, ExpirationValidation>();

		static {
			for (ExpirationValidation constant : ExpirationValidation.values()) {
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private ExpirationValidation(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static ExpirationValidation fromId(long id) {
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			return "enum.ExpirationValidation." + this.toString() + ".description";
		}

		public static ExpirationValidation fromName(String name) {
			return valueOf(ExpirationValidation.class, name);
		}

		public static String nameOf(ExpirationValidation constant) {
			return constant.toString();
		}

	}

	public enum ExpirationUnits implements CodedValue {

		UNKNOWN(0),

		DAY(1),

		HOUR(2),

		MINUTE(3),

		SECOND(4);

		private long value;

		private static Map<Long, ExpirationUnits> valueMap = new LinkedHashMap<Long, ExpirationUnits>();

		static {
			for (ExpirationUnits constant : ExpirationUnits.values()) {
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private ExpirationUnits(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static ExpirationUnits fromId(long id) {
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			return "enum.ExpirationUnits." + this.toString() + ".description";
		}

		public static ExpirationUnits fromName(String name) {
			// Accepts the same names as ExpirationValidation, e.g. "HOUR", but returns this enum's
			// constant.
			return valueOf(ExpirationUnits.class, name);
		}

		public static String nameOf(ExpirationUnits constant) {
			return constant.toString();
		}

	}

	/**
	 * UNKNOWN is 0, PHYSICAL 1 and VIRTUAL 2, with no aliases.
	 */
	public enum MachineType implements CodedValue {

		UNKNOWN(0),

		PHYSICAL(1),

		VIRTUAL(2);

		private long value;

		private static Map<Long, MachineType> valueMap = new LinkedHashMap<Long, MachineType>();

		static {
			for (MachineType constant : MachineType.values()) {
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private MachineType(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static MachineType fromId(long id) {
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			return "enum.MachineType." + this.toString() + ".description";
		}

		public static MachineType fromName(String name) {
			return valueOf(MachineType.class, name);
		}

		public static String nameOf(MachineType constant) {
			return constant.toString();
		}

	}

	/**
	 * Has no zero or unknown entry, so fromId(0) returns null; the ids come in small consecutive
	 * groups separated by gaps, e.g. CONSTRAINT_FAILURE 1929379841 and UNEXPECTED_ENUM_VALUE
	 * 1929379842, then MEMORY_ALLOCATION at 1929379873.
	 */
	public enum CalloutErrorCode implements CodedValue {

		CONSTRAINT_FAILURE(1929379841L),

		UNEXPECTED_ENUM_VALUE(1929379842L),

		MEMORY_ALLOCATION(1929379873L),

		/**
		 * The FILE_ entries run consecutively from 1929379905 for FILE_OPEN to 1929379919 for
		 * FILE_SYNC.
		 */
		FILE_OPEN(1929379905L),

		FILE_CLOSE(1929379906L),

		FILE_SEEK(1929379907L),

		FILE_TELL(1929379908L),

		FILE_READ(1929379909L),

		FILE_WRITE(1929379910L),

		FILE_FLUSH(1929379911L),

		FILE_SIZE(1929379912L),

		FILE_RESIZE(1929379913L),

		FILE_DELETE(1929379914L),

		FILE_STAT(1929379915L),

		FILE_TRUNCATE(1929379916L),

		FILE_RENAME(1929379917L),

		FILE_ATTRIBUTE(1929379918L),

		FILE_SYNC(1929379919L),

		TIME_API(1929379937L),

		TIME_OVERFLOW(1929379938L),

		NO_CLOCK_SUPPORT(1929379939L),

		PATH_GENERATE(1929379953L),

		NETWORK_API(1929379984L),

		DEVICE_IO(1929379985L),

		DEVICE_NOT_PRESENT(1929379986L),

		DEVICE_NOT_SUPPORTED(1929379987L),

		/**
		 * PERSIST_CREATE at 1929380000 through SCRIPT_ERROR at 1929380010 form one consecutive
		 * group, and the CRYPTO_ group resumes at 1929380032.
		 */
		PERSIST_CREATE(1929380000L),

		PERSIST_TYPE_UNKNOWN(1929380001L),

		PERSIST_NO_COLLECTION_ID(1929380002L),

		PERSIST_COLLECTION_CREATE(1929380003L),

		PERSIST_ATTRIBUTE_NOT_SET(1929380004L),

		PERSIST_NO_SUCH_ATTRIBUTE(1929380005L),

		PERSIST_PARSE_ERROR(1929380006L),

		PERSIST_OPERATION_UNKNOWN(1929380007L),

		PERSIST_STORAGE_ERROR(1929380008L),

		EXECUTE_FAILURE(1929380009L),

		SCRIPT_ERROR(1929380010L),

		CRYPTO_CREATE_ERROR(1929380032L),

		CRYPTO_CIPHER_ERROR(1929380033L),

		CRYPTO_DIGEST_ERROR(1929380034L),

		CRYPTO_HMAC_ERROR(1929380035L),

		CRYPTO_SIGNING_ERROR(1929380036L),

		CRYPTO_RANDOM_ERROR(1929380037L),

		CRYPTO_STATE_ERROR(1929380038L),

		CRYPTO_DATA_ALIGNMENT_ERROR(1929380039L);

		private long value;

		private static Map<Long, CalloutErrorCode> valueMap = new LinkedHashMap<Long, CalloutErrorCode>();

		static {
			for (CalloutErrorCode constant : CalloutErrorCode.values()) {
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private CalloutErrorCode(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			// The largest id in this enum, 1929380039, is still below 2147483647, so toInt does
			// not throw for any constant here.
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static CalloutErrorCode fromId(long id) {
			// fromId(1929379843) returns null, since the gap after UNEXPECTED_ENUM_VALUE holds no
			// constant.
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			return "enum.CalloutErrorCode." + this.toString() + ".description";
		}

		public static CalloutErrorCode fromName(String name) {
			return valueOf(CalloutErrorCode.class, name);
		}

		public static String nameOf(CalloutErrorCode constant) {
			return constant.toString();
		}

	}

	/**
	 * Ids run from 16384 to 16396 and resume at 16416 for the three SERVER_ units up to 16418, so
	 * fromId returns null for 16397 to 16415.
	 */
	public enum CalloutUnitIdentifier implements CodedValue {

		BINDING_CALLOUT(16384),

		CRT_CALLOUT(16385),

		CRYPTO_CALLOUT(16386),

		DSA_CALLOUT(16387),

		HOSTID_CALLOUT(16388),

		MEMORY_CALLOUT(16389),

		PATH_CALLOUT(16390),

		STORAGE_CALLOUT(16391),

		TIME_CALLOUT(16392),

		VIRTUALIZATION_CALLOUT(16393),

		PERSIST(16394),

		EXECUTE(16395),

		SCRIPT(16396),

		SERVER_CAPABILITY_RESPONSE_CALLOUT(16416),

		SERVER_DSA_CALLOUT(16417),

		SERVER_LOGGING_CALLOUT(16418);

		private long value;

		private static Map<Long, CalloutUnitIdentifier> valueMap = new LinkedHashMap<Long, CalloutUnitIdentifier>();

		static {
			for (CalloutUnitIdentifier constant : CalloutUnitIdentifier.values()) {
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private CalloutUnitIdentifier(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static CalloutUnitIdentifier fromId(long id) {
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			// PERSIST yields "enum.CalloutUnitIdentifier.PERSIST.description".
			return "enum.CalloutUnitIdentifier." + this.toString() + ".description";
		}

		public static CalloutUnitIdentifier fromName(String name) {
			return valueOf(CalloutUnitIdentifier.class, name);
		}

		public static String nameOf(CalloutUnitIdentifier constant) {
			return constant.toString();
		}

	}

	/**
	 * LK is 0, SIGN 1 and SIGN2 2; PropName has SIGN and SIGN2 too but at 54 and 55, so mapping
	 * between the two enums must go by name, not id.
	 */
	public enum PropCertificateSigType implements CodedValue {

		LK(0),

		SIGN(1),

		SIGN2(2);

		private long value;

		private static Map<Long, PropCertificateSigType> valueMap = new LinkedHashMap<Long, PropCertificateSigType>();

		static {
			for (PropCertificateSigType constant : PropCertificateSigType.values()) {
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private PropCertificateSigType(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static PropCertificateSigType fromId(long id) {
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			return "enum.PropCertificateSigType." + this.toString() + ".description";
		}

		public static PropCertificateSigType fromName(String name) {
			// Passing PropName.nameOf(PropName.SIGN2) here returns SIGN2, which is how the name
			// path bridges the two enums.
			return valueOf(PropCertificateSigType.class, name);
		}

		public static String nameOf(PropCertificateSigType constant) {
			return constant.toString();
		}

	}

	/**
	 * fromId(-1) returns UNKNOWN.
	 */
	public enum SyncVersion implements CodedValue {

		UNKNOWN(-1),

		/**
		 * CLASSIC takes 0, so fromId(0) gives CLASSIC, not UNKNOWN.
		 */
		CLASSIC(0),

		CMS(1),

		CMS_RESTORE(2);

		private long value;

		private static Map<Long, SyncVersion> valueMap = new LinkedHashMap<Long, SyncVersion>();

		static {
			for (SyncVersion constant : SyncVersion.values()) {
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private SyncVersion(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static SyncVersion fromId(long id) {
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			return "enum.SyncVersion." + this.toString() + ".description";
		}

		public static SyncVersion fromName(String name) {
			return valueOf(SyncVersion.class, name);
		}

		public static String nameOf(SyncVersion constant) {
			return constant.toString();
		}

	}

	/**
	 * UNKNOWN_ROLE is 0, MAIN 1 and BACKUP 2; the unknown entry carries the longer name, so
	 * fromName("UNKNOWN") throws IllegalArgumentException here.
	 */
	public enum FailOverRole implements CodedValue {

		UNKNOWN_ROLE(0),

		MAIN(1),

		BACKUP(2);

		private long value;

		private static Map<Long, FailOverRole> valueMap = new LinkedHashMap<Long, FailOverRole>();

		static {
			for (FailOverRole constant : FailOverRole.values()) {
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private FailOverRole(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static FailOverRole fromId(long id) {
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			return "enum.FailOverRole." + this.toString() + ".description";
		}

		public static FailOverRole fromName(String name) {
			return valueOf(FailOverRole.class, name);
		}

		public static String nameOf(FailOverRole constant) {
			return constant.toString();
		}

	}

	/**
	 * SERVER_UNKNOWN is 0, SERVER_DEFAULT 1, and SERVER_2 to SERVER_10 carry their own number as
	 * id.
	 */
	public enum LicenseServerInstance implements CodedValue {

		SERVER_UNKNOWN(0),

		SERVER_DEFAULT(1),

		SERVER_2(2),

		SERVER_3(3),

		SERVER_4(4),

		SERVER_5(5),

		SERVER_6(6),

		SERVER_7(7),

		SERVER_8(8),

		SERVER_9(9),

		SERVER_10(10),

		/**
		 * SERVER_MAX repeats SERVER_10's id and is declared after it, so fromId(10) returns
		 * SERVER_10; SERVER_MAX.getId() gives the upper bound 10, and fromId(11) returns null.
		 */
		SERVER_MAX(10);

		private long value;

		private static Map<Long, LicenseServerInstance> valueMap = new LinkedHashMap<Long, LicenseServerInstance>();

		static {
			for (LicenseServerInstance constant : LicenseServerInstance.values()) {
				// The guard skips SERVER_MAX, leaving 11 entries for 12 constants.
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private LicenseServerInstance(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static LicenseServerInstance fromId(long id) {
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			return "enum.LicenseServerInstance." + this.toString() + ".description";
		}

		public static LicenseServerInstance fromName(String name) {
			return valueOf(LicenseServerInstance.class, name);
		}

		public static String nameOf(LicenseServerInstance constant) {
			return constant.toString();
		}

	}

	/**
	 * Holds property names numbered from 0 up to 296, MAX_PROP_RELEASE_ and MAX_PROP_PROTOCOL_
	 * markers that reuse the id of the property declared just before them, and a second run from
	 * 16384 for the CLIENT_, PRODUCT_, INSTRUMENTATION, NOTIFICATION and related names; the last
	 * ten constants restart at 0 to 3 as small codes.
	 */
	public enum PropName implements CodedValue {

		UNDEFINED(0),

		MESSAGE_TYPE(1),

		SESSION_ID(2),

		SEQUENCE_NUMBER(3),

		CHECKSUM(4),

		USER(5),

		HOST(6),

		VENDOR(7),

		DISPLAY(8),

		PLATFORM(9),

		FLEX_VERSION(10),

		FLEX_REVISION(11),

		HEARTBEAT_INTERVAL(12),

		HEARTBEAT_TIMEOUT(13),

		LICENSE_NAME(14),

		LICENSE_VERSION(15),

		LICENSE_COUNT(16),

		LICENSE_ENTITLEMENT_ID(17),

		LICENSE_ACQUISITION_ID(18),

		LICENSE_SOURCE(19),

		LICENSE_GRANTED_COUNT(20),

		LICENSE_DATA(21),

		LICENSE_CODE(22),

		VENDOR_DATA(23),

		COMM_VERSION(24),

		COMM_REVISION(25),

		PROCESS_ID(26),

		SEQUENCE_ID(27),

		VENDOR_PORT(28),

		HANDSHAKE_SEED1(29),

		HANDSHAKE_SEED2(30),

		HANDSHAKE_SEED3(31),

		HANDSHAKE_SEED4(32),

		HANDSHAKE_TIME(33),

		LICENSE_GROUP(34),

		GROUP_END(35),

		ERROR(36),

		PLATFORM_LIST(37),

		REDIRECT(38),

		REDIRECT_HOST(39),

		REDIRECT_PORT(40),

		LICENSE(41),

		SPARE1(42),

		CAPABILITY_RESPONSE_LIFETIME(43),

		SERVER_LINE(44),

		SERVER_HOSTNAME(45),

		SERVER_PORT(46),

		SERVER_HOST_ID_STRUCT(47),

		VENDOR_LINE(48),

		VENDOR_OPTIONS_FILE(49),

		FEATURE(50),

		INCREMENT(51),

		EXPIRATION(52),

		LICENSE_KEY(53),

		SIGN(54),

		SIGN2(55),

		VENDOR_STRING(56),

		SERIAL_NUMBER(57),

		ISSUED_DATE(58),

		ISSUER(59),

		START_DATE(60),

		SUPERSEDE(61),

		SUPERSEDE_SIGN(62),

		NOTICE(63),

		OVERDRAFT(64),

		TSOK(65),

		TSONE_OK(66),

		HOST_ID_STRUCT(67),

		HOST_ID_TYPE(68),

		HOST_ID(69),

		BORROW(70),

		DUP_GROUP(71),

		SUITE_DUP_GROUP(72),

		HOST_BASED(73),

		USER_BASED(74),

		PACKAGE_SUITE(75),

		PACKAGE_SUITE_RESERVED(76),

		REQUEST_HOST_ID(77),

		/**
		 * Shares 77 with REQUEST_HOST_ID, which is declared earlier and is what fromId(77)
		 * returns.
		 */
		CAPABILITY_TRANSACTION_ID(77),

		CAPABILITY_PRODUCT(78),

		CAPABILITY_SIGNATURE_TYPE(79),

		LICENSE_TYPE(80),

		FLOAT_OK(81),

		MINIMUM(82),

		SIGNATURE_STRENGTH(83),

		SIGNATURELEVEL(84),

		ENCRYPTION_SEED1(85),

		ENCRYPTION_SEED2(86),

		ENCRYPTION_SEED3(87),

		ENCRYPTION_SEED4(88),

		PUBLIC_KEY(89),

		RECORD(90),

		CAPABILITY_RESPONSE_COUNT(91),

		LAST_RESPONSE_TIME_LOW(92),

		/**
		 * Alias of LAST_RESPONSE_TIME_LOW on 92, and LAST_UPDATE_TIME_HIGH likewise shares 93;
		 * fromId gives the RESPONSE names for both.
		 */
		LAST_UPDATE_TIME_LOW(92),

		LAST_RESPONSE_TIME_HIGH(93),

		LAST_UPDATE_TIME_HIGH(93),

		HISEND(94),

		SERVER_HOST_ID(95),

		ENTITLEMENT_ID(96),

		PRODUCT_ID(97),

		FULFILLMENT_ID(98),

		PUBLISHER_TRIAL_ID(99),

		PUBLISHER_DEFINED_DURATION(100),

		PUBLISHER_DEFINED_CRITERION(101),

		BLOCK_KEK(102),

		TRIAL_EXPIRATION(103),

		DATE_STRUCT(104),

		ANCHOR_KEK(105),

		SIGNATURE(106),

		SIGNATURE_VALUE(107),

		SIGNATURE_TYPE(108),

		PRIVATE_KEY(109),

		PUBLISHER_KEY(110),

		PUBLISHER_NAME(111),

		CRYPTOGRAPHIC_IDENTITY(112),

		CLIENT_SYMMETRIC_KEY(113),

		PUBLISHER_IDENTITY_VERSION(114),

		OBFUSCATED_PUBLIC_KEY(115),

		DICTIONARY(116),

		DICTIONARY_ITEM(117),

		DICTIONARY_ITEM_KEY(118),

		DICTIONARY_ITEM_VALUE(119),

		CAPABILITY_REQUEST_ACTIVATION_ID_LIST(120),

		CAPABILITY_REQUEST_RIGHTS_ID_LIST(120),

		CAPABILITY_REQUEST_ACTIVATION_ID(121),

		CAPABILITY_REQUEST_RIGHTS_ID(121),

		CAPABILITY_REQUEST_FORCE_RESPONSE(122),

		SIGNATURE_CLASS_NAME(123),

		STATUS(124),

		STATUS_ITEM(125),

		STATUS_CODE(126),

		STATUS_DETAIL(127),

		IDENTITY_NAME(128),

		STATUS_CATEGORY(129),

		UNCOUNTED(130),

		FEATURE_INFO(131),

		CAPABILITY_DESIRED_FEATURES(132),

		CAPABILITY_EXISTING_FEATURES(133),

		SERVED_LICENSE(134),

		SERVED_LICENSE_OVERRIDES(135),

		SERVER_LICENSE_RENEW_INTERVAL(136),

		SERVER_PRIVATE_KEY(137),

		SERVER_PUBLIC_KEY(138),

		OBFUSCATED_SERVER_PRIVATE_KEY(139),

		OBFUSCATED_SERVER_PUBLIC_KEY(140),

		UNUSED1(141),

		UNUSED2(142),

		UNUSED3(143),

		UNUSED4(144),

		FEATURE_ID(145),

		SIGNATURE_SOURCE(146),

		SIGNATURE_KEY_REVISION(147),

		BACK_OFFICE_KEY_REVISION(148),

		SERVER_KEY_REVISION(149),

		CAPABILITY_DESIRED_RIGHTS(150),

		RIGHTS_INFO(151),

		ACTIVATION_ID(152),

		RIGHTS_ID(152),

		RIGHTS_COPIES(153),

		ERROR_RESPONSE_CODE(154),

		SERVER_DEBIT(155),

		SERVER_DEBITS(156),

		SERVER_VALIDATIONS(157),

		SERVER_DEVICE_RECORD(158),

		UNUSED5(159),

		SIGNATURE_SHARED_SECRET_ID(160),

		OBFUSCATED_PRIVATE_WRAPPING_KEY(161),

		WRAPPED_SERVER_PRIVATE_KEY(162),

		/**
		 * Each MAX_PROP_ marker carries the same id as the property declared just before it, here
		 * WRAPPED_SERVER_PRIVATE_KEY at 162, so fromId(162) returns that property and the marker's
		 * value is read only through getId or toInt.
		 */
		MAX_PROP_RELEASE_2_1_0(162),

		MAX_PROP_PROTOCOL_0(162),

		SERVER_NAME(163),

		SERVER_MAIN_URI(164),

		SERVER_BACKUP_URI(165),

		REQUEST_HOST_ID_TYPE(166),

		CAPABILITY_TRANSACTION_ID_TYPE(166),

		HOST_NAME(167),

		DEVICE_NAME(167),

		HOST_TYPE(168),

		DEVICE_TYPE(168),

		/**
		 * Here two aliases come before the markers: HOST_TYPE and DEVICE_TYPE share 168 with
		 * MAX_PROP_RELEASE_3_0_0 and MAX_PROP_PROTOCOL_1, and fromId(168) returns HOST_TYPE.
		 */
		MAX_PROP_RELEASE_3_0_0(168),

		MAX_PROP_PROTOCOL_1(168),

		UNUSED6(169),

		UNUSED7(170),

		ERROR_DETAIL(171),

		UNUSED8(172),

		FNE_VERSION(173),

		FNE_VERSION_MAJOR(174),

		FNE_VERSION_MINOR(175),

		FNE_VERSION_MAINT(176),

		MAX_PROP_RELEASE_3_1_0(176),

		MAX_PROP_PROTOCOL_2(176),

		LAST_SYNC_TIME(177),

		CLIENT_ID(178),

		DEVICE_ID(178),

		CLIENT_ID_TYPE(179),

		DEVICE_ID_TYPE(179),

		MAX_SYNC_RECORDS(180),

		CLIENT_SYNC(181),

		DEVICE_SYNC(181),

		LAST_UPDATE_TIME(182),

		SERVER_ID(183),

		SERVER_ID_TYPE(184),

		SERVED_STATUS(185),

		CONCURRENT_FEATURE(186),

		SERVED_FEATURE(186),

		OVERAGE_FEATURE(187),

		SWH_FORCE_STALE_RESPONSE(188),

		RENEW_INTERVAL(189),

		BORROW_INTERVAL(190),

		MESSAGE_TIME(191),

		EXPIRATION_TIMESTAMP_SECONDS(192),

		TIMESTAMP_LOW(193),

		TIMESTAMP_HIGH(194),

		TIMESTAMP_UNITS(195),

		TARGET_ID(196),

		TARGET_ID_TYPE(197),

		SOURCE_ID(198),

		SOURCE_ID_TYPE(199),

		EXPIRATION_GRANULARITY(200),

		VALIDATION_FEATURE(201),

		PROTOCOL_VERSION(202),

		USAGE_BASED_INFO_MSG(203),

		USAGE_BASED_INFO_MSG_TIMESTAMP_LOW(204),

		USAGE_BASED_INFO_MSG_TIMESTAMP_HIGH(205),

		MAX_PROP_RELEASE_4_0_0(205),

		MAX_PROP_PROTOCOL_3(205),

		MACHINE_TYPE(206),

		VIRTUAL_MACHINE_INFO(207),

		UNUSED10(208),

		UNUSED9(209),

		IS_SERVER(210),

		MAX_PROP_RELEASE_4_1_0(210),

		MAX_PROP_PROTOCOL_4(210),

		HOST_UUID(211),

		DEVICE_UUID(211),

		SYNC_DELETED_START(212),

		SYNC_DELETED_END(213),

		SYNC_DELETED_COUNT(214),

		SYNC_OFFLINE(215),

		MAX_PROP_RELEASE_4_2_0(215),

		MAX_PROP_PROTOCOL_5(215),

		/**
		 * Three markers share 215 with SYNC_OFFLINE, so two release markers and one protocol
		 * marker report the same limit.
		 */
		MAX_PROP_RELEASE_4_5_0(215),

		METERED_FEATURE(216),

		METERED(217),

		LAST_CONSUME_TIME(218),

		REQUESTOR_ID(219),

		ACQUISITION_ID(220),

		ENTERPRISE_ID(221),

		UNDO_INTERVAL(222),

		APPLICATION_TYPE(223),

		CORRELATION_ID(224),

		NO_LICENSE_REQUIRED(225),

		LICENSE_COUNT_HIGH(226),

		OVERDRAFT_HIGH(227),

		REQUEST_HOST_ID_INVALID(228),

		TEMPLATE_ID(229),

		REQUESTED_COPIES(230),

		OLD_REQUESTED_COPIES(231),

		CONSUMED_COPIES(232),

		OLD_CONSUMED_COPIES(233),

		ADD_ON_INCLUDED(234),

		ADD_ON_INFO(235),

		OVERDRAFT_UNCAPPED(236),

		REUSABLE(237),

		SHORT_CODE_PUBLISHER_DATA(238),

		INCLUDE_VENDOR_DICTIONARY(239),

		MAX_PROP_RELEASE_4_6_0(239),

		MAX_PROP_PROTOCOL_6(239),

		MAX_PROP_RELEASE_4_7_0(239),

		SOURCE_IDS(240),

		CLIENT_PROFILE_TYPE(241),

		COLLECTED_HOST_ID_TYPE(242),

		DEFAULT_COUNTING_HOST_ID_TYPE(243),

		SUPPORTED_LICENSE_MODEL(244),

		TRUSTED_STORAGE_TYPE(245),

		ANCHOR_TYPE(246),

		USAGE_REPORT_REQUIRED(247),

		TRIALS_ALLOWED(248),

		CERTIFICATE_CASE_SENSITIVE(249),

		CERTIFICATE_PUBLIC_KEY(250),

		CERTIFICATE_SIGNATURE_STRENGTH(251),

		CERTIFICATE_SIGNATURE_TYPE(252),

		VIRTUALIZATION_ALLOWED(253),

		TRUSTED_CLIENT(254),

		CLIENT_HOST_ID(255),

		INCLUDE_VENDOR_DICTIONARY_KEY(256),

		REQUEST_OPERATION(257),

		COUNT_UNCAPPED(258),

		MAX_PROP_RELEASE_5_0_0(258),

		MAX_PROP_PROTOCOL_7(258),

		ONE_TIME_ACTIVATION(259),

		CONFIRMATION_REQUEST_NEEDED(260),

		ACTIVATED_COUNT(261),

		ANCHOR_CONFIGURATION(262),

		FEATURE_ACTIVATION_SUMMARY(263),

		MAX_PROP_RELEASE_5_1_0(263),

		MAX_PROP_PROTOCOL_8(263),

		MAX_PROP_RELEASE_5_2_0(263),

		SERVED_BUFFER(264),

		FEATURE_SERVED_BUFFER_SUMMARY(265),

		SERVED_BUFFER_COUNT(266),

		SERVER_OVERAGE_CONTROL_ENABLED(267),

		MAX_PROP_RELEASE_5_5_0(267),

		MAX_PROP_PROTOCOL_9(267),

		DICTIONARY_ITEM_INCLUDED(268),

		NO_VIRTUAL_CLIENTS(269),

		PUBLISHER_SETTINGS(270),

		PUBLISHER_IDENTITY(271),

		MAX_PROP_RELEASE_2014_3_0(271),

		MAX_PROP_RELEASE_6_0_0(271),

		MAX_PROP_PROTOCOL_10(271),

		SYNC_VERSION(272),

		USED_COUNT(273),

		USED_COUNT_HIGH(274),

		METERED_USAGE_SUMMARY(275),

		MAINTENANCE_INTERVAL_END(276),

		MAX_PROP_RELEASE_2014_9_0(276),

		MAX_PROP_PROTOCOL_11(276),

		ALLOW_CURRENT_RESPONSE_REPLAY(277),

		MAX_PROP_RELEASE_5_5_1(277),

		MAX_PROP_PROTOCOL_12(277),

		ENVIRONMENT_ID_INTERVAL_END(278),

		MAX_PROP_RELEASE_2015_03_SP1(278),

		MAX_PROP_PROTOCOL_13(278),

		CAPABILITY_FEATURE_SELECTOR(279),

		CAPABILITY_REQUEST_INCREMENTAL(280),

		PARTIAL_DESIRED_FEATURE(281),

		MAX_PROP_RELEASE_2015_09(281),

		MAX_PROP_PROTOCOL_14(281),

		SERVER_INSTANCE(282),

		CLONE_SUSPECT(283),

		RESET_BINDING(284),

		BINDING_BREAK_TYPE(285),

		BINDING_GRACE_PERIOD_END(286),

		SCRIPTS(287),

		MAX_PROP_RELEASE_2016_3_0(287),

		MAX_PROP_PROTOCOL_15(287),

		BACKUP_SERVER(288),

		PREVIEW_RESPONSE(289),

		CAPABILITY_DESIRED_FEATURES_ALL(290),

		LICENSE_MAX_COUNT(291),

		LICENSE_MAX_COUNT_HIGH(292),

		MAX_PROP_RELEASE_2016_8_0(292),

		MAX_PROP_PROTOCOL_16(292),

		LAST_RESPONSE_TIME_MILLISECONDS(293),

		RIGHTS_PARTIAL(294),

		MAX_PROP_RELEASE_2017_2_0(294),

		MAX_PROP_PROTOCOL_17(294),

		ENTITLEMENT_EXPIRATION(295),

		XT_CONFIGURATION(296),

		MAX_PROP_RELEASE_2017_8_0(296),

		MAX_PROP_PROTOCOL_18(296),

		/**
		 * The second run starts here at 16384 and runs consecutively to FNC_MSG_DELIVERED at
		 * 16520; ids from 297 to 16383 resolve to null.
		 */
		CLIENT_IDENTIFICATION(16384),

		CLIENT_MACHINE_OS(16385),

		PRODUCT_IDENTIFICATION(16386),

		PRODUCT_CODE(16387),

		PRODUCT_RELEASE(16388),

		PRODUCT_LANGUAGE(16389),

		PRODUCT_OS(16390),

		PRODUCT_PROFILE(16391),

		PRODUCT_PROFILE_ITEM(16392),

		PRODUCT_PROFILE_GROUP(16393),

		PRODUCT_PROFILE_NAME(16394),

		PRODUCT_PROFILE_VALUE(16395),

		INSTRUMENTATION(16396),

		INSTRUMENTATION_ITEM(16397),

		INSTRUMENTATION_TIMESTAMP(16398),

		INSTRUMENTATION_GROUP(16399),

		INSTRUMENTATION_ACTION(16400),

		INSTRUMENTATION_VALUE(16401),

		DEMOGRAPHICS(16402),

		DEMOGRAPHICS_ALLOW(16403),

		DEMOGRAPHICS_ITEM(16404),

		DEMOGRAPHICS_NAME(16405),

		DEMOGRAPHICS_SIGNATURE(16406),

		DEMOGRAPHICS_OS_DETAILS(16407),

		DEMOGRAPHICS_BROWSER_DETAILS(16408),

		PLATFORM_TYPE(16409),

		FNC_UNUSED1(16410),

		FNC_UNUSED2(16411),

		NOTIFICATION_COLLECTION(16412),

		NOTIFICATION_ITEM(16413),

		NOTIFICATION_AUTHID(16414),

		NOTIFICATION_AUTHMSGDISPLAY(16415),

		NOTIFICATION_AUTHMSGFAILED(16416),

		NOTIFICATION_BASKETPRIORITY(16417),

		NOTIFICATION_BASKETABLE(16418),

		NOTIFICATION_BROWSER(16419),

		NOTIFICATION_CALLOUTURL(16420),

		NOTIFICATION_CATFILTER(16421),

		NOTIFICATION_COMMANDLINE(16422),

		NOTIFICATION_DESCRIPTION(16423),

		NOTIFICATION_DETAILS(16424),

		NOTIFICATION_DETAILSURL(16425),

		NOTIFICATION_DOWNLOADTYPE(16426),

		NOTIFICATION_DOWNLOADURL(16427),

		NOTIFICATION_ELEVREQ(16428),

		NOTIFICATION_ENTITLEMENTID(16429),

		NOTIFICATION_EXPIREDATE(16430),

		NOTIFICATION_FILEPATH(16431),

		NOTIFICATION_ID(16432),

		NOTIFICATION_ISVID(16433),

		NOTIFICATION_ISVSTATUS(16434),

		NOTIFICATION_ISVTIER(16435),

		NOTIFICATION_LANGUAGECODE(16436),

		NOTIFICATION_LEGACYMODE(16437),

		NOTIFICATION_LICENSEEXPLEADTIME(16438),

		NOTIFICATION_MEDIATYPE(16439),

		NOTIFICATION_MESSAGESTATUS(16440),

		NOTIFICATION_MSGCATID(16441),

		NOTIFICATION_MSGORDER(16442),

		NOTIFICATION_MSGSEV(16443),

		NOTIFICATION_MSGTYPE(16444),

		NOTIFICATION_ORDERBY(16445),

		NOTIFICATION_RLSDISPLAYNAME(16446),

		NOTIFICATION_RULESETID(16447),

		NOTIFICATION_SDOPTION(16448),

		NOTIFICATION_SDURL(16449),

		NOTIFICATION_SECURITYPASSWORD(16450),

		NOTIFICATION_SECURITYSIGNATURE(16451),

		NOTIFICATION_SECURITYTYPE(16452),

		NOTIFICATION_SEVERITY(16453),

		NOTIFICATION_STARTDATE(16454),

		NOTIFICATION_STATUS(16455),

		NOTIFICATION_TARGETDIR(16456),

		NOTIFICATION_TITLE(16457),

		NOTIFICATION_TYPE(16458),

		NOTIFICATION_TYPEFILTER(16459),

		NOTIFICATION_UITYPE(16460),

		NOTIFICATION_CATTITLE(16461),

		NOTIFICATION_CURRLSID(16462),

		NOTIFICATION_DOWNLOADSIZE(16463),

		NOTIFICATION_LOGO(16464),

		NOTIFICATION_PRID(16465),

		NOTIFICATION_PRLOGO(16466),

		NOTIFICATION_PRNAME(16467),

		NOTIFICATION_PRODUCTID(16468),

		NOTIFICATION_RLSID(16469),

		NOTIFICATION_RLSNAME(16470),

		NOTIFICATION_VERSTATUS(16471),

		NOTIFICATION_VERSIONID(16472),

		NOTIFICATION_AUTHURL(16473),

		FNC_STATUS_LOG(16474),

		FNC_STATUS_CODE(16475),

		FNC_STATUS_COMMENT(16476),

		FNC_STATUS_XFERRATE(16477),

		NOTIFICATION_CONDITIONS(16478),

		NOTIFICATION_CONDITION_COLLECTION(16479),

		NOTIFICATION_CONDITION_ITEM(16480),

		NOTIFICATION_CONDITION_ID(16481),

		NOTIFICATION_CONDITION_TYPE(16482),

		NOTIFICATION_CONDITION_OPERATION(16483),

		NOTIFICATION_CONDITION_PARAM1(16484),

		NOTIFICATION_CONDITION_PARAM2(16485),

		NOTIFICATION_CONDITION_PARAM3(16486),

		NOTIFICATION_CONDITION_GROUP(16487),

		NOTIFICATION_CONDITION_ITEM_ID(16488),

		NOTIFICATION_TEST_UPDATE_PIN(16489),

		INSTRUMENTATION_DATA(16490),

		INSTRUMENTATION_DATA_ITEM(16491),

		INSTRUMENTATION_DATA_KEY(16492),

		INSTRUMENTATION_DATA_VALUE(16493),

		INSTRUMENTATION_DATA_TYPE(16494),

		EVENT_DATA(16495),

		EVENT_DATA_TYPE(16496),

		EVENT_DATA_TIMESTAMP(16497),

		FILEUPLOAD_OVERWRITE(16498),

		FILEUPLOAD_INFO(16499),

		FILEUPLOAD_FILESIZE(16500),

		FILEUPLOAD_FILESIZE_HIGH(16501),

		FILEUPLOAD_FILESIZE_LOW(16502),

		FILEUPLOAD_FILENAME(16503),

		FILEUPLOAD_FILETYPE(16504),

		FILEUPLOAD_DEST_CLIENT(16505),

		FILEUPLOAD_DEST_SERVER(16506),

		FILEUPLOAD_TRANSACTIONID(16507),

		CUST_ATTR(16508),

		CUST_ATTR_TYPE(16509),

		CUST_ATTR_NAME(16510),

		CUST_ATTR_VALUE(16511),

		FNC_DOWNLOAD_START(16512),

		FNC_DOWNLOAD_SUCCESS(16513),

		FNC_DOWNLOAD_FAILURE(16514),

		FNC_INSTALL_START(16515),

		FNC_INSTALL_COMPLETE(16516),

		FNC_SIGNATURE_CHECK_FAILURE(16517),

		FNC_MSG_READ(16518),

		FNC_MSG_HIDDEN(16519),

		FNC_MSG_DELIVERED(16520),

		/**
		 * From here the constants restart at small ids that collide with the first properties,
		 * UNDEFINED 0, MESSAGE_TYPE 1, SESSION_ID 2 and SEQUENCE_NUMBER 3, all declared earlier,
		 * so fromId never returns any of these last ten constants; they are reachable only by name
		 * or direct reference, and getId gives their small code.
		 */
		EVENT_DATA_TYPE_UNKNOWN(0),

		EVENT_DATA_TYPE_FILEUPLOAD(1),

		EVENT_DATA_TYPE_FILEUPLOAD_SUCCESS(2),

		EVENT_DATA_TYPE_FILEUPLOAD_FAILURE(3),

		/**
		 * The same holds for this group: fromId(1) returns MESSAGE_TYPE, not
		 * UPLOAD_OVERWRITE_ALWAYS.
		 */
		UPLOAD_OVERWRITE_DEFAULT(0),

		UPLOAD_OVERWRITE_ALWAYS(1),

		UPLOAD_OVERWRITE_NEVER(2),

		/**
		 * CUST_ATTR_TYPE_STR and CUST_ATTR_TYPE_INT share ids 1 and 2 with UPLOAD_OVERWRITE_ALWAYS
		 * and UPLOAD_OVERWRITE_NEVER as well, so getId alone cannot tell which group a value came
		 * from.
		 */
		CUST_ATTR_TYPE_UNKNOWN(0),

		CUST_ATTR_TYPE_STR(1),

		CUST_ATTR_TYPE_INT(2);

		private long value;

		private static Map<Long, PropName> valueMap = new LinkedHashMap<Long, PropName>();

		static {
			for (PropName constant : PropName.values()) {
				// The guard folds every alias and marker into the constant declared first for its
				// id, so the map has one entry per distinct id, each between 0 and 296 or between
				// 16384 and 16520.
				if (!valueMap.containsKey(constant.getId())) {
					valueMap.put(constant.getId(), constant);
				}
			}
		}

		private PropName(long id) {
			this.value = id;
		}

		@Override
		public int toInt() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				// Ids in this enum top out at 16520, well inside the int range, so toInt returns
				// each id unchanged.
				return (int) this.value;
			}
			throw new RuntimeException("Id value is not a 32-bit value");
		}

		@Override
		public long getId() {
			return this.value;
		}

		public static PropName fromId(long id) {
			// fromId(152) returns ACTIVATION_ID, not RIGHTS_ID, and fromId(0) returns UNDEFINED
			// even for a value taken from an EVENT_DATA_TYPE_ or CUST_ATTR_TYPE_ constant, so
			// those groups must be resolved with fromName or the constant itself.
			return valueMap.get(id);
		}

		@Override
		public String getDescriptionKey() {
			// MAX_PROP_PROTOCOL_18 yields "enum.PropName.MAX_PROP_PROTOCOL_18.description";
			// markers and aliases each get their own key, but through an id only the constants
			// fromId returns are reached.
			return "enum.PropName." + this.toString() + ".description";
		}

		public static PropName fromName(String name) {
			// The name path reaches every constant, including the markers and the late small-code
			// groups that fromId cannot return.
			return valueOf(PropName.class, name);
		}

		public static String nameOf(PropName constant) {
			return constant.toString();
		}

	}

	/**
	 * Nested in an interface, so it is implicitly public and static; each enum above implements
	 * all three methods the same way, differing only in the type name inside the description key.
	 */
	interface CodedValue {

		/**
		 * Implementations throw a RuntimeException when the id does not fit in 32 bits instead of
		 * truncating it.
		 */
		int toInt();

		/**
		 * Returns the full stored id; this is the value fromId reverses, though for an alias it
		 * leads back to the first constant declared with that id.
		 */
		long getId();

		/**
		 * Implementations return "enum." plus the simple enum name, a dot, the constant name and
		 * ".description".
		 */
		String getDescriptionKey();

	}

}
