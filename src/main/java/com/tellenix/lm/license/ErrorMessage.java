package com.tellenix.lm.license;

import com.tellenix.lm.TellenixTypes.BackOfficeServerError;
import com.tellenix.lm.TellenixTypes.CodedValue;
import com.tellenix.lm.TellenixTypes.ErrorCode;
import com.tellenix.lm.TellenixTypes.PropErrorType;
import com.tellenix.lm.TellenixTypes.PropMessageType;
import com.tellenix.lm.TellenixTypes.PropName;
import com.tellenix.lm.signer.SignerException;

/**
 * Represent an response entity reporting an error condition.
 */
public class ErrorMessage extends LicenseMessage
{
	/**
	 * Constructor for an error of a well-defined error type.
	 * 
	 * @param errorType One of a well-defined set of failures
	 */
	public ErrorMessage(BackOfficeServerError errorType) {
		this();
		setErrorType(errorType);		
	}

	/**
	 * Constructor for an error carrying a response code.
	 * 
	 * @param responseCode Response code the message is reporting
	 */
	public ErrorMessage(ErrorCode responseCode) {
		this();
		setResponseCode(responseCode);		
	}

	/**
	 * Constructor for an error of the indicated source.
	 * 
	 * @param errorSource Source of the error, stored in the ERROR field
	 */
	public ErrorMessage(PropErrorType errorSource) {
		this();
		// The source code goes into the same ERROR field as a BackOfficeServerError, so
		// getErrorType reads it by that enum's ids.
		setErrorCodeField(errorSource.toInt());		
	}
	
	/**
	 * Constructor for an error with a raw error code.
	 * 
	 * @param errorCode Error code, stored in the ERROR field
	 */
	public ErrorMessage(int errorCode) {
		this();
		setErrorCodeField(errorCode);		
	}
	
	/**
	 * Constructor; creates an empty ERROR message.
	 */
	public ErrorMessage() {
		// Every other building constructor delegates here, so the element exists before any setter
		// writes to it.
		this.element = this.addMessage(PropMessageType.ERROR);
		this.element.setDefaultFneVersion();
		this.element.setDefaultProtocolVersion();
	}
	
	/**
	 * Constructor, used to build a message from a property map
	 * deserialized from the wire.
	 * 
	 * @param element Message-dictionary property for an error
	 */
	public ErrorMessage(PropertyMap element) {
		// A received message has its chain loaded at once, so getChain reflects the received
		// status.
		this.element = element;
		this.insertRecord(element);
		this.loadChain();
	}
	
	
	/**
	 * Return a representation of the message response coded in this entity. The 
	 * codes are tried in this order:
	 * <ul>
	 * <li>The ERROR field, as an error type</li>
	 * <li>The ERROR_RESPONSE_CODE field, as a response code</li>
	 * <li>The encoded code as decimal value</li>
	 * </ul>				
	 * 
	 * @return Name associated with the code if present; or its decimal value
	 */
	public String getMessage()
	{
		// The ERROR field is tried as an error type first; the response code is tried only when
		// that gives nothing.
		CodedValue code = this.getErrorType();	
		if (code == null)
		{
			code = this.getResponseCode();
		}
		
		if (code == null)
		{
			// Neither field maps to a named value, so the raw number is shown.
			return Integer.toString(this.getErrorCode());
		}		
		
		return Codecs.toName(code);
	}

	/**
	 * Return the raw integral value of the payload in the ERROR field if present,
	 * otherwise of the ERROR_RESPONSE_CODE field.
	 * 
	 * @return the raw integral value of the payload in the relevant field 
	 */
	public int getErrorCode() {
		// ERROR takes precedence over ERROR_RESPONSE_CODE whenever both are present.
		if (this.element.hasProperty(PropName.ERROR)) {
			return this.element.getInt(PropName.ERROR);
		} else {
			return this.element.getInt(PropName.ERROR_RESPONSE_CODE);
		}
	}
	
	/**
	 * Set the value of the ERROR field
	 * 
	 * @param code An integral error code
	 */
	public void setErrorCode(int code) {
		this.element.setInt(PropName.ERROR, code);
	}
	
	/**
	 * Return the error type coded in the ERROR field
	 * 
	 * @return Type of fault; or null if the ERROR field is absent
	 */
	public BackOfficeServerError getErrorType()
	{
		BackOfficeServerError errorType = null;
		if (this.element.hasProperty(PropName.ERROR))
		{
			errorType = BackOfficeServerError.fromId(this.getErrorCode());			
		}
		
		return errorType;
	}

	/**
	 * Assign the ERROR field with a well-defined error type.
	 * 
	 * @param errorType A well-defined error type code
	 */
	public void setErrorType(BackOfficeServerError errorType) {
		this.setErrorCodeField(errorType.toInt());		
	}
	
