/*
 * A host id of the tolerant type made of typed, weighted byte elements and a match ratio from 0 to
 * 100. The string value is Base64 of a binary record: a version byte, the host role, the ratio and
 * the element count, then a stripe of type/weight byte pairs, then each element's length byte and
 * bytes. The string constructor decodes the value. Setters clear it, and getValue re-encodes it
 * lazily. equals treats two features as equal when the weight of matching elements reaches the
 * ratio percentage.
 */
package com.tellenix.lm.license;

import com.tellenix.lm.LicenseException;
import com.tellenix.lm.TellenixTypes.HostIdType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

public class ToleranceFeature extends HostId {

    public static class ToleranceElement {

        /**
         * Each field must fit one unsigned byte in the encoded form. Null bytes become an empty
         * array.
         */
        public ToleranceElement(int type, int weight, byte[] bytes) throws LicenseException {
            if (weight < 0 || weight > 255)
                throw new LicenseException("flxErr.tolerantBadWeight", weight);
            else
                this.weight = weight;
            if (type < 0 || type > 255)
                throw new LicenseException("flxErr.tolerantBadType", type);
            else
                this.type = type;
            this.bytes = bytes == null ? new byte[0] : bytes;
            if (this.bytes.length > 255)
                throw new LicenseException("flxErr.tolerantBadValue", this.bytes.length);
        }

        public int getType() {
            return type;
        }

        public int getWeight() {
            return weight;
        }

        public byte[] getBytes() {
            return bytes;
        }

        private enum MatchResult {
            MATCH,
            MISMATCH,
            REJECT
        }

        /**
         * REJECT when the other element is absent or differs in type or weight. Otherwise the
         * bytes decide between MATCH and MISMATCH.
         */
        private MatchResult classify(ToleranceElement that) {
            MatchResult result;
            if (that != null && type == that.type && weight == that.weight) {
                if (Arrays.equals(bytes, that.bytes))
                    result = MatchResult.MATCH;
                else
                    result = MatchResult.MISMATCH;
            } else
                result = MatchResult.REJECT;
            return result;
        }

        private int weight;
        private int type;
        private byte[] bytes;
    }

    public ToleranceFeature(String value) throws LicenseException {
        super(value, HostIdType.TOLERANT);
        decode();
    }

    public ToleranceFeature() {
        super(null, HostIdType.TOLERANT);
    }

    public int getElementCount() {
        return elements.length;
    }

    public ToleranceElement[] getElements() {
        return elements;
    }

    public ToleranceElement getElementByType(int type) {
        return elementsByType.get(type);
    }

    public void setElements(ToleranceElement[] elements) throws LicenseException {
        indexElements(elements == null ? (new ToleranceElement[0]) : elements);
        // Clearing the cached string makes the next getValue re-encode.
        value = null;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) throws LicenseException {
        if (ratio < 0 || ratio > 100)
            throw new LicenseException("flxErr.tolerantBadRatio", ratio);
        this.ratio = ratio;
        value = null;
    }

    public String getValue() {
        // Encodes only when a setter has cleared the cached string.
        if (value == null)
            encode();
        return value;
    }

    public boolean isTolerant() {
        // A ratio of 100 demands that every element match. Anything lower tolerates mismatches.
        return getRatio() < 100;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result;
        // Objects that are not this type fall back to the superclass comparison.
        if (!(obj instanceof ToleranceFeature))
            result = super.equals(obj);
        else {
            ToleranceFeature other = (ToleranceFeature) obj;
            // Ratio and element count must agree before any element is compared.
            if (getRatio() != other.getRatio() || getElementCount() != other.getElementCount())
                result = false;
            else {
                ToleranceElement[] elements1 = getElements();
                int totalWeight = 0;
                int totalWeightMismatched = 0;
                for (ToleranceElement element1 : elements1) {
                    int elementWeight = element1.getWeight();
                    ToleranceElement element2 = other.getElementByType(element1.getType());
                    ToleranceElement.MatchResult thisMatch = element1.classify(element2);
                    switch (thisMatch) {
                        case MATCH:
                            totalWeight += elementWeight;
                            break;
                        case MISMATCH:
                            totalWeightMismatched += elementWeight;
                            break;
                        // A missing type or a changed weight ends the comparison at once, whatever
                        // the ratio.
                        case REJECT:
                            return false;
                    }
                }
                // Integer division truncates, e.g. a matched weight of 2 out of 3 gives 66, which
                // fails a ratio of 67.
                // With no weight on either side nothing mismatches, which counts as 100.
                int percentMatched = totalWeight + totalWeightMismatched == 0 ? 100
                        : 100 * totalWeight / (totalWeight + totalWeightMismatched);
                result = percentMatched >= ratio;
            }
        }
        return result;
    }

    public static class ElementDifference {
        public ToleranceElement expected;
        public ToleranceElement actual;

        private ElementDifference(ToleranceElement expected, ToleranceElement actual) {
            this.expected = expected;
            this.actual = actual;
        }
    }

    /**
     * Lists one entry per element of this side that does not match, with actual null when the type
     * is absent from that. It adds one entry, with expected null, per type found only in that.
     */
    public List<ElementDifference> differencesFrom(ToleranceFeature that) {
        List<ElementDifference> diffs = new LinkedList<ElementDifference>();
        for (ToleranceElement element1 : getElements()) {
            ToleranceElement element2 = that.getElementByType(element1.getType());
            ToleranceElement.MatchResult thisMatch = element1.classify(element2);
            if (thisMatch != ToleranceElement.MatchResult.MATCH)
                diffs.add(new ElementDifference(element1, element2));
        }
        for (ToleranceElement element2 : that.getElements()) {
            if (getElementByType(element2.getType()) == null)
                diffs.add(new ElementDifference(null, element2));
        }
        return diffs;
    }

