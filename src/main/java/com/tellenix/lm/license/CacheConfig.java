package com.tellenix.lm.license;

import com.tellenix.lm.LicenseException;
import com.tellenix.lm.constants.LicenseConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Encapsulates the set of controls associated with caching of a received message
 */
public class CacheConfig
{
	/**
	 * Constructor
	 */
	public CacheConfig() { }
	/**
	 * Constructor; builds an instance from the specified wire-format bytes
	 * 
	 * @param data Wire-format payload for an instance of this class
	 * @throws LicenseException If the payload holds an unknown configuration or device type
	 */
	public CacheConfig(byte[] data) throws LicenseException
	{
		parse(data);
	}

	/**
	 * Sets the list of devices to which the associated message is restricted
	 * 
	 * @param devices Zero or more counted device types; a null list is ignored
	 */
	public void setRestrictDevices(ArrayList<LicenseConstants.DeviceIdType> devices)
	{
		// The caller's list is kept by reference, so later changes to it show up in toBytes.
		if (devices != null)
			restrictDevices = devices;
	}
	/**
	 * Sets the list of devices for which caching of the associated message is controlled
	 * 
	 * @param devices Zero or more counted device types; a null list is ignored
	 */
	public void setCacheDevices(ArrayList<LicenseConstants.DeviceIdType> devices)
	{
		if (devices != null)
			cacheDevices = devices;
	}
	/**
	 * Sets the duration of time, in seconds, for which the associated message is to be
	 * cached
	 * 
	 * @param duration An unsigned number of seconds
	 * @throws LicenseException if duration param is out of bounds
	 */
	public void setCacheDuration(long duration) throws LicenseException
	{
		// 0xFFFFFFFF is 4294967295, the largest unsigned 32-bit value.
		if (duration < 0 || duration > 0xFFFFFFFFl )
		{
			throw new LicenseException("Invalid duration. Supported values are 0 to 2^32");
		}
		else
		{
			cacheDuration = duration;
			durationSet = true;
		}
	}

	/**
	 * Obtain the parsed list of restricted device types following deserialization
	 * @return Array list of device ID types
	 */
	public ArrayList<LicenseConstants.DeviceIdType> getParsedRestrictDevices()
	{
		return parsedRestrictDevices;	
	}
	/**
	 * Obtain the parsed list of cache device types for the associated 
	 * message, following deserialization
	 * @return An array list of device ID types
	 */
	public ArrayList<LicenseConstants.DeviceIdType> getParsedCacheDevices()
	{
		return parsedCacheDevices;	
	}
	/**
	 * Obtain the parsed cache duration for the associated message, in seconds
	 * 
	 * @return Number of seconds to cache the associated message; 0 if out of range
	 */
	public long getParsedCacheDuration()
	{
		// The wire value is read as a long and may exceed 32 bits; anything outside 0 to
		// 4294967295 reads as 0.
		if ((parsedCacheDuration < 0)||(parsedCacheDuration > 0xFFFFFFFFl))
		{
			return 0;
		}
		else
		{
			return parsedCacheDuration;
		}
	}
	/**
	 * Produce the wire-format payload from this instance
	 * 
	 * @return Wire-formatted version of the cache configuration
	 * @throws IOException  If writing the payload fails
	 * @throws LicenseException if a low-level error occurs
	 */
	public byte[] toBytes() throws IOException,LicenseException
	{
		// The buffer is shared across calls, so it is cleared first; otherwise each call would
		// append to the previous payload.
		buffer.reset();
		// Empty lists write nothing, so a decoder sees no such setting and its parsed list stays
		// empty, the same as a list that was never set.
		if (restrictDevices.size() > 0)
		{	// Write the restricted devices list
			// Each setting is a varint tag; device lists follow it with a varint count and then
			// one varint per device.
			VarIntCodec.writeVarLong(buffer, LicenseConstants.ConfigSettingType.RESTRICT_DEVICE_ID.toInt());					
			VarIntCodec.writeVarLong(buffer, restrictDevices.size());
			for (LicenseConstants.DeviceIdType deviceId : restrictDevices)
				VarIntCodec.writeVarLong(buffer, deviceId.toInt());						
		}
		if (cacheDevices.size() > 0)
		{	// Write the cache devices list
			VarIntCodec.writeVarLong(buffer, LicenseConstants.ConfigSettingType.CACHE_DEVICE_ID.toInt());					
			VarIntCodec.writeVarLong(buffer, cacheDevices.size());
			for (LicenseConstants.DeviceIdType deviceId : cacheDevices)			
				VarIntCodec.writeVarLong(buffer, deviceId.toInt());			
		}			
		// The duration is written only after a successful setCacheDuration; an explicit 0 is still
		// written, while an unset duration is omitted.
		if (durationSet)
		{	// Write the caching duration, in seconds, bounded by setCacheDuration
			VarIntCodec.writeVarLong(buffer, LicenseConstants.ConfigSettingType.CACHE_DURATION.toInt());										
			VarIntCodec.writeVarLong(buffer, cacheDuration);					
		}			
		return buffer.toByteArray();
	}

