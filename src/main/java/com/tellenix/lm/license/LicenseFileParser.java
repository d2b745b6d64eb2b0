package com.tellenix.lm.license;

import com.tellenix.lm.signer.Signer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A parser that reads license file text into a {@link LicenseFileRecord}.
 * <p>
 * <b>Encoding</b><br>
 * License files are read as UTF-8. A byte order mark at the start of the first
 * line is discarded.
 * <p>
 * <b>Versions</b><br>
 * Legacy version numbers have 1 or 2 components, like 1 or 2.3.<br>
 * By default, this parser uses the version rules for the interval system.<br>
 * Use {@link #setLegacyVersions(boolean)} to parse license files from legacy
 * systems.
 * <p>
 * <b>Comments</b><br>
 * A line whose first non-space character is a pound sign (#) is ignored by the
 * parser.
 * <p>
 * Problems found while parsing are collected in {@link #getErrors()} and
 * {@link #getWarnings()}.
 */
public class LicenseFileParser extends LicenseFileRecord {

    /**
     * Create new parser with no signer
     */
    public LicenseFileParser() {
        this(null, null);
    }

    /**
     * Create new parser with supplied {@link Signer}
     * 
     * @param signer
     *            a signer, or null if no signer if available
     * @param vendorName
     *            default vendor name
     */
    public LicenseFileParser(Signer signer, String vendorName) {
        super(signer);
        // A non-null vendorName is used as the vendor for features that name none, and a feature
        // naming a different vendor is rejected.
        this.vendorName = vendorName;
    }

    /**
     * Create new parser with supplied {@link Signer}
     * 
     * @param signer
     *            a signer, or null if no signer if available
     */
    public LicenseFileParser(Signer signer) {
        this(signer, null);
    }

    /**
     * Parse the supplied license file bytes into this record.
     * <p>
     * 
     * @param buf
     *            raw bytes of license file to parse
     * @throws IOException
     *             if there is an error reading the bytes
     * @throws LicenseMessage.LicenseMessageException
     *             if the record cannot be prepared for parsing
     * @see #getErrors()
     */
    public void parse(byte[] buf) throws IOException, LicenseMessage.LicenseMessageException {
        parse(new ByteArrayInputStream(buf));
    }

    /**
     * Parse the supplied license file stream into this record.
     * <p>
     * 
     * @param in
     *            license file raw byte data
     * @throws IOException
     *             if there is an error reading the bytes
     * @throws LicenseMessage.LicenseMessageException
     *             if the record cannot be prepared for parsing
     * @see #getErrors()
     */
    public void parse(InputStream in) throws IOException, LicenseMessage.LicenseMessageException {
        // Resets state so one parser can read several files. Without these clears, SERVER host ids
        // from an earlier file would attach to the next file's features, and old messages would
        // remain.
        clearLicenses();
        hostIdLists.clear();
        errors.clear();
        warnings.clear();
        
        // Bytes are always decoded as UTF-8, whatever the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

        LicenseLine line;
        boolean firstLine = true;
        // Only the first read may strip a byte order mark, so the flag is cleared after the first
        // call.
        while (null != (line = readLogicalLine(reader, firstLine))) {
            firstLine = false;
            String lineType 
                = line.getKeyword();
            // Keywords are matched case-sensitively, except VENDOR, which accepts any letter case.
            if (lineType.equals("FEATURE") || lineType.equals("INCREMENT")) {
                addFeature(line);
            }
            else if (lineType.equals("SERVER")) {
                // A SERVER line affects only the features after it, because each feature copies
                // the host id lists collected so far.
                addServer(line);
            }
            else if (lineType.equalsIgnoreCase("VENDOR")
                || lineType.equals("DAEMON")
                || lineType.equals("PACKAGE")
                || lineType.equals("UPGRADE")
                || lineType.equals("USE_SERVER")) {
                // ignore
            }
            else {
                // An unknown line is recorded as an error, and parsing continues with the next
                // line.
                errors.add("Unknown line type: " + line.getText());
            }
        }
    }
    
    /**
     * Get list of errors encountered during parsing.
     * 
     * @return non-null list of error message text, possibly empty
     */
    public List<String> getErrors() {
        return errors;
    }

    /**
     * Get list of warnings encountered during parsing.
     * 
     * @return non-null list of warning message text, possibly empty
     */
    public List<String> getWarnings() {
        return warnings;
    }

    /**
     * Indicate whether to parse version fields using legacy rules which recognize
     * 1 or 2 version components.
     * 
     * @return true if legacy versions, false if interval/increment versions
     */
    public boolean isLegacyVersions() {
        return legacyVersions;
    }

    /**
     * Set the version parsing rules to use legacy rules which recognize 1 or 2 version
     * components.
     * 
     * @param legacyVersions
     *            true if legacy versions, false if interval/increment versions
     */
    public void setLegacyVersions(boolean legacyVersions) {
        this.legacyVersions = legacyVersions;
    }

    /**
     * Read a complete logical line of a license file. A logical
     * line may span multiple physical lines if all but the last physical line ends with
     * a backslash character.
     * 
     * @param reader
     *            reader to use to get lines
     * @param firstLine
     *            true if this is first line of file
     * @return the logical line, or null at end of input
     * @throws IOException
     *             if there are problems reading the lines
     */
    private LicenseLine readLogicalLine(BufferedReader reader, boolean firstLine) throws IOException {
        // Starts true so the loop reads at least one physical line.
        boolean continued = true;
        String line = "";
        
        while (continued) {
            String segment = reader.readLine();
            // At end of input the text gathered so far is returned, even when the last line ended
            // with a backslash.
            if (segment == null) {
                break;
            }
            if (firstLine) {
                // discard byte order mark
                if (segment.startsWith("\uFEFF")) {
                    segment = segment.substring(1);  // decoded correctly
                } else if (segment.startsWith("\u00EF\u00BB\u00BF")) {
                    // Covers input whose UTF-8 byte order mark was decoded as three single-byte
                    // characters.
                    segment = segment.substring(3);  // decoded as latin 1
                }
                firstLine = false;
            }
            
            // Trimmed before the comment test so indented comments are recognized.
            segment = segment.trim();
            if (segment.startsWith("#")) {
                // continued keeps its previous value, so a comment between continued lines does
                // not end the logical line.
                continue;  // ignore comment; but even continued comment ignored
            }

            // Only a backslash that is the last non-space character continues the line, and the
            // backslash is removed.
            continued = segment.endsWith("\\");
            if (continued) {
                segment = segment.substring(0, segment.length() - 1);
            }
            
            // Segments are joined with one space. For example, "FEATURE f \" followed by "1.0
            // permanent 5" gives "FEATURE f 1.0 permanent 5".
            line = (line + " " + segment).trim();
            // Blank lines and comments before any text are skipped instead of ending the read.
            if (line.length() == 0) {
                // prime the pump for continued lines
                continued = true;
            }
        }
        
        // Text can only be empty at end of input, so null signals end of file.
        return line.length() == 0 ? null : new LicenseLine(line);
    }

    /**
     * Convenience class to reify one logical line in a license file.
     * A logical line may be composed of more than one physical line.
     */
    private static class LicenseLine {
        /**
         * Create a new license line
         * 
         * @param text
         *            text(s) of logical line
         */
        public LicenseLine(String text) {
            this.text = text;
            // Splits the text into attributes in order, and the keyword is the first one. For
            // example, NOTICE="two words" yields key NOTICE and value two words.
            Matcher m = ATTRIBUTE_PATTERN.matcher(text);
            while (m.find()) {
                attributes.add(new Attribute(
                    m.group("k1"),
                    m.group("k2"),
                    m.group("v1"),
                    m.group("v2")));
            }
        }

        /**
         * Get line keyword, or empty string if no keyword
         * 
         * @return if present, a keyword, otherwise empty string
         */
        public String getKeyword() {
            // The keyword is the first attribute's full text, so a first token written as
            // key=value never matches a line type.
            return attributes.size() > 0 ? attributes.get(0).toString() : "";
        }

        /**
         * Get all the attributes encoded in this line, including the keyword, if any.
         * 
         * @return a list with zero or more attributes
         */
        public List<Attribute> getAttributes() {
            return attributes;
        }
        
        /**
         * Get raw text of this line
         * 
         * @return raw text of this line
         */
        public String getText() {
            return text;
        }

        private List<Attribute> attributes = new LinkedList<>();
        private String text;

        /**
         * A key is either quoted text without quotes, or a run without spaces or '='. After '=', a
         * value is quoted text or a run without spaces, and it may be empty, so KEY= gives an
         * empty value rather than null.
         */
        private static Pattern ATTRIBUTE_PATTERN 
            = Pattern.compile("(\"(?<k1>[^\"]+)\"|(?<k2>[^\\s=]+))(=(\"(?<v1>[^\"]*)\"|(?<v2>[^\\s]*)))?");
    }

    /**
     * Convenience class to reify one attribute in a line. An attribute is a one word string,
     * optionally followed by = and a value.
     */
    private static class Attribute {
        /**
         * Create a new attribute
         * 
         * @param vk1
         *            1st option key value
         * @param vk2
         *            2nd option key value
         * @param vv1
         *            1st option data value
         * @param vv2
         *            2nd option data value
         */
        public Attribute(String vk1, String vk2, String vv1, String vv2) {
            // The regex alternatives are exclusive, so at most one of each pair is non-null. value
            // stays null when no '=' follows the key.
            key = vk1 != null ? vk1 : vk2;
            value = vv1 != null ? vv1 : vv2;
        }

        @Override
        public String toString() {
            // Quotes are not restored, so a quoted key or value containing spaces comes back bare.
            return value == null ? key : (key + '=' + value);
        }

        public String key;
        public String value;
    }

    /**
     * Digits, optionally followed by a dot and more digits. Both parts may be empty, so 1, 2.3 and
     * even an empty string match.
     */
    private static Pattern VERSION_PATTERN = Pattern.compile("(\\d*)(\\.(\\d*))?");
    /**
     * Matches permanent, or a day, a three-letter month and a year joined by hyphens. The whole
     * pattern ignores case.
     */
    private static Pattern EXPIRATION_PATTERN = Pattern.compile("(?i:permanent|\\d+-(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec)-\\d+)");
    /**
     * Exactly twelve hex digits, used to recognize a bare host id that has no keyword.
     */
    private static Pattern HOST_ID_PATTERN = Pattern.compile("[0-9A-Fa-f]{12}"); 

    /**
     * Add the feature license to the current collection.
     * <p>
     * The following syntaxes are allowed, each followed by optional attributes:
     * <ul>
     * <li> FEATURE name version expiration count</li>
     * <li> FEATURE name vendor version expiration count</li>
     * </ul>
     * 
     * @param line
     *            non-null feature line
     */
    private void addFeature(LicenseLine line) {
        try {
            String lineType = line.getKeyword();
            FeatureLicense.LicenseType type = lineType.equals("FEATURE") ? FeatureLicense.LicenseType.FeatureType : FeatureLicense.LicenseType.IncrementType;
            List<Attribute> atts = line.getAttributes();
            // Index 0 is the keyword, so positional arguments start at 1.
            int argIndex = 1;
            // Requires the keyword, the name and at least one more token.
            if (atts.size() < argIndex + 2) {
                throw new Exception(
                    "Feature line too short, expected feature name/version to be present: " + line.getText());
            }

            String name = atts.get(argIndex++).toString();
            String version = atts.get(argIndex++).toString();
            String vendor = vendorName == null ? "" : vendorName;
            String expiration = null;
            
            if (!VERSION_PATTERN.matcher(version).matches() 
                    && !EXPIRATION_PATTERN.matcher(version).matches()) {
                // second argument is not a legacy version: check whether an expiration follows
                if (atts.size() < argIndex + 1) {
                    throw new Exception(
                        "Feature line too short, expected version/expiration to be present: " + line.getText());
                }
                // If this token is an expiration, the second token stays the version, and
                // isValidVersion decides whether it is acceptable.
                expiration = atts.get(argIndex++).toString();
                if (!EXPIRATION_PATTERN.matcher(expiration).matches()) {
                    // no expiration, so assume the syntax:
                    //   FEATURE name vendor version ...
                    // and adjust by shifting
                    vendor = version;
                    version = expiration;
                    expiration = null;
                    // The vendor check applies only when a default vendor name was supplied.
                    if (vendorName != null && !vendor.equals(vendorName)) {
                        throw new Exception("Mismatched vendor name on feature: " + name + "/" + version);
                    }
                }
            }
            
            // A second token that is an expiration, as in FEATURE f1 permanent 5, means the
            // version is missing.
            if (EXPIRATION_PATTERN.matcher(version).matches()) {
                throw new Exception("Missing feature version: " + line.getText());
            }
            if (!FeatureLicense.isValidVersion(version, legacyVersions)) {
                throw new Exception("Invalid feature version: " + version);
            }
            if (legacyVersions) {
                // convert text version to interval version
                version = FeatureLicense.normalizeVersionShort(version);
            }
            // Both syntaxes and both version rule sets pass through here, so the stored version is
            // always normalized.
            String normalizedVersion = FeatureLicense.normalizeVersion(version);
            
            if (expiration == null) {
                if (atts.size() < argIndex + 1) {
                    throw new Exception(
                        "Feature line too short, expected expiration to be present: " + line.getText());
                }
                expiration = atts.get(argIndex++).toString();
            }
            // Also applied when the expiration came from the third token, so every stored
            // expiration is either lowercased or permanent.
            expiration = parseExpiration("expiration", expiration);
            
            // The count is checked before the FeatureLicense is built, so a short line creates
            // nothing.
            if (atts.size() < argIndex + 1) {
                throw new Exception("Feature line too short, expected count to be present: " + line.getText());
            }
            FeatureLicense fl = new FeatureLicense(type, name, vendor, normalizedVersion, expiration);
            
            String countValue = atts.get(argIndex++).toString();
            // uncounted and uncapped are accepted in any case. Anything else must be a
            // non-negative whole number.
            if (countValue.equalsIgnoreCase("uncounted")) {
                fl.resetCount();
            }
            else if (countValue.equalsIgnoreCase("uncapped")) {
                fl.uncapCount();
            }
            else {
            fl.setLicenseCount(parseLong("feature count", countValue));
            }
            
            // Remembers where the options start, because a bare host id is tolerated only in that
            // first position.
            int firstOptionIndex = argIndex;
            while (argIndex < atts.size()) {
                Attribute att = atts.get(argIndex);
                String attKey = att.key;
                String attValue = att.value;
                // Option keys are case-sensitive. A missing OVERDRAFT value is reported as an
                // invalid value.
                if (attKey.equals("OVERDRAFT")) {
                    // When overdraft is not allowed, the value is ignored with a warning and is
                    // not checked.
                    if (!isServerBound()) {
                        warnings.add("Overdraft is not allowed for features in this record type.");
                        }
                    else if ("uncapped".equalsIgnoreCase(attValue)) {
                        fl.uncapOverdraft();
                    }
                    else {
                        fl.setOverdraft(parseLong(attKey, attValue));
                    }
                }
                else if (attKey.equals("ISSUED")) {
                    // Date options accept permanent and reject a missing value.
                    fl.setIssuedDate(parseExpiration(attKey, attValue));
                }
                else if (attKey.equals("START")) {
                    fl.setStartDate(parseExpiration(attKey, attValue));
                }
                else if (attKey.equals("HOSTID")) {
                    fl.setHostIdStruct(createServer(requireValue(attKey, attValue)));
                }
                else if (attKey.equals("FEATURE_ID")) {
                    fl.setFeatureId(attValue);
                }
                else if (attKey.equals("VENDOR_STRING")) {
                    fl.setVendorString(requireValue(attKey, attValue));
                }
                else if (attKey.equals("SN")) {
                    fl.setSerialNumber(requireValue(attKey, attValue));
                }
                else if (attKey.equals("ISSUER")) {
                    fl.setIssuer(requireValue(attKey, attValue));
                }
                else if (attKey.equals("NOTICE")) {
                    fl.setNotice(requireValue(attKey, attValue));
                }
                else if (attKey.equals("MODEL")) {
                    String model = requireValue(attKey, attValue);
                    if ("concurrent".equalsIgnoreCase(model)) {
                    }
                    else if ("metered".equalsIgnoreCase(attValue)) {
                        fl.setMetered(true);
                        if (!isAllowMetered()) {
                            warnings.add("Metered features are not allowed for this record type.");
                        }
                    }
                    else {
                        warnings.add("Unknown MODEL value ignored: " + attValue);
                    }
                }
                else if (attKey.equals("UNDO_INTERVAL")) {
                    // Must be a non-negative int.
                    int sec = parseCount(attKey, attValue);
                    fl.setUndoInterval(sec);
                }
                else if (attKey.equals("REUSABLE")) {
                    // Flag options take effect by their presence alone, and any value given is
                    // ignored.
                    fl.setReusable(true);
                }
                else if (attKey.equals("METERED")) {
                    fl.setMetered(true);
                }
                else if (attKey.equals("BORROW_INTERVAL")) {
                    fl.setBorrowInterval(parseDuration(attKey, attValue));   
                }
                else if (attKey.equals("RENEW_INTERVAL")) {
                    // Accepts 0 through 100, so 101 is rejected.
                    fl.setRenewInterval(parseBoundedCount(attKey, attValue, 100));
                }
                else if (attKey.equals("ACTIVATE_ONCE")) {
                    fl.setOneTimeActivation(true);
                }
                else if (attKey.equals("ENTITLEMENT_EXPIRATION")) {
                    fl.setEntitlementExpiration(parseExpiration(attKey, attValue));
                }
                else if (attKey.equals("SIGN")) {
                    // the signature is not interpreted here
                }
                else {
                    // a bare twelve digit hex value as the first optional argument is a
                    // host id without keyword; it is skipped silently
                    if (argIndex != firstOptionIndex 
                            || !HOST_ID_PATTERN.matcher(attKey).matches()) {
                        // Unknown keywords are only warnings, so the feature is still added.
                        warnings.add("Unknown keyword ignored: " + attKey);
                    }
                }
                ++argIndex;
            }
            
            // These checks run after all options are read, so attribute order does not matter.
            if (!fl.isMetered()) {
                if (fl.getUndoInterval() != 0) {
                    warnings.add("Undo interval only allowed on metered features.");
                }
                if (fl.isReusable()) {
                    warnings.add("Reusable attribute only allowed on metered features.");
                }
            }
            else {
                if (fl.getUndoInterval() > 0 && fl.isReusable()) {
                    warnings.add("Can't combine reusable attribute with undo interval.");
                }
            }

            // add the server info for this feature
            for (HostIdList structs : hostIdLists) {
                fl.addServerHostIdStruct(structs);
            }

            // finally done
            addLicense(fl);
        }
        catch (Exception ex) {
            // Any failure drops this feature only. The message is recorded, and later lines are
            // still parsed.
            errors.add(ex.getLocalizedMessage());
        }
    }
    
    /**
     * Add the server host id to the current collection of hosts that are served by
     * this server daemon
     * 
     * @param line
     *            non-null server line
     */
    private void addServer(LicenseLine line) {
        String text = line.getText();
        try {
            List<Attribute> atts = line.getAttributes();
            // Needs at least three attributes. The attribute at index 2 becomes the server entry.
            if (atts.size() < 3) {
                throw new Exception("Server line too short");
            }
            
            hostIdLists.add(createServer(atts.get(2).toString()));
        }
        catch (Exception ex) {
            // The line text is appended because the message alone does not identify the line.
            errors.add(ex.getLocalizedMessage() + ": " + text);
        }
    }

    /**
     * Create a new server
     * 
     * @param hostName
     *            the host name of the server
     * @return non-null server with the specified hostName
     * @throws Exception
     *             if the server cannot be created from the value
     */
    private Server createServer(String hostName) throws Exception {
        return new Server(hostName);
    }

    /**
     * Parse a count from a string
     * 
     * @param key
     *            non-null count key
     * @param value
     *            non-null count value
     * @return value
     * @throws Exception
     *             if count is an invalid number
     */
    private int parseCount(String key, String value) throws Exception {
        return parseBoundedCount(key, value, null);
    }

    /**
     * Parse a count
     * 
     * @param name
     *            non-null name of attribute being parsed
     * @param value
     *            non-null attribute value
     * @param max
     *            maximum allowed value
     * @return value
     * @throws Exception
     *             if invalid number or out or range
     */
    private int parseBoundedCount(
        String name,
        String value,
        Integer max) throws Exception {
        int lvalue;
        try {
            // Non-numeric text and values outside int range both report an invalid number.
            lvalue = Integer.parseInt(value);
        }
        catch (Exception ex) {
            throw new Exception("Invalid number for " + name + ": " + value);
        }
        if (lvalue < 0) {
            throw new Exception("Value for " + name + " can't be negative: " + value);
        }
        // The maximum is inclusive, and null means no upper bound.
        if (max != null && lvalue > max) {
            throw new Exception("Value for " + name + " can't be larger than " + max + ": " + value);
        }

        return lvalue;
    }

    /**
     * Parse a long
     * 
     * @return value
     * @throws Exception
     *             if invalid number or negative
     */
    private long parseLong(
        String name,
        String value) throws Exception {
        long lvalue;
        try {
            // A null value also ends up here as an invalid value. Zero is accepted, and only
            // negatives are rejected below.
            lvalue = Long.parseLong(value);
        }
        catch (Exception ex) {
            throw new Exception("Invalid value for " + name + ": " + value);
        }
        if (lvalue < 0) {
            throw new Exception("Value for " + name + " can't be negative: " + value);
        }

        return lvalue;
    }
    
    /**
     * Parse a duration
     * 
     * @param name name of attribute being parsed
     * @param value attribute value
     * @return value
     * @throws Exception
     *             if the value cannot be parsed
     */
    private int parseDuration(String name, String value) throws Exception {
        return Codecs.parseDuration(value, name);
    }

    /**
     * Validate value is not null, throw exception if it is
     * 
     * @param name
     *            non-null name of attribute whose value must be non-null
     * @param value
     *            literal original string value
     * @return non-null value
     * @throws Exception
     *             if value is null
     */
    private String requireValue(String name, String value) throws Exception {
        if (value == null) {
            throw new Exception("Missing value for " + name);
        }
        return value;
    }
    
    /**
     * Validate date/permanent text
     * 
     * @param name
     *            non-null name of attribute whose value must be non-null
     * @param value
     *            literal original string value, must be permanent or a date
     * @return permanent or date
     * @throws Exception
     *             if value is null or malformed
     */
    private String parseExpiration(String name, String value) throws Exception {
        requireValue(name, value);
        
        try {
            // A null result from DateUtils.parseDate is taken as permanent. Any parse exception
            // becomes a format error.
            if (null == DateUtils.parseDate(value, false)) {
                return "permanent";
            }
        } catch (Exception ex) {
            throw new Exception("Invalid date format for " + name + ": " + value);
        }
        // Lowercased so month names are stored in one case.
        return value.toLowerCase();
    }

    /**
     * Host id lists from the SERVER lines seen so far in the current parse.
     */
    private List<HostIdList> hostIdLists = new ArrayList<>();
    private List<String> errors = new LinkedList<>();
    private List<String> warnings = new LinkedList<>();
    private String vendorName;
    private boolean legacyVersions;
}