	/**
	 * Return the response code for an error.
	 * 
	 * @return Response code, or null if the ERROR_RESPONSE_CODE field is absent
	 */
	public ErrorCode getResponseCode()
	{
		ErrorCode code = null;
		if (this.element.hasProperty(PropName.ERROR_RESPONSE_CODE))
		{
			code = ErrorCode.fromId(this.element.getInt(PropName.ERROR_RESPONSE_CODE));			
		}
		
		return code;
	}
	
	/**
	 * Store a response code in the ERROR_RESPONSE_CODE field
	 * 
	 * @param responseCode Response code to store
	 */
	public void setResponseCode(ErrorCode responseCode) {
		this.setResponseCodeValue(responseCode.toInt());		
	}
	
	/**
	 * Return a description of the apparent origin of the error, interpreted
	 * from the error code.
	 * 
	 * @return The error source
	 */
	public PropErrorType getErrorSource () {			
		// When ERROR is absent, this reads the ERROR_RESPONSE_CODE value instead.
		return PropErrorType.fromId(getErrorCode());
	}

	/**
	 * Store an error source code as the ERROR value
	 * 
	 * @param errorSource Source of the error
	 */
	public void setErrorSource(PropErrorType errorSource) {
		this.setErrorCodeField(errorSource.toInt());
	}
	
	/**
	 * Return the specific information about the error.
	 * 
	 * @return An explanation of the condition
	 */
	public String getErrorDetail()
	{
		return this.element.getString(PropName.ERROR_DETAIL);							
	}	
	
	/**
	 * Assign the error detail field
	 * 
	 * @param errorDetail Error detail text
	 */
	public void setErrorDetail(String errorDetail)
	{
		this.element.setString(PropName.ERROR_DETAIL, errorDetail);
	}	
	
	/**
	 * Return the status chain reported, generally, from a nested, internal failure
	 * 
	 * @return The chain
	 */
	public StatusList getChain()
	{
		return this.chain;
	}
	
	/**
	 * Replace or clear the pending status chain, to be applied to the message.
	 * 
	 * @param newChain A possibly empty or null status collection
	 * 
	 * @see StatusList
	 */
	public void setChain(StatusList newChain)
	{
		if (newChain == null)
		{
			// A null argument empties the current list in place, so anyone still holding that list
			// sees it cleared; a non-null list is adopted by reference.
			this.chain.clear(); 
		}
		else
		{
			this.chain = newChain;
		}
	}	
	
	/**
	 * Describe the error: the status chain entries if any; otherwise the
	 * message and, if not empty, the error detail.
	 * 
	 * @return String description of the error
	 */
	public String describe()
	{
		StringBuilder sb = new StringBuilder();
					
		// Chain entries take the place of the code and detail; those are shown only when the chain
		// is empty.
		if((chain != null) && (!chain.isEmpty())) 
		{
			for (StatusList.StatusEntry item : chain.getItems())
			{
				if (sb.length() > 0) sb.append(", ");
				sb.append(item.toString());
			}
		}
		else
		{
			sb.append(getMessage());
			String detail = this.getErrorDetail();
			if (detail.length() > 0)
			{
				sb.append(": ").append(detail);				
			}
		}		
		return sb.toString();
	}
	
	/*
	 * Store the given value in the ERROR_RESPONSE_CODE field
	 */
	private void setResponseCodeValue(int code) {
		this.element.setInt(PropName.ERROR_RESPONSE_CODE, code);
	}
	
	/*
	 * Store the given value in the ERROR field
	 */
	public void setErrorCodeField(int code) {
		this.element.setInt(PropName.ERROR, code);
	}	

	/**
	 * On receiving a message, load the status chain from the property map.
	 * 
	 * @param element Property map, possibly including a status
	 */
	@Override
	protected void onMessageRead(PropertyMap element)
	{
		// The base class handles the map first; the chain is reloaded afterwards from this
		// element.
		super.onMessageRead(element);
		this.element = element;
		this.loadChain();
	}
	
	/**
	 * Assign status chain information
	 */
	@Override
	protected void beforeWrite()
		throws SignerException
	{
		// The chain is copied into the element before delegating, so whatever the base class does
		// before writing sees the current chain.
		this.element.setStatus(this.chain);
		super.beforeWrite();
	}
	
	/*
	 * Load the status list from the received message member
	 */
	private void loadChain() {
		// A missing status clears the chain through setChain.
		this.setChain(this.element.getStatus());
	}
	
	/*
	 * Status expression for the error message
	 */
	private StatusList chain = new StatusList();
	
	/* 
     * Property map of this error message
	 */
	protected PropertyMap element;
}
