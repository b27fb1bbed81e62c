/*
 * Stand-in for the Bridge Maintenance System server, the host that registers the payment terminals
 * ("bridges") it maintains and hands them the files to install. It is not that server: it is a
 * plain HTTP server on this machine (the JDK's built-in one) that answers the requests
 * BridgeMaintenanceSystem sends, from what it is given: the credentials it accepts and the files
 * it offers. It records every action result the client reports. Point the client at it with the
 * system property com.fenterio.commerce.bms.url set to getUrl().
 *
 * Requests are POSTed BridgeRequest documents (see BridgeMaintenanceSystem): Register answers a
 * bridge id per serial number, CheckIn the actions the bridge has not reported as done (all of
 * them when ForceInstall is true), GetFile the file's bytes, ActionResult is recorded. Every
 * request must carry the credentials as HTTP Basic authentication, or it gets HTTP 401.
 */
package com.fenterio.commerce.bms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SimulatedBmsServer implements AutoCloseable {

    /**
     * One action result as the client reported it.
     */
    public static class ActionResult {
        public final String bridgeId;
        public final String actionId;
        public final String result;
        public final String status;

        ActionResult(String bridgeId, String actionId, String result, String status) {
            this.bridgeId = bridgeId;
            this.actionId = actionId;
            this.result = result;
            this.status = status;
        }

        @Override
        public String toString() {
            return "ActionResult{bridgeId=" + bridgeId + ", actionId=" + actionId + ", result=" + result + ", status=" + status + "}";
        }
    }

    private static final String STATUS_OK = "0";
    private static final String STATUS_ERROR_PROCESSING_REQUEST = "10";
    private static final String STATUS_INVALID_BRIDGE_ID = "20";

    private final String authorization;
    private final HttpServer server;
    private final Map<String, String> bridgeIds = new HashMap<>();
    private final Map<String, String> fileNames = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<String>> doneActions = new HashMap<>();
    private final List<ActionResult> results = Collections.synchronizedList(new ArrayList<>());

    public SimulatedBmsServer(String username, String password) throws IOException {
        authorization = "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    /**
     * Offers a file to every bridge.
     *
     * @return the id of the action that installs it
     */
    public synchronized String addFile(String fileName, byte[] content) {
        String actionId = String.valueOf(fileNames.size() + 1);
        fileNames.put(actionId, fileName);
        files.put(actionId, content);
        return actionId;
    }

    public List<ActionResult> getResults() {
        synchronized (results) {
            return new ArrayList<>(results);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream body = exchange.getRequestBody()) {
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, "text/plain", new byte[0]);
                return;
            }
            Element request;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                request = factory.newDocumentBuilder().parse(body).getDocumentElement();
            } catch (Exception e) {
                sendStatus(exchange, STATUS_ERROR_PROCESSING_REQUEST, "");
                return;
            }
            String op = field(request, "OP");
            synchronized (this) {
                if ("Register".equals(op)) {
                    String bridgeId = bridgeIds.computeIfAbsent(field(request, "SerialNumber"), serial -> UUID.randomUUID().toString());
                    sendStatus(exchange, STATUS_OK, "<BridgeID>" + bridgeId + "</BridgeID>");
                    return;
                }
                String bridgeId = field(request, "BridgeID");
                if (!bridgeIds.containsValue(bridgeId)) {
                    sendStatus(exchange, STATUS_INVALID_BRIDGE_ID, "");
                } else if ("CheckIn".equals(op)) {
                    checkIn(exchange, bridgeId, "true".equals(field(request, "ForceInstall")));
                } else if ("GetFile".equals(op)) {
                    byte[] file = files.get(field(request, "ActionID"));
                    if (file == null) {
                        send(exchange, 404, "text/plain", new byte[0]);
                    } else {
                        send(exchange, 200, "application/octet-stream", file);
                    }
                } else if ("ActionResult".equals(op)) {
                    ActionResult result = new ActionResult(bridgeId, field(request, "ActionID"), field(request, "Result"), field(request, "Status"));
                    results.add(result);
                    if (STATUS_OK.equals(result.status)) {
                        doneActions.computeIfAbsent(bridgeId, id -> new ArrayList<>()).add(result.actionId);
                    }
                    sendStatus(exchange, STATUS_OK, "");
                } else {
                    sendStatus(exchange, STATUS_ERROR_PROCESSING_REQUEST, "");
                }
            }
        }
    }

    private void checkIn(HttpExchange exchange, String bridgeId, boolean forceInstall) throws IOException {
        List<String> done = doneActions.getOrDefault(bridgeId, Collections.emptyList());
        StringBuilder actions = new StringBuilder();
        for (Map.Entry<String, String> action : fileNames.entrySet()) {
            if (forceInstall || !done.contains(action.getKey())) {
                actions.append("<Action><ActionID>").append(action.getKey()).append("</ActionID><FileName>")
                        .append(action.getValue()).append("</FileName></Action>");
            }
        }
        sendStatus(exchange, STATUS_OK, actions.toString());
    }

    private static String field(Element request, String name) {
        NodeList children = request.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
                return child.getTextContent().trim();
            }
        }
        return "";
    }

    private static void sendStatus(HttpExchange exchange, String status, String content) throws IOException {
        String response = "<BridgeResponse><Status>" + status + "</Status>" + content + "</BridgeResponse>";
        send(exchange, 200, "application/xml", response.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
