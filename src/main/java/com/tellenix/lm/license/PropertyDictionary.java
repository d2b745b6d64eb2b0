package com.tellenix.lm.license;

import com.tellenix.lm.TellenixTypes.PropName;
import com.tellenix.lm.TellenixTypes.PropType;
import com.tellenix.lm.license.LicenseMessage.PropertyMap;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Dictionary of named data values of various types
 */
public class PropertyDictionary {

	/**
	 * Constructor.
	 */
	public PropertyDictionary() { }

	/**
	 * Copy constructor; copies only the entries flagged as included
	 * 
	 * @param source Source instance to copy
	 */
	public PropertyDictionary(PropertyDictionary source)
	{
		if (source != null) {
            for (String name : source.keys()) {
            	// Only included entries are copied, and putValue stores them with the flag off, so
            	// the copy holds no included entries; Integer values stay integers and any other
            	// value becomes its string form.
            	if (source.isIncluded(name))
            		this.putValue(name, source.get(name));
            }
		}
	}	
	
	/**
	 * Create a PropertyDictionary from a property map containing dictionary data
	 * 
	 * @param dictMap Contains a series of dictionary-item property maps
	 */
	public PropertyDictionary(LicenseMessage.PropertyMap dictMap) {
				
		PropertyMap[] dictItemArray = dictMap.getStructs(PropName.DICTIONARY_ITEM);
		if (dictItemArray != null) {				
			for (int i = 0; i < dictItemArray.length; i++) {	
				PropertyMap item = dictItemArray[i];

				String key = item.getString(PropName.DICTIONARY_ITEM_KEY);
				
		    	PropType type = item.typeOf(PropName.DICTIONARY_ITEM_VALUE);	    	
		    	Object value = null;
		    	// Only INT items are read as integers; every other type, including doubles written
		    	// as strings, is read as a string.
		    	switch (type) {
    	           	case INT:
    	        		value = item.getInt(PropName.DICTIONARY_ITEM_VALUE);
    	        		break;
		    		default:
		    			value = item.getString(PropName.DICTIONARY_ITEM_VALUE);
    		    } 
		    	
		    	// Items missing a key or value are dropped; for a repeated key the later value
		    	// wins but keeps the first key's position, since LinkedHashMap keeps the first
		    	// insertion order.
		    	if ((key != null) && (value != null)) {
		    		boolean included = item.hasProperty(PropName.DICTIONARY_ITEM_INCLUDED);
		    		// The wire type is stored as given, not folded to STRING, and equals compares
		    		// that type.
		    		entries.put(key, new TypedEntry(type, value, included));
		    	}
			}
		}
	}

