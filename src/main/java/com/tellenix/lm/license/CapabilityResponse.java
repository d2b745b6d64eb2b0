/*
 * Wraps a capability-response message held in the inherited message property map and reads and
 * writes its fields by property name. Every public building constructor funnels into the private
 * constructor, which picks the plain or buffer message type, sets the host and server key names,
 * applies defaults and stores the lifetime; the public constructor then sets the last response
 * time. The parsing constructors wrap an existing message instead and choose the target signer by
 * the message's role. Yes/no flags are stored as the presence or absence of an empty property.
 */
package com.tellenix.lm.license;

import com.tellenix.lm.TellenixTypes.HostIdType;
import com.tellenix.lm.TellenixTypes.MachineType;
import com.tellenix.lm.TellenixTypes.PropMessageType;
import com.tellenix.lm.TellenixTypes.PropName;
import com.tellenix.lm.TellenixTypes.PropSigSource;
import com.tellenix.lm.TellenixTypes.PropTimeUnits;
import com.tellenix.lm.signer.Signer;

public class CapabilityResponse extends LicenseCollection
{
    /**
     * Creates a capability response without a signer, lifetime, time, or a buffer.
     */
    public CapabilityResponse()
    {
        // A time of 0 makes setLastResponseTime take the current clock time, so the default
        // response is stamped "now" with a lifetime of 0.
        this(null, 0, 0L);
    }

    /**
     * Creates a capability response without a signer or a buffer.
     * @param lifetime
     */
    public CapabilityResponse(int lifetime)
    {
        this(null, lifetime, 0L);
    }

    /**
     * Creates a capability response without a signer or a buffer.
     * @param lifetime
     * @param time
     */
    public CapabilityResponse(int lifetime, long time)
    {
        this(null, lifetime, time);
    }

    /**
     * Creates a capability response without a signer or a buffer.
     * @param lifetime
     * @param time
     * @param milliseconds
     */
    public CapabilityResponse(int lifetime, long time, int milliseconds)
    {
        this(null, lifetime, time, milliseconds, false);
    }

    /**
     * Creates a capability response without a buffer.
     * @param signer
     * @param lifetime
     */
    public CapabilityResponse(Signer signer, int lifetime)
    {
        this(signer, lifetime, 0L);
    }

    /**
     * Creates a capability response without a buffer.
     * @param signer
     * @param lifetime
     * @param time
     */
    public CapabilityResponse(Signer signer, int lifetime, long time)
    {
        // Milliseconds 0 and a non-buffer message type.
        this(signer, lifetime, time, 0, false);
    }

    /**
     * Creates a capability response without a buffer.
     * @param signer
     * @param lifetime
     * @param time
     * @param milliseconds
     */
    public CapabilityResponse(Signer signer, int lifetime, long time, int milliseconds)
    {
        this(signer, lifetime, time, milliseconds, false);
    }

    /**
     * Creates a capability response.
     * @param signer
     * @param lifetime
     * @param time
     * @param buffer
     */
    public CapabilityResponse(Signer signer, int lifetime, long time, boolean buffer)
    {
        this(signer, lifetime, time, 0, buffer);
    }

    /**
     * Creates a capability response using existing timestamp
     * @param signer
     * @param lifetime
     * @param time
     * @param buffer
     */
    public CapabilityResponse(Signer signer, int lifetime, Timestamp time, boolean buffer)
    {
        // The type and lifetime are set first, then the timestamp; a null timestamp falls through
        // to the current clock time.
        this(signer, lifetime, buffer);
        setLastResponseTime(time);
    }

    /**
     * Creates a capability response.
     * @param signer
     * @param lifetime
     * @param time
     * @param milliseconds
     * @param buffer
     */
    public CapabilityResponse(Signer signer, int lifetime, long time, int milliseconds, boolean buffer)
    {
        // The private constructor must run first because it fixes the message type and lifetime;
        // the time fields are written afterwards into that message.
        this(signer, lifetime, buffer);
        
        setLastResponseTime(time, milliseconds);
    }

