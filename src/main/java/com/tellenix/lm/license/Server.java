/*
 * Parses a server line into host IDs and adds each one to the inherited HostIdList. The
 * constructor splits the line into components, and matchPattern tests each component against the
 * shared PATTERNS table in order. The first pattern that matches fully adds its HostIdType and
 * captured value to the list. If any component matches no pattern, the constructor throws
 * LicenseMessageException with DEVICE_ID_PARSE and the whole line as the argument. IDs already
 * added before the failure stay in the object, but the object is never returned to the caller.
 */
package com.tellenix.lm.license;

import com.tellenix.lm.ErrorKeys;
import com.tellenix.lm.TellenixTypes.HostIdType;
import com.tellenix.lm.license.LicenseMessage.LicenseMessageException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Representation of a <code>SERVER</code> line in a license file.
 * <p>
 * The line is a list of host IDs separated by whitespace or commas; each one must match
 * one of the known host ID patterns.
 */
public class Server
    extends HostIdList
{

    // Construction

    /**
     * Construct a server line object from a serialized representation.
     * @param str
     * @throws LicenseMessageException
     */
    public Server(String str)
        throws LicenseMessageException
    {
        // Splits on whitespace runs or on commas with optional spaces around them. For example,
        // "1a2b, ANY USER=bob" gives "1a2b", "ANY" and "USER=bob". Leading whitespace produces an
        // empty first component, which no pattern accepts, so such a line throws.
        String [] components = str.split("(\\s+|\\s*,\\s*)");
        for (String component : components) {
            if (!matchPattern(component)) {
                throw new LicenseMessageException(ErrorKeys.DEVICE_ID_PARSE, str);
            }
        }
    }

    // Operations

    private boolean matchPattern(String str) {
        // Tries the patterns in table order, and the first match wins. For example, "abc" (three
        // hex digits) is taken as LONGHOSTID, while twelve hex digits fit only ETHERNET.
        for (HostPattern hp : PATTERNS) {
            String match = hp.match(str);
            if (match != null) {
                // Stores only the captured group, so "USER=bob" is added as type USER with the
                // value "bob".
                addHostId(hp.hostIdType, match);
                return true;
            }
        }
        return false;
    }

    // Internal

    /**
     * Records the host ID type and the compiled regex pattern for matching one at a time.
     */
    private static class HostPattern {
        /**
         * The HostIdType recorded when this pattern matches.
         */
        private HostIdType  hostIdType;
        private Pattern     pattern;

        public HostPattern(HostIdType type, String regex) {
            this.hostIdType = type;
            // Compiles the pattern once, when the PATTERNS table is built at class initialization,
            // and reuses it for every match.
            this.pattern = Pattern.compile(regex);
        }

        public String match(String str) {
            Matcher matcher = pattern.matcher(str);
            // matches() requires the whole component to fit the pattern, so "ANYX" is not accepted
            // as ANY.
            if (matcher.matches()) {
                // Group 1 is the value without its prefix. In the VSN pattern, the prefix
                // alternatives are a non-capturing group, so group 1 is still the hex value.
                return matcher.group(1);
            }
            return null;
        }
    }

    /**
     * The table is static and shared by every Server. Its entries are ordered, and a component is
     * tested against them from the top, so moving an entry can change which type a component gets.
     */
    private static HostPattern [] PATTERNS = {
        new HostPattern(HostIdType.LONGHOSTID, "([0-9a-fA-F]{1,8})"),
        new HostPattern(HostIdType.ETHERNET, "([0-9a-fA-F]{12})"),
        new HostPattern(HostIdType.ANY, "(ANY)"),
        new HostPattern(HostIdType.USER, "USER=([^\\s]+)"),
        new HostPattern(HostIdType.DISPLAY, "DISPLAY=([^\\s]+)"),
        new HostPattern(HostIdType.HOSTNAME, "HOSTNAME=([^\\s]+)"),
        new HostPattern(HostIdType.STRING, "ID_STRING=([^\\s]+)"),
        new HostPattern(HostIdType.VSN, "(?:DISK_SERIAL_NUM|VSN)=([0-9a-fA-F]+)"),
        new HostPattern(HostIdType.INTERNET, "INTERNET=(\\d+\\.\\d+\\.\\d+\\.\\d+)"),
        new HostPattern(HostIdType.INTERNET6, "INTERNET=([0-9a-fA-F:/]+)"),
        new HostPattern(HostIdType.FLEXID6, "FLEXID=6-([^\\s]+)"),
        new HostPattern(HostIdType.FLEXID7, "FLEXID=7-([^\\s]+)"),
        new HostPattern(HostIdType.FLEXID8, "FLEXID=8-([^\\s]+)"),
        new HostPattern(HostIdType.FLEXID9, "FLEXID=9-([^\\s]+)"),
        new HostPattern(HostIdType.FLEXID10, "FLEXID=10-([^\\s]+)"),
        new HostPattern(HostIdType.HOSTDOMAIN, "DOMAIN=([^\\s]+)"),
        new HostPattern(HostIdType.COMPOSITE, "COMPOSITE=([^\\s]+)"),
        new HostPattern(HostIdType.VM_UUID, "VM_UUID=([^\\s]+)"),
        new HostPattern(HostIdType.TOLERANT, "TOLERANT=([^\\s]+)"),
        new HostPattern(HostIdType.AMAZON_AMI, "AMZN_AMI=([^\\s]+)"),
        new HostPattern(HostIdType.AMAZON_EIP, "AMZN_EIP=([^\\s]+)"),
        new HostPattern(HostIdType.AMAZON_IID, "AMZN_IID=([^\\s]+)"),
        new HostPattern(HostIdType.EXTENDED, "EXTENDED=([^\\s]+)"),
        new HostPattern(HostIdType.PUBLISHER_DEFINED, "PUBLISHER_DEFINED=([^\\s]+)")
    };
}
