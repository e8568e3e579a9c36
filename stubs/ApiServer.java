/*
 * Stand-in for the JSON REST API server that the library talks to; that server cannot be had here.
 * Own code, JDK only, in memory, listening on 127.0.0.1 only. Run without a build:
 *
 *     java stubs/ApiServer.java 8080
 *
 * It keeps JSON documents by request path. Every request needs "Authorization: Bearer <token>".
 * GET answers the document with "Cache-Control: max-age=60"; POST creates, PUT stores or
 * replaces, DELETE removes. Errors carry exception details as JSON, naming their class in "@class".
 * It prints one line per request: method, path, status.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {

    private static final String EXCEPTIONS = "org.talnonix.rest.exception.";

    private static final Map<String, String> documents = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
        System.out.println("API stand-in listening on http://127.0.0.1:" + port + "/");
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String[] segments = path.split("/");
        String id = segments.length > 0 ? segments[segments.length - 1] : "";
        String type = segments.length > 1 ? segments[segments.length - 2] : "";
        String stored = documents.get(path);

        if (authorization == null || !authorization.startsWith("Bearer ") || authorization.substring(7).isBlank()) {
            error(exchange, 401, "AuthenticateException", "No bearer token", "authenticationFailure", "missing token");
        } else if (method.equals("GET") && stored != null) {
            exchange.getResponseHeaders().set("Cache-Control", "max-age=60");
            send(exchange, 200, stored);
        } else if (method.equals("POST") && stored != null) {
            error(exchange, 409, "DuplicatedEntityException", path + " exists already", "entityType", type, "entityId", id);
        } else if (method.equals("POST") || method.equals("PUT")) {
            documents.put(path, body);
            send(exchange, method.equals("POST") ? 201 : 200, body);
        } else if (method.equals("DELETE") && documents.remove(path) != null) {
            send(exchange, 204, null);
        } else if (method.equals("GET") || method.equals("DELETE")) {
            error(exchange, 404, "ObjectNotFoundException", path + " not found", "objectType", type, "objectId", id);
        } else {
            send(exchange, 405, null);
        }
        System.out.println(method + " " + path + " " + exchange.getResponseCode());
    }

    /**
     * Details as the client reads them: the exception's ExceptionDetails class, the message and
     * the given name/value pairs.
     */
    private static void error(HttpExchange exchange, int status, String exception, String message, String... fields)
            throws IOException {
        StringBuilder json = new StringBuilder("{\"@class\":\"" + EXCEPTIONS + exception + "$ExceptionDetails\"");
        json.append(",\"message\":\"").append(escape(message)).append('"');
        for (int i = 0; i < fields.length; i += 2) {
            json.append(",\"").append(fields[i]).append("\":\"").append(escape(fields[i + 1])).append('"');
        }
        send(exchange, status, json.append('}').toString());
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        if (json != null) {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
