/*
 * Holds a host id value with its type and converts between that pair and the other forms the
 * package uses: property-map records, space-separated "TYPE value" strings, and display text.
 * fromRecord, listOf and parseList all build ids through create, which gives the TOLERANT type a
 * ToleranceFeature when its value parses. Type names typed by users go through parseType, which
 * matches against the supported types loaded once by the static block, and formatSupportedTypes
 * renders that same list as wrapped text. equals and hashCode stay consistent by lower-casing
 * values, since some types compare without regard to case.
 */
package com.tellenix.lm.license;

import com.tellenix.lm.LicenseException;
import com.tellenix.lm.license.LicenseMessage.PropertyMap;
import com.tellenix.lm.messages.Messages;
import com.tellenix.lm.TellenixTypes.HostIdType;
import com.tellenix.lm.TellenixTypes.PropName;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * A host id value together with its type specifier.
 * <p>
 * 
 * @see HostIdType
 */
public class HostId {
    /**
     * Construct {@code null} host id
     */
    public HostId() {
    }

    public HostId(HostIdType type, String value) {
        this.type = type;
        this.value = value;
    }

    /**
     * Reads the value from HOST_ID and the type from HOST_ID_TYPE; unlike fromRecord, this never
     * produces a ToleranceFeature, even for the TOLERANT type.
     */
    public HostId(PropertyMap properties) {
        this(
            properties.getString(PropName.HOST_ID),
            HostIdType.fromId(properties.getInt(PropName.HOST_ID_TYPE)));
    }
    
    protected HostId(String value, HostIdType type) {
        this.type = type;
        this.value = value;
    }
    
    public static HostId fromRecord(PropertyMap rec) {
        return HostId.create(
            HostIdType.fromId(rec.getInt(PropName.HOST_ID_TYPE)),
            rec.getString(PropName.HOST_ID));
    }
    
    /**
     * For TOLERANT, any exception from building the ToleranceFeature is swallowed and a plain
     * HostId of that type is returned, so a malformed tolerant value is only reported through
     * validate.
     */
    public static HostId create(HostIdType type, String value) {
        if (type == HostIdType.TOLERANT) {
            try {
                return new ToleranceFeature(value);
            }
            catch (Exception e) {
            }
        }

        return new HostId(value, type);
    }
    
    public static List<HostId> listOf(HostIdType type, String value) {
        List<HostId> ids = new LinkedList<>();
        ids.add(HostId.create(type, value));
        return ids;
    }
    
    /**
     * Only TOLERANT values are inspected; every other type passes whatever its value.
     */
    public static void validate(String value, HostIdType type) throws LicenseException {
        if (type == HostIdType.TOLERANT) {
            new ToleranceFeature(value);  // throws LicenseException if malformed
        }
    }
    
    public HostIdType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
    
    /**
     * Matching is by prefix against the supported list after trimming and upper-casing, and an
     * exact name returns at once. For example, if ETHERNET were supported and no other supported
     * name began with ETH, input " eth " would become ETH and resolve to ETHERNET.
     */
    public static HostIdType parseType(String str) throws LicenseException {
        if (str == null || str.trim().length() == 0) {
            throw new LicenseException("flxErr.deviceIdTypeEmpty");
        }

        str = str.trim().toUpperCase();
        int matches = 0;
        HostIdType singleMatch = null;
        for (HostIdType type : supportedTypes) {
            String id = type.toString();
            if (id.startsWith(str)) {
                if (id.equals(str)) {
                    return type;
                }
                ++matches;
                singleMatch = type;
            }
        }

        // Reached only when no exact match was found. If FLEXID9 and FLEXID10 were both supported,
        // input "flexid" would hit both and be rejected here.
        if (matches > 1) {
            throw new LicenseException("flxErr.deviceIdTypeAmbiguous");
        }
        
        // fall back to types that are not in the supported list
        if (singleMatch == null) {
            // With no prefix hit, the text must equal an enum constant name exactly; any other
            // text is reported as an unknown type.
            try {
                singleMatch = HostIdType.valueOf(str);
            }
            catch (Exception e) {
                throw new LicenseException("flxErr.deviceIdTypeUnknown");
            }
        }
        return singleMatch;
    }
    
    /**
     * Returns the shared static array, not a copy, so writing into it changes what parseType and
     * formatSupportedTypes see.
     */
    public static HostIdType[] getSupportedTypes() {
        return supportedTypes;
    }
    
