package com.tellenix.lm.signer;

import com.tellenix.lm.ErrorFormatter;
import com.tellenix.lm.TellenixTypes.CryptoType;
import com.tellenix.lm.LicenseInfo;
import com.tellenix.lm.crypto.KeyDeobfuscator;
import com.tellenix.lm.license.LicenseMessage;
import com.tellenix.lm.license.PublisherIdentity;
import com.tellenix.lm.messages.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Factory for signers
 */
public class SignerFactory {
    public enum SignerMode {
        BACK_OFFICE,
        CLIENT_SERVER,
        CLIENT
    }

    static void initSigners(String nameCSV)
    {
        signersByType.clear();
        signersById.clear();
        defaultSigner = null;

        // Built-in signers are license key, EC-DSA (if present) and RSA
        signersByType.put(CryptoType.LICENSE_KEY, new LicenseKeySigner());
        try {
            signersByType.put(CryptoType.EC_DSA, new EcdsaSigner());
        } catch (NoClassDefFoundError ex) {
            // class not present - that's OK
        } catch (Throwable thr) {
            // some other problem - print only
            System.err.println("Unexpected problem loading TRL signer: "+ErrorFormatter.format(thr));
        }
        signersByType.put(CryptoType.RSA, new RsaSigner());
        String[] names = null;
        if (nameCSV != null && nameCSV.trim().length() == 0) {
            nameCSV = null;
        }
        if (nameCSV != null) {
            names = nameCSV.split("\\s*[,:|;]\\s*");

            Signer extraSigner;
            int id = signersByType.size();
            for (String className : names) {
                extraSigner = loadSignerClass(className);
                if (extraSigner != null) {
                    CryptoType type = extraSigner.getType();
                    if (signersByType.containsKey(type)) {
                        signersByType.put(type, extraSigner); // replace one of built in signers
                    } else {
                        if (defaultSigner == null) {
                            defaultSigner = extraSigner;
                        }
                        signersById.put(id++, extraSigner); // type id does not matter
                    }
                }
            }
        }
        int id = 0;
        for (Signer signer : signersByType.values()) {
            signersById.put(id++, signer);
        }
        signerArray = signersById.values().toArray(new Signer[signersById.size()]);
    }

    /** Gives back a signer for just this license file
     */
    public static Signer createSignerFromLicense(LicenseInfo aLicense) throws SignerException {
        return createSignerFromLicense(aLicense, SignerMode.BACK_OFFICE);
    }

    /**
     * Gives back a signer for just this license file
     * @param aLicense license info object
     * @param aMode which keys of the license to use
     * @return the signer
     * @throws SignerException if the signer cannot be created or set up
     */
    public static Signer createSignerFromLicense(LicenseInfo aLicense, SignerMode aMode) throws SignerException {
        if (aMode == SignerMode.CLIENT) {
            Signer signer = new HmacSigner();
            signer.setPrivateKey(aLicense.getClientSymmetricKey());
            return signer;
        }

        Signer signer = createSigner(aLicense.getSignatureType(), aLicense.getSignatureClassName());
        if (signer == null) {
            throw new SignerException("flxErr.signer.createFromPubId");
        }

        signer.setStrength(aLicense.getSignatureStrength());

        byte[] publicKeyVal = null;
        byte[] privateKeyVal = null;
        if (aMode == SignerMode.BACK_OFFICE) {
            //  first try unobfuscated publicKey field
            publicKeyVal = aLicense.getPublicKey();
            if (publicKeyVal == null) {
                // unobfuscated key not available in the publisher identity
                byte[] obfuscatedPublicKeyVal = aLicense.getObfuscatedPublicKey();
                if (obfuscatedPublicKeyVal != null) {
                    // deobfuscate
                    publicKeyVal = KeyDeobfuscator.deobfuscate(obfuscatedPublicKeyVal);
                }
            }
            privateKeyVal = aLicense.getPrivateKey();
        } else if (aMode == SignerMode.CLIENT_SERVER) {
            publicKeyVal = aLicense.getServerPublicKey();
            privateKeyVal = aLicense.getServerPrivateKey();
        }
        if (publicKeyVal != null)
            signer.setPublicKey(publicKeyVal);
        if (privateKeyVal != null)
            signer.setPrivateKey(privateKeyVal);
        return signer;
    }

    /** Read publisher info from given file and give back a signer for it
     */
    public static Signer createSignerFromFile(String fname) throws SignerException {
        return createSignerFromFile(fname, SignerMode.BACK_OFFICE);
    }

    /** Read publisher info from given file and give back a signer for it
     */
    public static Signer createSignerFromFile(String fname, SignerMode aMode) throws SignerException {
        PublisherIdentity lic = new PublisherIdentity();
        try (FileInputStream input = new FileInputStream(new File(fname))) {
            lic.readAll(input);
        } catch (IOException ex) {
            throw new SignerException(ex,"flxErr.signer.openPubId");
        } catch (LicenseMessage.LicenseMessageException ex) {
            throw new SignerException(ex,"flxErr.signer.parsePubId");
        }
        return createSignerFromLicense(lic, aMode);
    }


