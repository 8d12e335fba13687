/*
 * Port 0 lets the system pick a free port, so start must run before getUrl; getUrl or stop before
 * start meets a null server. Every path gets the same refusal.
 */
package licenseserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands for the licence (policy) server that the app's sessions and API tasks talk to: an HTTP
 * server on 127.0.0.1 that refuses every request with an fs-android-response whose status has a
 * negative code and says that the licence is refused. It never grants, and never makes a session
 * id, a key or a page. It counts the requests it got.
 */
public class LicenseServerStandIn {
    public static final int REFUSED_CODE = -2200001;
    public static final String REFUSED_MESSAGE = "The licence is refused.";

    private static final String ANSWER = "<fs-android-response><status><code>" + REFUSED_CODE
            + "</code><message>" + REFUSED_MESSAGE + "</message></status></fs-android-response>";

    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.incrementAndGet();
                exchange.getRequestBody().readAllBytes();
                byte[] body = ANSWER.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int getRequestCount() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }
}
