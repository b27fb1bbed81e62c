/*
 * Handles two XML jobs: enableSslMode parses a document, sets value="1" on the first Item named
 * SSLMODE and serializes it back to a string, while parseDocument builds a DOM from a stream and
 * reports failures to a logger and listener. Each first tries with extra XML features set and, if
 * the factory rejects them with a configuration exception, retries once without them. Both parsers
 * resolve external entities to empty content. Failures come back as null, except a second
 * ParserConfigurationException from parseDocument, which propagates.
 */
package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.logging.CommerceLogger;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperOperationListener;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class TdaXmlUtils {

    private static final String SSL_MODE_XPATH = "//Item[@name='SSLMODE']";
    private static final String SSL_MODE_XPATH_ETHERNET = "/APP/Comm/Ethernet/Item[@name='SSLMODE']";

    /**
     * Returns null on any failure, including a document with no SSLMODE item, where item(0) is
     * null and setAttribute throws.
     */
    public static String enableSslMode(ByteArrayInputStream tdaXml) {
        try {
            return transformXmlWithSslMode(tdaXml, true);
        } catch (TransformerConfigurationException e) {
            // Reached when setFeature or newTransformer rejects the configuration, which happens
            // after parsing, so the consumed stream must go back to its mark (the start unless the
            // caller marked it) before the retry.
            try {
                //reset the input stream and try the transformer again without the secure feature configuration.
                tdaXml.reset();
                return transformXmlWithSslMode(tdaXml, false);
            } catch (Exception e1) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parsing and the SSLMODE edit come before the transformer is built, so the flag changes only
     * the factory setup, not the output.
     */
    private static String transformXmlWithSslMode(ByteArrayInputStream tdaXml, boolean updateTransformFactoryConfiguration)
            throws SAXException, IOException, ParserConfigurationException, XPathExpressionException, TransformerException {
        DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // never resolve external entities
        docBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        Document doc = docBuilder.parse(tdaXml);
        doc.setXmlStandalone(true);
        // Matches SSLMODE items at any depth; only the first in document order is changed.
        XPathExpression sslModePath = XPathFactory.newInstance().newXPath().compile(SSL_MODE_XPATH);
        NodeList nodeList = (NodeList) sslModePath.evaluate(doc, XPathConstants.NODESET);
        Element sslModeNode = (Element) nodeList.item(0);
        sslModeNode.setAttribute("value", "1");

        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        // On a factory that lacks these features, setFeature throws
        // TransformerConfigurationException, which triggers the retry in enableSslMode.
        if (updateTransformFactoryConfiguration) {
            transformerFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            transformerFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            transformerFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        }

        Transformer transformer = transformerFactory.newTransformer();
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(writer));
        return writer.toString();
    }

    /**
     * ParserConfigurationException can arise only in setFeature or newDocumentBuilder, before the
     * stream is read, so the retry gets the stream untouched.
     */
    public static Document parseDocument(String filename, InputStream inputStream, IngenicoRbaWrapperOperationListener operationListener, CommerceLogger theLogger) throws ParserConfigurationException {
        try {
            return parseDocumentWithOptions(filename, inputStream, operationListener, true, theLogger);
        } catch (ParserConfigurationException e) {
            //Try parsing again without the security feature.
            return parseDocumentWithOptions(filename, inputStream, operationListener, false, theLogger);
        }
    }

    /**
     * Returns the parsed document, or null after logging and notifying the listener with
     * WriteKeysFileFailed; logger and listener may each be null.
     */
    private static Document parseDocumentWithOptions(String filename, InputStream inputStream,
                                              IngenicoRbaWrapperOperationListener operationListener,
                                              boolean shutdownExternalEntities,
                                              CommerceLogger theLogger)
                                              throws ParserConfigurationException {
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        if (shutdownExternalEntities) {
            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
        // Each external entity or DTD reference is logged and replaced with empty content instead
        // of being read.
        docBuilder.setEntityResolver((publicId, systemId) -> {
            if (theLogger != null) {
                theLogger.info("Parsing XML: Ignoring " + publicId + ", " + systemId);
            }
            return new InputSource(new StringReader(""));
        });

        // Any parse error, including an IOException from the stream, is caught here and never
        // reaches the caller.
        try {
            Document doc = docBuilder.parse(inputStream);
            if (doc != null) {
                return  doc;
            } else {
                if (theLogger != null) {
                    theLogger.error("Couldn't parse {} into an XML document", filename);
                }
                if (operationListener != null) {
                    operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);
                }
            }
        } catch (Exception ex) {
            if (theLogger != null) {
                theLogger.error("Couldn't parse: {} because: {}", filename, ex);
            }
            if (operationListener != null) {
                operationListener.onKeysUpdateFailure(IngenicoRbaWrapperError.KeysUpdateError.WriteKeysFileFailed);
            }
        }
        return null;
    }
}
