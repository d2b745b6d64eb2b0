package com.tellenix.lm.license;

import com.tellenix.lm.LicenseException;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;
import com.tellenix.lm.TellenixTypes.HostIdType;
import com.tellenix.lm.TellenixTypes.PropMessageType;
import com.tellenix.lm.TellenixTypes.PropName;
import com.tellenix.lm.TellenixTypes.PropTimeUnits;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

//-----------------------------------------------------------------------
/**
 * Message identifying a host: its source IDs, target IDs, host UUID
 * and state.
 */
//-----------------------------------------------------------------------
public class HostIdentity extends ServerMessage
{
    // constants
        /** String representation for "Back Office" host ID
         ** @value BACK_OFFICE
         **/
        public final static String BACK_OFFICE = "BACK_OFFICE";
        
    //-------------------------------------------------------------------
    /** Construct from passed message
     ** @param message The message to decorate
     **/
    //-------------------------------------------------------------------
    public HostIdentity(LicenseMessage.PropertyMap message)
    {
        super(message);
        // Field initialisers, including the key names and the empty state list, run only after
        // super returns, so the state is loaded here. Any state set while the superclass
        // constructor runs is replaced by the initialiser of state.
        initState();
    }
    
    //-------------------------------------------------------------------
    /** Construct for signing
     ** @param signer The signer to use for creation
     ** @param signatureType The type for any signature
     **/
    //-------------------------------------------------------------------
    public HostIdentity(Signer signer, PropMessageType signatureType)
    {
        // No initState here, so the state stays the empty list from the field initialiser until
        // setState is called.
        super(signer, signatureType);
    }
    
    //-------------------------------------------------------------------
    /** @return Target ID associated with the message
      * @see #hasTargetIdType
      * @see #getTargetIdType
      **/
    //-------------------------------------------------------------------
    public String getTargetId()
    {
        return this.message.getString(this.targetIdKey);
    }
    
    
    //-------------------------------------------------------------------
    /** @return Target IDs associated with the message
      * @see #hasTargetIdType
      * @see #getTargetIdType
      **/
    //-------------------------------------------------------------------
    public String[] getTargetIds()
    {
        return this.message.getStrings(this.targetIdKey);
    }
    
    
    //-------------------------------------------------------------------
    /** Set the required target ID, replacing any previously set values.
     ** @param value The target ID to be set.
     **/
    //-------------------------------------------------------------------
    public void setTargetId(String value)
    {
        // Removing first makes this a replace; addTargetId alone appends to any existing values.
        this.message.removeProperty(this.targetIdKey);
        addTargetId(value);
    }
    
    //-------------------------------------------------------------------
    /** Set the required target ID(s), replacing any previously set values.
     ** @param values The target IDs to be set.
     **/
    //-------------------------------------------------------------------
    public void setTargetIds(String[] values)
    {
        // An empty array leaves no target ID. A null array throws NullPointerException after the
        // existing IDs have been removed.
        this.message.removeProperty(this.targetIdKey);
         for (String value : values) {
             addTargetId(value);
         }
    }
    
    //-------------------------------------------------------------------
    /** Set optional target ID in addition to the any previously set values.
     ** @param value The ID to be added
     **/
    //-------------------------------------------------------------------
    public void addTargetId(String value)
    {
        this.message.addString(this.targetIdKey, value);
    }

    //-------------------------------------------------------------------
    /** @return Target ID type associated with the message
      ** Defaults to STRING
      ** @see #setTargetIdType
      ** @see #hasTargetIdType
      **/
    //-------------------------------------------------------------------
    public HostIdType getTargetIdType()
    {
        // An absent type means STRING, and a stored number that HostIdType.fromId does not
        // recognise yields UNKNOWN, so this never returns null.
        if (!hasTargetIdType()) {
            return HostIdType.STRING;
        }
        HostIdType type = HostIdType.fromId(this.message.getInt(this.targetIdTypeKey));
        if (type == null) {
            type = HostIdType.UNKNOWN;
        }
        return type;
    }
    
