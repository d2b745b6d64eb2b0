package com.tellenix.lm.license;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.tellenix.lm.license.LicenseMessage.LicenseMessageException;
import com.tellenix.lm.TellenixTypes.PropPubCriterion;
import com.tellenix.lm.signer.Signer;
import com.tellenix.lm.signer.SignerException;

/**
 * Parses license data in XML format into feature licenses.
 * <p>
 * A list of warnings is maintained and can be retrieved via
 * {@code getWarnings}.
 */
public class XmlLicenseParser extends AsrRequest {

    /**
     * Create a parser without an explicit {@code Signer}.
     */
    public XmlLicenseParser() { this(null); }

    /**
     * Create a parser with an optional {@code Signer}.
     *
     * @param signer the {@code Signer} to use
     */
    public XmlLicenseParser(Signer signer) {
        super(signer);
    }

    /**
     * Parse XML directly from an InputStream.
     *
     * @param inputStream input data 
     * @throws IOException if an I/O failure occurs.
     * @throws LicenseMessageException if the license data contain errors or inconsistencies.
     * @throws ParserConfigurationException if the XML parser could not be configured properly
     * @throws SAXException if the XML could not be parsed.
     * @throws SignerException if the identity has not been configured properly
     */
    public void parse (InputStream inputStream)
        throws IOException, LicenseMessageException,
               ParserConfigurationException, SAXException, SignerException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // License data must not pull in external entities or DTDs
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // This is an Apache Xerces feature name. A JAXP implementation that does not support it
        // makes setFeature throw ParserConfigurationException, so parsing never starts.
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.parse(inputStream);
        Element root = doc.getDocumentElement();

        // The dictionary is applied before the fulfillment record is read. If FulfillmentRecord is
        // missing, getChild throws after the dictionary settings have already been applied.
        parseDictionary (root);
        parseFulfillment (root);
    }

    private void parseDictionary (Element root) throws LicenseMessageException {
        Element dictNode = getChild(root,"DataDictionary");
        // getElementsByTagName returns every descendant named Entry in document order, not just
        // direct children. Each one must have direct Key and Value children, or getChild throws.
        NodeList entryNodes = dictNode.getElementsByTagName("Entry");

        for (int n=0; n < entryNodes.getLength(); n++) {
            Element entry = (Element) entryNodes.item(n);
            Element keyNode = getChild (entry, "Key");
            Element valueNode = getChild (entry, "Value");
            String key = getText (keyNode);
            String value = getText (valueNode);

            // Keys match exactly and case-sensitively. Unknown keys are ignored, and a repeated
            // key calls the setter again with the later value.
            if (key.equals("PUBLISHER_DEFINED_CRITERION")) {
                PropPubCriterion crit = PropPubCriterion.UNDEFINED;
                if (value.equals("LOCAL_ONCE")) {
                    crit = PropPubCriterion.LOCAL_ONCE;
                } else if (value.equals("LOCAL_ALWAYS")) {
                    crit = PropPubCriterion.LOCAL_ALWAYS;
                }
                // An unrecognized criterion is handled as if no criterion
                // was set at all.
                if (crit != PropPubCriterion.UNDEFINED)
                    setPublisherDefinedCriterion (crit);
            } 
            else if (key.equals("PUBLISHER_DEFINED_DURATION")) {
                // Integer.parseInt throws the unchecked NumberFormatException for non-numeric or
                // out-of-range text; it is not turned into a LicenseMessageException.
                setPublisherDefinedDuration (Integer.parseInt(value));
            }
            else if (key.equals("PUBLISHER_TRIAL_ID")) {
                setPublisherTrialId (Integer.parseInt(value));
            }
        }
    }

    private void parseFulfillment (Element root)
        throws LicenseMessageException, SignerException {
        // Locate the Dictionary containing the license data
        Element frecord = getChild (root, "FulfillmentRecord");
        Element frecData = getChild (frecord, "FulfillmentRecordData");
        Element features = getChild (frecData, "FulfillmentDictionary");
        NodeList entryNodes = features.getElementsByTagName("Entry");
        for (int n=0; n < entryNodes.getLength(); n++) {
            Element entry = (Element) entryNodes.item(n);
            Element keyNode = getChild(entry,"Key");
            Element valueNode = getChild(entry,"Value");
            String key = getText (keyNode);
            String value = getText (valueNode);

            // The value of "features" is itself license-file text, handed whole to parseFeatures.
            if (key.equals("features")) {
                parseFeatures (value);
            } else if (key.equals("expiry")) {
                setTrialExpiration (value);
            } else if (key.equals("ProductId")) {
                setProductId (value);
            }
        }
    }

    /**
     * Process a string containing a sequence of encoded features.
     *
     * @param fnedata the string of encoded features.
     * @throws SignerException if the signer identity is not properly configured
     * @throws LicenseMessageException if there is a problem parsing the license data
     */
    public void parseFeatures (String fnedata)
        throws SignerException, LicenseMessageException {
        // Each call replaces errors and warnings with those of this parse. Feature licenses are
        // added on top of any already present.
        LicenseFileParser lfp = new LicenseFileParser (target);
        try {
            // UTF-8 is always supported and a byte-array stream does no real I/O, so an
            // IOException here is treated as unexpected.
            lfp.parse (new ByteArrayInputStream(fnedata.getBytes("UTF-8")));
        }
        catch (IOException e) {
            throw new RuntimeException ("Unexpected problem", e);
        }
        // These may be whatever the LicenseFileParser getters return, so a caller of getErrors or
        // getWarnings sees that value.
        errors = lfp.getErrors();
        warnings = lfp.getWarnings();
        final FeatureLicense[] features = lfp.getLicenses();
        if (features != null) {
            for (final FeatureLicense feature : features) {
                addLicense(feature);
            }
        }
    }

    /**
     * Return the list of errors found while parsing the license data.
     *
     * @return the list of license-related errors
     */
    public List<String> getErrors() { return errors; }

    /**
     * Get a list of "warnings" associated with problems that were encountered
     * while processing the license data.
     *
     * @return the list of license-related warnings
     */
    public List<String> getWarnings () { return warnings; }

    /**
     * Joins the data of all direct CharacterData children (text, CDATA and also comment nodes),
     * skipping nested elements. The result is trimmed; an empty element yields "".
     */
    private String getText (Element node) {
        NodeList children = node.getChildNodes();
        StringBuffer buf = new StringBuffer();

        for (int i=0; i < children.getLength(); i++) {
            Node item = children.item(i);
            if (item instanceof CharacterData) {
                buf.append (((CharacterData) item).getData());
            }
        }
        // Example: "<Key>\n  expiry  \n</Key>" gives "expiry".
        return buf.toString().trim();
    }

    /**
     * Finds only a direct child element with exactly this tag name and returns the first match;
     * never returns null.
     */
    private Element getChild (Element parent, String tag)
        throws LicenseMessageException
    {
        Node child = parent.getFirstChild();
        while (child != null) {
            if (child.getNodeType() == Node.ELEMENT_NODE &&
                tag.equals(child.getNodeName()))
            {
                return (Element) child;
            }
            child = child.getNextSibling();
        }
        throw new LicenseMessageException("flxErr.missingChild", tag);
    }

    /**
     * Until parseFeatures runs, getErrors and getWarnings return these empty lists.
     */
    private List<String> errors = new LinkedList<String>();
    private List<String> warnings = new LinkedList<String>();
}