    /**
     * Returns an instance of Signer
     *
     * @param aType crypto type of the signer
     * @return the Signer instance (if null, then aType was bogus)
     */
    public static Signer createSigner(CryptoType aType)
    {
        return createSigner(aType, null);
    }

    /**
     * Creates a signer of the same subtype (could be the same type and class as aSigner)
     */
    public static Signer createSignerLike(Signer aSigner) {
        return createSigner(aSigner.getType(), aSigner.getClass().getName());
    }

    /**
     * Returns an instance of Signer of the given subType
     *
     * @param subType signer id
     * @return the Signer instance (if null, then subType was bogus)
     */
    public static Signer createSignerById(int subType) {
        Signer signer = signersById.get(subType);
        if (signer == null)
            return null;
        // hopefully, that's OK to create signer of class used to create prototype with given subType ?
        return createSigner(signer.getType(), signer.getClass().getName());
    }

    /**
     * Creates a signer object.
     *
     * @param aType CryptoType of the signer
     * @param aClassName name of the class for customized signer (if null, uses default)
     * @return Signer instance or null (if can't be created)
     */
    public static Signer createSigner(CryptoType aType, String aClassName) {
        Signer signer = signersByType.get(aType);
        if (signer != null) {
            // return an instance of the registered class for this type
            return loadSignerClass(signer.getClass().getName());
        }
        if (isCustomType(aType)) {
            // Use aClassName or default if one set
            if (aClassName == null || aClassName.length() == 0) {
                aClassName = defaultSigner == null ? null : defaultSigner.getClass().getName();
            }
            return loadSignerClass(aClassName);
        } else if (aType == CryptoType.HMAC) {
            // not stored in the signer maps
            return new HmacSigner();
        } else {
            return null;
        }
    }

    private static Signer loadSignerClass(String aClassName)
    {
        if (aClassName != null) {
            try {
                Class<? extends Signer> sclass = Class.forName(aClassName).asSubclass(Signer.class);
                return sclass.newInstance();
            } catch (Exception aEx) {
                return null;
            }
        } else {
            return null;
        }
    }

    public static Map<Integer, Signer> getSignerMap()
    {
        return signersById;
    }

    /**
     * Returns the id of the Signer in the signer map which
     * corresponds to the given LicenseInfo object.
     *
     * @param aLicense the license object
     * @return the id of the signer (0, 1, etc.) or -1 if not found.
     */
    public static int getSignerId(LicenseInfo aLicense)
    {
        return getSignerId(aLicense.getSignatureType(), aLicense.getSignatureClassName());
    }

    /**
     * Returns the signer id of the corresponding type.
     * In case of custom type, must give the proper class name
     *
     * @param aType crypto type
     * @param aClassName required for custom signers
     * @return the id of the signer (0, 1, etc.) or -1 if not found.
     */
    public static int getSignerId(CryptoType aType, String aClassName) {
        for (Map.Entry<Integer, Signer> entry : signersById.entrySet()) {
            int key = entry.getKey();
            Signer signer = entry.getValue();
            if (signer.getType() == aType &&
               (!isCustomType(aType) || signer.getClass().getName().equals(aClassName))) {
                return key;
            }
        }
        return -1;
    }

    /**
     * Check if the particular type is one of customized types (not known to factory)
     */
    public static boolean isCustomType(CryptoType aType) {
        return aType == CryptoType.CUSTOM || aType.toInt() >= CryptoType.CUSTOM_1.toInt();
    }

    /**
     * Returns the array of signers
     */
    @Deprecated
    public static Signer[] getSignerArray() {
        return signersById.values().toArray(new Signer[signersById.size()]);
    }


    /**
     * Returns the index of the Signer in the given array which
     * matches the given type and class name.
     *
     * @param aSignerArray the array of signers to search (if null, the registered signers)
     * @param aType the type of signer
     * @param aClassName the name of the particular signer class
     * @return the index of the signer in the array (0, 1, etc.) or -1 if not found.
     */
    @Deprecated
    public static int findSignerIndex(Signer[] aSignerArray, CryptoType aType, String aClassName)
    {
        if (aSignerArray == null) {
            aSignerArray = signerArray;
        }

        for (int i = 0; i < aSignerArray.length; i++) {
            Signer signer = aSignerArray[i];
            if (signer.getType() == aType &&
               (!isCustomType(aType) || signer.getClass().getName().equals(aClassName))) {
                return i;
            }
        }
        return -1;
    }

    // a map of one signer per signer type (RSA, EC_DSA),
    // in earliest positions, and optional custom ones.
    // Each type can have only one signer for it.
    static private Map<CryptoType, Signer> signersByType = new LinkedHashMap<CryptoType, Signer>();

    // map of all signers, stock and custom; key is the signer id
    private static Map<Integer, Signer> signersById = new TreeMap<Integer, Signer>();

    // a snapshot array of signer objects
    private static Signer[] signerArray;

    // Default signer used for custom types when no class name is given:
    // the first loaded custom signer whose type is not a built-in one.
    private static Signer defaultSigner;

    static {
        initSigners(Messages.getOptional("customSigner.availableClassNames"));
    }

}