	/**
	 * Create a PropertyDictionary from its wire format
	 * 
	 * @param message Message property map for a dictionary
	 * @return PropertyDictionary built from the map; null if absent or unreadable
	 */	
	public static PropertyDictionary fromBytes(byte[] message) {
		if (message == null) {
			return null;
		}
		
		// Any decoding failure returns null, the same result as a null input.
		try {
			return new PropertyDictionary(new PropertyMap(message));
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Create a byte-formatted version from a PropertyDictionary
	 * 
	 * @param dict PropertyDictionary to serialize
	 * @return Wire-format payload
	 */			
	public static byte[] toBytes(final PropertyDictionary dict) {
		if (dict == null) {
			return null;
		}
		
		try {
			PropertyMap map = dict.writeTo(null);
			return map.toBytes();
		} catch (Exception e) {
			// Serialization failures are rethrown unchecked, so callers are not forced to handle
			// them.
			throw new IllegalArgumentException(e);
		}
	}
	
	/**
	 * Serialize this dictionary into a PropertyMap.
	 * 
	 * @param element Map to add the items to, or null for a new map
	 * @return The map holding the items
	 */
	public PropertyMap writeTo(PropertyMap element) {

		if (element == null) {
			element = new PropertyMap();
		}

		// Items are written in insertion order.
		for (Map.Entry<String, TypedEntry> entry : this.entries.entrySet()) {
			PropertyMap item = element.addNewStruct(PropName.DICTIONARY_ITEM);
			item.addString(PropName.DICTIONARY_ITEM_KEY, entry.getKey());				
			TypedEntry value = entry.getValue();
			switch (value.type) {
	           	case INT:
	        		// The cast relies on INT entries always holding an Integer.
	        		item.addInt(PropName.DICTIONARY_ITEM_VALUE, (Integer) value.value);
	        		break;
	           	default:
	        		item.addString(PropName.DICTIONARY_ITEM_VALUE, value.value.toString());	
			}
			// The flag is written as the presence of an empty property, which is what the map
			// constructor tests with hasProperty.
			if (value.included) {
				item.addEmpty(PropName.DICTIONARY_ITEM_INCLUDED);
			}
		}
		
		return element;
	}	

	/**
	 * Return the Set of keys in this dictionary.
	 * 
	 * @return A set of keys (String variables) in the dictionary.
	 */
	public Set<String> keys() {
		// The returned set is a live view; removing a key from it removes the entry.
		return this.entries.keySet();
	}

	/**
	 * Clear the contents of this dictionary of entries.
	 */
	public void clear() {
		this.entries.clear();
	}

	/**
	 * Return the number of entries in this dictionary
	 * 
	 * @return Entry count
	 */
	public int size() {
		return this.entries.size();
	}

	/**
	 * Return true if this dictionary contains a specific key value.
	 * 
	 * @param key Key to check for
	 * @return True if present, otherwise false
	 */
	public boolean containsKey(String key) {
		return this.entries.containsKey(key);
	}

	
	/**
	 * Remove the key from the dictionary if such exists.
	 * 
	 * @param key Key
	 */
	public void remove(String key) {
		if (this.containsKey(key)) {
			this.entries.remove(key);
		}
	}

	
	/**
	 * Get the value associated with the given key, if any. If the key is not
	 * in the dictionary, null is returned.
	 * 
	 * @param key The query key (String)
	 * @return The value found, or null if not present
	 */
	public Object get(String key) {
		return this.containsKey(key) ? this.entries.get(key).value : null;
	}
	
	/**
	 * Insert a named value into this dictionary, replacing any existing value 
	 * of the given name if present. If the value is null, the key is removed.
	 * An Integer is stored as an integer; any other value as its string form.
	 * 
	 * @param key Key
	 * @param value The value associated with the key (an Integer, or a String otherwise)
	 */
	public void putValue(String key, Object value) {
		if (value == null) {
			this.remove(key);
		} else if (value instanceof Integer) {
			this.putInt(key, (int) value);
		} else {
			this.putString(key, value.toString());
		}
	}

	
	/**
	 * Test for whether the value of the indicated key is flagged as "included"
	 * 
	 * @param key Key (String)
	 * @return True if the key is flagged as included; false if absent
	 */
	public boolean isIncluded(String key)
	{
		return this.containsKey(key) ? this.entries.get(key).included : false;
	}
	
	
	/**
	 * Flag a dictionary value as "included"; absent keys are ignored
	 * 
	 * @param key Key (String)
	 * @param included If true, value is flagged as included
	 */
	public void setIncluded(String key, boolean included)
	{
		if (this.containsKey(key)) {
			this.entries.get(key).included = included;
		}
	}	
	
	/**
	 * Return a String value of the given key.
	 * If the data type was integer, the corresponding decimal representation is returned.
	 * 
	 * @param key The query key
	 * @return A string representation of the corresponding data value (null if missing)
	 */
	public String getString(final String key) {
		return this.containsKey(key) ? this.get(key).toString() : null;
	}  	
	

	/**
	 * Return an int value associated with the given key. If the value is null
	 * (not present) or an empty string, 0 is returned. Other strings are
	 * parsed as decimal integers.
	 * 
	 * @param key The query key
	 * @return The indicated value coerced according to the described rules
	 * @throws NumberFormatException If format is unparsable as integer
	 */
	public int getInt(final String key) {

		int result = 0;
		Object val = this.get(key);
		if (val instanceof Integer) {
			result = (int) val;
		} else if (val != null) {
			String valStr = val.toString().trim();
			if (!valStr.isEmpty()) {			
				// The string is trimmed first, so " 42 " gives 42, while "4.5" throws.
				result =  Integer.parseInt(valStr);
			}
		}
		
		return result; 
	}  	


	/**
	 * Return a double value associated with the given key. Integers go to
	 * floating representation. If the value is null (not present) or an empty
	 * string, 0 is returned. Other strings are parsed.
	 * 
	 * @param key The query key
	 * @return The indicated value coerced according to the described rules
	 * @throws NumberFormatException If format is unparsable as double
	 */
	public double getDouble(final String key) {

		double result = 0;
		Object val = this.get(key);
		if (val instanceof Integer) {
			// An integer entry is widened to double rather than parsed.
			result = (int) val;
		} else if (val != null) {
			String valStr = val.toString().trim();
			if (!valStr.isEmpty()) {			
				result =  Double.parseDouble(valStr);
			}
		}
		
		return result; 
	}  	

	/**
	 * Set a key's value to a string, replacing any pre-existing value bound to
	 * the key. The value is stored as an opaque string, ignorant of any 
	 * numeric intent. A null value removes the key.
	 * 
	 * @param key The target key for the named value 
	 * @param value The target value for the named value
	 */
	public void putString(String key, String value) {
		putStringFlagged(key, value, false);
	}
	
	/**
	 * Set a key's value to a string, replacing any pre-existing value bound to
	 * the key. The value is stored as an opaque string, ignorant of any 
	 * numeric intent. A null value removes the key.
	 * 
	 * @param key The target key for the named value 
	 * @param value The target value for the named value
	 * @param included If true, the value is flagged as included
	 */
	public void putStringFlagged(String key, String value, boolean included) {
		if (value == null) {
			this.remove(key);
		} else {
			this.entries.put(key, new TypedEntry(PropType.STRING, value, included));
		}
	}

	/**
	 * Set a key's value to an integer number. Any pre-existing value bound
	 * to the key name is replaced.
	 * 
	 * @param key The target key for the named value
	 * @param value An integer
	 */
	public void putInt(String key, int value) {
		putIntFlagged(key, value, false);
	}

	/**
	 * Set a key's value to an integer number. Any pre-existing value bound
	 * to the key name is replaced.
	 * 
	 * @param key The target key for the named value
	 * @param value An integer
	 * @param included If true, the value is flagged as included
	 */
	public void putIntFlagged(String key, int value, boolean included) {
		this.entries.put(key, new TypedEntry(PropType.INT, value, included));
	}
	/**
	 * Set a key's value to a floating point number, stored as its string form.
	 * Any pre-existing value bound to the key name is replaced.
	 * 
	 * @param key The target key for the named value
	 * @param value A double
	 */	
	public void putDouble(String key, double value) {
		putDoubleFlagged(key, value, false);
	}
	/**
	 * Set a key's value to a floating point number, stored as its string form.
	 * Any pre-existing value bound to the key name is replaced.
	 * 
	 * @param key The target key for the named value
	 * @param value A double
	 * @param included If true, the value is flagged as included
	 */
	public void putDoubleFlagged(String key, double value, boolean included) {
		// A double is stored as a STRING, so 1.0 becomes "1.0"; getDouble reads it back, but
		// getInt on it throws NumberFormatException.
		this.entries.put(key, new TypedEntry(PropType.STRING, Double.toString(value), included));
	}
	
	/**
	 * Render the content of this dictionary; x-www-form-urlencoded not
	 * applied.
	 */
	public String toString()
	{
		StringBuffer temp = new StringBuffer();
		for (Map.Entry<String, TypedEntry> entry : this.entries.entrySet()) {
			temp.append(entry.getKey());
			temp.append('=');
			temp.append(entry.getValue().value);
			temp.append('\n');
		}
		return temp.toString();
	}
	
	/**
	 * Compare for content equality. Compares names, types, values and flags.
	 */
	public boolean equals(Object o)
	{
		if (!(o instanceof PropertyDictionary)) {
			return false;
		} else {
			PropertyDictionary other = (PropertyDictionary) o;
			// LinkedHashMap equality ignores insertion order, so two dictionaries with the same
			// entries in a different order are equal.
			return this.entries.equals(other.entries);
		}
	}

	private class TypedEntry {
		public TypedEntry(PropType type, Object value, boolean included) {
			this.type = type;
			this.value = value;
			this.included = included;
		}
		
		public boolean equals(Object o) {
			if (!(o instanceof TypedEntry)) {
				return false;
			} else {
				TypedEntry other = (TypedEntry) o;
				// value is never null here, because every put path and the map constructor reject
				// or never produce a null value.
				return (this.type == other.type) && this.value.equals(other.value)
						&& this.included == other.included;
			}
		}
		
		public PropType type;
		public Object value;
		public boolean included;
	}
	
	/**
	 * Insertion ordered dictionary of content items
	 */
	private Map<String, TypedEntry> entries = new LinkedHashMap<String, TypedEntry>();

}