    //-------------------------------------------------------------------
    /** Determine if any target ID type has been explicitly set.
     ** If no type set, the type is presumed to be {@link HostIdType#STRING}.
     ** @return
     ** - true : A target ID type has been set
     ** - false: No target ID type has yet been set
     **/
    //-------------------------------------------------------------------
    public boolean hasTargetIdType()
    {
        return this.message.hasProperty(this.targetIdTypeKey);
    }
    
    //-------------------------------------------------------------------
    /** Set the target ID type
     ** @param value The target ID type
     ** @see #getTargetIdType
     **/
    //-------------------------------------------------------------------
    public void setTargetIdType(HostIdType value)
    {
        // A null value throws NullPointerException before anything is written.
        this.message.setInt(this.targetIdTypeKey, value.toInt());
    }
    
    /** Get first source ID.
     ** @see #hasSourceIds
     ** @see #getSecondId
     **/
    public String getSourceId()
    {
        // With no source entries this returns an empty string rather than null.
        HostId srcId = getFirstEntry();
        return (srcId == null) ? "" : srcId.getValue();
    }
    
    /** Set first source ID.
     ** @see #getSourceId
     **/
    public void setSourceId(String value)
    {
        // Keeps the current first type, which is STRING when there are no entries, in which case a
        // single new entry is created.
        setFirstEntry(HostId.create(getSourceIdType(), value));
    }
    
    /** Get first source ID type.
     ** @see #hasSourceIds
     **/
    public HostIdType getSourceIdType()
    {
        HostId srcId = getFirstEntry();
        return (srcId == null) ? HostIdType.STRING : srcId.getType();
    }
    
    /** Determine if messages has any source IDs.
     ** @see #getSourceId
     ** @see #setSourceId
     ** @see #getSourceIdType
     ** @see #setSourceIdType
     **/
    public boolean hasSourceIds()
    {
        return this.message.hasProperty(this.sourceIdKey) ||
                this.message.hasProperty(this.sourceIdsKey);
    }
    
    /** Set first source ID type.
     ** @see #getSourceIdType
     **/
    public void setSourceIdType(HostIdType value)
    {
        // Keeps the current first value; with no entries the new entry gets an empty-string value.
        setFirstEntry(HostId.create(value, getSourceId()));
    }
    
    /** Get second source ID.
     ** @see #hasMultipleSources
     ** @see #getSourceId
     **/
    public String getSecondId()
    {
        HostId id = getSecondEntry();
        return (id == null) ? "" : id.getValue();
    }
    
    /** Set second source ID.
     ** @see #getSecondId
     ** @see #setSourceId
     **/
    public void setSecondId(String value)
    {
        // If no first entry exists, setSecondEntry inserts a BACK_OFFICE one before this.
        setSecondEntry(HostId.create(getSecondIdType(), value));
    }

    /** Get second source ID type.
     ** @see #hasMultipleSources
     **/
    public HostIdType getSecondIdType()
    {
        HostId id = getSecondEntry();
        return (id == null) ? HostIdType.STRING : id.getType();
    }

    /** Any source IDs beyond the first/primary one.
     ** @see #getSecondEntry
     **/
    public boolean hasMultipleSources()
    {
        // Counts entries from getSourceEntries, so the single-ID fallback counts as one.
        return 2 <= getSourceEntries().size();
    }
    
    /** Set second source ID type.
     ** @see #getSecondIdType
     ** @see #hasMultipleSources
     ** @see #setSecondId
     **/
    public void setSecondIdType(HostIdType value)
    {
        // Keeps the current second value; with fewer than two entries the new entry gets an
        // empty-string value.
        setSecondEntry(HostId.create(value, getSecondId()));
    }

    //-------------------------------------------------------------------
    /** @return Target ID associated with the message
      **/
    //-------------------------------------------------------------------
    public String getTargetIdString()
    {
        return getTargetId();
    }
    
