package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.ECLCardBrand;
import com.fenterio.terminal.ingenico.IngenicoPublicKeyData;

import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class EmvXmlUtils {
    //Node tag values used in Ingenico's AID xml file
    private static final String ROOT_TAG = "0x1100";
    private static final String AID_TAG = "0x9F06";
    private static final String CVM_LIMIT_TAG = "0x9F92810E";

    /**
     * Keys must equal the AID node text exactly, spaces included, because lookup uses equals
     * without trimming.
     */
    private static final Map<String, ECLCardBrand> AID_CARD_BRANDS = new HashMap<>();

    static {
        // Runs at class load, so the map is filled before any static method can read it.
        initCardBrands();
    }

    private static void initCardBrands() {
        AID_CARD_BRANDS.put(" A0 00 00 00 03 10 10 ", ECLCardBrand.VISA);
        AID_CARD_BRANDS.put(" A0 00 00 00 04 10 10 ", ECLCardBrand.MASTERCARD);
        AID_CARD_BRANDS.put(" A0 00 00 00 25 01 ", ECLCardBrand.AMERICAN_EXPRESS);
        AID_CARD_BRANDS.put(" A0 00 00 01 52 30 10 ", ECLCardBrand.DISCOVER);
        AID_CARD_BRANDS.put(" A0 00 00 03 33 01 01 ", ECLCardBrand.CUP);
        AID_CARD_BRANDS.put(" A0 00 00 00 65 10 10 ", ECLCardBrand.JCB);
        AID_CARD_BRANDS.put(" A0 00 00 06 20 06 20 ", ECLCardBrand.DNA);
        AID_CARD_BRANDS.put(" A0 00 00 02 77 10 10 ", ECLCardBrand.INTERAC);
    }

    /**
     * Finds an existing parent element node by a tag value, or
     * creates a new one with the tag value if it cannot be found and forceCreate is set.
     */
    public static Element getRootNode(Document xmlDoc, boolean forceCreate) {
        // A newly created root is not attached to the document. The caller must insert it.
        return getOrCreateNode(xmlDoc, ROOT_TAG, forceCreate);
    }

    /**
     * Builds a new element node with the tag attributes and the parameters.
     */
    public static Element buildCaPublicKeyNode(Document xmlDoc, String rootTag,
                                               String publicKeyTagValue, String exponentTagValue, String checkSumTagValue,
                                               IngenicoPublicKeyData keyData) {
        // Children are appended in a fixed order: RID, key index (0x9F22), key, exponent,
        // checksum. The returned node is not attached to xmlDoc.
        Element newKeyNodeElement = xmlDoc.createElement("node");
        newKeyNodeElement.setAttribute("tag", rootTag);

        Element ridElement = xmlDoc.createElement("node");
        ridElement.setAttribute("tag", AID_TAG);
        ridElement.appendChild(xmlDoc.createTextNode(keyData.getRid()));
        newKeyNodeElement.appendChild(ridElement);

        Element caPublicKeyIndexElement = xmlDoc.createElement("node");
        caPublicKeyIndexElement.setAttribute("tag", "0x9F22");
        caPublicKeyIndexElement.appendChild(xmlDoc.createTextNode(keyData.getCaPublicKeyIndex()));
        newKeyNodeElement.appendChild(caPublicKeyIndexElement);

        Element caPublicKeyElement = xmlDoc.createElement("node");
        caPublicKeyElement.setAttribute("tag", publicKeyTagValue);
        caPublicKeyElement.appendChild(xmlDoc.createTextNode(keyData.getCaPublicKey()));
        newKeyNodeElement.appendChild(caPublicKeyElement);

        Element exponentElement = xmlDoc.createElement("node");
        exponentElement.setAttribute("tag", exponentTagValue);
        exponentElement.appendChild(xmlDoc.createTextNode(keyData.getExponent()));
        newKeyNodeElement.appendChild(exponentElement);

        Element checksumElement = xmlDoc.createElement("node");
        checksumElement.setAttribute("tag", checkSumTagValue);
        checksumElement.appendChild(xmlDoc.createTextNode(keyData.getCheckSum()));
        newKeyNodeElement.appendChild(checksumElement);

        return newKeyNodeElement;
    }

    /**
     * Removes all child nodes except the first one.
     */
    public static void removeTrailingChildren(Node node) {
        // The child list is live, so removal runs backward to keep indexes stable. Stopping at i >
        // 0 keeps item 0, which may be a whitespace text node rather than an element.
        if (node != null && node.hasChildNodes()) {
            NodeList childNodes = node.getChildNodes();
            for (int i = childNodes.getLength() - 1; i > 0; i--) {
                node.removeChild(childNodes.item(i));
            }
        }
    }

    /**
     * Given xml with format:
     *
     * <node tag="0x9F06"> A0 00 00 00 98 08 40 </node>
     * <node tag="0x9F92810E">5000</node>
     *
     * It finds the AID node whose text equals the given aid and returns the first following
     * CVM limit sibling node, or null.
     */
    public static Node findCvmLimitNode(Document xmlDoc, String aid) {
        // Null document or aid gives null. Every AID node with matching text is tried in document
        // order until one has a CVM sibling. following-sibling reaches any later sibling in the
        // same parent, not only the adjacent one. An XPath error also gives null.
        if (xmlDoc != null && aid != null) {
            try {
                XPath xPath = XPathFactory.newInstance().newXPath();
                String selectNodesWithTagValue = "//node[@tag='" + AID_TAG + "']";
                NodeList aidNodes = (NodeList)xPath.compile(selectNodesWithTagValue)
                        .evaluate(xmlDoc, XPathConstants.NODESET);
                if (aidNodes != null && aidNodes.getLength() > 0) {
                    for (int i = 0; i < aidNodes.getLength(); i++) {
                        Node aidNode = aidNodes.item(i);
                        if (aidNode.getTextContent().equals(aid)) {
                            String selectCvmLimitNode = "following-sibling::node[@tag='" + CVM_LIMIT_TAG + "']";
                            NodeList cvmNodes = (NodeList)xPath.compile(selectCvmLimitNode)
                                    .evaluate(aidNode, XPathConstants.NODESET);
                            if (cvmNodes != null && cvmNodes.getLength() > 0) {
                                return cvmNodes.item(0);
                            }
                        }
                    }
                }
            } catch (XPathExpressionException ex) {
                return null;
            }
        }
        return null;
    }

    /**
     * Parses the string value of a tag node and returns the long value of its text content.
     */
    public static long parseCvmLimit(Node cvmLimitNode) {
        // Whitespace is removed first, so " 5000 " gives 5000. Empty or non-digit text throws
        // NumberFormatException.
        String cvmLimitText = StringUtil.removeWhitespace(cvmLimitNode.getTextContent());
        return Long.parseLong(cvmLimitText);
    }

    public static Map<ECLCardBrand, Long> getCvmLimits(Document xmlDoc) {
        // Brands with no CVM node are left out of the map. A parse failure for any brand
        // propagates and no map is returned.
        Map<ECLCardBrand, Long> cvmLimits = new HashMap<>();
        for (String aid : AID_CARD_BRANDS.keySet()) {
            Node cvmLimitNode = findCvmLimitNode(xmlDoc, aid);
            if (cvmLimitNode != null) {
                cvmLimits.put(AID_CARD_BRANDS.get(aid), parseCvmLimit(cvmLimitNode));
            }
        }
        return cvmLimits;
    }

    /**
     * Returns the existing node element with the given tag, or creates a new one if forceCreate is set,
     * otherwise returns null.
     */
    public static Element getOrCreateNode(Document xmlDoc, String tagValue, boolean forceCreate) {
        // Finds the first node with the tag. A created node is not appended, and a null document
        // always gives null.
        Element caPublicKeysElement = null;
        if (xmlDoc != null) {
            caPublicKeysElement = findNodeByTag(xmlDoc, tagValue);
            if (caPublicKeysElement == null && forceCreate) {
                caPublicKeysElement = xmlDoc.createElement("node");
                caPublicKeysElement.setAttribute("tag", tagValue);
            }
        }
        return caPublicKeysElement;
    }

    /**
     * Searches for and returns an "node" tag element with an attribute of "tag", that matches the given tagValue
     * parameter. If the element cannot be found, return null.
     */
    private static Element findNodeByTag(Document doc, String tagValue) {
        // getElementsByTagName returns only elements in document order, so the cast holds and the
        // first match wins. The tag comparison ignores case, so "0x9f06" matches "0x9F06".
        Element nodeElement = null;
        if (doc != null && tagValue != null) {
            NodeList nodes = doc.getElementsByTagName("node");
            if (nodes != null && nodes.getLength() > 0) {
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    Element element = (Element) node;
                    if (element.hasAttribute("tag")) {
                        if (element.getAttribute("tag").equalsIgnoreCase(tagValue)) {
                            nodeElement = element;
                            break;
                        }
                    }
                }
            }
        }
        return nodeElement;
    }
}
