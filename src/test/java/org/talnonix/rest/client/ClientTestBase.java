/*
 * Shared fixture for the client tests. A static initializer starts one local HTTP server and one
 * Weld container for the whole JVM. Each test then gets a fresh request scope, an emptied entity
 * cache and a new ItemsClient. The server answers every path with the status, body and headers
 * last set through answer, and records every request so tests can count them and inspect the last
 * one. The xmsApiUri and token system properties are set before Weld starts, so the beans read the
 * server's address and the test token.
 */
package org.talnonix.rest.client;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.enterprise.context.control.RequestContextController;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.After;
import org.junit.Before;
import org.talnonix.rest.client.cache.EntitiesCache;
import org.talnonix.rest.client.cache.URLResourceComparator;
import org.talnonix.rest.client.example.ItemsClient;

/**
 * One Weld container with the library's and the example's beans, against a JDK HttpServer on
 * 127.0.0.1 that records each request and gives the answer a test sets.
 */
public abstract class ClientTestBase {

    /**
     * headers is the server's own request-headers object, stored as received.
     */
    protected record Request(String method, String path, Headers headers, String body) {
    }

    protected static final String TOKEN = "secret-token";
    /**
     * A thread-safe list, because the server's handler thread adds to it while the test thread
     * reads and clears it.
     */
    protected static final List<Request> requests = new CopyOnWriteArrayList<>();
    protected static final WeldContainer container;
    protected static String apiUri;

    /**
     * These are volatile, so the handler thread sees values the test thread wrote between
     * requests.
     */
    protected static volatile int status;
    protected static volatile String contentType;
    protected static volatile String cacheControl;
    protected static volatile String body;

    static {
        HttpServer server;
        try {
            // Port 0 lets the system choose a free port. The real port is read back when apiUri is
            // built.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                String requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), exchange.getRequestHeaders(), requestBody));
                // body must be set before the first request arrives, and setUp does that through
                // answer.
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                if (contentType != null) {
                    exchange.getResponseHeaders().set("Content-Type", contentType);
                }
                if (cacheControl != null) {
                    exchange.getResponseHeaders().set("Cache-Control", cacheControl);
                }
                // For HttpServer, -1 means no response body, while a length of 0 would mean
                // chunked encoding.
                exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        apiUri = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        // Set before Weld is initialized, so the beans created afterwards read these values.
        System.setProperty("xmsApiUri", apiUri);
        System.setProperty("token", TOKEN);
        container = new Weld().initialize();
    }

    private RequestContextController requestContext;

    protected ItemsClient items;

    @Before
    public void setUp() {
        // Restores the default answer: 200 with a JSON body cacheable for 60 seconds.
        answer(200, "{\"name\":\"first\"}", "max-age=60, must-revalidate");
        requests.clear();
        requestContext = container.select(RequestContextController.class).get();
        requestContext.activate();
        // The cache keeps its entries across request scopes, so entries left by an earlier test
        // are dropped with the match-all pattern "*".
        bean(EntitiesCache.class).removeFromCache(new URLResourceComparator("*"));
        items = bean(ItemsClient.class);
    }

    @After
    public void tearDown() {
        requestContext.deactivate();
    }

    /**
     * Ends the scope and starts a fresh one. Request-scoped settings such as the direct-request
     * flag reset, while the cache keeps its entries.
     */
    protected void newRequestScope() {
        requestContext.deactivate();
        requestContext.activate();
    }

    protected static void answer(int answerStatus, String answerBody, String answerCacheControl) {
        status = answerStatus;
        body = answerBody;
        cacheControl = answerCacheControl;
        // Every answer is JSON. A test that needs another type sets contentType after calling
        // answer.
        contentType = "application/json";
    }

    protected static <T> T bean(Class<T> type) {
        return container.select(type).get();
    }

    protected static Request last() {
        // Throws an index exception when no request has been recorded.
        return requests.get(requests.size() - 1);
    }
}