    //-------------------------------------------------------------------
    /** @return Target IDs associated with the message
      **/
    //-------------------------------------------------------------------
    public String[] getTargetIdsArray()
    {
        return getTargetIds();
    }
    
    
    
    //-------------------------------------------------------------------
    /** Set the required target ID, replacing any previously set values.
     ** @param value The target ID to be set.
     **/
    //-------------------------------------------------------------------
    public void setTargetIdString(String value)
    {
        setTargetId(value);
    }

    //-------------------------------------------------------------------
    /** Set the required target IDs, replacing any previously set values.
     ** @param values the target ID values to be set.
     **/
    //-------------------------------------------------------------------
    public void setTargetIdsArray(String[] values)
    {
        setTargetIds(values);
    }
    
    //-------------------------------------------------------------------
    /** Set optional target ID in addition to any previously set ones.
     ** @param value The target ID to be added
     **/
    //-------------------------------------------------------------------
    public void addTargetIdString(String value)
    {
        addTargetId(value);
    }
    
    //-------------------------------------------------------------------
    /** @return Target ID type associated with the message
      ** Defaults to STRING
      ** @see #setTargetIdType
      ** @see #hasTargetIdType for checking if a value has
      ** been explicitly set.
      **/
    //-------------------------------------------------------------------
    public HostIdType getTargetIdTypeValue()
    {
        return getTargetIdType();
    }
    
    
    //-------------------------------------------------------------------
    /** Determine if any target ID type has been explicitly set.
     ** If no type set, the type is presumed to be {@link HostIdType#STRING}.
     ** @return
     ** - true : A target ID type has been set
     ** - false: No target ID type has yet been set
     **/
    //-------------------------------------------------------------------
    public boolean hasTargetIdTypeValue()
    {
        return this.hasTargetIdType();
    }
    
    //-------------------------------------------------------------------
    /** Set the target ID type
     ** @param value The target ID type
     ** @see #getTargetIdType
     **/
    //-------------------------------------------------------------------
    public void setTargetIdTypeValue(HostIdType value)
    {
        setTargetIdType(value);
    }

    /** Get source ID.
     ** @see #hasSourceIdValue
     **/
    public String getSourceIdString()
    {
        return getSourceId();
    }
    
    /** Set source ID.
     ** @see #getSourceIdString
     ** @see #setSourceIdTypeValue
     **/
    public void setSourceIdString(String value)
    {
        setSourceId(value);
    }
    
    /** Get source ID type.
     ** @see #hasSourceIdValue
     **/
    public HostIdType getSourceIdTypeValue()
    {
        return getSourceIdType();
    }
    
    /** Determine if message has source IDs.
     ** @see #getSourceIdString
     ** @see #setSourceIdString
     ** @see #getSourceIdTypeValue
     ** @see #setSourceIdTypeValue
     **/
    public boolean hasSourceIdValue()
    {
        return hasSourceIds();
    }
    
    /** Set source ID type.
     ** @see #getSourceIdTypeValue
     **/
    public void setSourceIdTypeValue(HostIdType value)
    {
        setSourceIdType(value);
    }

    /** Get first source ID.
     ** @see #hasMultipleSources
     ** @see #getSourceEntries
     **/
    public HostId getFirstEntry()
    {
        List<HostId> list = getSourceEntries();
        if (list.isEmpty()) {
            // Returns null, not an empty ID, when no source is stored.
            return null;
        } else {
            return list.get(0);
        }
    }
    
    /** Set first source ID.
     ** @see #getFirstEntry
     ** @see #setSourceEntries
     **/
    public void setFirstEntry(HostId id)
    {
        if (id == null) {
            this.message.removeProperty(this.sourceIdsKey);
            this.message.removeProperty(this.sourceIdKey);
            this.message.removeProperty(this.sourceIdTypeKey);
        } else {
            // The edited list reaches the message only through setSourceEntries below.
            List<HostId> list = getSourceEntries();
            
            // complexity exists, in case this is somehow invoked on
            // a message lacking an original source entry
            if (list.isEmpty()) {
                list.add(id);
            } else {
                list.set(0, id);
            }
            // This rewrites both the list property and the single ID and type properties from the
            // first entry.
            setSourceEntries(list);
        }
    }
    
