package com.torravio.jasperserver.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stand-in for JasperReports Server's repository web service: answers the SOAP operations "list"
 * and "get" at /jasperserver/services/repository out of a repository file of resourceDescriptor
 * elements nested as folders nest, whose root element is the root folder.
 * Arguments of main: port, user, password, repository file.
 */
public class RepositoryServer implements HttpHandler {

    private final String authorization;
    private final Element root;

    public RepositoryServer(String user, String password, File repository) throws Exception {
        this.authorization = "Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + password).getBytes(StandardCharsets.UTF_8));
        this.root = builder().parse(repository).getDocumentElement();
    }

    public static HttpServer start(int port, String user, String password, File repository) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/jasperserver/services/repository", new RepositoryServer(user, password, repository));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]));
        System.out.println("Repository web service on http://127.0.0.1:" + args[0] + "/jasperserver/services/repository");
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"jasperserver\"");
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            String requestXml = builder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS("*", "requestXmlString").item(0).getTextContent();
            Element request = builder().parse(new InputSource(new StringReader(requestXml))).getDocumentElement();
            String operation = request.getAttribute("operationName");
            String uri = ((Element) request.getElementsByTagName("resourceDescriptor").item(0)).getAttribute("uriString");
            byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                    + "<ns1:" + operation + "Response xmlns:ns1=\"http://axis2.ws.jasperserver.jaspersoft.com\">"
                    + "<" + operation + "Return>" + escape(answer(operation, uri)) + "</" + operation + "Return>"
                    + "</ns1:" + operation + "Response></soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    /**
     * The operationResult document: "get" gives the resource with its children, "list" a folder's
     * direct contents without theirs. "" and "/" are the root; a trailing "/" is not part of a URI.
     */
    private String answer(String operation, String uri) {
        String path = uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri;
        Element resource = root;
        for (String name : path.split("/")) {
            if (name.length() > 0 && resource != null) {
                Element next = null;
                for (Node n = resource.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if ("resourceDescriptor".equals(n.getNodeName()) && name.equals(((Element) n).getAttribute("name"))) {
                        next = (Element) n;
                    }
                }
                resource = next;
            }
        }
        if (resource == null) {
            return "<operationResult version=\"2.0.1\"><returnCode>2</returnCode><message>"
                    + escape("Resource not found: " + uri) + "</message></operationResult>";
        }
        // Any operationName other than "get" is answered as "list" in this stub, whereas the real
        // repository service runs further operations, such as put and delete.
        return "<operationResult version=\"2.0.1\"><returnCode>0</returnCode>"
                + ("get".equals(operation) ? describe(resource, path, true) : children(resource, path))
                + "</operationResult>";
    }

    private String children(Element folder, String path) {
        String result = "";
        for (Node n = folder.getFirstChild(); n != null; n = n.getNextSibling()) {
            if ("resourceDescriptor".equals(n.getNodeName())) {
                result += describe((Element) n, path + "/" + ((Element) n).getAttribute("name"), false);
            }
        }
        return result;
    }

    /**
     * One resourceDescriptor with its URI and its folder's URI (PROP_PARENT_FOLDER).
     */
    private String describe(Element resource, String path, boolean withChildren) {
        String result = "<resourceDescriptor name=\"" + escape(resource.getAttribute("name")) + "\" wsType=\""
                + escape(resource.getAttribute("wsType")) + "\" uriString=\"" + escape(path.length() == 0 ? "/" : path)
                + "\" isNew=\"false\">";
        for (Node n = resource.getFirstChild(); n != null; n = n.getNextSibling()) {
            if ("label".equals(n.getNodeName()) || "description".equals(n.getNodeName())) {
                result += "<" + n.getNodeName() + ">" + escape(n.getTextContent()) + "</" + n.getNodeName() + ">";
            }
        }
        if (path.length() > 0) {
            int slash = path.lastIndexOf('/');
            result += "<resourceProperty name=\"PROP_PARENT_FOLDER\"><value>"
                    + escape(slash == 0 ? "/" : path.substring(0, slash)) + "</value></resourceProperty>";
        }
        return result + (withChildren ? children(resource, path) : "") + "</resourceDescriptor>";
    }

    private static DocumentBuilder builder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