    /**
     * Lays the supported names out as a comma-separated list. A new line, starting with indent,
     * begins whenever the next name would pass width. col tracks the current 0-based column.
     */
    public static String formatSupportedTypes(String indent, int width) {
        if (indent == null) {
            indent = "";
        }
        
        int col = indent.length();  // col is 0 indexed
        boolean first = true;
        StringBuilder sb = new StringBuilder(indent);
        for (HostIdType type : supportedTypes) {
            String s = type.toString();
            // The 3 extra columns cover the ", " before the name and the "," left at the end of
            // the line if the next name wraps.
            int end = col + s.length() + 3;  // extra characters for separators
            if (end > width) {
                sb.append(",\n" + indent);
                first = true;
                col = indent.length();
            }
            if (first) {
                first = false;
            }
            else {
                sb.append(", ");
                col += 2;
            }
            sb.append(s);
            col += s.length();
        }
        return sb.toString();
    }

    /**
     * The base class always answers false.
     */
    public boolean isTolerant() {
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HostId)) {
            return false;
        }

        HostId hostId = (HostId)obj;
        // Types must be identical, so ids whose values are equal but whose types differ are never
        // equal.
        if (type != hostId.type) {
            return false;
        }

        // A null value equals only another null value, whatever the type.
        if (value == null) {
            return hostId.value == null;
        }
        if (type == null) {
            return value.equals(hostId.value);
        }
        switch (hostId.type) {
        case LONGHOSTID:
        case ETHERNET:
        case FLEXID7:
        case FLEXID8:
        case FLEXID9:
        case FLEXID10:
        case INTERNET6:
        case VSN:
        case VM_UUID:
            // these are the ids for which case should be ignored
            return value.equalsIgnoreCase(hostId.value);
        default:
            // every other id is compared case sensitively
            return value.equals(hostId.value);
        }
    }

    @Override
    public int hashCode() {
        // Lower-cased, as equals ignores case for some types; tolerant ids match by weight, so
        // they hash by type alone.
        return type == HostIdType.TOLERANT ? Objects.hashCode(type)
            : Objects.hash(type, value == null ? null : value.toLowerCase());
    }

    /**
     * Get the host id with its type suffix, suitable for display to users.
     *
     * @return a formatted string
     */
    @Override
    public String toString() {
        return formatWithType(type, value);
    }

    public static String formatWithType(HostIdType type, String hostId) {
        // STRING, ANY and a missing type are shown bare. Other types get a suffix, as
        // value/CamelCaseType.
        if (type == null || type == HostIdType.STRING || type == HostIdType.ANY) {
            return hostId;
        }
        return hostId + "/" + Codecs.toCamelCase(type.toString());
    }
    
    /**
     * Writes each id as its type name and value, all separated by single spaces. Two ids therefore
     * give "TYPE1 v1 TYPE2 v2", which parseList reads back. Null or empty input gives null.
     */
    public static String toRecordString(List<HostId> ids) {
        if (ids == null || ids.size() < 1) {
            return null;
        }
        
        StringBuilder sb = new StringBuilder();
        for (HostId id : ids) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(id.getType().toString()).append(' ').append(id.getValue());
        }
        
        return sb.toString();
    }
    
    public static List<HostId> parseList(String str) throws LicenseException {
        List<HostId> ids = new LinkedList<>();
        if (str == null) {
            return ids;
        }
        
        // Whitespace-separated terms must pair up as type then value. "ETHERNET abc" gives one id,
        // while one term, or three, is rejected. Null input gives an empty list.
        String[] terms = str.trim().split("\\s+");
        if (terms.length < 2 || terms.length % 2 != 0) {
            throw new LicenseException("flxErr.hostIdListConversion");
        }
        
        for (int i = 0; i < terms.length; i += 2) {
            ids.add(HostId.create(
                HostId.parseType(terms[i]),
                terms[i + 1]));
        }
        
        return ids;
    }

    private HostIdType type;
    /**
     * Protected so subclasses such as ToleranceFeature can set the value.
     */
    protected String value;
    
    /**
     * Host Id types read from the message bundle, as the string versions that would
     * appear in a license file.
     */
    private static HostIdType[] supportedTypes;
    static {
        try {
            String str = Messages.get("HostId.supportedTypeNames");
            // Names may be separated by a comma, colon, pipe or semicolon, with optional spaces
            // around each.
            String[] ids = str.split("\\s*[,:|;]\\s*");
            supportedTypes = new HostIdType[ids.length];
            for (int i = 0; i < ids.length; ++i) {
                supportedTypes[i] = HostIdType.valueOf(ids[i]);
            }
        }
        catch (Throwable t) {
            // A missing bundle entry or an unknown name leaves the list empty. parseType then
            // resolves only exact enum names, and formatSupportedTypes returns just the indent.
            supportedTypes = new HostIdType[0];
        }
    }
}