    /**
     * Shared base for the building constructors: it does not set any time, so every public caller
     * follows it with a setLastResponseTime call.
     */
    private CapabilityResponse(Signer signer, int lifetime, boolean buffer)
    {
        // Only the plain or buffer type can be chosen here; the served type is reached only by a
        // later setServed(true).
        super(signer,
                buffer
                ? PropMessageType.BUFFER_CAPABILITY_RESPONSE
                : PropMessageType.CAPABILITY_RESPONSE);

        initDefaults();
        // setDefaults runs only for newly built messages, not in the parsing constructor, so a
        // parsed message keeps its own values.
        setDefaults();

        setCapabilityResponseLifetime(lifetime);
    }
    
    /**
     * Wraps a received message. hostId is kept as the host signer, while the target is hostId when
     * the message role is BACK_OFFICE and activeSigner otherwise.
     */
    public CapabilityResponse(PropertyMap message, Signer hostId, Signer activeSigner)
    {
        super(message);
        
        initDefaults();

        this.hostId = hostId;
        this.hostContext = PropSigSource.BACK_OFFICE;
        this.target = (getRole() == PropSigSource.BACK_OFFICE) ? hostId : activeSigner;
    }
    
    public CapabilityResponse(PropertyMap message)
    {
        this(message, null, null);
    }
    
    /**
     * True for any of the three response variants: plain, served or buffer.
     */
    public static boolean isCapabilityResponse(PropertyMap message)
    {
        return message.isMessageType(PropMessageType.CAPABILITY_RESPONSE)
                || message.isMessageType(PropMessageType.SERVED_CAPABILITY_RESPONSE)
                || message.isMessageType(PropMessageType.BUFFER_CAPABILITY_RESPONSE);
    }

    /**
     * Points the inherited target ID keys at the request host fields and the source keys at the
     * server fields, so getHostIds and the other host ID accessors read and write REQUEST_HOST_ID
     * and REQUEST_HOST_ID_TYPE.
     */
    private void initDefaults()
    {
        targetIdKey = PropName.REQUEST_HOST_ID;
        targetIdTypeKey = PropName.REQUEST_HOST_ID_TYPE;
        sourceIdKey = PropName.SERVER_ID;
        sourceIdTypeKey = PropName.SERVER_ID_TYPE;
 
        setAllowMetered(true);
        setServerBound(true);
   }

    public boolean isServed()
    {
        return message.isMessageType(PropMessageType.SERVED_CAPABILITY_RESPONSE);
    }

    /**
     * Keeps the expectedType field and the message in step. Passing false gives the plain type even
     * if the message was a buffer response.
     */
    public void setServed(boolean served)
    {
        // Writes the same type to expectedType and the message, so a later type check on the
        // message still matches expectedType.
        expectedType = served ? PropMessageType.SERVED_CAPABILITY_RESPONSE : PropMessageType.CAPABILITY_RESPONSE;
        message.setMessageType(expectedType);
    }

    public boolean isBuffer()
    {
        return message.isMessageType(PropMessageType.BUFFER_CAPABILITY_RESPONSE);
    }

    public void setBuffer(boolean on)
    {
        // Passing false gives the plain type even if the message was a served response, so
        // setServed and setBuffer override each other.
        expectedType = on ? PropMessageType.BUFFER_CAPABILITY_RESPONSE : PropMessageType.CAPABILITY_RESPONSE;
        message.setMessageType(expectedType);
    }
    
    @Override
    public FneVersion getFneVersion()
    {
    	// The version is taken from the wrapped message, not from state in this object.
    	return message.getFneVersion();
    }
    
    public PropertyDictionary getDictionary()
    {
    	return message.getList(PropName.DICTIONARY);
    }
    
    public void setDictionary(PropertyDictionary dictionary)
    {
    	message.setList(dictionary, PropName.DICTIONARY);
    }

