/*
 * Runs a small HTTP server on port 8000 so the browser can drive the application. Every request
 * passes three checks in order. First, its Host header must be the expected host name, otherwise
 * the client is redirected there. Next, the client address must be loopback or an address of an
 * active local interface, otherwise it gets a 403. Finally, the path is routed: `/ctf` with a
 * numeric `id` switches the UI to the challenge module, `/search` with a `keyword` answers 200,
 * and any other path gets a 404. The handler keeps the current exchange in a field, and its helper
 * methods reply through that field.
 */
package fr.zentanor.ctfs.modules.webserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import fr.zentanor.ctfs.app.GlobalVariables;
import fr.zentanor.ctfs.ui.GlobalUI;

import java.awt.FontFormatException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.UnsupportedLookAndFeelException;

public class Server {
    private static final String ALLOWED_IPv4 = "127.0.0.1";
    /**
     * This is the text form that `getHostAddress` gives for the IPv6 loopback address `::1`.
     */
    private static final String ALLOWED_IPv6 = "0:0:0:0:0:0:0:1";
    private HttpServer server;

    public Server() throws Exception {
        startServer();
    }

    public void startServer() throws Exception {
        // The null check stops a second start from binding the port again, and `stopServer` resets
        // the field to null so the server can be started again.
        if (server == null) {
            // Binds port 8000 on all interfaces; a backlog of 0 lets the system choose the
            // default.
            server = HttpServer.create(new InetSocketAddress(8000), 0);
            server.createContext("/", new MyHandler(server));
            server.start();
        }
    }

    public void stopServer() {
        if (server != null) {
            // A delay of 0 stops the server without waiting for exchanges that are still running.
            server.stop(0);
            server = null;
        }
    }

    static class MyHandler implements HttpHandler {
        private final HttpServer server;
        /**
         * Set at the start of each `handle` call; `sendResponse` and `redirectTo` write to this
         * exchange.
         */
        private HttpExchange exchange;

        public MyHandler(HttpServer server) {
            this.server = server;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            StringBuilder requestURL = new StringBuilder(this.exchange.getRequestURI().toString());
            // When a redirect was sent, the exchange is already closed, so no other response may
            // be written.
            if(!gotoCorrectHost(requestURL)){
                String clientAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
                // `isLocalAddress` skips loopback interfaces, so loopback clients are accepted
                // only through the two constants.
                if (isLocalAddress(clientAddress) || clientAddress.equals(ALLOWED_IPv4) || clientAddress.equals(ALLOWED_IPv6)) {
                    URI uri = this.exchange.getRequestURI();
                    Map<String, String> queryParameters = parseQueryParameters(uri.getQuery());
                    switch (uri.getPath()) {
                        case "/ctf":
                            if (queryParameters.containsKey("id")) {
                                // Needs one or more digits and nothing else, so `id=12` passes,
                                // while `id=12a` and an empty value get a 400.
                                if (queryParameters.get("id").matches("\\d+")) {
                                    try {
                                        goToCTF(queryParameters.get("id"));
                                    } catch (UnsupportedLookAndFeelException | URISyntaxException |
                                             FontFormatException e) {
                                        // Wraps the checked exceptions from the module switch,
                                        // which `handle` cannot declare.
                                        throw new RuntimeException(e);
                                    }
                                } else {
                                    sendResponse("<h1>ERROR 400 - Bad Request</h1>", 400);
                                }
                            } else {
                                sendResponse("<h1>ERROR 400 - Bad Request</h1>", 400);
                            }
                            break;
                        case "/search":
                            if (queryParameters.containsKey("keyword")) {
                                goToSearch(queryParameters.get("keyword"));
                            } else {
                                sendResponse("<h1>ERROR 400 - Bad Request</h1>", 400);
                            }
                            break;
                        default:
                            sendResponse("<h1>ERROR 404 - Page Not Found</h1>", 404);
                    }
                }else {
                    sendResponse("<h1>ERROR 403 - Forbidden</h1>", 403);
                }
            }
        }
        private void goToCTF(String id) throws IOException, UnsupportedLookAndFeelException, URISyntaxException, FontFormatException {
            String response = "Lancement du CTF \"" + id + "\" !";
            sendResponse(response, 200);
            // The 200 reply is already sent before the module changes, so the client sees success
            // even if the switch throws.
            GlobalUI.changeModule("challenge");
        }
        private void goToSearch(String keyword) throws IOException {
            String response = "Recherche lancé dans l'application";
            sendResponse(response, 200);
        }
        private void sendResponse(String response, Integer code) throws IOException {
            // The length is taken from the same default-charset bytes that are written, so the
            // declared Content-Length matches the body.
            exchange.sendResponseHeaders(code, response.getBytes().length);
            OutputStream os = exchange.getResponseBody();
            os.write(response.getBytes());
            // Closing the body stream ends the exchange.
            os.close();
        }
        private static boolean isLocalAddress(String address) throws SocketException {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface current = interfaces.nextElement();
                // Only interfaces that are up and not loopback are checked, and a match on any of
                // their addresses returns true.
                if (!current.isLoopback() && current.isUp()) {
                    Enumeration<InetAddress> addresses = current.getInetAddresses();
                    while (addresses.hasMoreElements()) {
                        InetAddress addr = addresses.nextElement();
                        if (addr.getHostAddress().equals(address)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        // Redirects to the expected host name; returns true when a redirect was sent
        private Boolean gotoCorrectHost(StringBuilder requestURL) throws IOException {
            List<String> hostHeaders = this.exchange.getRequestHeaders().get("Host");
            String requestedHostname = null;
            if (hostHeaders != null && !hostHeaders.isEmpty()) {
                requestedHostname = hostHeaders.get(0);
            }
            // The assert works only when assertions are enabled; otherwise a request with no Host
            // header reaches `equals` with null and throws `NullPointerException`.
            assert requestedHostname != null;
            if(GlobalVariables.dockerInstalled) {
                if (!requestedHostname.equals("host.docker.internal:8000")) {
                    redirectTo("http://host.docker.internal:8000" + requestURL);
                    return true;
                }
            }else{
                if (!requestedHostname.equals("localhost:8000")) {
                    redirectTo("http://localhost:8000" + requestURL);
                    return true;
                }
            }
            return false;
        }
        private void redirectTo(String redirectUrl) throws IOException {
            this.exchange.getResponseHeaders().set("Location", redirectUrl);
            // A length of -1 tells the exchange that the response has no body.
            this.exchange.sendResponseHeaders(302, -1);
            this.exchange.close();
        }
        /**
         * Splits the decoded query on `&`, then on `=`. Pairs without exactly one `=` are dropped,
         * and a repeated key keeps its last value, so `id=5&x&y=a=b&id=6` gives only `{id=6}`. A
         * null or empty query gives an empty map.
         */
        private Map<String, String> parseQueryParameters(String queryString) {
            Map<String, String> parameters = new HashMap<>();
            if (queryString != null && !queryString.isEmpty()) {
                String[] pairs = queryString.split("&");
                for (String pair : pairs) {
                    String[] keyValue = pair.split("=");
                    if (keyValue.length == 2) {
                        String key = keyValue[0];
                        String value = keyValue[1];
                        parameters.put(key, value);
                    }
                }
            }
            return parameters;
        }
    }
}
