package com.tellenix.lm.license;

import com.tellenix.lm.TellenixTypes.PropName;
import com.tellenix.lm.TellenixTypes.PropStatusCategory;
import com.tellenix.lm.TellenixTypes.PropStatusCode;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A list of status items, which may correspond to PropStatusCode
 * status codes (PUBLIC) or external codes (EXTERNAL).
 */
public class StatusList
{
	/** An item in a status list. */
	public static class StatusEntry
	{
		public StatusEntry(PropStatusCategory category, int code, String detail) {
			this.category = category;
			this.code = code;
			this.detail = detail;
		}
		
		public PropStatusCategory getCategory() {
			return category;
		}

		/** Get enumeration matching status code ID */
		public PropStatusCode getCodeEnum() {
			// An unrecognised code ID maps to UNKNOWN instead of null.
			PropStatusCode result = PropStatusCode.fromId(code);
			if (result == null)
				result = PropStatusCode.UNKNOWN;
			return result;
		}

		public int getCode() {
			return code;
		}

		public String getDetail() {
			return detail;
		}
		
		@Override
		public boolean equals(Object obj)
		{
		    if (!(obj instanceof StatusEntry))
		        return false;
            StatusEntry that = (StatusEntry)obj;
            // Categories are compared by numeric ID.
            return category.toInt() == that.category.toInt()
                    && code == that.code
                    && (detail == null ? that.detail == null
                    : detail.equals(that.detail));
		}
		
		@Override
		public int hashCode()
		{
		    return code * 257 + category.hashCode() 
		    	+ (detail == null ? 0 : detail.hashCode());
		}

		/** Describe status code in format suitable for internationalization */
		public String describeCode()
		{
			// Only PUBLIC codes have enum names; other categories report the numeric code.
			if (category.toInt() == PropStatusCategory.PUBLIC.toInt())
				return getCodeEnum().toString();
			else
				return Integer.toString(code);
		}
		
		@Override
		public String toString()
		{
			String result;
			if (category.toInt() == PropStatusCategory.PUBLIC.toInt())
				result = Codecs.toName(getCodeEnum());
			else
				result = Integer.toString(code);
			
			// A null or empty detail is omitted, leaving just the code.
			if (detail != null && detail.length() != 0) 
				result += ": " + detail;
			
			return result;
		}

		private PropStatusCategory category;
		private int code;
		private String detail;
	}

	public StatusList()
	{
	}
	
	protected StatusList(LicenseMessage.PropertyMap message)
	{
		// A missing STATUS_ITEM property leaves the list empty. Unknown category IDs are kept as
		// UNKNOWN, not dropped.
		LicenseMessage.PropertyMap[] itemArray = message.getStructs(PropName.STATUS_ITEM);
		if (itemArray != null)
		{
			for (LicenseMessage.PropertyMap item : itemArray)
			{
				PropStatusCategory category = PropStatusCategory.fromId(item.getInt(PropName.STATUS_CATEGORY));
				if (category == null)
					category = PropStatusCategory.UNKNOWN;
				addItem(category,
					item.getInt(PropName.STATUS_CODE),
					item.getString(PropName.STATUS_DETAIL));
			}
		}
	}
	
	protected void writeItems(LicenseMessage.PropertyMap message)
	{
		// Items are written in insertion order, because items is a LinkedHashSet.
		for (StatusEntry item : items)
		{
			LicenseMessage.PropertyMap itemMap = message.addNewStruct(PropName.STATUS_ITEM);
			itemMap.addInt(PropName.STATUS_CATEGORY, item.getCategory().toInt());
			itemMap.addInt(PropName.STATUS_CODE, item.getCode());
			if (item.getDetail() != null)
				itemMap.addString(PropName.STATUS_DETAIL, item.getDetail());
		}
	}
	
	/** Clear message status items */
	public void clear() {
		// itemArray is a cached snapshot, and every mutation must null it so that getItem rebuilds
		// it.
		itemArray = null;
		items.clear();
	}
	
	public int size() {
		return items.size();
	}
	
	public boolean isEmpty() {
		return size() == 0;
	}
	
	public List<StatusEntry> getItems() {
		// This returns a copy, so changes to the returned list do not affect this status list.
		return new LinkedList<StatusEntry>(items);
	}
	
	public StatusEntry getItem(int index) {
		if (itemArray == null)
			itemArray = items.toArray(new StatusEntry[items.size()]);
		return itemArray[index];
	}

	/** Check whether status list contains PUBLIC category status with given code */
	public boolean containsStatus(PropStatusCode code) {
		return containsItem(PropStatusCategory.PUBLIC, code.toInt());
	}

	/** Check whether status list contains EXTERNAL category status with given code */
	public boolean containsExternalCode(int code) {
		return containsItem(PropStatusCategory.EXTERNAL, code);
	}

	/** Check whether status list contains status with given category and status code */
	private boolean containsItem(PropStatusCategory category, int code)
	{
        for (StatusEntry item : items)
        {
            // Detail is ignored here; only category ID and code are matched.
            if (item.getCategory().toInt() == category.toInt()
                    && item.getCode() == code)
                return true;
        }
        return false;
	}
	
	/** Add PUBLIC category status code with an optional message (can be null) */
	public void addStatus(PropStatusCode code, String message)
	{
		addItem(PropStatusCategory.PUBLIC, code.toInt(), message);
	}

	/** Add EXTERNAL category status code with an optional message (can be null) */
	public void addExternal(int code, String message) {
		addItem(PropStatusCategory.EXTERNAL, code, message);
	}

	/** Add status item with given category, code and optional message (can be null) */
	public void addItem(PropStatusCategory category, int code, String message)
	{
		itemArray = null;
		// The set ignores an entry equal to one already present, so duplicates are not stored
		// twice.
		items.add(new StatusEntry(category, code, message));
	}
	
	public void addAll(List<StatusEntry> items)
	{
		itemArray = null;
		for (StatusEntry item : items)
			this.items.add(item);
	}

	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder();
		result.append('[');
		for (StatusEntry item : items)
		{
			// A length above 1 means something already follows the opening bracket.
			if (result.length() > 1)
				result.append(", ");
			result.append('(').append(item.toString()).append(')');
		}
		result.append(']');
		return result.toString();
	}
	
	/**
	 * The LinkedHashSet keeps insertion order and drops duplicates.
	 */
	private Set<StatusEntry> items = new LinkedHashSet<StatusEntry>();
	private StatusEntry[] itemArray;
}