    public String[] getHostIds()
    {
        // Reads through the target ID keys set in initDefaults, i.e. the request host ID property.
        return getTargetIdsArray();
    }

    public void setHostId(String hostId)
    {
        setTargetIdString(hostId);
    }

    public void setHostIds(String[] hostIds)
    {
        setTargetIdsArray(hostIds);
    }

    public HostIdType getHostIdType()
    {
        return getTargetIdTypeValue();
    }

    public void setHostIdType(HostIdType hostIdType)
    {
        setTargetIdTypeValue(hostIdType);
    }
    
    public int getCapabilityResponseLifetime()
    {
        return message.getInt(PropName.CAPABILITY_RESPONSE_LIFETIME);
    }

    public void setCapabilityResponseLifetime(int lifetime)
    {
        message.setInt(PropName.CAPABILITY_RESPONSE_LIFETIME, lifetime);
    }

    public long getLastResponseTimeLow()
    {
        return message.getLong(PropName.LAST_RESPONSE_TIME_LOW);
    }
        
    public int getLastResponseTimeMilliseconds()
    {
        return message.getInt(PropName.LAST_RESPONSE_TIME_MILLISECONDS);
    }
        
    /**
     * Joins the two stored fields into one millisecond value, e.g. 100 seconds and 250
     * milliseconds give a timestamp of 100 * 1000 + 250 = 100250 ms.
     */
    public Timestamp getLastResponseTime()
    {
        return new Timestamp(
                getLastResponseTimeLow() * 1000L + getLastResponseTimeMilliseconds(),
                PropTimeUnits.MILLISECONDS);
    }
        
    public void setLastResponseTime(long seconds)
    {
        setLastResponseTime(seconds, 0);
    }

    /**
     * A seconds value of 0 or less replaces both parts with the current clock time and ignores
     * milliseconds. A milliseconds value outside 0..999 is dropped to 0, e.g. (100, 1500) stores
     * 100 s and 0 ms, while (100, 250) stores 100 s and 250 ms.
     */
    public void setLastResponseTime(long seconds, int milliseconds)
    {
        long s = seconds;
        int m = 0;

        // A non-positive time means the current time
        if (s <= 0)
        {
            long millis = System.currentTimeMillis();
            s = millis / 1000L;
            m = (int) (millis % 1000L);
        }

        else if (milliseconds >= 0 && milliseconds <= 999)
        {
            m = milliseconds;
        }

        message.setLong(PropName.LAST_RESPONSE_TIME_LOW, s);
        message.setInt(PropName.LAST_RESPONSE_TIME_MILLISECONDS, m);
    }
        
    public void setLastResponseTime(Timestamp timestamp)
    {
        if (timestamp == null)
            setLastResponseTime(0L, 0);
        else
            setLastResponseTime(timestamp.getSeconds(), (int) (timestamp.getMilliseconds() % 1000L) );
    }
    
    public MachineType getMachineType()
    {
        MachineType machineType = null;

        // An absent property or an ID that fromId does not recognise both yield UNKNOWN, never
        // null.
        if (message.hasProperty(PropName.MACHINE_TYPE))
            machineType = MachineType.fromId(message.getInt(PropName.MACHINE_TYPE));
        
        return (machineType == null) ? MachineType.UNKNOWN : machineType;
    }

    public void setMachineType(MachineType machineType)
    {
        message.setInt(PropName.MACHINE_TYPE, machineType.toInt());
    }

    public PropertyDictionary getVirtualMachineInfo()
    {
        return message.getList(PropName.VIRTUAL_MACHINE_INFO);
    }
    
    public void setVirtualMachineInfo(PropertyDictionary vmInfo)
    {
        message.setList(vmInfo, PropName.VIRTUAL_MACHINE_INFO);
    }

    public int getServerLicenseRenewInterval()
    {
    	return message.getInt(PropName.SERVER_LICENSE_RENEW_INTERVAL);
    }

