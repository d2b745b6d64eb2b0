/*
 * Loads a client identity file, checks that it holds a client-role identity with a public key, and
 * saves it to a new path with cache settings embedded. The constructor parses the bytes twice:
 * once through PublisherIdentity for validation and once through readMessage to get the property
 * map that is later edited. The device-type and capacity setters only fill the CacheConfig.
 * write() serialises that config into the map and saves the map as the only record, so the setters
 * must run before write().
 */
package com.tellenix.lm.license;

import com.tellenix.lm.LicenseException;
import com.tellenix.lm.constants.LicenseConstants.DeviceIdType;
import com.tellenix.lm.TellenixTypes.PropName;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Client identity with cache configuration.
 */
public class ClientIdentity extends LicenseMessage
{
    private String filePath;
    private String outputPath;
    private PropertyMap identity;
    private CacheConfig settings = new CacheConfig();


    public ClientIdentity( String filePath, String outputPath) throws LicenseException, IOException
    {
        this.filePath = filePath;
        this.outputPath = outputPath;

        byte[] identityBytes;
        File idFile = new File( filePath);
        identityBytes = readBytes( idFile);

        PublisherIdentity publisherIdentity = new PublisherIdentity();
        publisherIdentity.readAll( identityBytes);

        // A missing or empty key, or any role other than Client, rejects the file before the
        // property map is read.
        if (publisherIdentity.getObfuscatedPublicKey() == null ||
                publisherIdentity.getObfuscatedPublicKey().length == 0 ||
                publisherIdentity.getRole() != PublisherIdentity.IdentityRole.Client)
        {
            throw new LicenseException("Identity file is invalid. Only client identities are accepted.");
        }

        InputStream inputStream = new ByteArrayInputStream(identityBytes);
        identity = readMessage( inputStream);
        if (identity == null)
            throw new LicenseException("Identity file is not recognized. Possibly corrupted.");
    }

    /**
     * Reads the whole file into one array sized from its length at open time; readFully throws if
     * fewer bytes arrive.
     */
    private static byte[] readBytes( File file) throws IOException
    {
        RandomAccessFile f = null;
        try
        {
            f = new RandomAccessFile( file, "r");
            byte[] b = new byte[(int)f.length()];
            f.readFully( b);
            return b;
        } finally
        {
            closeQuietly(f);
        }
    }

    /**
     * Swallows close failures so they never replace an exception already thrown by the read.
     */
    private static void closeQuietly(RandomAccessFile resource) {
        try {
            if (resource != null) {
                resource.close();
            }
        } catch (Exception ignored) {
        }
    }

    public void allowCurrentResponseReplay() {
        identity.setInt( PropName.ALLOW_CURRENT_RESPONSE_REPLAY, 1);
    }

    private static final Map<String, DeviceIdType> deviceTypesByName = new HashMap<String, DeviceIdType>();
    static {
        deviceTypesByName.put("mac",        DeviceIdType.MAC);
        deviceTypesByName.put("mac_ecmc",   DeviceIdType.MAC_ECMC);
        deviceTypesByName.put("vmuuid",     DeviceIdType.VMUUID);
        deviceTypesByName.put("flexid9",    DeviceIdType.FLEXID9);
        deviceTypesByName.put("flexid10",   DeviceIdType.FLEXID10);
        deviceTypesByName.put("ipv4",       DeviceIdType.IPV4);
        deviceTypesByName.put("ipv6",       DeviceIdType.IPV6);
        deviceTypesByName.put("ip_all",     DeviceIdType.IP_ALL);
        deviceTypesByName.put("user",       DeviceIdType.USER);
        deviceTypesByName.put("all",        DeviceIdType.ALL);
    }

    /**
     * Built from a HashMap key set, so the order of the names is not fixed.
     */
    public static final List<String> deviceTypeNames = new ArrayList<String>( deviceTypesByName.keySet());

    /**
     * Duplicates are dropped, keeping first-seen order, e.g. [mac, user, mac] gives [MAC, USER].
     * Lookup is exact and case-sensitive, so "MAC" or any unknown name throws, and an empty list
     * gives an empty result.
     */
    private ArrayList<DeviceIdType> toDeviceTypes( ArrayList<String> deviceTypeNames) throws LicenseException
    {
        Set<String> uniqueDeviceTypeNames = new LinkedHashSet<String>( deviceTypeNames);
        ArrayList<DeviceIdType> deviceTypes = new ArrayList<DeviceIdType>();
        for (String typeName: uniqueDeviceTypeNames)
        {
            DeviceIdType type = deviceTypesByName.get( typeName);
            if (type == null)
                throw new LicenseException("Unknown device type.");
            deviceTypes.add( type);
        }
        return deviceTypes;
    }

    /**
     * Replaces the restrict-devices list on each call rather than appending to it.
     */
    public void addDeviceTypes( ArrayList<String> deviceTypeNames) throws LicenseException
    {
        settings.setRestrictDevices( toDeviceTypes( deviceTypeNames));
    }

    /**
     * Replaces the cache-devices list with the given types; nothing is taken out of any other
     * list.
     */
    public void removeDeviceTypes( ArrayList<String> deviceTypeNames) throws LicenseException
    {
        settings.setCacheDevices( toDeviceTypes( deviceTypeNames));
    }

    public void setCapacity( long seconds) throws LicenseException
    {
        settings.setCacheDuration( seconds);
    }

    public void write() throws LicenseException, IOException
    {
        identity.setBytes( PropName.XT_CONFIGURATION, settings.toBytes());

        OutputStream out = null;
        try
        {
            // Clearing first leaves the identity as the only record written.
            clearRecords();
            insertRecord( identity);
            out = new FileOutputStream( outputPath);
            writeAndClose( out);
        } finally
        {
            // Closes the file stream even when insertRecord or writeAndClose throws.
            if (out != null)
                out.close();
        }
    }

    @Deprecated
    public void convertAndSave( String filePath, String outputPath) throws LicenseException, IOException
    {
        ClientIdentity identity = new ClientIdentity( filePath, outputPath);
        identity.allowCurrentResponseReplay();
        identity.write();
    }
}