    /** Get second source ID.
     ** @see #hasMultipleSources
     ** @see #getSourceEntries
     **/
    public HostId getSecondEntry()
    {
        List<HostId> list = getSourceEntries();
        if (list.size() < 2) {
            return null;
        } else {
            return list.get(1);
        }
    }
    
    /** Set second source ID.
     ** If setting a non-null ID, a back-office source ID will be created
     ** for the first entry (if none exists).
     ** If setting <tt>null</tt>, trim the list back to the first entry.
     ** @see #getSecondEntry
     **/
    public void setSecondEntry(HostId id)
    {
        List<HostId> list = getSourceEntries();
        
        if (id == null) {
            
            // removal; remove second entry
            if (2 <= list.size()) {
                // With one entry, removal leaves the list as it is.
                list.remove(1);
            }

        } else {
            
            // installation; ensure first entry exists
            if (list.isEmpty()) {
                // A second ID needs a first, so a STRING BACK_OFFICE entry fills slot 0. For
                // example, setSecondEntry(x) on a message with no source stores [BACK_OFFICE, x].
                list.add(HostId.create(HostIdentity.DEFAULT_ID_TYPE,
                                       HostIdentity.BACK_OFFICE));
            }
  
            // now set the second
            if (list.size() < 2) {
                list.add(id);
            } else {
                list.set(1, id);
            }
        }
        setSourceEntries(list);
    }
    
    /** Individual source IDs.
     ** @see #getFirstEntry
     ** @see #hasMultipleSources
     **/
    public List<HostId> getSourceEntries()
    {
        List<HostId> list = new LinkedList<HostId>();
        
        // The list property wins when present. The single ID and type properties are only a
        // fallback, so a message carrying only those still yields one entry.
        if (this.message.hasProperty(this.sourceIdsKey)) {
            list = new HostIdList(this.message, this.sourceIdsKey).toList();
        } else if (this.message.hasProperty(this.sourceIdKey)) {
            // reconstitute the list using the single source ID and type
            HostIdType type = HostIdType.STRING;
            if (this.message.hasProperty(this.sourceIdTypeKey)) {
                // The type defaults to STRING when absent and to UNKNOWN when its number is not
                // recognised.
                type = HostIdType.fromId(this.message.getInt(this.sourceIdTypeKey));
                if (type == null) {
                    type = HostIdType.UNKNOWN;
                }
            }
            list.add(HostId.create(type, this.message.getString(this.sourceIdKey)));
        }
        
        return list;
    }

    /** Add/replace array of source IDs, checking that there is at least one.
     ** Both the source ID list property and the single source ID and type
     ** properties (from the first entry) are set.
     ** @param sourceIds List of source IDs
     ** @exception IllegalArgumentException sourceIds list was empty
     **/
    public void setSourceEntries(List<HostId> sourceIds)
    {
        // reject empty list
        if (sourceIds.isEmpty()) {
            // Checked before anything is written, so an empty list leaves every property
            // unchanged.
            throw new IllegalArgumentException("Must specify at least one host ID");
        }
        
        // write new message property
        new HostIdList(sourceIds).writeHostIds(this.message, this.sourceIdsKey);
        
        // write old message property
        HostId id = sourceIds.get(0);
        // The single type and ID always mirror entry 0, so getSourceEntries returns the same first
        // entry whichever property it reads.
        this.message.setInt(this.sourceIdTypeKey, id.getType().toInt());
        this.message.setString(this.sourceIdKey, id.getValue());
    }