    public void setServerLicenseRenewInterval(int interval)
    {
    	message.setInt(PropName.SERVER_LICENSE_RENEW_INTERVAL, interval);
    }

    public String getServerName()
    {
        return message.getString(PropName.SERVER_NAME);
    }

    public void setServerName(String name)
    {
        message.setString(PropName.SERVER_NAME, name);
    }

    public String getServerMainUri()
    {
        return message.getString(PropName.SERVER_MAIN_URI);
    }

    public void setServerMainUri(String uri)
    {
        message.setString(PropName.SERVER_MAIN_URI, uri);
    }

    public String getServerBackupUri()
    {
        return message.getString(PropName.SERVER_BACKUP_URI);
    }

    public void setServerBackupUri(String uri)
    {
        message.setString(PropName.SERVER_BACKUP_URI, uri);
    }

    public void setServedLicense(ServedLicense servedLicense)
    {
        // The served license is written into the message as a nested structure under
        // SERVED_LICENSE.
        message.addStruct(PropName.SERVED_LICENSE, servedLicense);
    }

    public boolean isConfirmationRequestNeeded()
    {
        // The flag is true whenever the empty marker property is present and false when it is
        // absent.
        return message.hasProperty(PropName.CONFIRMATION_REQUEST_NEEDED);
    }

    public void setConfirmationRequestNeeded(boolean needed)
    {
        if (needed)
            message.addEmpty(PropName.CONFIRMATION_REQUEST_NEEDED);
        else
            message.removeProperty(PropName.CONFIRMATION_REQUEST_NEEDED);
    }

    public boolean isCloneSuspect()
    {
        return message.hasProperty(PropName.CLONE_SUSPECT);
    }

    public void setCloneSuspect(boolean isCloneSuspect)
    {
        if (isCloneSuspect)
            message.addEmpty(PropName.CLONE_SUSPECT);
        else
            message.removeProperty(PropName.CLONE_SUSPECT);
    }

    /**
     * Unlike getServerName, this uses the null-returning getter, so callers must handle a missing
     * correlation ID.
     */
    public String getCorrelationId()
    {
        return message.getStringOrNull(PropName.CORRELATION_ID);
    }

    public void setCorrelationId(String correlationId)
    {
        message.setString(PropName.CORRELATION_ID, correlationId);
    }

    public String getEnterpriseId()
    {
        return message.getStringOrNull(PropName.ENTERPRISE_ID);
    }

    public void setEnterpriseId(String enterpriseId)
    {
        message.setString(PropName.ENTERPRISE_ID, enterpriseId);
    }

    public String getRequestorId()
    {
        return message.getStringOrNull(PropName.REQUESTOR_ID);
    }

    public void setRequestorId(String requestorId)
    {
        message.setString(PropName.REQUESTOR_ID, requestorId);
    }

    public int getServerInstance()
    {
    	return message.getInt(PropName.SERVER_INSTANCE);
    }

    public void setServerInstance(int serverInstance)
    {
    	message.setInt(PropName.SERVER_INSTANCE, serverInstance);
    }

    /**
     * Only adds the marker; nothing in this class removes it again, so isResetBinding stays true
     * for the life of the message.
     */
    public void resetBinding()
    {
        message.addEmpty(PropName.RESET_BINDING);
    }

    public boolean isResetBinding()
    {
        return message.hasProperty(PropName.RESET_BINDING);
    }

    /**
     * Passing false removes the marker, making isPreviewResponse false.
     */
    public void setPreviewResponse(boolean isPreviewResponse)
    {
        if (isPreviewResponse)
            message.addEmpty(PropName.PREVIEW_RESPONSE);
        else
            message.removeProperty(PropName.PREVIEW_RESPONSE);
    }

    public boolean isPreviewResponse()
    {
        return message.hasProperty(PropName.PREVIEW_RESPONSE);
    }
}
