package com.tellenix.lm.license;

import com.tellenix.lm.TellenixTypes.PropName;

//--------------------------------------------------------------------
/**
 *  One add-on entry of an AddOnSet, keyed by its activation id.
 */
//--------------------------------------------------------------------
public class ActivationRecord extends LicenseMessage.PropertyMap
{
    //--------------------------------------------------------------------
    /** Construct a new add-on entry.
     ** @param activationId - the add-on's activation id
     **/
    //--------------------------------------------------------------------
    public ActivationRecord(String activationId)
    {
        setString(PropName.ACTIVATION_ID, activationId);
    }

    //--------------------------------------------------------------------
    /** Construct from a read entry; the fields are shared, not copied.
     ** @param fields is the field list
     **/
    //--------------------------------------------------------------------
    public ActivationRecord(LicenseMessage.PropertyMap fields)
    {
        super(fields);
    }

    //--------------------------------------------------------------------
    /**
     * @return the <code>activation_id</code>
     */
    //--------------------------------------------------------------------
    public String getActivationId()
    {
        return getString(PropName.ACTIVATION_ID);
    }
}