	//-------------------------------------------------------------------
    /** @return the message's creation time
      **/
	//-------------------------------------------------------------------
	public Timestamp getMessageTime()
	{
    	return this.message.getIdentity(PropName.MESSAGE_TIME);
	}

	//-------------------------------------------------------------------
    /** @param time the <code>message_time</code> to set
      **/
	//-------------------------------------------------------------------
	public void setMessageTime(Timestamp time)
	{
    	this.message.setIdentity(PropName.MESSAGE_TIME, time);
	}

	//-------------------------------------------------------------------
    /** Update message's <code>message_time</code> to
     ** be (roughly) now.
     */
	//-------------------------------------------------------------------
	protected void updateMessageTime()
	{
    	// Wall-clock milliseconds since the epoch, so the value moves if the system clock is
    	// changed.
    	this.setMessageTime(new Timestamp(System.currentTimeMillis(),
    	                                  PropTimeUnits.MILLISECONDS));
	}

	//-------------------------------------------------------------------
    /** Get host UUID.
     ** @return Host's UUID bytes.
     ** @see #generateUuidBytes
     **/
	//-------------------------------------------------------------------
	public byte[] getHostUuid()
	{
    	return this.message.getBytes(PropName.HOST_UUID);
	}

    //-------------------------------------------------------------------
    /** Determine if this message has a host UUID.
     ** @return
     ** - <code>true</code>  : host UUID has been set
     ** - <code>false</code> : host UUID not set
     ** @see #setHostUuid
     **/
   //-------------------------------------------------------------------
    public boolean hasHostUuid()
    {
        return this.message.hasProperty(PropName.HOST_UUID);
    }

    //-------------------------------------------------------------------
    /** Parse host UUID from textual form to native form
     ** @param uuidText UUID in text form
     ** @return UUID bytes
     ** @exception LicenseException Parsing error
     **/
    //-------------------------------------------------------------------
    public static byte[] decodeHostUuid(String uuidText)
    throws LicenseException
    {
        return Codecs.parseUuid(uuidText);
    }

	//-------------------------------------------------------------------
	/**
	 * @return a series of pseudo-random 128bit byte sequence.
	 */
	//-------------------------------------------------------------------
	public static byte[] generateUuidBytes() throws LicenseException
	{
		// This is a version 4 random UUID from a cryptographically strong generator.
		UUID uuid = UUID.randomUUID();

		ByteArrayBufferStream result = new ByteArrayBufferStream();
		try {
			// The two 64-bit halves, most significant first, make up the 128 bits.
			result.writeLong(uuid.getMostSignificantBits());
			result.writeLong(uuid.getLeastSignificantBits());
		}
		catch (IOException e) {
            // The checked IOException is rethrown as LicenseException, so callers handle a single
            // exception type.
            throw new LicenseException(e, "flxErr.unexpectedException", e.getLocalizedMessage());
		}

		return result.getBytes();
	}

	//-------------------------------------------------------------------
    /** Set host UUID
     ** @param value Host UUID
     **/
	//-------------------------------------------------------------------
	public void setHostUuid(byte[] value)
	{
	    this.message.setBytes(PropName.HOST_UUID, value);
	}
	
	//-------------------------------------------------------------------
	/**
	 * Ensures the property <code>hostUuid</code> exists.
	 *   If <code>hostUuid</code> does not already exist,
	 *   then an empty property is added.
	 */
	//-------------------------------------------------------------------
	public void clearHostUuid()
	{
	    // This never removes or blanks an existing UUID; it only adds an empty property when none
	    // exists.
	    if (!this.hasHostUuid()) {
	        this.message.addEmpty(PropName.HOST_UUID);
	    }
	}

	//-------------------------------------------------------------------
    /** Get host UUID.
     ** @return Host's UUID bytes.
     **/
    //-------------------------------------------------------------------
    public byte[] getHostUuidValue()
    {
        return this.getHostUuid();
    }