	// Read a counted set of device ID types from the stream
	private ArrayList<LicenseConstants.DeviceIdType> parseDeviceList(ByteArrayInputStream buffer) throws LicenseException
	{
		ArrayList<LicenseConstants.DeviceIdType> devices = new ArrayList<LicenseConstants.DeviceIdType>();

		long deviceCount = VarIntCodec.readVarLong(buffer);
		// The count comes from the payload; any element that is not a known device type fails the
		// whole parse.
		for (long i = 0; i < deviceCount; i++)
		{
			LicenseConstants.DeviceIdType deviceId = LicenseConstants.DeviceIdType.byValue(VarIntCodec.readVarLong(buffer));

			if (deviceId == null)
				throw new LicenseException("Unknown device type.");

			devices.add(deviceId);
		}
		return devices;		
	}
	// Scan wire-format payload, storing recognized values
	private void parse(byte[] data) throws LicenseException
	{
		ByteArrayInputStream buffer = new ByteArrayInputStream(data);				
		// Settings are read until the payload is used up; a repeated tag replaces the earlier
		// value.
		while (buffer.available() > 0)
		{
			long val = VarIntCodec.readVarLong(buffer);
			LicenseConstants.ConfigSettingType item = LicenseConstants.ConfigSettingType.byValue(val);
			if (item == null)
				throw new LicenseException("Unknown configuration type.");
			switch (item)
			{
			case RESTRICT_DEVICE_ID:
				parsedRestrictDevices = parseDeviceList(buffer);
				break;
			case CACHE_DEVICE_ID:
				parsedCacheDevices = parseDeviceList(buffer);
				break;
			case CACHE_DURATION:
				parsedCacheDuration = VarIntCodec.readVarLong(buffer);
				break;
			default:
				throw new LicenseException("Unknown configuration type.");
			}
		}

	}

	/**
	 * The outbound fields feed only toBytes and the parsed fields are filled only by parse, so an
	 * instance built from bytes has empty outbound lists and re-serializes to an empty payload.
	 */
	private ArrayList<LicenseConstants.DeviceIdType> restrictDevices = new ArrayList<LicenseConstants.DeviceIdType>();
	private ArrayList<LicenseConstants.DeviceIdType> cacheDevices = new ArrayList<LicenseConstants.DeviceIdType>();	
	private long cacheDuration = 0;

	private ArrayList<LicenseConstants.DeviceIdType> parsedRestrictDevices = new ArrayList<LicenseConstants.DeviceIdType>();
	private ArrayList<LicenseConstants.DeviceIdType> parsedCacheDevices = new ArrayList<LicenseConstants.DeviceIdType>();
	private long parsedCacheDuration = 0;

	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	private boolean durationSet = false;
}