    public enum HostRole {
        /**
         * encode writes the ordinal and decode maps 0, 1 and 2 back in this order, so reordering
         * breaks round trips.
         */
        CLIENT, SERVER, BACK_OFFICE,
    }

    public HostRole getHostRole() {
        return hostRole;
    }

    public void setHostRole(HostRole role) {
        hostRole = role;
        value = null;
    }

    private void decode() throws LicenseException {
        // Reads the string held by the superclass, set by the constructor.
        byte[] bytes = getValue().getBytes();
        if (!Base64.isBase64(bytes))
            throw new LicenseException("flxErr.tolerantBadEncoding");
        byte[] raw = Base64.decodeBase64(bytes);
        // Four header bytes are required before any element.
        if (raw == null || raw.length < 4)
            throw new LicenseException("flxErr.tolerantTooShort");
        int ptr = 0;
        // Version
        byte version = raw[ptr++];
        if (version != VERSION)
            throw new LicenseException("flxErr.tolerantBadVersion", (int)version);
        // Host role
        byte hRole = raw[ptr++];
        if (hRole == 0)
            hostRole = HostRole.CLIENT;
        else if (hRole == 1)
            hostRole = HostRole.SERVER;
        else if (hRole == 2)
            hostRole = HostRole.BACK_OFFICE;
        else
            throw new LicenseException("flxErr.tolerantBadEncoding", (int)hRole);
        // Ratio
        ratio = raw[ptr++] & 0xff;
        // Element count
        int elementCount = raw[ptr++] & 0xff;
        // Element types and weights come first, then each value's length and bytes
        ToleranceElement[] decodedElements = new ToleranceElement[elementCount];
        // Two cursors: elementLengthPtr walks the type/weight stripe, while ptr starts after it at
        // the first length byte. With 2 elements the stripe is at offsets 4 to 7 and lengths begin
        // at 8.
        int elementLengthPtr = ptr;
        ptr += elementCount * 2;
        for (int i = 0; i < elementCount; ++i) {
            // ptr starts past the stripe, so this check also ensures the stripe bytes read below
            // exist.
            if (ptr + 1 > raw.length)
                throw new LicenseException("flxErr.tolerantTruncated");
            int elementType = raw[elementLengthPtr++] & 0xff;
            int elementWeight = raw[elementLengthPtr++] & 0xff;
            int elementValueLen = raw[ptr++] & 0xff;
            if (ptr + elementValueLen > raw.length)
                throw new LicenseException("flxErr.tolerantTruncated");
            byte[] elementValueBytes = new byte[elementValueLen];
            System.arraycopy(raw, ptr, elementValueBytes, 0, elementValueLen);
            ptr += elementValueLen;
            // The constructor checks ranges again, and rejects a value longer than 255 bytes.
            decodedElements[i] = new ToleranceElement(elementType, elementWeight, elementValueBytes);
        }
        // Duplicate types throw here.
        indexElements(decodedElements);
        // Bytes left after the last element are rejected.
        if (ptr < raw.length)
            throw new LicenseException("flxErr.tolerantExtraData");
    }

    private void encode() {
        // Allocate a vector large enough to handle all anticipated data
        int elemCount = elements.length;
        int valueMax = 0;
        for (ToleranceElement el : elements)
            valueMax += el.getBytes().length;
        // Four header bytes, then three per element (type, weight, length), then all value bytes.
        byte[] raw = new byte[1 + 1 + 1 + 1 + 3*elemCount + valueMax];
        int rawPtr = 0;
        // Version
        raw[rawPtr++] = VERSION;
        // Host role
        raw[rawPtr++] = (byte) hostRole.ordinal();
        // Ratio
        raw[rawPtr++] = (byte) ratio;
        // Element count
        raw[rawPtr++] = (byte) elemCount;
        // Element details: types and weights in one stripe, value lengths and bytes after it
        int elementValuePtr = rawPtr + elemCount*2;
        for (ToleranceElement el : elements) {
            raw[rawPtr++] = (byte) el.getType();
            raw[rawPtr++] = (byte) el.getWeight();
            byte[] elBytes = el.getBytes();
            int elBytesCount = elBytes.length;
            // Each value gets a one-byte length prefix, which is why elements are limited to 255
            // bytes.
            raw[elementValuePtr++] = (byte) elBytesCount;
            System.arraycopy(elBytes, 0, raw, elementValuePtr, elBytesCount);
            elementValuePtr += elBytesCount;
        }
        // Now encode the raw data
        value = new String(Base64.encodeBase64(raw));
    }

    /**
     * The map is built fully before both fields are assigned, so a duplicate type leaves the
     * current elements untouched.
     */
    private void indexElements(ToleranceElement[] decodedElements) throws LicenseException {
        Map<Integer, ToleranceElement> byType = new HashMap<Integer, ToleranceElement>();
        for (ToleranceElement el : decodedElements) {
            int type = el.getType();
            if (byType.containsKey(type))
                throw new LicenseException("flxErr.tolerantDuplicateElem");
            byType.put(type, el);
        }
        elements = decodedElements;
        elementsByType = byType;
    }

    private static final byte VERSION = 1;

    private ToleranceElement[] elements = new ToleranceElement[0];
    private Map<Integer, ToleranceElement> elementsByType = new HashMap<Integer, ToleranceElement>();
    /**
     * By default the ratio demands a full match and the role is back office.
     */
    private int ratio = 100;
    private HostRole hostRole = HostRole.BACK_OFFICE;
}