    //-------------------------------------------------------------------
    /** Determine if this message has a host UUID.
     ** @return
     ** - <code>true</code>  : host UUID has been set
     ** - <code>false</code> : host UUID not set
     **/
   //-------------------------------------------------------------------
    public boolean hasHostUuidValue()
    {
        return this.hasHostUuid();
    }

    //-------------------------------------------------------------------
    /** Parse host UUID from textual form to native form
     ** @param uuidText UUID in text form
     ** @return UUID bytes
     ** @exception LicenseException Parsing error
     **/
    //-------------------------------------------------------------------
    public static byte[] decodeHostUuidText(String uuidText)
    throws LicenseException
    {
        return Codecs.parseUuid(uuidText);
    }

    //-------------------------------------------------------------------
    /** Set host UUID
     ** @param value Host UUID
     **/
    //-------------------------------------------------------------------
    public void setHostUuidValue(byte[] value)
    {
    	this.setHostUuid(value);
    }

	//-------------------------------------------------------------------
    /** @return state list
      **/
	//-------------------------------------------------------------------
	public StatusList getState()
	{
    	return this.state;
	}

	//-------------------------------------------------------------------
    /** Set state list; <code>null</code> clears the current state
      ** @param value the state list
      **/
	//-------------------------------------------------------------------
	public void setState(StatusList value)
	{
	    // The list passed in is kept without copying, so a null argument clears in place whatever
	    // list was set last, including one a caller still holds.
	    if (value == null) {
	        this.state.clear();
	    } else {
	        this.state = value;
	    }
	}
	
	//-------------------------------------------------------------------
	/**
	 * Stores the host state value into the message.
	 */
	//-------------------------------------------------------------------
	public void applyState()
	{
	    // Changes made to the list returned by getState reach the message only through this call.
	    this.message.setStatus(this.state);
	}

	 //-------------------------------------------------------------------
	/**
	 * Initialises the state information.
	 */
	//-------------------------------------------------------------------
	private void initState()
	{
	    // If getStatus returns null, the existing state list is cleared instead of being replaced.
	    this.setState(this.message.getStatus());
	}

	 //-------------------------------------------------------------------
	/**
	 * Extracts the state information.
	 */
	//-------------------------------------------------------------------
	@Override
	protected void onMessageRead(LicenseMessage.PropertyMap input)
	{
	    super.onMessageRead(input);
	    // The state is re-read after the superclass has handled the input, so it matches the
	    // message just read.
	    this.initState();
	}

	//-------------------------------------------------------------------
	/**
	 * Ensure the state is installed in the message before writing.
	 * @throws SignerException Signing error
	 */
	//-------------------------------------------------------------------
	@Override
	protected void beforeWrite() throws SignerException
	{
	    // The state must be installed before super.beforeWrite, so it is already in the message
	    // when the superclass processes it; that step can throw SignerException.
	    this.applyState();
	    super.beforeWrite();
	}

	/** Type of the back-office source ID created by default. */
	public static final HostIdType DEFAULT_ID_TYPE = HostIdType.STRING;

	/** Set the default back-office source ID and its type.
	 **/
	protected void setDefaults()
    {
	    // Value first, then type. setSourceId keeps the current type (STRING when nothing is
	    // stored), and setSourceIdType then keeps the BACK_OFFICE value.
	    setSourceId(BACK_OFFICE);
	    setSourceIdType(DEFAULT_ID_TYPE);
    }


	// protected data
    	/** Host ID property key */
    	protected PropName sourceIdKey = PropName.SOURCE_ID;

    	/** Host ID list key */
    	protected PropName sourceIdsKey = PropName.SOURCE_IDS;

    	/** Host ID type property key */
    	protected PropName sourceIdTypeKey = PropName.SOURCE_ID_TYPE;

        /** Target ID property key */
        protected PropName targetIdKey = PropName.TARGET_ID;

        /** Target ID type property key */
        protected PropName targetIdTypeKey = PropName.TARGET_ID_TYPE;

        /** State flags */
        private StatusList state = new StatusList();
}
