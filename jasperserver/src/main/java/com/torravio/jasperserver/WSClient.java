/*
 * Gives the program's view of a JasperReports Server repository through two calls: list returns a
 * folder's direct contents and get returns one resource with its children. Both go through call,
 * which wraps a request document in a SOAP envelope, POSTs it with the Basic credentials fixed at
 * construction, and unwraps the reply. The reply's Return element holds a second XML document as
 * text. That inner document is parsed again, its returnCode is checked, and its nested
 * resourceDescriptor elements are turned into a ResourceDescriptor tree by descriptors.
 */
package com.torravio.jasperserver;

import com.jaspersoft.jasperserver.api.metadata.xml.domain.impl.ResourceDescriptor;

import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Client of JasperReports Server's repository web service: SOAP 1.1 (rpc style) over HTTP with
 * Basic authentication; the request and the result travel as XML documents in text elements.
 */
public class WSClient {

    /**
     * Namespace of the operation element that the server dispatches on; the reply's Return element
     * is found by local name only, so this namespace is not checked there.
     */
    private static final String NS = "http://axis2.ws.jasperserver.jaspersoft.com";

    private final String repositoryUrl;
    private final String authorization;

    public WSClient(String repositoryUrl, String username, String password) {
        this.repositoryUrl = repositoryUrl;
        // Built once, so every call sends the same header; for user "u" and password "p" the
        // header is "Basic " followed by the Base64 of "u:p".
        this.authorization = "Basic " + Base64.getEncoder().encodeToString(
                (username + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The direct contents of a folder, each without its children; "" and "/" are the root.
     */
    public java.util.List<ResourceDescriptor> list(String uri) throws Exception {
        return call("list", uri, "folder");
    }

    /**
     * One resource with its children (a reportUnit's jrxml, input controls, ...).
     */
    public ResourceDescriptor get(String uri) throws Exception {
        // The requested resource is the first top-level descriptor of the result; its jrxml, input
        // controls and other contents come back nested in getChildren().
        return call("get", uri, "").get(0);
    }

    private java.util.List<ResourceDescriptor> call(String operation, String uri, String wsType) throws Exception {
        // The URI is escaped here as an attribute value, and the whole request is escaped again as
        // element text below. For example, "/a&b" becomes "/a&amp;b" in the request and
        // "/a&amp;amp;b" in the envelope, and the server's two parses restore "/a&b".
        String request = "<request operationName=\"" + operation + "\"><resourceDescriptor name=\"\" wsType=\""
                + wsType + "\" uriString=\"" + escape(uri) + "\" isNew=\"false\"/></request>";
        String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + "<ns1:" + operation + " xmlns:ns1=\"" + NS + "\"><requestXmlString>" + escape(request)
                + "</requestXmlString></ns1:" + operation + "></soapenv:Body></soapenv:Envelope>";
        HttpURLConnection connection = (HttpURLConnection) new URL(repositoryUrl).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        // The SOAP 1.1 HTTP binding requires a SOAPAction header; an empty quoted value leaves
        // dispatch to the body's operation element.
        connection.setRequestProperty("SOAPAction", "\"\"");
        connection.setRequestProperty("Authorization", authorization);
        // The body must be written and closed before getInputStream, which sends the request and
        // reads the status.
        OutputStream out = connection.getOutputStream();
        try {
            out.write(envelope.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        // A wrong user or password is answered with HTTP 401, on which getInputStream throws.
        String result = parse(new InputSource(connection.getInputStream()))
                .getElementsByTagNameNS("*", operation + "Return").item(0).getTextContent();
        // The text of the Return element is itself an operationResult document, so it is parsed a
        // second time.
        Element operationResult = parse(new InputSource(new StringReader(result)));
        // Any returnCode other than "0" becomes an Exception carrying the server's message, for
        // example "Resource not found: /reports/missing".
        if (!"0".equals(operationResult.getElementsByTagName("returnCode").item(0).getTextContent())) {
            throw new Exception(operationResult.getElementsByTagName("message").item(0).getTextContent());
        }
        return descriptors(operationResult);
    }

    /**
     * The resourceDescriptor elements directly under an element, each with its own children.
     */
    private static java.util.List<ResourceDescriptor> descriptors(Element parent) {
        java.util.List<ResourceDescriptor> list = new ArrayList<ResourceDescriptor>();
        // Walks only direct children; getElementsByTagName would also return nested descriptors
        // and flatten the tree.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!"resourceDescriptor".equals(n.getNodeName())) {
                continue;
            }
            Element e = (Element) n;
            ResourceDescriptor rd = new ResourceDescriptor();
            rd.setName(e.getAttribute("name"));
            rd.setWsType(e.getAttribute("wsType"));
            rd.setUriString(e.getAttribute("uriString"));
            for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
                if ("label".equals(c.getNodeName())) {
                    rd.setLabel(c.getTextContent());
                } else if ("description".equals(c.getNodeName())) {
                    rd.setDescription(c.getTextContent());
                } else if ("resourceProperty".equals(c.getNodeName())
                        && "PROP_PARENT_FOLDER".equals(((Element) c).getAttribute("name"))) {
                    // The parent folder comes only from the resourceProperty named
                    // PROP_PARENT_FOLDER; other properties are ignored.
                    rd.setParentFolder(((Element) c).getElementsByTagName("value").item(0).getTextContent());
                }
            }
            // Recursion keeps the nesting; a list reply carries no grandchildren, so its
            // descriptors get empty child lists.
            rd.getChildren().addAll(descriptors(e));
            list.add(rd);
        }
        return list;
    }

    private static Element parse(InputSource source) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getElementsByTagNameNS("*", ...) in call to match the
        // Return element.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(source).getDocumentElement();
    }

    private static String escape(String text) {
        // "&" goes first; if it went later, the "&" of "&lt;" would be escaped again into
        // "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
